package sync;

import android.content.Context;

/**
 * Whether the main screen's cloud storage sync runs: start while a user is signed in, paused on
 * sign-out, stopped when the account data is reset.
 */
public class CloudStorageSync {
    private boolean running;
    private boolean paused;

    /**
     * The context is not kept: the state lives in this object only.
     */
    public CloudStorageSync(Context context) {
    }

    public void start() {
        running = true;
        paused = false;
    }

    public void stop() {
        running = false;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void release() {
        stop();
    }
}
