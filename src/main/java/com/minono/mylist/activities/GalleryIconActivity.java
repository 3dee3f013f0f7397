/*
 * Shows a three-column grid of icon names listed from the app's "icons" asset folder and returns
 * the one the user taps to the calling activity. onCreate applies the stored theme and locale
 * before inflating the layout, picks a background and button style for that theme, fills the grid
 * through loadIcons, and adds a banner ad unless the caller asked for none. A tap on an icon
 * finishes with RESULT_OK and the name under "icon_name". Cancel finishes with RESULT_CANCELED.
 * adView and adContainer are set together in initAds, and onDestroy releases them.
 */
package com.minono.mylist.activities;

import app.cardlist.IconAdapter;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.minono.mylist.R;

import java.io.IOException;

import app.ui2.LocaleHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class GalleryIconActivity extends AppCompatActivity {

    /**
     * Stays null until initAds runs; onDestroy uses this null check to tell whether an ad was ever
     * created.
     */
    private AdView adView;
    private RelativeLayout adContainer;
    private RecyclerView iconGrid;


    /**
     * Converts the screen width from pixels to dp by dividing by density and truncating. For
     * example, 1080 px at density 2.75 gives 392 dp. That width sizes an anchored adaptive banner
     * for the current orientation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * The first argument is a theme attribute id and the second a color resource. The color
     * resource is used only when the current theme does not define the attribute. The TypedArray
     * is recycled before returning.
     */
    private int resolveThemeColor(int colorPrimaryDark, int color) {
        int[] attr = {colorPrimaryDark};
        TypedArray typedArray = getTheme().obtainStyledAttributes(attr);
        int result = typedArray.getColor(0, getResources().getColor(color));
        typedArray.recycle();
        return result;
    }

    private void initAds() {
        // The null guard makes repeat calls do nothing, so a second AdView is never added. The
        // container is emptied before the new view goes in.
        if (adView == null) {

            adView = new AdView(this);
            adContainer = (RelativeLayout) findViewById(R.id.ad_container);
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adView.setAdSize(getAdSize());
            adView.setAdUnitId(getString(R.string.ad_unit_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

    }


    /**
     * Ends the screen with RESULT_CANCELED and no result intent, so the caller receives no icon
     * name.
     */
    private void onCancelClicked(View view) {
        this.setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The caller reads the chosen name from the "icon_name" extra of the RESULT_OK intent.
     */
    private void onIconSelected(View view, int position, String iconFullName) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("icon_name", iconFullName);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * If listing the asset folder throws, the error text is shown in a snackbar, games stays null,
     * and the adapter is built with null.
     */
    private void loadIcons() {
        // Icon names from the assets folder, without the file extension
        String[] games = null;
        try {
            games = getAssets().list("icons");
        } catch (IOException e) {
            showMessage(e.getMessage());
        }
        // The null check in the loop condition skips stripping after a failed listing. replace
        // removes every ".jpg" in a name, so "cat.jpg" becomes "cat". Names with other extensions
        // keep them.
        for (int i = 0; games != null && i < games.length; i++) {
            games[i] = games[i].replace(".jpg", "");
        }

        // Create a grid layout with
        // three columns
        GridLayoutManager layoutManager
                = new GridLayoutManager(GalleryIconActivity.this, 3);

        // Set layoutManager as the
        // layoutManager of RecyclerView
        iconGrid.setLayoutManager(layoutManager);

        // Create an instance of adapter
        // and pass the required parameters
        IconAdapter adapter = new IconAdapter(GalleryIconActivity.this, games);
        // Forwards each selection to onIconSelected, which sets the result and finishes the
        // activity.
        adapter.setListener((view, position, iconFullName) -> {
            onIconSelected(view, position, iconFullName);
        });
        // Set adapter as the adapter of
        // RecyclerView
        iconGrid.setAdapter(adapter);


    }

    /**
     * An action button is added only when a listener is given. If the label is null or empty, it
     * defaults to "Action". Background and action colors come from theme attributes, with color
     * resources as fallbacks. The message text is always white.
     */
    public void showSnackbar(View view, String message,
                             CharSequence action, View.OnClickListener
                                     listener) {
        Snackbar snackbar = Snackbar.make(view, message,
                Snackbar.LENGTH_LONG);
        if (listener != null) {
            if (action == null || action.equals(""))
                action = "Action";
            snackbar.setAction(action, listener);
        }
        View snackbarLayout = snackbar.getView();
        snackbarLayout.setBackgroundColor(resolveThemeColor(R.attr.colorSnackbar,
                R.color.snackbar_background));
        TextView textView = (TextView) snackbarLayout
                .findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        TextView tv = (TextView) snackbarLayout
                .findViewById(R.id.snackbar_action);
        tv.setTextColor(resolveThemeColor(R.attr.colorSnackbarText,
                R.color.snackbar_action_text));
        snackbar.show();
    }

    public void showMessage(String message) {
        // Anchors the snackbar on the window's content root and adds no action.
        View parentLayout = findViewById(android.R.id.content);
        showSnackbar(parentLayout, message, null,
                null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView so that inflated views
        // use it. If resolving or applying the stored style name throws, the preference is reset
        // to the default AppTheme name and that theme is applied.
        try {
            int color = getResources().getIdentifier(
                    AppContext.Preferences.getStringPref(R.string.color_theme, getResources().getResourceName(R.style.AppTheme)), "style", getPackageName());
            setTheme(color);
        } catch (Exception e) {
            AppContext.Preferences.setStringPref(R.string.color_theme, getResources().getResourceName(R.style.AppTheme));
            setTheme(R.style.AppTheme);
        }
        LocaleHelper.applySavedLocale(this);

        super.onCreate(savedInstanceState);

        // Resolves the same stored style again so it can be compared with known style ids. Each
        // matched theme gets its own background pattern. Some themes also show the fab with a
        // matching drawable, and the glass theme rotates it 180 degrees. An id that matches no
        // branch keeps the layout's own background.
        int color = getResources().getIdentifier(
                AppContext.Preferences.getStringPref(R.string.color_theme, getResources().getResourceName(R.style.AppTheme)), "style", getPackageName());
        setContentView(R.layout.activity_gallery_icon);

        if (color == R.style.Dark1Theme) {
            findViewById(R.id.mainlayout).setBackgroundResource(R.drawable.pattern_dark1_bg);
        } else if (color == R.style.DarkTheme) {
            findViewById(R.id.mainlayout).setBackgroundResource(R.drawable.pattern_dark_bg);
            findViewById(R.id.fab).setVisibility(View.VISIBLE);
            findViewById(R.id.fab).setBackgroundResource(R.drawable.action_sys_dark);
        } else if (color == R.style.BlueTheme) {
            findViewById(R.id.mainlayout).setBackgroundResource(R.drawable.pattern_blue_bg);
            findViewById(R.id.fab).setVisibility(View.VISIBLE);
            findViewById(R.id.fab).setBackgroundResource(R.drawable.action_sys_blue);
        } else if (color == R.style.GreenTheme) {
            findViewById(R.id.mainlayout).setBackgroundResource(R.drawable.pattern_green_bg);
            findViewById(R.id.fab).setVisibility(View.VISIBLE);
            findViewById(R.id.fab).setBackgroundResource(R.drawable.action_sys_green);
        } else if (color == R.style.GlassTheme) {
            findViewById(R.id.mainlayout).setBackgroundResource(R.drawable.pattern_white_bg);
            findViewById(R.id.fab).setVisibility(View.VISIBLE);
            findViewById(R.id.fab).setBackgroundResource(R.drawable.action_sys_gray);
            findViewById(R.id.fab).setRotation(180);
        } else if (color == R.style.DefaultTheme) {
            findViewById(R.id.mainlayout).setBackgroundResource(R.drawable.pattern_default_bg);
        } else if (color == R.style.GrayTheme) {
            findViewById(R.id.mainlayout).setBackgroundResource(R.drawable.pattern_gray_bg);
        } else if (color == R.style.DarkYellowTheme) {
            findViewById(R.id.mainlayout).setBackgroundResource(R.drawable.pattern_dark_yellow_bg);
        } else if (color == R.style.DarkRedTheme) {
            findViewById(R.id.mainlayout).setBackgroundResource(R.drawable.pattern_dark_red_bg);
        } else if (color == R.style.RedTheme) {
            findViewById(R.id.mainlayout).setBackgroundResource(R.drawable.pattern_red_bg);
            findViewById(R.id.fab).setVisibility(View.VISIBLE);
            findViewById(R.id.fab).setBackgroundResource(R.drawable.action_sys_red);
        }
        //init background image according to the settings
        if (!AppContext.Preferences.getBooleanPref(R.string.background_image, true)) {
            // This runs after the theme branch, so turning the background_image preference off (it
            // defaults to on) clears any pattern chosen above.
            findViewById(R.id.mainlayout).setBackgroundResource(0);
        }


        // create id to RecyclerView from xml
        iconGrid = findViewById(R.id.gallery_grid);

        // To improve performance if we know
        // the size of RecyclerView won't change
        iconGrid.setHasFixedSize(true);

        // Must come after iconGrid is assigned, because loadIcons sets the grid's layout manager
        // and adapter.
        loadIcons();


        //Only load ads if they have not been removed
        if (!getIntent().getBooleanExtra("removedAds", false)) {
            // Ads load unless the caller sets the "removedAds" extra to true.
            initAds();
        }

        //load item text
        TextView itemText = findViewById(R.id.item_text);

        // Shows the "itemName" extra sent by the caller. If the extra is missing, getStringExtra
        // returns null.
        itemText.setText(getIntent().getStringExtra("itemName"));

        //Cancel select icon
        findViewById(R.id.btn_cancel).setOnClickListener((views) -> onCancelClicked(views));


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A non-null adView means initAds also set adContainer. The ad view is detached from its
        // container before it is destroyed.
        if (adView != null) {
            adContainer.removeAllViews();
            adView.destroy();
        }
    }
}
