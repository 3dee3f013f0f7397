package app.firebase.sync;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.minono.mylist.objects.Card;

/**
 * Mirrors the signed-in user's cards under cards/{uid} to a Listener, one call per added, changed
 * or removed card.
 */
public class CardsSync {
    private Listener listener;
    /**
     * The uid whose cards node cardsListener is attached to, or "" when it is not attached. Kept so
     * that stopSync can detach after the user has signed out.
     */
    private String userUid = "";

    private ChildEventListener cardsListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            Card card = dataSnapshot.getValue(Card.class);
            if (card == null) return;
            card.setKey(dataSnapshot.getKey());
            if (listener != null)
                listener.onCardAdded(card);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            Card card = dataSnapshot.getValue(Card.class);
            if (card == null) return;
            card.setKey(dataSnapshot.getKey());
            if (listener != null)
                listener.onCardChanged(card);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            if (listener != null)
                listener.onCardRemoved(dataSnapshot.getKey());
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {}

        @Override
        public void onCancelled(DatabaseError databaseError) {}
    };

    public CardsSync(Listener listener) {
        this.listener = listener;
    }

    /**
     * Attaches cardsListener to cards/{uid}; every stored card then arrives through onCardAdded.
     * It does nothing when signed out.
     */
    public void startSync() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            stopSync();
            userUid = user.getUid();
            FirebaseDatabase.getInstance().getReference()
                    .child("cards")
                    .child(userUid)
                    .addChildEventListener(cardsListener);
        }
    }

    /**
     * Detaches cardsListener from the node startSync attached it to.
     */
    public void stopSync() {
        if (!userUid.isEmpty()) {
            FirebaseDatabase.getInstance().getReference()
                    .child("cards")
                    .child(userUid)
                    .removeEventListener(cardsListener);
            userUid = "";
        }
    }

    /**
     * The listener is cleared first, so nothing is delivered after release.
     */
    public void release() {
        listener = null;
        stopSync();
    }

    public interface Listener {
        void onCardAdded(Card card);

        void onCardChanged(Card card);

        void onCardRemoved(String key);
    }
}
