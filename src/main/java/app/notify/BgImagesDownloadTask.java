/*
 * Fetches bg_images/<name>.zip from Firebase Storage into a temp file, extracts it into a
 * bg_images folder under the app files directory, then calls the optional listener. The name comes
 * from the first argument to execute. The work after the download runs in the storage task's
 * listeners rather than in doInBackground.
 */
package app.notify;

import app.ui2.ZipUtils;

import android.os.AsyncTask;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.minono.mylist.activities.AppContext;

import java.io.File;
import java.io.IOException;

public class BgImagesDownloadTask extends AsyncTask {

    /**
     * May be null; it is checked before each call.
     */
    private OnDownloadListener listener;

    public BgImagesDownloadTask(OnDownloadListener listener) {
        this.listener = listener;
    }

    private void downloadBackground(String fileName) {
        StorageReference storRef = FirebaseStorage.getInstance().getReference();
        try {
            File tempFile = File.createTempFile("bg_images", "zip");

            storRef.child("bg_images/" + fileName + ".zip").getFile(tempFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    File bgFolder = new File(AppContext.getInstance().getFilesDir() + "/bg_images/");
                    if (!bgFolder.exists()) {
                        bgFolder.mkdir();
                    }
                    try {
                        ZipUtils.unzipMatching(tempFile, ".+", bgFolder);
                        // The listener fires only when extraction finished without an IOException.
                        // A failed download or unzip sends no callback.
                        if (listener != null)
                            listener.onDownloaded();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Deleting in finally removes the temp file whether or not extraction
                        // succeeded.
                        tempFile.delete();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    tempFile.delete();
                }
            });
        } catch (Exception ignored) {

        }
    }

    @Override
    protected Void doInBackground(Object... params) {
        // params[0] must be a String, and it becomes the archive name in the storage path.
        downloadBackground((String) params[0]);
        return null;
    }

    public interface OnDownloadListener {
        void onDownloaded();
    }
}
