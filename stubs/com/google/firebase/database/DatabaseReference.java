// Stand-in for Firebase Realtime Database: a location in the local tree that can be read and written.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DatabaseReference extends Query {

    // Push keys: 8 characters of time then 12 random ones, from an alphabet in ASCII order, so
    // keys sort in creation order.
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();
    private static final int[] lastRandom = new int[12];
    private static long lastPushTime;

    DatabaseReference(LocalTree tree, List<String> path) {
        super(tree, path, null, null);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(LocalTree.split(pathString));
        return new DatabaseReference(tree, childPath);
    }

    public DatabaseReference push() {
        return child(nextPushKey());
    }

    public Task<Void> setValue(Object value) {
        return tree.set(path, value);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        return tree.update(path, update);
    }

    public Task<Void> removeValue() {
        return tree.set(path, null);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(tree, path.subList(0, path.size() - 1));
    }

    private static synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        if (now <= lastPushTime) {
            // Same millisecond (or a clock step back): keep the time and count the random part up.
            now = lastPushTime;
            int i = lastRandom.length - 1;
            while (i >= 0 && lastRandom[i] == 63) {
                lastRandom[i--] = 0;
            }
            if (i >= 0) {
                lastRandom[i]++;
            }
        } else {
            lastPushTime = now;
            for (int i = 0; i < lastRandom.length; i++) {
                lastRandom[i] = random.nextInt(64);
            }
        }
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        for (int i = 0; i < lastRandom.length; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        }
        return new String(key);
    }
}
