// Stand-in for Firebase Realtime Database: thrown when a value cannot be written or converted.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
