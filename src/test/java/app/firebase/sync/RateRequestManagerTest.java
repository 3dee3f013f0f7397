/*
 * Checks how the rate manager counts rate-dialog requests and answers and decides when to stop
 * asking. It covers three cases: counters rebuilt from recorded events on a first start, counters
 * kept live in preferences while signed out, and counters kept in the user's database record while
 * signed in. Each test starts from an emptied database and a signed-out user. recordEvents writes
 * the events, firstStart makes initRateState rebuild from them, and intPref reads the counters
 * back. Steps are followed by idle() so the posted callbacks run before anything is asserted.
 */
package app.firebase.sync;

import static com.minono.mylist.AppHost.idle;
import static com.minono.mylist.AppHost.signIn;
import static com.minono.mylist.AppHost.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.minono.mylist.AppHost;
import com.minono.mylist.R;
import com.minono.mylist.activities.AppContext;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RateRequestManagerTest {

    /**
     * Fetched from AppContext after the reset, so the tests drive the manager the app itself
     * holds.
     */
    private RateRequestManager rate;

    @Before
    public void setUp() {
        // Providers and FirebaseApp must be set up before any FirebaseDatabase or FirebaseAuth
        // call below.
        AppHost.setUpProviders(RuntimeEnvironment.getApplication());
        idle();
        // An empty tree and a signed-out user give every test the same starting point.
        FirebaseDatabase.getInstance().getReference().removeValue();
        FirebaseAuth.getInstance().signOut();
        idle();
        rate = AppContext.getInstance().getRateManager();
    }

    @After
    public void tearDown() {
        // Removes what the test wrote, so no events or counters are left behind.
        FirebaseDatabase.getInstance().getReference().removeValue();
        FirebaseAuth.getInstance().signOut();
        idle();
    }

    /** The rate dialog's answers recorded for the device or account, as the event service stores them. */
    private static void recordEvents(DatabaseReference events, int... destinations) {
        // Old events go first, so each call replaces the recorded list instead of adding to it.
        events.removeValue();
        // device_time starts at 2000 and grows by 1000 per event, so three events get 2000, 3000
        // and 4000, and the last time is 1000 * (count + 1).
        long time = 1000;
        for (int destination : destinations) {
            Map<String, Object> event = new HashMap<>();
            // Stored as the resource's text, not its id.
            event.put("destination", AppContext.getInstance().getString(destination));
            event.put("device_time", time += 1000);
            // push() gives each event its own generated key under the node.
            events.push().setValue(event);
        }
        idle();
    }

    /** A first start on this device: the counters come back from the recorded events. */
    private void firstStart() {
        // Zeroing the first-launch date sends initRateState down the first-start path, which
        // rebuilds the counters from the events.
        AppContext.Preferences.setLongPref(R.string.first_launch_date, 0);
        rate.initRateState();
        idle();
    }

    private static int intPref(int key) {
        // Returns -1 when the preference is absent, so a missing counter fails a count check
        // instead of reading as zero.
        return AppContext.Preferences.getIntPref(key, -1);
    }

    @Test
    public void firstStartSignedOutRebuildsTheCountersFromTheDevicesEvents() {
        // Signed out, events sit under rate_events/dialog_rate, keyed by the device_hash
        // preference, or by "0" if that is unset.
        DatabaseReference events = FirebaseDatabase.getInstance().getReference().child("rate_events")
                .child("dialog_rate").child(AppContext.Preferences.getStringPref(R.string.device_hash, "0"));

        // The plain and raw requests both count, giving requests 2 and responses 1, and the last
        // event time is 4000 (the third of 2000, 3000, 4000).
        recordEvents(events, R.string.rate_request, R.string.rate_request_raw, R.string.rate_later);
        firstStart();
        assertFalse(rate.isDenyRateSent());
        assertEquals(2, intPref(R.string.requests_rate));
        assertEquals(1, intPref(R.string.responses_rate));
        assertEquals(4000L, AppContext.Preferences.getLongPref(R.string.last_rate_event, 0));
        assertEquals(4000L, rate.getLastEventDate());

        // A submitted rating or a "never" ends the requests.
        recordEvents(events, R.string.rate_request, R.string.rate_submit_raw);
        firstStart();
        assertTrue(rate.isDenyRateSent());
        // A raw submit sets deny both in the manager and in the deny_rate_sent preference, and a
        // lone deny_rate event alone does the same.
        assertTrue(AppContext.Preferences.getBooleanPref(R.string.deny_rate_sent, false));
        recordEvents(events, R.string.deny_rate);
        firstStart();
        assertTrue(rate.isDenyRateSent());

        // So do 7 requests or 3 answers.
        recordEvents(events, R.string.rate_request, R.string.rate_request, R.string.rate_request,
                R.string.rate_request, R.string.rate_request, R.string.rate_request);
        // Six recorded requests leave asking on and seven turn it off; two later answers leave it
        // on and three turn it off.
        firstStart();
        assertFalse(rate.isDenyRateSent());
        recordEvents(events, R.string.rate_request, R.string.rate_request, R.string.rate_request,
                R.string.rate_request, R.string.rate_request, R.string.rate_request, R.string.rate_request);
        firstStart();
        assertTrue(rate.isDenyRateSent());
        recordEvents(events, R.string.rate_later, R.string.rate_later);
        firstStart();
        assertFalse(rate.isDenyRateSent());
        recordEvents(events, R.string.rate_later, R.string.rate_later, R.string.rate_later);
        firstStart();
        assertTrue(rate.isDenyRateSent());
    }

    @Test
    public void signedOutAnswersAndRequestsAreCountedUntilTheLimits() {
        // No events are recorded, so every counter starts at zero.
        firstStart();
        rate.onRateResponded();
        rate.onRateResponded();
        rate.onRateResponded();
        assertFalse(rate.isDenyRateSent());
        assertEquals(3, intPref(R.string.responses_rate));
        assertTrue(AppContext.Preferences.getLongPref(R.string.last_rate_event, 0) > 0);
        // Counted live, three answers still allow asking and only the fourth denies, whereas three
        // recorded answers already deny on a first start.
        rate.onRateResponded();
        assertTrue(rate.isDenyRateSent());
        assertTrue(AppContext.Preferences.getBooleanPref(R.string.deny_rate_sent, false));

        // A new first start over the still-empty events clears deny and the counts, so requests
        // are counted again from zero.
        firstStart();
        for (int i = 0; i < 7; i++) {
            rate.onRateRequested();
        }
        assertFalse(rate.isDenyRateSent());
        // Seven live requests keep asking allowed; the eighth denies, and the stored count reads
        // 8.
        rate.onRateRequested();
        assertTrue(rate.isDenyRateSent());
        assertEquals(8, intPref(R.string.requests_rate));

        // "Never" and "rate now" end the requests at once.
        firstStart();
        rate.onRateDismissed();
        assertTrue(rate.isDenyRateSent());
        firstStart();
        // A submit denies at once and also counts as one answer, so responses reads 1 after the
        // reset.
        rate.onRateSubmitted();
        assertTrue(rate.isDenyRateSent());
        assertEquals(1, intPref(R.string.responses_rate));
    }

    @Test
    public void signedInTheCountersLiveInTheUsersRecord() {
        // Signed in, events are keyed by the sha256 of the account's email under auth_dialog_rate,
        // and the counters go to users/Info/<uid>/count_rate_events.
        signIn("u1", "ann@example.com", "Ann");
        DatabaseReference events = FirebaseDatabase.getInstance().getReference().child("rate_events")
                .child("auth_dialog_rate").child(AppContext.sha256("ann@example.com"));
        recordEvents(events, R.string.rate_request, R.string.rate_later);
        firstStart();
        // One request and one later answer give 1 and 1 with no deny; the database hands numbers
        // back as Long.
        assertEquals(1L, read("users/Info/u1/count_rate_events/count_rate_requests").getValue());
        assertEquals(1L, read("users/Info/u1/count_rate_events/count_rate_responses").getValue());
        assertEquals(false, read("users/Info/u1/count_rate_events/deny_rate_sent_request").getValue());

        // A live answer raises the stored responses from 1 to 2.
        rate.onRateResponded();
        idle();
        assertEquals(2L, read("users/Info/u1/count_rate_events/count_rate_responses").getValue());
        // The account's answer on another device reaches this one.
        FirebaseDatabase.getInstance().getReference().child("users/Info/u1/count_rate_events/deny_rate_sent_request").setValue(true);
        idle();
        assertTrue(rate.isDenyRateSent());

        // A positive rating stored for the account overrides what the events say.
        FirebaseDatabase.getInstance().getReference().child("users/Info/u1/count_rate_events").removeValue();
        // With the counters node gone and only a deny event recorded, the events alone would deny.
        recordEvents(events, R.string.deny_rate);
        // An auth_positive entry for the account's hash makes the first start leave deny off and
        // write false to the record, despite the deny event.
        FirebaseDatabase.getInstance().getReference().child("rate_events/auth_positive")
                .child(AppContext.sha256("ann@example.com")).setValue(false);
        firstStart();
        assertFalse(rate.isDenyRateSent());
        assertEquals(false, read("users/Info/u1/count_rate_events/deny_rate_sent_request").getValue());
    }
}
