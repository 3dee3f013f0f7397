/*
 * Packs the local database file "mydb" and the photos directory into a zip written to a
 * caller-supplied stream, and restores both from a zip. downloadArchive fetches the signed-in
 * user's archive from Firebase Storage into a temporary file and passes it to restoreArchive.
 * restoreArchive clears the photos directory and extracts the matching entries. Each operation
 * reports through a callback's onDone or onFailure, and the callback may be null. writeArchive and
 * restoreArchive finish before returning, while downloadArchive returns at once and reports later
 * from task listeners.
 */
package app.ui2;

import android.os.Environment;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.FileDownloadTask;
import com.minono.mylist.activities.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

public class ArchiveManager {

    /**
     * onDone is called only after the zip has been closed, and any exception, including one from a
     * missing database file, goes to onFailure instead. Both sources are added at the zip root
     * with an empty prefix.
     */
    public void writeArchive(FileOutputStream fileOutputStream, ArchiveCallback callback) {
        try {
            File db = AppContext.getInstance().getDatabasePath("mydb");
            File photoDir = new File(AppContext.getInstance().getFilesDir(), "/photos");
            try (ZipOutputStream zos = new ZipOutputStream(fileOutputStream)) {
                ZipUtils.addToZip(db, zos, "");
                if(photoDir.exists()) {
                    ZipUtils.addToZip(photoDir, zos, "");
                }
                zos.close();
            }
            if (callback != null) {
                callback.onDone();
            }

        }catch (Exception exc){
            if (callback != null) {
                callback.onFailure(exc);
            }
        }
    }

    public void downloadArchive(DownloadCallback callback) {

        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
        StorageReference storageReference = firebaseStorage.getReference();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user there is no storage path, so it returns without calling the
        // callback at all, and a caller waiting on the callback gets no answer.
        if (user == null) return;

        try {
            File archive = File.createTempFile("arch", "zip");

            // The archive always lives at a fixed name per user, for example
            // user/<uid>/archives/arch.zip, so each upload for a user replaces the previous one.
            StorageReference archiveRef = storageReference.child("user/" + user.getUid() + "/archives/arch.zip");

            FileDownloadTask task = archiveRef.getFile(archive);

            task.addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot snapshot) {
                    // The callback is told how the restore ended. The temporary archive
                    // is deleted after the restore either way.
                    restoreArchive(archive, new ArchiveCallback() {
                        @Override
                        public void onDone() {
                            if(callback != null) {
                                callback.onDone();
                            }
                            archive.delete();
                        }

                        @Override
                        public void onFailure(Exception exc) {
                            if(callback != null) {
                                callback.onFailure(exc);
                            }
                            archive.delete();
                        }
                    });
                }
            });

            // On a failed download the restore never runs, so this listener must delete the
            // temporary file itself, as the success path does after restoring.
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    if(callback != null) {
                        callback.onFailure(e);
                    }
                    archive.delete();
                }
            });

        } catch (Exception exc) {
            if(callback != null) {
                callback.onFailure(exc);
            }
        }
    }

    /**
     * Runs on the calling thread. It deletes the files directly inside the photos directory before
     * extracting, so the old photos are gone even when extraction then fails with an IOException.
     * Only IOException is reported to the callback, and other exceptions reach the caller.
     */
    public void restoreArchive(File archive, ArchiveCallback callback) {

        File photoDir = new File(AppContext.getInstance().getFilesDir(), "/photos");

        // clean photo dir
        File[] photos = photoDir.listFiles();
        // listFiles returns null when the directory does not exist, for example before any photo
        // was saved, and then there is nothing to clear.
        if(photos != null) {
            for (File f : photos) {
                f.delete();
            }
        }

        // restore archive
        try {
            ZipUtils.unzipMatching(archive, "^mydb$",
                    AppContext.getInstance().getDatabasePath("mydb").getParentFile());

            File photoDirRestore = new File(AppContext.getInstance().getFilesDir() + "/photos");
            // Ensures the photos directory exists before entries with the photos/ prefix are
            // extracted under filesDir.
            if(!photoDirRestore.exists()){
                photoDirRestore.mkdir();
            }
            // The pattern takes any entry under photos/ ending in .jpg, for example "photos/a.jpg"
            // or "photos/x/b.jpg", and skips "photos/a.png" and the "mydb" entry.
            ZipUtils.unzipMatching(archive, "^photos/.+\\.jpg$", AppContext.getInstance().getFilesDir());

        }catch (IOException exc){
            if (callback != null) {
                callback.onFailure(exc);
            }
            return;
        }
        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * Has the same shape as ArchiveCallback and is used only by downloadArchive to report the
     * combined download and restore.
     */
    public interface DownloadCallback {

        void onDone();

        void onFailure(Exception exc);
    }

    public interface ArchiveCallback {

        void onDone();

        void onFailure(Exception exc);

    }
}
