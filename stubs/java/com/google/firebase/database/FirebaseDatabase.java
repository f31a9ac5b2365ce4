package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Small working replacement for the Firebase Realtime Database (not served): one JSON tree held on
 * this machine (objects as sorted maps, lists, strings, numbers as Long or Double, booleans),
 * read and written by path. As in Firebase, null or an empty object deletes a node, and listeners
 * hear of changes on the main thread.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    /**
     * Keys sort as plain strings here, so "10" comes before "2"; Firebase orders keys that parse
     * as 32-bit integers numerically, ahead of other keys.
     */
    private final Map<String, Object> root = new TreeMap<>();
    private final List<Object[]> childListeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    synchronized Object read(String path) {
        Object node = root;
        for (String key : segments(path)) {
            // A path through a list reads as null here, since lists stay lists; Firebase stores
            // arrays as objects keyed "0", "1" and so on.
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map) node).get(key);
        }
        return copy(node);
    }

    /** Writes value at path (null removes it) and tells the child listeners above it. */
    synchronized void write(String path, Object value) {
        List<Object[]> events = new ArrayList<>();
        for (Object[] entry : childListeners) {
            String parent = (String) entry[0];
            if (path.startsWith(parent + "/") || parent.isEmpty() && !path.isEmpty()) {
                String childPath = parent.isEmpty() ? segments(path)[0]
                        : parent + "/" + segments(path.substring(parent.length() + 1))[0];
                events.add(new Object[]{entry[1], childPath, read(childPath)});
            }
        }
        put(root, segments(path), 0, copy(value));
        for (Object[] event : events) {
            String childPath = (String) event[1];
            Object before = event[2];
            Object after = read(childPath);
            ChildEventListener listener = (ChildEventListener) event[0];
            DataSnapshot snapshot = new DataSnapshot(keyOf(childPath), after != null ? after : before);
            if (before == null && after != null) {
                // Added and changed events get null for previousChildName here, while Firebase
                // passes the key of the preceding sibling; onChildMoved and onCancelled are never
                // called in this stub.
                main.post(() -> listener.onChildAdded(snapshot, null));
            } else if (before != null && after == null) {
                main.post(() -> listener.onChildRemoved(snapshot));
            } else if (before != null && !before.equals(after)) {
                main.post(() -> listener.onChildChanged(snapshot, null));
            }
        }
    }

    synchronized void addChildListener(String path, ChildEventListener listener) {
        childListeners.add(new Object[]{path, listener});
        Object node = read(path);
        if (node instanceof Map) {
            for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                main.post(() -> listener.onChildAdded(snapshot, null));
            }
        }
    }

    synchronized void removeChildListener(String path, ChildEventListener listener) {
        childListeners.removeIf(entry -> entry[0].equals(path) && entry[1] == listener);
    }

    void post(Runnable runnable) {
        main.post(runnable);
    }

    private static void put(Map<String, Object> node, String[] keys, int index, Object value) {
        if (keys.length == 0) {
            node.clear();
            if (value instanceof Map) {
                node.putAll((Map<String, Object>) value);
            }
            return;
        }
        String key = keys[index];
        if (index == keys.length - 1) {
            if (value == null || value instanceof Map && ((Map) value).isEmpty()) {
                node.remove(key);
            } else {
                node.put(key, value);
            }
            return;
        }
        Object child = node.get(key);
        if (!(child instanceof Map)) {
            if (value == null) {
                return;
            }
            child = new TreeMap<String, Object>();
            node.put(key, child);
        }
        put((Map<String, Object>) child, keys, index + 1, value);
        if (((Map) child).isEmpty()) {
            node.remove(key);
        }
    }

    /** A JSON copy of a value: maps become sorted maps, collections lists, whole numbers Long. */
    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = copy(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(copy(item));
            }
            return list;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        return value;
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    static String keyOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
