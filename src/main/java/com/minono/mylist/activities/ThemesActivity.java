package com.minono.mylist.activities;

import callbacks.AdsStateListener;
import tracking.AnalyticsEventListener;
import callbacks.OwnedProductsListener;

import prefs.PreferenceHelper;

import app.cardlist.SectionedCardAdapter;
import app.firebase.sync.RemoveAdsSubscription;
import app.firebase.sync.ThemeSync;
import app.model.ShoppingItem;
import app.model.Slot;
import app.notify.FcmMessageSender;
import app.sheets.MessageDialogBuilder;
import app.sheets.ThemePickerFragment;
import app.ui2.BackgroundController;
import app.ui2.BillingManager;
import app.ui2.ItemDiffCallback;
import app.ui2.LocaleHelper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.minono.mylist.R;
import com.minono.mylist.activities.AppContext.ThemePrefs;
import com.minono.mylist.dao.BuyingSKU;

import java.util.ArrayList;

import org.json.JSONObject;

public class ThemesActivity extends AppCompatActivity implements AdsStateListener,
        FirebaseAuth.AuthStateListener,
        OwnedProductsListener,
        AnalyticsEventListener,
        BillingManager.LoginRequiredListener,
        BillingManager.SkuSaveListener,
        ThemePickerFragment.ThemeSelectListener {

    private ThemeSync cloudSync;
    private ArrayList themeList;
    private RewardedInterstitialAd interstitialAd;
    private boolean rewardEarned;
    private boolean adLoading;
    private boolean bannerLoading;
    private AlertDialog loadingDialog;
    private BackgroundController themeStyler;
    private Slot pendingTheme;
    public FirebaseAnalytics analytics;
    private RecyclerView themeRecycler;
    private RemoveAdsSubscription dataSync;
    private BillingManager billingManager;
    private AdView bannerAd;
    private RelativeLayout adContainer;
    IntentFilter connectivityFilter;
    ConnectivityReceiver connectivityReceiver;
    private LoadAdError lastAdError;

    /**
     * Checks if a theme has been unlocked by the user.
     * @param id Resource ID of the theme.
     * @return True if unlocked, false if not.
     */
    @SuppressWarnings("WeakerAccess")
    private boolean isThemeUnlocked(int id) {
        Context appContext = AppContext.getInstance();
        SharedPreferences accessTimes = PreferenceHelper.getPrefs(appContext);
        // Unlocks are stored under the resource name, which stays stable across builds, while
        // numeric resource ids can shift.
        if (accessTimes.getBoolean(
                getResources().getResourceName(id),
                false)) {
            return true;
        }

        // An entry stored under the numeric id is copied to the name key, so the next lookup finds
        // it on the first check.
        if (accessTimes.getBoolean(String.valueOf(id), false)) {
            setThemeUnlocked(id,true);
        }

        return accessTimes.getBoolean(String.valueOf(id), false);
    }

    /**
     * Wait 10 seconds and notify the given handler.
     * @param handler Message handler to notify.
     */
    private static void waitAndNotify(Handler handler) {
        try {
            // Runs off the main thread. An interrupt skips the message, so that load then has no
            // timeout.
            Thread.sleep(10000);
            handler.sendEmptyMessage(0);
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reloads the ads when the network connection comes back.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive( Context context, Intent intent ) {
            String action = intent.getAction();
            boolean connectivity = isNetworkAvailable();
            if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (connectivity) {
                    // A reload is skipped while a banner request is in flight, tracked by
                    // bannerLoading. The interstitial is reloaded only when a banner exists, that
                    // is while ads are enabled.
                    if (bannerAd != null && !bannerLoading) {
                        bannerAd.loadAd(new AdRequest.Builder().build());
                        if (interstitialAd == null && !adLoading) {
                            loadInterstitial();
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts or stops billing and synchronization depending on
     * whether a user is signed in to Firebase.
     * @param authentication The FirebaseAuth instance whose state changed.
     */
    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth authentication) {
        // The BillingManager is created once, on the first signed-in state, and reused.
        // startConnection runs on every signed-in callback, and disconnect runs on sign-out.
        if (authentication.getCurrentUser() != null) {
            if (billingManager == null) {
                billingManager = new BillingManager(this);
                billingManager.setAnalytics(this);
                billingManager.setLoginListener(this);
                billingManager.setSkuSaveListener(this);
            }

            billingManager.startConnection();

            cloudSync.removeThemesListener();
            dataSync.stopListening();
        } else {
            if (billingManager != null) {
                billingManager.disconnect();
            }

            cloudSync.loadThemes();
            dataSync.listen();
        }
    }

    /**
     * Invoked when the ads state changes.
     * @param disable Boolean indicating whether ads are disabled.
     */
    @Override
    public void onRemoveAdsChanged(boolean disable) {
        if (disable) {
            hideBanner();
        } else {
            showBanner();
        }
    }

    /**
     * Removes the banner ad from this activity.
     */
    private void hideBanner() {
        if (bannerAd != null) {
            adContainer.removeAllViews();
            bannerAd.destroy();
            bannerAd = null;

            // Every card is flagged before the refresh, because the lock icons depend on bannerAd.
            // bannerAd must already be null here for the new binding to show the cards unlocked.
            for (Object o: themeList) {
                ShoppingItem item = (ShoppingItem) o;
                item.setUrgent(true);
            }

            refreshThemeList();
        }
    }

    /**
     * Returns to the previous activity so that the new theme can be loaded.
     */
    private void navigateBack() {
        // Restarts the caller named by the activity_name_from extra so it picks up the new theme.
        // It falls back to MainActivity when there are no extras or the class cannot be found.
        if (getIntent().getExtras() != null) {
            try {
                Class<?> clazz = Class.forName(getIntent().getExtras().getString("activity_name_from"));
                startActivity(new Intent(this, clazz));
            } catch (ClassNotFoundException ignored) {
                startActivity(new Intent(this, MainActivity.class));
            }
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }

        // Closes this activity and those below it in the task, so only the freshly started
        // activity, with the new theme, remains.
        finishAffinity();
    }

    /**
     * Calculates the size of a banner ad based on user's device width.
     * @return The adaptive banner size.
     */
    @SuppressWarnings({"SuspiciousNameCombination", "deprecation"})
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        // Converts pixels to density-independent width. For example, 1080 px at density 2.625
        // gives 411 dp, and the cast truncates.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Returns the account that is signed in with a Google ID.
     * @return The signed-in account, or null when the sign-in screen had to be started.
     */
    private GoogleSignInAccount getLastSignedInAccount() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(AppContext.getInstance().getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        GoogleSignInClient client = GoogleSignIn.getClient(this, gso);

        Task<GoogleSignInAccount> silentSignInTask = client.silentSignIn();
        // isSuccessful is true only if the silent sign-in has already finished. Otherwise the
        // sign-in screen is launched with request code 101, which onActivityResult handles, and
        // null is returned.
        if (silentSignInTask.isSuccessful()) {
            return silentSignInTask.getResult();
        } else {
            Intent signInIntent = client.getSignInIntent();
            startActivityForResult(signInIntent, 101);
            return null;
        }
    }

    /**
     * Shows a banner ad on this activity.
     */
    private void showBanner() {
        if (bannerAd == null) {
            bannerAd = new AdView(this);
            // adContainer is assigned together with bannerAd, so hideBanner and onDestroy can rely
            // on it whenever bannerAd is non-null.
            adContainer = findViewById(R.id.ad_container);
            adContainer.removeAllViews();
            adContainer.addView(bannerAd);
            bannerAd.setAdSize(getAdSize());
            bannerAd.setAdUnitId(getString(R.string.banner_id));
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    bannerLoading = false;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    bannerLoading = false;
                }
            });

            // Set before the request so ConnectivityReceiver does not start a second load. Both ad
            // listener callbacks clear it.
            bannerLoading = true;
            bannerAd.loadAd(new AdRequest.Builder().build());

            // Load interstitial, if not loaded, so it can be used when a theme is unlocked
            if (interstitialAd == null) {
                loadInterstitial();
            }

            // Flags every card so the refresh rebinds the lock icons, now that bannerAd is
            // non-null.
            for (Object o: themeList) {
                ShoppingItem item = (ShoppingItem) o;
                item.setUrgent(true);
            }

            refreshThemeList();
        }
    }

    /**
     * Confirms a completed purchase to the user.
     *
     * @param sku An object representing a purchase made to Google Play.
     */
    @Override
    public void saveSku(BuyingSKU sku) {
        new MessageDialogBuilder(this, R.style.DialogTheme)
                .setMessage(R.string.promo_code_accepted)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Invoked when the user has to sign in before purchasing.
     */
    @Override
    public void onLoginRequired() {
        new MessageDialogBuilder(this, R.style.DialogTheme)
                .setTitle(R.string.dialog_notice)
                .setMessage(R.string.dialog_sign_in_message)
                .setPositiveButton(R.string.dialog_sign_in, (dialog, which) -> onSignInConfirmed(dialog, which))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Displays a snack bar to the user with a brief message.
     * Applies optimizations based on the app's theme.
     * @param view Activity's root container.
     * @param message Text message to show.
     * @param actionMessage Action message text.
     * @param listener Action listener for the action message.
     */
    @SuppressWarnings("WeakerAccess")
    public void showSnackbar(View view, String message,
                             CharSequence actionMessage,
                             View.OnClickListener listener) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        if (listener != null) {
            // A null or empty action label is replaced with "Action", so the action button always
            // has text.
            snackbar.setAction((actionMessage == null || actionMessage.equals("")) ? "Action" : actionMessage, listener);
        }
        View snackView = snackbar.getView();
        // Colors come from the current theme's attributes, with fixed color resources used when an
        // attribute is missing.
        snackView.setBackgroundColor(resolveColor(R.attr.colorPrimary, R.color.colorInactiveRowPure));
        TextView snackMessage = snackView.findViewById(com.google.android.material.R.id.snackbar_text);
        snackMessage.setTextColor(Color.WHITE);
        TextView snackAction = snackView.findViewById(com.google.android.material.R.id.snackbar_action);
        snackAction.setTextColor(resolveColor(R.attr.colorPrimaryDark, R.color.colorAccentPure));
        snackbar.show();
    }

    /**
     * Displays an error message in a snack bar.
     * @param message Message to display.
     */
    public void showErrorSnackbar(String message) {
        View view = findViewById(android.R.id.content);
        showSnackbar(view, message, null, null);
    }

    /**
     * Stores an event action in the device's Analytics service.
     * @param eventId ID of the action launched.
     * @param params Optional bundle to pass.
     */
    @Override
    public void logEvent(String eventId, Bundle params) {
        analytics.logEvent(eventId, params);
    }

    /**
     * Hands an order to {@link FcmMessageSender} together with the admin accounts
     * stored in the Firebase database.
     * @param builtOrder Object ready to be sent.
     */
    @Override
    public void logJsonEvent(JSONObject builtOrder) {
        FirebaseDatabase.getInstance().getReference()
                .child(getString(R.string.path_adminAccounts))
                .addListenerForSingleValueEvent(new FcmMessageSender(builtOrder, this));
    }

    /**
     * Launches the purchase flow for a theme.
     *
     * @param productId Product ID relative to the selected theme.
     */
    private void purchaseProduct(String productId) {
        // A signed-out user is offered sign-in instead. After sign-in, onThemesLoaded
        // resumes the purchase through pendingTheme.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            new MessageDialogBuilder(this, R.style.DialogTheme)
                    .setTitle(R.string.upgrade_button_text)
                    .setMessage(R.string.dialog_sign_in_message)
                    .setPositiveButton(R.string.dialog_sign_in, (dialog, which) -> onSignInRetried(dialog, which))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            try {
                billingManager.buyInApp(productId);
            } catch (Exception cause) {
                showErrorSnackbar(cause.getMessage());
            }
        }
    }

    /**
     * Sets up the adapter and layout of the theme collection.
     */
    private void setupThemeList() {
        // The adapter starts empty. Cards appear only once refreshThemeList copies themeList into
        // it.
        SectionedCardAdapter cardAdapter = new SectionedCardAdapter(new ArrayList(), R.layout.themes_card_view);
        cardAdapter.setCardListener(new SectionedCardAdapter.CardBindListener() {
            @SuppressWarnings({"ConstantConditions"})
            @Override
            public void onCardBind(View view, ShoppingItem item, int position) {
                Slot slot = (Slot) item.getOwner();

                TextView title = view.findViewById(R.id.card_name);
                title.setText(AppContext.getInstance().getResources().getString(slot.getSortKey()));

                view.findViewById(R.id.card_default_style)
                        .setBackground(AppContext.getInstance().getResources().getDrawable(slot.getGroupId()));

                View selectedIcon = view.findViewById(R.id.card_selected);
                // For purchasable slots, the selected flag is set from the owned products in
                // onThemesLoaded, so this icon appears only while the theme is not owned.
                if (slot.isChecked()) {
                    if (slot.isSelected()) {
                        selectedIcon.setVisibility(View.GONE);
                    } else {
                        selectedIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    selectedIcon.setVisibility(View.GONE);
                }

                View lockedIcon = view.findViewById(R.id.card_locked);
                if (slot.isEnabled()) {
                    // Themes are locked only while a banner is shown. Removing ads sets bannerAd
                    // to null and so unlocks every enabled theme.
                    if (bannerAd != null && !isThemeUnlocked(slot.getId())) {
                        lockedIcon.setVisibility(View.VISIBLE);
                    } else {
                        lockedIcon.setVisibility(View.GONE);
                    }
                } else {
                    lockedIcon.setVisibility(View.GONE);
                }

                view.setOnClickListener(new View.OnClickListener() {

                    // Preview or change theme
                    @Override
                    public void onClick(View view) {
                        // pendingTheme is set on every click, including the apply branch.
                        // onThemesLoaded may later pass it to onThemeSelected, which
                        // ignores everything except the three purchasable styles.
                        pendingTheme = slot;
                        if (slot.isChecked() && !slot.isSelected()) {
                            showThemePreview(slot.getId(), slot.getGroupId());
                        } else if (slot.isEnabled() && !isThemeUnlocked(slot.getId()) && bannerAd != null) {
                            showUnlockPrompt();
                        } else {
                            // The theme is saved by resource name, and onCreate resolves that name
                            // with getIdentifier. theme_changed tells the restarted screens that
                            // they must reload.
                            ThemePrefs.setBooleanPref(R.string.THEME_ACCENTS, false);

                            ThemePrefs.setStringPref(R.string.theme_resource_id,
                                    getResources().getResourceName(slot.getId()));

                            ThemePrefs.setBooleanPref(R.string.theme_changed, true);

                            navigateBack();
                        }
                    }
                });
            }
        });

        themeRecycler.setAdapter(cardAdapter);
        themeRecycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
    }

    /**
     * Unlocks a theme and assigns its id to {@link SharedPreferences} storage.
     * @param id Resource id of theme.
     * @param selected Boolean signifying the unlock status.
     */
    @SuppressWarnings("SameParameterValue")
    private void setThemeUnlocked(int id, boolean selected) {
        PreferenceHelper.getPrefs(AppContext.getInstance()).edit().putBoolean(getResources().getResourceName(id), selected).apply();
    }

    /**
     * Opens the preview sheet of a theme.
     * @param themeId Style resource of the theme.
     * @param drawableId Preview drawable of the theme.
     */
    private void showThemePreview(int themeId, int drawableId) {
        Bundle bundle = new Bundle();
        bundle.putInt("theme_id", themeId);
        bundle.putInt("theme_res_drawable", drawableId);
        ThemePickerFragment fragment = new ThemePickerFragment();
        fragment.setArguments(bundle);
        fragment.setListener(this);
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * User selected a theme to buy through {@link ThemePickerFragment} dialog.
     * @param id Style resource of the selected theme.
     */
    @Override
    public void onThemeSelected(int id) {
        // Only these three styles map to SKUs. Any other id is ignored.
        if (id == R.style.TwitterTheme) {
            purchaseProduct(getString(R.string.sku_twitter));
        } else if (id == R.style.GooglePlusTheme) {
            purchaseProduct(getString(R.string.sku_google_plus));
        } else if (id == R.style.FacebookTheme) {
            purchaseProduct(getString(R.string.sku_facebook));
        }
    }

    /**
     * Shows the user a confirmation dialog to unlock a selected theme.
     */
    private void showUnlockPrompt() {
        new MessageDialogBuilder(this, R.style.DialogTheme)
                .setMessage(R.string.dialog_purchase_theme_message)
                .setPositiveButton(R.string.upgrade_button_text, (dialog, which) -> onPurchaseDialogAccepted(dialog, which))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Notifies change in dataset of themes.
     */
    private void refreshThemeList() {
        // Setup updated themes
        ArrayList updatedList = new ArrayList();

        for (Object object : themeList) {
            ShoppingItem item = (ShoppingItem) object;
            // Each item is copied, so themeList and the adapter never share item objects, and
            // changing one does not silently change the other.
            ShoppingItem cloneItem = new ShoppingItem(item);
            updatedList.add(cloneItem);
        }

        // The diff must read the adapter's old items before setItemsQuietly replaces them.
        // Otherwise old and new would be the same list and no update would be sent.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(
                new ItemDiffCallback(((SectionedCardAdapter) themeRecycler.getAdapter()).getItems(), updatedList));
        result.dispatchUpdatesTo(themeRecycler.getAdapter());
        ((SectionedCardAdapter) themeRecycler.getAdapter()).setItemsQuietly(updatedList);

        // urgent is cleared only on the adapter's copies. Items in themeList keep whatever flag
        // callers gave them.
        for (Object object : ((SectionedCardAdapter) themeRecycler.getAdapter()).getItems()) {
            ShoppingItem item = (ShoppingItem) object;
            item.setUrgent(false);
        }
    }

    /**
     * Signs the user in after the sign-in notice was confirmed.
     * @param dialog Dialog that was clicked.
     * @param which Button that was clicked (ex. {@link DialogInterface#BUTTON_POSITIVE} or {@link DialogInterface#BUTTON_NEUTRAL}).
     */
    private void onSignInConfirmed(DialogInterface dialog, int which) {
        this.signIn();
        dialog.dismiss();
    }

    /**
     * Signs the user in after being prompted before a purchase.
     *
     * @param dialog Dialog that was clicked.
     * @param which Button that was clicked (ex. {@link DialogInterface#BUTTON_POSITIVE} or {@link DialogInterface#BUTTON_NEUTRAL}).
     */
    private void onSignInRetried(DialogInterface dialog, int which) {
        this.signIn();
        dialog.dismiss();
    }

    /**
     * Signs the user in to Firebase with the Google account.
     */
    private void signIn() {
        this.firebaseAuthWithGoogle(getLastSignedInAccount());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 101 must match the request code used in getLastSignedInAccount.
            if (requestCode == 101) {
                Task<GoogleSignInAccount> completedTask = GoogleSignIn.getSignedInAccountFromIntent(data);
                if (completedTask.isSuccessful()) {
                    firebaseAuthWithGoogle(completedTask.getResult());
                }
            }
        }
    }

    /**
     * Load theme for transitioning activity and exit gracefully.
     */
    @Override
    public void onBackPressed() {
        // super finishes this activity, then navigateBack restarts the caller with the saved
        // theme.
        super.onBackPressed();
        navigateBack();
    }

    /**
     * Reloads the background when the configuration changes.
     * @param newConfig newConfig
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (themeStyler != null) {
            themeStyler.loadBackground();
        }
    }

    /**
     * Creates an instance of this activity.
     * @param savedInstanceState Activity state at its last execution.
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must run before super.onCreate and setContentView, or the stored style would
        // not apply to the inflated views.
        try {
            setTheme(getResources().getIdentifier(
                    ThemePrefs.getStringPref(R.string.theme_resource_id,
                            getResources().getResourceName(R.style.AppTheme)),
                    "style",
                    getPackageName()));
        } catch (Exception ioe) {
            ThemePrefs.setStringPref(R.string.theme_resource_id,
                    getResources().getResourceName(R.style.AppTheme));
            ThemePrefs.setBooleanPref(R.string.theme_changed, true);
            setTheme(R.style.AppTheme);
        }

        // The locale is applied before super.onCreate so the resources loaded afterwards use it.
        LocaleHelper.applySavedLocale(this);

        super.onCreate(savedInstanceState);

        cloudSync = new ThemeSync(this);
        
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        firebaseAuth.addAuthStateListener(this);

        analytics = FirebaseAnalytics.getInstance(this);

        this.setContentView(R.layout.activity_themes);

        loadingDialog = new AlertDialog.Builder(this)
        .setView(R.layout.cell_progress_center)
        .setNegativeButton(android.R.string.cancel, null)
        .setCancelable(false)
        .create();

        connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new ConnectivityReceiver();
        // Registered here and unregistered in onDestroy. The two calls must stay paired, or the
        // receiver leaks or unregistering throws.
        registerReceiver(connectivityReceiver,connectivityFilter);

        dataSync = new RemoveAdsSubscription(this);

        themeRecycler = findViewById(R.id.theme_recycler);
        themeRecycler.setHasFixedSize(true);

        findViewById(R.id.home_button).setOnClickListener(this::onHomeClicked);

        // Cards appear in this order. Slots passing true as the fourth flag are the ones
        // onThemeSelected can buy.
        themeList = new ArrayList<ShoppingItem>();

        ShoppingItem item;

        // Add theme items
        item = new ShoppingItem();
        item.setOwner(new Slot(R.string.theme_default, R.style.AppTheme, R.drawable.default_theme));
        themeList.add(item);

        item = new ShoppingItem();
        item.setOwner(new Slot(R.string.theme_formal, R.style.FormalTheme, R.drawable.formal_theme, false, true));
        themeList.add(item);

        item = new ShoppingItem();
        item.setOwner(new Slot(R.string.theme_cyber, R.style.CyberTheme, R.drawable.cyber_theme, false, true));
        themeList.add(item);

        item = new ShoppingItem();
        item.setOwner(new Slot(R.string.theme_aesthetic, R.style.AestheticTheme, R.drawable.aesthetic_theme, false, true));
        themeList.add(item);

        item = new ShoppingItem();
        item.setOwner(new Slot(R.string.theme_lab, R.style.LabTheme, R.drawable.lab_theme, false, true));
        themeList.add(item);

        item = new ShoppingItem();
        item.setOwner(new Slot(R.string.theme_zebra, R.style.ZebraTheme, R.drawable.zebra_theme, false, true));
        themeList.add(item);

        item = new ShoppingItem();
        item.setOwner(new Slot(R.string.theme_multicolor, R.style.MulticolorTheme, R.drawable.multicolor_theme, false, true));
        themeList.add(item);

        item = new ShoppingItem();
        item.setOwner(new Slot(R.string.theme_craft, R.style.CraftTheme, R.drawable.craft_theme, false, true));
        themeList.add(item);

        item = new ShoppingItem();
        item.setOwner(new Slot(R.string.theme_sweet, R.style.SweetTheme, R.drawable.sweet_theme, false, true));
        themeList.add(item);

        item = new ShoppingItem();
        item.setOwner(new Slot(R.string.theme_nautical, R.style.NauticalTheme, R.drawable.nautical_theme, false, true));
        themeList.add(item);

        item = new ShoppingItem();
        item.setOwner(new Slot(R.string.theme_systematic, R.style.SystematicTheme, R.drawable.systematic_theme, false, true));
        themeList.add(item);

        item = new ShoppingItem();
        item.setOwner(new Slot(R.string.theme_party, R.style.PartyTheme, R.drawable.party_theme, false, true));
        themeList.add(item);

        item = new ShoppingItem();
        item.setOwner(new Slot(R.string.theme_electric, R.style.ElectricTheme, R.drawable.electric_theme, false, true));
        themeList.add(item);

        item = new ShoppingItem();
        item.setOwner(new Slot(R.string.theme_twitter, R.style.TwitterTheme, R.drawable.twitter_theme, true, false));
        themeList.add(item);

        item = new ShoppingItem();
        item.setOwner(new Slot(R.string.theme_google_plus, R.style.GooglePlusTheme, R.drawable.google_plus_theme, true, false));
        themeList.add(item);

        item = new ShoppingItem();
        item.setOwner(new Slot(R.string.theme_facebook, R.style.FacebookTheme, R.drawable.facebook_theme, true, false));
        themeList.add(item);

        setupThemeList();
        
        // Set the activity icon background for the current theme
        int theme = getResources().getIdentifier(
                ThemePrefs.getStringPref(R.string.theme_resource_id,
                        getResources().getResourceName(R.style.AppTheme)),
                "style",
                getPackageName());

        if (theme == R.style.TwitterTheme) {
            findViewById(R.id.child_activity_icon)
                    .setBackgroundResource(R.drawable.twitter_task_icon);
        } else if (theme == R.style.GooglePlusTheme) {
            findViewById(R.id.child_activity_icon)
                    .setBackgroundResource(R.drawable.google_plus_task_icon);
            findViewById(R.id.parent_left_icon)
                    .setVisibility(View.VISIBLE);
            findViewById(R.id.parent_left_icon)
                    .setBackgroundResource(R.drawable.google_plus_task_background_icon_left);
            findViewById(R.id.parent_right_icon)
                    .setVisibility(View.VISIBLE);
            findViewById(R.id.parent_right_icon)
                    .setBackgroundResource(R.drawable.google_plus_task_background_icon_right);
        } else if (theme == R.style.SweetTheme) {
            findViewById(R.id.child_activity_icon)
                    .setBackgroundResource(R.drawable.sweet_task_icon);
            findViewById(R.id.parent_left_icon)
                    .setVisibility(View.VISIBLE);
            findViewById(R.id.parent_left_icon)
                    .setBackgroundResource(R.drawable.sweet_task_background_icon_left);
            findViewById(R.id.parent_right_icon)
                    .setVisibility(View.VISIBLE);
            findViewById(R.id.parent_right_icon)
                    .setBackgroundResource(R.drawable.sweet_task_background_icon_right);
        } else if (theme == R.style.NauticalTheme) {
            findViewById(R.id.child_activity_icon)
                    .setBackgroundResource(R.drawable.nautical_task_icon);
            findViewById(R.id.parent_right_icon)
                    .setVisibility(View.VISIBLE);
            findViewById(R.id.parent_right_icon)
                    .setBackgroundResource(R.drawable.nautical_task_background_icon);
        } else if (theme == R.style.SystematicTheme) {
            findViewById(R.id.child_activity_icon)
                    .setBackgroundResource(R.drawable.systematic_task_icon);
            findViewById(R.id.parent_right_icon)
                    .setVisibility(View.VISIBLE);
            findViewById(R.id.parent_right_icon)
                    .setBackgroundResource(R.drawable.systematic_task_background_icon);
            findViewById(R.id.parent_right_icon)
                    .setRotation(180);
        } else if (theme == R.style.PartyTheme) {
            findViewById(R.id.child_activity_icon)
                    .setBackgroundResource(R.drawable.party_task_icon);
        } else if (theme == R.style.ElectricTheme) {
            findViewById(R.id.child_activity_icon)
                    .setBackgroundResource(R.drawable.electric_task_icon);
        } else if (theme == R.style.CyberTheme) {
            findViewById(R.id.child_activity_icon)
                    .setBackgroundResource(R.drawable.cyber_task_icon);
            findViewById(R.id.parent_left_icon)
                    .setVisibility(View.VISIBLE);
            findViewById(R.id.parent_left_icon)
                    .setBackgroundResource(R.drawable.cyber_task_background_icon);
        } else if (theme == R.style.FacebookTheme) {
            findViewById(R.id.child_activity_icon)
                    .setBackgroundResource(R.drawable.facebook_task_icon);
        } else if (theme == R.style.AestheticTheme) {
            findViewById(R.id.child_activity_icon)
                    .setBackgroundResource(R.drawable.aesthetic_task_icon);
            findViewById(R.id.parent_left_icon)
                    .setVisibility(View.VISIBLE);
            findViewById(R.id.parent_left_icon)
                    .setBackgroundResource(R.drawable.aesthetic_task_background_icon_left);
            findViewById(R.id.parent_right_icon)
                    .setVisibility(View.VISIBLE);
            findViewById(R.id.parent_right_icon)
                    .setBackgroundResource(R.drawable.aesthetic_task_background_icon_right);
        }

        // theme_changed defaults to true, so the icon background is cleared only when the flag is
        // explicitly false.
        if (!ThemePrefs.getBooleanPref(R.string.theme_changed, true)) {
            findViewById(R.id.child_activity_icon).setBackgroundResource(0);
        }

        themeStyler = new BackgroundController(this);
        themeStyler.loadBackground();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        FirebaseAuth.getInstance().removeAuthStateListener(this);

        if (billingManager != null) {
            billingManager.disconnect();
        }

        if (cloudSync != null) {
            cloudSync.release();
        }

        if (bannerAd != null) {
            // adContainer is non-null whenever bannerAd is, because showBanner assigns both
            // together.
            adContainer.removeAllViews();
            bannerAd.destroy();
        }

        if (dataSync != null) {
            dataSync.release();
        }

        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bannerAd != null)
            bannerAd.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Verifies network access and returns a boolean value.
     * @return Information on current device's state.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // A network that is still connecting already counts as available.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * Loads an interstitial intended to unlock the currently selected ad-enabled theme.
     */
    public void loadInterstitial() {
        adLoading = true;
        // Reset per load, so a reward from an earlier ad cannot unlock the theme chosen for this
        // one.
        rewardEarned = false;
        lastAdError = null;

        // Stops waiting for the ad after the timeout
        Handler timeline = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (!isDestroyed() && adLoading) {
                    adLoading = false;
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        unlockSelectedTheme();
                    }
                }
            }
        };

        // The sleep runs on a new thread, and the message is handled on the main looper, so
        // handleMessage touches the views and fields on the UI thread.
        new Thread(() -> waitAndNotify(timeline)).start();

        RewardedInterstitialAd.load(
                this,
                getString(R.string.interstitial_id),
                new AdRequest.Builder().build(),
                new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
                        // If the user is already waiting on the loading dialog, the theme is
                        // unlocked right away and the loaded ad is kept for a later prompt rather
                        // than shown now.
                        if (!isDestroyed() && adLoading) {
                            interstitialAd = rewardedInterstitialAd;
                            adLoading = false;

                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                unlockSelectedTheme();
                            }

                            // interstitialAd is cleared on show, on show failure and on dismissal,
                            // so a non-null value always means an ad that has not been shown yet.
                            // The theme is unlocked only on dismissal, and only if onRewardEarned
                            // set rewardEarned during that showing.
                            interstitialAd.setFullScreenContentCallback(
                                    new FullScreenContentCallback() {
                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            interstitialAd = null;
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            interstitialAd = null;
                                        }

                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            interstitialAd = null;

                                            if (rewardEarned) {
                                                adLoading = false;
                                                unlockSelectedTheme();
                                            }
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        if (!isDestroyed() && adLoading) {
                            adLoading = false;
                            lastAdError = loadAdError;

                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();

                                // Error codes 3 and 0 with a cause message still unlock the theme
                                if (loadAdError.getCode() != 3 &&
                                        (loadAdError.getCode() != 0 ||
                                                loadAdError.getCause() == null ||
                                                loadAdError.getCause().getMessage() == null)) {
                                    new MessageDialogBuilder(ThemesActivity.this, R.style.DialogTheme)
                                            .setMessage(R.string.operation_failed)
                                            .setPositiveButton(android.R.string.ok, null)
                                            .show();
                                } else {
                                    unlockSelectedTheme();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Receives the products owned by the user.
     * @param ownedSkus List of users SKUs.
     */
    @Override
    public void onThemesLoaded(ArrayList ownedSkus) {
        for (Object o: themeList) {
            ShoppingItem skuItem = (ShoppingItem) o;

            // Set selection state
            int id = ((Slot) skuItem.getOwner()).getId();
            ((Slot) skuItem.getOwner()).setSelected(ownedSkus.contains(AppContext.sha256(getResources().getResourceName(id))));

            skuItem.setUrgent(true);
        }

        // Resumes a purchase that was interrupted by sign-in. When the owned list arrives and the
        // pending theme is not in it, the purchase flow is started again. An already-owned pending
        // theme stays pending.
        if (pendingTheme != null
                && !ownedSkus.contains(AppContext.sha256(getResources().getResourceName(pendingTheme.getId())))) {
            onThemeSelected(pendingTheme.getId());
            pendingTheme = null;
        }

        refreshThemeList();
    }

    /**
     * Offers a rewarded ad to unlock the currently selected theme.
     * @param dialog Dialog that was clicked.
     * @param which Button that was clicked (ex. {@link DialogInterface#BUTTON_POSITIVE} or {@link DialogInterface#BUTTON_NEUTRAL}).
     */
    private void onPurchaseDialogAccepted(DialogInterface dialog, int which) {
        // There are four outcomes: show a ready ad, wait on the loading dialog while a load is
        // pending (the load callbacks close it), unlock after a qualifying load error, or report
        // failure. If no load was ever started, lastAdError is null and the failure dialog is
        // shown.
        if (interstitialAd != null) {
            showInterstitial();
        } else if (adLoading) {
            loadingDialog.show();
        } else if (lastAdError != null && (lastAdError.getCode() == 3 ||
                                            (lastAdError.getCode() == 0 &&
                                                lastAdError.getCause() != null &&
                                                    lastAdError.getCause().getMessage() != null))) {
            unlockSelectedTheme();
        } else {
            new MessageDialogBuilder(this, R.style.DialogTheme)
                    .setMessage(R.string.operation_failed)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }

        dialog.dismiss();
    }

    /**
     * Unlocks the currently selected theme and updates the preferences.
     */
    private void unlockSelectedTheme() {
        // Requires pendingTheme to be non-null, and clears it afterwards. Only the matching card
        // is flagged, so the diff rebinds just that card.
        setThemeUnlocked(pendingTheme.getId(), true);

        for (Object o: themeList) {
            ShoppingItem skuItem = (ShoppingItem) o;

            if (((Slot) skuItem.getOwner()).getId() == pendingTheme.getId()) {
                skuItem.setUrgent(true);
                break;
            }
        }

        refreshThemeList();

        pendingTheme = null;

        new MessageDialogBuilder(this, R.style.DialogTheme)
                .setMessage(R.string.promo_code_accepted)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Creates a Firebase credential for the user-selected Google account and signs in with it.
     * @param account Google account to sign in with.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        // A null account means the sign-in screen was launched instead, so nothing happens until
        // onActivityResult calls back with a result.
        if (account != null) {
            AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
            FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(this::onFirebaseSignInComplete);
        }
    }

    /**
     * Reports the result of the Firebase sign-in to the user.
     * @param task Asynchronous task that reports completion status.
     */
    private void onFirebaseSignInComplete(@NonNull Task task) {
        if (task.isSuccessful()) {
            // On success, the auth state listener also fires and starts billing, which in turn
            // loads the owned products.
            AppContext.getInstance().getRateManager().initRateState();
            AppContext.registerFcmToken();

            new MessageDialogBuilder(this, R.style.DialogTheme)
                    .setMessage(R.string.firebase_update_success)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            new MessageDialogBuilder(this, R.style.DialogTheme)
                    .setMessage(R.string.operation_failed)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * Displays the rewarded interstitial.
     */
    private void showInterstitial() {
        // Callers must check that interstitialAd is non-null. onPurchaseDialogAccepted does this
        // before calling.
        interstitialAd.show(
                this,
                this::onRewardEarned);
    }

    /**
     * Controls the behavior of the listener set for the rewarded interstitial.
     * The theme is unlocked only once the user closes the interstitial.
     * @param rewardItem Item passed by the listener.
     */
    private void onRewardEarned(RewardItem rewardItem) {
        // Only records the reward. The theme is unlocked when the ad is dismissed.
        rewardEarned = true;
    }

    /**
     * Returns to the previous screen when the home button is clicked.
     * @param view Button view that originated this method call.
     */
    private void onHomeClicked(View view) {
        navigateBack();
    }

    /**
     * Resolves a color depending on the current theme.
     * @param attribute The desired attribute.
     * @param valueIfNotFound Raw color to assign in case of search failure.
     * @return The fetched color.
     */
    @SuppressWarnings({"ConstantConditions", "SameParameterValue", "deprecation"})
    public int resolveColor(int attribute, int valueIfNotFound) {
        TypedArray typedArray = getTheme()
                .obtainStyledAttributes(new int[] {attribute});
        // The fallback color resource is used only when the theme does not define the attribute.
        // The array is recycled right after reading.
        int color = typedArray.getColor(0, getResources().getColor(valueIfNotFound));
        typedArray.recycle();
        return color;
    }
}
