/*
 * Stand-in for Firebase Storage's StorageReference: a file in the folder that FirebaseStorage
 * names. getFile copies it and gives a finished Task that fails when there is no such file.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    public Task<File> getFile(File destination) {
        try {
            // Copies synchronously; Firebase downloads in the background.
            Files.copy(file.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(destination);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}
