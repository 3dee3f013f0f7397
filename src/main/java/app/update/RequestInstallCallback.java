/*
 * Receives the update service's reply to an info request and completes the task source. A nonzero
 * error code in the bundle fails it with an InstallException carrying that code, and otherwise the
 * result is update info built from the bundle for the requested package.
 */
package app.update;

import android.os.Bundle;

import app.update.install.InstallException;
import app.update.internal.UpdateLogger;

import com.google.android.gms.tasks.TaskCompletionSource;

final class RequestInstallCallback extends UpdateCallbackBase {

  /**
   * Refers to the same object as the base class's manager and is used to build the result.
   */
  final AppUpdateManagerImpl manager2;
  private final String packageName;

  RequestInstallCallback(AppUpdateManagerImpl manager, TaskCompletionSource taskSource, String packageName) {
        super(manager, new UpdateLogger("OnRequestInstallCallback"), taskSource);
        this.manager2 = manager;
        this.packageName = packageName;
    }

  @Override
  public final void onRequestInfo(Bundle bundle) {
    // The base call first unregisters the task source from the connection and logs, and only then
    // is the task completed.
    super.onRequestInfo(bundle);
    if (AppUpdateManagerImpl.getErrorCode(bundle) != 0) {
      taskSource.trySetException(new InstallException(AppUpdateManagerImpl.getErrorCode(bundle)));
    } else {
      AppUpdateManagerImpl manager = this.manager2;
      taskSource.trySetResult(AppUpdateManagerImpl.buildUpdateInfo(manager, bundle, packageName));
    }
  }

}
