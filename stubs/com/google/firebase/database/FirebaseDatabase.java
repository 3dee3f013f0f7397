// Stand-in for Firebase Realtime Database: a local in-process tree shared by every reference.
package com.google.firebase.database;

import java.util.Collections;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final LocalTree tree = new LocalTree();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(tree, Collections.<String>emptyList());
    }

    // The tree lives only in this process, so there is nothing to keep on disk.
    public void setPersistenceEnabled(boolean isEnabled) {
    }
}
