/*
 * Drives app-wide behaviour through Robolectric. The first test starts and leaves the launch
 * activity, then checks three things: an event went out over the network, a reminder work was
 * enqueued, and, once the stored last-rate date is two days old, a rate-request work was enqueued
 * too. Both works are then started by hand, and the test checks the notification and the counter
 * they leave. The other tests check that the typed preference accessors reject keys not registered
 * for their type, and that currency and theme names are derived from the SIM country and style
 * ids. The two helpers poll WorkManager with short sleeps because it runs on its own executor, not
 * the main looper.
 */
package com.minono.mylist.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.database.FirebaseDatabase;
import com.minono.mylist.AppHost;
import com.minono.mylist.R;
import com.minono.mylist.works.RemindCreateList;
import com.minono.mylist.works.SendRateRequest;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    /**
     * One day in milliseconds, 86,400,000; used to backdate the last rate date by two days.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private Application app;

    @Before
    public void setUp() {
        // Each Robolectric test gets its own application, so the providers are bound to it again
        // before any activity starts.
        app = RuntimeEnvironment.getApplication();
        AppHost.setUpProviders(app);
    }

    @Test
    public void leavingTheAppSchedulesARemindThatNotifiesAndOnceADayHasPassedARateRequest() throws Exception {
        // The admin token the events go out with; Volley's connection is sent to a closed local port.
        FirebaseDatabase.getInstance().getReference().child(app.getString(R.string.global_tokens))
                .setValue(new HashMap<>(Map.of("key", "admin-key", "to", "/topics/admin")));
        // A thread-safe list, because the selector is called from the network thread while the
        // test thread reads it.
        List<URI> sent = new CopyOnWriteArrayList<>();
        // Kept so the finally block can restore the JVM-wide default; left in place, the stub
        // selector would catch every later connection.
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // The URI is recorded before any connection is tried, so the test sees the request
                // even though the connection fails.
                sent.add(uri);
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException failure) {
            }
        });
        try {
            // create, start and resume, then pause and stop: this is how leaving the app is
            // simulated.
            Robolectric.buildActivity(AppStart.class).setup().pause().stop();
            // The app-open event is handed to Volley, which finds no server.
            for (int i = 0; i < 250 && sent.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            ProxySelector.setDefault(direct);
        }
        assertEquals(URI.create("https://fcm.googleapis.com/fcm/send"), sent.get(0));

        // The reminder is unique work named after its class and also tagged with that name.
        assertTrue(works(RemindCreateList.class.getName()).get(0).getTags()
                .contains(RemindCreateList.class.getName()));
        // Without a backdated last rate date, the first leave enqueues no rate work.
        assertTrue(works(app.getString(R.string.works_stats_manager)).isEmpty());

        // now − 172,800,000 ms; this backdating is what lets the second leave enqueue the rate
        // request.
        AppContext.Preferences.setLongPref(R.string.pref_last_rate_date, System.currentTimeMillis() - 2 * DAY);
        Robolectric.buildActivity(AppStart.class).setup().pause().stop();

        WorkInfo remind = works(RemindCreateList.class.getName()).get(0);
        WorkInfo rate = works(app.getString(R.string.works_stats_manager)).get(0);
        assertEquals(WorkInfo.State.ENQUEUED, remind.getState());
        assertEquals(WorkInfo.State.ENQUEUED, rate.getState());
        assertTrue(rate.getTags().contains(SendRateRequest.class.getName()));

        // The device's job scheduler starts each work once its delay has passed.
        run(remind);
        run(rate);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder's notification is expected to be the first one posted.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.create_list), shown.extras.getString(Notification.EXTRA_TEXT));
        // contentIntent is a PendingIntent; its shadow exposes the Intent it wraps.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("action_create_list", open.getAction());
        // The rate work records one request in the preferences.
        assertEquals(1, AppContext.Preferences.getIntPref(R.string.requests_rate, 0));
    }

    @Test
    public void settingsTakeOnlyTheKeysRegisteredForTheirType() {
        AppContext.Preferences.setBooleanPref(R.string.pref_hide_toolbar, true);
        assertTrue(AppContext.Preferences.getBooleanPref(R.string.pref_hide_toolbar, false));

        try {
            // create_list is a string resource but not a registered preference key, so storing it
            // throws.
            AppContext.Preferences.setBooleanPref(R.string.create_list, true);
            fail("an unregistered key was stored");
        } catch (Resources.NotFoundException expected) {
        }
        try {
            // The type is checked on reads as well: a boolean key read as an int throws the same
            // exception.
            AppContext.Preferences.getIntPref(R.string.pref_hide_toolbar, 0);
            fail("a boolean key was read as int");
        } catch (Resources.NotFoundException expected) {
        }
        assertFalse(AppContext.hasPreferenceKey(app.getString(R.string.create_list)));
    }

    @Test
    public void currencyFollowsTheSimCountryAndThemeNamesFollowTheirStyles() {
        // Before any SIM country is set, the currency reads USD rather than the fallback "0".
        assertEquals("USD", AppContext.Preferences.getStringPref(R.string.pref_currency, "0"));
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimCountryIso("de");
        assertEquals("EUR", AppContext.getCurrencyCode2(app));

        assertEquals(app.getString(R.string.pref_theme_dark), AppContext.getThemeName(R.style.DARK));
        // Id 0 matches no style and maps to the light tangerine theme name.
        assertEquals(app.getString(R.string.pref_theme_light_tangerine), AppContext.getThemeName(0));
    }

    // WorkManager enqueues on its own serial executor: waits a little for the work to be there.
    private List<WorkInfo> works(String uniqueName) throws Exception {
        // At most 150 polls 20 ms apart, about three seconds. The last result is returned even if
        // it is still empty, so a caller's get(0) throws on timeout.
        List<WorkInfo> works = null;
        for (int i = 0; i < 150; i++) {
            works = WorkManager.getInstance(app).getWorkInfosForUniqueWork(uniqueName).get();
            if (!works.isEmpty()) break;
            Thread.sleep(20);
        }
        return works;
    }

    private void run(WorkInfo work) throws Exception {
        // Starts the work by id, the way the job scheduler would once its delay has passed,
        // without waiting out that delay.
        WorkManagerImpl.getInstance(app).startWork(work.getId().toString());
        // Up to 250 rounds of 20 ms. The main looper is drained each round for anything the work
        // posts there, and the loop stops once the state is finished.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (WorkManager.getInstance(app).getWorkInfoById(work.getId()).get().getState().isFinished()) {
                break;
            }
            Thread.sleep(20);
        }
        // A last drain runs callbacks posted after the work finished, before its final state is
        // asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app).getWorkInfoById(work.getId()).get().getState());
    }
}
