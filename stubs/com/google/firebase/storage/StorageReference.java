// Stand-in for Firebase Storage's StorageReference (com.google.firebase.storage), a file server
// that is not to be had here: child(path) builds the object path; getFile(file) answers a finished
// FileDownloadTask that failed (an IOException naming the object path: no file server), leaving
// the local file untouched.
package com.google.firebase.storage;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;

public class StorageReference {

    private final String path;

    StorageReference(@NonNull String path) {
        this.path = path;
    }

    @NonNull
    public StorageReference child(@NonNull String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (childPath.length() > 0) {
                childPath.append('/');
            }
            childPath.append(segment);
        }
        return new StorageReference(childPath.toString());
    }

    /**
     * Always a failed task here; Firebase downloads the object into the file.
     */
    @NonNull
    public FileDownloadTask getFile(@NonNull File destinationFile) {
        return new FileDownloadTask(new IOException("Firebase Storage stand-in: no file server here, cannot download /"
                + path + " to " + destinationFile));
    }
}
