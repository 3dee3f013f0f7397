/*
 * Settings screen that reads each option from AppContext.ThemePrefs at startup, shows it as a
 * label or switch state, and writes changes back to the same preferences as soon as the user picks
 * or toggles. onClick routes taps on the choice rows to dialogs or bottom sheets, and their
 * callbacks store the chosen value and refresh the matching label. Theme, interface and back
 * navigation leave by starting another activity and calling finishAffinity, so the settings screen
 * does not stay in the back stack. Several switches depend on each other, and a seek bar rescales
 * every text view under settings_top live.
 */
package com.minono.mylist.activities;

import app.sheets.CurrencySheet;
import app.sheets.OptionSheet;

import app.ui2.LocaleHelper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.minono.mylist.R;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the single click listener for the choice rows registered in onCreate; the switches and
 * the seek bar use their own listeners instead.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // The interface sheet gets the stored interface id (default 2) so it can show the current
        // pick; the selection comes back through onInterfaceChosen.
        if (v.getId() == R.id.choice_interface) {
            OptionSheet optionSheet = new OptionSheet();
            Bundle args = new Bundle();
            args.putString("title", getString(R.string.user_interface));
            args.putInt("idInterface", AppContext.ThemePrefs.getIntPref(R.string.UserInterface, 2));
            optionSheet.setArguments(args);
            optionSheet.setListener((option, id) -> onInterfaceChosen(option, id));
            optionSheet.show(getSupportFragmentManager(), "");

        } else if(v.getId() == R.id.choice_theme_mode) {
            // Item order matters: indexes 0 and 1 are the fixed modes and 2 follows the system,
            // matching the cases in onThemeModeChosen.
            String[] items_mode = { getString(R.string.option_dark), getString(R.string.option_white), getString(R.string.switch_theme_time) };
            // Follow-system wins over DarkMode: with setFollowSystemTheme true the preselected
            // index is 2 whatever DarkMode holds; otherwise DarkMode true gives 1 and false gives
            // 0.
            int id = !AppContext.ThemePrefs.getBooleanPref(R.string.setFollowSystemTheme, false) ? (AppContext.ThemePrefs.getBooleanPref(R.string.DarkMode, false) ? 1 : 0) : 2;
            new AlertDialog.Builder(this).setSingleChoiceItems(items_mode, id, (dialog, which) -> onThemeModeChosen(dialog, which)).show();

        }else if(v.getId() == R.id.choice_theme) {
            // Passes this activity's canonical class name so the themes screen can tell where it
            // was opened from; finishAffinity then closes this task's activities.
            Intent intent = new Intent(this, ThemesActivity.class);
            intent.putExtra("activity_name_from", this.getClass().getCanonicalName());
            startActivity(intent);
            finishAffinity();

        }else if (v.getId() == R.id.choice_default_currency) {
            // Keyed by currency code, so the sheet gets at most one entry per code, and a HashMap
            // gives no fixed order for them.
            Map<String, String> currencies = new HashMap<>();
            // Текущая валюта по умолчанию
            Currency localeCurrency = Currency.getInstance(AppContext.ThemePrefs.getStringPref(R.string.defaultCurrency, "0"));
            // The stored default goes in first, so it is offered even when it is not one of the
            // fixed codes below; each entry reads "CODE - display name", the same format the
            // currency_selected label uses.
            currencies.put(localeCurrency.getCurrencyCode(), localeCurrency.getCurrencyCode() + " - " + localeCurrency.getDisplayName());

            // Доллар
            Currency usdCurrency = Currency.getInstance("USD");
            // Each fixed code is skipped when it equals the stored default: with default RUB the
            // map ends with the seven fixed codes, while a default outside that set gives eight
            // entries.
            if (!usdCurrency.equals(localeCurrency))
                currencies.put(usdCurrency.getCurrencyCode(), usdCurrency.getCurrencyCode() + " - " + usdCurrency.getDisplayName());

            // Евро
            Currency euroCurrency = Currency.getInstance("EUR");
            if (!euroCurrency.equals(localeCurrency))
                currencies.put(euroCurrency.getCurrencyCode(), euroCurrency.getCurrencyCode() + " - " + euroCurrency.getDisplayName());

            // Фунт стерлингов
            Currency gbpCurrency = Currency.getInstance("GBP");
            if (!gbpCurrency.equals(localeCurrency))
                currencies.put(gbpCurrency.getCurrencyCode(), gbpCurrency.getCurrencyCode() + " - " + gbpCurrency.getDisplayName());

            // Рубль
            Currency rubCurrency = Currency.getInstance("RUB");
            if (!rubCurrency.equals(localeCurrency))
                currencies.put(rubCurrency.getCurrencyCode(), rubCurrency.getCurrencyCode() + " - " + rubCurrency.getDisplayName());

            // Гривна
            Currency uahCurrency = Currency.getInstance("UAH");
            if (!uahCurrency.equals(localeCurrency))
                currencies.put(uahCurrency.getCurrencyCode(), uahCurrency.getCurrencyCode() + " - " + uahCurrency.getDisplayName());

            // Белорусский рубль
            Currency byrCurrency = Currency.getInstance("BYR");
            if (!byrCurrency.equals(localeCurrency))
                currencies.put(byrCurrency.getCurrencyCode(), byrCurrency.getCurrencyCode() + " - " + byrCurrency.getDisplayName());

            // Тенге
            Currency kztCurrency = Currency.getInstance("KZT");
            if (!kztCurrency.equals(localeCurrency))
                currencies.put(kztCurrency.getCurrencyCode(), kztCurrency.getCurrencyCode() + " - " + kztCurrency.getDisplayName());


            // The sheet reports the chosen code string back to onCurrencyChosen.
            CurrencySheet currencySheet = new CurrencySheet();
            currencySheet.setListener(currency -> onCurrencyChosen(currency));
            currencySheet.setCurrencies(currencies);
            currencySheet.show(getSupportFragmentManager(), null);

        } else if (v.getId() == R.id.choice_language) {
            // Two parallel arrays sized from the languages resource: one holds display names for
            // the dialog, the other locale codes, so one dialog index selects both.
            String[] languages = new String[getResources().getStringArray(R.array.languages).length];
            String[] languReleaseData = new String[getResources().getStringArray(R.array.languages).length];

            String langu = "";
            int id_lan = 0;
            int i = 0;
            for (String lang : getResources().getStringArray(R.array.languages)) {
                // Preselects the entry whose code equals the current default locale's language;
                // with no match the first entry (index 0) stays selected.
                if (Locale.getDefault().getLanguage().equals(lang)) id_lan = i;

                langu = lang;
                Locale locale = new Locale(langu);

                // Each name is shown in its own language and capitalized, since some locales
                // return a lowercase name, e.g. "ru" gives "русский", shown as "Русский".
                langu = capitalizeFirst(locale.getDisplayLanguage(locale));

                languages[i] = langu;
                languReleaseData[i] = locale.getLanguage();
                i++;
            }
            // Picking here switches the app locale and recreates the activity through
            // onLanguageChosen.
            new AlertDialog.Builder(this).setSingleChoiceItems(languages, id_lan, (dialog, which) -> onLanguageChosen(languReleaseData, dialog, which)).show();

        } else if (v.getId() == R.id.choice_language_ui) {
            // Same construction as the language list, built from interface_languages instead.
            String[] languages = new String[getResources().getStringArray(R.array.interface_languages).length];
            String[] languReleaseData = new String[getResources().getStringArray(R.array.interface_languages).length];

            String langu = "";
            int id_lan = 0;
            int i = 0;
            for (String lang : getResources().getStringArray(R.array.interface_languages)) {
                // Compares against the stored interface language, falling back to the default
                // locale's language when nothing is stored.
                if (AppContext.ThemePrefs.getStringPref(R.string.LanguageOfInterface, Locale.getDefault().getLanguage()).equals(lang))
                id_lan = i;

                langu = lang;
                Locale locale = new Locale(langu);

                langu = capitalizeFirst(locale.getDisplayLanguage(locale));

                languages[i] = langu;
                languReleaseData[i] = locale.getLanguage();
                i++;
            }
            // Unlike the language choice, this path only stores the code and updates the label;
            // nothing is recreated here.
            new AlertDialog.Builder(this).setSingleChoiceItems(languages, id_lan, (dialog, which) -> onUiLanguageChosen(languages, languReleaseData, dialog, which)).show();
        }
    }

    /**
     * Stores the new interface id, closes the sheet, then starts MainActivity and clears this task
     * so the main screen is built with the new interface.
     */
    private void onInterfaceChosen(OptionSheet option, int id) {
        AppContext.ThemePrefs.setIntPref(R.string.UserInterface, id);
        option.dismiss();

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finishAffinity();
    }

    /**
     * Writes the code first and then reads it back to build the "CODE - name" label, so the label
     * shows what was stored.
     */
    private void onCurrencyChosen(String currency) {
        AppContext.ThemePrefs.setStringPref(R.string.defaultCurrency, currency);

        Currency currencyS = Currency.getInstance(AppContext.ThemePrefs.getStringPref(R.string.defaultCurrency, "0"));
        ((TextView) findViewById(R.id.currency_selected)).setText(currencyS.getCurrencyCode() + " - " + currencyS.getDisplayName());
    }

    /**
     * which indexes the codes array built in onClick; applyLanguage then recreates the activity.
     */
    private void onLanguageChosen(String[] languReleaseData, DialogInterface dialog, int which) {
        applyLanguage(languReleaseData[which]);
        dialog.dismiss();
    }

    /**
     * Each case writes both flags so the stored pair matches the picked index; index 2 clears
     * DarkMode and sets follow-system.
     */
    private void onThemeModeChosen(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                AppContext.ThemePrefs.setBooleanPref(R.string.setFollowSystemTheme, false);
                AppContext.ThemePrefs.setBooleanPref(R.string.DarkMode, false);
                break;
            case 1:
                AppContext.ThemePrefs.setBooleanPref(R.string.setFollowSystemTheme, false);
                AppContext.ThemePrefs.setBooleanPref(R.string.DarkMode, true);
                break;
            case 2:
                AppContext.ThemePrefs.setBooleanPref(R.string.DarkMode, false);
                AppContext.ThemePrefs.setBooleanPref(R.string.setFollowSystemTheme, true);
                break;
        }
        ((TextView) findViewById(R.id.theme_mode_selected)).setText(which == 2 ? getString(R.string.switch_theme_time) : (which == 1 ? getString(R.string.option_white) : getString(R.string.option_dark)));
        dialog.dismiss();
    }

    /**
     * which indexes both arrays, which were filled in the same loop, so name and code stay paired.
     */
    private void onUiLanguageChosen(String[] languages, String[] languReleaseData, DialogInterface dialog, int which) {
        ((TextView) findViewById(R.id.choice_language_ui_selected)).setText(languages[which]);
        AppContext.ThemePrefs.setStringPref(R.string.LanguageOfInterface, languReleaseData[which]);
        dialog.dismiss();
    }

    /**
     * Walks the view tree depth first, recursing into each ViewGroup, and sets every TextView to
     * the stored ui_scale in sp.
     */
    private void applyTextScale(ViewGroup rootView){
        int l = rootView.getChildCount();
        // Read once per call; 16 sp is used when no scale is stored.
        int scaleUi = AppContext.ThemePrefs.getIntPref(R.string.ui_scale, 16);

        for (int i = 0; i < l; i++) {
            View component = rootView.getChildAt(i);

            if (component instanceof ViewGroup) applyTextScale((ViewGroup) component);
            // Any TextView subclass, SwitchCompat included, is resized; with scale 18, views whose
            // id name contains "comm" get 14 sp and all others 18 sp.
            if (component instanceof TextView){
                String str = "";
                // A view without an id makes getResourceName throw; the empty string then gives it
                // the full scale.
                try {  str = getResources().getResourceName(component.getId());}catch (Exception e){}

                // views whose resource name contains "comm" get a smaller text size
                if(str.contains("comm")) ((TextView) component).setTextSize(TypedValue.COMPLEX_UNIT_SP, scaleUi - 4);
                else ((TextView) component).setTextSize(TypedValue.COMPLEX_UNIT_SP, scaleUi);
            }
        }
    }

    /**
     * Applies the stored theme and locale before super.onCreate and setContentView so the inflated
     * layout picks them up, then fills each label and switch from the preferences and wires their
     * listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The stored theme is a style resource name resolved back to an id at runtime; the
            // name of AppThemeGreenDark is the default when none is stored.
            setTheme(getResources().getIdentifier(AppContext.ThemePrefs.getStringPref(R.string.Theme, getResources().getResourceName(R.style.AppThemeGreenDark)), "style", getPackageName()));
        } catch (Exception e) {
            // If the lookup throws, the fallback name is written back so later launches resolve a
            // valid theme.
            AppContext.ThemePrefs.setStringPref(R.string.Theme, getResources().getResourceName(R.style.AppThemeGreenDark));
            setTheme(R.style.AppThemeGreenDark);
        }
        LocaleHelper.applySavedLocale(this);


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);


        // The back button goes to MainActivity the same way onBackPressed does.
        findViewById(R.id.back_button).setOnClickListener(v -> openMainActivity(this, v));

        findViewById(R.id.choice_language).setOnClickListener(this);
        ((TextView) findViewById(R.id.language_selected)).setText(capitalizeFirst(Locale.getDefault().getDisplayLanguage()));

        findViewById(R.id.choice_language_ui).setOnClickListener(this);
        // Shows the interface language name in that language, falling back to the current default
        // locale's language.
        Locale localeUidefult = new Locale(AppContext.ThemePrefs.getStringPref(R.string.LanguageOfInterface, Locale.getDefault().getLanguage()));
        ((TextView) findViewById(R.id.choice_language_ui_selected)).setText(capitalizeFirst(localeUidefult.getDisplayLanguage(localeUidefult)));

        findViewById(R.id.choice_default_currency).setOnClickListener(this);
        Currency currency = Currency.getInstance(AppContext.ThemePrefs.getStringPref(R.string.defaultCurrency,"0"));
        ((TextView) findViewById(R.id.currency_selected)).setText(currency.getCurrencyCode() + " - " + currency.getDisplayName());

        findViewById(R.id.choice_theme).setOnClickListener(this);
        // Resolved the same way as the theme set above, then named through
        // AppContext.getThemeName.
        int SelectedTheme = getResources().getIdentifier(AppContext.ThemePrefs.getStringPref(R.string.Theme, getResources().getResourceName(R.style.AppThemeGreenDark)),"style", getPackageName());
        ((TextView) findViewById(R.id.theme_name_selected)).setText(AppContext.getThemeName(SelectedTheme));

        ((SwitchCompat) findViewById(R.id.setting_switch_list_single)).setChecked(AppContext.ThemePrefs.getBooleanPref(R.string.Settings_setListSingle, false));
        ((SwitchCompat) findViewById(R.id.setting_switch_list_single)).setOnCheckedChangeListener((buttonView, isChecked) -> onSettingToggledS(buttonView, isChecked));

        ((SwitchCompat) findViewById(R.id.setting_switch_toast)).setChecked(AppContext.ThemePrefs.getBooleanPref(R.string.Settings_Notifications_Toast, false));
        ((SwitchCompat) findViewById(R.id.setting_switch_toast)).setOnCheckedChangeListener((buttonView, isChecked) -> onDependentSettingToggledT(buttonView, isChecked));

        // Save-on-hold is enabled only while toast notifications are on;
        // onDependentSettingToggledT keeps this in step afterwards.
        findViewById(R.id.setting_save_on_hold).setEnabled(AppContext.ThemePrefs.getBooleanPref(R.string.Settings_Notifications_Toast, false));
        ((SwitchCompat) findViewById(R.id.setting_save_on_hold)).setChecked(AppContext.ThemePrefs.getBooleanPref(R.string.Settings_SaveOnHold, false));
        ((SwitchCompat) findViewById(R.id.setting_save_on_hold)).setOnCheckedChangeListener((buttonView, isChecked) -> onSettingToggledU(buttonView, isChecked));

        // The full-animation switch is enabled by Settings_listAnimation, the pref behind the
        // sync_list switch below, not by its own pref.
        findViewById(R.id.setting_switch_animation).setEnabled(AppContext.ThemePrefs.getBooleanPref(R.string.Settings_listAnimation, true));
        ((SwitchCompat) findViewById(R.id.setting_switch_animation)).setChecked(AppContext.ThemePrefs.getBooleanPref(R.string.Settings_listAnimationFull, false));
        ((SwitchCompat) findViewById(R.id.setting_switch_animation)).setOnCheckedChangeListener((buttonView, isChecked) -> onSettingToggledV(buttonView, isChecked));

        ((SwitchCompat) findViewById(R.id.setting_switch_pretouch)).setChecked(AppContext.ThemePrefs.getBooleanPref(R.string.PreTouch, true));
        ((SwitchCompat) findViewById(R.id.setting_switch_pretouch)).setOnCheckedChangeListener((buttonView, isChecked) -> onDependentSettingToggledW(buttonView, isChecked));

        ((SwitchCompat) findViewById(R.id.setting_switch_sync_list)).setChecked(AppContext.ThemePrefs.getBooleanPref(R.string.Settings_listAnimation, true));
        ((SwitchCompat) findViewById(R.id.setting_switch_sync_list)).setOnCheckedChangeListener((buttonView, isChecked) -> onDependentSettingToggledX(buttonView, isChecked));

        ((SwitchCompat) findViewById(R.id.setting_switch_fast_add)).setChecked(AppContext.ThemePrefs.getBooleanPref(R.string.Settings_Notifications, true));
        ((SwitchCompat) findViewById(R.id.setting_switch_fast_add)).setOnCheckedChangeListener((buttonView, isChecked) -> onSettingToggledY(buttonView, isChecked));

        ((SwitchCompat) findViewById(R.id.setting_switch_fragment_filters)).setChecked(AppContext.ThemePrefs.getBooleanPref(R.string.ExpandableFragmentOfCategoriesAtSearch, true));
        ((SwitchCompat) findViewById(R.id.setting_switch_fragment_filters)).setOnCheckedChangeListener((buttonView, isChecked) -> onSettingToggledZ(buttonView, isChecked));

        ((SwitchCompat) findViewById(R.id.setting_switch_filters_inline)).setChecked(AppContext.ThemePrefs.getBooleanPref(R.string.SettingsSearchSplit, false));
        ((SwitchCompat) findViewById(R.id.setting_switch_filters_inline)).setOnCheckedChangeListener((buttonView, isChecked) -> onSettingToggledA(buttonView, isChecked));

        findViewById(R.id.choice_theme_mode).setOnClickListener(this);
        // Same precedence as the theme-mode dialog: follow-system first, then DarkMode true shows
        // option_white, otherwise option_dark.
        if (AppContext.ThemePrefs.getBooleanPref(R.string.setFollowSystemTheme, false)) ((TextView) findViewById(R.id.theme_mode_selected)).setText(getString(R.string.switch_theme_time));
        else if (AppContext.ThemePrefs.getBooleanPref(R.string.DarkMode, false)) ((TextView) findViewById(R.id.theme_mode_selected)).setText(getString(R.string.option_white));
        else((TextView) findViewById(R.id.theme_mode_selected)).setText(getString(R.string.option_dark));

        findViewById(R.id.choice_interface).setOnClickListener(this);

        // Default 2; 1 is labelled stream, 3 islands, and any other value, 2 included, list.
        int interfaceSelected = AppContext.ThemePrefs.getIntPref(R.string.UserInterface, 2);
        String name = interfaceSelected == 1 ? getString(R.string.interface_stream) : interfaceSelected == 3 ?  getString(R.string.interface_islands) : getString(R.string.interface_list);
        ((TextView) findViewById(R.id.interface_selected)).setText(name);

        ((SeekBar)findViewById(R.id.text_size_seekbar)).setProgress((AppContext.ThemePrefs.getIntPref(R.string.ui_scale, 16) - 14) * 7);
        ((SeekBar) findViewById(R.id.text_size_seekbar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar holds progress as (scale - 14) * 7, so the default 16 sp is progress 14.
                // User input snaps to multiples of 14: progress 20 rounds to 14, is divided by 7
                // to 2 and gives scale 16; progress 24 snaps to 28 and gives 18.
                int scale = 0;
                // snap to steps of 14, each step is 2 sp
                progress = Math.round(progress / 14f) * 14;
                // Writing the snapped value back can fire this listener again, now with an already
                // snapped value, which yields the same scale.
                seekBar.setProgress(progress);
                progress /= 7;
                scale = progress + 14;
                // Saved on every change, then the whole screen is resized at once so the new size
                // shows while dragging.
                AppContext.ThemePrefs.setIntPref(R.string.ui_scale, scale);

                applyTextScale((ViewGroup) findViewById(R.id.settings_top));

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Initial pass so the stored scale applies on opening, not only after the bar moves.
        applyTextScale((ViewGroup) findViewById(R.id.settings_top));
    }

    /**
     * Static toggle handlers like this one touch no views and only write their switch's pref.
     */
    private static void onSettingToggledA(CompoundButton buttonView, boolean isChecked) {
        AppContext.ThemePrefs.setBooleanPref(R.string.SettingsSearchSplit, isChecked);
    }

    private static void onSettingToggledS(CompoundButton buttonView, boolean isChecked) {
        AppContext.ThemePrefs.setBooleanPref(R.string.Settings_setListSingle, isChecked);
    }

    /**
     * Toast notifications gate save-on-hold: the dependent switch is enabled or disabled with this
     * one, but its own pref is left as it is.
     */
    private void onDependentSettingToggledT(CompoundButton buttonView, boolean isChecked) {
        AppContext.ThemePrefs.setBooleanPref(R.string.Settings_Notifications_Toast, isChecked);
        findViewById(R.id.setting_save_on_hold).setEnabled(isChecked);
    }

    private static void onSettingToggledU(CompoundButton buttonView, boolean isChecked) {
        AppContext.ThemePrefs.setBooleanPref(R.string.Settings_SaveOnHold, isChecked);
    }

    private static void onSettingToggledV(CompoundButton buttonView, boolean isChecked) {
        AppContext.ThemePrefs.setBooleanPref(R.string.Settings_listAnimationFull, isChecked);
    }

    /**
     * Turning pre-touch off forces the sync switch on; if that switch changes, setChecked fires
     * onDependentSettingToggledX with true, which also re-enables the animation switch. With the
     * rule there, pre-touch and sync are never both left off.
     */
    private void onDependentSettingToggledW(CompoundButton buttonView, boolean isChecked) {
        AppContext.ThemePrefs.setBooleanPref(R.string.PreTouch, isChecked);
        if (!isChecked) {
            ((SwitchCompat) findViewById(R.id.setting_switch_sync_list)).setChecked(true);
            AppContext.ThemePrefs.setBooleanPref(R.string.Settings_listAnimation, true);
        }
    }

    /**
     * Sync off disables and clears full animation and forces pre-touch on; forcing pre-touch on
     * calls onDependentSettingToggledW with true, which changes nothing more, so the cascade
     * stops.
     */
    private void onDependentSettingToggledX(CompoundButton buttonView, boolean isChecked) {
        AppContext.ThemePrefs.setBooleanPref(R.string.Settings_listAnimation, isChecked);
        findViewById(R.id.setting_switch_animation).setEnabled(isChecked);
        if (!isChecked) {
            ((SwitchCompat) findViewById(R.id.setting_switch_animation)).setChecked(false);
            AppContext.ThemePrefs.setBooleanPref(R.string.Settings_listAnimationFull, false);
            ((SwitchCompat) findViewById(R.id.setting_switch_pretouch)).setChecked(true);
            AppContext.ThemePrefs.setBooleanPref(R.string.PreTouch, true);
        }
    }

    private static void onSettingToggledY(CompoundButton buttonView, boolean isChecked) {
        AppContext.ThemePrefs.setBooleanPref(R.string.Settings_Notifications, isChecked);
    }

    private static void onSettingToggledZ(CompoundButton buttonView, boolean isChecked) {
        AppContext.ThemePrefs.setBooleanPref(R.string.ExpandableFragmentOfCategoriesAtSearch, isChecked);
    }

    /**
     * Hands the code to LocaleHelper.setLocale and recreates the activity so onCreate runs again,
     * including LocaleHelper.applySavedLocale.
     */
    private void applyLanguage(String temp) {
        LocaleHelper.setLocale(SettingsActivity.this, temp);
        recreate();
    }

    /**
     * Returns "" for null or empty input; otherwise upper-cases only the first character with the
     * default locale, e.g. "english" becomes "English".
     */
    public String capitalizeFirst(String text){
        if(text == null || text.isEmpty()) return "";
        String firstLetter = text.substring(0, 1).toUpperCase();
        text = firstLetter + text.substring(1);
        return text;
    }

    /**
     * Starts MainActivity after the default back handling and clears the task, so back lands on a
     * newly started main screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finishAffinity();
    }

    /**
     * Starts MainActivity from the given activity and clears this task, as onBackPressed does.
     */
    private void openMainActivity(Activity v, View V) {
        Intent intent = new Intent(v, MainActivity.class);
        startActivity(intent);
        finishAffinity();
    }
}
