/*
 * Application subclass that holds the process-wide singleton, starts the ad, crash, analytics,
 * messaging and database services in onCreate, and watches activity lifecycle events. The nested
 * Preferences accessors all look up that singleton, so onCreate must set instance before any of
 * them run. A resumed-activity counter, shared by the lifecycle callbacks, decides when the app
 * has gone to the background. At that point it logs a usage event, turns off list notifications
 * and queues WorkManager jobs. Static helpers cover photo files, hashing, country and currency
 * lookup, decimal text and notifications.
 */
package com.minono.mylist.activities;

import static com.minono.mylist.activities.AppContext.Preferences.*;

import app.ui2.LocaleHelper;
import prefs.PreferenceHelper;
import app.firebase.sync.RateRequestManager;
import com.google.firebase.database.ServerValue;
import app.notify.AdvicesDownloadTask;
import app.notify.FcmMessageSender;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.minono.mylist.R;
import com.minono.mylist.WidgetList;
import com.minono.mylist.objects.UserList;
import com.minono.mylist.works.RemindCreateList;
import com.minono.mylist.works.SendRateRequest;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AppContext extends Application implements Application.ActivityLifecycleCallbacks {
    
    public static long sentinelTime = -100;
    
    /**
     * Run once the ad step is finished or skipped, so the caller can go on with its own flow.
     */
    public interface AdCallback{void proceed();}

    /**
     * Holds at most one loaded full-screen ad, plus flags for a load in flight and an ad on
     * screen. loadAd fills the slot and showAd uses it up. After a dismissal or a failed show,
     * showAd starts the next load.
     */
    private class InterstitialAdHelper{

        /**
         * The loaded ad. It is set back to null once it has been shown or has failed to show, so
         * each ad is used only once.
         */
        private AppOpenAd ad = null;
        /**
         * True from a load request until its success or failure callback, which blocks duplicate
         * requests.
         */
        private boolean loading = false;
        /**
         * True while an ad is on screen. While it is set, showAd returns at once without running
         * the new caller's callback.
         */
        private boolean showing = false;
        /**
         * Epoch millis of the last successful load. Starting at 0 makes isAdFresh false until a
         * load completes.
         */
        private long lastLoadTime = 0;

        public InterstitialAdHelper(){

        }

        /**
         * An ad counts as ready only if one is held and it was loaded less than 4 hours ago. An
         * older ad is treated as unusable, so loadAd fetches a new one.
         */
        private boolean isAdReady(){
            return ad != null && isAdFresh(4);
        }

        /**
         * Requests a new ad unless one is already loading or a fresh one is already held. The unit
         * id comes from a string resource, and the result arrives asynchronously in the callbacks
         * below.
         */
        private void loadAd(Context context){

            if (loading || isAdReady()) return;
            
            loading = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            AppOpenAd.load(context, getString(R.string.full_screen_ad_unit), adRequest, 1, new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull AppOpenAd interstitialAd) {
                    // On success, store the ad and stamp the load time that isAdFresh checks
                    // against.
                    ad = interstitialAd;
                    loading = false;
                    lastLoadTime = new Date().getTime();
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // On failure only the loading flag is cleared and nothing retries here. The
                    // next showAd call in the widget-pick flow starts another load.
                    loading = false;
                }
            });
        }

        /**
         * Decides whether to show an ad before calling callback.proceed(). Only an activity
         * launched with the widget-pick action can ever see an ad, and every other path proceeds
         * straight away. In that flow, if no fresh ad is held, the caller proceeds and a load
         * starts so a later launch can show one.
         */
        private void showAd(Activity activity, AdCallback callback){
            if (showing) return;

            // An AppStart that already reports ready skips the ad step entirely.
            if (activity instanceof AppStart && ((AppStart) activity).isReady()) {
                callback.proceed();
                return;
            }

            // Compares the launching intent's action with the widget-configuration pick action. A
            // null action falls through to the plain proceed at the end.
            if (activity.getIntent().getAction() != null && activity.getIntent().getAction().equals(AppWidgetManager.ACTION_APPWIDGET_PICK)) {
                if (!isAdReady()) {
                    callback.proceed();
                    loadAd(activity);
                }
                else {
                    // Dismissal and show failure take the same steps: clear the ad, drop the
                    // showing flag, let the caller continue and prefetch the next ad. A broken ad
                    // therefore never leaves the caller waiting.
                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            ad = null;
                            showing = false;
                            callback.proceed();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            ad = null;
                            showing = false;
                            callback.proceed();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {

                        }
                    });
                    // showing is set before show(), so a second call that arrives while the ad is
                    // up is ignored.
                    showing = true;
                    ad.show(activity);
                }
                return;
            }
            callback.proceed();
        }
        
        /**
         * True when fewer than the given hours have passed since lastLoadTime. For 4 hours the
         * limit is 4 * 3,600,000 = 14,400,000 ms, so an ad loaded at t = 0 stops being fresh at t
         * = 14,400,000.
         */
        private boolean isAdFresh(long hours){
            return (new Date().getTime() - lastLoadTime) < hours * (3600*1000);
        }
    }

    
    /**
     * Created in onCreate; showInterstitial relies on it being non-null.
     */
    private InterstitialAdHelper adHelper;
    
    /**
     * Set first thing in onCreate. Every static helper and Preferences accessor dereferences it,
     * so calling them before Application.onCreate runs would fail with a null instance.
     */
    private static AppContext instance;

    /**
     * Assigned in onCreate and used by logAppOpen to send the app_open event.
     */
    public FirebaseAnalytics analytics;

    /**
     * Created in onCreate and filled through its setters from outside this class. logAppOpen and
     * disableListNotifications read it when the app goes to the background.
     */
    public UserStats stats;

    /**
     * Maps each English article line to an object of language code to translated line. It is built
     * by loadArticles and returned by getArticles.
     */
    private JSONObject articles;

    /**
     * Number of activities currently between onResume and onPause. Zero means no screen of the app
     * is in the foreground.
     */
    private int activityCount=0;

    /**
     * Created in onCreate. The background handler asks it whether a deny has been sent and when
     * the last rate event went out.
     */
    private RateRequestManager rateManager;

    /**
     * Plain holder for per-user counts and flags, which arrive through setters and are read when
     * the app goes to the background. Its private constructor means only AppContext can create it.
     * The list setters keep the reference they are given rather than a copy.
     */
    public final class UserStats{

        private boolean removeAds;
        private boolean syncEnabled;
        private long accountsBalance;
        private int syncCount;
        private int iconImages;
        private int sharedLists;
        private long shoppingLists;
        /**
         * Raw lists: userLists must hold UserList objects and sharedListIds String ids, to match
         * the casts in disableListNotifications. Any other element type throws ClassCastException
         * there.
         */
        private ArrayList userLists = new ArrayList<UserList>();
        private ArrayList sharedListIds = new ArrayList<String>();

        public void setAccountsBalance(long accountsBalance) {
            this.accountsBalance = accountsBalance;
        }

        public void setSyncCount(int syncCount){
            this.syncCount = syncCount;
        }

        public void setIconImages(int iconImages){
            this.iconImages = iconImages;
        }

        public void setSharedLists(int sharedLists) {
            this.sharedLists = sharedLists;
        }

        public void setShoppingLists(long shoppingLists) {
            this.shoppingLists = shoppingLists;
        }

        public void setRemoveAds(boolean removeAds) {
            this.removeAds = removeAds;
        }

        public void setSharedListIds(ArrayList sharedListIds){
            this.sharedListIds = sharedListIds;
        }

        public void setSyncEnabled(boolean syncEnabled){
            this.syncEnabled = syncEnabled;
        }

        private UserStats(){

        }

        public void setUserLists(ArrayList userLists) {
            this.userLists = userLists;
        }

        public long getAccountsBalance() {
            return accountsBalance;
        }

        public int getIconImages(){
            return iconImages;
        }

        public int getSharedLists() {
            return sharedLists;
        }

        public long getShoppingLists() {
            return shoppingLists;
        }

        public ArrayList getSharedListIds() {
            return sharedListIds;
        }

        public ArrayList getUserLists() {
            return userLists;
        }

        public boolean isRemoveAds() {
            return removeAds;
        }

        public boolean isSyncEnabled() {
            return syncEnabled;
        }
    }

    // Typed preference accessors; each accepts only the keys registered for its type.
    public static abstract class Preferences{

        /**
         * Resolves the resource id to its key string, then checks that key against the boolean
         * list before reading. A key outside the list throws Resources.NotFoundException even when
         * a value is stored, which keeps each key tied to one type. A new boolean preference has
         * to be added both here and in setBooleanPref.
         */
        public static boolean getBooleanPref(int resInt, boolean defaultValue){
            String key = getInstance().getString(resInt);
            SharedPreferences prefs = PreferenceHelper.getPrefs(getInstance());
            
            // The chain compares key strings, not resource ids, and stops at the first match. Each
            // candidate costs one getString call, so keys near the end of the list are the slowest
            // to accept.
            if (key.equals(getInstance().getString(R.string.pref_level_sound)) ||
                key.equals(getInstance().getString(R.string.DarkMode)) ||
                key.equals(getInstance().getString(R.string.ExpandableFragmentOfCategoriesAtSearch)) ||
                key.equals(getInstance().getString(R.string.PreTouch)) ||
                key.equals(getInstance().getString(R.string.SettingsSearchSplit)) ||
                key.equals(getInstance().getString(R.string.Settings_Notifications)) ||
                key.equals(getInstance().getString(R.string.Settings_Notifications_Toast)) ||
                key.equals(getInstance().getString(R.string.Settings_SaveOnHold)) ||
                key.equals(getInstance().getString(R.string.Settings_listAnimation)) ||
                key.equals(getInstance().getString(R.string.Settings_listAnimationFull)) ||
                key.equals(getInstance().getString(R.string.Settings_setListSingle)) ||
                key.equals(getInstance().getString(R.string.THEME_ACCENTS)) ||
                key.equals(getInstance().getString(R.string.background_image)) ||
                key.equals(getInstance().getString(R.string.bring_done_to_end_pref_key)) ||
                key.equals(getInstance().getString(R.string.check_mode_pref)) ||
                key.equals(getInstance().getString(R.string.deny_rate_sent)) ||
                key.equals(getInstance().getString(R.string.enable_background)) ||
                key.equals(getInstance().getString(R.string.isvmine_pref)) ||
                key.equals(getInstance().getString(R.string.key_is_first_use)) ||
                key.equals(getInstance().getString(R.string.key_pref_stats_replace)) ||
                key.equals(getInstance().getString(R.string.key_show_info_first)) ||
                key.equals(getInstance().getString(R.string.pk_theme_show_bg)) ||
                key.equals(getInstance().getString(R.string.pref_autoqt)) ||
                key.equals(getInstance().getString(R.string.pref_avatar_panel_closed)) ||
                key.equals(getInstance().getString(R.string.pref_background_color)) ||
                key.equals(getInstance().getString(R.string.pref_banner_hidden)) ||
                key.equals(getInstance().getString(R.string.pref_category_as_dividers)) ||
                key.equals(getInstance().getString(R.string.pref_cloud_enabled)) ||
                key.equals(getInstance().getString(R.string.pref_data_error)) ||
                key.equals(getInstance().getString(R.string.pref_delete_button_on)) ||
                key.equals(getInstance().getString(R.string.pref_developer)) ||
                key.equals(getInstance().getString(R.string.pref_first_start)) ||
                key.equals(getInstance().getString(R.string.pref_hide_advices)) ||
                key.equals(getInstance().getString(R.string.pref_hide_rows)) ||
                key.equals(getInstance().getString(R.string.pref_highlight_button_on)) ||
                key.equals(getInstance().getString(R.string.pref_keep_unselected)) ||
                key.equals(getInstance().getString(R.string.pref_key_background_enabled)) ||
                key.equals(getInstance().getString(R.string.pref_key_grid_layout)) ||
                key.equals(getInstance().getString(R.string.pref_key_slide)) ||
                key.equals(getInstance().getString(R.string.pref_key_swipe_left)) ||
                key.equals(getInstance().getString(R.string.pref_larger_font)) ||
                key.equals(getInstance().getString(R.string.pref_no_add_panel)) ||
                key.equals(getInstance().getString(R.string.pref_pending_data)) ||
                key.equals(getInstance().getString(R.string.pref_pending_theme_set)) ||
                key.equals(getInstance().getString(R.string.pref_right_panel_promo_shown)) ||
                key.equals(getInstance().getString(R.string.pref_selection_mode)) ||
                key.equals(getInstance().getString(R.string.pref_show_like_marker)) ||
                key.equals(getInstance().getString(R.string.pref_show_promo_card)) ||
                key.equals(getInstance().getString(R.string.pref_show_rates_dialog)) ||
                key.equals(getInstance().getString(R.string.pref_signed_out_panel_closed)) ||
                key.equals(getInstance().getString(R.string.pref_simple_list)) ||
                key.equals(getInstance().getString(R.string.pref_theme_style_id)) ||
                key.equals(getInstance().getString(R.string.pref_update_requested)) ||
                key.equals(getInstance().getString(R.string.pref_use_background)) ||
                key.equals(getInstance().getString(R.string.pref_user_type)) ||
                key.equals(getInstance().getString(R.string.search_mode_pref)) ||
                key.equals(getInstance().getString(R.string.select_all_pref)) ||
                key.equals(getInstance().getString(R.string.setFollowSystemTheme)) ||
                key.equals(getInstance().getString(R.string.settings_need_add_list)) ||
                key.equals(getInstance().getString(R.string.settings_need_feedback)) ||
                key.equals(getInstance().getString(R.string.settings_need_reload)) ||
                key.equals(getInstance().getString(R.string.show_completed_pref_key)) ||
                key.equals(getInstance().getString(R.string.theme_changed)) ||
                key.equals(getInstance().getString(R.string.sync)) ||
                key.equals(getInstance().getString(R.string.keep_deleted_list_one_week)) ||
                key.equals(getInstance().getString(R.string.keep_deleted_list_two_weeks)) ||
                key.equals(getInstance().getString(R.string.keep_deleted_list_three_weeks)) ||
                key.equals(getInstance().getString(R.string.keep_deleted_list_four_weeks)) ||
                key.equals(getInstance().getString(R.string.keep_deleted_list_forever)) ||
                key.equals(getInstance().getString(R.string.pref_list_grouping)) ||
                key.equals(getInstance().getString(R.string.pref_show_product_details)) ||
                key.equals(getInstance().getString(R.string.hints)) ||
                key.equals(getInstance().getString(R.string.pref_hide_shopping_info)) ||
                key.equals(getInstance().getString(R.string.pref_allow_conversion_decimals)) ||
                key.equals(getInstance().getString(R.string.pref_gallery_images_local)) ||
                key.equals(getInstance().getString(R.string.pref_open_keyboard_special_lists)) ||
                key.equals(getInstance().getString(R.string.pref_big_header)) ||
                key.equals(getInstance().getString(R.string.pref_calculator_format)) ||
                key.equals(getInstance().getString(R.string.latest_all_ads_free)) ||
                key.equals(getInstance().getString(R.string.pref_do_sync)) ||
                key.equals(getInstance().getString(R.string.pref_color_line_list)) ||
                key.equals(getInstance().getString(R.string.pref_hide_status)) ||
                key.equals(getInstance().getString(R.string.pref_hide_shopping_cost)) ||
                key.equals(getInstance().getString(R.string.pref_mic_default)) ||
                key.equals(getInstance().getString(R.string.pref_theme_modified)) ||
                key.equals(getInstance().getString(R.string.notify_advices)) ||
                key.equals(getInstance().getString(R.string.pref_hide_toolbar)) ||
                key.equals(getInstance().getString(R.string.pref_remove_ads)) ||
                key.equals(getInstance().getString(R.string.pref_accounts_mic)) ||
                key.equals(getInstance().getString(R.string.pref_accounts_sums)) ||
                key.equals(getInstance().getString(R.string.pref_event_reminders)))
                return prefs.getBoolean(key, defaultValue);
            
            // Reached only when no listed key matched; the message names both the key and the type
            // that was asked for.
            throw new Resources.NotFoundException("Name preference " + key + " as type boolean is not found!");
        }

        /**
         * Uses the same lookup-then-check scheme for string keys. getString returns defaultValue
         * when the key is absent.
         */
        public static String getStringPref(int resInt, String defaultValue){
            String key = getInstance().getString(resInt);
            SharedPreferences prefs = PreferenceHelper.getPrefs(getInstance());
            
            if (key.equals(getInstance().getString(R.string.pref_currency)) ||
                key.equals(getInstance().getString(R.string.LanguageOfInterface)) ||
                key.equals(getInstance().getString(R.string.Theme)) ||
                key.equals(getInstance().getString(R.string.color_theme)) ||
                key.equals(getInstance().getString(R.string.defaultCurrency)) ||
                key.equals(getInstance().getString(R.string.default_currency)) ||
                key.equals(getInstance().getString(R.string.device_hash)) ||
                key.equals(getInstance().getString(R.string.group_remote_uid)) ||
                key.equals(getInstance().getString(R.string.key_currency)) ||
                key.equals(getInstance().getString(R.string.list_remote_uid)) ||
                key.equals(getInstance().getString(R.string.mycode_pref)) ||
                key.equals(getInstance().getString(R.string.perf_theme)) ||
                key.equals(getInstance().getString(R.string.pk_theme)) ||
                key.equals(getInstance().getString(R.string.pref_data_language)) ||
                key.equals(getInstance().getString(R.string.pref_key_color_palette)) ||
                key.equals(getInstance().getString(R.string.pref_pending_theme)) ||
                key.equals(getInstance().getString(R.string.pref_remote_list_uid)) ||
                key.equals(getInstance().getString(R.string.pref_uid_database)) ||
                key.equals(getInstance().getString(R.string.selected_language)) ||
                key.equals(getInstance().getString(R.string.selected_theme)) ||
                key.equals(getInstance().getString(R.string.session_remote_uid)) ||
                key.equals(getInstance().getString(R.string.theme_resource_id)) ||
                key.equals(getInstance().getString(R.string.user_id)) ||
                key.equals(getInstance().getString(R.string.pref_default_theme)) ||
                key.equals(getInstance().getString(R.string.pref_show_theme_light)) ||
                key.equals(getInstance().getString(R.string.pref_show_theme_dark)) ||
                key.equals(getInstance().getString(R.string.pref_device_id)) ||
                key.equals(getInstance().getString(R.string.pref_ignore_localized)) ||
                key.equals(getInstance().getString(R.string.pref_theme_key)) ||
                key.equals(getInstance().getString(R.string.pref_ignore_theme_localized)) ||
                key.equals(getInstance().getString(R.string.pref_token)) ||
                key.equals(getInstance().getString(R.string.pref_user)) ||
                key.equals(getInstance().getString(R.string.pref_theme_remote)))
                return prefs.getString(key, defaultValue);
            
            throw new Resources.NotFoundException("Name preference " + key + " as type string is not found!");
        }

        /**
         * Int variant. A key must appear in this list and in setIntPref's list for a value to
         * round-trip.
         */
        public static int getIntPref(int resInt, int defaultValue){
            String key = getInstance().getString(resInt);
            SharedPreferences prefs = PreferenceHelper.getPrefs(getInstance());
            
            if (key.equals(getInstance().getString(R.string.pref_hints_wizard)) ||
                key.equals(getInstance().getString(R.string.UserInterface)) ||
                key.equals(getInstance().getString(R.string.key_show_categories)) ||
                key.equals(getInstance().getString(R.string.number_of_clicks)) ||
                key.equals(getInstance().getString(R.string.pref_advice_page)) ||
                key.equals(getInstance().getString(R.string.pref_interaction_mode)) ||
                key.equals(getInstance().getString(R.string.pref_key_number_of_photo_searches)) ||
                key.equals(getInstance().getString(R.string.pref_last_tab)) ||
                key.equals(getInstance().getString(R.string.pref_list_mode)) ||
                key.equals(getInstance().getString(R.string.pref_text_size)) ||
                key.equals(getInstance().getString(R.string.pref_theme_style_id)) ||
                key.equals(getInstance().getString(R.string.requests_rate)) ||
                key.equals(getInstance().getString(R.string.responses_rate)) ||
                key.equals(getInstance().getString(R.string.saved_page_position_pref)) ||
                key.equals(getInstance().getString(R.string.ui_scale)) ||
                key.equals(getInstance().getString(R.string.pref_decimal_numbers)) ||
                key.equals(getInstance().getString(R.string.pref_show_totals_shopping)) ||
                key.equals(getInstance().getString(R.string.pref_show_pieces_shopping)) ||
                key.equals(getInstance().getString(R.string.pref_show_quantity_shopping)) ||
                key.equals(getInstance().getString(R.string.pref_shopping_status)) ||
                key.equals(getInstance().getString(R.string.pref_fabs)) ||
                key.equals(getInstance().getString(R.string.pref_app_interface)) ||
                key.equals(getInstance().getString(R.string.pref_show_quantity_tasks)) ||
                key.equals(getInstance().getString(R.string.pref_show_actions_tasks)))
                return prefs.getInt(key, defaultValue);
            
            throw new Resources.NotFoundException("Name preference " + key + " as type int is not found!");
        }

        /**
         * Long variant. It serves timestamps and the preference schema version that
         * initDefaultPrefs reads.
         */
        public static long getLongPref(int resInt, long defaultValue){
            String key = getInstance().getString(resInt);
            SharedPreferences prefs = PreferenceHelper.getPrefs(getInstance());
            
            if (key.equals(getInstance().getString(R.string.pref_remote_config_ts)) ||
                key.equals(getInstance().getString(R.string.first_launch_date)) ||
                key.equals(getInstance().getString(R.string.key_synchronization_time)) ||
                key.equals(getInstance().getString(R.string.last_rate_event)) ||
                key.equals(getInstance().getString(R.string.pref_data_import_time)) ||
                key.equals(getInstance().getString(R.string.pref_images_import_time)) ||
                key.equals(getInstance().getString(R.string.session_time)) ||
                key.equals(getInstance().getString(R.string.pref_last_activity_date)) ||
                key.equals(getInstance().getString(R.string.pref_last_rate_date)) ||
                key.equals(getInstance().getString(R.string.last_ads_check_date)) ||
                key.equals(getInstance().getString(R.string.pref_stats_manager_date)) ||
                key.equals(getInstance().getString(R.string.works_stats_loop_manager)) ||
                key.equals(getInstance().getString(R.string.pref_stats_manager_first_date)) ||
                key.equals(getInstance().getString(R.string.pref_stats_loop_manager_first_date)) ||
                key.equals(getInstance().getString(R.string.pref_prefs_version)))
                return prefs.getLong(key, defaultValue);
            
            throw new Resources.NotFoundException("Name preference " + key + " as type long is not found!");
        }

        /**
         * Writes a boolean only for keys in the same list getBooleanPref accepts. apply() updates
         * the in-memory map at once and writes to disk in the background, so a read right after
         * the call sees the new value.
         */
        public static void setBooleanPref(int resInt, boolean value){
            String key = getInstance().getString(resInt);
            SharedPreferences prefs = PreferenceHelper.getPrefs(getInstance());
            
            if (key.equals(getInstance().getString(R.string.pref_level_sound)) ||
                key.equals(getInstance().getString(R.string.DarkMode)) ||
                key.equals(getInstance().getString(R.string.ExpandableFragmentOfCategoriesAtSearch)) ||
                key.equals(getInstance().getString(R.string.PreTouch)) ||
                key.equals(getInstance().getString(R.string.SettingsSearchSplit)) ||
                key.equals(getInstance().getString(R.string.Settings_Notifications)) ||
                key.equals(getInstance().getString(R.string.Settings_Notifications_Toast)) ||
                key.equals(getInstance().getString(R.string.Settings_SaveOnHold)) ||
                key.equals(getInstance().getString(R.string.Settings_listAnimation)) ||
                key.equals(getInstance().getString(R.string.Settings_listAnimationFull)) ||
                key.equals(getInstance().getString(R.string.Settings_setListSingle)) ||
                key.equals(getInstance().getString(R.string.THEME_ACCENTS)) ||
                key.equals(getInstance().getString(R.string.background_image)) ||
                key.equals(getInstance().getString(R.string.bring_done_to_end_pref_key)) ||
                key.equals(getInstance().getString(R.string.check_mode_pref)) ||
                key.equals(getInstance().getString(R.string.deny_rate_sent)) ||
                key.equals(getInstance().getString(R.string.enable_background)) ||
                key.equals(getInstance().getString(R.string.isvmine_pref)) ||
                key.equals(getInstance().getString(R.string.key_is_first_use)) ||
                key.equals(getInstance().getString(R.string.key_pref_stats_replace)) ||
                key.equals(getInstance().getString(R.string.key_show_info_first)) ||
                key.equals(getInstance().getString(R.string.pk_theme_show_bg)) ||
                key.equals(getInstance().getString(R.string.pref_autoqt)) ||
                key.equals(getInstance().getString(R.string.pref_avatar_panel_closed)) ||
                key.equals(getInstance().getString(R.string.pref_background_color)) ||
                key.equals(getInstance().getString(R.string.pref_banner_hidden)) ||
                key.equals(getInstance().getString(R.string.pref_category_as_dividers)) ||
                key.equals(getInstance().getString(R.string.pref_cloud_enabled)) ||
                key.equals(getInstance().getString(R.string.pref_data_error)) ||
                key.equals(getInstance().getString(R.string.pref_delete_button_on)) ||
                key.equals(getInstance().getString(R.string.pref_developer)) ||
                key.equals(getInstance().getString(R.string.pref_first_start)) ||
                key.equals(getInstance().getString(R.string.pref_hide_advices)) ||
                key.equals(getInstance().getString(R.string.pref_hide_rows)) ||
                key.equals(getInstance().getString(R.string.pref_highlight_button_on)) ||
                key.equals(getInstance().getString(R.string.pref_keep_unselected)) ||
                key.equals(getInstance().getString(R.string.pref_key_background_enabled)) ||
                key.equals(getInstance().getString(R.string.pref_key_grid_layout)) ||
                key.equals(getInstance().getString(R.string.pref_key_slide)) ||
                key.equals(getInstance().getString(R.string.pref_key_swipe_left)) ||
                key.equals(getInstance().getString(R.string.pref_larger_font)) ||
                key.equals(getInstance().getString(R.string.pref_no_add_panel)) ||
                key.equals(getInstance().getString(R.string.pref_pending_data)) ||
                key.equals(getInstance().getString(R.string.pref_pending_theme_set)) ||
                key.equals(getInstance().getString(R.string.pref_right_panel_promo_shown)) ||
                key.equals(getInstance().getString(R.string.pref_selection_mode)) ||
                key.equals(getInstance().getString(R.string.pref_show_like_marker)) ||
                key.equals(getInstance().getString(R.string.pref_show_promo_card)) ||
                key.equals(getInstance().getString(R.string.pref_show_rates_dialog)) ||
                key.equals(getInstance().getString(R.string.pref_signed_out_panel_closed)) ||
                key.equals(getInstance().getString(R.string.pref_simple_list)) ||
                key.equals(getInstance().getString(R.string.pref_theme_style_id)) ||
                key.equals(getInstance().getString(R.string.pref_update_requested)) ||
                key.equals(getInstance().getString(R.string.pref_use_background)) ||
                key.equals(getInstance().getString(R.string.pref_user_type)) ||
                key.equals(getInstance().getString(R.string.search_mode_pref)) ||
                key.equals(getInstance().getString(R.string.select_all_pref)) ||
                key.equals(getInstance().getString(R.string.setFollowSystemTheme)) ||
                key.equals(getInstance().getString(R.string.settings_need_add_list)) ||
                key.equals(getInstance().getString(R.string.settings_need_feedback)) ||
                key.equals(getInstance().getString(R.string.settings_need_reload)) ||
                key.equals(getInstance().getString(R.string.show_completed_pref_key)) ||
                key.equals(getInstance().getString(R.string.theme_changed)) ||
                key.equals(getInstance().getString(R.string.sync)) ||
                key.equals(getInstance().getString(R.string.keep_deleted_list_one_week)) ||
                key.equals(getInstance().getString(R.string.keep_deleted_list_two_weeks)) ||
                key.equals(getInstance().getString(R.string.keep_deleted_list_three_weeks)) ||
                key.equals(getInstance().getString(R.string.keep_deleted_list_four_weeks)) ||
                key.equals(getInstance().getString(R.string.keep_deleted_list_forever)) ||
                key.equals(getInstance().getString(R.string.pref_list_grouping)) ||
                key.equals(getInstance().getString(R.string.pref_show_product_details)) ||
                key.equals(getInstance().getString(R.string.hints)) ||
                key.equals(getInstance().getString(R.string.pref_hide_shopping_info)) ||
                key.equals(getInstance().getString(R.string.pref_allow_conversion_decimals)) ||
                key.equals(getInstance().getString(R.string.pref_gallery_images_local)) ||
                key.equals(getInstance().getString(R.string.pref_open_keyboard_special_lists)) ||
                key.equals(getInstance().getString(R.string.pref_big_header)) ||
                key.equals(getInstance().getString(R.string.pref_calculator_format)) ||
                key.equals(getInstance().getString(R.string.latest_all_ads_free)) ||
                key.equals(getInstance().getString(R.string.pref_do_sync)) ||
                key.equals(getInstance().getString(R.string.pref_color_line_list)) ||
                key.equals(getInstance().getString(R.string.pref_hide_status)) ||
                key.equals(getInstance().getString(R.string.pref_hide_shopping_cost)) ||
                key.equals(getInstance().getString(R.string.pref_mic_default)) ||
                key.equals(getInstance().getString(R.string.pref_theme_modified)) ||
                key.equals(getInstance().getString(R.string.notify_advices)) ||
                key.equals(getInstance().getString(R.string.pref_hide_toolbar)) ||
                key.equals(getInstance().getString(R.string.pref_remove_ads)) ||
                key.equals(getInstance().getString(R.string.pref_accounts_mic)) ||
                key.equals(getInstance().getString(R.string.pref_accounts_sums)) ||
                key.equals(getInstance().getString(R.string.pref_event_reminders))){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(key, value);
                editor.apply();
                return;
            }

            throw new Resources.NotFoundException("Name preference " + key + " as type boolean is not found!");
        }

        /**
         * String setter keyed by the same list as getStringPref. Passing null to putString removes
         * the key, so a later read returns the caller's default.
         */
        public static void setStringPref(int resInt, String value){
            String key = getInstance().getString(resInt);
            SharedPreferences prefs = PreferenceHelper.getPrefs(getInstance());

            if (key.equals(getInstance().getString(R.string.pref_currency)) ||
                key.equals(getInstance().getString(R.string.LanguageOfInterface)) ||
                key.equals(getInstance().getString(R.string.Theme)) ||
                key.equals(getInstance().getString(R.string.color_theme)) ||
                key.equals(getInstance().getString(R.string.defaultCurrency)) ||
                key.equals(getInstance().getString(R.string.default_currency)) ||
                key.equals(getInstance().getString(R.string.device_hash)) ||
                key.equals(getInstance().getString(R.string.group_remote_uid)) ||
                key.equals(getInstance().getString(R.string.key_currency)) ||
                key.equals(getInstance().getString(R.string.list_remote_uid)) ||
                key.equals(getInstance().getString(R.string.mycode_pref)) ||
                key.equals(getInstance().getString(R.string.perf_theme)) ||
                key.equals(getInstance().getString(R.string.pk_theme)) ||
                key.equals(getInstance().getString(R.string.pref_data_language)) ||
                key.equals(getInstance().getString(R.string.pref_key_color_palette)) ||
                key.equals(getInstance().getString(R.string.pref_pending_theme)) ||
                key.equals(getInstance().getString(R.string.pref_remote_list_uid)) ||
                key.equals(getInstance().getString(R.string.pref_uid_database)) ||
                key.equals(getInstance().getString(R.string.selected_language)) ||
                key.equals(getInstance().getString(R.string.selected_theme)) ||
                key.equals(getInstance().getString(R.string.session_remote_uid)) ||
                key.equals(getInstance().getString(R.string.theme_resource_id)) ||
                key.equals(getInstance().getString(R.string.user_id)) ||
                key.equals(getInstance().getString(R.string.pref_default_theme)) ||
                key.equals(getInstance().getString(R.string.pref_show_theme_light)) ||
                key.equals(getInstance().getString(R.string.pref_show_theme_dark)) ||
                key.equals(getInstance().getString(R.string.pref_device_id)) ||
                key.equals(getInstance().getString(R.string.pref_ignore_localized)) ||
                key.equals(getInstance().getString(R.string.pref_theme_key)) ||
                key.equals(getInstance().getString(R.string.pref_ignore_theme_localized)) ||
                key.equals(getInstance().getString(R.string.pref_token)) ||
                key.equals(getInstance().getString(R.string.pref_user)) ||
                key.equals(getInstance().getString(R.string.pref_theme_remote))){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(key, value);
                editor.apply();
                return;
            }

            throw new Resources.NotFoundException("Name preference " + key + " as type string is not found!");
        }

        /**
         * Int setter keyed by the same list as getIntPref; an unlisted key throws before any edit
         * begins.
         */
        public static void setIntPref(int resInt, int value){
            String key = getInstance().getString(resInt);
            SharedPreferences prefs = PreferenceHelper.getPrefs(getInstance());

            if (key.equals(getInstance().getString(R.string.pref_hints_wizard)) ||
                key.equals(getInstance().getString(R.string.UserInterface)) ||
                key.equals(getInstance().getString(R.string.key_show_categories)) ||
                key.equals(getInstance().getString(R.string.number_of_clicks)) ||
                key.equals(getInstance().getString(R.string.pref_advice_page)) ||
                key.equals(getInstance().getString(R.string.pref_interaction_mode)) ||
                key.equals(getInstance().getString(R.string.pref_key_number_of_photo_searches)) ||
                key.equals(getInstance().getString(R.string.pref_last_tab)) ||
                key.equals(getInstance().getString(R.string.pref_list_mode)) ||
                key.equals(getInstance().getString(R.string.pref_text_size)) ||
                key.equals(getInstance().getString(R.string.pref_theme_style_id)) ||
                key.equals(getInstance().getString(R.string.requests_rate)) ||
                key.equals(getInstance().getString(R.string.responses_rate)) ||
                key.equals(getInstance().getString(R.string.saved_page_position_pref)) ||
                key.equals(getInstance().getString(R.string.ui_scale)) ||
                key.equals(getInstance().getString(R.string.pref_decimal_numbers)) ||
                key.equals(getInstance().getString(R.string.pref_show_totals_shopping)) ||
                key.equals(getInstance().getString(R.string.pref_show_pieces_shopping)) ||
                key.equals(getInstance().getString(R.string.pref_show_quantity_shopping)) ||
                key.equals(getInstance().getString(R.string.pref_shopping_status)) ||
                key.equals(getInstance().getString(R.string.pref_fabs)) ||
                key.equals(getInstance().getString(R.string.pref_app_interface)) ||
                key.equals(getInstance().getString(R.string.pref_show_quantity_tasks)) ||
                key.equals(getInstance().getString(R.string.pref_show_actions_tasks))) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(key, value);
                editor.apply();
                return;
            }

            throw new Resources.NotFoundException("Name preference " + key + " as type int is not found!");
        }

        /**
         * Long setter. onActivityStopped writes the last activity time through it and reads it
         * back at once, which works because apply() updates memory before the disk write.
         */
        public static void setLongPref(int resInt, long value){
            String key = getInstance().getString(resInt);
            SharedPreferences prefs = PreferenceHelper.getPrefs(getInstance());

            if (key.equals(getInstance().getString(R.string.pref_remote_config_ts)) ||
                key.equals(getInstance().getString(R.string.first_launch_date)) ||
                key.equals(getInstance().getString(R.string.key_synchronization_time)) ||
                key.equals(getInstance().getString(R.string.last_rate_event)) ||
                key.equals(getInstance().getString(R.string.pref_data_import_time)) ||
                key.equals(getInstance().getString(R.string.pref_images_import_time)) ||
                key.equals(getInstance().getString(R.string.session_time)) ||
                key.equals(getInstance().getString(R.string.pref_last_activity_date)) ||
                key.equals(getInstance().getString(R.string.pref_last_rate_date)) ||
                key.equals(getInstance().getString(R.string.last_ads_check_date)) ||
                key.equals(getInstance().getString(R.string.pref_stats_manager_date)) ||
                key.equals(getInstance().getString(R.string.works_stats_loop_manager)) ||
                key.equals(getInstance().getString(R.string.pref_stats_manager_first_date)) ||
                key.equals(getInstance().getString(R.string.pref_stats_loop_manager_first_date)) ||
                key.equals(getInstance().getString(R.string.pref_prefs_version))){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong(key, value);
                editor.apply();
                return;
            }

            throw new Resources.NotFoundException("Name preference " + key + " as type long is not found!");
        }

        /**
         * Float setter, limited to the four rate keys that initDefaultPrefs resets.
         */
        public static void setFloatPref(int resInt, float value) {
            String key = getInstance().getString(resInt);
            SharedPreferences prefs = PreferenceHelper.getPrefs(getInstance());
            
            if (key.equals(getInstance().getString(R.string.pref_ad_last_rate)) ||
                key.equals(getInstance().getString(R.string.pref_ad_last_double_rate)) ||
                key.equals(getInstance().getString(R.string.pref_rate_passed)) ||
                key.equals(getInstance().getString(R.string.pref_rate_passed_double))) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putFloat(key, value);
                editor.apply();
                return;
            }

            throw new Resources.NotFoundException("Name preference " + key + " as type float is not found!");
        }

        /**
         * Checks whether the resolved key is present, without any type list, so it works for every
         * key whether or not it is listed.
         */
        public static boolean hasPref(int resInt){
            String key = getInstance().getString(resInt);
            SharedPreferences prefs = PreferenceHelper.getPrefs(getInstance());

            return prefs.contains(key);
        }
    }

    // The name most screens and sync classes use for Preferences: the same accessors and key lists,
    // plus the short accessor names SyncManager uses.
    public static abstract class ThemePrefs extends Preferences {

        /**
         * Short-name wrapper over getStringPref, with the same key list and the same exception for
         * unlisted keys.
         */
        public static String getString(int resInt, String defaultValue) {
            return getStringPref(resInt, defaultValue);
        }

        public static void putString(int resInt, String value) {
            setStringPref(resInt, value);
        }

        /**
         * This wrapper and putLong delegate with no logic of their own, so their key rules are
         * those of getLongPref and setLongPref.
         */
        public static long getLong(int resInt, long defaultValue) {
            return getLongPref(resInt, defaultValue);
        }

        public static void putLong(int resInt, long value) {
            setLongPref(resInt, value);
        }
    }

    /**
     * Fetches the messaging token asynchronously and passes it to registerUserInfo only on
     * success. A failed fetch writes nothing.
     */
    public static void registerFcmToken(){
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(s -> {
            registerUserInfo(s);
        });
    }

    /**
     * Queues RemindCreateList to run 7 days later, as unique work named after that class. REPLACE
     * cancels any pending copy, so each background event restarts the 7-day countdown. The
     * reminder therefore runs 7 days after the most recent one.
     */
    private void scheduleReminderWork(Activity activity){
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(RemindCreateList.class)
                .addTag(getString(R.string.works_stats_manager))
                .setInitialDelay(7, TimeUnit.DAYS)
                .build();

        WorkManager.getInstance(activity)
                .enqueueUniqueWork(RemindCreateList.class.getName(), ExistingWorkPolicy.REPLACE, work);
    }

    /**
     * Returns the lowercase hex SHA-256 of the string's UTF-8 bytes. Null input gives null, and
     * empty input gives "" rather than the digest of nothing. Any other input gives 64 hex
     * characters.
     */
    public static String sha256(String base) {
        if (base == null) return null;

        if (base.isEmpty()) return "";

        try{
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(base.getBytes(Charset.forName("UTF-8")));
            StringBuilder hexString = new StringBuilder();

            // Each of the 32 digest bytes becomes two hex digits. %02x prints a negative byte as
            // its unsigned value, so -1 becomes "ff" and 10 becomes "0a".
            for (byte aHash : hash) {
                String hex = String.format("%02x", aHash);
                hexString.append(hex);
            }

            return hexString.toString();
        } catch(NoSuchAlgorithmException ex){
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Runs once per install that crosses the threshold. When the stored schema version is below 86
     * (0 on a fresh install, from the default), it stores 86 and zeroes the four rate floats.
     * Later starts read 86 and skip the block.
     */
    private void initDefaultPrefs(){
        if ((getLongPref(R.string.pref_prefs_version, 0)) < 86){
            setLongPref(R.string.pref_prefs_version, 86);
            setFloatPref(R.string.pref_rate_passed, 0.0f);
            setFloatPref(R.string.pref_rate_passed_double, 0.0f);
            setFloatPref(R.string.pref_ad_last_rate, 0.0f);
            setFloatPref(R.string.pref_ad_last_double_rate, 0.0f);
        }
    }
    
    /**
     * Runs on every activity resume. It first makes sure a per-install device id exists, creating
     * a random UUID on first use. For a signed-in user it then stamps both a per-device and an
     * account-wide last sign-in time. When no user is signed in, only the device id may be
     * written.
     */
    void recordSignIn(){
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        String uid = getStringPref(R.string.pref_device_id, "");

        if(uid == null || uid.isEmpty()){
            uid = UUID.randomUUID().toString();
            setStringPref(R.string.pref_device_id, uid);
        }
        
        if (user != null) {
            DatabaseReference infoRef = FirebaseDatabase.getInstance().getReference().child("users").child("Info").child(user.getUid());

            // updateChildren treats each key as a path below infoRef, so "/<deviceId>/LastSignIn"
            // updates one nested field and leaves its siblings alone. The server replaces
            // ServerValue.TIMESTAMP with its own clock time.
            Map body = new HashMap();
            String uidLastSignIn = "/" + uid + "/LastSignIn";
            body.put(uidLastSignIn, ServerValue.TIMESTAMP);
            body.put("/LastSignIn", ServerValue.TIMESTAMP);
            
            infoRef.updateChildren(body);
        }
    }
    
    /**
     * True when at least one instance of the WidgetList provider is placed on a home screen.
     */
    private boolean hasWidgetInstalled(){
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(AppContext.getInstance());
        ComponentName widgetComponent = new ComponentName(AppContext.getInstance().getPackageName(), WidgetList.class.getCanonicalName());
        int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);
        return widgetIds.length > 0;
    }

    /**
     * Unlike hasPref, this takes the raw key string, so callers can test keys that have no
     * resource id.
     */
    public static boolean hasPreferenceKey(String key){
        Context c = getInstance();

        SharedPreferences prefs = PreferenceHelper.getPrefs(c);
        return prefs.contains(key);
    }

    /**
     * Copies the whole source file into destFile, creating destFile when it is missing.
     * FileOutputStream truncates an existing destination first, so no old bytes beyond the source
     * length remain. Both channels are closed in finally even when the transfer throws, and the
     * IOException still reaches the caller.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        
        if (!destFile.exists())
            destFile.createNewFile();
        

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // transferFrom starts writing at position 0 and asks for source.size() bytes in a
            // single call.
            destination.transferFrom(source, 0, source.size());
        }
        finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Upper-cases only the first character, using the default locale. "milk" becomes "Milk", while
     * null and "" are returned unchanged.
     */
    public static String capitalize(String value){
        if (value == null || value.isEmpty())
            return value;

        return value.substring(0,1).toUpperCase() + value.substring(1);
    }

    /**
     * Builds a path inside the app's internal photos folder, creating the folder on first use.
     * With img "a1" and ext "jpg" the result is photos/a1.jpg, and a null ext uses img as the
     * whole name. Only the path is built; the file itself is not created.
     */
    public static File getPhotoFile(String img, String ext)
    {
        AppContext context = AppContext.getInstance();
        File folder = new File(context.getFilesDir() + "/photos");
        if (!folder.exists()) {
            // mkdir creates only the last directory, which is enough because getFilesDir returns
            // an existing directory.
            folder.mkdir();
        }
        if (ext == null)
            return new File(folder, img);
        
        return new File(folder, img + "." + ext);
    }

    /**
     * Returns a two-letter country code or null. The SIM's country is tried first. If it is not
     * exactly two letters, the network's country is tried, except on CDMA phones. Any exception,
     * such as a missing telephony service, yields null.
     */
    public static String getCountryCode(Context context) {
        String countryCode=null;

        try{
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (telManager != null){
                countryCode = telManager.getSimCountryIso();
                if (countryCode != null && countryCode.length() == 2)
                    return countryCode;

                if (telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    countryCode = telManager.getNetworkCountryIso();
                    if (countryCode != null && countryCode.length() == 2)
                        return countryCode;
                }
            }
        }
        catch (Exception ex){
            
        }

        return null;
    }

    /**
     * Picks the currency for the device language combined with the detected country. For language
     * "de" and country "at" the locale is de_AT, which gives "EUR". A null country makes the
     * Locale constructor throw, and Currency throws for a locale it cannot map. Both cases fall
     * back to "USD".
     */
    public static String getCurrencyCode2(Context context){
        String res;

        try {
            String localeId;

            localeId = getCountryCode(context);

            Locale locale = new Locale(Locale.getDefault().getLanguage(), localeId);
            Currency currency = Currency.getInstance(locale);

            res = currency.getCurrencyCode();
        }catch(Exception e){
            res = Currency.getInstance(Locale.US).getCurrencyCode();
        }
        
        return res;
    }

    /**
     * Returns the singleton set in onCreate, or null before that has run.
     */
    public static AppContext getInstance(){
        return instance;
    }
    
    /**
     * Maps a theme style resource id to its stored name string. Any id not listed, including 0
     * from a failed getIdentifier lookup, maps to the light tangerine name. That is also the theme
     * logAppOpen uses as its default.
     */
    public static String getThemeName(int theme){
        if (theme == R.style.LightTangerine)
            return getInstance().getString(R.string.pref_theme_light_tangerine);
        
        if (theme == R.style.LemonTheme)
            return getInstance().getString(R.string.pref_theme_lemon_theme);
        
        if (theme == R.style.BlueberryTheme)
            return getInstance().getString(R.string.pref_theme_blueberry_theme);
        
        if (theme == R.style.LightPearGreen)
            return getInstance().getString(R.string.pref_theme_pear_green);
        
        if (theme == R.style.LightGooseberry)
            return getInstance().getString(R.string.pref_theme_gooseberry);
        
        if (theme == R.style.LightEggplant)
            return getInstance().getString(R.string.pref_theme_eggplant);
        
        if (theme == R.style.LightMango)
            return getInstance().getString(R.string.pref_theme_mango);
        
        if (theme == R.style.LightMelon)
            return getInstance().getString(R.string.pref_theme_melon);
        
        if (theme == R.style.LightAvocado)
            return getInstance().getString(R.string.pref_theme_avocado);
        
        if (theme == R.style.LightTomato)
            return getInstance().getString(R.string.pref_theme_tomato);
        
        if (theme == R.style.LightBanana)
            return getInstance().getString(R.string.pref_theme_banana);
        
        if (theme == R.style.LightSweetheart)
            return getInstance().getString(R.string.pref_theme_sweetheart);
        
        if (theme == R.style.DARK)
            return getInstance().getString(R.string.pref_theme_dark);
        
        if (theme == R.style.LightCherry)
            return getInstance().getString(R.string.pref_theme_cherry);
        
        if (theme == R.style.LightManyLists)
            return getInstance().getString(R.string.pref_theme_many_lists);
        
        if (theme == R.style.LightClassic)
            return getInstance().getString(R.string.pref_theme_classic);
        
        return getInstance().getString(R.string.pref_theme_light_tangerine);
    }

    /**
     * Writes device and account details for the signed-in user under users/Info/<auth uid>, all in
     * one multi-path update. Per-device fields sit below this install's device id. The token,
     * email, name, accounts flag and last sign-in sit at the account level. As in recordSignIn,
     * the device id is created if missing, and nothing goes to the database when signed out.
     */
    private static void registerUserInfo(String refreshedToken){
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        String uid = getStringPref(R.string.pref_device_id, "");

        if(uid == null || uid.isEmpty()){
            uid = UUID.randomUUID().toString();
            setStringPref(R.string.pref_device_id, uid);
        }
        
        if (user != null) {
            DatabaseReference infoRef = FirebaseDatabase.getInstance().getReference().child("users").child("Info").child(user.getUid());

            Map body = new HashMap();
            body.put("/" + uid + "/VersionRelease", Build.VERSION.RELEASE);
            body.put("/" + uid + "/VersionSDK", Build.VERSION.SDK_INT);
            body.put("/" + uid + "/Model", Build.MODEL);
            body.put("/" + uid + "/Brand", Build.BRAND);
            body.put("/" + uid + "/Serial", Build.SERIAL);
            body.put("/" + uid + "/LastSignIn", ServerValue.TIMESTAMP);
            body.put("/accounts", true);
            body.put("/LastSignIn", ServerValue.TIMESTAMP);
            body.put("/token", refreshedToken);
            body.put("/Email", user.getEmail());
            body.put("/Name", user.getDisplayName());
            
            infoRef.updateChildren(body);
        }
    }

    private void loadArticles(){
        JSONObject articles = new JSONObject();
        String[] langsAll = getResources().getStringArray(R.array.pref_languages);

        for (String lang :langsAll){
            try (BufferedReader readerDefault = new BufferedReader(new InputStreamReader(getAssets().open("articles_en"), "UTF-8"));
                 BufferedReader readerLang = new BufferedReader(new InputStreamReader(getAssets().open("articles_" + lang), "UTF-8"))){

                String mLineDefault;
                String mLineLang;


                // The non-short-circuit & makes both readers advance on every pass. The loop stops
                // when either file runs out, so any extra lines in the longer file are ignored.
                while ((mLineDefault = readerDefault.readLine()) != null & (mLineLang = readerLang.readLine()) != null){
                    // Repeated English lines share one entry. Each later language adds its key to
                    // the object created by earlier ones, so one object ends up holding every
                    // language.
                    JSONObject prev = articles.optJSONObject(mLineDefault);
                    if (prev == null)
                        prev = new JSONObject();
                    
                    prev.put(lang, mLineLang);
                    articles.put(mLineDefault, prev);
                }

                readerDefault.close();
                readerLang.close();
            }

            catch (Exception ex){
                ex.printStackTrace();
            }
        }

        // The field is replaced only after all languages have been read, so a caller never sees a
        // half-built table from this call.
        this.articles = articles;
    }

    /**
     * Turns free text into a dot-separated decimal string, or returns value unchanged when nothing
     * numeric is left. All characters except digits, commas and dots are dropped, and commas
     * become dots. The first group is the whole part, and all later groups are joined after a
     * single dot. "1,234.5 kg" becomes "1.234.5", then "1.2345"; ".5" gives "0.5"; "5." gives "5",
     * since split drops trailing empty groups.
     */
    public static String normalizeDecimal(String text, String value){
        String valueNormalized = value;
        text = text.replaceAll("[^0-9,.]","");
        text = text.replaceAll(",", ".");

        // Text that is empty or only dots has no digits, so value is returned as it came in.
        if (!text.isEmpty() && !text.matches("\\.+")) {
            String[] numbers = text.split("\\.");
            valueNormalized = numbers[0].isEmpty() ? "0" : numbers[0];
            valueNormalized += numbers.length > 1 ? "." : "";

            for (int i=1; i<numbers.length;i++) {
                valueNormalized += numbers[i];
            }
        }

        return valueNormalized;
    }

    /**
     * Deletes photos/<image> when it exists. Unlike encodePhotoBase64, no ".jpg" is appended, so
     * image must carry its own extension. Null or empty names return at once.
     */
    public static void deletePhoto(String image){
        
        if (image == null || image.isEmpty()) return;
        
        AppContext context = AppContext.getInstance();
        File folder = new File(context.getFilesDir() + "/photos");
        File photo = new File(folder, image);
        if (photo.exists()) {
            photo.delete();
            
        }
    }

    /**
     * Deletes each named photo in turn. The list is cast to String, so a non-String entry throws
     * ClassCastException partway through, after earlier files are already gone.
     */
    public static void deletePhotos(ArrayList imageNames){
        for (String image : (ArrayList<String>) imageNames) {
            deletePhoto(image);
        }
    }

    /**
     * Runs when the app goes to the background. It sends one usage snapshot two ways: as an
     * analytics event, and as a JSON event handed to FcmMessageSender. FcmMessageSender is
     * attached as a one-shot listener on the global tokens node. Several fields come from stats,
     * so onCreate must already have created it.
     */
    private void logAppOpen(){
        String countryCode = getCountryCode(this);
        Bundle bundle = new Bundle();
        bundle.putString("locale", Locale.getDefault().toString());
        bundle.putString("country_code", countryCode);
        bundle.putInt("app_interface", getIntPref(R.string.pref_app_interface, 0));
        bundle.putBoolean("color_line_list", getBooleanPref(R.string.pref_color_line_list, false));
        bundle.putBoolean("uses_widgets", hasWidgetInstalled());
        
        // The stored theme key is a full resource name, and its default is the tangerine style's
        // own name. getIdentifier turns the name back into a style id, or 0 when no such style
        // exists.
        String themeKey = getStringPref(R.string.pref_theme_key, getResources().getResourceName(R.style.LightTangerine));
        int theme = getResources().getIdentifier(themeKey, "style", getPackageName());
        bundle.putString("theme", getThemeName(theme));
        analytics.logEvent("app_open", bundle);
        
        JSONObject event = new JSONObject();
        
        try {
            event.put("event", "app_open");
            event.put(getString(R.string.pref_device_id), getStringPref(R.string.pref_device_id, ""));
            event.put("locale", Locale.getDefault().toString());
            event.put("country_code", countryCode);
            event.put("theme", getThemeName(theme));
            event.put("device_time", (new Date()).getTime());
            event.put("app_version_code", 158);
            event.put("remove_ads", stats.isRemoveAds());
            event.put("app_interface", getIntPref(R.string.pref_app_interface, 0));
            event.put("color_line_list", getBooleanPref(R.string.pref_color_line_list, false));
            event.put("uses_widgets", hasWidgetInstalled());
            event.put("is_sync", stats.isSyncEnabled());
            event.put("count_icon_images", stats.getIconImages());
            event.put("count_shopping_lists", stats.getShoppingLists());
            event.put("count_accounts_balance", stats.getAccountsBalance());
            event.put("count_shared_lists", stats.getSharedLists());

            // addListenerForSingleValueEvent reads the node once and hands the snapshot to the
            // listener. The event JSON is fully built before this call.
            FirebaseDatabase.getInstance()
                    .getReference()
                    .child(getString(R.string.global_tokens))
                    .addListenerForSingleValueEvent(new FcmMessageSender(event,this));
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * For the signed-in user, writes false to the notifications flag under every list they can
     * reach, in one multi-path update below "lists". Each entry of an owned list's getUidLists
     * gives "/<listOwner>/<key>/notifications/<me>". Each shared id gives
     * "/<me>/<id>/notifications/<me>". It returns early when no user is signed in.
     */
    private void disableListNotifications(){
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) return;

        Map body = new HashMap();
        
        for (UserList userList : (ArrayList<UserList>) stats.getUserLists()) {

            for (Map.Entry<String,String> shop:
                    userList.getUidLists().entrySet()) {
                String node = "/" + userList.getUid() + "/" + shop.getKey() + "/notifications/" + user.getUid();
                body.put(node, false);
            }
        }

        for (String uidList:
                (ArrayList<String>) stats.getSharedListIds()) {

            // A shared id equal to the user's own uid is written under "my_list" instead, giving
            // "/<me>/my_list/notifications/<me>".
            if (uidList.equals(user.getUid())){
                uidList = "my_list";
            }

            String node = "/" + user.getUid() + "/" + uidList + "/notifications/" + user.getUid();
            body.put(node, false);
        }

        FirebaseDatabase.getInstance().getReference().child("lists").updateChildren(body);
    }

    /**
     * Sets a minimum fetch interval of 12 * 60 * 60 = 43,200 seconds, so a fetch within 12 hours
     * of the last one is served from cache. No fetch starts here; checkRemoteUpdate and
     * syncRemoteConfig read whichever values are active.
     */
    private void configureRemoteConfig(){
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(12 * 60 * 60)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
    }

    /**
     * Entry point for AppStart. It delegates to the ad helper, so the callback runs either at once
     * or only after the ad closes.
     */
    public void showInterstitial(AppStart appStart, AdCallback callback){
        adHelper.showAd(appStart,callback);
    }
    
    /**
     * Starts the advices download when the remote timestamp is newer than the stored one, passing
     * the remote value to the task. Remote Config returns 0 for a missing key, so with nothing
     * stored both values are 0 and no download starts.
     */
    public void checkRemoteUpdate(){
        long remoteTime = FirebaseRemoteConfig.getInstance().getLong(getString(R.string.pref_remote_config_ts));
        long localTime = getLongPref(R.string.pref_remote_config_ts, 0);

        if (localTime < remoteTime){
            new AdvicesDownloadTask().execute(remoteTime);
        }
    }
    
    /**
     * Passes flag 0 to the query; an empty result list means no installed activity accepts speech
     * input.
     */
    public boolean isSpeechRecognitionAvailable() {
        // Check to see if a recognition activity is present
        PackageManager pm = getPackageManager();
        List activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        return activities.size() != 0;
    }

    /**
     * Loads on demand. onCreate already calls loadArticles, which always assigns a non-null
     * object, so this branch runs only when the field was never set.
     */
    public JSONObject getArticles() {
        if (articles == null)
            loadArticles();

        return articles;
    }

    public RateRequestManager getRateManager() {
        return rateManager;
    }

    /**
     * Applies two Remote Config values. allow_conversion_decimals is copied only when no local
     * value exists, so a value already stored on the device is kept. The remote theme is stored
     * only when it names an existing style and differs from the stored one. In that case the
     * theme_modified flag is also raised.
     */
    public void syncRemoteConfig(){
        if (!hasPreferenceKey(getString(R.string.pref_allow_conversion_decimals)))
            setBooleanPref(R.string.pref_allow_conversion_decimals, FirebaseRemoteConfig.getInstance().getBoolean(getString(R.string.pref_allow_conversion_decimals)));
        
        String defaultTheme = FirebaseRemoteConfig.getInstance().getString(getString(R.string.pref_theme_remote));
        // getIdentifier returns 0 for an unknown or empty name, and the resId > 0 test rejects
        // that.
        int resId = getResources().getIdentifier(defaultTheme, "style", getPackageName());
        
        if (resId > 0 && !defaultTheme.equals(getStringPref(R.string.pref_theme_remote, ""))){
            setStringPref(R.string.pref_theme_remote, defaultTheme);
            if (!defaultTheme.isEmpty()){
                setBooleanPref(R.string.pref_theme_modified, true);
            }
        }
    }

    public UserStats getStats() {
        return stats;
    }

    /**
     * The order of steps matters. instance is set before anything that uses the preference
     * helpers. initDefaultPrefs runs before later code reads the rate floats. Database persistence
     * is enabled before the first database use. Activities start only after onCreate returns, so
     * the lifecycle callbacks do not run before analytics and stats are assigned.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        
        // Marks the devices in the test id resource as test devices before the ads SDK
        // initializes.
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(Arrays.asList(getResources().getStringArray(R.array.test_device_ids))).build();
        MobileAds.setRequestConfiguration(configuration);
        MobileAds.initialize(this);


        MobileAds.setAppMuted(true);
        adHelper = new InterstitialAdHelper();

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        initDefaultPrefs();

        LocaleHelper.applySavedLocale(this);

        // The database library accepts setPersistenceEnabled only before any other use of its
        // instance; registerFcmToken and all later writes come after this line.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);

        // "0" is the default meaning "not set yet", so the currency is seeded once from the device
        // language and country and kept after that.
        if (getStringPref(R.string.pref_currency, "0").equals("0")) {
            setStringPref(R.string.pref_currency, getCurrencyCode2(this));
        }
        
        rateManager = new RateRequestManager(this);
        
        registerFcmToken();
        
        // Subscribes to the "all" topic on every start. The returned task is not awaited, so
        // onCreate continues at once.
        FirebaseMessaging.getInstance().subscribeToTopic("all");

        registerActivityLifecycleCallbacks(this);
        
        analytics = FirebaseAnalytics.getInstance(this);

        stats = new UserStats();

        configureRemoteConfig();

        loadArticles();
    }

    /**
     * Reads photos/<image>.jpg in full and returns it as single-line Base64, since NO_WRAP omits
     * line breaks. The buffer is sized from file.length(), which is 0 for a missing file. Opening
     * a missing file then throws, and any read error returns "" rather than a partial string.
     */
    public String encodePhotoBase64(String image){

        File file = new File(AppContext.getInstance().getFilesDir() + "/photos", image + ".jpg");
        byte[] bytes = new byte[(int) file.length()];
        try {
            //convert file into array of bytes
            DataInputStream dataInputStream = new DataInputStream(new FileInputStream(file));
            dataInputStream.readFully(bytes);
            dataInputStream.close();
        }
        catch (Exception ex){
            ex.printStackTrace();
            return "";
        }

        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    /**
     * True while at least one activity is between resume and pause.
     */
    public boolean isInForeground(){
        return activityCount > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    /**
     * Counts at resume rather than start, and each resume also refreshes the last sign-in stamp
     * through recordSignIn.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        activityCount++;
        recordSignIn();
    }

    /**
     * Paired with onActivityResumed. While moving between screens the count drops to 0 for a
     * moment, until the next screen resumes.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        activityCount--;
    }

    /**
     * Handles the app going to the background. It acts only when no activity is resumed and the
     * stop is not part of a configuration change such as rotation. On a screen switch (A paused, B
     * resumed, A stopped), the count here is 1 and nothing happens. When the last screen closes,
     * the count is 0 and the block runs.
     */
    @Override
    public void onActivityStopped(Activity activity) {


        if (activityCount == 0 && !activity.isChangingConfigurations()) {
            logAppOpen();
            disableListNotifications();
            // Written first because the rate check below reads this value back.
            setLongPref(R.string.pref_last_activity_date, (new Date()).getTime());

            // Skipped for good once the rate manager reports that a deny has already been sent.
            if (!rateManager.isDenyRateSent()) {
                long rateDateBackground = 24 * 3600 * 1000;
                long lastSentRateDate = rateManager.getLastEventDate();

                // With no earlier rate event, the window is 1 day from the stored last rate date.
                // If that date was never stored it defaults to now, and since last activity was
                // just set to now, the check fails. After a rate event the window is 2 days.
                if (lastSentRateDate == 0) {
                    lastSentRateDate = getLongPref(R.string.pref_last_rate_date, (new Date()).getTime());
                    rateDateBackground = 24 * 3600 * 1000;
                } else {
                    rateDateBackground = 2 * 24 * 3600 * 1000;
                }

                // Example: with the last event at 1,000,000,000 ms and a 2-day window of
                // 172,800,000 ms, the request is sent only if last activity is after
                // 1,172,800,000.
                boolean rateCheckSend = getLongPref(R.string.pref_last_activity_date, 0) > lastSentRateDate + rateDateBackground;

                if (rateCheckSend) {

                    // The request waits for an unmetered network and a 20-minute delay. REPLACE
                    // under the works_stats_manager name means a later background event restarts
                    // that delay.
                    Constraints constraintsRate = new Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.UNMETERED)
                            .build();

                    OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(SendRateRequest.class)
                            .addTag(getString(R.string.works_stats_manager))
                            .setInitialDelay(20, TimeUnit.MINUTES)
                            .setConstraints(constraintsRate)
                            .build();

                    WorkManager.getInstance(activity)
                            .enqueueUniqueWork(getString(R.string.works_stats_manager), ExistingWorkPolicy.REPLACE, work);
                }
            }

            // Runs on every qualifying background event, even when the rate branch was skipped.
            scheduleReminderWork(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Posts a notification whose tap reopens MainActivity with the given action. A repeated id
     * replaces the earlier notification with that id. The id string also becomes the intent's
     * initial action, but setAction then replaces it with the action argument.
     */
    public void showNotification(int id, String title, String message, String action) {

        Intent intent = new Intent(id + "", null, AppContext.this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK starts MainActivity in a fresh task and discards any
        // screens already in that task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction(action);

        // On API 31 and above a mutability flag is required, so FLAG_MUTABLE is passed; older
        // versions get FLAG_ONE_SHOT, which lets the intent fire once. The request code is always
        // 0, so PendingIntents with the same action match one another.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_ONE_SHOT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The builder uses channel id "100", which must exist on API 26 and above; the block below
        // creates it before notify is called.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "100")
                .setSmallIcon(R.mipmap.ic_shopping_cart)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_shopping_cart))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel whose id already exists does not change its importance, so calling
        // this for every notification keeps the user's channel settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("100",
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(id, notificationBuilder.build());
    }
    

    // Another name for getPhotoFile.
    public static File getFile(String img, String ext) {
        // Same rules as getPhotoFile: the folder is created on demand, and a null ext means img is
        // used as the whole file name.
        return getPhotoFile(img, ext);
    }
}
