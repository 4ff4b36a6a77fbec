/*
 * Stand-in for Firebase Authentication, which no registry here serves: accounts live in memory,
 * with only the members MagicCopy calls. Its tasks are play-services-tasks' own, and auth-state
 * listeners are called on the main thread.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    private static final FirebaseAuth instance = new FirebaseAuth();
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /**
     * Passwords are kept here and compared as plain strings, while Firebase checks them on its
     * server.
     */
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (email.isEmpty() || password.isEmpty())
            throw new IllegalArgumentException("Given String is empty or null");
        String error = checkEmail(email);
        if (error == null && !passwords.get(email).equals(password))
            error = "The password is invalid or the user does not have a password.";
        return error != null ? Tasks.<AuthResult>forException(new Exception(error)) : signIn(users.get(email));
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (!EMAIL.matcher(email).matches())
            return Tasks.forException(new Exception("The email address is badly formatted."));
        if (users.containsKey(email))
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        if (password.length() < 6)
            return Tasks.forException(new Exception("The password must be 6 characters long or more."));
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString());
        users.put(email, user);
        passwords.put(email, password);
        return signIn(user);
    }

    /** No mail is sent: a known email succeeds, any other fails. */
    public Task<Void> sendPasswordResetEmail(String email) {
        String error = checkEmail(email);
        return error != null ? Tasks.<Void>forException(new Exception(error)) : Tasks.<Void>forResult(null);
    }

    public void signOut() {
        setCurrentUser(null);
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        notifyLater(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private String checkEmail(String email) {
        if (!EMAIL.matcher(email).matches())
            return "The email address is badly formatted.";
        if (!users.containsKey(email))
            return "There is no user record corresponding to this identifier. The user may have been deleted.";
        return null;
    }

    /**
     * The user is set and the task is already complete when this returns, unlike Firebase, where
     * sign-in and sign-up finish later after a server call.
     */
    private Task<AuthResult> signIn(FirebaseUser user) {
        setCurrentUser(user);
        return Tasks.forResult(new AuthResult(user));
    }

    private void setCurrentUser(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : listeners)
            notifyLater(listener);
    }

    private void notifyLater(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener))
                    listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }
}
