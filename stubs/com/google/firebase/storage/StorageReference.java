// Stand-in for Firebase Storage: a path to an object (a file) or a folder of them.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageReference {

    private final FirebaseStorage storage;
    // Segments joined by "/", without leading or trailing "/"; "" is the root.
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String part : pathString.split("/")) {
            if (part.isEmpty()) continue;
            if (childPath.length() > 0) childPath.append('/');
            childPath.append(part);
        }
        return new StorageReference(storage, childPath.toString());
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public UploadTask putFile(Uri uri) {
        try (InputStream in = FirebaseApp.getInstance().getApplicationContext().getContentResolver().openInputStream(uri)) {
            File target = file();
            target.getParentFile().mkdirs();
            copy(in, target);
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(new StorageMetadata(getName()))));
        } catch (IOException | RuntimeException e) {
            return new UploadTask(Tasks.forException(e));
        }
    }

    public FileDownloadTask getFile(File destinationFile) {
        // A missing object fails with a plain FileNotFoundException here, not the StorageException
        // with the object-not-found code that Firebase gives.
        try (InputStream in = new FileInputStream(file())) {
            copy(in, destinationFile);
            return new FileDownloadTask(Tasks.forResult(new FileDownloadTask.TaskSnapshot()));
        } catch (IOException e) {
            return new FileDownloadTask(Tasks.forException(e));
        }
    }

    /**
     * Deleting a missing object also fails with FileNotFoundException here rather than Firebase's
     * StorageException.
     */
    public Task<Void> delete() {
        if (file().isFile() && file().delete()) {
            return Tasks.forResult(null);
        }
        return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
    }

    public Task<ListResult> listAll() {
        List<StorageReference> items = new ArrayList<>();
        List<StorageReference> prefixes = new ArrayList<>();
        File[] files = file().listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                (f.isDirectory() ? prefixes : items).add(child(f.getName()));
            }
        }
        return Tasks.forResult(new ListResult(items, prefixes));
    }

    private File file() {
        return path.isEmpty() ? storage.root : new File(storage.root, path);
    }

    private static void copy(InputStream in, File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
