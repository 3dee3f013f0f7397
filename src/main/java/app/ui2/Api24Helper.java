package app.ui2;

import android.annotation.TargetApi;

/**
 * Called by LocaleHelper before it builds a LocaleList on API 24 and later. Nothing has to be set
 * up there, so prepare does nothing.
 */
public abstract class Api24Helper {

    @TargetApi(24)
    public static void prepare() {
    }
}
