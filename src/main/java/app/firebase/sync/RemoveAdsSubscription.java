/*
 * Reports to an OwnedProductsListener whether ads are removed, based on the RemoveADS and
 * SubRemoveADS flags under users/Info/<uid>. stopListening attaches removeAdsListener to
 * RemoveADS. When that flag is true it reports true; otherwise subRemoveAdsListener is detached
 * and attached again on SubRemoveADS, and that listener reports its own value. listen detaches
 * both listeners and reports false, and release clears the callback first so that false is not
 * delivered.
 */
package app.firebase.sync;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import callbacks.OwnedProductsListener;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

public class RemoveAdsSubscription {
    private OwnedProductsListener callback;
    private ValueEventListener removeAdsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // A missing node or a false value falls through to the SubRemoveADS check.
            if (dataSnapshot != null && dataSnapshot.exists() && (Boolean) dataSnapshot.getValue()) {
                notifyRemoveAdsState(true);
            } else {
                // addSubListener detaches and removeSubListener attaches, so this leaves one
                // registration of subRemoveAdsListener however often RemoveADS changes.
                addSubListener();
                removeSubListener();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {}
    };
    private ValueEventListener subRemoveAdsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot != null && dataSnapshot.exists() && (Boolean) dataSnapshot.getValue()) {
                notifyRemoveAdsState(true);
            } else {
                notifyRemoveAdsState(false);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {}
    };

    /**
     * Detaches subRemoveAdsListener from SubRemoveADS; does nothing when signed out.
     */
    private void addSubListener() {
        FirebaseUser auth = FirebaseAuth.getInstance().getCurrentUser();
        if (auth != null) {
            FirebaseDatabase.getInstance().getReference()
                    .child("users")
                    .child("Info")
                    .child(auth.getUid())
                    .child("SubRemoveADS")
                    .removeEventListener(subRemoveAdsListener);
        }
    }

    /**
     * Attaches subRemoveAdsListener to SubRemoveADS; does nothing when signed out.
     */
    private void removeSubListener() {
        FirebaseUser auth = FirebaseAuth.getInstance().getCurrentUser();
        if (auth != null) {
            FirebaseDatabase.getInstance().getReference()
                    .child("users")
                    .child("Info")
                    .child(auth.getUid())
                    .child("SubRemoveADS")
                    .addValueEventListener(subRemoveAdsListener);
        }
    }

    public RemoveAdsSubscription(OwnedProductsListener callback) {
        this.callback = callback;
    }

    public void release() {
        callback = null;
        listen();
    }

    /**
     * Detaches both listeners while signed in and reports false in every case.
     */
    public void listen() {
        addSubListener();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            FirebaseDatabase.getInstance().getReference()
                    .child("users")
                    .child("Info")
                    .child(user.getUid())
                    .child("RemoveADS")
                    .removeEventListener(removeAdsListener);
        }
        notifyRemoveAdsState(false);
    }

    /**
     * Attaches removeAdsListener to RemoveADS; when signed out nothing is attached and nothing is
     * reported.
     */
    public void stopListening() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            FirebaseDatabase.getInstance().getReference()
                    .child("users")
                    .child("Info")
                    .child(user.getUid())
                    .child("RemoveADS")
                    .addValueEventListener(removeAdsListener);
        }
    }

    public void notifyRemoveAdsState(boolean purchased){
        if (callback != null)
            callback.onRemoveAdsChanged(purchased);
    }
}
