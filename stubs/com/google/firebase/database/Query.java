// Stand-in for Firebase Realtime Database: a location, maybe ordered by a child and started at a value.
package com.google.firebase.database;

import java.util.List;

public class Query {

    final LocalTree tree;
    final List<String> path;
    // Child path whose value orders the children; null orders them by key.
    final List<String> orderBy;
    // Lowest order value a child may have; null keeps all.
    final Double start;

    Query(LocalTree tree, List<String> path, List<String> orderBy, Double start) {
        this.tree = tree;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        tree.addListener(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        tree.addListener(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        tree.addListener(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        tree.removeListener(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        tree.removeListener(this, listener);
    }

    public Query orderByChild(String path) {
        return new Query(tree, this.path, LocalTree.split(path), start);
    }

    public Query startAt(double value) {
        return new Query(tree, path, orderBy, value);
    }

    // The local tree is the only copy, so every location is always in sync.
    public void keepSynced(boolean keepSynced) {
    }

    boolean isPlainLocation() {
        return orderBy == null && start == null;
    }
}
