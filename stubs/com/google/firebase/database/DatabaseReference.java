/*
 * Stand-in for Firebase Realtime Database's DatabaseReference: a place in the JSON tree that
 * FirebaseDatabase read from its file.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

public class DatabaseReference {
    private final DataSnapshot node;

    DatabaseReference(DataSnapshot node) {
        this.node = node;
    }

    /** Walks a path of keys separated by '/'; a path with nothing there gives an empty node. */
    public DatabaseReference child(String path) {
        DataSnapshot child = node;
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                child = child.child(key);
            }
        }
        return new DatabaseReference(child);
    }

    /** Delivers the node to the listener on the main thread, as Firebase does. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(node));
        return listener;
    }
}
