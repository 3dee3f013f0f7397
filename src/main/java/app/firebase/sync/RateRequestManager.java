/*
 * Tracks how often a rate prompt was requested and answered, and whether it should no longer be
 * shown, in four fields: denyRateSent, requestCount, responseCount and lastEventDate. Signed-out
 * users keep these in AppContext.ThemePrefs; signed-in users keep them under
 * users/Info/<uid>/count_rate_events, which countListener copies back into the fields on every
 * change. On first launch, when first_launch_date is still 0, the counters are rebuilt from
 * recorded rate_events, and signed-in users rebuild them whenever that count node is missing. The
 * on* methods bump a counter, stamp the current time and persist to whichever store matches the
 * sign-in state. The constructor starts all of this through initRateState.
 */
package app.firebase.sync;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.minono.mylist.R;
import com.minono.mylist.activities.AppContext;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RateRequestManager {
    private Context context;

    /**
     * Overwrites all four fields from count_rate_events, treating a missing child as false or 0.
     * It also fires after saveRateState writes, so the fields follow the stored node.
     */
    private ValueEventListener countListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            denyRateSent = dataSnapshot.child("deny_rate_sent_request").exists() ?
                    dataSnapshot.child("deny_rate_sent_request").getValue(Boolean.class) :
                    false;
            requestCount = dataSnapshot.child("count_rate_requests").exists() ?
                    dataSnapshot.child("count_rate_requests").getValue(Integer.class) :
                    0;
            responseCount = dataSnapshot.child("count_rate_responses").exists() ?
                    dataSnapshot.child("count_rate_responses").getValue(Integer.class) :
                    0;
            lastEventDate = dataSnapshot.child("last_rate_event_date").exists() ?
                    dataSnapshot.child("last_rate_event_date").getValue(Long.class) :
                    0;
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };
    /**
     * Defaults stay in effect until an asynchronous load or a pref read in initRateState replaces
     * them.
     */
    private boolean denyRateSent = false;
    private int requestCount = 0;
    private int responseCount = 0;
    private long lastEventDate = 0;
    /**
     * The uid countListener is attached under; null or empty means it is not attached.
     */
    private String userUid;

    public RateRequestManager(Context context) {
        this.context = context;
        initRateState();
    }

    /**
     * Needs a signed-in user, since getUid is called on the current user. Existing counters just
     * get countListener attached. Otherwise the counters are rebuilt from
     * rate_events/auth_dialog_rate and saved, an auth_positive entry can override the deny flag,
     * and only then is countListener attached.
     */
    private void loadAuthRateState() {
        FirebaseUser auth = FirebaseAuth.getInstance().getCurrentUser();
        FirebaseDatabase.getInstance().getReference().child("users")
                .child("Info")
                .child(auth.getUid())
                .child("count_rate_events")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A present count_rate_events node is taken as already up to date, so no
                        // rebuild happens.
                        if (dataSnapshot != null && dataSnapshot.exists()) {
                            //sync rate state with count_rate_events node in user data
                            addCountListener();
                        } else {
                            //no stored counters for this user yet
                            FirebaseDatabase.getInstance().getReference().child("rate_events")
                                    .child("auth_dialog_rate")
                                    .child(AppContext.sha256(auth.getEmail()))
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            // Counters are rebuilt from zero from the events keyed
                                            // by AppContext.sha256 of auth.getEmail().
                                            denyRateSent = false;
                                            requestCount = 0;
                                            responseCount = 0;
                                            lastEventDate = 0;
                                            //rebuild counters from the recorded rate events
                                            for (DataSnapshot event : dataSnapshot.getChildren()) {
                                                // A destination of rate_request_raw or rate_request
                                                // counts as a request. Anything else counts as a
                                                // response, and rate_submit_raw or deny_rate also
                                                // sets the deny flag. Events request, request,
                                                // deny_rate give requestCount 2, responseCount 1 and
                                                // denyRateSent true.
                                                if (event.child("destination")
                                                        .getValue(String.class)
                                                        .equals(context.getString(R.string.rate_request_raw))
                                                        || event.child("destination")
                                                        .getValue(String.class)
                                                        .equals(context.getString(R.string.rate_request))) {
                                                    requestCount++;
                                                } else {
                                                    if (event.child("destination")
                                                            .getValue(String.class)
                                                            .equals(context.getString(R.string.rate_submit_raw))
                                                            || event.child("destination")
                                                            .getValue(String.class)
                                                            .equals(context.getString(R.string.deny_rate))) {
                                                        denyRateSent = true;
                                                    }
                                                    responseCount++;
                                                }
                                                // lastEventDate ends up as the device_time of the
                                                // last child in iteration order, not the largest
                                                // one.
                                                lastEventDate = event.child("device_time").getValue(Long.class);
                                            }
                                            // Seven requests or three responses set the deny flag
                                            // even when no deny event exists; 2 requests with 3
                                            // dismissals give true.
                                            if (requestCount >= 7 || responseCount >= 3) {
                                                //if limits of rate requests was created
                                                denyRateSent = true;
                                            }
                                            // Saving before the auth_positive lookup means the
                                            // computed state is stored even if that lookup fails.
                                            saveRateState();
                                            //a stored auth_positive flag overrides the computed deny state
                                            FirebaseDatabase.getInstance().getReference().child("rate_events")
                                                    .child("auth_positive")
                                                    .child(AppContext.sha256(auth.getEmail()))
                                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                                            if (dataSnapshot != null && dataSnapshot.exists()) {
                                                                // The stored value replaces the computed flag in
                                                                // either direction, so false here clears a deny set
                                                                // by the limits above.
                                                                denyRateSent = dataSnapshot.getValue(Boolean.class);
                                                                saveRateState();
                                                            }
                                                            // countListener is attached whether or not an
                                                            // override existed, after any save has been issued.
                                                            addCountListener();
                                                        }

                                                        @Override
                                                        public void onCancelled(DatabaseError databaseError) {

                                                        }
                                                    });
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * The same rebuild as for signed-in users, read from rate_events/dialog_rate keyed by the
     * device_hash pref (default "0"), with the result written only to prefs.
     */
    private void loadDialogRateState() {
        FirebaseDatabase.getInstance().getReference().child("rate_events")
                .child("dialog_rate")
                .child(AppContext.ThemePrefs.getStringPref(R.string.device_hash, "0"))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        denyRateSent = false;
                        requestCount = 0;
                        responseCount = 0;
                        lastEventDate = 0;
                        for (DataSnapshot event : dataSnapshot.getChildren()) {
                            if (event.child("destination").getValue(String.class).equals(context.getString(R.string.rate_request_raw))
                                    || event.child("destination").getValue(String.class).equals(context.getString(R.string.rate_request))) {
                                requestCount++;
                            } else {
                                if (event.child("destination").getValue(String.class).equals(context.getString(R.string.rate_submit_raw))
                                        || event.child("destination").getValue(String.class).equals(context.getString(R.string.deny_rate))) {
                                    denyRateSent = true;
                                }
                                responseCount++;
                            }
                            lastEventDate = event.child("device_time").getValue(Long.class);
                        }
                        // Same limits as the signed-in rebuild: seven requests or three responses.
                        if (requestCount >= 7 || responseCount >= 3) {
                            //if limits of rate requests was created
                            denyRateSent = true;
                        }
                        AppContext.ThemePrefs.setBooleanPref(R.string.deny_rate_sent, denyRateSent);
                        AppContext.ThemePrefs.setIntPref(R.string.requests_rate, requestCount);
                        AppContext.ThemePrefs.setIntPref(R.string.responses_rate, responseCount);
                        AppContext.ThemePrefs.setLongPref(R.string.last_rate_event, lastEventDate);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }
    /**
     * Does nothing unless a uid is recorded. Setting it to "" afterwards makes repeated calls
     * harmless.
     */
    private void removeCountListener() {
        if (userUid != null && !userUid.isEmpty()) {
            FirebaseDatabase.getInstance().getReference().child("users")
                    .child("Info")
                    .child(userUid)
                    .child("count_rate_events")
                    .removeEventListener(countListener);
            userUid = "";
        }
    }

    /**
     * Detaches any earlier registration first, so at most one countListener is active. Needs a
     * signed-in user.
     */
    private void addCountListener() {
        removeCountListener();
        userUid = FirebaseAuth.getInstance()
                .getCurrentUser()
                .getUid();
        FirebaseDatabase.getInstance().getReference().child("users")
                .child("Info")
                .child(userUid)
                .child("count_rate_events")
                .addValueEventListener(countListener);
    }

    /**
     * updateChildren writes only these four children, leaving any other children of
     * count_rate_events untouched. Needs a signed-in user.
     */
    private void saveRateState() {
        FirebaseUser auth = FirebaseAuth.getInstance().getCurrentUser();
        Map countRateEventsMap = new HashMap();
        countRateEventsMap.put("deny_rate_sent_request", denyRateSent);
        countRateEventsMap.put("count_rate_requests", requestCount);
        countRateEventsMap.put("count_rate_responses", responseCount);
        countRateEventsMap.put("last_rate_event_date", lastEventDate);
        FirebaseDatabase.getInstance().getReference().child("users")
                .child("Info")
                .child(auth.getUid())
                .child("count_rate_events")
                .updateChildren(countRateEventsMap);
    }

    /**
     * The comparison uses the value before the increment, so the deny flag is set when the count
     * goes from 7 to 8 or higher. Going from 6 to 7 here does not set it, unlike the rebuild
     * limit.
     */
    public void onRateRequested() {
        FirebaseUser auth = FirebaseAuth.getInstance().getCurrentUser();
        if (requestCount++ > 6)
            denyRateSent = true;
        lastEventDate = new Date().getTime();
        // Signed-out state goes to prefs only; signed-in state goes to the database through
        // saveRateState.
        if (auth == null) {
            AppContext.ThemePrefs.setIntPref(R.string.requests_rate, requestCount);
            AppContext.ThemePrefs.setBooleanPref(R.string.deny_rate_sent, denyRateSent);
            AppContext.ThemePrefs.setLongPref(R.string.last_rate_event, lastEventDate);
        } else {
            saveRateState();
        }
    }

    public void onRateResponded() {
        FirebaseUser auth = FirebaseAuth.getInstance().getCurrentUser();
        // Compares the count before the increment, so the deny flag is set from the fourth
        // response on: 3 becomes 4 with 3 > 2.
        if (responseCount++ > 2)
            denyRateSent = true;
        lastEventDate = new Date().getTime();
        if (auth == null) {
            AppContext.ThemePrefs.setIntPref(R.string.responses_rate, responseCount);
            AppContext.ThemePrefs.setBooleanPref(R.string.deny_rate_sent, denyRateSent);
            AppContext.ThemePrefs.setLongPref(R.string.last_rate_event, lastEventDate);
        } else {
            saveRateState();
        }
    }

    /**
     * Submitting always sets the deny flag and also counts as a response.
     */
    public void onRateSubmitted() {
        FirebaseUser auth = FirebaseAuth.getInstance().getCurrentUser();
        responseCount++;
        denyRateSent = true;
        lastEventDate = new Date().getTime();
        if (auth == null) {
            AppContext.ThemePrefs.setIntPref(R.string.responses_rate, responseCount);
            AppContext.ThemePrefs.setBooleanPref(R.string.deny_rate_sent, denyRateSent);
            AppContext.ThemePrefs.setLongPref(R.string.last_rate_event, lastEventDate);
        } else {
            saveRateState();
        }
    }

    /**
     * Dismissing is recorded exactly like submitting: one more response and the deny flag set.
     */
    public void onRateDismissed() {
        FirebaseUser auth = FirebaseAuth.getInstance().getCurrentUser();
        responseCount++;
        denyRateSent = true;
        lastEventDate = new Date().getTime();
        if (auth == null) {
            AppContext.ThemePrefs.setIntPref(R.string.responses_rate, responseCount);
            AppContext.ThemePrefs.setBooleanPref(R.string.deny_rate_sent, denyRateSent);
            AppContext.ThemePrefs.setLongPref(R.string.last_rate_event, lastEventDate);
        } else {
            saveRateState();
        }
    }

    /**
     * Milliseconds from Date.getTime, or the stored device_time after a rebuild; 0 when no event
     * is known.
     */
    public long getLastEventDate() {
        return lastEventDate;
    }

    public boolean isDenyRateSent() {
        return denyRateSent;
    }

    /**
     * The first launch is detected by first_launch_date being 0. That date is stamped right after
     * starting an asynchronous load, so it is set before the load finishes. On later launches
     * signed-out users read prefs and drop any countListener, while signed-in users reload from
     * the database.
     */
    public void initRateState() {
        FirebaseUser auth = FirebaseAuth.getInstance().getCurrentUser();
        if (AppContext.ThemePrefs.getLongPref(R.string.first_launch_date, 0) == 0) {
            if (auth == null) {
                loadDialogRateState();
            } else {
                loadAuthRateState();
            }
            AppContext.ThemePrefs.setLongPref(R.string.first_launch_date, new Date().getTime());
        } else {
            if (auth == null) {
                removeCountListener();
                denyRateSent = AppContext.ThemePrefs.getBooleanPref(R.string.deny_rate_sent, false);
                requestCount = AppContext.ThemePrefs.getIntPref(R.string.requests_rate, 0);
                responseCount = AppContext.ThemePrefs.getIntPref(R.string.responses_rate, 0);
                lastEventDate = AppContext.ThemePrefs.getLongPref(R.string.last_rate_event, 0);
            } else {
                loadAuthRateState();
            }
        }
    }
}
