/*
 * Robolectric tests that drive the settings screen and the theme picker through their views, then
 * check what lands in the app's preferences and what the next screens show. Every screen is opened
 * through start or open, which record its controller in opened so tearDown can close it. setUp and
 * tearDown both sign out, so each test begins signed out. Screens the app starts are opened by
 * follow, which takes each intent AppHost reports as started. Bottom sheets are found with shown,
 * views by their exact text with withText, and list dialogs are answered with pickInLatestDialog.
 */
package com.minono.mylist.activities;

import static com.minono.mylist.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.minono.mylist.AppHost;
import com.minono.mylist.R;

import app.sheets.CurrencySheet;
import app.sheets.OptionSheet;

import prefs.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndThemesTest {

    /**
     * Read when the test instance is made, before any test changes the JVM default locale, so
     * tearDown can restore it after the language test.
     */
    private final Locale startLocale = Locale.getDefault();
    /**
     * Every controller built by start, in opening order; the currency test's recreate reaches the
     * settings controller through index 0 because it was opened first.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // Providers are set up on the Robolectric application before any screen is built; signOut
        // then clears any user left signed in.
        AppHost.setUpProviders(RuntimeEnvironment.getApplication());
        signOut();
    }

    /** Screens are closed, so none stays listening to the sign-in state the next test changes. */
    @After
    public void tearDown() {
        // Closed last-first, so the screen opened most recently goes before the one that opened
        // it.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).close();
        }
        signOut();
        Locale.setDefault(startLocale);
    }

    /**
     * Signs out only when there is a current user, then calls idle before the test goes on; with
     * no user it does nothing.
     */
    private static void signOut() {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseAuth.getInstance().signOut();
            idle();
        }
    }

    /**
     * setup() creates, starts and resumes the activity, and visible() attaches its window so views
     * are measured; the controller is recorded before it is returned.
     */
    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
        opened.add(controller);
        return controller;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return start(type, intent).get();
    }

    private SettingsActivity openSettings() {
        return open(SettingsActivity.class, null);
    }

    /**
     * The caller's canonical class name goes in the activity_name_from extra, which decides where
     * back and home lead; with null the extra is left out, and the last back test expects
     * MainActivity then.
     */
    private ThemesActivity openThemes(Class<? extends Activity> from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemesActivity.class);
        if (from != null) {
            intent.putExtra("activity_name_from", from.getCanonicalName());
        }
        return open(ThemesActivity.class, intent);
    }

    /** As AppHost.follow: opens each screen the app started, from the given one on; returns the last. */
    private Activity follow(Activity activity) throws Exception {
        Intent next;
        // Loops until AppHost reports no more started intents; each target class is loaded by name
        // and opened with the reported intent itself, so its extras reach the new screen. With
        // nothing started, the given activity is returned unchanged.
        while ((next = AppHost.nextStarted(RuntimeEnvironment.getApplication())) != null) {
            activity = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        return activity;
    }

    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        // Idles first so pending show or dismiss transactions are committed; the first fragment of
        // the type is returned, or null, which the currency test uses to show the sheet closed.
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        // Depth-first search for a TextView whose text equals the string exactly; contentEquals
        // compares characters, so styled text still matches. Returns null when no view in the tree
        // matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void pickInLatestDialog(int position) {
        // Assumes the latest dialog is an AlertDialog with a list; the position is passed as the
        // row id too.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(null, position, position);
        idle();
    }

    /** The grid card (the recycler's child) whose name is the given text. */
    private static View card(ThemesActivity themes, String name) {
        RecyclerView grid = themes.findViewById(R.id.theme_recycler);
        idle();
        // If the card is not among the bound views, one scroll to the last position and a second
        // search follow; a name found by neither leaves view null and the climb below fails.
        View view = withText(grid, name);
        if (view == null) {
            grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
            idle();
            view = withText(grid, name);
        }
        // Climbs from the matched text up to the card, the view whose parent is the RecyclerView
        // itself.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The Google sign-in the device would do, as the Firebase Auth stand-in takes it. */
    private static void signIn() {
        AppHost.signIn("theme-buyer", "ann@example.com", "Ann");
    }

    private static View inLatestDialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void currencyPickedInTheSheetIsStoredShownAndCheckedNextTime() {
        SettingsActivity settings = openSettings();
        // Before any pick, the label shows the US dollar.
        assertEquals("USD - US Dollar", text(settings, R.id.currency_selected));

        settings.findViewById(R.id.choice_default_currency).performClick();
        CurrencySheet sheet = shown(settings, CurrencySheet.class);
        View euro = withText(sheet.getView(), "EUR - Euro");
        ((View) euro.getParent()).performClick();
        idle();

        // The default "0" is not a currency code, so the assertion shows the pick was written.
        assertEquals("EUR", AppContext.Preferences.getStringPref(R.string.defaultCurrency, "0"));
        assertEquals("EUR - Euro", text(settings, R.id.currency_selected));
        // The item editor and the list read the same setting under their own names.
        assertEquals("EUR", AppContext.Preferences.getStringPref(R.string.key_currency, "0"));
        // The sheet closes once a currency is picked.
        assertNull(shown(settings, CurrencySheet.class));

        settings.findViewById(R.id.choice_default_currency).performClick();
        sheet = shown(settings, CurrencySheet.class);
        // Opened again, the sheet checks the row of the stored currency and no longer the
        // dollar's.
        View row = (View) withText(sheet.getView(), "EUR - Euro").getParent();
        assertTrue(((CheckBox) row.findViewById(R.id.color_value)).isChecked());
        row = (View) withText(sheet.getView(), "USD - US Dollar").getParent();
        assertFalse(((CheckBox) row.findViewById(R.id.color_value)).isChecked());

        // A turn of the screen builds the open sheet anew, and it still lists the currencies.
        opened.get(0).recreate();
        // After recreate the controller holds a new activity, so the sheet is looked up in that
        // one.
        sheet = shown((SettingsActivity) opened.get(0).get(), CurrencySheet.class);
        assertTrue(withText(sheet.getView(), "EUR - Euro").isShown());
    }

    @Test
    public void interfaceChosenInTheOptionSheetRestartsTheListInThatMode() throws Exception {
        SettingsActivity settings = openSettings();
        assertEquals("List", text(settings, R.id.interface_selected));

        settings.findViewById(R.id.choice_interface).performClick();
        OptionSheet sheet = shown(settings, OptionSheet.class);
        // The second option is checked at first, matching the "List" label and the default of 2
        // read below.
        assertTrue(((CheckBox) sheet.getView().findViewById(R.id.cb_option_2)).isChecked());
        // The first option is picked, then confirmed with the select button.
        sheet.getView().findViewById(R.id.txt_1).performClick();
        sheet.getView().findViewById(R.id.btn_select).performClick();

        // The default 2 differs from the expected 1, so the value must have been written.
        assertEquals(1, AppContext.Preferences.getIntPref(R.string.UserInterface, 2));
        // A new interface finishes settings and starts the list screen, which in mode 1 shows no
        // bottom navigation.
        assertTrue(settings.isFinishing());
        Activity main = follow(settings);
        assertTrue(main instanceof MainActivity);
        assertEquals(View.GONE, ((MainActivity) main).binding.bottomNavigation.getVisibility());
    }

    @Test
    public void languagePickedIsAppliedToTheRecreatedScreenAndLaterScreens() {
        ActivityController<SettingsActivity> controller = start(SettingsActivity.class, null);
        SettingsActivity settings = controller.get();
        assertEquals("English", text(settings, R.id.language_selected));

        settings.findViewById(R.id.choice_language).performClick();
        // Position 3 of the language dialog is the entry the assertions below expect to be German.
        pickInLatestDialog(3);

        assertEquals("de", AppContext.Preferences.getStringPref(R.string.selected_language, ""));
        assertEquals("de", Locale.getDefault().getLanguage());
        // The screen is rebuilt (recreate) and shows the language in its own tongue.
        assertTrue(settings.isDestroyed());
        SettingsActivity rebuilt = controller.get();
        assertEquals("Deutsch", text(rebuilt, R.id.language_selected));
        assertEquals("de", rebuilt.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Later screens apply it too.
        PrivacyActivity next = open(PrivacyActivity.class, null);
        assertEquals("de", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void interfaceLanguageAndThemeModeAreStoredAndShownWhenTheScreenOpensAgain() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.choice_language_ui).performClick();
        // Position 5 of this dialog gives Français, and position 2 of the theme mode dialog gives
        // the time-based mode.
        pickInLatestDialog(5);
        assertEquals("Français", text(settings, R.id.choice_language_ui_selected));

        settings.findViewById(R.id.choice_theme_mode).performClick();
        pickInLatestDialog(2);
        assertEquals(settings.getString(R.string.switch_theme_time), text(settings, R.id.theme_mode_selected));
        // Following the system theme is on, and dark mode is off; its default true shows it was
        // written.
        assertTrue(AppContext.Preferences.getBooleanPref(R.string.setFollowSystemTheme, false));
        assertFalse(AppContext.Preferences.getBooleanPref(R.string.DarkMode, true));

        SettingsActivity again = openSettings();
        assertEquals("Français", text(again, R.id.choice_language_ui_selected));
        assertEquals(settings.getString(R.string.switch_theme_time), text(again, R.id.theme_mode_selected));
    }

    @Test
    public void switchesAreStoredAndShownWhenTheScreenOpensAgain() {
        SettingsActivity settings = openSettings();
        // switches[i] is stored under keys[i]; the two arrays must stay the same length and in the
        // same order.
        int[] switches = {R.id.setting_switch_list_single, R.id.setting_switch_toast, R.id.setting_switch_fast_add,
                R.id.setting_switch_fragment_filters, R.id.setting_switch_filters_inline};
        int[] keys = {R.string.Settings_setListSingle, R.string.Settings_Notifications_Toast,
                R.string.Settings_Notifications, R.string.ExpandableFragmentOfCategoriesAtSearch,
                R.string.SettingsSearchSplit};
        boolean[] before = new boolean[switches.length];
        for (int i = 0; i < switches.length; i++) {
            SwitchCompat s = settings.findViewById(switches[i]);
            before[i] = s.isChecked();
            s.performClick();
            // Reading with the old state as the default means a missing write fails the check.
            assertEquals(!before[i], AppContext.Preferences.getBooleanPref(keys[i], before[i]));
        }
        // This runs after the loop has turned toasts on, the state in which the next test shows
        // save-on-hold enabled.
        settings.findViewById(R.id.setting_save_on_hold).performClick();
        assertTrue(AppContext.Preferences.getBooleanPref(R.string.Settings_SaveOnHold, false));

        // A new screen reads every flipped value back from the preferences.
        SettingsActivity again = openSettings();
        for (int i = 0; i < switches.length; i++) {
            assertEquals(!before[i], ((SwitchCompat) again.findViewById(switches[i])).isChecked());
        }
        assertTrue(((SwitchCompat) again.findViewById(R.id.setting_save_on_hold)).isChecked());
    }

    @Test
    public void dependentSwitchesFollowEachOther() {
        SettingsActivity settings = openSettings();
        SwitchCompat toast = settings.findViewById(R.id.setting_switch_toast);
        SwitchCompat saveOnHold = settings.findViewById(R.id.setting_save_on_hold);
        SwitchCompat listAnimation = settings.findViewById(R.id.setting_switch_sync_list);
        SwitchCompat fullAnimation = settings.findViewById(R.id.setting_switch_animation);
        SwitchCompat preTouch = settings.findViewById(R.id.setting_switch_pretouch);

        // Save-on-hold can be changed only while toasts are on.
        assertFalse(saveOnHold.isEnabled());
        toast.performClick();
        assertTrue(saveOnHold.isEnabled());

        // List animation off: full animation off and locked, pre-touch forced on.
        fullAnimation.performClick();
        // Pre-touch is set off first, so that forcing it on afterwards can be seen.
        preTouch.setChecked(false);
        // List animation starts on; the click below turns it off.
        assertTrue(listAnimation.isChecked());
        listAnimation.performClick();
        assertFalse(fullAnimation.isChecked());
        assertFalse(fullAnimation.isEnabled());
        assertTrue(preTouch.isChecked());
        assertFalse(AppContext.Preferences.getBooleanPref(R.string.Settings_listAnimationFull, true));
        assertTrue(AppContext.Preferences.getBooleanPref(R.string.PreTouch, false));

        // Pre-touch off: list animation forced back on.
        preTouch.performClick();
        assertTrue(listAnimation.isChecked());
        assertTrue(fullAnimation.isEnabled());
        assertTrue(AppContext.Preferences.getBooleanPref(R.string.Settings_listAnimation, false));
        assertFalse(AppContext.Preferences.getBooleanPref(R.string.PreTouch, true));
    }

    @Test
    public void textSizeSnapsToTwoSpStepsAndRescalesTheScreen() {
        SettingsActivity settings = openSettings();
        SeekBar seekBar = settings.findViewById(R.id.text_size_seekbar);
        // The default text size sits at progress 14.
        assertEquals(14, seekBar.getProgress());

        // Each row is the value set, the progress after snapping and the stored size in sp.
        // Progress snaps to a multiple of 14, and each step adds 2 sp to 14 sp: 20 drops to 14 (16
        // sp), 22 rises to 28 (18 sp), 6 falls to 0 (14 sp), and 30 ends at 28.
        int[][] cases = {{30, 28, 18}, {20, 14, 16}, {6, 0, 14}, {22, 28, 18}};
        for (int[] c : cases) {
            seekBar.setProgress(c[0]);
            assertEquals(c[1], seekBar.getProgress());
            assertEquals(c[2], AppContext.Preferences.getIntPref(R.string.ui_scale, 0));
            // The label's size in pixels is the stored sp times the display's scaledDensity, with
            // a 0.01 px tolerance.
            assertEquals(c[2] * settings.getResources().getDisplayMetrics().scaledDensity,
                    ((TextView) settings.findViewById(R.id.currency_selected)).getTextSize(), 0.01f);
        }

        SettingsActivity again = openSettings();
        // A new screen starts from the last stored size, 18 sp, at progress 28, and scales its
        // other labels too.
        assertEquals(28, ((SeekBar) again.findViewById(R.id.text_size_seekbar)).getProgress());
        assertEquals(18 * again.getResources().getDisplayMetrics().scaledDensity,
                ((TextView) again.findViewById(R.id.language_selected)).getTextSize(), 0.01f);
    }

    @Test
    public void freeThemePickedFromSettingsIsStoredAndAppliedWhenSettingsComesBack() throws Exception {
        SettingsActivity settings = openSettings();
        // Before any pick the settings screen uses the green dark theme.
        assertEquals(R.style.AppThemeGreenDark, (int) shadowOf(settings).callGetThemeResId());

        settings.findViewById(R.id.choice_theme).performClick();
        Activity themes = follow(settings);
        assertTrue(themes instanceof ThemesActivity);
        // The theme picker is told that settings called it.
        assertEquals(SettingsActivity.class.getCanonicalName(), themes.getIntent().getStringExtra("activity_name_from"));

        card((ThemesActivity) themes, "Default").performClick();

        // The preference stores the style's resource name, not its numeric id.
        assertEquals(themes.getResources().getResourceName(R.style.AppTheme),
                AppContext.Preferences.getStringPref(R.string.theme_resource_id, ""));
        Activity back = follow(themes);
        assertTrue(back instanceof SettingsActivity);
        // Back in settings, the picked style is the activity's theme.
        assertEquals(R.style.AppTheme, (int) shadowOf(back).callGetThemeResId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lockedThemeIsUnlockedThroughTheRewardedAdPathAndAppliedToTheList() throws Exception {
        ThemesActivity themes = openThemes(MainActivity.class);
        View cyber = card(themes, "Cyber");
        // The Cyber card starts locked.
        assertEquals(View.VISIBLE, cyber.findViewById(R.id.card_locked).getVisibility());
        // The lock shows on the theme's card: the middle of its body.
        assertTrue(standsOut(themes, cyber.findViewById(R.id.card_locked), 0.5f, 0.625f));

        cyber.performClick();
        idle();
        // Tapping a locked card asks to watch an ad; its positive button goes on.
        assertEquals(themes.getString(R.string.dialog_purchase_theme_message),
                ((TextView) inLatestDialog(R.id.alert_message)).getText().toString());
        inLatestDialog(R.id.positive_button).performClick();
        idle();

        // No ad fills here: the "no fill" answer lets the theme unlock without one.
        assertTrue(PreferenceHelper.getPrefs(themes).getBoolean(themes.getResources().getResourceName(R.style.CyberTheme), false));
        cyber = card(themes, "Cyber");
        assertEquals(View.GONE, cyber.findViewById(R.id.card_locked).getVisibility());
        // Unlocking leaves the picker open and starts no screen.
        assertNull(AppHost.nextStarted(RuntimeEnvironment.getApplication()));

        // Tapping the now unlocked card applies the theme and goes back to the caller,
        // MainActivity.
        cyber.performClick();
        Activity main = follow(themes);
        assertTrue(main instanceof MainActivity);
        assertEquals(R.style.CyberTheme, (int) shadowOf(main).callGetThemeResId());
        // The add button shows on the theme's background: its body, left of its icon, beside it.
        assertTrue(standsOut(main, ((MainActivity) main).binding.addFab, 0.2f, 0.5f));
    }

    /**
     * Whether the screen draws the view's point (fx, fy as fractions of its size) clearly apart
     * from the background just left of the view.
     */
    private static boolean standsOut(Activity activity, View view, float fx, float fy) {
        // The whole window is drawn into a bitmap, so what is compared is what the screen shows,
        // overlaps included.
        View screen = activity.getWindow().getDecorView();
        Bitmap drawn = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(drawn));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The sampled point is at the given fractions of the view's width and height, measured
        // from its top-left corner in the window.
        int point = drawn.getPixel(at[0] + (int) (fx * view.getWidth()), at[1] + (int) (fy * view.getHeight()));
        // The comparison pixel is 2 px left of the view at half its height; a view within 2 px of
        // the left edge makes getPixel fail.
        int beside = drawn.getPixel(at[0] - 2, at[1] + view.getHeight() / 2);
        // The red, green and blue differences are summed, at most 765; white against mid grey
        // (128) gives 127 × 3 = 381, which is above 120.
        return Math.abs(Color.red(point) - Color.red(beside)) + Math.abs(Color.green(point) - Color.green(beside))
                + Math.abs(Color.blue(point) - Color.blue(beside)) > 120;
    }

    @Test
    public void paidThemeAsksSignedOutUsersToSignInAndStaysLockedWhileBillingIsUnpaid() throws Exception {
        ThemesActivity themes = openThemes(MainActivity.class);
        View paid = card(themes, "Light blue social");
        // The card's card_selected marker shows before anything is bought; the end of the test
        // checks it is still shown.
        assertEquals(View.VISIBLE, paid.findViewById(R.id.card_selected).getVisibility());

        // Signed out: buying starts with the Google sign-in.
        paid.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(themes.getString(R.string.dialog_sign_in_message),
                ((TextView) inLatestDialog(R.id.alert_message)).getText().toString());
        inLatestDialog(R.id.positive_button).performClick();
        idle();
        // The sign-in is started for a result with request code 101.
        assertEquals(101, shadowOf(themes).getNextStartedActivityForResult().requestCode);
        assertTrue(AppHost.nextStarted(RuntimeEnvironment.getApplication()).getComponent().getClassName()
                .endsWith("SignInHubActivity"));

        // Signed in: the purchase goes to Play Billing, which is unpaid here; nothing unlocks.
        signIn();
        // The card is looked up again because the grid may have rebound its views since.
        paid = card(themes, "Light blue social");
        paid.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();

        // The stored theme stays unset, since the default "" comes back.
        assertEquals("", AppContext.Preferences.getStringPref(R.string.theme_resource_id, ""));
        assertEquals(View.VISIBLE, card(themes, "Light blue social").findViewById(R.id.card_selected).getVisibility());
        assertNull(AppHost.nextStarted(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void otherCurrencyIsPickedFromTheFullList() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.choice_default_currency).performClick();
        CurrencySheet sheet = shown(settings, CurrencySheet.class);
        sheet.getView().findViewById(R.id.btn_other).performClick();
        idle();

        CurrencySheet all = shown(settings, CurrencySheet.class);
        // The button for other currencies replaces the sheet with a new one holding the full list.
        assertTrue(all != sheet);
        assertTrue(all.getCurrencies().size() > 100);
        ListView list = all.getView().findViewById(R.id.currency_list);
        int yen = 0;
        // Each adapter entry is a map with a "code" key; the scan stops at the yen and assumes it
        // is in the list.
        while (!"JPY".equals(((Map) list.getAdapter().getItem(yen)).get("code"))) {
            yen++;
        }
        // The row view for that position is built and clicked, as a finger on the row would.
        list.getAdapter().getView(yen, null, list).performClick();
        idle();

        assertEquals("JPY", AppContext.Preferences.getStringPref(R.string.defaultCurrency, "0"));
        assertEquals("JPY - Japanese Yen", text(settings, R.id.currency_selected));
    }

    @Test
    public void backFromSettingsAndThemesGoesToTheScreenTheyCameFrom() throws Exception {
        SettingsActivity settings = openSettings();
        // Settings' back button finishes the screen and leads to MainActivity.
        settings.findViewById(R.id.back_button).performClick();
        assertTrue(settings.isFinishing());
        assertTrue(follow(settings) instanceof MainActivity);

        ThemesActivity themes = openThemes(SettingsActivity.class);
        // The theme picker's home button goes back to the caller named in its intent.
        themes.findViewById(R.id.home_button).performClick();
        assertTrue(themes.isFinishing());
        assertTrue(follow(themes) instanceof SettingsActivity);
        // Nothing was picked: the stored theme stays unset.
        assertEquals("", AppContext.Preferences.getStringPref(R.string.theme_resource_id, ""));

        ThemesActivity noCaller = openThemes(null);
        // Without a caller, back leads to MainActivity.
        noCaller.onBackPressed();
        assertTrue(follow(noCaller) instanceof MainActivity);
    }
}
