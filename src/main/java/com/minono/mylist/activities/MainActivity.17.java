package com.minono.mylist.activities;

import ads.AdBanner;
import app.ui.binding.MainActivityBinding;
import app.cardlist.SectionedCardAdapter;
import app.data.DataManager;
import keyboard.KeyboardVisibility;
import listeners.AdsStateListener;
import listeners.AnalyticsEventListener;
import listeners.ItemActionListener;
import listeners.ListSelectionListener;
import listeners.OwnedProductsListener;
import app.model.Category;
import app.model.Product;
import app.model.Purchase2;
import app.model.ShoppingItem;
import preference.PreferenceHelper;
import sheets.MessageDialog;
import sync.CloudListSync;
import sync.CloudStorageSync;
import app.firebase.sync.FileStore;
import app.firebase.sync.ItemListSync;
import app.firebase.sync.RemoveAdsSubscription;
import app.firebase.sync.SyncManager;
import app.firebase.sync.ThemeSync;
import app.firebase.sync.UserListsLoader;
import app.ui2.BackgroundController;
import app.ui2.BillingManager;
import app.ui2.LocaleHelper;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.minono.mylist.R;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Main screen. It owns the sync, billing, ads and speech helpers created in onCreate and releases
 * them in onDestroy. Its callbacks assume onCreate has run to the end.
 */
@SuppressLint({"UseCompatLoadingForDrawables", "Range"})
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, FirebaseAuth.a_2, AnalyticsEventListener, View.OnClickListener, OwnedProductsListener, ListSelectionListener, ItemActionListener, BillingManager.LoginRequiredListener, BillingManager.SkuSaveListener, BillingManager.PurchaseListener, AdsStateListener, ItemListSync.ListSyncCallback, UserListsLoader.UserListsCallback, CloudListSync.Callback, SyncManager.DataListener, SyncManager.StateListener, RecognitionListener, BillingManager.ExpiryListener {
    private ArrayList userLists = new ArrayList();
    private int emptyIconResId;
    private boolean indexOnLeft;
    private boolean selectionMode;
    private boolean isBusy;
    private boolean isListening;
    private AdBanner adView;
    MainActivityBinding binding;
    public ArrayList items;
    private DecimalFormat priceFormat;
    private DecimalFormat quantityFormat;
    private int themeId;
    private int baseTextSize;
    private SpeechRecognizer speechRecognizer;
    ArrayList history = new ArrayList();
    private boolean clearingSearch;
    private BottomSheetBehavior bottomSheet;
    private View bottomSheetView;
    private long currentParentId = 0;
    private AlertDialog drawerToggle;
    private RemoveAdsSubscription authHelper;
    private CloudStorageSync cloudSync;
    private ArrayList cloudListIds = new ArrayList();
    private FileStore fileStore;
    private ItemListSync cloudDatabase;
    private ItemListSync footerAdapter;
    private SyncManager syncManager;
    private UserListsLoader dialogHelper;
    private ThemeSync backupManager;
    private ConnectivityReceiver connectivityReceiver;
    private BackgroundController contentHelper;
    private IntentFilter connectivityFilter;
    private int pendingId;
    private int pendingAction;
    private Boolean cloudEnabled;
    private CloudListSync cloudSync2;
    private SelectionState selection;
    private SwitchCompat autoSyncSwitch;
    private long currentFolderId = 0;
    private FirebaseAnalytics analytics;
    private BillingManager billingManager;
    SectionedCardAdapter.CardBindListener adapterListener;
    private BottomNavigationView bottomNav;
    private final String appDirectory = Environment.getExternalStorageDirectory() + "/mylist";
    DataManager repository;

    // Items picked for a bulk action from the bottom sheet. Only items whose owner is a Product
    // are kept.
    private class SelectionState {
        private String title;
        private String label;
        private ArrayList items = new ArrayList();

        /**
         * Lookup uses the item's equals, so an equal item already present is overwritten in place
         * rather than added twice. Items with any other owner type are silently ignored.
         */
        public void addOrReplaceItem(ShoppingItem item) {
            if (item.getOwner() instanceof Product) {
                int indexOf = items.indexOf(item);
                if (indexOf >= 0) {
                    items.set(indexOf, item);
                } else {
                    items.add(item);
                }
            }
        }

        public void clear2() {
            items.clear();
        }

        public ArrayList getItems() {
            return items;
        }

        public String getTitle() {
            return title;
        }

        public String getLabel() {
            return label;
        }

        public void removeItem4(ShoppingItem item) {
            items.remove(item);
        }

        public void setTitle2(String newTitle) {
            title = newTitle;
        }

        public void setLabel(String newLabel) {
            label = newLabel;
        }
    }


    // Reacts only to the connectivity-change action, which is registered in onResume and
    // unregistered in onPause.
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean connected = isNetworkConnected();
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                // The avatar image is shown only while offline. On reconnect, queued uploads are
                // pushed when any are pending.
                if (connected) {
                    binding.avatarImage.setVisibility(View.GONE);
                    if (syncManager != null && repository.getDatabase().hasPendingUploads()) {
                        syncManager.processUploadQueue(100);
                    }
                } else {
                    binding.avatarImage.setVisibility(View.VISIBLE);
                }
                // With an ad view present and not loading, a busy screen just resumes the existing
                // ad. Otherwise the overlay is dismissed and the ad view is set up again.
                if (adView != null && !adLoading2) {
                    if (isBusy) {
                        adView.resume();
                    } else {
                        dismissOverlay();
                        setupAdView();
                    }
                }
                if (!adLoading) {
                    loadAdIfNeeded();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // A pending theme flag moves the stored pending theme name into the active theme
        // preference and clears the flag. An empty name leaves everything unchanged.
        boolean hasPendingTheme = AppContext.Preferences.getBooleanPref(2131886579, false);
        if (hasPendingTheme) {
            String pendingTheme = AppContext.Preferences.getStringPref(2131886296, "");
            if (!pendingTheme.isEmpty()) {
                PreferenceHelper.getPreferences(AppContext.getInstance()).edit().putBoolean(pendingTheme, true).apply();
                AppContext.Preferences.setStringPref(2131886230, pendingTheme);
                AppContext.Preferences.setBooleanPref(2131886255, true);
                AppContext.Preferences.setBooleanPref(2131886579, false);
                isListening = true;
            }
        }
        // The theme must be applied before super.onCreate and setContentView, or the inflated
        // views keep the manifest theme.
        try {
            // getIdentifier returns 0 when the stored theme name no longer resolves to a resource.
            // In that case the name is rebuilt from the stored integer theme id.
            if (getResources().getIdentifier(getString(2131886230), "string", getPackageName()) == 0) {
                AppContext.Preferences.setStringPref(2131886230, getResources().getResourceName(AppContext.Preferences.getIntPref(2131886632, 2131951626)));
                AppContext.Preferences.setBooleanPref(2131886255, true);
                PreferenceHelper.getPreferences(AppContext.getInstance()).edit().putBoolean(getResources().getResourceName(AppContext.Preferences.getIntPref(2131886632, 2131951626)), AppContext.Preferences.getBooleanPref(2131886632, false)).commit();
                this.themeId = AppContext.Preferences.getIntPref(2131886632, 2131951626);
                setTheme(themeId);
            } else {
                this.themeId = getResources().getIdentifier(AppContext.Preferences.getStringPref(2131886230, getResources().getResourceName(2131951626)), "style", getPackageName());
                setTheme(themeId);
            }
        } catch (Exception e) {
            // Fall back to the default theme
            AppContext.Preferences.setStringPref(2131886230, getResources().getResourceName(2131951626));
            AppContext.Preferences.setBooleanPref(2131886255, true);
            this.themeId = getResources().getIdentifier(getResources().getResourceName(2131951626), "style", getPackageName());
            setTheme(themeId);
            isListening = false;
        }

        // Prices use at most three decimals, trailing zeros dropped and no grouping: 12345.6
        // prints "12345.6" and 3.0 prints "3".
        priceFormat = new DecimalFormat("#.###");
        priceFormat.setRoundingMode(RoundingMode.HALF_UP);
        priceFormat.setGroupingUsed(false);
        // Quantities always show two decimals with half-up rounding: 1.5 prints "1.50" and 0.125
        // prints "0.13".
        quantityFormat = new DecimalFormat("0.00");
        quantityFormat.setRoundingMode(RoundingMode.HALF_UP);
        quantityFormat.setGroupingUsed(false);

        // The locale is applied before super.onCreate, so resources loaded during inflation use
        // it.
        LocaleHelper.applySavedLocale(this);
        super.onCreate(bundle);
        binding = MainActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());
        requestConsent();
        // The right panel stays locked closed except while it is open. It is unlocked in
        // onDrawerOpened and locked again in onDrawerClosed, so it cannot be swiped open.
        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
        binding.drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (drawerView.getId() == R.id.rightSidePanel) {
                    // The keyboard opens only when the error state is hidden and the flag is
                    // either unset or true. The promo branch below handles the case where it is
                    // present and false.
                    if (binding.errorState.container.getVisibility() == View.GONE && (!AppContext.Preferences.hasPref(2131886294) || AppContext.Preferences.getBooleanPref(2131886294, false))) {
                        showKeyboard(binding.searchBar.searchEdit);
                    }
                    binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
                    setViewMode2(1);
                    applySearchQuery("");
                    binding.searchBar.resultsList.j1(0);
                    // Set before clearing the text so the reset in beforeTextChanged is skipped.
                    // afterTextChanged turns the flag off again.
                    clearingSearch = true;
                    binding.searchBar.searchEdit.setText("");
                    binding.searchBar.searchEdit.requestFocus();
                    if (AppContext.Preferences.hasPref(2131886294) && !AppContext.Preferences.getBooleanPref(2131886294, false)) {
                        MainActivity.this.setRightDrawerOpen(true);
                        new Handler(Looper.getMainLooper()).postDelayed(this::showPromo, 1000);
                    }
                }
            }

            private void showPromo() {
                showPromoBanner(true, 1);
            }
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Closing the panel empties the search text and the results, then switches back to
                // view mode 2 and reloads the main list.
                if (drawerView.getId() == R.id.rightSidePanel) {
                    binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
                    clearingSearch = true;
                    binding.searchBar.searchEdit.setText("");
                    hideKeyboard();
                    hideLanguageBanner();
                    clearListItems();
                    setViewMode2(2);
                    refreshList();
                }
            }
        });

        baseTextSize = AppContext.Preferences.getIntPref(2131886630, 16);
        backupManager = new ThemeSync(this);
        authHelper = new RemoveAdsSubscription(this);
        fileStore = new FileStore(this);
        cloudSync = new CloudStorageSync(this);
        cloudDatabase = new ItemListSync(this);
        footerAdapter = new ItemListSync(this);
        syncManager = new SyncManager(this, this, this);
        dialogHelper = new UserListsLoader(this);
        cloudSync2 = new CloudListSync(this);
        FirebaseAuth.getInstance().c(this);
        analytics = FirebaseAnalytics.getInstance(this);
        drawerToggle = new AlertDialog.Builder(this).setView(2131493051).create();
        connectivityFilter = new IntentFilter();
        connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        connectivityReceiver = new ConnectivityReceiver();
        binding.indexList.setHasFixedSize(true);
        binding.indexList.l(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // A state of 1 means the user started dragging. Focus and the keyboard are dropped
                // only when the index sits on the left.
                if (1 == newState && indexOnLeft) {
                    clearFocusedView();
                    hideKeyboard();
                }
            }
        });
        setupRecyclerView();

        repository = new DataManager(this);
        // First launch only: runs the setup, then clears the first-launch flag and seeds three
        // other flags with false.
        if (AppContext.Preferences.getBooleanPref(2131886279, true)) {
            runFirstLaunchSetup();
            AppContext.Preferences.setBooleanPref(2131886279, false);
            AppContext.Preferences.setBooleanPref(2131886294, false);
            AppContext.Preferences.setBooleanPref(2131886292, false);
            AppContext.Preferences.setBooleanPref(2131886293, false);
        }

        // 3 when any stored list is of type 1, otherwise 2
        if (AppContext.Preferences.getIntPref(2131886136, 0) == 0) {
            boolean found = false;
            for (Object item : repository.getShoppingLists().getAllLists()) {
                int type = ((Purchase2) ((ShoppingItem)item).getOwner()).getType();
                if (type == 1) {
                    found = true;
                    break;
                }
            }
            AppContext.Preferences.setIntPref(2131886136, found ? 3 : 2);
        }
        binding.shuffleFab.setOnClickListener(this);
        binding.playFab.setOnClickListener(this);
        binding.addFab.setOnClickListener(this);

        binding.searchBar.searchEdit.setHint("🔍 " + getString(2131886277) + " / " + getString(2131886118));
        binding.searchBar.searchEdit.setOnClickListener(this);
        binding.searchBar.searchEdit.setOnFocusChangeListener((view, hasFocus) -> closeSearchPanelDelayed(view, hasFocus));
        binding.searchBar.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Reset the results when the user deletes the single remaining character, but not
                // when the text is cleared programmatically.
                if (!clearingSearch && s.length() == 1 && start == 0) applySearchQuery("");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                clearingSearch = false;
                // An emptied field does not re-query; results stay as set by the reset in
                // beforeTextChanged.
                if (s != null && !s.toString().isEmpty()) {
                    applySearchQuery(s.toString());
                    binding.searchBar.resultsList.j1(0);
                }
            }
        });

        binding.searchBar.clearButton.setOnClickListener(this);
        binding.searchInput.setHint("🔍 " + getString(2131886277));
        binding.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Refreshes only for non-empty text and only once an adapter exists. Clearing the
                // field leaves the list as it is.
                if (s != null && !s.toString().isEmpty() && binding.indexList.getAdapter() != null) {
                    refreshList();
                    binding.indexList.j1(0);
                }
            }
        });
        binding.clearIcon.setOnClickListener(this);

        binding.navigationView.getMenu().findItem(R.id.nav_quit).getIcon().setColorFilter(resolveThemeColor(2130968868, 2131099766), PorterDuff.Mode.SRC_IN);
        binding.navigationView.getMenu().findItem(R.id.button_remove_ads).getIcon().setColorFilter(resolveThemeColor(2130968868, 2131099766), PorterDuff.Mode.SRC_IN);
        binding.navigationView.getMenu().findItem(2131296744).getIcon().setColorFilter(getResources().getColor(android.R.color.holo_red_light), PorterDuff.Mode.SRC_IN);

        binding.navigationView.setNavigationItemSelectedListener(this);

        String versionName;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }

        ((TextView) binding.navigationView.g(0).findViewById(2131297189)).setText(versionName);
        autoSyncSwitch = ((SwitchCompat) binding.navigationView.g(0).findViewById(R.id.enable_auto_sync));
        autoSyncSwitch.setOnClickListener(view -> onSwitchToggled(view));

        bottomNav = findViewById(R.id.bottom_navigation);
        bottomNav.setLabelVisibilityMode(1);
        bottomNav.setOnNavigationItemSelectedListener(item -> onBottomNavItemSelected(item));

        binding.selectCheckBox.setOnCheckedChangeListener((button, checked) -> onSelectAllChanged(button, checked));
        binding.titleText.setOnClickListener(view -> onTitleClicked(view));

        // Falls back to 2 only if the mode was never stored. The block above normally sets it to 2
        // or 3.
        setupNavigationMode(AppContext.Preferences.getIntPref(2131886136, 2));

        binding.bottomNavigation.setOnNavigationItemSelectedListener(item -> switchTab(item));

        binding.editButton.setOnClickListener(this);
        setToggleButtonColor(binding.editButton, false);
        binding.shareButton.setOnClickListener(this);

        binding.searchInput.setText("");
        setSortMode(AppContext.Preferences.getBooleanPref(2131886593, false) ? 2 : 1);

        binding.closeButton.setOnClickListener(this);
        binding.footerLayout.setOnClickListener(this);
        currentParentId = 0L;
        currentFolderId = 0L;
        binding.deleteButton.setOnClickListener(this);
        binding.micButton.setOnClickListener(this);

        binding.backButton.setOnClickListener(this);
        binding.searchBar.voiceButton.setOnClickListener(this);
        binding.searchBar.highlightButton.setOnClickListener(this);
        binding.searchBar.addButton.setOnClickListener(this);
        binding.searchBar.editButton.setOnClickListener(this);
        binding.searchBar.moreButton.setOnClickListener(this);
        binding.cameraButton.setOnClickListener(this);
        KeyboardVisibility.setListener(this, open -> MainActivity.this.setSearchMode(open));
        binding.nextButton.setOnClickListener(view -> openDrawer(view));

        binding.durationText.setOnClickListener(this);
        binding.prevButton.setOnClickListener(this);

        (findViewById(R.id.toolbar)).setOnClickListener(this);
        (findViewById(R.id.sortingTitle)).setOnClickListener(this);
        (binding.row14Layout).setOnClickListener(this);
        binding.avatarImage.setOnClickListener(this);

        binding.scrollBar.setOnTouchListener(new View.OnTouchListener() {
            // Horizontal drag of the scroll bar. On release it snaps either to x 0 or to the right
            // edge minus 10 dp.
            float touchOffsetX = 0;
            float downRawX = 0;
            boolean dragging = false;
            private float downTranslationX;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchOffsetX = view.getX() - event.getRawX();
                        downRawX = event.getRawX();
                        downTranslationX = view.getTranslationX();
                        dragging = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A move can arrive without a preceding down, for example when a child
                        // passed the down on. The drag start is captured here in that case.
                        if (!dragging) {
                            touchOffsetX = view.getX() - event.getRawX();
                            downRawX = event.getRawX();
                            downTranslationX = view.getTranslationX();
                            dragging = true;
                        }
                        // The bar never moves past the left edge. While the finger is beyond it,
                        // the start point follows the finger, so the distance check on release
                        // counts only from there.
                        if (event.getRawX() + touchOffsetX < 0) {
                            downRawX = event.getRawX();
                        } else {
                            view.animate().setStartDelay(0).x(event.getRawX() + touchOffsetX < 0 ? 0 : event.getRawX() + touchOffsetX).setDuration(0).start();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // More than 100 dp of travel flips the bar to the side opposite where it
                        // started; less snaps it back. With density 2 and width 1080 px the
                        // threshold is 200 px and the right-edge position is 1060 px.
                        if (Math.abs(downRawX - event.getRawX()) > 100 * getResources().getDisplayMetrics().density) {
                            view.animate().translationX(downTranslationX > 0 ? 0 : (getResources().getDisplayMetrics().widthPixels - (int) (10 * getResources().getDisplayMetrics().density))).setStartDelay(0).setDuration(100).withEndAction(() -> refreshListForSelection()).start();
                        } else {
                            view.animate().translationX(downTranslationX > 0 ? (getResources().getDisplayMetrics().widthPixels - (int) (10 * getResources().getDisplayMetrics().density)) : 0).setStartDelay(0).setDuration(100).withEndAction(() -> refreshListForSelection()).start();
                        }
                        dragging = false;
                        break;
                    default:
                        // Other actions, such as cancel, are not consumed and leave dragging
                        // unchanged.
                        return false;
                }
                return true;
            }
        });
        findViewById(2131297162).setOnClickListener(this);
        findViewById(2131296671).setOnClickListener(this);

        contentHelper = new BackgroundController(this);
        contentHelper.loadBackground();
        bottomSheetView = findViewById(R.id.bottom_sheet);
        bottomSheet = BottomSheetBehavior.from(bottomSheetView);
        bottomSheet.P0(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheet.Y(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View view, float slideOffset) {}

            @Override
            public void onStateChanged(View view, int newState) {
                // Hiding the sheet ends selection mode and drops the picked items. This
                // dereferences selection, which is only assigned further down in onCreate.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    // sheet is fully closed
                    selection.getItems().clear();
                    MainActivity.this.setSelectMode(false);
                }
                refreshListForSelection();
            }
        });

        binding.selectionBar.moveButton.setOnClickListener(this);
        binding.selectionBar.copyButton.setOnClickListener(this);
        binding.selectionBar.deleteButton.setOnClickListener(this);
        binding.selectionBar.shareButton.setOnClickListener(this);
        binding.selectionBar.closeButton.setOnClickListener(this);
        setToggleButtonState(binding.searchBar.highlightButton, AppContext.Preferences.getBooleanPref(2131886225, false));
        setToggleButtonState(binding.deleteButton, AppContext.Preferences.getBooleanPref(2131886224, false));
        resizeSidePanel();
        rebuildAdapter();
        refreshSelectedView();
        refreshTabView();
        refreshHeader();
        refreshList();

        updateMenuVisibility();
        // Created after the bottom sheet callback is registered. Nothing that reads selection may
        // run earlier in onCreate.
        selection = new SelectionState();

        binding.errorState.addButton.setOnClickListener(v -> onAddClicked(v));
        binding.errorState.reloadButton.setOnClickListener(v -> onReloadClicked(v));
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        this.speechRecognizer.setRecognitionListener(this);
        binding.errorState.fabButton.setOnClickListener(v -> onFabClick(v));
    }

    @Override
    public void onEndOfSpeech() {
        setLanguageIdle();
    }

    @Override
    public void onError(int error) {
        setLanguageIdle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the auth listener added in onCreate, so the destroyed activity is no longer
        // called back.
        FirebaseAuth.getInstance().j(this);
        if (billingManager != null) billingManager.release();
        if (authHelper != null) authHelper.release();
        if (fileStore != null) fileStore.release();
        if (cloudSync != null) cloudSync.release();
        if (cloudDatabase != null) cloudDatabase.release();
        if (syncManager != null) syncManager.release();
        if (dialogHelper != null) dialogHelper.release();
        if (cloudSync2 != null) cloudSync2.release();
        if (backupManager != null) backupManager.release();
        if (repository != null) repository.close();
        if (adView != null) {
            // The ad view is detached from its container before it is destroyed.
            binding.row1Layout.removeAllViews();
            adView.destroy();
        }
        // Cleared after closing. Any later callback that touches repository will fail.
        repository = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard();
        if (adView != null) adView.pause();
        // Must stay paired with registerReceiver in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(connectivityReceiver);
        // Snapshot of usage counts taken on every pause. It relies on repository and
        // autoSyncSwitch being set by onCreate.
        AppContext.getInstance().getStats().setArticleCount(repository.getArticles().countAll());
        AppContext.getInstance().getStats().setListCount(repository.getShoppingLists().countAll());
        // Ads count as disabled whenever no ad view exists.
        AppContext.getInstance().getStats().setAdsDisabled(adView == null);

        AppContext.getInstance().getStats().setAutoSyncEnabled(autoSyncSwitch.isChecked());
        AppContext.getInstance().getStats().setCustomIconCount(repository.getArticles().countCustomIcons() + repository.getItems().countCustomIcons() + repository.getCategories().countCustomIcons() + repository.getShoppingLists().countCustomIcons());
        AppContext.getInstance().getStats().setUserLists(userLists);
        AppContext.getInstance().getStats().setCloudListCount(cloudListIds.size());
        AppContext.getInstance().getStats().setCloudListIds(cloudListIds);

        // Remembers the selected tab as 1 to 4. Any other tab leaves the stored value unchanged.
        int selectedItemId = binding.bottomNavigation.getSelectedItemId();
        if (selectedItemId == R.id.navigation_purchases) {
            AppContext.Preferences.setIntPref(2131886332, 1);
        } else if (selectedItemId == R.id.navigation_suppliers) {
            AppContext.Preferences.setIntPref(2131886332, 2);
        } else if (selectedItemId == R.id.navigation_categories) {
            AppContext.Preferences.setIntPref(2131886332, 3);
        } else if (selectedItemId == R.id.navigation_items) {
            AppContext.Preferences.setIntPref(2131886332, 4);
        }
    }

    @Override
    public void onResults(Bundle bundle) {
        setLanguageIdle();
        // The recognition results list is ordered by confidence, so the first entry is used. A
        // null list would throw here.
        ArrayList<String> stringArrayList = bundle.getStringArrayList("results_recognition");
        if (stringArrayList.size() > 0) {
            String result = stringArrayList.get(0);
            binding.searchBar.searchEdit.setText(result);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        clearNotifications();
        registerReceiver(connectivityReceiver, connectivityFilter);
        showStartupDialogs();
        refreshList2();
        fetchRemoteConfig();
        checkRemoveAdsExpiry();
        // Re-read on every resume so a theme change made elsewhere is picked up.
        emptyIconResId = getThemeIconResId();
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadAccountInfo();
        // Restored on start and saved in onStop, so selection mode survives leaving the app.
        selectionMode = AppContext.Preferences.getBooleanPref(2131886587, false);
        if (AppContext.Preferences.hasPref(2131886293) && !AppContext.Preferences.getBooleanPref(2131886293, false)) {
            // Shown after one second, only when the flag is present and false.
            new Handler(Looper.getMainLooper()).postDelayed(this::showLoading, 1000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppContext.Preferences.setBooleanPref(2131886587, selectionMode);
        refreshWidgets();
    }

    @Override
    public void onListSelected(long listId) {
        // Order matters: the tab is switched first, then the chosen list id is stored, then a
        // one-off sync runs with realtime updates turned off.
        binding.bottomNavigation.setSelectedItemId(R.id.navigation_suppliers);
        openUserList(null);
        AppContext.Preferences.setLongPref(2131886653, listId);
        syncManager.setRealtimeEnabled(false);
        syncManager.startSync(false, repository, 0);
    }

    public void showItemDialog(ShoppingItem item) {
        hideKeyboard();
        String name;
        if (item.getOwner() instanceof Product) {
            String[] names = item.getNameParts();
            // Index 1 of the name parts is shown. When the item's own first part is empty, the
            // owner Product's parts are used instead.
            name = (names[0].isEmpty() ? ((Product) item.getOwner()).getNameParts() : names)[1];
        } else {
            // Owners other than Category or Purchase2 get an empty name.
            name = item.getOwner() instanceof Category ? ((Category) item.getOwner()).getNameParts()[1]
                    : item.getOwner() instanceof Purchase2 ? ((Purchase2) item.getOwner()).getNameParts()[1] : "";
        }
        MessageDialog dialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", getString(2131886179) + ":\n" + name);
        bundle.putInt("color", item.getColor());
        dialog.setArguments(bundle);
        // The dialog's result is passed to setItemPriority for this item.
        dialog.setOnResultListener(result -> setItemPriority(item, result));
        dialog.show(getSupportFragmentManager(), null);
    }
}
