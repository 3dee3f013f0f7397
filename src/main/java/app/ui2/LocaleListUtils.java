/*
 * Wraps a locale array in a LocaleList, and it must only be called on API 24 or higher, as
 * LocaleHelper does.
 */
package app.ui2;

import android.annotation.TargetApi;
import android.os.LocaleList;

import java.util.Locale;

public abstract class LocaleListUtils {

    @TargetApi(24)
    public static LocaleList toLocaleList(Locale [] locales) {
        return new LocaleList(locales);
    }
}
