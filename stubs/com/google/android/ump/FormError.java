// Stand-in for UMP: a consent update failure. Updates here never fail, so none is made.
package com.google.android.ump;

public final class FormError {

    private FormError() {
    }
}
