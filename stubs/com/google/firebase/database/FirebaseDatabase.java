/*
 * Stand-in for Firebase Realtime Database (com.google.firebase.database), which no registry
 * serves. The database is a JSON tree read from a file on this machine: the system property
 * "firebase.database.file" names it, by default stubs/database.json.
 */
package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONTokener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final Object root;

    private FirebaseDatabase(Object root) {
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            String file = System.getProperty("firebase.database.file", "stubs/database.json");
            try {
                String json = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
                // Read once and kept; Firebase instead follows later changes to the data.
                instance = new FirebaseDatabase(new JSONTokener(json).nextValue());
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Cannot read the database file " + file, e);
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new DataSnapshot(null, root));
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }
}
