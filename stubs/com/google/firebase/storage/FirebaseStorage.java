// Stand-in for Firebase Storage: objects kept as files under the app's files/firebase-storage/.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

// Needs FirebaseApp.initializeApp(Context) first.
public class FirebaseStorage {

    private static FirebaseStorage instance;

    final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage(new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firebase-storage"));
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
