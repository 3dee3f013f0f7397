// Stand-in for UMP: the consent form. Consent is not required here, so no form is ever shown.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
