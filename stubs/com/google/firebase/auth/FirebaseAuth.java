// Stand-in for Firebase Auth (the sign-in service): signed out until signInWithCredential.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

// Then signed in as the user the credential names, for the life of the process.
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        notify(listener);
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = FirebaseUser.fromCredential(credential);
        setCurrentUser(user);
        return Tasks.forResult(() -> user);
    }

    public synchronized void signOut() {
        setCurrentUser(null);
    }

    private void setCurrentUser(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : listeners) {
            notify(listener);
        }
    }

    // Listeners are called on the main thread, later, and only while still registered.
    private void notify(AuthStateListener listener) {
        main.post(() -> {
            boolean registered;
            synchronized (this) {
                registered = listeners.contains(listener);
            }
            if (registered) listener.onAuthStateChanged(this);
        });
    }
}
