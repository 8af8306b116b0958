// Stand-in for com.google.firebase.database.DatabaseReference (firebase-database): a path in the in-memory tree of
// FirebaseDatabase. Writes apply at once; their tasks and the read callbacks complete on the main thread, as in the SDK.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private final FirebaseDatabase mDatabase;
    private final String[] mKeys;

    DatabaseReference(FirebaseDatabase database, String path) {
        this(database, new String[0], path);
    }

    private DatabaseReference(FirebaseDatabase database, String[] parent, String path) {
        mDatabase = database;
        mKeys = append(parent, path);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(mDatabase, mKeys, path);
    }

    /** A child with a new key that sorts after all earlier ones: 8 characters of time, 12 random. */
    public DatabaseReference push() {
        final char[] key = new char[20];
        long time = System.currentTimeMillis();
        for (int i = 7; i >= 0; i--, time >>>= 6) key[i] = PUSH_CHARS.charAt((int) (time & 63));
        for (int i = 8; i < 20; i++) key[i] = PUSH_CHARS.charAt(RANDOM.nextInt(64));
        return child(new String(key));
    }

    public void keepSynced(boolean keepSynced) {
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(mDatabase.read(mKeys))));
    }

    /** Reads the node now; the returned task is already complete. */
    public Task<DataSnapshot> get() {
        return Tasks.forResult(new DataSnapshot(mDatabase.read(mKeys)));
    }

    public Task<Void> setValue(Object value) {
        mDatabase.write(Collections.singletonMap(mKeys, ValueMapper.toTree(value)));
        return Tasks.forResult(null);
    }

    /** Sets each child path (may contain '/') to its value; other children stay as they are. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        final Map<String[], Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) values.put(append(mKeys, entry.getKey()), ValueMapper.toTree(entry.getValue()));
        mDatabase.write(values);
        return Tasks.forResult(null);
    }

    private static String[] append(String[] parent, String path) {
        final List<String> keys = new ArrayList<>(Arrays.asList(parent));
        for (String key : path.split("/")) if (!key.isEmpty()) keys.add(key);
        return keys.toArray(new String[0]);
    }
}
