/*
 * Downloads a zip archive from Firebase Storage into a temp file and extracts it into an advices
 * folder under the app files directory. doInBackground only starts the download; extraction runs
 * later in the success listener, which then stores the given timestamp in preferences. The temp
 * file is deleted on both success and failure.
 */
package app.notify;

import app.ui2.ZipUtils;

import android.os.AsyncTask;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.minono.mylist.R;
import com.minono.mylist.activities.AppContext;

import java.io.File;
import java.io.IOException;

public class AdvicesDownloadTask extends AsyncTask {

    /**
     * timeStamp is recorded only after extraction completes without an IOException, so a failed
     * unzip leaves the previously stored value.
     */
    private void downloadAdvices(final long timeStamp) {
        StorageReference storRef = FirebaseStorage.getInstance().getReference();
        try {
            final File tempFile = File.createTempFile("advices", "zip");
            storRef.child("advices/advices.zip").getFile(tempFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    File adviceFolder = new File(AppContext.getInstance().getFilesDir() + "/advices/");
                    if (!adviceFolder.exists()) {
                        // mkdir creates only the last directory level, so the app files directory
                        // must already exist.
                        adviceFolder.mkdir();
                    }
                    try {
                        ZipUtils.unzipMatching(tempFile, ".+", adviceFolder);
                        AppContext.ThemePrefs.setLongPref(R.string.pref_remote_config_ts, timeStamp);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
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
        // params[0] must be a Long. Another type, a null or an empty argument array throws here on
        // the background thread.
        downloadAdvices((long) params[0]);
        return null;
    }
}
