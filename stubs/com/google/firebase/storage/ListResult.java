// Stand-in for Firebase Storage: the result of listAll, objects and sub-folders of a folder.
package com.google.firebase.storage;

import java.util.List;

public final class ListResult {

    private final List<StorageReference> items;
    private final List<StorageReference> prefixes;

    ListResult(List<StorageReference> items, List<StorageReference> prefixes) {
        this.items = items;
        this.prefixes = prefixes;
    }

    public List<StorageReference> getItems() {
        return items;
    }

    public List<StorageReference> getPrefixes() {
        return prefixes;
    }
}
