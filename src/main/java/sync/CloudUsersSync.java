package sync;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Follows the users the signed-in user invited, users/Info/{uid}/invited_users, and hands every
 * snapshot of that node to the callback.
 */
public class CloudUsersSync {
    private UsersCallback callback;
    /**
     * The uid whose invited_users node usersListener is attached to, or "" when it is not attached.
     */
    private String userUid = "";

    private ValueEventListener usersListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (callback != null)
                callback.onUsersLoaded(dataSnapshot);
        }

        /**
         * A failed read is reported as a null snapshot, which shows an empty list.
         */
        @Override
        public void onCancelled(DatabaseError databaseError) {
            if (callback != null)
                callback.onUsersLoaded(null);
        }
    };

    public CloudUsersSync(UsersCallback callback) {
        this.callback = callback;
    }

    /**
     * Attaches usersListener; the current users arrive at once and again on every change. It does
     * nothing when signed out.
     */
    public void startListening() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            stopListening();
            userUid = user.getUid();
            FirebaseDatabase.getInstance().getReference()
                    .child("users")
                    .child("Info")
                    .child(userUid)
                    .child("invited_users")
                    .addValueEventListener(usersListener);
        }
    }

    public void stopListening() {
        if (!userUid.isEmpty()) {
            FirebaseDatabase.getInstance().getReference()
                    .child("users")
                    .child("Info")
                    .child(userUid)
                    .child("invited_users")
                    .removeEventListener(usersListener);
            userUid = "";
        }
    }

    /**
     * The callback is cleared first, so nothing is delivered after release.
     */
    public void release() {
        callback = null;
        stopListening();
    }

    public interface UsersCallback {
        void onUsersLoaded(DataSnapshot dataSnapshot);
    }
}
