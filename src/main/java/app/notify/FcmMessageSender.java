/*
 * Sends a push message through the FCM HTTP endpoint once a Firebase Realtime Database read
 * completes. onDataChange first fetches this device's FCM token. sendNotification then takes the
 * server key and target from the snapshot's children, adds app, user, time, token and account
 * fields to the caller's JSON payload, and posts it with FcmRequest on a new Volley queue. Nothing
 * is sent unless both the key and the target are non-empty.
 */
package app.notify;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.android.volley.toolbox.Volley;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;
import com.minono.mylist.R;
import com.minono.mylist.activities.AppContext;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message sender to devices.
 *
 */
public class FcmMessageSender implements ValueEventListener {


    /**
     * This is the same object given to the constructor. sendNotification adds fields to it, so the
     * caller sees them, and a second send overwrites them.
     */
    private JSONObject data;
    private Context context;

    public FcmMessageSender(JSONObject data, Context context) {
        this.data = data;
        this.context = context;
    }

    private void sendNotification(com.google.firebase.database.DataSnapshot dataSnapshot, String token) {
        String key = null;
        String to = null;

        // Only direct children named key and to are read; any other children are ignored.
        for (com.google.firebase.database.DataSnapshot keyRoot : dataSnapshot.getChildren()) {
            if (keyRoot.getKey().equals("key"))
                key = keyRoot.getValue(String.class);

            if (keyRoot.getKey().equals("to"))
                to = keyRoot.getValue(String.class);
        }
        if (key != null && to != null && !key.isEmpty() && !to.isEmpty()) {

            //sending notification after getting firebase key
            JSONObject request = new JSONObject();
            try {
                data.put("name_app", "my_list");
                data.put(AppContext.getInstance().getString(R.string.user_id), AppContext.ThemePrefs.getStringPref(R.string.user_id, ""));
                data.put("device_time", new Date().getTime());
                data.put("token", token);
                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                // Account uid, email and name are included only when a user is signed in.
                if (firebaseUser != null) {
                    data.put("account_uid", firebaseUser.getUid());
                    data.put("account_email", firebaseUser.getEmail());
                    data.put("account_name", firebaseUser.getDisplayName());
                }
                request.put("data", data);
                request.put("to", to);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Method 1 is POST in Volley. No listeners are attached, so the response and any
            // errors are not observed here.
            Volley.newRequestQueue(context).add(new FcmRequest(this, 1, "https://fcm.googleapis.com/fcm/send", request, null, null, key));
        }

    }

    @Override
    public void onCancelled(DatabaseError databaseErrorInfo) {
    }

    @Override
    public void onDataChange(final com.google.firebase.database.DataSnapshot dataSnapshot) {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> sendNotification(dataSnapshot, token));
    }
}
