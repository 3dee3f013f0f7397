/*
 * Lets the user edit a recipe text received in the recipe extra, under a title taken from the
 * recipe_name extra. The text goes back in a recipe extra with RESULT_OK when saved, or when
 * saving is confirmed on back. A banner ad is loaded or removed according to the remove-ads
 * callback. A connectivity receiver, active between onResume and onPause, retries the ad once the
 * network returns. Firebase sign-in state switches the subscription helper between listening and
 * not, and onDestroy releases the ad, the auth listener and the helper.
 */
package com.minono.mylist.activities;

import callbacks.OwnedProductsListener;

import app.firebase.sync.RemoveAdsSubscription;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.minono.mylist.R;

import app.sheets.MessageDialogBuilder;
import app.ui2.LocaleHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class RecipeActivity extends AppCompatActivity implements FirebaseAuth.AuthStateListener, OwnedProductsListener {

    private RelativeLayout adContainer;
    private AdView adView;
    private boolean adLoading;
    private EditText recipeEdit;
    private boolean edited;
    private RemoveAdsSubscription authHelper;
    IntentFilter connectivityFilter;
    ConnectivityReceiver connectivityReceiver;

    @Override
    public void onRemoveAdsChanged(boolean ads) {
        // A true flag means ads are to be removed. False loads a banner, which does nothing if one
        // already exists.
        if (ads) {
            removeAdView();
        } else {
            loadAd();
        }
    }

    /**
     * Remove ad Tile-View if it is loaded.
     */
    private void removeAdView() {
        // loadAd sets adContainer together with adView, so a non-null adView means the container
        // is set. Nulling adView lets a later loadAd build a fresh banner.
        if (adView != null) {
            adContainer.removeAllViews();
            adView.destroy();
            adView.setVisibility(View.GONE);
            adView = null;
        }
    }

    /**
     * Calculate banner size according to screen size
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Converts pixels to density-independent units for the adaptive banner: 1080 pixels at
        // density 2.625 gives 411.4, which the cast truncates to 411.
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Load the ad and add it to the Tile-View
     */
    private void loadAd() {
        // This guard keeps at most one AdView per activity.
        if (adView == null) {
            adView = new AdView(this);
            adContainer = (RelativeLayout) findViewById(R.id.adMobView);
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adView.setAdSize(getAdSize());
            String adID = getString(R.string.banner_ad_unit_id_home);
            adView.setAdUnitId(adID);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError val) {
                    super.onAdFailedToLoad(val);
                    adLoading = false;
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adLoading = false;
                }
            });
            // Set before the request and cleared by the listener on success or failure, so the
            // connectivity receiver can skip reloading while a request is pending.
            adLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
        // A signed-in user stops the subscription helper's listening, and signing out starts it
        // again.
        if (firebaseAuth.getCurrentUser() != null) {
            //user has logged in
            authHelper.stopListening();
        } else {
            authHelper.listen();
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean connected = isNetworkConnected();
            // Reloads only when a connectivity broadcast reports a connection, a banner exists and
            // no request is outstanding.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) && connected) {
                //network connection reestablished
                if (adView != null && !adLoading) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                }
            }
        }
    }

    /**
     * Check if there is a connection to the internet
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network. A network that is
        // still connecting also counts as connected here.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Get the color for the given theme attribute, falling back to the given color resource
     */
    public int getThemeColor(int attr, int defaultValue) {
        int[] attrs = new int[]{attr};
        // Resolves attr against the current theme, and uses the color resource defaultValue if the
        // theme doesn't define it. recycle returns the TypedArray to the shared pool, so it must
        // come after the read.
        TypedArray ta = getTheme().obtainStyledAttributes(attrs);
        int background = ta.getColor(0, getResources().getColor(defaultValue));
        ta.recycle();
        return background;
    }

    /**
     * Save and finish activity
     */
    private void saveAndFinish(DialogInterface dialog, int id) {
        // Sets the same result as the save button, then dismisses the dialog before finishing.
        Intent intent = new Intent();
        intent.putExtra("recipe", recipeEdit.getText().toString());
        setResult(Activity.RESULT_OK, intent);
        dialog.dismiss();
        finish();
    }

    /**
     * Handle back navigation event and ask for saving of text if it changed
     */
    @Override
    public void onBackPressed() {
        // The dialog appears only after the text has changed; unchanged text leaves through the
        // default back handling.
        if (edited) {
            MessageDialogBuilder builder = new MessageDialogBuilder(RecipeActivity.this, R.style.CustomDialogThemeAdvanced);
            builder.setTitle(R.string.Attention)
                    .setMessage(getString(R.string.dlg_msg_save_recipe) + "?")
                    .setPositiveButton(R.string.yes_save_recipe, (dialog, id) -> saveAndFinish(dialog, id))
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Finishing without setResult returns RESULT_CANCELED to the caller,
                            // which discards the edit.
                            RecipeActivity.this.finish();
                            dialogInterface.dismiss();
                        }
                    })
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Initialize the activity and the UI components
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            setTheme(getResources().getIdentifier(AppContext.ThemePrefs.getStringPref(R.string.pk_theme, getResources().getResourceName(R.style.AppTheme_Teal)), "style", getPackageName()));
        } catch (Exception e) {
            AppContext.ThemePrefs.setStringPref(R.string.pk_theme, getResources().getResourceName(R.style.AppTheme_Teal));
            setTheme(R.style.AppTheme_Teal);
        }
        LocaleHelper.applySavedLocale(this);
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so auth callbacks reach this activity for its
        // whole lifetime.
        FirebaseAuth.getInstance().addAuthStateListener(this);
        setContentView(R.layout.activity_recipe);

        // The filter and receiver are only built here. onResume registers them and onPause
        // unregisters them, so both must exist before the first onResume.
        connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new ConnectivityReceiver();

        authHelper = new RemoveAdsSubscription(this);

        recipeEdit = (EditText) findViewById(R.id.recipe);
        String text = getIntent().getStringExtra("recipe");
        recipeEdit.setText(text);
        // The watcher is attached after setText, so the initial recipe text does not count as an
        // edit. After that, any change sets edited.
        recipeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!edited) {
                    edited = true;
                }
            }
        });

        TextView titleText = (TextView) findViewById(R.id.name);
        text = getIntent().getStringExtra("recipe_name");
        titleText.setText(text);
        // This button finishes without a result and without the unsaved-changes prompt that back
        // shows.
        findViewById(2131296414).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Saving returns the current text at once, with no confirmation, whether or not anything
        // was edited.
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("recipe", recipeEdit.getText().toString());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FirebaseAuth.getInstance().removeAuthStateListener(this);
        // The banner is destroyed only if one still exists, because removeAdView may already have
        // cleared it.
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
        // Pairs with registerReceiver in onResume. Unregistering a receiver that isn't registered
        // throws IllegalArgumentException, so the two calls must stay balanced.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(connectivityReceiver, connectivityFilter);
    }
}
