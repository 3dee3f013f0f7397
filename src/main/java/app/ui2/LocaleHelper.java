/*
 * Switches the app's language. setLocale saves the chosen language, and applySavedLocale reads it
 * back, falling back to the current default locale's language. Both then set the JVM default
 * locale, update the application's resources when the application instance exists, and return a
 * context configured for that locale. Callers should use the returned context, because on API 24
 * and above it is a new configuration context.
 */
package app.ui2;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.minono.mylist.R;
import com.minono.mylist.activities.AppContext;

import java.util.Locale;

public abstract class LocaleHelper {

    public static Context setLocale(Context context, String language) {

        AppContext.ThemePrefs.setStringPref(R.string.selected_language, language);

        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        // Without the application instance only the passed context is localized, and
        // application-wide resources keep their old locale.
        if (AppContext.getInstance() != null) {
            applyLocale(locale);
        }
        return createLocalizedContext(context, locale);
    }

    /**
     * Works on a copy of the current configuration and sets the locale and the layout direction,
     * so right-to-left languages flip layouts. On API 24 and above it also sets the locale list
     * and the default list, then pushes the result into the application resources with
     * updateConfiguration.
     */
    private static void applyLocale(Locale locale) {
        Resources resources =
                AppContext.getInstance().getApplicationContext().getResources();
        Configuration configuration =
                new Configuration(resources.getConfiguration());

        if (Build.VERSION.SDK_INT >= 24) {
            Api24Helper.prepare();
            LocaleList localeList = LocaleListUtils.toLocaleList(new Locale[]{locale});
            LocaleList.setDefault(localeList);
            configuration.setLocale(locale);
            configuration.setLocales(localeList);
        } else {
            configuration.setLocale(locale);
        }
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static Context applySavedLocale(Context context) {
        String language =
                AppContext.ThemePrefs.getStringPref(R.string.selected_language,
                        Locale.getDefault().getLanguage());

        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        if (AppContext.getInstance() != null) {
            applyLocale(locale);
        }
        return createLocalizedContext(context, locale);
    }

    private static Context createLocalizedContext(Context context, Locale locale) {

        Resources resources = context.getResources();
        Configuration configuration =
                new Configuration(resources.getConfiguration());

        // On API 24 and above the result is a new context from createConfigurationContext. Below
        // that, the same context is returned with its resources updated in place, and both paths
        // also update the original context's resources.
        if (Build.VERSION.SDK_INT >= 24) {
            Api24Helper.prepare();
            LocaleList localeList = LocaleListUtils.toLocaleList(new Locale[]{locale});
            LocaleList.setDefault(localeList);
            configuration.setLocale(locale);
            configuration.setLocales(localeList);

            configuration.setLayoutDirection(locale);
            context = context.createConfigurationContext(configuration);
        } else {
            configuration.setLocale(locale);
            configuration.setLayoutDirection(locale);
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

}
