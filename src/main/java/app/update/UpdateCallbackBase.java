/*
 * Base for update service callbacks that holds the manager, a logger and the task source. On each
 * callback it removes the task source from the manager's connection, then logs the callback name.
 * Subclasses call it first and then complete the task themselves.
 */
package app.update;

import android.os.Bundle;

import app.update.internal.UpdateCallbackStub;
import app.update.internal.UpdateLogger;

import com.google.android.gms.tasks.TaskCompletionSource;

abstract class UpdateCallbackBase extends UpdateCallbackStub {
    final UpdateLogger logger;
    final AppUpdateManagerImpl manager;
    final TaskCompletionSource taskSource;

    UpdateCallbackBase(AppUpdateManagerImpl manager, UpdateLogger logger, TaskCompletionSource taskSource) {
        this.manager = manager;
        this.logger = logger;
        this.taskSource = taskSource;
    }

    @Override
    public void onRequestInfo(Bundle bundle) {
        // Unregisters the task source so the connection no longer tracks this request once a reply
        // has arrived.
        manager.connection.removeTask(taskSource);
        logger.info("onRequestInfo");
    }

    @Override
    public void onCompleteUpdate(Bundle bundle) {
        manager.connection.removeTask(taskSource);
        logger.info("onCompleteUpdate");
    }
}
