/*
 * Stand-in for Firebase Realtime Database, which no registry here serves: one in-memory tree of
 * values. A value listener gets its node's value on the main thread when it is added and again
 * whenever a write touches that node, at it, above it or below it.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps one path per listener object, so adding the same listener at a second path moves it there
 * and removing it stops it at every path, unlike Firebase, which keeps each location's listeners
 * separately.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    private final Map<String, Object> root = new HashMap<>();
    private final Map<ValueEventListener, String> listeners = new LinkedHashMap<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    @SuppressWarnings("unchecked")
    void write(String path, Object value) {
        String[] keys = path.substring(1).split("/");
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(node.get(keys[i]) instanceof Map))
                node.put(keys[i], new HashMap<String, Object>());
            node = (Map<String, Object>) node.get(keys[i]);
        }
        if (value == null)
            node.remove(keys[keys.length - 1]);
        else
            node.put(keys[keys.length - 1], value instanceof Map ? new HashMap<>((Map<String, Object>) value) : value);
        for (Map.Entry<ValueEventListener, String> entry : listeners.entrySet()) {
            String watched = entry.getValue() + "/";
            if (watched.startsWith(path + "/") || (path + "/").startsWith(watched))
                notifyLater(entry.getKey(), entry.getValue());
        }
    }

    void listen(String path, ValueEventListener listener) {
        listeners.put(listener, path);
        notifyLater(listener, path);
    }

    void stopListening(ValueEventListener listener) {
        listeners.remove(listener);
    }

    private Object read(String path) {
        Object node = root;
        for (String key : path.split("/")) {
            if (key.isEmpty())
                continue;
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    private void notifyLater(final ValueEventListener listener, String path) {
        final DataSnapshot snapshot = new DataSnapshot(read(path));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.containsKey(listener))
                    listener.onDataChange(snapshot);
            }
        });
    }
}
