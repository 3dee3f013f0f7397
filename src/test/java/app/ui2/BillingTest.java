/*
 * Checks BillingManager and the purchase sheet with no store to connect to. A buy grants nothing,
 * a signed-out buy asks for sign-in, and entitlements in users/Info/<uid> follow the purchase
 * records under users/usersPurchases/<uid>/purchases. Each test starts signed out with an emptied
 * database and a bare Activity for the manager. startConnection and idle() come before any buying
 * or recording, and disconnect ends the manager's use.
 */
package app.ui2;

import static com.minono.mylist.AppHost.idle;
import static com.minono.mylist.AppHost.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.minono.mylist.AppHost;
import com.minono.mylist.R;

import androidx.appcompat.app.AppCompatActivity;

import app.sheets.PurchaseSheet;

import java.util.ArrayList;
import java.util.List;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * A plain Activity whose shadow shows whether the manager tried to start another screen.
     */
    private Activity activity;

    @Before
    public void setUp() {
        AppHost.setUpProviders(RuntimeEnvironment.getApplication());
        idle();
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().removeValue();
        idle();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        idle();
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void withoutThePlayStoreNothingIsBoughtAndAStoredSubscriptionUnlocksNothing() {
        // Signs in as u1 with a Google id token whose base64url payload carries sub, email and
        // name, the same form AppHost.idToken builds.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(
                "x." + Base64.encodeToString("{\"sub\":\"u1\",\"email\":\"ann@example.com\",\"name\":\"Ann\"}".getBytes(),
                        Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".y", null));
        // A yearly-subscription record for u1, stored before the manager exists.
        Map<String, Object> record = new HashMap<>();
        record.put("sku", "sub_remove_ads_year");
        record.put("token", "token-1");
        record.put("purchaseTime", String.valueOf(System.currentTimeMillis()));
        FirebaseDatabase.getInstance().getReference().child("users/usersPurchases/u1/purchases/p1").setValue(record);
        idle();
        BillingManager billing = new BillingManager(activity);

        billing.startConnection();
        idle();
        billing.buyInApp("inapp_remove_ads");
        idle();

        // The subscription record unlocks nothing: SubRemoveADS is false, limited_shared_lists is
        // true, RemoveADS is never written, and the buy starts no activity.
        DataSnapshot info = read("users/Info/u1");
        assertEquals(Boolean.FALSE, info.child("SubRemoveADS").getValue(Boolean.class));
        assertEquals(Boolean.TRUE, info.child("limited_shared_lists").getValue(Boolean.class));
        assertFalse(info.child("RemoveADS").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
        billing.disconnect();
    }

    @Test
    public void eachProductOfThePurchaseSheetOnceRecordedGivesItsEntitlement() {
        // The sheet is shown through an AppCompatActivity's fragment manager.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PurchaseSheet sheet = new PurchaseSheet();
        List<String> chosen = new ArrayList<>();
        // The listener keeps only the product id passed for each buy.
        sheet.setPurchaseListener((dialog, productId, type) -> chosen.add(productId));
        sheet.show(host.getSupportFragmentManager(), null);
        idle();
        // Ticks each box and then presses buy, so four ids are recorded in the order month, year,
        // lifetime, donation.
        for (int box : new int[] {R.id.cb_month, R.id.cb_year, R.id.cb_life, R.id.cb_donate}) {
            sheet.getView().findViewById(box).performClick();
            sheet.getView().findViewById(R.id.btn_buy).performClick();
        }

        // Month and year take the ads away while their term runs, lifetime for good, and the
        // donation counts one coffee: each from the store's purchase record of it alone.
        assertEquals(4, chosen.size());
        // Lines up with chosen by index: the users/Info/u1 field each product sets.
        String[] entitlements = {"SubRemoveADS", "SubRemoveADS", "RemoveADS", "coffee_caps"};
        AppHost.signIn("u1", "ann@example.com", "Ann");
        BillingManager billing = new BillingManager(activity);
        billing.startConnection();
        idle();
        for (int i = 0; i < 4; i++) {
            Map<String, Object> record = new HashMap<>();
            record.put("sku", chosen.get(i));
            record.put("token", "token-" + i);
            record.put("purchaseTime", String.valueOf(System.currentTimeMillis()));
            // Setting a one-entry map replaces the whole purchases node, so each pass checks one
            // record with no earlier ones left.
            FirebaseDatabase.getInstance().getReference().child("users/usersPurchases/u1/purchases")
                    .setValue(Map.of("p" + i, record));
            idle();
            Object granted = read("users/Info/u1").child(entitlements[i]).getValue();
            // A flag reads as true and the donation count as Long 1; the product id serves as the
            // failure message.
            assertTrue(chosen.get(i), Boolean.TRUE.equals(granted) || Long.valueOf(1).equals(granted));
        }
        billing.disconnect();
    }

    @Test
    public void buyingSignedOutAsksForSignIn() {
        // No one is signed in, so the buy goes to the login listener.
        BillingManager billing = new BillingManager(activity);
        boolean[] asked = new boolean[1];
        // A one-cell array lets the lambda set the flag.
        billing.setLoginListener(() -> asked[0] = true);
        billing.startConnection();
        idle();

        billing.buyInApp("inapp_remove_ads");

        assertTrue(asked[0]);
        // The signed-out buy starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
