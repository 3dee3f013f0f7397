/*
 * Drives the app's secondary screens under Robolectric by clicking their views, then checking the
 * URLs they load, the results they return, the preferences they save and the intents they start.
 * Each activity is opened through open(), which keeps its controller so tearDown can close them
 * newest first and restore the default locale that the language test changes. Tips reach the app
 * as a zip that publishAdvices builds and uploads to FirebaseStorage, and the tests expect each
 * page unpacked at advicesUrl. Flows that begin on AppStart or MainActivity go through follow(),
 * which opens each activity the app starts by itself.
 */
package com.minono.mylist.activities;

import static com.minono.mylist.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.storage.FirebaseStorage;
import com.minono.mylist.AppHost;
import com.minono.mylist.R;

import app.notify.AdvicesDownloadTask;
import app.sheets.ColorPickerSheet;
import app.sheets.IconPickerSheet;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SideScreensTest {

    /**
     * JUnit builds a new instance for each test method, so this holds the locale that was in force
     * before that test.
     */
    private final Locale startLocale = Locale.getDefault();
    /**
     * Controllers of the activities opened by open() and follow(), in the order they were opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        AppHost.setUpProviders(RuntimeEnvironment.getApplication());
    }

    /** Screens are closed, so none stays listening to the sign-in state other tests change. */
    @After
    public void tearDown() {
        // Newest first, so a screen opened from another one, such as AdvicesActivity reached from
        // MainActivity, closes before the screen that started it.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).close();
        }
        // Undoes the Locale.setDefault calls made by the language test.
        Locale.setDefault(startLocale);
    }

    /**
     * A null intent lets Robolectric build its own launch intent for the class. setup() takes the
     * activity from creation to resumed, and visible() makes its window visible, which checks such
     * as isShown depend on.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
        opened.add(controller);
        return controller.get();
    }

    /** Puts advices.zip (entries: folders and page.htm files) where the cloud storage serves it. */
    private static void publishAdvices(String... pages) throws Exception {
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "advices.zip");
        Set<String> folders = new HashSet<>();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String page : pages) {
                // The language is the text before the first slash, "en" for "en/1". A page without
                // a slash makes indexOf return -1, and substring then throws.
                String language = page.substring(0, page.indexOf('/'));
                // HashSet.add returns false for a language already seen, so "en/1" and "en/2"
                // write a single "en/" entry. A repeated entry name would make ZipOutputStream
                // throw a ZipException.
                if (folders.add(language)) {
                    out.putNextEntry(new ZipEntry(language + "/"));
                }
                // Each page gets its folder entry and then a page.htm holding its own name. For
                // example, "en/2" gives "en/2/" and "en/2/page.htm" with the body "<p>en/2</p>".
                out.putNextEntry(new ZipEntry(page + "/"));
                out.putNextEntry(new ZipEntry(page + "/page.htm"));
                out.write(("<p>" + page + "</p>").getBytes());
            }
        }
        // This runs after the try block has closed the stream, so the zip is complete before
        // putFile reads it.
        FirebaseStorage.getInstance().getReference().child("advices/advices.zip").putFile(Uri.fromFile(zip));
    }

    private static String advicesUrl(String page) {
        return "file://" + AppContext.getInstance().getFilesDir() + "/advices/" + page + "/page.htm";
    }

    private static String shownUrl(Activity advices) {
        // Robolectric's WebView shadow records the last URL loaded instead of rendering it, so
        // this returns the page the screen asked for.
        return shadowOf((WebView) advices.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void advicesDownloadedFromTheCloudArePagedThrough() throws Exception {
        publishAdvices("en/1", "en/2");
        // get() blocks until the task has finished, so the pages are unpacked before any screen
        // opens. The 7 passed in is what comes back below as pref_remote_config_ts.
        new AdvicesDownloadTask().execute(7L).get();
        idle();
        assertEquals(7L, AppContext.Preferences.getLongPref(R.string.pref_remote_config_ts, 0));

        AdvicesActivity advices = open(AdvicesActivity.class, null);
        assertEquals(advicesUrl("en/1"), shownUrl(advices));
        advices.findViewById(R.id.action_next_page_menu).performClick();
        assertEquals(advicesUrl("en/2"), shownUrl(advices));
        // Past the last page it starts again at the first.
        advices.findViewById(R.id.action_next_page_menu).performClick();
        assertEquals(advicesUrl("en/1"), shownUrl(advices));
        // Going back from the first page does not wrap: en/1 stays on screen, unlike going forward
        // past the last page.
        advices.findViewById(R.id.action_prev_page_menu).performClick();
        assertEquals(advicesUrl("en/1"), shownUrl(advices));

        // The box is shown checked while the hide flag is off; unticking it hides the tips.
        CheckBox box = advices.findViewById(R.id.checkbox_toggle);
        assertTrue(box.isChecked());
        // One click unticks the box, and the screen stores that as pref_hide_advices set to true.
        box.performClick();
        assertTrue(AppContext.Preferences.getBooleanPref(R.string.pref_hide_advices, false));

        // The next visit goes on from the page shown last.
        AdvicesActivity again = open(AdvicesActivity.class, null);
        // The last page shown was en/1, so the new screen opens one page on, at en/2.
        assertEquals(advicesUrl("en/2"), shownUrl(again));
        // The box is unchecked because the hide flag set above is read back.
        assertFalse(((CheckBox) again.findViewById(R.id.checkbox_toggle)).isChecked());
        again.findViewById(R.id.button_back).performClick();
        assertTrue(again.isFinishing());
    }

    /** Opens each activity the app starts by itself, as AppHost.follow does, closed after the test. */
    private Activity follow(Activity activity) throws Exception {
        Intent next;
        // Each intent that AppHost.nextStarted hands out is opened through open(). When it returns
        // null, the loop yields the newest screen, or the argument itself if nothing was started.
        while ((next = AppHost.nextStarted(RuntimeEnvironment.getApplication())) != null) {
            // This needs explicit intents, since an implicit one has a null getComponent(). A
            // class that is not an Activity makes asSubclass throw a ClassCastException.
            activity = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        return activity;
    }

    /** The popup menu shown last. */
    private static ListView optionsMenu() {
        // Takes the newest PopupWindow the application has shown. The loop then follows first
        // children down, so the ListView must lie on that first-child path.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        while (!(content instanceof ListView)) {
            content = ((ViewGroup) content).getChildAt(0);
        }
        return (ListView) content;
    }

    /**
     * Searches the adapter linearly by item id. A missing id fails with an AssertionError that
     * names it, instead of returning null.
     */
    private static MenuItem menuEntry(ListView menu, int id) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == id) {
                return (MenuItem) menu.getAdapter().getItem(i);
            }
        }
        throw new AssertionError("no menu entry " + id);
    }

    /** What the Remote Config console publishes for the app, where its stand-in reads it. */
    private static void publishRemoteConfig(String json) throws Exception {
        // FileOutputStream truncates the file, so each call replaces the whole published config;
        // writing "{}" clears it.
        try (FileOutputStream out = new FileOutputStream(new File(
                FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firebase-remoteconfig.json"))) {
            out.write(json.getBytes());
        }
    }

    @Test
    public void tipsAndDefaultThemePublishedInRemoteConfigArriveFromTheStart() throws Exception {
        publishAdvices("en/1", "en/2");
        publishRemoteConfig("{\"pref_remote_config_ts\": 9, \"pref_theme_remote\": \"com.minono.mylist:style/AppThemeGrass\"}");
        try {
            // Same first-start path as StartTest: choose option two, close the sheet, then follow
            // on to MainActivity.
            Activity start = open(AppStart.class, null);
            start.findViewById(R.id.option_two).performClick();
            start.findViewById(R.id.hide_bottom_sheet).performClick();
            MainActivity main = (MainActivity) follow(start);
            // Polls at most 250 times, idling and sleeping 20 ms each round, which caps the sleep
            // at about five seconds. It stops as soon as the timestamp preference leaves its
            // default of 0.
            for (int i = 0; i < 250 && AppContext.Preferences.getLongPref(R.string.pref_remote_config_ts, 0) == 0; i++) {
                idle();
                Thread.sleep(20);
            }
            assertEquals(9L, AppContext.Preferences.getLongPref(R.string.pref_remote_config_ts, 0));
            // getResourceName gives package:type/entry, here
            // "com.minono.mylist:style/AppThemeGrass", so the theme key is stored exactly as it
            // was published.
            assertEquals(RuntimeEnvironment.getApplication().getResources().getResourceName(R.style.AppThemeGrass),
                    AppContext.Preferences.getStringPref(R.string.pref_theme_key, ""));

            // Acts as a tap on the drawer's tips item; follow then opens the AdvicesActivity that
            // this starts.
            main.binding.navigationView.getMenu().performIdentifierAction(R.id.nav_advices, 0);
            AdvicesActivity advices = (AdvicesActivity) follow(main);
            // This test never runs AdvicesDownloadTask, so the en/1 page here was fetched by the
            // app once timestamp 9 arrived.
            assertEquals(advicesUrl("en/1"), shownUrl(advices));
            assertEquals(main.getString(R.string.advices_show), ((CheckBox) advices.findViewById(R.id.checkbox_toggle)).getText().toString());

            // The list's options menu reads as the drawer where both do the same: settings, tips.
            main.findViewById(R.id.sortingTitle).performClick();
            idle();
            ListView options = optionsMenu();
            Menu drawer = main.binding.navigationView.getMenu();
            assertEquals(drawer.findItem(R.id.nav_settings).getTitle(), menuEntry(options, 13).getTitle());
            // Clicks the entry whose title matches the drawer's tips item. If none matches,
            // nothing is clicked and the follow check below fails.
            for (int i = 0; i < options.getAdapter().getCount(); i++) {
                if (drawer.findItem(R.id.nav_advices).getTitle().equals(((MenuItem) options.getAdapter().getItem(i)).getTitle())) {
                    options.performItemClick(null, i, options.getAdapter().getItemId(i));
                }
            }
            assertTrue(follow(main) instanceof AdvicesActivity);
        } finally {
            // Sits in finally so that a failed assertion still clears timestamp 9 and the theme
            // for later tests.
            publishRemoteConfig("{}");
        }
    }

    @Test
    public void advicesUseTheDeviceLanguageWhenItHasPagesElseEnglishAndCloseWithoutAny() throws Exception {
        // Nothing has been downloaded yet, so the screen has no pages in any language.
        AdvicesActivity none = open(AdvicesActivity.class, null);
        assertTrue(none.isFinishing());

        publishAdvices("en/1", "de/1");
        new AdvicesDownloadTask().execute(7L).get();
        idle();
        // The screen picks its language from the JVM default locale.
        Locale.setDefault(Locale.GERMAN);
        AdvicesActivity german = open(AdvicesActivity.class, null);
        assertEquals(advicesUrl("de/1"), shownUrl(german));
        Locale.setDefault(Locale.FRENCH);
        // The zip has no "fr" folder, so the French locale falls back to en.
        AdvicesActivity french = open(AdvicesActivity.class, null);
        assertEquals(advicesUrl("en/1"), shownUrl(french));
    }

    /**
     * Shows an IconPickerSheet for the item "Milk" with uid "item-1", ads removed and both icon
     * names empty. It then idles so that the sheet's view exists before callers use getView().
     */
    private IconPickerSheet showIconSheet(AppCompatActivity host) {
        IconPickerSheet sheet = new IconPickerSheet();
        Bundle args = new Bundle();
        args.putBoolean("removedAds", true);
        args.putString("itemName", "Milk");
        args.putString("iconName", "");
        args.putString("iconNameCloud", "");
        args.putString("uid", "item-1");
        sheet.setArguments(args);
        sheet.show(host.getSupportFragmentManager(), null);
        idle();
        return sheet;
    }

    @Test
    public void bundledIconPickedInTheGalleryComesBackToTheIconSheet() throws Exception {
        // A bare AppCompatActivity serves as host, giving the sheet a support FragmentManager and
        // an activity to start other screens from.
        AppCompatActivity host = open(AppCompatActivity.class, null);
        IconPickerSheet sheet = showIconSheet(host);
        String[] picked = new String[1];
        sheet.setIconListener(name -> picked[0] = name);
        sheet.getView().findViewById(R.id.item_icons).performClick();
        // The shadow records the sheet's startActivityForResult instead of launching it, so the
        // request can be checked and then opened by hand.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(GalleryIconActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("Milk", request.intent.getStringExtra("itemName"));

        // Opened with the same intent, so the gallery sees the itemName the sheet passed.
        GalleryIconActivity gallery = open(GalleryIconActivity.class, request.intent);
        assertEquals("Milk", ((TextView) gallery.findViewById(R.id.item_text)).getText().toString());
        // There is no banner because the sheet was given removedAds true; the cancel test passes
        // false and finds one child.
        assertEquals(0, ((ViewGroup) gallery.findViewById(R.id.ad_container)).getChildCount());
        RecyclerView grid = gallery.findViewById(R.id.gallery_grid);
        assertEquals(gallery.getAssets().list("icons").length, grid.getAdapter().getItemCount());
        // getChildAt(1) is the second laid-out cell, so the grid must have laid out at least two
        // children.
        grid.getChildAt(1).performClick();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        String iconName = shadowOf(gallery).getResultIntent().getStringExtra("icon_name");
        // The result carries the icon's asset file name without its ".jpg" extension.
        assertTrue(Arrays.asList(gallery.getAssets().list("icons")).contains(iconName + ".jpg"));

        // Hands the gallery's result back to the host for the recorded request, and the host
        // passes it on to the sheet that asked.
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        idle();
        // Saving reports the chosen name through the listener set above.
        sheet.getView().findViewById(R.id.button_save).performClick();
        idle();
        assertEquals(iconName, picked[0]);
    }

    @Test
    public void cameraChosenBeforeItsPermissionWasEverAskedAsksForIt() {
        AppCompatActivity host = open(AppCompatActivity.class, null);
        IconPickerSheet sheet = showIconSheet(host);
        // No permission has ever been asked in this test, so choosing the camera leads to a
        // permission request through the host.
        sheet.getView().findViewById(R.id.item_camera).performClick();
        idle();
        assertEquals(Manifest.permission.CAMERA, shadowOf(host).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** The device gallery's photo is scaled into the sheet's temp file and decoded for its preview. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoPickedFromTheDeviceGalleryShowsInTheIconSheet() throws Exception {
        // NATIVE graphics mode makes Bitmap compress and decode do real work, so the preview has
        // real pixel sizes.
        AppCompatActivity host = open(AppCompatActivity.class, null);
        IconPickerSheet sheet = showIconSheet(host);
        sheet.getView().findViewById(R.id.item_gallery).performClick();
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());

        File photo = new File(host.getCacheDir(), "photo.jpg");
        // A 600×400 picture, saved as a JPEG at quality 90, serves as the user's photo.
        Bitmap picture = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        ImageView preview = sheet.getView().findViewById(R.id.view_src);
        // The preview is 600 wide, so this 600×400 photo keeps its width through the scaling.
        assertEquals(600, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void galleryCancelReturnsNothingAndShowsTheBannerUnlessAdsAreRemoved() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryIconActivity.class)
                .putExtra("itemName", "Milk").putExtra("removedAds", false);
        GalleryIconActivity gallery = open(GalleryIconActivity.class, intent);
        // With removedAds false, one child is added to ad_container; with true there are none.
        assertEquals(1, ((ViewGroup) gallery.findViewById(R.id.ad_container)).getChildCount());
        gallery.findViewById(R.id.btn_cancel).performClick();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());
        assertNull(shadowOf(gallery).getResultIntent());
    }

    @Test
    public void webPhotoSearchWithoutNetworkShowsTheItemAndOnlyTheLoadingCellThenCancels() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InternetPhotoActivity.class)
                .putExtra("itemName", "Milk").putExtra("removedAds", false);
        InternetPhotoActivity photos = open(InternetPhotoActivity.class, intent);
        assertEquals("Milk", ((TextView) photos.findViewById(R.id.category)).getText().toString());
        assertEquals("Milk", ((TextView) photos.findViewById(R.id.query)).getText().toString());
        assertEquals(1, ((ViewGroup) photos.findViewById(R.id.adContainer)).getChildCount());
        // Opening with ads counted once, taking the photo-search counter from 0 to 1.
        assertEquals(1, AppContext.Preferences.getIntPref(R.string.pref_key_number_of_photo_searches, 0));

        idle();
        RecyclerView grid = photos.findViewById(R.id.photoList);
        // Without a network no photo arrives, so the only item is the loading cell, with its
        // progress bar showing.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.loadingProgressBar).getVisibility());

        photos.findViewById(R.id.cancelPhotoButton).performClick();
        assertTrue(photos.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(photos).getResultCode());
    }

    @Test
    public void webPhotoSearchCountsOpensOnlyWithAdsAndGoesOnWhenNoAdFills() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InternetPhotoActivity.class)
                .putExtra("itemName", "Milk").putExtra("removedAds", true);
        // With ads removed, no banner is added and the open is not counted.
        InternetPhotoActivity noAds = open(InternetPhotoActivity.class, intent);
        assertEquals(0, ((ViewGroup) noAds.findViewById(R.id.adContainer)).getChildCount());
        assertEquals(0, AppContext.Preferences.getIntPref(R.string.pref_key_number_of_photo_searches, 0));

        // putExtra replaces the earlier value, so the same intent now asks for ads.
        intent.putExtra("removedAds", false);
        InternetPhotoActivity photos = null;
        // Each of the four opens is counted, and photos keeps the last screen.
        for (int i = 0; i < 4; i++) {
            photos = open(InternetPhotoActivity.class, intent);
        }
        assertEquals(4, AppContext.Preferences.getIntPref(R.string.pref_key_number_of_photo_searches, 0));
        // The fourth open asks for an ad; none fills here, so the search just goes on.
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(photos.isFinishing());
    }

    @Test
    public void moreAppsOpensTheStorePageAndFallsBackToTheWebStore() {
        MoreAppsActivity more = open(MoreAppsActivity.class, null);
        idle();
        RecyclerView grid = more.findViewById(R.id.recycler);
        grid.getChildAt(0).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call sees only the
        // second tap's intent.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.bubbles", store.getDataString());

        // No store app on the device: the web page opens instead.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.bubbles"));
        // The browser is registered for the https intent only, so the market intent still has no
        // handler.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // that nothing resolves. The market intent therefore fails, and the screen must fall back
        // to the web address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        grid.getChildAt(0).performClick();
        assertEquals(web.getData(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());

        more.findViewById(R.id.back).performClick();
        assertTrue(more.isFinishing());
    }

    @Test
    public void privacyPolicyShowsTheBundledPageAndOpensOtherLinksOutside() {
        PrivacyActivity privacy = open(PrivacyActivity.class, null);
        WebView page = privacy.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/privacy_policy", shadowOf(page).getLastLoadedUrl());

        WebViewClient client = shadowOf(page).getWebViewClient();
        // Google's privacy link returns false, so the WebView loads it in place and no activity
        // starts.
        assertFalse(client.shouldOverrideUrlLoading(page, "https://www.google.com/policies/privacy"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Returning true keeps this link out of the WebView; an ACTION_VIEW intent opens it
        // instead.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://example.com/terms"));
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/terms", link.getDataString());

        privacy.findViewById(R.id.back).performClick();
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void colourSheetStartsFromTheGivenColourAndReturnsThePickedSwatch() {
        AppCompatActivity host = open(AppCompatActivity.class, null);
        Integer[] picked = new Integer[1];
        ColorPickerSheet sheet = new ColorPickerSheet();
        Bundle args = new Bundle();
        args.putString("message", "Priority:\nDairy");
        // rgb(10, 20, 30): the red bar must read 10 and the blue bar 30.
        args.putInt("color", Color.rgb(10, 20, 30));
        sheet.setArguments(args);
        sheet.setColorListener(color -> picked[0] = color);
        sheet.show(host.getSupportFragmentManager(), null);
        idle();

        View view = sheet.getView();
        assertEquals("Priority:\nDairy", ((TextView) view.findViewById(R.id.item_name)).getText().toString());
        assertEquals(10, ((SeekBar) view.findViewById(R.id.red_progress)).getProgress());
        assertEquals(30, ((SeekBar) view.findViewById(R.id.blue_progress)).getProgress());

        GridView swatches = view.findViewById(R.id.swatches);
        swatches.performItemClick(null, 0, 0);
        view.findViewById(R.id.confirm_button).performClick();
        idle();
        int[] red = host.getResources().getIntArray(R.array.swatch_red_colors);
        int[] green = host.getResources().getIntArray(R.array.swatch_green_colors);
        int[] blue = host.getResources().getIntArray(R.array.swatch_blue_colors);
        // The first swatch's colour is built from index 0 of the three resource arrays.
        assertEquals(Color.rgb(red[0], green[0], blue[0]), (int) picked[0]);
        assertNull(sheet.getDialog());

        // No colour yet: the sheet starts from grey; going back reports nothing.
        picked[0] = null;
        ColorPickerSheet fresh = new ColorPickerSheet();
        // An empty bundle has no "color" key, so the sheet starts from md_grey_500, and the green
        // bar shows that colour's green part.
        fresh.setArguments(new Bundle());
        fresh.setColorListener(color -> picked[0] = color);
        fresh.show(host.getSupportFragmentManager(), null);
        idle();
        int grey = host.getResources().getColor(R.color.md_grey_500);
        assertEquals(Color.green(grey), ((SeekBar) fresh.getView().findViewById(R.id.green_progress)).getProgress());
        // Back closes the sheet without calling the listener, so picked stays null.
        fresh.getView().findViewById(R.id.back_button).performClick();
        idle();
        assertNull(picked[0]);
    }
}
