/*
 * Holds a Google sign-in account and the Status of the call that produced it in final fields, and
 * exposes them through the Result interface.
 */
package app.signin;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * {@link Result} for sign in methods.
 *
 */
public class SignInAccountResult implements Result {

    private final GoogleSignInAccount account;
    private final Status status;

    /**
     * Either argument may be null, since no checks are made.
     */
    public SignInAccountResult(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    public GoogleSignInAccount getAccount() {
        return account;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
