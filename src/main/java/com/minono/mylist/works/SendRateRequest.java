package com.minono.mylist.works;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.notify.FcmMessageSender;

import com.google.firebase.database.FirebaseDatabase;
import com.minono.mylist.R;
import com.minono.mylist.activities.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scheduled by AppContext when the app goes to the background and no rate request went out
 * lately. Sends the rate-request event through FcmMessageSender, as logAppOpen sends its event,
 * and counts the request in RateRequestManager.
 */
public class SendRateRequest extends Worker {

    public SendRateRequest(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        AppContext app = AppContext.getInstance();
        JSONObject event = new JSONObject();
        try {
            event.put("event", "dialog_rate");
            // RateRequestManager counts an event whose destination is rate_request as a request.
            event.put("destination", app.getString(R.string.rate_request));
            FirebaseDatabase.getInstance()
                    .getReference()
                    .child(app.getString(R.string.global_tokens))
                    .addListenerForSingleValueEvent(new FcmMessageSender(event, app));
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        app.getRateManager().onRateRequested();
        return Result.success();
    }
}
