// Stand-in for Firebase Storage: metadata of a stored object.
package com.google.firebase.storage;

public class StorageMetadata {

    private final String name;

    StorageMetadata(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
