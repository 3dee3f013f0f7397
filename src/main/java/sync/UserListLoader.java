package sync;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Reads once the users the signed-in user shares lists with, users/Info/{uid}/invited_users; each
 * child's availableLists holds the uids of the lists shared with that user.
 */
public class UserListLoader {
    private LoadCallback callback;

    private ValueEventListener invitedListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (callback != null)
                callback.onDataLoaded(dataSnapshot);
        }

        /**
         * A failed read is reported as a null snapshot, so the caller goes on without cloud lists.
         */
        @Override
        public void onCancelled(DatabaseError databaseError) {
            if (callback != null)
                callback.onDataLoaded(null);
        }
    };

    public UserListLoader(LoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Signed out, a null snapshot is reported at once.
     */
    public void load() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            FirebaseDatabase.getInstance().getReference()
                    .child("users")
                    .child("Info")
                    .child(user.getUid())
                    .child("invited_users")
                    .addListenerForSingleValueEvent(invitedListener);
        } else if (callback != null) {
            callback.onDataLoaded(null);
        }
    }

    /**
     * Clears the callback, so a read still in flight is not delivered.
     */
    public void release() {
        callback = null;
    }

    public interface LoadCallback {
        void onDataLoaded(DataSnapshot dataSnapshot);
    }
}
