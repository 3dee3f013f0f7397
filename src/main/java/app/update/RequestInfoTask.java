/*
 * Remote task that, when run, asks the bound update service for update information about a package
 * and completes a task source through a RequestInstallCallback. The first task source goes to the
 * base class, and the second is the one completed by the callback or the error path.
 */
package app.update;

import android.os.IInterface;
import android.os.RemoteException;

import app.update.internal.RemoteTask;
import app.update.internal.UpdateService;

import com.google.android.gms.tasks.TaskCompletionSource;

final class RequestInfoTask extends RemoteTask {
  final AppUpdateManagerImpl manager;
  final String packageName;
  final TaskCompletionSource taskSource;

  RequestInfoTask(AppUpdateManagerImpl manager, TaskCompletionSource taskSource, String packageName, TaskCompletionSource taskSource2) {
        super(taskSource);
        this.manager = manager;
        this.packageName = packageName;
        this.taskSource = taskSource2;
    }

  @Override
  protected final void execute() {
    try {
      // The service is cast to UpdateService, so the connection must be bound to that interface or
      // this throws ClassCastException.
      IInterface service = manager.connection.getService();
      ((UpdateService) service).requestUpdateInfo(AppUpdateManagerImpl.getPackageName(manager),
              AppUpdateManagerImpl.buildRequestParams(manager, packageName),
              new RequestInstallCallback(manager, taskSource, packageName));
    } catch (RemoteException exception) {
      // trySetException leaves a source that is already complete unchanged, so a late failure
      // cannot overwrite a result.
      AppUpdateManagerImpl.getLogger().error(exception, "requestUpdateInfo(%s)", packageName);
      taskSource.trySetException(new RuntimeException(exception));
    }
  }

}
