/*
 * Shows locally stored HTML advice pages one at a time in a WebView, styled by the saved theme,
 * with an adaptive banner ad whose presence follows the remove-ads state. onCreate applies the
 * stored style and locale, decorates the bottom bar for the resolved style ID, wires previous/next
 * navigation and a checkbox bound to a boolean pref, then shows the next page. The current page
 * number lives in int pref 2131886120; showAdvice reads it, shifts it and writes it back.
 * onRemoveAdsChanged creates or destroys the AdView, and a connectivity receiver, registered from
 * onResume to onPause, retries loading the banner when the network comes back.
 */
package com.minono.mylist.activities;

import callbacks.OwnedProductsListener;

import app.firebase.sync.RemoveAdsSubscription;
import app.ui2.BackgroundController;
import app.ui2.LocaleHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.minono.mylist.R;

import java.io.File;
import java.util.Locale;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class AdvicesActivity extends AppCompatActivity
        implements FirebaseAuth.AuthStateListener, OwnedProductsListener {

    /**
     * Style resource ID resolved from the stored style name. It is 0 if the name matches no style,
     * and then no branch of the decoration chain in onCreate matches.
     */
    private int themeResId;

    private BackgroundController themeHelper;

    private RelativeLayout adContainer;
    private AdView adView;

    private WebView webView;
    private BottomNavigationView bottomNav;

    /**
     * Language folder last used by showAdvice: the device language, or "en" when that folder has
     * no page 1.
     */
    private String language;

    /**
     * Created with this activity, started and stopped from onAuthStateChanged, and released in
     * onDestroy.
     */
    private RemoveAdsSubscription authHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored style name defaults to the resource name of style 2131951626. getIdentifier
        // turns it back into an ID, and it is applied before super.onCreate so views inflated
        // later use it.
        try {
            setTheme(getResources().getIdentifier(
                    AppContext.ThemePrefs.getStringPref(
                            2131886230, getResources().getResourceName(
                                    2131951626)),
                    "style", getPackageName()));
        } catch (Exception e) {
            // Any exception while resolving or applying the stored name resets the pref to the
            // default style's name and applies that style by ID, so the next lookup succeeds.
            AppContext.ThemePrefs.setStringPref(
                    2131886230, getResources().getResourceName(2131951626));
            setTheme(2131951626);
        }
        LocaleHelper.applySavedLocale(this);
        super.onCreate(savedInstanceState);

        // Same lookup again; after a reset in the catch block it yields the default style's ID.
        // getIdentifier returns 0 for an unknown name rather than throwing.
        themeResId = getResources().getIdentifier(
                AppContext.ThemePrefs.getStringPref(
                        2131886230, getResources().getResourceName(
                                2131951626)),
                "style", getPackageName());

        FirebaseAuth.getInstance().addAuthStateListener(this);

        setContentView(2131492892);

        // The filter and receiver must exist before onResume registers them.
        intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new ConnectivityReceiver();

        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        authHelper = new RemoveAdsSubscription(this);
        themeHelper = new BackgroundController(this);
        themeHelper.loadBackground();

        webView = findViewById(R.id.webview);
        webView.setBackgroundColor(0x00000000);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);

        bottomNav = findViewById(R.id.bottom_nav);
        // Each known style ID picks its own drawable for both the nav bar and the panel behind it.
        // Some styles also reveal decor lines, and decor_line2 appears only when int pref
        // 2131886136 (default 2) is not 1.
        if (themeResId == 2131951652) {
            bottomNav.setBackgroundResource(2131230932);
            findViewById(R.id.bottom_panel).setBackgroundResource(2131230932);
        } else if (themeResId == 2131951648) {
            bottomNav.setBackgroundResource(2131230931);
            findViewById(R.id.bottom_panel).setBackgroundResource(2131230931);
            findViewById(R.id.decor_line1).setVisibility(View.VISIBLE);
            findViewById(R.id.decor_line1).setBackgroundResource(2131230868);
            findViewById(R.id.decor_line3).setVisibility(View.VISIBLE);
            findViewById(R.id.decor_line3).setBackgroundResource(2131230897);
            if (AppContext.ThemePrefs.getIntPref(2131886136, 2) != 1) {
                findViewById(R.id.decor_line2).setVisibility(View.VISIBLE);
                findViewById(R.id.decor_line2).setBackgroundResource(2131230897);
            }
        } else if (themeResId == 2131951628) {
            bottomNav.setBackgroundResource(2131230924);
            findViewById(R.id.bottom_panel).setBackgroundResource(2131230924);
            findViewById(R.id.decor_line1).setVisibility(View.VISIBLE);
            findViewById(R.id.decor_line1).setBackgroundResource(2131230865);
            findViewById(R.id.decor_line3).setVisibility(View.VISIBLE);
            findViewById(R.id.decor_line3).setBackgroundResource(2131230894);
            if (AppContext.ThemePrefs.getIntPref(2131886136, 2) != 1) {
                findViewById(R.id.decor_line2).setVisibility(View.VISIBLE);
                findViewById(R.id.decor_line2).setBackgroundResource(2131230894);
            }
        } else if (themeResId == 2131951642) {
            bottomNav.setBackgroundResource(2131230928);
            findViewById(R.id.bottom_panel).setBackgroundResource(2131230928);
            findViewById(R.id.decor_line3).setVisibility(View.VISIBLE);
            findViewById(R.id.decor_line3).setBackgroundResource(2131230895);
            if (AppContext.ThemePrefs.getIntPref(2131886136, 2) != 1) {
                findViewById(R.id.decor_line2).setVisibility(View.VISIBLE);
                findViewById(R.id.decor_line2).setBackgroundResource(2131230895);
            }
        } else if (themeResId == 2131951657) {
            bottomNav.setBackgroundResource(2131230933);
            findViewById(R.id.bottom_panel).setBackgroundResource(2131230933);
            findViewById(R.id.decor_line3).setVisibility(View.VISIBLE);
            findViewById(R.id.decor_line3).setBackgroundResource(2131230898);
            // Only this style turns decor_line3 upside down; decor_line2 uses the same drawable
            // but is not rotated.
            findViewById(R.id.decor_line3).setRotation(180);
            if (AppContext.ThemePrefs.getIntPref(2131886136, 2) != 1) {
                findViewById(R.id.decor_line2).setVisibility(View.VISIBLE);
                findViewById(R.id.decor_line2).setBackgroundResource(2131230898);
            }
        } else if (themeResId == 2131951632) {
            bottomNav.setBackgroundResource(2131230925);
            findViewById(R.id.bottom_panel).setBackgroundResource(2131230925);
        } else if (themeResId == 2131951646) {
            bottomNav.setBackgroundResource(2131230930);
            findViewById(R.id.bottom_panel).setBackgroundResource(2131230930);
        } else if (themeResId == 2131951636) {
            bottomNav.setBackgroundResource(2131230926);
            findViewById(R.id.bottom_panel).setBackgroundResource(2131230926);
            findViewById(R.id.decor_line1).setVisibility(View.VISIBLE);
            findViewById(R.id.decor_line1).setBackgroundResource(2131230866);
        } else if (themeResId == 2131951638) {
            bottomNav.setBackgroundResource(2131230927);
            findViewById(R.id.bottom_panel).setBackgroundResource(2131230927);
        } else if (themeResId == 2131951644) {
            bottomNav.setBackgroundResource(2131230929);
            findViewById(R.id.bottom_panel).setBackgroundResource(2131230929);
            findViewById(R.id.decor_line1).setVisibility(View.VISIBLE);
            findViewById(R.id.decor_line1).setBackgroundResource(2131230867);
            findViewById(R.id.decor_line3).setVisibility(View.VISIBLE);
            findViewById(R.id.decor_line3).setBackgroundResource(2131230896);
            if (AppContext.ThemePrefs.getIntPref(2131886136, 2) != 1) {
                findViewById(R.id.decor_line2).setVisibility(View.VISIBLE);
                findViewById(R.id.decor_line2).setBackgroundResource(2131230896);
            }
        }
        // Runs after the style chain so that, when this pref is false, it clears whatever
        // background a branch set.
        if (!AppContext.ThemePrefs.getBooleanPref(2131886255, true)) {
            bottomNav.setBackgroundResource(0);
            findViewById(R.id.bottom_panel).setBackgroundResource(0);
        }

        // Selected before the listener is attached, so this does not call showAdvice; the page is
        // loaded by the explicit call at the end of onCreate.
        bottomNav.setSelectedItemId(R.id.action_next_page_menu);
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // Next moves the stored page forward by one and previous moves it back by one;
                // showAdvice keeps the result in range.
                switch (menuItem.getItemId()) {
                    case R.id.action_next_page_menu:
                        showAdvice(1);
                        break;
                    case R.id.action_prev_page_menu:
                        showAdvice(-1);
                        break;
                }
                return true;
            }
        });

        CheckBox checkBox = findViewById(R.id.checkbox_toggle);
        // The box shows the negation of the pref: with the default false it starts checked, and
        // unchecking it stores true.
        checkBox.setChecked(!AppContext.ThemePrefs.getBooleanPref(2131886584, false));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppContext.ThemePrefs.setBooleanPref(2131886584, !b);
            }
        });

        // Uses diff 1, so each opening of the activity moves one page past the stored one.
        showAdvice(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FirebaseAuth.getInstance().removeAuthStateListener(this);
        // The ad view is taken out of its container before adView.destroy() is called on it.
        if (adView != null) {
            adContainer.removeAllViews();
            adView.destroy();
        }
        if (authHelper != null) {
            authHelper.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
        // Paired with registerReceiver in onResume, so the receiver is registered only while the
        // activity is resumed.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        registerReceiver(connectivityReceiver, intentFilter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (themeHelper != null) {
            themeHelper.loadBackground();
        }
    }

    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        // The subscription helper listens only while getCurrentUser() returns null, and stops otherwise.
        if (firebaseAuth.getCurrentUser() != null) {
            authHelper.stopListening();
        } else {
            authHelper.listen();
        }
    }

    @Override
    public void onRemoveAdsChanged(boolean value) {
        // true drops the banner; false builds and loads one, which does nothing if a banner
        // already exists.
        if (value) {
            removeAdView();
        } else {
            loadAd();
        }
    }

    private void removeAdView() {
        if (adView != null) {
            adContainer.removeAllViews();
            adView.destroy();
            // Nulling the field lets a later loadAd build a fresh view, and makes pause, resume
            // and the connectivity receiver skip the ad.
            adView = null;
        }
    }

    /**
     * Requests an anchored adaptive banner for the current orientation, as wide as the display
     * measured in dp.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // Pixels are divided by density to get dp: 1080 px at density 2.625 gives 411.4, which the
        // cast truncates to 411.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * True from the start of a load in loadAd until the listener reports success or failure; the
     * connectivity receiver skips reloading while it is set.
     */
    private boolean adLoading;

    private void loadAd() {
        // Builds a view only when none exists. The container is cleared first so it holds at most
        // one AdView.
        if (adView == null) {
            adView = new AdView(this);
            adContainer = findViewById(R.id.adsContainer);
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adView.setAdSize(createAdSize());
            adView.setAdUnitId(getString(2131886109));
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    adLoading = false;
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adLoading = false;
                }
            });
            // Set before loadAd so the flag is already up if a connectivity broadcast arrives
            // during the request.
            adLoading = true;
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Moves diff pages from the stored page and loads that page. Example: stored 3 with diff 1
     * gives 4, and if <lang>/4/page.htm is missing it wraps to 1. Going back from 1 gives 0, which
     * also falls to 1 unless a folder 0 exists.
     */
    private void showAdvice(int diff) {
        int currPage = AppContext.ThemePrefs.getIntPref(2131886120, 0) + diff;
        language = Locale.getDefault().getLanguage();
        // Whether page 1 exists for the device language decides the folder; without it, the whole
        // lookup uses "en".
        File indexFile = new File(AppContext.getInstance().getFilesDir() + "/advices/" + language + "/1/page.htm");
        if (!indexFile.exists()) {
            language = "en";
        }
        File contentFile = new File(AppContext.getInstance().getFilesDir() + "/advices/" + language + "/" + currPage + "/page.htm");
        if (!contentFile.exists()) {
            currPage = 1;
            contentFile = new File(AppContext.getInstance().getFilesDir() + "/advices/" + language + "/" + currPage + "/page.htm");
        }
        if (!contentFile.exists()) {
            finish();
        }
        Uri uri = Uri.parse("file://" + AppContext.getInstance().getFilesDir() + "/advices/" + language + "/" + currPage + "/page.htm");
        // The possibly wrapped page is written back, so the next call counts from it.
        AppContext.ThemePrefs.setIntPref(2131886120, currPage);
        webView.loadUrl(uri.toString());
    }

    ConnectivityReceiver connectivityReceiver;
    IntentFilter intentFilter;

    /**
     * False when there is no active network; true while it is connected or still connecting.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Reloads the banner on a connectivity change when a network is up, a banner exists and no
     * load started by loadAd is pending.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isNetworkAvailable = isNetworkAvailable();
            if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (isNetworkAvailable && adView != null && !adLoading) {
                    adView.loadAd(new AdRequest.Builder().build());
                }
            }
        }
    }
}
