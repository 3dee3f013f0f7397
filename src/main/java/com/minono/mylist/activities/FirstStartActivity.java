/*
 * Stores a random UUID in a string preference if none is there, records the current time in a long
 * preference, and logs a first_app_open analytics event with locale and country code. The same
 * event, with OS and device fields added, is posted through FcmMessageSender on a single read of a
 * configured database node. onStart then opens MainActivity and calls finishAffinity, so this
 * activity shows no screen of its own.
 */
package com.minono.mylist.activities;

import app.ui2.LocaleHelper;

import app.notify.FcmMessageSender;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstStartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocaleHelper.applySavedLocale(this); // Set appropriate locale
        super.onCreate(savedInstanceState);

        String uid = AppContext.Preferences.getStringPref(2131886668, "");
        // An existing id is kept; a new UUID is written only when the stored value is null or
        // empty.
        if (uid == null || uid.isEmpty()) {
            AppContext.Preferences.setStringPref(2131886668, UUID.randomUUID().toString());
        }

        // The current time in epoch milliseconds overwrites any earlier value every time this
        // runs.
        AppContext.Preferences.setLongPref(2131886227, new Date().getTime());

        String countryCode = AppContext.getCountryCode(this);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("locale", Locale.getDefault().toString());
        params.putString("country_code", countryCode);
        mFirebaseAnalytics.logEvent("first_app_open", params);

        JSONObject photoObject = new JSONObject();
        try {
            photoObject.put("event", "first_app_open");
            photoObject.put("locale", Locale.getDefault().toString());
            photoObject.put("country_code", countryCode);
            photoObject.put(getString(2131886243), Build.VERSION.RELEASE);
            photoObject.put(getString(2131886244), Build.VERSION.SDK_INT);
            photoObject.put(getString(2131886241), Build.MODEL);
            photoObject.put(getString(2131886240), Build.BRAND);
            photoObject.put(getString(2131886242), Build.SERIAL);

            // A JSONException from any put skips the send; the analytics event above is logged
            // regardless.
            FirebaseDatabase.getInstance().getReference()
                    .child(getString(2131886599))
                    .addListenerForSingleValueEvent(new FcmMessageSender(photoObject, this));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate, so all the recording is issued before the switch to
        // MainActivity.
        startActivity(new Intent(this, MainActivity.class));
        finishAffinity();
    }
}
