package app.ui2;

import database.DatabaseErrorInfo;
import database.ValueListener;
import tracking.AnalyticsEventListener;
import billing.AcknowledgeRequest;
import billing.BillingConnectionListener;
import billing.ConsumeRequest;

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
    private AnalyticsEventListener analytics;
    private LoginRequiredListener loginListener;
    private SkuSaveListener skuSaveListener;
    private ExpiryListener expiryListener;
    private PurchaseListener purchaseListener;

    private BillingClient billingClient;

    public interface SkuSaveListener {
        public void saveSku(BuyingSKU sku);
    }

    public interface LoginRequiredListener {
        public void onLoginRequired();
    }

    public interface ExpiryListener {
        public void onExpiry(long date);
    }

    public interface PurchaseListener {
        public void onPurchased(String skuId);
    }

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

    public void startConnection() {
        billingClient = BillingClient.e(this.activity)
                .b()
                .d(this::onPurchasesUpdated)
                .a();

        billingClient.h(new BillingConnectionListener() {
            @Override
            public void onSetupFinished(BillingResult billingResult) {
                if (billingResult.b() ==  0){

                    billingClient.f("inapp", (r0, purchases) -> {
                            this.processInAppPurchases(r0,purchases);
                    });

                    billingClient.f("subs", (r0, purchases) ->{
                            this.processSubPurchases(r0,purchases);
                    });
                }
                listenForPurchases();
            }

            @Override
            public void onDisconnected() {
            }

            private void processInAppPurchases(BillingResult billingResult, List<Purchase> purchases) {
                for (Purchase purchase : purchases) {
                    if (!purchase.f()){
                        consumeOrAcknowledge(purchase);
                    }
                }
            }

            private void processSubPurchases(BillingResult billingResult, List<Purchase> purchases) {
                for (Purchase purchase : purchases) {
                    if (!purchase.f()){
                        consumeOrAcknowledge(purchase);
                    }
                }
            }
        });
    }

    public void disconnect() {
        if (billingClient != null) {
            billingClient.c();
            billingClient = null;
        }
        FirebaseUser user = FirebaseAuth.getInstance().e();
        if (user != null) {
            FirebaseDatabase.c().f().r("users")
                    .r("usersPurchases")
                    .r(user.p0())
                    .r("purchases")
                    .h("purchaseTime")
                    .j(valueListener);
        }
    }

    private ValueListener valueListener = new ValueListener() {
        @Override
        public void onCancelled(DatabaseErrorInfo databaseErrorInfo) {

        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            checkSubscriptions(dataSnapshot);
        }
    };

    private void listenForPurchases() {
        FirebaseUser user = FirebaseAuth.getInstance().e();
        if (user != null) {
            FirebaseDatabase.c().f().r("users")
                    .r("usersPurchases")
                    .r(user.p0())
                    .r("purchases")
                    .h("purchaseTime")
                    .d(valueListener);
        }
    }

    private void recordPurchase(Purchase purchase) {
        FirebaseUser user = FirebaseAuth.getInstance().e();
        uploadPurchase(purchase);
        String json = purchase.b();
        if (analytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("purchase_state", "BILLING_OK");
            analytics.logEvent("purchase_inapp", bundle);
            try {
                JSONObject jo = new JSONObject(json);
                JSONObject je = new JSONObject();
                je.put("event", "purchase_inapp");
                je.put("account_uid", (user != null) ? user.p0() : "");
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
        for (String sku : purchase.e()) {
            if (sku.startsWith("sub_")) {
                isSubscription = true;
            }
        }
        if (isSubscription) {
            AcknowledgeRequest params = AcknowledgeRequest.newBuilder()
                    .setPurchaseToken(purchase.c())
                    .build();
            billingClient.a(params, (r) -> {
                if (r.b() == 0) {
                    recordPurchase(purchase);
                }
            });
        } else {
            ConsumeRequest consumeParams =
                    ConsumeRequest.newBuilder()
                            .setPurchaseToken(purchase.c())
                            .build();
            billingClient.b(consumeParams,
                    (r, r_1) -> {
                        if (r.b() == 0) {
                            recordPurchase(purchase);
                        }
                    });
        }
    }

    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.b() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                consumeOrAcknowledge(purchase);
                if (purchaseListener != null) {
                    purchaseListener.onPurchased(purchase.e().get(0));
                }
            }
        }
    }

    // Rebuilds the user's entitlements from the stored purchases and the active subscriptions
    private void updateUserEntitlements(DataSnapshot dataSnapshot, BillingResult billingResult, List<Purchase> subPurchases){
        FirebaseUser user = FirebaseAuth.getInstance().e();
        HashMap<String, Object> entitlements = new HashMap<>();
        entitlements.put("SubRemoveADS", false);
        entitlements.put("limited_shared_lists", true);
        int coffeeCaps = 0;

        for (DataSnapshot child : dataSnapshot.d()) {

            if (child.b("new").c()) {
                Boolean val = child.b("new").h(Boolean.class);
                if (val) {
                    saveBuyingSku(child);
                }
            }

            String token = child.b("token").h(String.class);
            String sku = child.b("sku").h(String.class);

            if (sku == null || sku.isEmpty()) continue;

            String skuResName = "";
            switch (sku) {
                case "inapp_remove_ads":
                    entitlements.put("RemoveADS", true);
                    break;
                case "sub_remove_ads_month":
                case "sub_remove_ads_year":
                    if (subPurchases != null) {
                        for (Purchase p : subPurchases) {
                            if (p.c().equals(token)) {
                                entitlements.put("SubRemoveADS", true);
                            }
                        }
                    }
                    break;
                case "sub_shared_lists_month":
                    if (subPurchases != null) {
                        for (Purchase p : subPurchases) {
                            if (p.c().equals(token)) {
                                entitlements.put("limited_shared_lists", false);
                            }
                        }
                    }
                    break;
                case "inapp_remove_ads_month":
                case "inapp_remove_ads_month_3":
                case "inapp_remove_ads_year":
                    GregorianCalendar cal = new GregorianCalendar();
                    cal.setTimeInMillis(Long.parseLong(child.b("purchaseTime").h(String.class)));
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

        entitlements.put("coffee_caps", (coffeeCaps == 0)? null : coffeeCaps);

        FirebaseDatabase.c().f()
                .r("users")
                .r("Info")
                .r(user.p0())
                .x(entitlements);
    }

    private void launchBillingFlow(BillingResult r, List<SkuDetails> s) {
        if (r.b() == BillingClient.BillingResponseCode.OK && s != null && !s.isEmpty()) {
            // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
            BillingFlowParams flowParams = BillingFlowParams.a()
                    .b(s.get(0))
                    .a();
            this.billingClient.d(this.activity, flowParams);
        }
    }

    private void checkSubscriptions(DataSnapshot dataSnapshot) {
        this.billingClient.f("subs", (r, subPurchases) -> updateUserEntitlements(dataSnapshot, r, subPurchases));
    }

    private void saveBuyingSku(DataSnapshot child) {
        child.f().r("new").v(null);
        BuyingSKU bs = new BuyingSKU();
        bs.setOrderId(child.b("orderId").h(String.class));
        bs.setDeveloperPayload(child.b("developerPayload").h(String.class));
        bs.setPackageName(child.b("packageName").h(String.class));
        bs.setSku(child.b("sku").h(String.class));
        bs.setPurchaseTime(Long.parseLong(child.b("purchaseTime").h(String.class)));
        bs.setPurchaseState(Integer.parseInt(child.b("purchaseState").h(String.class)));
        bs.setToken(child.b("token").h(String.class));
        if (skuSaveListener != null) {
            skuSaveListener.saveSku(bs);
        }
    }

    private void uploadPurchase(Purchase purchase) {
        FirebaseUser user = FirebaseAuth.getInstance().e();
        if (user != null) {
            Map<String, Object> data = new HashMap<>();
            // Flatten the purchase JSON into key/value pairs
            String strings = purchase.b().replaceAll("[{\"'}]", "").toString();
            String[] texts = strings.split(",");
            for (String s : texts) {
                String[] ss = s.split(":");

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
            data.put("new", true);
            FirebaseDatabase.c().f()
                    .r(activity.getString(R.string.App))
                    .r(activity.getString(R.string.verifies))
                    .r(user.p0())
                    .r("verify")
                    .r(AppContext.sha256(purchase.a()))
                    .v(data);
        }
    }

    public void buyInApp(String skuId) {
        launchPurchaseFlow(skuId, "inapp");
    }

    public void buyWithCallback(List<String> skuItems, String type, PurchaseQueryListener callback){
        SkuDetailsParams p = SkuDetailsParams.c()
                .b(skuItems)
                .c(type)
                .a();
        this.billingClient.g(p, callback::onResponse);
    }

    public void launchPurchaseFlow(String skuId, String skuType) {
        FirebaseUser user = FirebaseAuth.getInstance().e();
        if (user == null) {
            if (loginListener != null) {
                loginListener.onLoginRequired();
            }
            return;
        }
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
        SkuDetailsParams p = SkuDetailsParams.c()
                .b(skuItems)
                .c(skuType)
                .a();
        this.billingClient.g(p, (r, s) -> launchBillingFlow(r, s));
    }

}
