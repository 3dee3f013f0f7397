package com.minono.mylist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.minono.mylist.activities.AppStart;

import java.io.FileOutputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a start under Robolectric, shared by the start harness and the tests: the
 * manifest's providers that Robolectric does not create, launching activities and following the
 * ones the app starts by itself.
 */
public final class AppHost {

    private AppHost() {
    }

    /** The host's part, then AppStart and whatever the app starts from it; returns the screen shown. */
    public static Activity launch() throws Exception {
        setUpProviders(RuntimeEnvironment.getApplication());
        return follow(Robolectric.buildActivity(AppStart.class).setup().visible().get());
    }

    /** Opens each activity the app starts by itself, from the given one on; returns the last. */
    public static Activity follow(Activity activity) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = nextStarted(app)) != null) {
            Class<? extends Activity> type =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().visible().get();
        }
        return activity;
    }

    /** The providers the manifest declares (and Firebase's, which its library adds on a device). */
    public static void setUpProviders(Application app) {
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class,
                "com.minono.mylist.androidx-startup");
        FirebaseApp.initializeApp(app);
    }

    /** Runs the main looper until it is quiet and returns the next activity the app started, if any. */
    public static Intent nextStarted(Application app) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    public static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static void saveScreenshot(View root, String path) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A finger's tap at the view's centre, sent to the window as a phone sends it. */
    public static void tap(View view) {
        touch(view, false, 0);
    }

    /**
     * A finger held on the view's centre past the long-press time. The framework times it by the
     * looper's clock; the rows' SwipeTouchListener by the wall clock (new Date()), so both advance.
     */
    public static void hold(View view) {
        touch(view, true, 0);
    }

    /** A finger's swipe from the view's centre by dx pixels, in steps, then the rows' 100 ms slides run. */
    public static void swipe(View view, float dx) {
        touch(view, false, dx);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void touch(View view, boolean held, float dx) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (held) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A swipe steps past the rows' 70 px drag threshold from the first, so no step is taken for a held finger.
        for (int i = 1; dx != 0 && i <= 3; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 3, y, 0));
            idle();
        }
        long up = dx != 0 ? down + 40 : SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }

    /** Runs what is posted to the main looper: the stand-ins' callbacks arrive there. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The Google sign-in the device would do, as the Firebase Auth stand-in takes it: a token whose
     * payload names the user.
     */
    public static void signIn(String uid, String email, String name) {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(idToken(uid, email, name), null));
        idle();
    }

    /** The Google id token of the user, whose payload names the user. */
    public static String idToken(String uid, String email, String name) {
        String json = "{\"sub\":\"" + uid + "\",\"email\":\"" + email + "\",\"name\":\"" + name + "\"}";
        return "x." + Base64.encodeToString(json.getBytes(),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + ".y";
    }

    /** The value stored at the path, read back through the database API. */
    public static DataSnapshot read(String path) {
        DataSnapshot[] out = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return out[0];
    }
}
