// Stand-in for Firebase Storage: the task of putFile, with the stored object's metadata.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask(Task<TaskSnapshot> task) {
        super(task);
    }

    public static class TaskSnapshot {
        private final StorageMetadata metadata;

        TaskSnapshot(StorageMetadata metadata) {
            this.metadata = metadata;
        }

        public StorageMetadata getMetadata() {
            return metadata;
        }
    }
}
