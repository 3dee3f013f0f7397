// Stand-in for Firebase Realtime Database: the error passed to onCancelled.
package com.google.firebase.database;

// The local tree denies nothing, so it never cancels a listener and never makes one.
public class DatabaseError {

    private DatabaseError() {
    }
}
