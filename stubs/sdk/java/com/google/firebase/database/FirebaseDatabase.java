// Stand-in for com.google.firebase.database.FirebaseDatabase (firebase-database), which no reachable registry serves:
// one in-memory JSON-like tree per process (nested maps with Long, Double, String and Boolean leaves, as on the server).
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase sInstance;
    private Object mRoot;

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) sInstance = new FirebaseDatabase();
        return sInstance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    synchronized Object read(String[] keys) {
        Object node = mRoot;
        for (String key : keys) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return ValueMapper.toPlain(node);
    }

    /** Writes whole values under several paths at once; a null value removes the node. */
    synchronized void write(Map<String[], Object> treeValues) {
        for (Map.Entry<String[], Object> entry : treeValues.entrySet()) mRoot = put(mRoot, entry.getKey(), 0, entry.getValue());
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int index, Object value) {
        if (index == keys.length) return value;
        final Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new HashMap<>();
        final Object child = put(map.get(keys[index]), keys, index + 1, value);
        if (child == null) map.remove(keys[index]);
        else map.put(keys[index], child);
        return map.isEmpty() ? null : map;
    }
}
