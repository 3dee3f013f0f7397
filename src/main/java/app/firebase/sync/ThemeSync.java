/*
 * Keeps the list of enabled theme keys under users/Info/<uid>/Themes and passes it to an
 * AdsStateListener. removeThemesListener attaches themesListener, and each change rebuilds the
 * list from children whose value is true. loadThemes detaches it when signed in, and when signed
 * out empties the list and reports it. release clears the callback before calling loadThemes.
 */
package app.firebase.sync;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import callbacks.AdsStateListener;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class ThemeSync {
    /**
     * This one list instance is handed to the callback each time, so a list already delivered is
     * later cleared and refilled in place.
     */
    private ArrayList themes = new ArrayList();

    private ValueEventListener themesListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Clearing before the existence check makes a missing Themes node report an empty
            // list.
            themes.clear();
            if (dataSnapshot != null && dataSnapshot.exists()) {
                for (DataSnapshot snapshot : dataSnapshot.getChildren()){
                    if (snapshot.getValue(Boolean.class))
                        themes.add(snapshot.getKey());
                }
            }
            if (callback != null)
                callback.onThemesLoaded(themes);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {}
    };
    private AdsStateListener callback;

    public ThemeSync(AdsStateListener callback) {
        this.callback = callback;
    }

    public void clearThemes() {
        themes.clear();
        if (callback != null)
            callback.onThemesLoaded(themes);
    }

    public void release() {
        callback = null;
        loadThemes();
    }

    /**
     * Signed in: detaches themesListener and reports nothing. Signed out: reports an empty list.
     */
    public void loadThemes() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            FirebaseDatabase.getInstance().getReference()
                    .child("users")
                    .child("Info")
                    .child(user.getUid())
                    .child("Themes")
                    .removeEventListener(themesListener);
        } else {
            clearThemes();
        }
    }

    /**
     * Attaches themesListener to Themes while signed in; does nothing otherwise.
     */
    public void removeThemesListener() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            FirebaseDatabase.getInstance().getReference()
                    .child("users")
                    .child("Info")
                    .child(user.getUid())
                    .child("Themes")
                    .addValueEventListener(themesListener);
        }
    }
}
