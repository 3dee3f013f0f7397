package sync;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Watches the signed-in user's feedback messages under feedback/{uid} and hands each message node
 * to the ConnectionListener as it is added.
 */
public class ConnectivityWatcher {
    private ConnectionListener listener;
    /**
     * The uid whose feedback node messagesListener is attached to, or "" when it is not attached.
     * Kept so that stop can detach after the user has signed out.
     */
    private String userUid = "";

    private ChildEventListener messagesListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            if (listener != null)
                listener.onChildAdded(dataSnapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {}

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {}

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {}

        @Override
        public void onCancelled(DatabaseError databaseError) {}
    };

    public ConnectivityWatcher(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Attaches messagesListener to feedback/{uid}; the stored messages arrive first, in order. It
     * does nothing when signed out.
     */
    public void start() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            stop();
            userUid = user.getUid();
            FirebaseDatabase.getInstance().getReference()
                    .child("feedback")
                    .child(userUid)
                    .addChildEventListener(messagesListener);
        }
    }

    /**
     * Detaches messagesListener from the node start attached it to.
     */
    public void stop() {
        if (!userUid.isEmpty()) {
            FirebaseDatabase.getInstance().getReference()
                    .child("feedback")
                    .child(userUid)
                    .removeEventListener(messagesListener);
            userUid = "";
        }
    }

    /**
     * The listener is cleared first, so nothing is delivered after destroy.
     */
    public void destroy() {
        listener = null;
        stop();
    }

    public interface ConnectionListener {
        void onChildAdded(DataSnapshot dataSnapshot);
    }
}
