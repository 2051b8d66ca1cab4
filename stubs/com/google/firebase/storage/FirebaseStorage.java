/*
 * Stand-in for Firebase Storage (com.google.firebase.storage), which no registry serves. The
 * bucket is a folder on this machine: the system property "firebase.storage.dir" names it, by
 * default stubs/storage.
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    public static FirebaseStorage getInstance() {
        return new FirebaseStorage();
    }

    public StorageReference getReference() {
        return new StorageReference(new File(System.getProperty("firebase.storage.dir", "stubs/storage")));
    }
}
