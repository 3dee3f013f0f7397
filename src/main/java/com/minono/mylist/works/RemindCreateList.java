package com.minono.mylist.works;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.minono.mylist.R;
import com.minono.mylist.activities.AppContext;

/**
 * Runs after a week without the app being used (AppContext.scheduleReminderWork) and reminds the
 * user to make a list. Tapping the notification opens MainActivity.
 */
public class RemindCreateList extends Worker {
    private static final int NOTIFICATION_ID = 1;

    public RemindCreateList(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        AppContext app = AppContext.getInstance();
        app.showNotification(NOTIFICATION_ID, app.getString(R.string.app_name),
                app.getString(R.string.create_list), "action_create_list");
        return Result.success();
    }
}
