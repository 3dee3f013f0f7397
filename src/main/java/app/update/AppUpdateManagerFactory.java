/*
 * Lazily builds one process-wide AppUpdateManager on the first call and returns that same instance
 * afterwards. The method is synchronized, so concurrent first calls build only one manager, and
 * context arguments on later calls are ignored.
 */
package app.update;

import android.content.Context;

import app.update.internal.ContextUtils;

public abstract class AppUpdateManagerFactory  {

  private static AppUpdateManager manager;

  static synchronized AppUpdateManager getManager(Context context) {
    if (manager == null) {
      AppUpdateManagerBuilder builder = new AppUpdateManagerBuilder(null);
      builder.setModule(new AppUpdateModule(ContextUtils.getContext(context)));
      manager = builder.build();
    }
    return manager;
  }

}
