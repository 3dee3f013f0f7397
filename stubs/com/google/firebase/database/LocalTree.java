// Stand-in for Firebase Realtime Database: the in-process tree, its writes and its listeners' events.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

// Every listener call is posted to the main looper.
final class LocalTree {

    // Keys that are 32-bit integers come first, in numeric order, then the others as strings.
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = asInt(a);
        Integer ib = asInt(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    // Nodes are never changed once in the tree: a write copies the maps along its path, so
    // snapshots can share them.
    private Object root;

    private static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        Object lastView;
        boolean active = true;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }
    }

    synchronized Task<Void> set(List<String> path, Object value) {
        root = put(root, path, 0, ValueMapper.toNode(value, System.currentTimeMillis()));
        return afterWrite(Collections.singletonList(path));
    }

    synchronized Task<Void> update(List<String> path, Map<String, Object> update) {
        long now = System.currentTimeMillis();
        List<List<String>> written = new ArrayList<>();
        // Overlapping keys are not rejected here; each entry is written in turn, so a later one
        // wins. Firebase's updateChildren instead throws DatabaseException when one key's path is
        // an ancestor of another's.
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            List<String> childPath = new ArrayList<>(path);
            childPath.addAll(split(entry.getKey()));
            root = put(root, childPath, 0, ValueMapper.toNode(entry.getValue(), now));
            written.add(childPath);
        }
        return afterWrite(written);
    }

    synchronized void addListener(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean once) {
        Registration registration = new Registration(query, valueListener, childListener);
        registration.lastView = view(query);
        if (!once) {
            registrations.add(registration);
        }
        raise(registration, null, registration.lastView);
    }

    synchronized void removeListener(Query query, Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if ((registration.valueListener == listener || registration.childListener == listener)
                    && registration.query.path.equals(query.path)
                    && (query.isPlainLocation()
                        || (Objects.equals(registration.query.orderBy, query.orderBy)
                            && Objects.equals(registration.query.start, query.start)))) {
                registration.active = false;
                registrations.remove(i);
            }
        }
    }

    private Task<Void> afterWrite(List<List<String>> written) {
        for (Registration registration : registrations) {
            if (!touches(registration.query.path, written)) continue;
            Object newView = view(registration.query);
            if (Objects.equals(newView, registration.lastView)) continue;
            raise(registration, registration.lastView, newView);
            registration.lastView = newView;
        }
        // The write completes after the events it caused.
        TaskCompletionSource<Void> completion = new TaskCompletionSource<>();
        main.post(() -> completion.setResult(null));
        return completion.getTask();
    }

    // Posts the events that take a listener from oldView to newView (oldView null when it is new).
    private void raise(Registration registration, Object oldView, Object newView) {
        DatabaseReference ref = new DatabaseReference(this, registration.query.path);
        if (registration.valueListener != null) {
            DataSnapshot snapshot = new DataSnapshot(ref, newView);
            post(registration, () -> registration.valueListener.onDataChange(snapshot));
            return;
        }
        ChildEventListener listener = registration.childListener;
        Map<String, Object> before = children(oldView);
        Map<String, Object> after = children(newView);
        for (Map.Entry<String, Object> entry : before.entrySet()) {
            if (!after.containsKey(entry.getKey())) {
                DataSnapshot snapshot = new DataSnapshot(ref.child(entry.getKey()), entry.getValue());
                post(registration, () -> listener.onChildRemoved(snapshot));
            }
        }
        String previous = null;
        for (Map.Entry<String, Object> entry : after.entrySet()) {
            if (!before.containsKey(entry.getKey())) {
                DataSnapshot snapshot = new DataSnapshot(ref.child(entry.getKey()), entry.getValue());
                String previousKey = previous;
                post(registration, () -> listener.onChildAdded(snapshot, previousKey));
            }
            previous = entry.getKey();
        }
        if (registration.query.orderBy != null) {
            // A changed child whose neighbour before it is no longer the same has moved.
            List<String> oldOrder = new ArrayList<>(before.keySet());
            oldOrder.retainAll(after.keySet());
            List<String> newOrder = new ArrayList<>(after.keySet());
            newOrder.retainAll(before.keySet());
            for (int i = 0; i < newOrder.size(); i++) {
                String key = newOrder.get(i);
                int oldIndex = oldOrder.indexOf(key);
                String oldPrevious = oldIndex > 0 ? oldOrder.get(oldIndex - 1) : null;
                String newPrevious = i > 0 ? newOrder.get(i - 1) : null;
                if (!Objects.equals(before.get(key), after.get(key)) && !Objects.equals(oldPrevious, newPrevious)) {
                    DataSnapshot snapshot = new DataSnapshot(ref.child(key), after.get(key));
                    String previousKey = previousKey(after, key);
                    post(registration, () -> listener.onChildMoved(snapshot, previousKey));
                }
            }
        }
        for (Map.Entry<String, Object> entry : after.entrySet()) {
            if (before.containsKey(entry.getKey()) && !Objects.equals(before.get(entry.getKey()), entry.getValue())) {
                DataSnapshot snapshot = new DataSnapshot(ref.child(entry.getKey()), entry.getValue());
                String previousKey = previousKey(after, entry.getKey());
                post(registration, () -> listener.onChildChanged(snapshot, previousKey));
            }
        }
    }

    private void post(Registration registration, Runnable event) {
        main.post(() -> {
            if (registration.active) event.run();
        });
    }

    // The data a query sees: the node at its location, its children filtered and ordered when the
    // query orders them.
    private Object view(Query query) {
        Object node = get(root, query.path);
        if (query.isPlainLocation() || !(node instanceof Map)) return node;
        List<Map.Entry<String, Object>> entries = new ArrayList<>(children(node).entrySet());
        if (query.start != null) {
            entries.removeIf(entry -> compareValues(orderValue(query, entry.getValue()), query.start) < 0);
        }
        entries.sort((a, b) -> {
            int order = compareValues(orderValue(query, a.getValue()), orderValue(query, b.getValue()));
            return order != 0 ? order : KEY_ORDER.compare(a.getKey(), b.getKey());
        });
        if (entries.isEmpty()) return null;
        Map<String, Object> ordered = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : entries) {
            ordered.put(entry.getKey(), entry.getValue());
        }
        return ordered;
    }

    private static Object orderValue(Query query, Object child) {
        return query.orderBy == null ? null : get(child, query.orderBy);
    }

    // Order of values: null, false, true, numbers, strings, then objects.
    private static int compareValues(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) return rank;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return (Boolean) value ? 2 : 1;
        if (value instanceof Number) return 3;
        if (value instanceof String) return 4;
        return 5;
    }

    private static String previousKey(Map<String, Object> children, String key) {
        String previous = null;
        for (String k : children.keySet()) {
            if (k.equals(key)) break;
            previous = k;
        }
        return previous;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    private static boolean touches(List<String> path, List<List<String>> written) {
        for (List<String> w : written) {
            int n = Math.min(path.size(), w.size());
            if (path.subList(0, n).equals(w.subList(0, n))) return true;
        }
        return false;
    }

    // Returns a copy of node with value at path (null removes it); maps left empty are dropped.
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        copy.putAll(children(node));
        String key = path.get(index);
        Object child = put(copy.get(key), path, index + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) parts.add(part);
        }
        return parts;
    }

    static Integer asInt(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) return null;
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (int) value : null;
    }
}
