package app.firebase.sync;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import listeners.PremiumStateListener;

/**
 * Reports the signed-in user's limited_shared_lists entitlement, which BillingManager writes under
 * users/Info/{uid}, to PremiumStateListener. No value yet counts as limited: no subscription is
 * known.
 */
public class SharedListsLimit {
    private PremiumStateListener callback;
    private DatabaseReference limitRef;
    private final ValueEventListener limitListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (callback != null)
                callback.onPremiumStateChanged(!Boolean.FALSE.equals(dataSnapshot.getValue(Boolean.class)));
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {}
    };

    public SharedListsLimit(PremiumStateListener callback) {
        this.callback = callback;
    }

    /**
     * Follows the value of the user signed in now; signed out, reports false at once.
     */
    public void start() {
        stop();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            if (callback != null)
                callback.onPremiumStateChanged(false);
            return;
        }
        limitRef = FirebaseDatabase.getInstance().getReference()
                .child("users")
                .child("Info")
                .child(user.getUid())
                .child("limited_shared_lists");
        limitRef.addValueEventListener(limitListener);
    }

    public void stop() {
        if (limitRef != null) {
            limitRef.removeEventListener(limitListener);
            limitRef = null;
        }
    }

    /**
     * The callback is cleared first, so nothing is delivered after release.
     */
    public void release() {
        callback = null;
        stop();
    }
}
