/*
 * Launch activity that takes one of two paths depending on boolean pref 2131886279 (default true).
 * When the pref is set, it fixes the stored language and the UI locale, shows ModeSelectFragment
 * and fetches remote config; a second showStartFragment call, made via hideBottomSheet, moves to
 * FirstStartActivity. Otherwise it registers for auth changes and creates RemoveAdsSubscription,
 * and onRemoveAdsChanged records the value and hands openMainActivity to the application's
 * showInterstitial. openMainActivity forwards the launch intent's action and extras to
 * MainActivity, except for the update action.
 */
package com.minono.mylist.activities;

import listeners.ListFragmentListener;
import callbacks.OwnedProductsListener;

import app.firebase.sync.RemoveAdsSubscription;
import app.ui.ModeSelectFragment;
import app.ui2.LocaleHelper;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.minono.mylist.R;

import java.util.Arrays;
import java.util.Locale;

public class AppStart extends AppCompatActivity
        implements FirebaseAuth.AuthStateListener, OwnedProductsListener, ListFragmentListener {

    private RemoveAdsSubscription authHelper;

    private int fragmentCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppContext.ThemePrefs.getBooleanPref(2131886279, true)) {
            // The stored language pref 2131886330 takes the device language if array 2130903043
            // lists it, otherwise "en".
            if (!Arrays.asList(getResources().getStringArray(2130903043)).contains(
                    Locale.getDefault().getLanguage())) {
                AppContext.ThemePrefs.setStringPref(2131886330, "en");
            } else {
                AppContext.ThemePrefs.setStringPref(
                        2131886330, Locale.getDefault().getLanguage());
            }

            // A separate array, 2130903042, decides whether the UI locale is forced to "en"; the
            // two lists can differ.
            if (!Arrays.asList(getResources().getStringArray(2130903042)).contains(
                    Locale.getDefault().getLanguage())) {
                LocaleHelper.setLocale(this, "en");
            }
            setContentView(getLayoutInflater().inflate(2131492893, null));
            showStartFragment();

            fetchRemoteConfig();

        } else {
            FirebaseAuth.getInstance().addAuthStateListener(this);

            authHelper = new RemoveAdsSubscription(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // authHelper is set only on the path that added the auth listener, so a non-null value
        // shows there is a listener to remove.
        if (authHelper != null) {
            FirebaseAuth.getInstance().removeAuthStateListener(this);
            authHelper.release();
        }
    }

    private boolean ready = false;

    @Override
    public void onRemoveAdsChanged(boolean value) {
        // Stored for isReady; the interstitial step is requested whatever the value.
        ready = value;
        ((AppContext) getApplication()).showInterstitial(this, () -> openMainActivity());
    }

    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        if (firebaseAuth.getCurrentUser() != null) {
            authHelper.stopListening();
        } else {
            authHelper.listen();
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void showStartFragment() {
        // Counts calls. The first call adds ModeSelectFragment; any later call, made through
        // hideBottomSheet, goes to FirstStartActivity instead.
        fragmentCount++;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (fragmentCount == 1) {
            Fragment fragment = new ModeSelectFragment();
            fragment.setEnterTransition(new androidx.transition.Fade());
            fragment.setExitTransition(new androidx.transition.Fade());
            if (fragmentCount > 1) {
                transaction.replace(R.id.activity_content, fragment, ModeSelectFragment.class.getCanonicalName());
            } else {
                transaction.add(R.id.activity_content, fragment, ModeSelectFragment.class.getCanonicalName());
            }
        } else {
            goToFirstStart();
            return;
        }
        transaction.commit();
    }

    public void goToFirstStart() {
        findViewById(R.id.activity_content).setVisibility(View.INVISIBLE);
        Intent intent = new Intent(this, FirstStartActivity.class);
        startActivity(intent);
        finishAffinity();
    }

    /**
     * When the launch action is "action_update_app", this clears pref 2131886591 and opens this
     * package's store page instead of MainActivity. Every path ends by finishing this activity.
     */
    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        if (getIntent().getAction() != null && getIntent().getAction().equals("action_update_app")) {
            AppContext.ThemePrefs.setBooleanPref(2131886591, false);
            Intent update = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(update);
        } else {
            // A widget-pick launch also finishes the other activities of this affinity before
            // MainActivity starts.
            if (AppWidgetManager.ACTION_APPWIDGET_PICK.equals(getIntent().getAction())) {
                finishAffinity();
            }
            // The action and extras are copied so MainActivity sees the same launch request.
            intent.setAction(getIntent().getAction());
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void hideBottomSheet() {
        showStartFragment();
    }

    /**
     * Tying the listener to this activity removes it when the activity stops, so
     * activateRemoteConfig may not run if the activity is left first.
     */
    private void fetchRemoteConfig() {
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance()
                .fetchAndActivate().addOnCompleteListener(this, task -> activateRemoteConfig(task));
    }

    /**
     * Static, so it touches only the application singleton; a failed fetch is ignored.
     */
    private static void activateRemoteConfig(Task task) {
        if (task.isSuccessful()) {
            AppContext.getInstance().checkRemoteUpdate();
            AppContext.getInstance().syncRemoteConfig();
        }
    }
}
