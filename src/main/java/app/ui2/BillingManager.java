/*
 * Wraps the Play BillingClient for one activity and mirrors purchases into Firebase Realtime
 * Database. startConnection must run first: it builds the client, finishes owned purchases that
 * are not yet acknowledged, and subscribes to the signed-in user's stored purchase list. New
 * purchases arrive in onPurchasesUpdated and are consumed or acknowledged. On success they are
 * uploaded under a per-user verify node and logged to analytics. Each change to the stored
 * purchase list triggers a subscription query and a rebuild of entitlement flags in the user's
 * Info node. Optional listeners receive login prompts, saved SKUs, expiry times and purchased SKU
 * ids.
 */
package app.ui2;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import tracking.AnalyticsEventListener;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeParams;

import android.app.Activity;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.minono.mylist.R;
import com.minono.mylist.activities.AppContext;
import com.minono.mylist.dao.BuyingSKU;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager {
    private Activity activity;
    /**
     * Optional; when it is null, every analytics step in recordPurchase and launchPurchaseFlow is
     * skipped.
     */
    private AnalyticsEventListener analytics;
    private LoginRequiredListener loginListener;
    private SkuSaveListener skuSaveListener;
    private ExpiryListener expiryListener;
    private PurchaseListener purchaseListener;

    /**
     * Null until startConnection and again after disconnect; buyWithCallback, launchPurchaseFlow
     * and checkSubscriptions use it without a null check, so they need startConnection first.
     */
    private BillingClient billingClient;

    /**
     * Receives a BuyingSKU that saveBuyingSku builds from a stored purchase record still flagged
     * new.
     */
    public interface SkuSaveListener {
        public void saveSku(BuyingSKU sku);
    }

    public interface LoginRequiredListener {
        public void onLoginRequired();
    }

    /**
     * Receives the end time, in epoch milliseconds, of a time-limited remove-ads purchase that is
     * still running.
     */
    public interface ExpiryListener {
        public void onExpiry(long date);
    }

    /**
     * Called for each purchase handed to onPurchasesUpdated with its first SKU, right after
     * consume or acknowledge is started, not after it completes.
     */
    public interface PurchaseListener {
        public void onPurchased(String skuId);
    }

    /**
     * Same shape as the library's SKU details response, so buyWithCallback can pass
     * callback::onResponse straight through.
     */
    public interface PurchaseQueryListener{
        public void onResponse(BillingResult billingResult, List<SkuDetails> skuDetails);
    }

    public BillingManager(Activity activity){
        this.activity = activity;
    }

    public void setAnalytics(AnalyticsEventListener analytics) {
        this.analytics = analytics;
    }

    public void setLoginListener(LoginRequiredListener listener) {
        this.loginListener = listener;
    }

    public void setSkuSaveListener(SkuSaveListener listener) {
        this.skuSaveListener = listener;
    }

    public void setExpiryListener(ExpiryListener listener) {
        this.expiryListener = listener;
    }

    public void setPurchaseListener(PurchaseListener listener) { this.purchaseListener = listener; }

    /**
     * Builds a new client on each call, enabling pending purchases and routing purchase updates to
     * onPurchasesUpdated.
     */
    public void startConnection() {
        billingClient = BillingClient.newBuilder(this.activity)
                .enablePendingPurchases()
                .setListener(this::onPurchasesUpdated)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Owned purchases are re-checked only when setup succeeds (code 0 is OK). The two
                // queries run independently and may complete in either order.
                if (billingResult.getResponseCode() ==  0){

                    billingClient.queryPurchasesAsync("inapp", (r0, purchases) -> {
                            this.processInAppPurchases(r0,purchases);
                    });

                    billingClient.queryPurchasesAsync("subs", (r0, purchases) ->{
                            this.processSubPurchases(r0,purchases);
                    });
                }
                // Runs even when setup failed. Firebase delivers the current data to a new value
                // listener, so this also triggers the first checkSubscriptions.
                listenForPurchases();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }

            // The billingResult is not consulted; every unacknowledged purchase returned is passed
            // on.
            private void processInAppPurchases(BillingResult billingResult, List<Purchase> purchases) {
                for (Purchase purchase : purchases) {
                    if (!purchase.isAcknowledged()){
                        consumeOrAcknowledge(purchase);
                    }
                }
            }

            // consumeOrAcknowledge decides by SKU prefix, not by which of the two queries returned
            // the purchase.
            private void processSubPurchases(BillingResult billingResult, List<Purchase> purchases) {
                for (Purchase purchase : purchases) {
                    if (!purchase.isAcknowledged()){
                        consumeOrAcknowledge(purchase);
                    }
                }
            }
        });
    }

    /**
     * The null check lets this run before startConnection or twice. The query path must match
     * listenForPurchases exactly for Firebase to find and remove valueListener.
     */
    public void disconnect() {
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            FirebaseDatabase.getInstance().getReference().child("users")
                    .child("usersPurchases")
                    .child(user.getUid())
                    .child("purchases")
                    .orderByChild("purchaseTime")
                    .removeEventListener(valueListener);
        }
    }

    /**
     * One shared instance, so disconnect can remove the listener that listenForPurchases added;
     * cancellations are ignored.
     */
    private ValueEventListener valueListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError databaseErrorInfo) {

        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            checkSubscriptions(dataSnapshot);
        }
    };

    /**
     * Does nothing without a signed-in user. It is only called from startConnection, so
     * entitlements are rebuilt only after a later startConnection with a user.
     */
    private void listenForPurchases() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            FirebaseDatabase.getInstance().getReference().child("users")
                    .child("usersPurchases")
                    .child(user.getUid())
                    .child("purchases")
                    .orderByChild("purchaseTime")
                    .addValueEventListener(valueListener);
        }
    }

    /**
     * Runs only after a successful acknowledge or consume. The upload happens regardless of
     * analytics. The bundle event is logged before JSON parsing, so a JSONException skips only the
     * JSON event, whose SKU is read from the purchase field named by R.string.tag_productid.
     */
    private void recordPurchase(Purchase purchase) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        uploadPurchase(purchase);
        String json = purchase.getOriginalJson();
        if (analytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("purchase_state", "BILLING_OK");
            analytics.logEvent("purchase_inapp", bundle);
            try {
                JSONObject jo = new JSONObject(json);
                JSONObject je = new JSONObject();
                je.put("event", "purchase_inapp");
                je.put("account_uid", (user != null) ? user.getUid() : "");
                je.put("purchase_sku", jo.getString(activity.getString(R.string.tag_productid)));
                je.put("purchase_state", "BILLING_OK");
                this.analytics.logJsonEvent(je);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void consumeOrAcknowledge(Purchase purchase) {
        // Subscriptions are acknowledged, one-time products are consumed
        boolean isSubscription = false;
        // A purchase counts as a subscription if any of its SKUs starts with sub_. For example,
        // sub_remove_ads_year is acknowledged while inapp_theme_night is consumed, which lets it
        // be bought again.
        for (String sku : purchase.getSkus()) {
            if (sku.startsWith("sub_")) {
                isSubscription = true;
            }
        }
        if (isSubscription) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            // recordPurchase runs only on response code 0 (OK); on failure nothing is uploaded or
            // logged.
            billingClient.acknowledgePurchase(params, (r) -> {
                if (r.getResponseCode() == 0) {
                    recordPurchase(purchase);
                }
            });
        } else {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.consumeAsync(consumeParams,
                    (r, r_1) -> {
                        // Same OK-only rule as the acknowledge branch above.
                        if (r.getResponseCode() == 0) {
                            recordPurchase(purchase);
                        }
                    });
        }
    }

    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only OK results with a non-null list are handled; cancellations and errors produce no
        // callbacks. consumeOrAcknowledge is asynchronous, so purchaseListener fires before the
        // purchase is recorded.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                consumeOrAcknowledge(purchase);
                if (purchaseListener != null) {
                    purchaseListener.onPurchased(purchase.getSkus().get(0));
                }
            }
        }
    }

    // Rebuilds the user's entitlements from the stored purchases and the active subscriptions
    private void updateUserEntitlements(DataSnapshot dataSnapshot, BillingResult billingResult, List<Purchase> subPurchases){
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Defaults are set first so a lapsed subscription resets its flag. RemoveADS and theme
        // keys get no default, so updateChildren, which only touches the keys given, never turns
        // them back to false.
        HashMap<String, Object> entitlements = new HashMap<>();
        entitlements.put("SubRemoveADS", false);
        entitlements.put("limited_shared_lists", true);
        int coffeeCaps = 0;

        for (DataSnapshot child : dataSnapshot.getChildren()) {

            // saveBuyingSku also deletes the new flag in the database, so a later snapshot does
            // not hand the same record on again.
            if (child.child("new").exists()) {
                Boolean val = child.child("new").getValue(Boolean.class);
                if (val) {
                    saveBuyingSku(child);
                }
            }

            String token = child.child("token").getValue(String.class);
            String sku = child.child("sku").getValue(String.class);

            // Records without a SKU are skipped after the new-flag handling, so they can still be
            // saved.
            if (sku == null || sku.isEmpty()) continue;

            String skuResName = "";
            switch (sku) {
                case "inapp_remove_ads":
                    entitlements.put("RemoveADS", true);
                    break;
                // A subscription record counts only while its stored token matches a subscription
                // returned by the current query. One that the query no longer returns leaves the
                // default in place.
                case "sub_remove_ads_month":
                case "sub_remove_ads_year":
                    if (subPurchases != null) {
                        for (Purchase p : subPurchases) {
                            if (p.getPurchaseToken().equals(token)) {
                                entitlements.put("SubRemoveADS", true);
                            }
                        }
                    }
                    break;
                case "sub_shared_lists_month":
                    if (subPurchases != null) {
                        for (Purchase p : subPurchases) {
                            if (p.getPurchaseToken().equals(token)) {
                                entitlements.put("limited_shared_lists", false);
                            }
                        }
                    }
                    break;
                // The stored purchaseTime string (epoch ms) is moved forward by the product's
                // period and compared with now. For example, a 3-month purchase made 70 days ago
                // ends about 20 days from now, so SubRemoveADS becomes true and onExpiry gets that
                // end time. Each active record calls onExpiry, in snapshot order, which follows
                // purchaseTime.
                case "inapp_remove_ads_month":
                case "inapp_remove_ads_month_3":
                case "inapp_remove_ads_year":
                    GregorianCalendar cal = new GregorianCalendar();
                    cal.setTimeInMillis(Long.parseLong(child.child("purchaseTime").getValue(String.class)));
                    switch (sku) {
                        case "inapp_remove_ads_month":
                            cal.add(Calendar.MONTH, 1);
                            break;
                        case "inapp_remove_ads_month_3":
                            cal.add(Calendar.MONTH, 3);
                            break;
                        case "inapp_remove_ads_year":
                            cal.add(Calendar.YEAR, 1);
                            break;
                    }
                    if (cal.getTimeInMillis() >= new Date().getTime()) {
                        entitlements.put("SubRemoveADS", true);
                        if (expiryListener != null) {
                            expiryListener.onExpiry(cal.getTimeInMillis());
                        }
                    }
                    break;
                // Theme keys are Themes/ plus AppContext.sha256 of the full resource name of the
                // theme's id string, so each theme maps to a fixed key.
                case "inapp_theme_flowers":
                    skuResName = AppContext.getInstance()
                            .getResources()
                            .getResourceName((R.string.id_theme_flowers));
                    entitlements.put("Themes/" + AppContext.sha256(skuResName), true);
                    break;
                case "inapp_theme_night":
                    skuResName = AppContext.getInstance()
                            .getResources()
                            .getResourceName(R.string.id_theme_night);
                    entitlements.put("Themes/" + AppContext.sha256(skuResName), true);
                    break;
                case "inapp_theme_sport":
                    skuResName = AppContext.getInstance()
                            .getResources()
                            .getResourceName(R.string.id_theme_sport);
                    entitlements.put("Themes/" + AppContext.sha256(skuResName), true);
                    break;
                // Caps add up across all records, since consumed products can be bought again; one
                // cap_2 and one cap_3 record give 5.
                case "inapp_coffee_cap_1":
                    coffeeCaps += 1;
                    break;
                case "inapp_coffee_cap_2":
                    coffeeCaps += 2;
                    break;
                case "inapp_coffee_cap_3":
                    coffeeCaps += 3;
                    break;
                case "inapp_coffee_cap_4":
                    coffeeCaps += 4;
                    break;
                case "inapp_coffee_cap_5":
                    coffeeCaps += 5;
                    break;
            }
        }

        // Zero is written as null, which updateChildren treats as deleting coffee_caps.
        entitlements.put("coffee_caps", (coffeeCaps == 0)? null : coffeeCaps);

        // Merges only the collected keys into users/Info/<uid>; keys not in the map stay as they
        // are.
        FirebaseDatabase.getInstance().getReference()
                .child("users")
                .child("Info")
                .child(user.getUid())
                .updateChildren(entitlements);
    }

    private void launchBillingFlow(BillingResult r, List<SkuDetails> s) {
        // Launches with the first SkuDetails only. An error or an empty result ends silently, with
        // no callback.
        if (r.getResponseCode() == BillingClient.BillingResponseCode.OK && s != null && !s.isEmpty()) {
            // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(s.get(0))
                    .build();
            this.billingClient.launchBillingFlow(this.activity, flowParams);
        }
    }

    private void checkSubscriptions(DataSnapshot dataSnapshot) {
        // Every database change re-queries the owned subscriptions, so the rebuild compares tokens
        // against current subscriptions. The callback captures the snapshot.
        this.billingClient.queryPurchasesAsync("subs", (r, subPurchases) -> updateUserEntitlements(dataSnapshot, r, subPurchases));
    }

    private void saveBuyingSku(DataSnapshot child) {
        // The flag is cleared before the copy. purchaseTime and purchaseState are parsed from
        // strings, the form in which uploadPurchase writes every flattened value.
        child.getRef().child("new").setValue(null);
        BuyingSKU bs = new BuyingSKU();
        bs.setOrderId(child.child("orderId").getValue(String.class));
        bs.setDeveloperPayload(child.child("developerPayload").getValue(String.class));
        bs.setPackageName(child.child("packageName").getValue(String.class));
        bs.setSku(child.child("sku").getValue(String.class));
        bs.setPurchaseTime(Long.parseLong(child.child("purchaseTime").getValue(String.class)));
        bs.setPurchaseState(Integer.parseInt(child.child("purchaseState").getValue(String.class)));
        bs.setToken(child.child("token").getValue(String.class));
        if (skuSaveListener != null) {
            skuSaveListener.saveSku(bs);
        }
    }

    /**
     * Without a signed-in user nothing is stored. The record is keyed by the hashed order id, so
     * uploading the same order again overwrites one record.
     */
    private void uploadPurchase(Purchase purchase) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            Map<String, Object> data = new HashMap<>();
            // Flatten the purchase JSON into key/value pairs
            String strings = purchase.getOriginalJson().replaceAll("[{\"'}]", "").toString();
            String[] texts = strings.split(",");
            for (String s : texts) {
                String[] ss = s.split(":");

                // Renames the two keys to token and sku, the names updateUserEntitlements and
                // saveBuyingSku read; other keys keep their JSON names.
                switch (ss[0]) {
                    case "purchaseToken":
                        ss[0] = "token";
                        break;
                    case "productId":
                        ss[0] = "sku";
                        break;
                }
                data.put(ss[0], ss[1]);
            }
            // Stored as boolean true, the one value not kept as a string.
            data.put("new", true);
            FirebaseDatabase.getInstance().getReference()
                    .child(activity.getString(R.string.App))
                    .child(activity.getString(R.string.verifies))
                    .child(user.getUid())
                    .child("verify")
                    .child(AppContext.sha256(purchase.getOrderId()))
                    .setValue(data);
        }
    }

    public void buyInApp(String skuId) {
        // Shortcut for one-time products; subscriptions need launchPurchaseFlow with type subs.
        launchPurchaseFlow(skuId, "inapp");
    }

    public void buyWithCallback(List<String> skuItems, String type, PurchaseQueryListener callback){
        // Only queries SKU details and hands the raw result to the callback; it neither checks
        // login nor launches a flow.
        SkuDetailsParams p = SkuDetailsParams.newBuilder()
                .setSkusList(skuItems)
                .setType(type)
                .build();
        this.billingClient.querySkuDetailsAsync(p, callback::onResponse);
    }

    public void launchPurchaseFlow(String skuId, String skuType) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user, only the login listener is called and no query or event
        // happens.
        if (user == null) {
            if (loginListener != null) {
                loginListener.onLoginRequired();
            }
            return;
        }
        // Logs two bundle events, for the start and pay-start states from string resources, around
        // one JSON event.
        if (analytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("purchase_sku", skuId);
            bundle.putString("purchase_state", this.activity.getString(R.string.purchase_state_start_activity_buy));
            analytics.logEvent("purchase_inapp", bundle);
        }
        if (analytics != null) {
            try {
                JSONObject je = new JSONObject();
                je.put("event", "purchase_inapp");
                je.put("purchase_sku", skuId);
                je.put("purchase_state", "start activity buy");
                analytics.logJsonEvent(je);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (analytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("purchase_sku", skuId);
            bundle.putString("purchase_state", this.activity.getString(R.string.purchase_state_paystart));
            analytics.logEvent("purchase_inapp", bundle);
        }
        List<String> skuItems = new ArrayList<>();
        skuItems.add(skuId);
        SkuDetailsParams p = SkuDetailsParams.newBuilder()
                .setSkusList(skuItems)
                .setType(skuType)
                .build();
        // The single-SKU details result goes to launchBillingFlow, which starts the purchase UI.
        this.billingClient.querySkuDetailsAsync(p, (r, s) -> launchBillingFlow(r, s));
    }

}
