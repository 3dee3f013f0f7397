package app.firebase.sync;

import android.content.Context;

import java.io.File;

/**
 * Counts the photo files kept in the app's photos folder for the main screen: start counts them
 * while a user is signed in, and sign-out sets the count back to 0.
 */
public class FileStore {
    private final Context context;
    private int count;

    public FileStore(Context context) {
        this.context = context;
    }

    /**
     * A missing or unreadable folder counts as empty.
     */
    public void start() {
        File[] files = new File(context.getFilesDir(), "photos").listFiles();
        count = files == null ? 0 : files.length;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void clear() {
        count = 0;
    }

    public void release() {
        clear();
    }
}
