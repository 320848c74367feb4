// Stand-in for Firebase Storage's FileDownloadTask (com.google.firebase.storage), a file server's
// download task: with no file server here it is always a finished, failed task carrying the
// exception StorageReference.getFile made. TaskSnapshot is the progress type that Kotlin callers
// read (bytes transferred / total byte count) in progress listeners, which are never called.
package com.google.firebase.storage;

import androidx.annotation.NonNull;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    /**
     * Always finished and failed here, unlike Firebase, whose task runs a download.
     */
    FileDownloadTask(@NonNull Exception failure) {
        super(null, failure);
    }

    public class TaskSnapshot {

        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        /** -1 while the size is not known. */
        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
