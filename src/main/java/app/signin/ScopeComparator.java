/*
 * A singleton comparator for Google sign-in scopes that orders them by the natural String order of
 * their scope URIs.
 */
package app.signin;

import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.Comparator;

/**
 * A {@link Comparator} which compares two {@link Scope}s by their string value.
 */
public final class ScopeComparator implements Comparator {
    public static final ScopeComparator INSTANCE = new ScopeComparator();

    private ScopeComparator() {
    }

    @Override
    public final int compare(Object left, Object right) {
        Parcelable.Creator<GoogleSignInAccount> creator = GoogleSignInAccount.CREATOR;
        // Both arguments must be Scope instances; anything else throws ClassCastException.
        return ((Scope) left).getScopeUri().compareTo(((Scope) right).getScopeUri());
    }
}
