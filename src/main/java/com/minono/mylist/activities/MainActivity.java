package com.minono.mylist.activities;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import app.cardlist.ItemTouchCallback;
import app.cardlist.SectionedCardAdapter;
import app.data.CloudSyncDatabase;
import app.data.DataManager;
import app.data.ShoppingItemDao;
import app.data.ShoppingListDao;
import app.firebase.sync.FileStore;
import app.firebase.sync.ItemListSync;
import app.firebase.sync.RemoveAdsSubscription;
import app.firebase.sync.SharedListsLimit;
import app.firebase.sync.SyncManager;
import app.firebase.sync.ThemeSync;
import app.firebase.sync.UserListsLoader;
import app.model.Category;
import app.model.Operation;
import app.model.Product;
import app.model.Purchase2;
import app.model.ShoppingItem;
import app.notify.FcmMessageSender;
import app.sheets.AltChoiceSheet;
import app.sheets.ChoiceSheet;
import app.sheets.EditItemFragment;
import app.sheets.FileBrowserFragment;
import app.sheets.IconPickerSheet;
import app.sheets.ItemListSheet;
import app.sheets.MessageDialogBuilder;
import app.sheets.PurchaseSheet;
import app.sheets.TextEditFragment;
import app.sheets.TextInputFragment;
import app.ui.binding.MainActivityBinding;
import app.ui2.ArchiveManager;
import app.ui2.BackgroundController;
import app.ui2.BillingManager;
import app.ui2.BitmapUtils;
import app.ui2.ItemDiffCallback;
import app.ui2.LocaleHelper;
import app.ui2.ZipUtils;
import callbacks.AdsStateListener;
import callbacks.OwnedProductsListener;
import com.bumptech.glide.request.RequestOptions;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import listeners.PremiumStateListener;
import listeners.SwipeCallback;
import com.google.android.gms.ads.FullScreenContentCallback;
import prefs.PreferenceHelper;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import app.sheets.ColorPickerSheet;
import sync.CloudUsersSync;
import sync.CloudStorageSync;
import tracking.AnalyticsEventListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.minono.mylist.R;
import com.minono.mylist.WidgetList;
import com.minono.mylist.dao.BuyingSKU;
import com.minono.mylist.objects.ItemListFirebase;
import com.minono.mylist.objects.User;
import com.minono.mylist.objects.UserList;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen. It owns the sync, billing, ads and speech helpers created in onCreate and releases
 * them in onDestroy. Its callbacks assume onCreate has run to the end.
 */
@SuppressLint({"UseCompatLoadingForDrawables", "Range"})
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, FirebaseAuth.AuthStateListener, AnalyticsEventListener, View.OnClickListener, OwnedProductsListener, BillingManager.LoginRequiredListener, BillingManager.SkuSaveListener, BillingManager.PurchaseListener, BillingManager.ExpiryListener, AdsStateListener, ItemListSync.ListSyncCallback, UserListsLoader.UserListsCallback, SyncManager.DataListener, SyncManager.StateListener, RecognitionListener, CloudUsersSync.UsersCallback, PremiumStateListener {
    // Holds UserList entries, one for each owner who shared lists.
    private ArrayList userLists = new ArrayList();
    private int emptyIconResId;
    private boolean indexOnLeft;
    private boolean selectionMode;
    private boolean isBusy;
    private boolean isListening;
    private AdView adView;
    // View Binding
    MainActivityBinding binding;
    public ArrayList items;
    private DecimalFormat priceFormat;
    private DecimalFormat quantityFormat;
    private int themeId;
    // Text size in sp for rows; secondary name lines are drawn 4 sp smaller and the reserved-entry
    // label 2 sp smaller.
    private int baseTextSize;
    private SpeechRecognizer speechRecognizer;
    private boolean audioPermissionAsked, storagePermissionAsked;
    ArrayList history = new ArrayList();
    private boolean clearingSearch;
    private BottomSheetBehavior bottomSheet;
    private View bottomSheetView;
    // Above 0, together with currentFolderId, this makes an empty summary card show the
    // empty-state view instead of hiding everything.
    // A local-midnight timestamp in ms set by handleDateFilter, or 0 for no date filter.
    // This and currentFolderId are both reset to 0 whenever the view returns from an open list or
    // a navigation change.
    private long currentParentId = 0;
    private AlertDialog drawerToggle;
    private RemoveAdsSubscription authHelper;
    private CloudStorageSync cloudSync;
    // Ids of lists that are in the cloud. Widgets bound to one of these get the cloud mirror key.
    private ArrayList cloudListIds = new ArrayList();
    private FileStore fileStore;
    private ItemListSync cloudDatabase;
    private ItemListSync footerAdapter;
    private SyncManager syncManager;
    private UserListsLoader userListsLoader;
    private ThemeSync backupManager;
    private ConnectivityReceiver connectivityReceiver;
    private BackgroundController contentHelper;
    private IntentFilter connectivityFilter;
    private int pendingId;
    private int pendingAction;
    // Boxed on purpose: null means the cloud state is not known yet, and leaveSharedLists treats
    // null like false.
    private Boolean cloudEnabled;
    private CloudUsersSync cloudSync2;
    private SharedListsLimit sharedListsLimit;
    private SelectionState selection;
    private SwitchCompat autoSyncSwitch;
    private long currentFolderId = 0;
    private FirebaseAnalytics analytics;
    private BillingManager billingManager;
    SectionedCardAdapter.CardBindListener adapterListener;
    private BottomNavigationView bottomNav;
    // Resolved once, when the activity object is constructed.
    // The app's folder sits at the root of external storage.
    // Only the file browser used below Android 11 starts here; newer versions pick backup files
    // through the system document picker.
    // Path of the app folder under the external storage root.
    private final String appDirectory = Environment.getExternalStorageDirectory() + "/mylist";
    DataManager repository;
    private int selectedCount;
    private UserList currentUserList;
    public ArrayList toggledCategoryIds = new ArrayList();
    // Cleared on most toolbar and navigation clicks in onClick, before the list is refreshed.
    public ArrayList selectedItems;
    private boolean isGridLayout;
    private boolean touchActionsDisabled;
    // The row whose card was last swiped away, its action menu open.
    private ShoppingItem swipedItem;
    private int layoutMode;
    private Purchase2 currentList; //actual List or Repices
    private boolean itemsCollapsed;
    // Time in milliseconds of the last back press that showed the exit prompt. It starts at 0, so
    // the first press never leaves.
    private long lastBackPressTime;
    private boolean hasSelectAll;
    private boolean bottomSheetOpen;
    // currentTab is returned as the list type by getListType, so it starts as type 2.
    private int currentTab = 2;
    private ArrayList allUids = new ArrayList<>();
    private HashMap editorCounts = new HashMap<>();
    ArrayList visibleItems = new ArrayList<>();
    private int viewMode = 0;
    // Read as an expiry time in epoch ms by checkRemoveAdsExpiry, where 0 means none.
    private long lastListId = 0L;
    private final int requestCode;
    private SectionedCardAdapter.OnListMoveListener listMoveListener;
    SectionedCardAdapter.CardBindListener cardBindListener;
    private boolean adLoading;
    private boolean dragging;
    private boolean isHeaderShown;
    private boolean orderToggled;
    private InterstitialAd interstitialAd;
    // Picks the search source in applySearchQuery: 1 searches categories, 2 searches products, any
    // other value searches list items.
    private int viewMode2 = 0;
    private boolean editorMode;
    private int selectedPosition;
    private boolean adLoading2;
    private ConsentInformation calendarHelper;

    /** Items picked in selection mode. */
    private class SelectionState {
        private String title;
        private String label;
        private ArrayList items = new ArrayList<>();

        public void addOrReplaceItem(ShoppingItem item) {
            // Only product-owned items can be selected. Items with any other owner are ignored.
            if (!(item.getOwner() instanceof Product)) return;
            // Items are matched with indexOf, which uses equals. An equal item already held is
            // replaced in place instead of being added twice.
            int index = items.indexOf(item);
            if (index >= 0) items.set(index, item); else items.add(item);
        }

        public void clear() {
            items.clear();
        }

        public ArrayList getItems() {
            return items;
        }

        public String getTitle() {
            return title;
        }

        public String getLabel() {
            return label;
        }

        public void removeItem(ShoppingItem item) {
            // Removes the first equal item, if any. An item not held leaves the list unchanged.
            items.remove(item);
        }

        public void setTitle(String s) {
            title = s;
        }

        public void setLabel(String s) {
            label = s;
        }

        public void removeItem4(ShoppingItem item) {
            items.remove(item);
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Connectivity is read before the action is checked, and only the connectivity action
            // is acted on.
            boolean isConnected = isNetworkConnected();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (isConnected) {
                    binding.avatarImage.setVisibility(View.GONE);
                    // Queued uploads are processed only when a sync manager exists and sync is
                    // enabled in the database.
                    if (syncManager != null && repository.getDatabase().isSyncEnabled()) {
                        syncManager.processUploadQueue(100);
                    }
                } else {
                    binding.avatarImage.setVisibility(View.VISIBLE);
                }
                // Refresh ads when the network is changed
                if (adView != null && !adLoading2) {
                    // While busy, the ad is only refreshed; otherwise the overlay is dismissed and
                    // the ad view is rebuilt. Nothing happens to the ad view while adLoading2 is
                    // set.
                    if (isBusy) adView.resume();
                    else {
                        dismissOverlay();
                        setupAdView();
                    }
                }
                // Runs on every connectivity change unless an ad is already loading, even when
                // there is no ad view.
                if (!adLoading) loadAdIfNeeded();
            }
        }
    }

    // Turns touches on a row into a tap, a long press, or a swipe. The left view follows leftward
    // drags and the right view follows rightward ones; both can react to the same event.
    private class SwipeTouchListener implements View.OnTouchListener {
        View leftView, rightView;
        SwipeCallback callback;
        float downX, leftOffset, rightOffset, rightStartX, leftStartX;
        boolean moved, leftSwiped, rightSwiped;
        long down;
        boolean longPressed;
        RecyclerView recyclerView;

        private SwipeTouchListener(RecyclerView recyclerView, View leftView, View rightView, SwipeCallback callback) {
            super();
            this.recyclerView = recyclerView;
            this.leftView = leftView;
            this.rightView = rightView;
            this.callback = callback;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A tap is a release within 300 ms of the press with no movement past the drag
            // threshold.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!moved && new Date().getTime() - down < 300) {
                    v.performClick(); // trigger click event
                }
            }
            // There is no timer: a long press fires on the first later event at or after 300 ms
            // without movement. A still finger released at 400 ms therefore gets a long click and
            // no click.
            if (!longPressed && event.getAction() != MotionEvent.ACTION_DOWN
                    && !moved && new Date().getTime() - down >= 300) {
                longPressed = true;
                v.performLongClick(); // trigger longClick event
            }
            if (leftView != null) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        down = new Date().getTime();
                        longPressed = false;
                        // Keeps the grab point under the finger. With the view at x=20 and the
                        // touch at raw x=120, the offset is -100, so dragging to 90 puts the view
                        // at -10.
                        leftOffset = leftView.getX() - event.getRawX();
                        downX = event.getRawX();
                        leftStartX = leftView.getX();
                        moved = false;
                        leftSwiped = false;
                        break;
                    }

                    case MotionEvent.ACTION_MOVE:
                        // Movement is 70 raw pixels and is not scaled by density, while dismissal
                        // below needs 100 dp. At density 3, a drag of 71 to 300 pixels snaps back.
                        if (Math.abs(downX - event.getRawX()) > 70) {
                            moved = true;
                        }
                        if (leftView != null && Math.abs(downX - event.getRawX()) > 70
                                && downX > event.getRawX()) {
                            // suppress the default layout
                            recyclerView.suppressLayout(true);
                            if (downX > event.getRawX()) {
                                // the view follows the finger
                                leftView.animate()
                                        .setStartDelay(0)
                                        .x(event.getRawX() + leftOffset)
                                        .setDuration(0)
                                        .start();
                                if (callback != null)
                                    callback.onLeftSwipe(Math.abs(downX - event.getRawX()));
                            }
                            moved = true;
                            leftSwiped = true;

                            // Starting a left swipe slides an open right view back to its start
                            // over 100 ms.
                            if (rightView != null && rightSwiped) {
                                rightSwiped = false;
                                rightView.animate()
                                        .x(rightStartX)
                                        .setStartDelay(0)
                                        .setDuration(100)
                                        .withEndAction(() -> notifyLeftOpened())
                                        .start();
                                if (callback != null) callback.onRightSwipeCancelled();
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // release: dismiss the view past the threshold, else move it back
                        recyclerView.suppressLayout(false);
                        if (leftSwiped) {
                            // Past 100 dp the view slides a full screen width to the left and the
                            // swipe is reported; otherwise it returns to its start.
                            if (Math.abs(downX - event.getRawX()) > 100
                                    * getResources().getDisplayMetrics().density) {
                                leftView.animate()
                                        .x(leftStartX - getResources().getDisplayMetrics().widthPixels)
                                        .setStartDelay(0)
                                        .setDuration(100)
                                        .withEndAction(() -> {
                                            notifyLeftDismissed();
                                        })
                                        .start();
                                if (callback != null) callback.onLeftSwipeOpened();
                            } else {
                                leftView.animate()
                                        .x(leftStartX)
                                        .setStartDelay(0)
                                        .setDuration(100)
                                        .withEndAction(() -> {
                                            notifyLeftReset();
                                        })
                                        .start();
                                if (callback != null) callback.onLeftSwipeCancelled();
                            }
                        }
                        break;

                    // Any other action, such as a cancel, returns false here before the right
                    // view's handling runs.
                    default:
                        return false;
                }
            }
            if (rightView != null) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: { // Right view
                        if (binding.drawerLayout.isDrawerOpen(GravityCompat.END)) {
                            binding.drawerLayout.setDrawerLockMode(
                                    DrawerLayout.LOCK_MODE_LOCKED_OPEN, GravityCompat.END);
                        }
                        down = new Date().getTime();
                        longPressed = false;
                        // If both views are set, this repeats the press bookkeeping with the same
                        // raw x, so downX is unchanged.
                        rightOffset = rightView.getX() - event.getRawX();
                        downX = event.getRawX();
                        rightStartX = rightView.getX();
                        moved = false;
                        rightSwiped = false;
                        break;
                    }

                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(downX - event.getRawX()) > 70) {
                            moved = true;
                        }
                        if (rightView != null && Math.abs(downX - event.getRawX()) > 70
                                && downX < event.getRawX()) {
                            // suppress the default layout
                            recyclerView.suppressLayout(true);
                            if (downX < event.getRawX()) {
                                // the view follows the finger
                                rightView.animate()
                                        .setStartDelay(0)
                                        .x(event.getRawX() + rightOffset)
                                        .setDuration(0)
                                        .start();
                                if (callback != null)
                                    callback.onRightSwipe(Math.abs(downX - event.getRawX()));
                            }
                            moved = true;
                            rightSwiped = true;
                            // Starting a right swipe slides an open left view back to its start.
                            if (leftView != null && leftSwiped) {
                                leftSwiped = false;
                                leftView.animate()
                                        .x(leftStartX)
                                        .setStartDelay(0)
                                        .setDuration(100)
                                        .withEndAction(() -> {
                                            notifyRightReset();
                                        })
                                        .start();
                                if (callback != null) callback.onLeftSwipeCancelled();
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if (binding.drawerLayout.isDrawerOpen(GravityCompat.END)) {
                            binding.drawerLayout.setDrawerLockMode(
                                    DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
                        }
                        // release: dismiss the view past the threshold, else move it back
                        recyclerView.suppressLayout(false);
                        if (rightSwiped) {
                            // Past 100 dp the view slides a full screen width to the right;
                            // otherwise it returns to its start.
                            if (Math.abs(downX - event.getRawX()) > 100
                                    * getResources().getDisplayMetrics().density) {
                                rightView.animate()
                                        .x(rightStartX + getResources().getDisplayMetrics().widthPixels)
                                        .setStartDelay(0)
                                        .setDuration(100)
                                        .withEndAction(() -> {
                                            notifyRightDismissed();
                                        })
                                        .start();
                                if (callback != null) callback.onRightSwipeCompleted();
                            } else {
                                rightView.animate()
                                        .x(rightStartX)
                                        .setStartDelay(0)
                                        .setDuration(100)
                                        .withEndAction(() -> {
                                            notifyRightOpened();
                                        })
                                        .start();
                                if (callback != null) callback.onRightSwipeCancelled();
                            }
                        }
                        break;
                    default:
                        return false;
                }
            }
            return true;
        }

        /**
         * The callback field is read once into a local so the null check and the call use the same
         * reference.
         */
        private void notifyLeftOpened() {
            SwipeCallback cb = callback;
            if (cb != null) cb.onLeftSwipeStarted();
        }

        private void notifyLeftDismissed() {
            SwipeCallback cb = callback;
            if (cb != null) cb.onSwipedAway();
        }

        private void notifyLeftReset() {
            SwipeCallback cb = callback;
            if (cb != null) cb.onRightSwipeStarted();
        }

        private void notifyRightReset() {
            SwipeCallback cb = callback;
            if (cb != null) cb.onRightSwipeStarted();
        }

        private void notifyRightDismissed() {
            SwipeCallback cb = callback;
            if (cb != null) cb.onSwipeFinished();
        }

        private void notifyRightOpened() {
            SwipeCallback cb = callback;
            if (cb != null) cb.onLeftSwipeStarted();
        }
    }

    public MainActivity() {
        // Set in the constructor because the field is final.
        requestCode = 333;
        listMoveListener = new SectionedCardAdapter.OnListMoveListener() {
            @Override
            public void onListMove(int from, int to, ArrayList list) {
                // The moved range is inclusive at both ends. For example, from 5 to 2 gives start
                // 2 and end 5, and rows 2 to 5 are refreshed after the swap. Both from and to must
                // be valid indexes into list.
                int start = Math.min(from, to);
                int end = Math.max(from, to);
                // A swap happens only when both ends have the same owner type. When the two rows
                // are a category and a list, neither branch matches, and the move falls through to
                // the item branch below.
                if (((ShoppingItem) list.get(from)).getOwner() instanceof Category
                        && ((ShoppingItem) list.get(to)).getOwner() instanceof Category) {
                    if (repository != null) {
                        repository.getCategories()
                                .moveCategory(((Category) ((ShoppingItem) list.get(from)).getOwner()).getUserOrder(),
                                ((Category) ((ShoppingItem) list.get(to)).getOwner()).getUserOrder());
                        // The swap can shift the user order of every row between the two ends. So
                        // each row in the range re-reads its order from the repository, and rows
                        // the repository no longer finds keep their old value.
                        for (; start < end + 1; start++) {
                            Category category = (Category) ((ShoppingItem) list.get(start)).getOwner();
                            Category updatedCategory = repository.getCategories().getCategory(category.getId());
                            if (updatedCategory != null) {
                                category.setUserOrder(updatedCategory.getUserOrder());
                            }
                        }
                    }
                } else if (((ShoppingItem) list.get(from)).getOwner() instanceof Purchase2
                        && ((ShoppingItem) list.get(to)).getOwner() instanceof Purchase2) {
                    if (repository != null) {
                        repository.getShoppingLists()
                                .moveItem(((Purchase2) ((ShoppingItem) list.get(from)).getOwner()).getUserOrder(),
                                ((Purchase2) ((ShoppingItem) list.get(to)).getOwner()).getUserOrder());
                        for (; start < end + 1; start++) {
                            Purchase2 shoppingList = (Purchase2) ((ShoppingItem) list.get(start)).getOwner();
                            Purchase2 updatedList = repository.getShoppingLists().getShoppingListById(shoppingList.getId());
                            if (updatedList != null) {
                                shoppingList.setUserOrder(updatedList.getUserOrder());
                            }
                        }
                    }
                } else if (repository != null) {
                    // The favourites module uses -1 and an open list uses its own id. With
                    // neither, the id is 0, which skips both the swap and the refresh.
                    long listId;
                    if (binding.bottomNavigation.getSelectedItemId() == R.id.nav_fav_module) {
                        listId = -1L;
                    } else if (currentList != null) {
                        listId = currentList.getId();
                    } else {
                        listId = 0L;
                    }
                    if (listId != 0L) {
                        repository.getItems().reorder(listId, ((ShoppingItem) list.get(from)).getOrderIndex(),
                                ((ShoppingItem) list.get(to)).getOrderIndex());
                        for (; start < end + 1; start++) {
                            ShoppingItem updatedItem = (ShoppingItem) list.get(start);
                            int orderIndex = repository.getItems().getUserOrder(updatedItem.getId());
                            // Only positive order indexes are copied, so a lookup that returns 0
                            // or less leaves the row's index unchanged.
                            if (orderIndex > 0) {
                                updatedItem.setOrderIndex(orderIndex);
                            }
                        }
                    }
                }
            }
        };
        cardBindListener = new SectionedCardAdapter.CardBindListener() {
            // Actions of the swipe menu of a product row
            private boolean handleDefaultMenu(BottomNavigationView bottomMenu, ShoppingItem item, int position, MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                if (itemId == R.id.nav_edit) {
                    showItemPopupMenu(bottomMenu.findViewById(R.id.nav_edit), item);
                } else if (itemId == R.id.nav_slide) {
                    showItemOptions(item);
                } else if (itemId == R.id.nav_clear) {
                    showArticleEditor(item);
                } else if (itemId == R.id.nav_select) {
                    deleteItem(item);
                }
                return false;
            }

            // Actions of the swipe menu of a list row
            private boolean handleGroupMenu(BottomNavigationView bottomMenu, ShoppingItem item, MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                if (itemId == R.id.nav_edit) {
                    showFolderMenu(bottomMenu.findViewById(R.id.nav_edit), (Purchase2) item.getOwner());
                } else if (itemId == R.id.nav_settings) {
                    // Type 0 lists are shared as text and other types get the group menu. This
                    // matches the relabelling of menu position 1 in onCardBind.
                    if (((Purchase2) item.getOwner()).getType() == 0) {
                        showListItems(((Purchase2) item.getOwner()).getId());
                    } else {
                        showGroupMenu(bottomMenu.findViewById(R.id.nav_settings), (Purchase2) item.getOwner());
                    }
                } else if (itemId == R.id.nav_share_list) {
                    showListActionDialog(((Purchase2) item.getOwner()).getId());
                } else if (itemId == R.id.nav_order_list) {
                    showItemOptions(item);
                }
                return false;
            }

            // Returning true consumes the long press, so the card's click handler does not also
            // fire for it.
            private boolean handleItemLongClick(ShoppingItem item, int position, View view) {
                if (item.getOwner() instanceof Product) {
                    if (binding.bottomNavigation.getSelectedItemId() == R.id.nav_catalog_module) {
                        // In the catalog, the product with id AppContext.sentinelTime is never
                        // deleted by a long press, but the press is still consumed.
                        if (((Product) item.getOwner()).getId() == AppContext.sentinelTime) {
                            return true;
                        }
                        deleteItem(item, position);
                    } else {
                        // Collapsed items are expanded before selection mode starts.
                        if (itemsCollapsed) {
                            itemsCollapsed = false;
                            for (ShoppingItem visibleItem : (ArrayList<ShoppingItem>) visibleItems) {
                                visibleItem.setExpanded(true);
                            }
                        }
                        setSelectMode(true);
                        binding.selectCheckBox.setChecked(false);
                        // Selection mode always starts from an empty selection. The pressed item
                        // is added only if it is one of the visible items.
                        selection.clear();
                        if (visibleItems.indexOf(item) >= 0) {
                            selection.addOrReplaceItem(new ShoppingItem(item));
                            submitItems(visibleItems, false);
                        }
                        updateSelectionCount();
                        bottomSheet.setState(3);
                        bottomSheetView.findViewById(R.id.recycler_grpActionBar).setVisibility(View.VISIBLE);
                        bottomSheetView.findViewById(R.id.card_bottom_sheet).setVisibility(View.GONE);
                    }
                } else {
                    showItemEditor(item);
                }
                return true;
            }

            private void refreshAfterDelay() {
                refreshList();
            }

            private void updateItemListDelayed() {
                updateItemList(visibleItems);
            }

            private void onItemsLoaded(ArrayList list) {
                pushOwnedItems(list);
            }

            private void handleCardClick(ShoppingItem item, View view) {
                Object itemOwner = item.getOwner();
                if (itemOwner instanceof Category) {
                    Category category = (Category) itemOwner;
                    // Clicking a category header toggles its id in toggledCategoryIds: present ids
                    // are removed, absent ones added.
                    if (toggledCategoryIds.contains(category.getId())) {
                        toggledCategoryIds.remove(Long.valueOf(category.getId()));
                    } else {
                        toggledCategoryIds.add(Long.valueOf(category.getId()));
                    }
                    refreshVisibleItems(false);
                }
                if (itemOwner instanceof Product) {
                    // In selection mode the flag is flipped on the visibleItems entry, not the
                    // bound object, and the selection is updated to match.
                    if (selectionMode) {
                        int index = visibleItems.indexOf(item);
                        if (index >= 0) {
                            ((ShoppingItem) visibleItems.get(index))
                                    .setSelected(!((ShoppingItem) visibleItems.get(index)).isSelected());
                            if (((ShoppingItem) visibleItems.get(index)).isSelected()) {
                                selection.addOrReplaceItem(new ShoppingItem((ShoppingItem) visibleItems.get(index)));
                            } else {
                                selection.removeItem(new ShoppingItem((ShoppingItem) visibleItems.get(index)));
                            }
                        }
                        submitItems(visibleItems, false);
                        updateSelectionCount();
                    } else {
                        Product product = (Product) itemOwner;
                        if (product.getId() == AppContext.sentinelTime) {
                            if (!binding.recyclerView.getItemAnimator().isRunning()) {
                                showItemEditor(item);
                            }
                        } else {
                            // Product clicks are ignored in view mode 3.
                            if (getViewMode() == 3) {
                                return;
                            }
                            // This branch runs outside the favourites module, unless the list
                            // module has no open list. In that branch, -1 is passed as the list id
                            // when no list is open.
                            if (binding.bottomNavigation.getSelectedItemId() != R.id.nav_fav_module
                                    && (binding.bottomNavigation.getSelectedItemId() != R.id.nav_list_module
                                    || currentList == null)) {
                                if (getViewMode() != 1 && getViewMode() != 4) {
                                    long listId = currentList == null ? -1L : currentList.getId();
                                    // A product not yet in the list gets a new item with defaults.
                                    // Otherwise the existing entry is updated from the product.
                                    if (repository.getItems().findItemByArticle(product, -1L, listId) == null) {
                                        createItem(product, -1L, listId, currentUserList);
                                    } else {
                                        repository.getItems().deleteByArticle(product, -1L, listId, list -> onItemsLoaded(list));
                                    }
                                    item.setInCart(!item.isInCart());
                                    refreshList();
                                } else {
                                    int index = visibleItems.indexOf(item);
                                    if (index >= 0) {
                                        ShoppingItem positionItem = (ShoppingItem) visibleItems.get(index);
                                        // An item already in the cart refreshes at once. Otherwise
                                        // the list refresh waits 1000 ms after the selection is
                                        // handled.
                                        int delay = positionItem.isInCart() ? 0 : 1000;
                                        handleItemSelection(view, positionItem);
                                        new Handler(Looper.getMainLooper()).postDelayed(() -> updateItemListDelayed(), delay);
                                    }
                                }
                            } else if (getViewMode() == 1) {
                                // With the slide preference on, which is off by default, the swipe
                                // actions toggle. Otherwise the slide toggles and the list
                                // refreshes 300 ms later.
                                if (AppContext.ThemePrefs.getBooleanPref(R.string.pref_key_slide, false)) {
                                    toggleSwipeActions(view, item);
                                } else {
                                    toggleItemSlide(view, item);
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> refreshAfterDelay(), 300L);
                                }
                            } else {
                                // The purchased flag is saved before sharing. Only items with an
                                // owner uid are pushed to shared sync, as a one-element list.
                                item.setPurchased(!item.isPurchased());
                                repository.getItems().update(item);
                                if (item.getOwnerUid() != null) {
                                    ArrayList uids = new ArrayList<>();
                                    uids.add(item.getOwnerUid());
                                    syncSharedItems(uids);
                                }
                                refreshList();
                            }
                        }
                    }
                }
                if (itemOwner instanceof Purchase2) {
                    // A visible signed-out panel is dismissed before the list opens.
                    if (binding.signedOutPanel.container.getVisibility() == View.VISIBLE) {
                        updateSignedOutPanel(false);
                    }
                    applyCurrentList((Purchase2) itemOwner);
                }
            }

            @Override
            public void onCardBind(View view, ShoppingItem boundItem, int position) {
                // Everything below works on the object built from boundItem, not on boundItem
                // itself. Clicks that must change the adapter's data look the row up again in
                // visibleItems through indexOf.
                ShoppingItem item = new ShoppingItem(boundItem);
                bindItemRow(view.findViewById(R.id.textview_title), item);
                bindDateText(view.findViewById(R.id.textview_date), item);
                bindSubtitle(view.findViewById(R.id.textview_subtitle), item);
                bindItemNote(view.findViewById(R.id.imageview_note), item);
                bindCheckBox(view, item);
                bindItemView(view.findViewById(R.id.itemView), item);
                bindItemEditor(view.findViewById(R.id.btn_edit_img), item, position,
                        currentList == null ? -1L : currentList.getId());
                bindItemClick(view, item, position);
                int mode = getViewMode();
                // Mode 2 binds only the simple row and skips swipe setup. Modes 1, 3 and 4 run the
                // swipe setup below. Any other mode gets neither.
                swipeSetup: {
                    if (mode != 1) {
                        if (mode == 2) {
                            bindSimpleRow(view.findViewById(R.id.ctv), item);
                            break swipeSetup;
                        }
                        if (mode != 3 && mode != 4) {
                            break swipeSetup;
                        }
                    }
                    styleItemBar(view, item);
                    bindItemPosition(view, item, position);
                    bindActionButton(view.findViewById(R.id.button_action_right), item);
                    bindItemIcon(view, item);
                    bindSharedRowVisibility(view.findViewById(R.id.linearlayout_sharedBy), item);
                    View swipeContainer = view.findViewById(R.id.swipeLinearContainer);
                    BottomNavigationView bottomMenu = (BottomNavigationView) view.findViewById(R.id.nav_menu);
                    View swipeContainerLeft = view.findViewById(R.id.swipeLinearContainerLeft);
                    // The left container's position is read before any swipe animation, so cancel
                    // and completion can place it relative to where it was laid out.
                    float leftStartX = swipeContainerLeft.getX();
                    // The action menu waits off-screen on the right until the card is swiped left
                    swipeContainer.setX(getResources().getDisplayMetrics().widthPixels);
                    // The card, which a swipe may have left off screen in this reused view, is back.
                    view.findViewById(R.id.linearLayoutCard).setTranslationX(0.0F);
                    SwipeCallback swipeCallback = new SwipeCallback() {
                        @Override
                        public void onLeftSwipeCancelled() {
                            swipeContainer.animate().x(getResources().getDisplayMetrics().widthPixels)
                                    .setDuration(100L).start();
                        }

                        @Override
                        public void onLeftSwipeStarted() {}

                        @Override
                        public void onLeftSwipeOpened() {
                            swipeContainer.animate().x(0.0F).setDuration(100L).start();
                        }

                        @Override
                        public void onRightSwipeStarted() {}

                        @Override
                        public void onRightSwipeCancelled() {
                            swipeContainerLeft.animate().x(leftStartX).setDuration(100L).start();
                        }

                        @Override
                        public void onLeftSwipe(float distance) {
                            // During a left drag the menu's left edge sits distance pixels in from
                            // the right screen edge. For example, width 1080 and distance 300 give
                            // x 780. A duration of 0 makes it follow the finger, while the 100 ms
                            // animations only settle it.
                            swipeContainer.animate().x(getResources().getDisplayMetrics().widthPixels - distance)
                                    .setDuration(0L).start();
                        }

                        @Override
                        public void onRightSwipeCompleted() {
                            // A completed right swipe pushes the left container a full screen
                            // width past its start, which takes it off screen.
                            swipeContainerLeft.animate().x(leftStartX + getResources().getDisplayMetrics().widthPixels)
                                    .setDuration(100L).start();
                        }

                        @Override
                        public void onSwipeFinished() {}

                        @Override
                        public void onRightSwipe(float distance) {
                            swipeContainerLeft.animate().x(leftStartX + distance).setDuration(0L).start();
                        }

                        @Override
                        public void onSwipedAway() {
                            resetSwipedItem(item);
                        }
                    };
                    // This callback drives the open menu back to the right. The drag sets x to
                    // distance, cancelling snaps it open at 0, and completing hides it again at
                    // the screen width.
                    SwipeCallback swipeRightCallback = new SwipeCallback() {
                        @Override
                        public void onLeftSwipeCancelled() {}

                        @Override
                        public void onLeftSwipeStarted() {}

                        @Override
                        public void onLeftSwipeOpened() {}

                        @Override
                        public void onRightSwipeStarted() {}

                        @Override
                        public void onRightSwipeCancelled() {
                            swipeContainer.animate().x(0.0F).setDuration(100L).start();
                        }

                        @Override
                        public void onLeftSwipe(float distance) {}

                        @Override
                        public void onRightSwipeCompleted() {
                            swipeContainer.animate().x(getResources().getDisplayMetrics().widthPixels)
                                    .setDuration(100L).start();
                        }

                        @Override
                        public void onSwipeFinished() {}

                        @Override
                        public void onRightSwipe(float distance) {
                            swipeContainer.animate().x(distance).setDuration(0L).start();
                        }

                        @Override
                        public void onSwipedAway() {}
                    };
                    View swipeArea = view.findViewById(R.id.linearLayoutCard);
                    if (item.getOwner() instanceof Product && ((Product) item.getOwner()).getId() != AppContext.sentinelTime) {
                        // Row views are reused across binds, so the menu is cleared before the
                        // product action menu is added.
                        bottomMenu.getMenu().clear();
                        bottomMenu.inflateMenu(R.menu.menu_item_action_bar);
                        bottomMenu.setOnNavigationItemSelectedListener(menuItem -> handleDefaultMenu(bottomMenu, item, position, menuItem));
                        if (!touchActionsDisabled) {
                            boolean canLeftSwipe = AppContext.ThemePrefs.getBooleanPref(R.string.pref_key_swipe_left, true);
                            SwipeTouchListener swipeLeft = new SwipeTouchListener(binding.recyclerView, swipeArea,
                                    canLeftSwipe ? view.findViewById(R.id.noteIconOptions) : null, swipeCallback);
                            // The same listener goes on the card and its child views, so a drag
                            // that starts on any of them moves the same row.
                            swipeArea.setOnTouchListener(swipeLeft);
                            view.findViewById(R.id.ctv).setOnTouchListener(swipeLeft);
                            view.findViewById(R.id.linearlayout0).setOnTouchListener(swipeLeft);
                            SwipeTouchListener swipeRight = new SwipeTouchListener(binding.recyclerView, null, swipeArea, swipeRightCallback);
                            bottomMenu.findViewById(R.id.nav_select).setOnTouchListener(swipeRight);
                            bottomMenu.findViewById(R.id.nav_clear).setOnTouchListener(swipeRight);
                            bottomMenu.findViewById(R.id.nav_edit).setOnTouchListener(swipeRight);
                            bottomMenu.findViewById(R.id.nav_slide).setOnTouchListener(swipeRight);
                        }
                        // Product rows in the catalog module do not offer the edit action.
                        if (binding.bottomNavigation.getSelectedItemId() == R.id.nav_catalog_module) {
                            bottomMenu.getMenu().findItem(R.id.nav_edit).setVisible(false);
                        }
                    } else {
                        if (item.getOwner() instanceof Purchase2) {
                            bottomMenu.setVisibility(View.VISIBLE);
                            bottomMenu.getMenu().clear();
                            bottomMenu.inflateMenu(R.menu.menu_list_item_action);
                            // Menu position 1 is relabelled by list type: share for type 0, order
                            // otherwise. handleGroupMenu branches on the same type value.
                            if (((Purchase2) item.getOwner()).getType() == 0) {
                                bottomMenu.getMenu().getItem(1).setTitle(R.string.list_share);
                                bottomMenu.getMenu().getItem(1).setIcon(R.drawable.ic_share);
                            } else {
                                bottomMenu.getMenu().getItem(1).setTitle(R.string.group_order);
                                bottomMenu.getMenu().getItem(1).setIcon(R.drawable.ic_order);
                            }
                            bottomMenu.setOnNavigationItemSelectedListener(menuItem -> handleGroupMenu(bottomMenu, item, menuItem));
                            if (!touchActionsDisabled) {
                                SwipeTouchListener swipeLeft = new SwipeTouchListener(binding.recyclerView, swipeArea, null, swipeCallback);
                                swipeArea.setOnTouchListener(swipeLeft);
                                view.findViewById(R.id.ctv).setOnTouchListener(swipeLeft);
                                view.findViewById(R.id.linearlayout0).setOnTouchListener(swipeLeft);
                                SwipeTouchListener swipeRight = new SwipeTouchListener(binding.recyclerView, null, swipeArea, swipeRightCallback);
                                bottomMenu.findViewById(R.id.nav_settings).setOnTouchListener(swipeRight);
                                bottomMenu.findViewById(R.id.nav_share_list).setOnTouchListener(swipeRight);
                                bottomMenu.findViewById(R.id.nav_edit).setOnTouchListener(swipeRight);
                            }
                        } else {
                            // Rows owned by neither a product nor a list, including the product
                            // whose id is AppContext.sentinelTime, drop any touch listener left
                            // from a previous bind of this view.
                            swipeArea.setOnTouchListener(null);
                            view.findViewById(R.id.ctv).setOnTouchListener(null);
                            view.findViewById(R.id.linearlayout0).setOnTouchListener(null);
                        }
                    }
                }
                // Long clicks are attached only while touch actions are enabled and the edit mode
                // button is not selected.
                if (!touchActionsDisabled && !binding.editModeButton.isSelected()) {
                    view.findViewById(R.id.linearLayoutCard).setOnLongClickListener(clicked -> handleItemLongClick(item, position, clicked));
                }
                // Card clicks are removed only for layoutMode 3 with the grid-layout preference
                // on, which defaults to true. Every other case gets the click handler.
                if (layoutMode != 2 && layoutMode == 3 && AppContext.ThemePrefs.getBooleanPref(R.string.pref_key_grid_layout, true)) {
                    view.findViewById(R.id.linearLayoutCard).setOnClickListener(null);
                } else {
                    view.findViewById(R.id.linearLayoutCard).setOnClickListener(clicked -> handleCardClick(item, clicked));
                }
            }
        };
        adapterListener = new SectionedCardAdapter.CardBindListener() {
            // Search rows have no edit action, which onCardBind also hides, so only slide, clear
            // and select are handled.
            private boolean handleItemMenu(ShoppingItem item, int position, MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                if (itemId == R.id.nav_slide) {
                    showItemOptions(item);
                } else if (itemId == R.id.nav_clear) {
                    showArticleEditor(item);
                } else if (itemId == R.id.nav_select) {
                    deleteItem(item);
                }
                return false;
            }

            private boolean handleItemLongClick(ShoppingItem item, int position, View view) {
                // The row with id AppContext.sentinelTime gets no popup menu, but the long press
                // is still consumed.
                if (item.getOwner() instanceof Product && ((Product) item.getOwner()).getId() == AppContext.sentinelTime) {
                    return true;
                }
                showItemPopupMenu(view, item, position);
                return true;
            }

            private void refreshFirstItem(ArrayList list) {
                // Index 1 is where handleSearchClick inserts the new product row.
                handleItemSelection(binding.searchPanel.searchResults.getLayoutManager().findViewByPosition(1), (ShoppingItem) list.get(1));
            }

            private void clearSearch() {
                applySearchQuery("");
            }

            private void openItemAfterAdd(ShoppingItem item) {
                finishAddingItem(item);
            }

            private void handleSearchClick(Object itemOwner, ShoppingItem item, View view) {
                Product itemOwnerProduct = (Product) itemOwner;
                // An empty first name opens the editor instead of adding anything.
                if (itemOwnerProduct.getNameParts()[0].isEmpty()) {
                    showItemEditor(item);
                } else {
                    // The flag is set before setText because text watchers run during setText, and
                    // clearing the field must not start a new search.
                    clearingSearch = true;
                    binding.searchPanel.searchInput.setText("");
                    if (itemOwnerProduct.getId() == AppContext.sentinelTime) {
                        // Turn the typed search text into a new product
                        Product product = new Product();
                        product.setId(AppContext.sentinelTime);
                        product.setOrder(0);
                        product.setDefaultQuantity(0);
                        product.setCategoryId(0L);
                        product.setName(itemOwnerProduct.getNameParts()[0]);
                        product.setNameSearch(itemOwnerProduct.getNameSearch());
                        product.setFavorite(itemOwnerProduct.isFavorite());
                        product.setSortName("");
                        product.setDescription("");
                        // The new product's rate is one above the largest stored rate, so it is
                        // above every existing product's rate.
                        product.setRate(repository.getArticles().getMaxRate() + 1);
                        repository.getArticles().insertArticle(product);
                        ShoppingItem newItem = new ShoppingItem();
                        newItem.setId(AppContext.sentinelTime);
                        newItem.setOwnerUid(product.getUid());
                        newItem.setOwner(product);
                        ArrayList list = ((SectionedCardAdapter) binding.searchPanel.searchResults.getAdapter()).getItems();
                        // The new row goes in directly below row 0, whose name is then cleared.
                        // The selection 1000 ms later and the search reset 2000 ms later both
                        // depend on this order.
                        list.add(1, newItem);
                        binding.searchPanel.searchResults.getAdapter().notifyItemInserted(1);
                        itemOwnerProduct.setName("");
                        itemOwnerProduct.setNameSearch("");
                        binding.searchPanel.searchResults.getAdapter().notifyItemRangeChanged(0, 1);
                        new Handler(Looper.getMainLooper()).postDelayed(() -> refreshFirstItem(list), 1000L);
                        new Handler(Looper.getMainLooper()).postDelayed(() -> clearSearch(), 2000L);
                    } else {
                        handleItemSelection(view, item);
                        // Adding an existing product finishes 1000 ms after its selection is
                        // handled.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> openItemAfterAdd(item), 1000L);
                    }
                }
            }

            // Keeps the item's selected flag, the checkbox and the rounded marker in step.
            private static void toggleCheck(ShoppingItem item, View linearLayoutCard, View view) {
                item.setSelected(!item.isSelected());
                ((CheckBox) view).setChecked(item.isSelected());
                if (item.isSelected()) {
                    linearLayoutCard.findViewById(R.id.square_rounded).setVisibility(View.VISIBLE);
                } else {
                    linearLayoutCard.findViewById(R.id.square_rounded).setVisibility(View.GONE);
                }
            }

            private void handleCategoryClick(Object itemOwner, ShoppingItem item, View view) {
                Category itemOwnerCategory = (Category) itemOwner;
                // The category with id AppContext.sentinelTime opens the editor instead of
                // toggling.
                if (itemOwnerCategory.getId() == AppContext.sentinelTime) {
                    showItemEditor(item);
                } else {
                    if (toggledCategoryIds.contains(itemOwnerCategory.getId())) {
                        toggledCategoryIds.remove(Long.valueOf(itemOwnerCategory.getId()));
                    } else {
                        toggledCategoryIds.add(Long.valueOf(itemOwnerCategory.getId()));
                    }
                    // The current query is applied again so the results follow the new toggle
                    // state.
                    applySearchQuery(binding.searchPanel.searchInput.getText().toString());
                }
            }

            @Override
            public void onCardBind(View view, ShoppingItem item, int position) {
                bindItemPosition(view, item, position);
                bindSimpleRow(view.findViewById(R.id.textview_title), item);
                bindOwnerSubtitle(view.findViewById(R.id.textview_subtitle), item);
                bindItemNote(view.findViewById(R.id.imageview_note), item);
                bindCatalogItemView(view.findViewById(R.id.itemView), item);
                bindCheckBox(view, item);
                bindItemQuantity(view.findViewById(R.id.count_product), item);
                bindActionButton(view.findViewById(R.id.button_action_right), item);
                bindItemIcon(view, item);
                bindItemVisibility(view.findViewById(R.id.linearlayout0), item, position);
                View linearLayoutCard = view.findViewById(R.id.linearLayoutCard);
                View swipeContainer = view.findViewById(R.id.swipeLinearContainer);
                BottomNavigationView bottomMenu = (BottomNavigationView) view.findViewById(R.id.nav_menu);
                swipeContainer.setX(getResources().getDisplayMetrics().widthPixels);
                linearLayoutCard.setTranslationX(0.0F);
                // Only products other than the one with id AppContext.sentinelTime get swipe
                // actions. Every other row clears the touch listeners a reused view may still
                // hold.
                if (item.getOwner() instanceof Product && ((Product) item.getOwner()).getId() != AppContext.sentinelTime) {
                    SwipeCallback swipeLeftCallback = new SwipeCallback() {
                        @Override
                        public void onLeftSwipeCancelled() {
                            swipeContainer.animate().x(getResources().getDisplayMetrics().widthPixels)
                                    .setDuration(100L).start();
                        }

                        @Override
                        public void onLeftSwipeStarted() {}

                        @Override
                        public void onLeftSwipeOpened() {
                            swipeContainer.animate().x(0.0F).setDuration(100L).start();
                        }

                        @Override
                        public void onRightSwipeStarted() {}

                        @Override
                        public void onRightSwipeCancelled() {}

                        @Override
                        public void onLeftSwipe(float distance) {
                            swipeContainer.animate().x(getResources().getDisplayMetrics().widthPixels - distance)
                                    .setDuration(0L).start();
                        }

                        @Override
                        public void onRightSwipeCompleted() {}

                        @Override
                        public void onSwipeFinished() {}

                        @Override
                        public void onRightSwipe(float distance) {}

                        @Override
                        public void onSwipedAway() {
                            resetSwipedItem(item);
                        }
                    };
                    SwipeCallback swipeRightCallback = new SwipeCallback() {
                        @Override
                        public void onLeftSwipeCancelled() {}

                        @Override
                        public void onLeftSwipeStarted() {}

                        @Override
                        public void onLeftSwipeOpened() {}

                        @Override
                        public void onRightSwipeStarted() {}

                        @Override
                        public void onRightSwipeCancelled() {
                            swipeContainer.animate().x(0.0F).setDuration(100L).start();
                        }

                        @Override
                        public void onLeftSwipe(float distance) {}

                        @Override
                        public void onRightSwipeCompleted() {
                            swipeContainer.animate().x(getResources().getDisplayMetrics().widthPixels)
                                    .setDuration(100L).start();
                        }

                        @Override
                        public void onSwipeFinished() {}

                        @Override
                        public void onRightSwipe(float distance) {
                            swipeContainer.animate().x(distance).setDuration(0L).start();
                        }

                        @Override
                        public void onSwipedAway() {}
                    };
                    bottomMenu.getMenu().clear();
                    bottomMenu.inflateMenu(R.menu.menu_item_action_bar);
                    bottomMenu.setOnNavigationItemSelectedListener(menuItem -> handleItemMenu(item, position, menuItem));
                    if (!touchActionsDisabled) {
                        SwipeTouchListener swipeLeft = new SwipeTouchListener(binding.searchPanel.searchResults, linearLayoutCard, null, swipeLeftCallback);
                        linearLayoutCard.setOnTouchListener(swipeLeft);
                        view.findViewById(R.id.ctv).setOnTouchListener(swipeLeft);
                        view.findViewById(R.id.button_action_right).setOnTouchListener(swipeLeft);
                        view.findViewById(R.id.count_product).setOnTouchListener(swipeLeft);
                        SwipeTouchListener swipeRight = new SwipeTouchListener(binding.searchPanel.searchResults, null, linearLayoutCard, swipeRightCallback);
                        bottomMenu.findViewById(R.id.nav_select).setOnTouchListener(swipeRight);
                        bottomMenu.findViewById(R.id.nav_clear).setOnTouchListener(swipeRight);
                        bottomMenu.findViewById(R.id.nav_slide).setOnTouchListener(swipeRight);
                        bottomMenu.findViewById(R.id.nav_edit).setOnTouchListener(swipeRight);
                    }
                    bottomMenu.getMenu().findItem(R.id.nav_edit).setVisible(false);
                } else {
                    linearLayoutCard.setOnTouchListener(null);
                    view.findViewById(R.id.ctv).setOnTouchListener(null);
                    view.findViewById(R.id.button_action_right).setOnTouchListener(null);
                    view.findViewById(R.id.count_product).setOnTouchListener(null);
                }
                if (!touchActionsDisabled && !binding.editModeButton.isSelected()) {
                    linearLayoutCard.setOnLongClickListener(clicked -> handleItemLongClick(item, position, clicked));
                }
                Object itemOwner = item.getOwner();
                if (itemOwner instanceof Product) {
                    linearLayoutCard.setOnClickListener(clicked -> handleSearchClick(itemOwner, item, clicked));
                    ((CheckBox) linearLayoutCard.findViewById(R.id.checkboxSelected))
                            .setOnClickListener(clicked -> toggleCheck(item, linearLayoutCard, clicked));
                }
                if (itemOwner instanceof Category) {
                    linearLayoutCard.setOnClickListener(clicked -> handleCategoryClick(itemOwner, item, clicked));
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // A pending theme flag moves the stored pending theme name into the active theme
        // preference and clears the flag. An empty name leaves everything unchanged.
        boolean hasPendingTheme = AppContext.Preferences.getBooleanPref(2131886579, false);
        if (hasPendingTheme) {
            String pendingTheme = AppContext.Preferences.getStringPref(2131886296, "");
            if (!pendingTheme.isEmpty()) {
                PreferenceHelper.getPrefs(AppContext.getInstance()).edit().putBoolean(pendingTheme, true).apply();
                AppContext.Preferences.setStringPref(2131886230, pendingTheme);
                AppContext.Preferences.setBooleanPref(2131886255, true);
                AppContext.Preferences.setBooleanPref(2131886579, false);
                isListening = true;
            }
        }
        // The theme must be applied before super.onCreate and setContentView, or the inflated
        // views keep the manifest theme.
        try {
            // getIdentifier returns 0 when the stored theme name no longer resolves to a resource.
            // In that case the name is rebuilt from the stored integer theme id.
            if (getResources().getIdentifier(getString(2131886230), "string", getPackageName()) == 0) {
                AppContext.Preferences.setStringPref(2131886230, getResources().getResourceName(AppContext.Preferences.getIntPref(2131886632, 2131951626)));
                AppContext.Preferences.setBooleanPref(2131886255, true);
                PreferenceHelper.getPrefs(AppContext.getInstance()).edit().putBoolean(getResources().getResourceName(AppContext.Preferences.getIntPref(2131886632, 2131951626)), AppContext.Preferences.getBooleanPref(2131886632, false)).commit();
                this.themeId = AppContext.Preferences.getIntPref(2131886632, 2131951626);
                setTheme(themeId);
            } else {
                this.themeId = getResources().getIdentifier(AppContext.Preferences.getStringPref(2131886230, getResources().getResourceName(2131951626)), "style", getPackageName());
                setTheme(themeId);
            }
        } catch (Exception e) {
            // Fall back to the default theme
            AppContext.Preferences.setStringPref(2131886230, getResources().getResourceName(2131951626));
            AppContext.Preferences.setBooleanPref(2131886255, true);
            this.themeId = getResources().getIdentifier(getResources().getResourceName(2131951626), "style", getPackageName());
            setTheme(themeId);
            isListening = false;
        }

        // The names are crossed: rows, their keys and blur handlers and the shared text style
        // quantities with priceFormat and prices with quantityFormat.
        // Quantities use at most three decimals, trailing zeros dropped and no grouping: 12345.6
        // prints "12345.6" and 3.0 prints "3".
        priceFormat = new DecimalFormat("#.###");
        priceFormat.setRoundingMode(RoundingMode.HALF_UP);
        priceFormat.setGroupingUsed(false);
        // Prices always show two decimals with half-up rounding: 1.5 prints "1.50" and 0.125
        // prints "0.13".
        quantityFormat = new DecimalFormat("0.00");
        quantityFormat.setRoundingMode(RoundingMode.HALF_UP);
        quantityFormat.setGroupingUsed(false);

        // The locale is applied before super.onCreate, so resources loaded during inflation use
        // it.
        LocaleHelper.applySavedLocale(this);
        super.onCreate(bundle);
        binding = MainActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        requestConsent();
        // The right panel stays locked closed except while it is open. It is unlocked in
        // onDrawerOpened and locked again in onDrawerClosed, so it cannot be swiped open.
        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
        binding.drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (drawerView.getId() == R.id.rightSidePanel) {
                    // The keyboard opens only when the error state is hidden and the flag is
                    // either unset or true. The promo branch below handles the case where it is
                    // present and false.
                    if (binding.errorState.container.getVisibility() == View.GONE && (!AppContext.Preferences.hasPref(2131886294) || AppContext.Preferences.getBooleanPref(2131886294, false))) {
                        showKeyboard(binding.searchBar.searchEdit);
                    }
                    binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
                    // List type 1 while the search panel is open, 2 again once it is closed.
                    setCurrentTab(1);
                    setViewMode(1);
                    applySearchQuery("");
                    binding.searchBar.resultsList.scrollToPosition(0);
                    // Set before clearing the text so the reset in beforeTextChanged is skipped.
                    // afterTextChanged turns the flag off again.
                    clearingSearch = true;
                    binding.searchBar.searchEdit.setText("");
                    binding.searchBar.searchEdit.requestFocus();
                    if (AppContext.Preferences.hasPref(2131886294) && !AppContext.Preferences.getBooleanPref(2131886294, false)) {
                        MainActivity.this.setRightDrawerOpen(true);
                        new Handler(Looper.getMainLooper()).postDelayed(this::showPromo, 1000);
                    }
                }
            }

            private void showPromo() {
                showPromoBanner(true, 1);
            }
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Closing the panel empties the search text and the results, then switches back to
                // view mode 2 and reloads the main list.
                if (drawerView.getId() == R.id.rightSidePanel) {
                    binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
                    clearingSearch = true;
                    binding.searchBar.searchEdit.setText("");
                    hideKeyboard();
                    hideLanguageBanner();
                    clearListItems();
                    setCurrentTab(2);
                    setViewMode(2);
                    refreshList();
                }
            }
        });

        baseTextSize = AppContext.Preferences.getIntPref(2131886630, 16);
        backupManager = new ThemeSync(this);
        authHelper = new RemoveAdsSubscription(this);
        fileStore = new FileStore(this);
        cloudSync = new CloudStorageSync(this);
        cloudDatabase = new ItemListSync(this);
        footerAdapter = new ItemListSync(this);
        syncManager = new SyncManager(this, this, this);
        userListsLoader = new UserListsLoader(this);
        cloudSync2 = new CloudUsersSync(this);
        sharedListsLimit = new SharedListsLimit(this);
        FirebaseAuth.getInstance().addAuthStateListener(this);
        analytics = FirebaseAnalytics.getInstance(this);
        drawerToggle = new AlertDialog.Builder(this).setView(2131493051).create();
        connectivityFilter = new IntentFilter();
        connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        connectivityReceiver = new ConnectivityReceiver();
        binding.indexList.setHasFixedSize(true);
        binding.indexList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // A state of 1 means the user started dragging. Focus and the keyboard are dropped
                // only when the index sits on the left.
                if (1 == newState && indexOnLeft) {
                    clearFocusedView();
                    hideKeyboard();
                }
            }
        });
        setupRecyclerView();

        repository = new DataManager(this);
        // The category rows toggle their ids in toggledCategoryIds; the lists and the search read
        // the opened categories from selectedItems. Both names are one list.
        selectedItems = toggledCategoryIds;
        // First launch only: runs the setup, then clears the first-launch flag and seeds three
        // other flags with false.
        if (AppContext.Preferences.getBooleanPref(2131886279, true)) {
            seedArticlesIfEmpty();
            AppContext.Preferences.setBooleanPref(2131886279, false);
            AppContext.Preferences.setBooleanPref(2131886294, false);
            AppContext.Preferences.setBooleanPref(2131886292, false);
            AppContext.Preferences.setBooleanPref(2131886293, false);
        }

        // 3 when any stored list is of type 1, otherwise 2
        if (AppContext.Preferences.getIntPref(2131886136, 0) == 0) {
            boolean found = false;
            for (Object item : repository.getShoppingLists().getAllLists()) {
                int type = ((Purchase2) ((ShoppingItem)item).getOwner()).getType();
                if (type == 1) {
                    found = true;
                    break;
                }
            }
            AppContext.Preferences.setIntPref(2131886136, found ? 3 : 2);
        }
        binding.shuffleFab.setOnClickListener(this);
        binding.playFab.setOnClickListener(this);
        binding.addFab.setOnClickListener(this);

        binding.searchBar.searchEdit.setHint("🔍 " + getString(2131886277) + " / " + getString(2131886118));
        binding.searchBar.searchEdit.setOnClickListener(this);
        binding.searchBar.searchEdit.setOnFocusChangeListener((view, hasFocus) -> closeSearchPanelDelayed(view, hasFocus));
        binding.searchBar.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Reset the results when the user deletes the single remaining character, but not
                // when the text is cleared programmatically.
                if (!clearingSearch && s.length() == 1 && start == 0) applySearchQuery("");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                clearingSearch = false;
                // An emptied field does not re-query; results stay as set by the reset in
                // beforeTextChanged.
                if (s != null && !s.toString().isEmpty()) {
                    applySearchQuery(s.toString());
                    binding.searchBar.resultsList.scrollToPosition(0);
                }
            }
        });

        binding.searchBar.clearButton.setOnClickListener(this);
        binding.searchInput.setHint("🔍 " + getString(2131886277));
        binding.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Refreshes only for non-empty text and only once an adapter exists. Clearing the
                // field leaves the list as it is.
                if (s != null && !s.toString().isEmpty() && binding.indexList.getAdapter() != null) {
                    refreshList();
                    binding.indexList.scrollToPosition(0);
                }
            }
        });
        binding.clearIcon.setOnClickListener(this);

        binding.navigationView.getMenu().findItem(R.id.nav_quit).getIcon().setColorFilter(resolveThemeColor(2130968868, 2131099766), PorterDuff.Mode.SRC_IN);
        binding.navigationView.getMenu().findItem(R.id.button_remove_ads).getIcon().setColorFilter(resolveThemeColor(2130968868, 2131099766), PorterDuff.Mode.SRC_IN);
        binding.navigationView.getMenu().findItem(2131296744).getIcon().setColorFilter(getResources().getColor(android.R.color.holo_red_light), PorterDuff.Mode.SRC_IN);

        binding.navigationView.setNavigationItemSelectedListener(this);
        binding.toolbar.getMenu().findItem(R.id.action_upgrade).setOnMenuItemClickListener(menuItem -> { startSignInFlow(); return true; });
        binding.toolbar.getMenu().findItem(R.id.action_sync).setOnMenuItemClickListener(menuItem -> { requestSync(); return true; });

        String versionName;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }

        ((TextView) binding.navigationView.getHeaderView(0).findViewById(2131297189)).setText(versionName);
        autoSyncSwitch = ((SwitchCompat) binding.navigationView.getHeaderView(0).findViewById(R.id.enable_auto_sync));
        autoSyncSwitch.setOnClickListener(view -> onSwitchToggled(view));

        bottomNav = findViewById(R.id.bottom_navigation);
        bottomNav.setLabelVisibilityMode(1);
        bottomNav.setOnNavigationItemSelectedListener(item -> onBottomNavItemSelected(item));

        binding.selectCheckBox.setOnCheckedChangeListener((button, checked) -> onSelectAllChanged(button, checked));
        binding.statusText.setOnClickListener(view -> showListPopup(view));

        // Falls back to 2 only if the mode was never stored. The block above normally sets it to 2
        // or 3.
        setupNavigationMode(AppContext.Preferences.getIntPref(2131886136, 2));

        binding.bottomNavigation.setOnNavigationItemSelectedListener(item -> switchTab(item));

        binding.editButton.setOnClickListener(this);
        setToggleButtonColor(binding.editButton, false);
        binding.shareButton.setOnClickListener(this);

        binding.searchInput.setText("");
        setListMode(AppContext.Preferences.getBooleanPref(2131886593, false) ? 2 : 1);

        binding.closeButton.setOnClickListener(this);
        binding.footerLayout.setOnClickListener(this);
        currentParentId = 0L;
        currentFolderId = 0L;
        binding.deleteButton.setOnClickListener(this);
        binding.micButton.setOnClickListener(this);

        binding.backButton.setOnClickListener(this);
        binding.searchBar.voiceButton.setOnClickListener(this);
        binding.searchBar.highlightButton.setOnClickListener(this);
        binding.searchBar.addButton.setOnClickListener(this);
        binding.searchBar.editButton.setOnClickListener(this);
        binding.searchBar.moreButton.setOnClickListener(this);
        binding.cameraButton.setOnClickListener(this);
        KeyboardVisibilityEvent.setEventListener(this, open -> MainActivity.this.setSearchMode(open));
        binding.nextButton.setOnClickListener(view -> openDrawer(view));

        binding.durationText.setOnClickListener(this);
        binding.prevButton.setOnClickListener(this);

        (findViewById(R.id.toolbar)).setOnClickListener(this);
        (findViewById(R.id.sortingTitle)).setOnClickListener(this);
        (binding.row14Layout).setOnClickListener(this);
        binding.avatarImage.setOnClickListener(this);
        binding.inviteButton.setOnClickListener(this);
        // The rows' quantity and price editor: its mode toggle, and its keys in the header's input bar.
        findViewById(R.id.refreshbutton).setOnClickListener(this);
        binding.toolbar.firstButton.setOnClickListener(this);
        binding.toolbar.secondButton.setOnClickListener(this);
        binding.toolbar.thirdButton.setOnClickListener(this);
        binding.toolbar.fourthButton.setOnClickListener(this);
        findViewById(R.id.btnUserLists).setOnClickListener(this);

        binding.scrollBar.setOnTouchListener(new View.OnTouchListener() {
            // Horizontal drag of the scroll bar. On release it snaps either to x 0 or to the right
            // edge minus 10 dp.
            float touchOffsetX = 0;
            float downRawX = 0;
            boolean dragging = false;
            private float downTranslationX;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchOffsetX = view.getX() - event.getRawX();
                        downRawX = event.getRawX();
                        downTranslationX = view.getTranslationX();
                        dragging = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A move can arrive without a preceding down, for example when a child
                        // passed the down on. The drag start is captured here in that case.
                        if (!dragging) {
                            touchOffsetX = view.getX() - event.getRawX();
                            downRawX = event.getRawX();
                            downTranslationX = view.getTranslationX();
                            dragging = true;
                        }
                        // The bar never moves past the left edge. While the finger is beyond it,
                        // the start point follows the finger, so the distance check on release
                        // counts only from there.
                        if (event.getRawX() + touchOffsetX < 0) {
                            downRawX = event.getRawX();
                        } else {
                            view.animate().setStartDelay(0).x(event.getRawX() + touchOffsetX < 0 ? 0 : event.getRawX() + touchOffsetX).setDuration(0).start();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // More than 100 dp of travel flips the bar to the side opposite where it
                        // started; less snaps it back. With density 2 and width 1080 px the
                        // threshold is 200 px and the right-edge position is 1060 px.
                        if (Math.abs(downRawX - event.getRawX()) > 100 * getResources().getDisplayMetrics().density) {
                            view.animate().translationX(downTranslationX > 0 ? 0 : (getResources().getDisplayMetrics().widthPixels - (int) (10 * getResources().getDisplayMetrics().density))).setStartDelay(0).setDuration(100).withEndAction(() -> refreshListForSelection()).start();
                        } else {
                            view.animate().translationX(downTranslationX > 0 ? (getResources().getDisplayMetrics().widthPixels - (int) (10 * getResources().getDisplayMetrics().density)) : 0).setStartDelay(0).setDuration(100).withEndAction(() -> refreshListForSelection()).start();
                        }
                        dragging = false;
                        break;
                    default:
                        // Other actions, such as cancel, are not consumed and leave dragging
                        // unchanged.
                        return false;
                }
                return true;
            }
        });
        findViewById(2131297162).setOnClickListener(this);
        findViewById(2131296671).setOnClickListener(this);

        contentHelper = new BackgroundController(this);
        contentHelper.loadBackground();
        bottomSheetView = findViewById(R.id.bottom_sheet);
        bottomSheet = BottomSheetBehavior.from(bottomSheetView);
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View view, float slideOffset) {}

            @Override
            public void onStateChanged(View view, int newState) {
                // Hiding the sheet ends selection mode and drops the picked items. This
                // dereferences selection, which is only assigned further down in onCreate.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    // sheet is fully closed
                    selection.getItems().clear();
                    MainActivity.this.setSelectMode(false);
                }
                refreshListForSelection();
            }
        });

        binding.selectionBar.moveButton.setOnClickListener(this);
        binding.selectionBar.copyButton.setOnClickListener(this);
        binding.selectionBar.deleteButton.setOnClickListener(this);
        binding.selectionBar.shareButton.setOnClickListener(this);
        binding.selectionBar.closeButton.setOnClickListener(this);
        // The sheet's confirm: the selection picked for move or copy goes into the list opened since.
        findViewById(2131297148).setOnClickListener(this);
        // The sheet's own title row: cancel, and edit the one item selected.
        binding.hintText.setOnClickListener(this);
        binding.menuButton.setOnClickListener(this);
        setToggleButtonState(binding.searchBar.highlightButton, AppContext.Preferences.getBooleanPref(2131886225, false));
        setToggleButtonState(binding.deleteButton, AppContext.Preferences.getBooleanPref(2131886224, false));
        resizeSidePanel();
        rebuildAdapter();
        refreshSelectedView();
        refreshTabView();
        refreshTabView();
        refreshList();

        updateMenuVisibility();
        // Created after the bottom sheet callback is registered. Nothing that reads selection may
        // run earlier in onCreate.
        selection = new SelectionState();

        binding.errorState.addButton.setOnClickListener(v -> onAddClicked(v));
        binding.errorState.reloadButton.setOnClickListener(v -> onReloadClicked(v));
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        this.speechRecognizer.setRecognitionListener(this);
        binding.errorState.fabButton.setOnClickListener(v -> onFabClick(v));
    }

    @Override
    public void onEndOfSpeech() {
        setLanguageIdle();
    }

    @Override
    public void onError(int error) {
        setLanguageIdle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the auth listener added in onCreate, so the destroyed activity is no longer
        // called back.
        FirebaseAuth.getInstance().removeAuthStateListener(this);
        if (billingManager != null) billingManager.disconnect();
        if (authHelper != null) authHelper.release();
        if (fileStore != null) fileStore.release();
        if (cloudSync != null) cloudSync.release();
        if (cloudDatabase != null) cloudDatabase.release();
        if (syncManager != null) syncManager.release();
        if (userListsLoader != null) userListsLoader.release();
        if (cloudSync2 != null) cloudSync2.release();
        if (sharedListsLimit != null) sharedListsLimit.release();
        if (backupManager != null) backupManager.release();
        if (repository != null) repository.close();
        if (speechRecognizer != null) speechRecognizer.destroy();
        if (adView != null) {
            // The ad view is detached from its container before it is destroyed.
            binding.row1Layout.removeAllViews();
            adView.destroy();
        }
        // Cleared after closing. Any later callback that touches repository will fail.
        repository = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard();
        if (adView != null) adView.pause();
        // Must stay paired with registerReceiver in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(connectivityReceiver);
        // Snapshot of usage counts taken on every pause. It relies on repository and
        // autoSyncSwitch being set by onCreate.
        AppContext.getInstance().getStats().setAccountsBalance(repository.getArticles().countArticles());
        AppContext.getInstance().getStats().setShoppingLists(repository.getShoppingLists().countAll());
        // Ads count as disabled whenever no ad view exists.
        AppContext.getInstance().getStats().setRemoveAds(adView == null);

        AppContext.getInstance().getStats().setSyncEnabled(autoSyncSwitch.isChecked());
        AppContext.getInstance().getStats().setIconImages(repository.getArticles().countCustomIcons() + repository.getItems().countCustomIcons() + repository.getCategories().countCustomIcons() + repository.getShoppingLists().countCustomIcons());
        AppContext.getInstance().getStats().setUserLists(userLists);
        AppContext.getInstance().getStats().setSharedLists(cloudListIds.size());
        AppContext.getInstance().getStats().setSharedListIds(cloudListIds);

        // Remembers the selected tab as 1 to 4. Any other tab leaves the stored value unchanged.
        int selectedItemId = binding.bottomNavigation.getSelectedItemId();
        if (selectedItemId == R.id.navigation_purchases) {
            AppContext.Preferences.setIntPref(2131886332, 1);
        } else if (selectedItemId == R.id.navigation_suppliers) {
            AppContext.Preferences.setIntPref(2131886332, 2);
        } else if (selectedItemId == R.id.navigation_all_lists) {
            AppContext.Preferences.setIntPref(2131886332, 3);
        } else if (selectedItemId == R.id.navigation_items) {
            AppContext.Preferences.setIntPref(2131886332, 4);
        }
    }

    @Override
    public void onResults(Bundle bundle) {
        setLanguageIdle();
        // The recognition results list is ordered by confidence, so the first entry is used. A
        // null list would throw here.
        ArrayList<String> stringArrayList = bundle.getStringArrayList("results_recognition");
        if (stringArrayList.size() > 0) {
            String result = stringArrayList.get(0);
            binding.searchBar.searchEdit.setText(result);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cancelAllNotifications();
        registerReceiver(connectivityReceiver, connectivityFilter);
        showStartupDialogs();
        refreshList2();
        fetchRemoteConfig();
        checkRemoveAdsExpiry();
        // Re-read on every resume so a theme change made elsewhere is picked up.
        emptyIconResId = getThemeIconResId();
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateAvatarIcon();
        // Restored on start and saved in onStop, so selection mode survives leaving the app.
        selectionMode = AppContext.Preferences.getBooleanPref(2131886587, false);
        if (AppContext.Preferences.hasPref(2131886293) && !AppContext.Preferences.getBooleanPref(2131886293, false)) {
            // Shown after one second, only when the flag is present and false.
            new Handler(Looper.getMainLooper()).postDelayed(this::showLoading, 1000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppContext.Preferences.setBooleanPref(2131886587, selectionMode);
        refreshWidgets();
    }

    public void onListSelected(long listId) {
        // Order matters: the tab is switched first, then the chosen list id is stored, then a
        // one-off sync runs with realtime updates turned off.
        binding.bottomNavigation.setSelectedItemId(R.id.navigation_suppliers);
        openSelectedUserList(null);
        AppContext.Preferences.setLongPref(2131886653, listId);
        syncManager.reset(false);
        syncManager.start(false, repository, 0);
    }

    // Priority dialog of an item (showItemDialog below is the move/delete sheet).
    public void showItemDetails(ShoppingItem item) {
        hideKeyboard();
        String name;
        if (item.getOwner() instanceof Product) {
            String[] names = item.getNameParts();
            // Index 1 of the name parts is shown. When the item's own first part is empty, the
            // owner Product's parts are used instead.
            name = (names[0].isEmpty() ? ((Product) item.getOwner()).getNameParts() : names)[1];
        } else {
            // Owners other than Category or Purchase2 get an empty name.
            name = item.getOwner() instanceof Category ? ((Category) item.getOwner()).getNameParts()[1]
                    : item.getOwner() instanceof Purchase2 ? ((Purchase2) item.getOwner()).getNameParts()[1] : "";
        }
        ColorPickerSheet dialog = new ColorPickerSheet();
        Bundle bundle = new Bundle();
        bundle.putString("message", getString(2131886179) + ":\n" + name);
        bundle.putInt("color", item.getPriority());
        dialog.setArguments(bundle);
        // The dialog's result is passed to setItemPriority for this item.
        dialog.setColorListener(result -> setItemPriority(item, result));
        dialog.show(getSupportFragmentManager(), null);
    }

    // The service can be null, so the cancel is skipped in that case.
    private void cancelAllNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    private void searchWithInputText() {
        applySearchQuery(binding.searchBar.searchInput.getText().toString());
    }

    private void exitAppFromView(View view) {
        finishAffinity();
    }

    // The feedback screen is started before finishAffinity closes this task's activities. A JSON
    // error is only logged, and navigation and dismissal still happen.
    private void onFeedbackRateClicked(Activity activity, DialogInterface dialog, int which) {
        AppContext.getInstance().getRateManager().onRateSubmitted();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("event", "dialog_rate");

            jSONObject.put("destination", getString(2131886465));

            logJsonEvent(jSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startActivity(new Intent(activity, FeedbackActivity.class));
        finishAffinity();
        dialog.dismiss();
    }

    // The dragging flag is stored even when the END-gravity check fails and no drawer call is
    // made.
    private void setRightDrawerOpen(boolean z) {
        this.dragging = z;
        // 8388613 is Gravity.END
        if (binding.drawerLayout.isDrawerOpen(8388613)) {
            binding.drawerLayout.setDrawerLockMode(z ? 2 : 0, 8388613);
        }
    }

    // Returns without a menu when the row has no content. Ids 0 to 5 are passed to
    // onItemMenuSelected. Id 5 is checkable and shows the marked state, and it and id 1 are
    // visible only for products.
    private void showItemPopupMenu(View view, ShoppingItem item, int position) {
        Object object;
        if ((object = item.getOwner()) == null) {
            return;
        }
        PopupMenu popupMenu = new PopupMenu(this, view, 8388613);
        android.view.MenuItem checkable = popupMenu.getMenu().add(0, 5, 0, getString(2131886275)).setCheckable(true);
        boolean isProduct;
        if ((isProduct = object instanceof Product)) {
            boolean isInCart = ((Product) object).isFavorite();
            checkable.setVisible(true).setChecked(isInCart);
        } else {
            checkable.setVisible(false);
        }
        popupMenu.getMenu().add(0, 2, 0, 2131886253);
        popupMenu.getMenu().add(0, 0, 0, 2131886232);
        popupMenu.getMenu().add(0, 1, 0, 2131886158).setVisible(isProduct);
        popupMenu.getMenu().add(0, 3, 0, 2131886161);
        popupMenu.getMenu().add(0, 4, 0, 2131886160);
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(menuItem -> onItemMenuSelected(item, object, position, menuItem));
    }

    // The bar slides to screen width minus 10 dp, leaving a 10 dp strip on screen. For example, at
    // 1080 px wide and density 3 it moves 1050 px. The refresh runs when the 100 ms animation
    // ends.
    private void slideSideBarAway() {
        binding.scrollBar.animate().translationX((float) (getResources().getDisplayMetrics().widthPixels - (int) (10.0f * getResources().getDisplayMetrics().density))).setStartDelay(0).setDuration(100).withEndAction(() -> refreshListForSelection()).start();
    }

    // The content must be a Product. The marked flag is flipped and saved before the row is
    // redrawn. In display mode 2 the search is re-applied 500 ms later rather than at once.
    private void toggleItemChecked(Object product, ShoppingItem item, View view) {
        ((Product) product).setFavorite(!((Product) product).isFavorite());

        repository.getArticles().updateArticle((Product) product);

        refreshAdapterItem(item);
        if (viewMode2 == 2) {
            new Handler(Looper.getMainLooper()).postDelayed(this::searchWithInputText, 500);
        }
    }

    private void onSignInDialogClick(DialogInterface dialog, int which) {
        signInWithCurrentAccount();
    }

    // Every rate-dialog handler logs a "dialog_rate" event with its own destination. A JSON error
    // never prevents the dialog from closing.
    private void onRateLaterClicked(DialogInterface dialog, int which) {
        AppContext.getInstance().getRateManager().onRateResponded();
        JSONObject object = new JSONObject();
        try {
            object.put("event", "dialog_rate");

            object.put("destination", getString(2131886466));

            logJsonEvent(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    // Only category rows are kept and resubmitted. While the share button is selected, each
    // category is stored at a 1-based position in adapter order, so categories A, B, C get 1, 2,
    // 3. selectedItems is cleared before the new list is submitted.
    private void applyCategoryOrder() {
        ArrayList adapterItems = ((SectionedCardAdapter) binding.categoryList.getAdapter()).getItems();
        ArrayList categoryItems = new ArrayList<>();
        int position = 1;
        for (ShoppingItem item : (ArrayList<ShoppingItem>) adapterItems) {
            if (item.getOwner() instanceof Category) {
                // positions are only stored while the order toggle is selected
                if (binding.shareButton.isSelected()) {
                    Category category = (Category) item.getOwner();
                    category.setUserOrder(position);
                    repository.getCategories().updateCategory(category);
                    position++;
                }
                item.setUrgent(true);
                categoryItems.add(item);
            }
        }
        selectedItems.clear();
        submitItems(categoryItems, false);
    }

    // -1 means no current list and uses a fixed name. Any other id must exist in the repository,
    // and its second name is shown.
    private void showDeleteListDialog(long listId) {
        String message = getString(2131886526, listId == -1L ? getString(2131886451) : repository.getShoppingLists().getShoppingListById(listId).getNameParts()[1]);
        new MessageDialogBuilder(this, 2131951934).setMessage(message).setMessageColor(getResources().getColor(android.R.color.holo_red_dark))
                .setPositiveButton(2131886167, (dialog, which) -> onConfirmDeleteList(listId, dialog, which)).setNegativeButton(android.R.string.cancel, null).show();
    }

    // Acts only when the selected bottom item is the one openListAndShowItems selects. There it
    // returns to the top level, with both ids at 0.
    private void resetNavigationAndRefresh(View view) {
        if (binding.bottomNavigation.getSelectedItemId() == 2131296774) {
            currentParentId = 0L;
            currentFolderId = 0L;
            refreshList2();
        }
    }

    // Clears any listener left on the view's animator, which would otherwise fire again on later
    // animations.
    private static void clearViewAnimatorListener(View view) {
        view.animate().setListener(null);
    }

    private void onRateCancelled(DialogInterface dialog) {
        AppContext.getInstance().getRateManager().onRateResponded();
        JSONObject object = new JSONObject();
        try {
            object.put("event", "dialog_rate");

            object.put("destination", getString(2131886557));

            logJsonEvent(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    // refreshItems runs first so positions are numbered on the current list. Positions are 1-based
    // in display order, and are only written while the share button is selected. Rows with id 0 or
    // less get a position but are not saved. For example, three rows get 1, 2 and 3.
    private void reorderVisibleItems() {
        refreshItems();
        int i = 1;


        for (ShoppingItem item : (ArrayList<ShoppingItem>) visibleItems) {
            if (binding.shareButton.isSelected()) {
                int pos = i;
                i++;
                item.setOrderIndex(pos);
                if (item.getId() > 0) {
                    repository.getItems().update(item);
                }
            }
            item.setUrgent(true);
        }
        submitItems(visibleItems, false);
    }

    private void showCopyListDialog(Purchase2 purchase) {
        String message = getString(2131886210, purchase.getNameParts()[1], getString(2131886451));
        new MessageDialogBuilder(this, 2131951934).setMessage(message).setPositiveButton(android.R.string.copy, (dialog, which) -> onResetSelectionClick(purchase, dialog, which))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    // Flips the order toggle and marks every visible row changed so all of them are redrawn.
    private void onOrderToggleClicked(View view) {
        orderToggled ^= true;
        applyOrderToggle();
        for (ShoppingItem item : (ArrayList<ShoppingItem>) visibleItems) {
            item.setUrgent(true);
        }
        updateItemList(visibleItems);
    }

    private static void resetViewAnimation(View view) {
        view.animate().setListener(null);
    }

    // Opens the store page for this package before marking the app as rated.
    private void onRateNowClicked(DialogInterface dialog, int which) {
        String pkg = getPackageName();
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        AppContext.getInstance().getRateManager().onRateSubmitted();
        JSONObject object = new JSONObject();
        try {
            object.put("event", "dialog_rate");

            object.put("destination", getString(2131886512));
            logJsonEvent(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    // Items not in visibleItems are ignored. Checked items go to the slide handler instead.
    // Otherwise the shown flag flips before the animation starts. Hiding slides both views to
    // -width. Showing makes both buttons visible first, then slides to 0 over 200 ms.
    private void toggleSwipeActions(View itemView, ShoppingItem item) {
        int position = visibleItems.indexOf(item);
        if (position == -1) {
            return;
        }
        ShoppingItem e = (ShoppingItem) visibleItems.get(position);
        int width = getResources().getDisplayMetrics().widthPixels;
        View foreground = itemView.findViewById(2131296374);
        View checkButton = itemView.findViewById(2131296907);
        View deleteButton = itemView.findViewById(2131296906);
        if (e.isPurchased()) {
            toggleItemSlide(itemView, e);
            refreshList2();
            return;
        }
        if (e.isActionsShown()) {
            e.setActionsShown(false);
            checkButton.animate().translationX((float) (-width)).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    reloadSelectedItems();
                }
            }).start();
            foreground.animate().translationX((float) (-width)).setDuration(200).start();
            return;
        }
        e.setActionsShown(true);
        checkButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        checkButton.animate().translationX(0).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                reloadSelectionOnResume();
            }
        }).start();
        foreground.animate().translationX(0).setDuration(200).start();
    }

    // A null list is ignored. The tab is switched before copying. Product rows go into the current
    // user list. The shared id is the list's own id only for type 1, otherwise -1.
    private void openListAndShowItems(Purchase2 purchase) {
        if (purchase == null) {
            return;
        }
        binding.bottomNavigation.setSelectedItemId(2131296774);

        for (ShoppingItem e : (ArrayList<ShoppingItem>) repository.getItems().getItems(purchase.getId(), false)) {
            if (e.getOwner() instanceof Product) {
                createItemFull((Product) e.getOwner(), -1L, purchase.getType() == 1 ? purchase.getId() : -1L, currentUserList, e.getLastQuantity(), e.getUnitId(), e.getUserUnitName(), e.getNameParts()[0], e.getNameSearch());
            }
        }
        refreshList();
    }

    // -1 is passed when there is no current list. Every option reports the event as handled.
    private boolean onListOptionsSelected(android.view.MenuItem item) {
        if (item.getItemId() == 2131296573) {
            showDeleteListDialog(currentList != null ? currentList.getId() : -1);
        } else if (item.getItemId() == 2131296574) {
            showListActionDialog(-1);
        } else if (item.getItemId() == 2131296572) {
            showCopyListDialog(currentList);
        } else if (item.getItemId() == 2131296575) {
            showListItems(currentList != null ? currentList.getId() : -1);
        }
        return true;
    }

    private void onSubscribeConfirmed(DialogInterface dialog, int which) {
        showPromoBanner(true, 2);
    }

    private void onRateNeverClicked(DialogInterface dialog, int which) {
        AppContext.getInstance().getRateManager().onRateDismissed();

        JSONObject object = new JSONObject();
        try {
            object.put("event", "dialog_rate");

            object.put("destination", getString(2131886467));

            logJsonEvent(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    // Clearing isHeaderShown lets startVoiceRecognition run again. The language name is shown in
    // that language, lowercased, so "de" shows "deutsch".
    private void setLanguageIdle(){
        isHeaderShown = false;
        binding.errorState.icon.setColorFilter(getResources().getColor(2131099762), PorterDuff.Mode.SRC_IN);
        binding.errorState.message.setText(2131886614);

        Locale locale = new Locale(AppContext.ThemePrefs.getStringPref(2131886330, Locale.getDefault().getLanguage()));
        binding.errorState.languageText.setText(locale.getDisplayLanguage(locale).toLowerCase());
    }

    private void signInWithCurrentAccount(){
        firebaseAuthWithGoogle(getGoogleAccount());
    }

    // i is the new list's type. It picks the prompt text and, after saving, the bottom tab to
    // select (0 selects one tab, any other value the other). j is the source list whose group,
    // icon and product items are copied into the new list.
    private void showNameInputDialog(long j, int i){ TextEditFragment f = new TextEditFragment();
        Bundle args = new Bundle();
        String description = getString(i == 1 ? 2131886457 : 2131886456);
        args.putString(getString(2131886659), description);
        f.setArguments(args);

        f.setListener(new TextEditFragment.TextListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSave(String str) {
                Purchase2 purchase = new Purchase2();
                purchase.setName(str);
                purchase.setNameSearch(str.toLowerCase());
                purchase.setType(i);
                Purchase2 currentList = repository.getShoppingLists().getShoppingListById(j);
                String str2;
                if (currentList != null) {
                    purchase.setGroupId(currentList.getGroupId());
                    str2 = currentList.getIconName();
                } else {
                    str2 = "";
                }
                // An icon containing "icon" is reused by name. Any other non-empty value is a
                // photo id, and that photo is copied under the new list's uid. If the copy fails,
                // the new list keeps no icon.
                if (!(str2 == null || str2.isEmpty())) {
                    if (str2.contains("icon")) {
                        purchase.setIconName(str2);
                    } else {
                        File photoFile = AppContext.getPhotoFile(str2, "jpg");
                        if (photoFile.exists()) {
                            File newFile = AppContext.getPhotoFile(purchase.getUid(), "jpg");
                            try {
                                AppContext.copyFile(photoFile, newFile);
                                purchase.setIconName(purchase.getUid());
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }


                repository.getShoppingLists().insertShoppingList(purchase);

                if (i == 0) {
                    binding.bottomNavigation.setSelectedItemId(2131296692);
                } else {
                    binding.bottomNavigation.setSelectedItemId(2131297077);
                }


                // Items are copied only after the insert, using the new list's id. They get shared
                // id 0 and no user list. Only Product rows are copied, and the first label must
                // exist.
                for (ShoppingItem item : (ArrayList<ShoppingItem>) repository.getItems().getItems(j, false)) {
                    if (item.getOwner() instanceof Product) {
                        createItemFull((Product) item.getOwner(), purchase.getId(), 0L, (UserList) null, item.getLastQuantity(), item.getUnitId(), item.getUserUnitName(), item.getNameParts()[0], item.getNameSearch());
                    }
                }
                refreshList();
            }
        });
        f.show(getSupportFragmentManager(), (String) null);
    }

    private void onSignInClicked(View view) {
        startSignInFlow();
    }

    private void showConfirmDialog() {
        setRightDrawerOpen(true);
        new MessageDialogBuilder(this, 2131951934).setTitle(2131886202).setMessage(getString(2131886619)).setPositiveButton(android.R.string.ok, (dialog, which) -> onSubscribeConfirmed(dialog, which)).show();
    }

    private void onRateNotNow(DialogInterface dialog) {
        AppContext.getInstance().getRateManager().onRateResponded();
        JSONObject object = new JSONObject();
        try {
            object.put("event", "dialog_rate");

            object.put("destination", getString(2131886155));

            logJsonEvent(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    private void hideLanguageBanner(){
        binding.errorState.banner.setVisibility(View.GONE);
    }

    // A null account does nothing.
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        if(acct != null){
            com.google.firebase.auth.AuthCredential credential = com.google.firebase.auth.GoogleAuthProvider.getCredential(acct.getIdToken(), (String) null);
            FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener((task -> onSignUpComplete(task)));
        }
    }

    // The two-option chooser appears only when the preference equals 3, which is also its default
    // when unset. Otherwise the name input opens directly with type 0.
    private void showListActionDialog(long currentList){
        if(AppContext.ThemePrefs.getIntPref(2131886136, 3) == 3){
            CharSequence[] items = new CharSequence[] {getString(2131886336), getString(2131886615)};
            AlertDialog dialog = new AlertDialog.Builder(this).setItems(items, (dialog1, which) -> onRemoveOptionClick(currentList, dialog1, which)).setNegativeButton(android.R.string.cancel, (DialogInterface.OnClickListener) null).create();
            android.widget.ListView listView = dialog.getListView();
            // -7829368 is Color.GRAY.
            listView.setDivider(new ColorDrawable(-7829368));
            listView.setDividerHeight(2);
            dialog.show();
        } else {
            showNameInputDialog(currentList, 0);
        }
    }

    // In selection mode the row's selected flag flips and a copy of the row is added to or removed
    // from the selection. Outside selection mode, locked items open no editor.
    private void onItemClicked(ShoppingItem item, View anchorView) {

        if (selectionMode) {
            int realPosition = visibleItems.indexOf(item);
            if (realPosition >= 0) {
                ((ShoppingItem) visibleItems.get(realPosition)).setSelected(!((ShoppingItem) visibleItems.get(realPosition)).isSelected());
                if (((ShoppingItem) visibleItems.get(realPosition)).isSelected()) {
                    selection.addOrReplaceItem(new ShoppingItem((ShoppingItem) visibleItems.get(realPosition)));
                } else {
                    selection.removeItem(new ShoppingItem((ShoppingItem) visibleItems.get(realPosition)));
                }
            }
            submitItems(visibleItems, false);
            updateSelectionCount();
        } else {
            if (!item.isLocked()) {
                showEditDialog(item);
            }
        }
    }

    private static void releaseViewAnimation(View view) {
        view.animate().setListener(null);
    }

    // The themes screen receives the caller's class name and go_end_list before this task is
    // finished.
    private void openThemesScreen(Activity activity, DialogInterface dlg, int which) {
        dlg.dismiss();
        final Intent act = new Intent(activity, ThemesActivity.class);
        act.putExtra("activity_name_from", activity.getClass().getCanonicalName());
        act.putExtra("go_end_list", true);
        startActivity(act);
        finishAffinity();
    }

    // isHeaderShown stops a second start while listening. Only setLanguageIdle clears it. The
    // language comes from preferences and falls back to the device language. At most one result is
    // requested.
    private void startVoiceRecognition() {
        if (isHeaderShown) {
            return;
        }
        isHeaderShown = true;

        String lang = AppContext.ThemePrefs.getStringPref(2131886330, Locale.getDefault().getLanguage());

        binding.errorState.icon.setColorFilter(getResources().getColor(android.R.color.holo_red_dark), PorterDuff.Mode.SRC_IN);
        binding.errorState.message.setText(2131886245);


        Locale locale = new Locale(AppContext.ThemePrefs.getStringPref(2131886330, Locale.getDefault().getLanguage()));
        binding.errorState.languageText.setText(locale.getDisplayLanguage(locale).toLowerCase());

        Intent intent2 = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent2.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        intent2.putExtra("android.speech.extra.LANGUAGE", lang);
        intent2.putExtra("android.speech.extra.MAX_RESULTS", 1);
        intent2.putExtra("calling_package", getPackageName());
        speechRecognizer.startListening(intent2);
    }

    // Sign-out runs in this order: items are reassigned away from the account, billing is
    // disconnected, stores and listeners are reset, the stored user list is cleared, every list's
    // sync timestamp is zeroed, and only then are the Firebase and Google sessions closed. The
    // rate manager is reset last.
    private void signOutAndReset() {


        repository.getItems().reassign(-1L, null);
        refreshList();

        if (billingManager != null) {
            billingManager.disconnect();
        }

        binding.navigationView.getMenu().findItem(2131296357).setTitle(2131886142);
        userListsLoader.detachListener();
        authHelper.listen();


        fileStore.clear();
        cloudSync.stop();
        backupManager.loadThemes();
        cloudDatabase.removeListeners();
        AppContext.ThemePrefs.setLongPref(2131886656, 0L);

        currentUserList = null;
        AppContext.ThemePrefs.setStringPref(2131886669, "");


        for (ShoppingItem item : (ArrayList<ShoppingItem>) repository.getShoppingLists().getAllLists()) {
            Purchase2 purchase = (Purchase2) item.getOwner();
            purchase.setTimeStampList(0L);
            repository.getShoppingLists().updateShoppingList(purchase);
        }

        stopSyncing();
        cloudSync2.stopListening();

        refreshTabView();
        FirebaseAuth.getInstance().signOut();
        GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(AppContext.getInstance().getString(2131886231)).requestEmail().build()).signOut();


        AppContext.getInstance().getRateManager().initRateState();
    }

    // Re-adds the list's product rows to the current user list with shared id listId, then
    // refreshes.
    private void refreshItemsOfList(long listId) {
        for (ShoppingItem item : (ArrayList<ShoppingItem>) repository.getItems().getItems(listId, false)) {
            if (item.getOwner() instanceof Product) {
                createItemFull((Product) item.getOwner(), -1L, listId, currentUserList, item.getLastQuantity(), item.getUnitId(), item.getUserUnitName(), item.getNameParts()[0], item.getNameSearch());
            }
        }
        refreshList2();
    }

    // adLoading stays true until either load callback runs. The ad reference is kept only after a
    // successful load. Each of the three content callbacks drops it, so a loaded ad is used at
    // most once.
    private void loadInterstitialAd() {
        adLoading = true;


        InterstitialAd.load(this, getString(2131886110), new AdRequest.Builder().build(), new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                adLoading = false;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {

                        interstitialAd = null;
                    }


                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {


                        interstitialAd = null;
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        interstitialAd = null;
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

                adLoading = false;
            }
        });
    }

    private void toggleItemSlide2(View view, ShoppingItem item, View view2) {
        toggleSwipeActions(view, item);
    }

    private void onSignInRetry(DialogInterface dialog, int which) {
        signInWithCurrentAccount();
        dialog.dismiss();
    }

    // Moves the product to the chosen category. Type 1 lists re-run the search, and others
    // refresh. The sheet is closed afterwards.
    private void applyItemSelection(Product product, ItemListSheet sheet, Category category) {
        product.setCategoryId(category.getId());
        repository.getArticles().updateArticle(product);
        if (getListType() == 1) {
            applySearchQuery(binding.searchBar.searchInput.getText().toString());
        } else {
            refreshList2();
        }
        sheet.dismiss();
    }

    // When the auth check returns null, a dialog is shown instead of the invitation sheet.
    private void startSignInFlow() {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            new MessageDialogBuilder(this, 2131951934).setTitle(2131886541).setMessage(2131886141).setPositiveButton(2131886343, (dialog, which) -> onDismissAndClear(dialog, which)).setNegativeButton(android.R.string.cancel, (DialogInterface.OnClickListener) null).show();
        } else {
            PurchaseSheet sheet = new PurchaseSheet();
            sheet.setPurchaseListener((data, message, method) -> sendInvitation(data, message, method));
            sheet.show(getSupportFragmentManager(), null);
        }
    }

    // Acts only when signed in and the id is non-empty. The record is saved and the upload queue
    // processed before the local file is deleted. The delete result is not checked.
    private void deletePhotoFile(String photoId) {
        if (FirebaseAuth.getInstance().getCurrentUser() != null && photoId != null && !photoId.isEmpty()) {
            File photoFile = AppContext.getPhotoFile(photoId, "jpg");
            saveImageRecord(photoFile.getName(), 1);
            syncManager.processUploadQueue(1);
            photoFile.delete();
        }
    }

    // The defaults are price 0.0, count -1 and an empty unit.
    private ShoppingItem createItem(Product product, long listId, long sharedListId, UserList userList) {
        return createItemWithUnit(product, listId, sharedListId, userList, 0.0, -1, "");
    }

    private void showSignOutDialog() {
        new MessageDialogBuilder(this, 2131951934).setMessage(getString(2131886218) + "?").setPositiveButton(android.R.string.ok, (dialog, which) -> onResetConfirmed(dialog, which)).setNegativeButton(android.R.string.cancel, (DialogInterface.OnClickListener) null).show();
    }

    // Only product rows with their actions shown flip their checked state and are saved. Remote
    // keys are collected only for rows that have one. The size is read once before the loop.
    private void moveSelectedItemsToList(View view) {
        int visibleItemsSize = visibleItems.size();
        ArrayList selectableItems = new ArrayList();

        for (int i = 0; i < visibleItemsSize; i++) {
            ShoppingItem e = (ShoppingItem) visibleItems.get(i);
            if (e.isActionsShown() && (e.getOwner() instanceof Product)) {
                e.setPurchased(!e.isPurchased());
                repository.getItems().update(e);
                if (e.getOwnerUid() != null) {
                    selectableItems.add(e.getOwnerUid());
                }
            }
        }
        syncSharedItems(selectableItems);
        refreshList2();

    }

    private void onRestoreSubscriptionClicked(DialogInterface dialog, int which) {
        billingManager.launchPurchaseFlow(getString(2131886605), "subs");
    }

    // A category's priority is set directly. A product sets its category's priority instead, or
    // shows a message and stops if it has no category. An open ItemListSheet is refreshed 1000 ms
    // later.
    private void setItemPriority(ShoppingItem item, int n){
        Object e = item.getOwner();

        if (e instanceof Category) {
            Category category = (Category) e;
            category.setColor(n);
            repository.getCategories().updateCategory(category);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(ItemListSheet.class.getSimpleName());
            if (fragment != null) {
                new Handler(Looper.getMainLooper()).postDelayed(((ItemListSheet) fragment)::refreshItems, 1000);
            }


            if (getListType() == 1) {
                applySearchQuery(binding.searchBar.searchInput.getText().toString());
            }
            refreshVisibleItems(false);
        }
        if (e instanceof Product) {
            Category category2 = repository.getCategories().getCategory(((Product) e).getCategoryId());
            if (category2 == null) {
                new MessageDialogBuilder(this, 2131951934).setMessage(2131886576).setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener) null).show();
                return;
            }
            category2.setColor(n);
            repository.getCategories().updateCategory(category2);
            if (getListType() == 1) {
                applySearchQuery(binding.searchBar.searchInput.getText().toString());
            }
            refreshVisibleItems(false);
        }
    }

    /**
     * This method toggles every article of the given list in the item store and refreshes the view.
     * @param idList The id of the list
     */
    private void syncFolderItems(long idList) {
        // Only items owned by a Product are toggled, and each toggle may push owned items to the
        // cloud.
        for (ShoppingItem item : (ArrayList<ShoppingItem>) repository.getItems().listItems(idList, false)) {
            if (item.getOwner() instanceof Product) {
                Product product = (Product) item.getOwner();
                repository.getItems().toggleItem(product, -1, idList, ownedItems -> {
                    pushOwnedItems(ownedItems);
                });
            }
        }

        // Launches graphical representation of the data
        refreshItems();
    }

    /**
     * This method checks if a photo exists for an item, in which case it will mark it
     * to be uploaded to the cloud.
     * @param photoId The id of the photo
     */
    private void restorePhotoIfPresent(String photoId) {
        File photoFile = AppContext.getPhotoFile(photoId, "jpg");
        // The photo is queued for upload only when sync is on and the file exists.
        if (repository.getDatabase().isSyncEnabled() && photoFile.exists()) {
            saveImageRecord(photoFile.getName(), 0);
            syncManager.processUploadQueue(1);
        }
    }

    /**
     * This method adds items with a preset quantity to the view
     * @param product
     * @param listId
     * @param categoryId
     * @param ownerUserList
     * @param quantity
     */
    private ShoppingItem createItemWithQuantity(Product product, long listId, long categoryId, UserList ownerUserList, double quantity) {
        // A unit of -1 and an empty unit name make the unit come from the category template or the
        // product.
        return createItemWithUnit(product, listId, categoryId, ownerUserList, quantity, -1, "");
    }

    private void seedArticlesIfEmpty() {
        CloudSyncDatabase db = repository.getDatabase();

        // Seeding runs only when both Article and Category are empty. A row in either table skips
        // the whole import.
        boolean dataDone = false;
        Cursor cursor = db.query("SELECT COUNT(*) count FROM Article", null);
        if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("count")) != 0) {
            dataDone = true;
        }

        cursor.close();

        cursor = db.query("SELECT COUNT(*) count FROM Category", null);
        if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("count")) != 0) {
            dataDone = true;
        }

        cursor.close();

        if (!dataDone) {
            db.beginTransaction();

            long idNameLocale;
            AssetManager assetManager = this.getAssets();

            JSONObject jsonObject = AppContext.getInstance().getArticles();
            try {
                InputStream inputStream = assetManager.open("articles");
                InputStreamReader inputReader = new InputStreamReader(inputStream, "UTF-8");
                BufferedReader reader = new BufferedReader(inputReader);
                HashMap categoryId = new HashMap<String, Long>();

                String line;
                ContentValues cv = new ContentValues();
                while ((line = reader.readLine()) != null) {
                    // The parent key is reset on each line, so categories never carry over from
                    // one line to the next.
                    String idCategory = "";
                    boolean isCat;
                    String[] data = line.split(";");
                    for (int i = 3; i < data.length; i++) {
                        if (data[i].equals("")) {
                            // Empty cell, nothing to import
                        } else {
                            // cv is reused for every row and has to be cleared first, or fields
                            // from the previous category or article would leak into this insert.
                            cv.clear();
                            // A cell counts as a category when more cells follow it on the same
                            // line, or when data[1] is "1". The columns are data[0] rate, data[1]
                            // that flag and data[2] icon name, with names from data[3] on. For
                            // "5;0;apple;Fruit;Apple", "Fruit" becomes a category and "Apple", the
                            // last cell, an article.
                            isCat = data.length > i + 1 || data[1].equals("1");

                            // If item exist don't save it
                            if (categoryId.get(isCat + data[i]) != null) {
                                idCategory = isCat + data[i];
                                continue;
                            }

                            /// START LOCALE SETUP
                            // Save article (English locale)
                            ContentValues cvNameLocale = new ContentValues();
                            cvNameLocale.put("uid", UUID.randomUUID().toString());
                            cvNameLocale.put("en", data[i]);
                            cvNameLocale.put("enSearch", data[i].toLowerCase());
                            // English is filled from the raw cell above. Any other locale missing
                            // from the JSON object throws JSONException and falls back to the
                            // English text, so every locale column gets a value.
                            for (String lang : getResources().getStringArray(R.array.locale)) {

                                if (lang.equals("en"))
                                    continue;

                                try {
                                    cvNameLocale.put(lang, jsonObject.getJSONObject(data[i]).getString(lang));
                                    cvNameLocale.put(lang + "Search", jsonObject.getJSONObject(data[i]).getString(lang).toLowerCase());
                                } catch (JSONException e) {
                                    cvNameLocale.put(lang, data[i]);
                                    cvNameLocale.put(lang + "Search", data[i].toLowerCase());
                                }
                            }
                            idNameLocale = db.insertRow("NameLocale", cvNameLocale);
                            /// END LOCALE SETUP

                            if (isCat) {
                                // Each channel is (int)(Math.random() * 255), which gives 0 to
                                // 254, so every category gets a random opaque color.
                                cv.put("color", Color.rgb((int) (Math.random() * 255), (int) (Math.random() * 255), (int) (Math.random() * 255)));
                            } else {
                                // An article takes the id of the nearest category cell before it
                                // on the same line. idCategory is reset for every line, so a line
                                // with no category cell stores 0.
                                cv.put("idCategory", String.valueOf(((categoryId.get(idCategory) == null) ? 0 : (long) categoryId.get(idCategory))));
                                // When data[0] is not empty it must be an integer, because
                                // Integer.parseInt throws on anything else and only IOException is
                                // caught here.
                                if (!data[0].isEmpty())
                                    cv.put("rate", Integer.parseInt(data[0]));
                                // No unit name is "", as insertArticle stores it: the list item
                                // copies it into a column that takes no NULL.
                                cv.put("userUnitName", "");
                            }

                            cv.put("idNameLocale", idNameLocale);
                            cv.put("uid", UUID.randomUUID().toString());
                            cv.put("iconName", data[2]);

                            long id = db.insertRow(isCat ? "Category" : "Article", cv);

                            categoryId.put(isCat + data[i], id);
                            idCategory = isCat + data[i];
                        }
                    }
                }

                reader.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Category order
            String localeName = " NameLocale.";
            String suffix = Locale.getDefault().getLanguage();
            // The device language is used only if it appears in the locale array's string form,
            // and otherwise English. For "fr" the select list becomes " NameLocale.fr name,
            // NameLocale.frSearch nameSearch ".
            if (!Arrays.toString(getResources().getStringArray(R.array.locale)).contains(suffix)) {
                suffix = "en";
            }
            localeName += suffix + " name, NameLocale." + suffix + "Search nameSearch ";

            int categOrder = 1;
            // Categories are numbered 1, 2, 3 and so on in the order of their localized search
            // names, and that number is stored as user_order.
            Cursor categoriesCursor = db.query("SELECT Category._id, " + localeName + "FROM Category, NameLocale WHERE Category.idNameLocale = NameLocale._id ORDER BY nameSearch COLLATE LOCALIZED", null);
            ContentValues cv4 = new ContentValues();
            if (categoriesCursor.moveToFirst()) {
                do {
                    cv4.put("user_order", categOrder++);
                    db.updateRows("Category", cv4, "Category._id = " + categoriesCursor.getString(categoriesCursor.getColumnIndex("_id")), null);
                } while (categoriesCursor.moveToNext());
            }
            categoriesCursor.close();

            db.markTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * This method toggles the selection state of an item.
     * @param item The item in which we toggle selection state
     * @param textView
     */
    // Selection-mode toggle of an item (toggleItemSelection below collapses a category).
    private void toggleSelection(ShoppingItem item, View textView) {
        // An item that is not on screen changes nothing, but the list is still resubmitted and the
        // count refreshed.
        int pos = visibleItems.indexOf(item);
        if (pos >= 0) {
            ((ShoppingItem) visibleItems.get(pos)).setSelected(!((ShoppingItem) visibleItems.get(pos)).isSelected());

            if (((ShoppingItem) visibleItems.get(pos)).isSelected()) {
                selection.addOrReplaceItem(new ShoppingItem((ShoppingItem) visibleItems.get(pos)));
            } else {
                selection.removeItem(new ShoppingItem((ShoppingItem) visibleItems.get(pos)));
            }
        }
        submitItems(visibleItems, false);
        updateSelectionCount();
    }

    private void onListTypeChosen(int which, DialogInterface dlgConfirm, int id) {
        ShoppingListDao shoppingListDao = repository.getShoppingLists();
        // On the templates tab (rbFolderAction) templates, type 1, are deleted; elsewhere lists, type 0.
        shoppingListDao.deleteListsByType(which == R.id.rbFolderAction ? 1 : 0, ownedItems -> pushOwnedItems(ownedItems));

        refreshList2();
        dlgConfirm.dismiss();
    }

    /**
     * This method opens the settings screen and finishes the activities of this task.
     * @param dialog The dialog instance
     * @param which
     */
    private void onOpenSettings(DialogInterface dialog, int which) {
        Intent myIntent = new Intent(MainActivity.this, SettingsActivity.class);
        startActivity(myIntent);
        // finishAffinity closes every activity of this task, so going back from settings does not
        // return here.
        finishAffinity();
    }

    final void pushOwnedItems(ArrayList ownedItemsIdList) {
        if (FirebaseAuth.getInstance().getCurrentUser() == null)
            return;

        HashMap content = buildFilterMap();
        // Nothing is pushed without a signed-in user or without an owner list uid in the filter.
        if (content.isEmpty() || content.get("uidOwnerList") == null) {
            return;
        }

        // On the list tab, only lists whose uid is in cloudListIds are pushed.
        if (binding.bottomNavigation.getSelectedItemId() == R.id.list && !cloudListIds.contains(content.get("uidList")))
            return;

        pushOwnedItemsTo(ownedItemsIdList, content);
    }

    private void toggleItemInCart(ShoppingItem shoppingItem) {
        int posShoppingItem = visibleItems.indexOf(shoppingItem);
        if (posShoppingItem < 0) return;

        // indexOf matches by equals, so the on-screen instance is taken and changed instead of the
        // one passed in.
        shoppingItem = (ShoppingItem) visibleItems.get(posShoppingItem);
        // On the history tab, or on a type 0 list, the tap toggles purchased and saves it.
        // Otherwise it adds the article to the current list (-1 when none) or toggles it there.
        if (binding.bottomNavigation.getSelectedItemId() == R.id.history || binding.bottomNavigation.getSelectedItemId() == R.id.list && currentList != null && currentList.getType() == 0) {
            shoppingItem.setPurchased(!shoppingItem.isPurchased());
            repository.getItems().updateItem(shoppingItem);

            if (shoppingItem.getOwnerUid() != null) {
                ArrayList owners = new ArrayList<>();
                owners.add(shoppingItem.getOwnerUid());
                syncSharedItems(owners);
            }
        } else {
            long idList = currentList == null ? -1 : currentList.getId();

            // Check that the list to which it is going to add does not have that article
            if (repository.getItems().findItem((Product) shoppingItem.getOwner(), -1, idList) == null) {
                createItem((Product) shoppingItem.getOwner(), -1, idList, currentUserList);
            } else {
                repository.getItems().toggleItem((Product) shoppingItem.getOwner(), -1, idList, ownedItems -> pushOwnedItems(ownedItems));
            }

            // Change item status
            shoppingItem.setInCart(!shoppingItem.isInCart());
        }

        refreshItems();
    }

    /**
     * This method adds items with a forced unit to the view
     * @param product
     * @param listId
     * @param categoryId
     * @param ownerUserList
     * @param quantity
     * @param unitId
     * @param userUnit
     */
    private ShoppingItem createItemWithUnit(Product product, long listId, long categoryId, UserList ownerUserList, double quantity, int unitId, String userUnit) {
        // An empty name falls back to the product's first name, and an empty photo id adds no
        // photo.
        return createItemFull(product, listId, categoryId, ownerUserList, quantity, unitId, userUnit, "", "");
    }

    /**
     * This method displays a confirmation box requesting to delete all the lists.
     */
    private void showClearDialog() {
        // Signed-out users get a local clear. Signed-in users get the cloud message, whose second
        // part is shown in red.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            MessageDialogBuilder dlgConfirm = new MessageDialogBuilder(MainActivity.this, R.style.myDialogTheme);
            dlgConfirm.p(R.string.clearLists);
            dlgConfirm.i(R.string.delete_all);

            dlgConfirm.n(R.string.clearlist, this::onClearConfirmed);
            dlgConfirm.k(android.R.string.cancel, null);
            dlgConfirm.r();
        } else {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(getString(R.string.deleteListsCloud));
            spannableStringBuilder.append("\n");

            String personalLists = getString(R.string.movePersonalLists);
            spannableStringBuilder.append(personalLists);
            // The span covers exactly the text just appended. For a first part of 20 characters
            // plus the newline and a second part of 15, it runs from 21 to 36.
            spannableStringBuilder.setSpan(
                    new ForegroundColorSpan(getResources().getColor(android.R.color.holo_red_dark)),
                    spannableStringBuilder.length() - personalLists.length(), spannableStringBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            MessageDialogBuilder dlgConfirm = new MessageDialogBuilder(MainActivity.this, R.style.myDialogTheme);
            dlgConfirm.p(R.string.sync_data);
            dlgConfirm.setMessage(spannableStringBuilder);
            dlgConfirm.n(android.R.string.ok, this::onSwitchToPersonal);
            dlgConfirm.k(android.R.string.cancel, null);
            dlgConfirm.r();
        }
    }

    /**
     * This method make the actions associated to the popup menu of purchases and items.
     * @param shoppingItem
     * @param object
     * @param position
     * @param menuItem
     */
    private boolean onItemMenuClicked(ShoppingItem shoppingItem, Object object, int position, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 0:
                showItemOptions(shoppingItem);
                break;
            case 1:
                showArticleEditor(shoppingItem);
                break;
            case 4:
                showItemDetails(shoppingItem);
                break;
            case 3:
                showEditDialog(shoppingItem);
                break;
            case 2:
                if (object instanceof Product) showEditItemDialog(shoppingItem, position);
                else showItemEditor(shoppingItem);
                break;
            case 5: // Copy
                if (object instanceof Purchase2) {
                    Purchase2 shoppingList = (Purchase2) object;
                    // A type 0 list is opened as the current list. Other types go to the copy
                    // dialog.
                    if (shoppingList.getType() == 0) {
                        applyCurrentList(shoppingList);
                        loadItemsForList(shoppingList.getId());
                    } else {
                        showCopyListDialog(shoppingList);
                    }
                }
                break;
            case 6: // Insert into list
                if (object instanceof Purchase2) {
                    Purchase2 shoppingList = (Purchase2) object;
                    if (shoppingList.getType() == 0) {
                        applyCurrentList(shoppingList);
                        loadItemsForFolder(shoppingList.getId());
                    } else {
                        // Non-folder lists switch to the history tab before their items are
                        // toggled.
                        binding.bottomNavigation.setSelectedItemId(R.id.history);
                        syncFolderItems(shoppingList.getId());
                    }
                }
                break;
            case 9: // Delete
                if (object instanceof Purchase2)
                    showDeleteListDialog(((Purchase2) object).getId());
                break;
            case 8: // Share
                if (object instanceof Purchase2)
                    showListActionDialog(((Purchase2) object).getId());
                break;
            case 7:
                // Selection mode is flipped, but every item is made selectable either way.
                selectionMode ^= true;
                for (ShoppingItem mItem : (ArrayList<ShoppingItem>) visibleItems)
                    mItem.setUrgent(true);

                // Submit changes to recyclerView
                submitItems(visibleItems, true);
                break;
        }

        // Always returns true, so every click counts as handled.
        return true;
    }

    /**
     * This method deletes all items marked as purchased.
     * @param dlgConfirm
     * @param which
     */
    private void onDeletePurchasedConfirmed(DialogInterface dlgConfirm, int which) {
        ShoppingItemDao itemDao = repository.getItems();
        // With no current list, -1 is passed as the list id.
        itemDao.deletePurchased(currentList == null ? -1 : currentList.getId(), ownedItems -> pushOwnedItems(ownedItems));
        refreshItems();
        dlgConfirm.dismiss();
    }

    /**
     * Dismiss dialog and start sign in flow
     * @param bottomSheetDialog
     */
    private void dismissSheet(BottomSheetDialogFragment bottomSheetDialog) {
        bottomSheetDialog.dismiss();
        startSignInFlow();
    }

    private void pushOwnedItemsTo(ArrayList ownedItemsIdList, HashMap filter) {
        if (FirebaseAuth.getInstance().getCurrentUser() == null)
            return;

        // The sign-in and empty-filter checks are repeated here because this method can also be
        // called directly with its own filter.
        if (filter.isEmpty())
            return;

        repository.getSearch().deleteItems(ownedItemsIdList, (String) filter.get("uidOwnerList"), (String) filter.get("uidList"));
    }

    // LIST
    private void openSelectedUserList(UserList userList) {
        openUserList(userList, binding.bottomNavigation.getSelectedItemId());
    }

    /**
     * This function creates the full item and places it in the corresponding list (in case of
     * being repeated the quantity is added), then checks if it is necessary to upload files to
     * the cloud.
     * @param product
     * @param listId
     * @param categoryId
     * @param ownerUserList
     * @param quantity
     * @param unitId
     * @param unitName
     * @param recentList
     * @param photoId
     */
    private ShoppingItem createItemFull(Product product, long listId, long categoryId, UserList ownerUserList, double quantity, int unitId, String unitName, String recentList, String photoId) {
        // A matching item is reused. A non-zero quantity is added to it, so 2 plus 3 gives 5,
        // while a quantity of 0 leaves it unchanged. Only a new item writes a history entry.
        ShoppingItem shoppingItem = repository.getItems().findItem(product, listId, categoryId);
        if (shoppingItem == null) {
            repository.getHistory().incrementRate(product.getId());

            String articleCategoryName = "";
            String uidOwnerList = "";

            // Gets list's or category's name, and owner list where item will be added
            ShoppingItem categoryItem = null;

            // With no list (-1) and a category id above 0, the category's own item for this
            // product is the template for unit, quantity, price, tax and last update. With no
            // template, the product's values are used.
            if (listId == -1) {
                if (categoryId > 0) {
                    categoryItem = repository.getItems().findItem(product, categoryId, 0);
                    articleCategoryName = repository.getShoppingLists().getList(categoryId).getNameSearch();
                } else {
                    articleCategoryName = "";
                }

                if (ownerUserList != null) {
                    uidOwnerList = ownerUserList.getCheckedUidList();
                }
            } else {
                uidOwnerList = repository.getShoppingLists().getList(listId).getUid();

                articleCategoryName = "";
            }

            // Add item to shopping list(s)
            shoppingItem = new ShoppingItem();
            shoppingItem.setName(recentList.isEmpty() ? product.getNames()[0] : recentList);
            shoppingItem.setOwner(product);
            shoppingItem.setTimeStamp(listId);
            shoppingItem.setCategoryId(categoryId);
            // The owner uid is a SHA-256 of product uid, category name and owner list uid. The
            // same product in another category or owner list therefore gets a different uid.
            // Outside a category both names are empty, leaving only the product uid.
            shoppingItem.setOwnerUid(AppContext.sha256(product.getUid() + articleCategoryName + uidOwnerList));
            shoppingItem.setFullName(articleCategoryName);
            if (photoId != null && !photoId.isEmpty()) {
                // A photo id containing "icon" is kept as the icon name. Any other id is copied to
                // a file named after the owner uid, so the photo belongs to this item. If the copy
                // fails, no name is set.
                if (photoId.contains("icon")) {
                    shoppingItem.setNameSearch(photoId);
                    pushListIcon(shoppingItem.getOwnerUid(), shoppingItem.getNameSearch());
                } else if (shoppingItem.getOwnerUid() != null) {
                    File photoFile = AppContext.getPhotoFile(photoId, "jpg");
                    if (photoFile.exists()) {
                        File destFile = AppContext.getPhotoFile(shoppingItem.getOwnerUid(), "jpg");
                        try {
                            AppContext.copyFile(photoFile, destFile);
                            shoppingItem.setNameSearch(shoppingItem.getOwnerUid());
                            pushListIcon(shoppingItem.getOwnerUid(), shoppingItem.getNameSearch());
                        } catch (IOException ignored) {
                        }
                    }
                }
            }

            // A negative unitId means no forced unit, and the unit is inherited.
            // createItemWithQuantity relies on this by passing -1.
            if (unitId < 0) {
                shoppingItem.setUnitId(categoryItem == null ? product.getLastIdUnit() : categoryItem.getUnitId());
                shoppingItem.setUserUnitName(categoryItem == null ? product.getUserUnitName() : categoryItem.getUserUnitName());
            } else {
                shoppingItem.setUnitId(unitId);
                shoppingItem.setUserUnitName(unitName);
            }
            // A quantity of 0 means inherit. If the result is still 0 and the auto-quantity
            // preference is on, it becomes 1.
            if (quantity == 0)
                shoppingItem.setLastQuantity(categoryItem == null ? product.getLastQuantity() : categoryItem.getLastQuantity());
            else
                shoppingItem.setLastQuantity(quantity);

            if (shoppingItem.getLastQuantity() == 0 && AppContext.ThemePrefs.getBooleanPref(R.string.pref_autoqt, false))
                shoppingItem.setLastQuantity(1);

            shoppingItem.setLastPrice(categoryItem == null ? product.getLastPrice() : categoryItem.getLastPrice());
            shoppingItem.setSalesTax(categoryItem == null ? product.getSalesTax() : categoryItem.getSalesTax());
            shoppingItem.setLastUpdate(categoryItem == null ? 0 : categoryItem.getLastUpdate());
            repository.getItems().insert(shoppingItem);

            // A new item syncs through syncOwnedLists, while an existing one syncs through
            // syncSharedItems below.
            if (shoppingItem.getOwnerUid() != null) {
                ArrayList owners = new ArrayList<>();
                owners.add(shoppingItem.getOwnerUid());
                syncOwnedLists(owners);
            }
        } else {
            if (quantity != 0) {
                shoppingItem.setLastQuantity(shoppingItem.getLastQuantity() + quantity);
                repository.getItems().updateItem(shoppingItem);
            }

            if (shoppingItem.getOwnerUid() != null) {
                ArrayList owners = new ArrayList<>();
                owners.add(shoppingItem.getOwnerUid());
                syncSharedItems(owners);
            }
        }

        return shoppingItem;
    }

    private void restoreFromArchive(File file) {
        // Backup old photos
        String photosDir = AppContext.getInstance().getFilesDir() + "/photos";
        // Current photos are moved to "temp" before the import. They are deleted on success and
        // moved back on failure.
        new File(photosDir).renameTo(new File(AppContext.getInstance().getFilesDir() + "/temp"));

        // Owner uids are collected before the repository is closed, because after the restore they
        // can only be compared against the new data.
        ArrayList shoppingItems = repository.getItems().listItems(-1, true);
        ArrayList idUserLists = new ArrayList();
        for (ShoppingItem shoppingItem : (ArrayList<ShoppingItem>) shoppingItems) {
            if (shoppingItem.getOwnerUid() != null)
                idUserLists.add(shoppingItem.getOwnerUid());
        }

        // The repository stays closed during the import, and both callbacks reload it before
        // touching data.
        repository.close();

        // Import archive
        final ArchiveManager.ArchiveCallback archiveCallback = new ArchiveManager.ArchiveCallback() {
            @Override
            public void onDone() {
                // Remove photos from temp folder
                File tempFolder = new File(AppContext.getInstance().getFilesDir() + "/temp");
                File[] files = tempFolder.listFiles();
                if (files != null) {
                    for (File mFile : files) {
                        mFile.delete();
                    }
                }

                // Set import fields
                currentUserList = null;

                repository.reload();

                ArrayList shoppingItems = repository.getItems().listItems(-1, true);
                ArrayList restoredOwnerUids = new ArrayList();

                for (ShoppingItem shoppingItem : (ArrayList<ShoppingItem>) shoppingItems) {
                    // In createItemFull nameSearch holds the photo or icon name. Clearing it drops
                    // those references on every restored item, since the old photos were moved
                    // away.
                    shoppingItem.setNameSearch(null);
                    repository.getItems().updateItem(shoppingItem);

                    if (shoppingItem.getOwnerUid() != null) {
                        restoredOwnerUids.add(shoppingItem.getOwnerUid());

                        // Only one occurrence is removed per restored item. With old uids [A, A,
                        // B] and restored [A], the list left is [A, B], and those uids are pushed
                        // below.
                        int pos = idUserLists.indexOf(shoppingItem.getOwnerUid());
                        if (pos > -1) idUserLists.remove(pos);
                    }
                }

                syncSharedItems(restoredOwnerUids);

                pushOwnedItems(idUserLists);

                // Show data again
                refreshList();
                updateMenuVisibility();
                refreshSelectedView();
                refreshTabView();

                // Show that restore has finished
                MessageDialogBuilder dlgMessage = new MessageDialogBuilder(MainActivity.this, R.style.myDialogTheme);
                dlgMessage.i(R.string.archive_imported);
                dlgMessage.n(android.R.string.ok, null);
                dlgMessage.r();
            }

            @Override
            public void onFailure(Exception exc) {
                // Failed, restore old photos
                File tempFolder = new File(AppContext.getInstance().getFilesDir() + "/temp");
                tempFolder.renameTo(new File(AppContext.getInstance().getFilesDir() + "/photos"));

                //We reload the Database
                repository.reload();

                // Show failure message
                showMessage(exc.getMessage());
            }
        };

        // Restore archive
        ArchiveManager archiveManager = new ArchiveManager();
        archiveManager.restoreArchive(file, archiveCallback);
    }

    /**
     * This function manages the graphic elements of the menu (option items in the popup menu)
     * after choosing one of the displayed elements.
     * @param shoppingItem The instance of the selected item
     * @param activity The context from which the popup menu method is called
     * @param position The position of the selected item
     * @param view The View that has just been clicked
     */
    private void showItemPopup(ShoppingItem shoppingItem, Activity activity, int position, View view) {
        // If in selection mode, check/uncheck item
        if (bottomSheetOpen) {
            int pos = visibleItems.indexOf(shoppingItem);
            if (pos >= 0) {
                ((ShoppingItem) visibleItems.get(pos)).setSelected(!((ShoppingItem) visibleItems.get(pos)).isSelected());

                if (((ShoppingItem) visibleItems.get(pos)).isSelected()) {
                    selection.addOrReplaceItem(new ShoppingItem((ShoppingItem) visibleItems.get(pos)));
                } else {
                    selection.removeItem(new ShoppingItem((ShoppingItem) visibleItems.get(pos)));
                }
            }
            submitItems(visibleItems, false);
            updateSelectionCount();
            return;
        }

        // Clear focus from actual focused View
        clearFocusedView();

        // Gets item's owner
        final Object shoppingItemInstance = shoppingItem.getOwner();
        if (shoppingItemInstance == null) {
            return;
        }

        // Show options for current item's owner type
        PopupMenu popup = new PopupMenu(activity, view, Gravity.END);
        // Menu ids 0 to 9 must match the cases in onItemMenuClicked. Entries 5, 6, 8 and 9 are
        // visible only for lists, and 1 and 7 only for products.
        popup.getMenu().add(0, 2, 0, R.string.edit_list);
        popup.getMenu().add(0, 8, 0, R.string.sharelist).setVisible(shoppingItemInstance instanceof Purchase2);
        popup.getMenu().add(0, 0, 0, shoppingItemInstance instanceof Purchase2 ? R.string.delete_list : R.string.menu_count);
        popup.getMenu().add(0, 9, 0, R.string.delete_list_button).setVisible(shoppingItemInstance instanceof Purchase2);
        popup.getMenu().add(0, 1, 0, R.string.menu_edit_article).setVisible(shoppingItemInstance instanceof Product);
        popup.getMenu().add(0, 5, 0, shoppingItemInstance instanceof Purchase2 && ((Purchase2) shoppingItemInstance).getType() == 0 ? R.string.copy_folder : R.string.copy).setVisible(shoppingItemInstance instanceof Purchase2);
        popup.getMenu().add(0, 6, 0, shoppingItemInstance instanceof Purchase2 && ((Purchase2) shoppingItemInstance).getType() == 0 ? R.string.insert_folder : R.string.insert_into_list).setVisible(shoppingItemInstance instanceof Purchase2);
        popup.getMenu().add(0, 3, 0, R.string.edit);
        // View is offered for a product with a category id above 0, or for a Category.
        popup.getMenu().add(0, 4, 0, R.string.view).setVisible(shoppingItemInstance instanceof Product && ((Product) shoppingItemInstance).getCategoryId() > 0 || shoppingItemInstance instanceof Category);
        popup.getMenu().add(0, 7, 0, getString(selectionMode ? R.string.cancel_selection : R.string.on_select)).setVisible(shoppingItemInstance instanceof Product);
        popup.show();

        // This method manages the required changes for the different possible menu clicks on an item
        popup.setOnMenuItemClickListener(menuItem -> onItemMenuClicked(shoppingItem, shoppingItemInstance, position, menuItem));
    }

    // The tapped entry is logged to analytics before it is handled. The method returns true for
    // every id, including ids it does not handle.
    private boolean handleSelectionMenu(int groupId, Activity activity, MenuItem item){
        Bundle iconBundle = new Bundle();
        iconBundle.putString("item_name", "popup_menu_" + item.getTitle().toString());
        iconBundle.putString("content", "popup_menu");
        analytics.logEvent("item_click", iconBundle);
        switch (item.getItemId()) {
            // Every item of the open list (my list when none is open) is checked first, then:
            // On the categories tab this only clears the category selection. Elsewhere it collects
            // the category id of each Product card into items, skipping ids already present.
            case 1: // select all
                repository.getItems().markPurchased(currentList == null ? -1L : currentList.getId(), this::onItemsChanged);
                AppContext.ThemePrefs.setBooleanPref(R.string.check_mode_pref, true);
                if (binding.bottomNavigation.getSelectedItemId() == R.id.menu_categories) {
                    selectedItems.clear();
                } else {
                    AppContext.ThemePrefs.setBooleanPref(R.string.select_all_pref, true);
                    for (ShoppingItem shoppingItem : (ArrayList<ShoppingItem>) ((SectionedCardAdapter) binding.indexList.getAdapter()).getItems()) {
                        if (shoppingItem.getOwner() instanceof Product && !items.contains(((Product) shoppingItem.getOwner()).getCategoryId()))
                            items.add(((Product) shoppingItem.getOwner()).getCategoryId());
                    }
                }
                setSelectionMode(false);
                refreshListState();
                break;
            // Every item of the open list (my list when none is open) is unchecked first, then:
            // On the categories tab this adds each Category card's id once. Elsewhere it clears
            // select_all and rereads hasSelectAll so both stay in step.
            case 2:
                repository.getItems().unmarkPurchased(currentList == null ? -1L : currentList.getId(), this::onItemsChanged);
                AppContext.ThemePrefs.setBooleanPref(R.string.check_mode_pref, true);
                if (binding.bottomNavigation.getSelectedItemId() == R.id.menu_categories) {
                    for (ShoppingItem shoppingItem : (ArrayList<ShoppingItem>) ((SectionedCardAdapter) binding.indexList.getAdapter()).getItems()) {
                        if (shoppingItem.getOwner() instanceof Category && !selectedItems.contains(((Category) shoppingItem.getOwner()).getId()))
                            selectedItems.add(((Category) shoppingItem.getOwner()).getId());
                    }
                } else {
                    AppContext.ThemePrefs.setBooleanPref(R.string.select_all_pref, false);
                    hasSelectAll = AppContext.ThemePrefs.getBooleanPref(R.string.select_all_pref, false);
                    items.clear();
                }
                setSelectionMode(false);
                refreshListState();
                break;
            case 3://discardselection
                AppContext.ThemePrefs.setBooleanPref(R.string.check_mode_pref, false);
                AppContext.ThemePrefs.setBooleanPref(R.string.select_all_pref, false);
                setSelectionMode(false);
                break;
            case 4: // loaditemlist
                // With no open list, -1 is loaded. Type 0 lists load their own items, and other
                // types are refreshed instead.
                if(currentList==null)loadItemsForList(-1);
                else {
                    if (currentList.getType() == 0)
                        loadItemsForList(currentList.getId());
                    else
                        refreshItemsOfList(currentList.getId());
                }
                break;
            case 5:
                if(currentList==null)loadItemsForFolder(-1);
                else {
                    if (currentList.getType() == 0)
                        loadItemsForFolder(currentList.getId());
                    else
                        syncFolderItems(currentList.getId());
                }
                break;
            case 6: // deletelist
                MessageDialogBuilder dialogBuilder= new MessageDialogBuilder(MainActivity.this, R.style.AlertDialogTheme);
                dialogBuilder.setTitle(R.string.delete)
                .setMessage(getString(R.string.my_list) + " ?")
                .setMessageColor(getResources().getColor(android.R.color.holo_red_dark))
                .setPositiveButton(R.string.my_list, (i, w) -> deleteCurrentList(i, w))
                .setNegativeButton(android.R.string.cancel, null).show();
                break;
            case 7: // toggle selection mode
                // Every visible card is flagged as changed so the adapter rebinds all of them in
                // the new mode.
                selectionMode = !selectionMode;
                for (ShoppingItem i : (ArrayList<ShoppingItem>) visibleItems) {
                    i.setChanged(true);
                }
                updateItemList(visibleItems);
                break;
            case 8:
                // The scroll bar waits 300 ms, slides back to x = 0 over 200 ms, and then
                // onScrollBarRestored runs.
                binding.scrollBar.animate()
                .setDuration(200)
                .setStartDelay(300)
                .translationX(0)
                .withEndAction(() -> refreshListForSelection()).start();
                break;
            case 9:
                checkBeforeDelete();
                break;
            case 10: // signout
                showSignOutDialog();
                break;
            case 11:
                  MessageDialogBuilder dialogBuilder2= new MessageDialogBuilder(MainActivity.this, R.style.AlertDialogTheme);
                 // The groupId picks between the folder and list delete question.
                 dialogBuilder2.setMessage(getString(groupId==R.id.icon_container ? R.string.question_delete_folder : R.string.question_delete_list) + "?")
                .setMessageColor(getResources().getColor(android.R.color.holo_red_dark))
                .setPositiveButton(R.string.delete_confirm, (i, w) -> onListTypeChosen(groupId, i, w))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
                break;
            case 12://viewlistgroup
            // Cases 12 and 17 both show list mode 1 and differ only in isvmine_pref: 12 sets it
            // false and 17 sets it true. Picking the mode already shown returns without resetting
            // anything.
            case 17:
                // nothing to do if this list mode is already shown
                if((getViewMode() == 1 && item.getItemId() == 12 && !AppContext.ThemePrefs.getBooleanPref(R.string.isvmine_pref, false)) ||
                   (getViewMode() == 1 && item.getItemId() == 17 && AppContext.ThemePrefs.getBooleanPref(R.string.isvmine_pref, false)))
                    return true;
                if(item.getItemId()==12)AppContext.ThemePrefs.setBooleanPref(R.string.isvmine_pref, false);
                else AppContext.ThemePrefs.setBooleanPref(R.string.isvmine_pref, true);
                AppContext.ThemePrefs.setBooleanPref(R.string.search_mode_pref, false);
                setSearchToggle(false);

                setToggleButtonColor(binding.editButton,false);
                binding.searchInput.setText("");

                 // rebuildAdapter reads getViewMode(), so it runs after setListMode.
                 setListMode(1);
                rebuildAdapter();
                selectedItems.clear();
                hasSelectAll = AppContext.ThemePrefs.getBooleanPref(R.string.select_all_pref, false);
                items.clear();
                refreshList();
                break;
            case 13: // settings
                // finishAffinity closes this activity and those below it in the task, leaving only
                // the settings screen.
                startActivity(new Intent(activity, SettingsActivity.class));
                finishAffinity();
                break;
            case 14: // advices
                    startActivity(new Intent(activity, AdvicesActivity.class));
                break;
            case 15: // tile view
                // Already in tile mode, so nothing is reset.
                if(getViewMode() == 2)return true;
                AppContext.ThemePrefs.setBooleanPref(R.string.search_mode_pref, true);
                setSearchToggle(false);
                setToggleButtonColor(binding.editButton,false);
                binding.searchInput.setText("");
                setListMode(2);
                rebuildAdapter();
                selectedItems.clear();
                hasSelectAll = AppContext.ThemePrefs.getBooleanPref(R.string.select_all_pref, false);
                items.clear();
                refreshList();
                break;
            case 16: // delete
                showDeleteListDialog(currentList != null ? currentList.getId() : -1);
                break;
        }
        return true;
    }

    private void postBottomSheetShow(BottomSheetDialogFragment dialog) {
        // Posting to the main looper runs showBottomSheet after the current message finishes, and
        // also when called off the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> showBottomSheet(dialog));
    }

    // Only Product-owned cards are touched. Copies of them, not the shown objects, are added to or
    // removed from the selection.
    private void setAllItemsSelected(boolean selected) {
        for (ShoppingItem item : (ArrayList<ShoppingItem>) visibleItems) {
            if (!(item.getOwner() instanceof Product)) continue;
            item.setSelected(selected);
            if(selected) selection.addOrReplaceItem(new ShoppingItem(item));
            else selection.removeItem4(new ShoppingItem(item));
        }
        submitItems(visibleItems,false);
        refreshListForSelection();
    }

    private void openUserList(UserList list, int selectedId) {
        // With no list and the saved page position at its default of 1, the shared tab is shown
        // instead and nothing is loaded.
        if (list == null&& AppContext.ThemePrefs.getIntPref(R.string.saved_page_position_pref, 1) == 1) {
            binding.bottomNavigation.setSelectedItemId(R.id.shared);
            return;
        }
        // Loading happens only when called for the home tab. From any other tab, this only selects
        // home and returns.
        if (selectedId != R.id.menu_home) {
            binding.bottomNavigation.setSelectedItemId(R.id.menu_home);
            return;
        }
        if (list == null) {
                FirebaseUser user=FirebaseAuth.getInstance().getCurrentUser();

                if(user!=null){
                    // Old listeners are removed and a fresh random session id is set before every
                    // subscription. This keeps updates from the previous list from reaching the
                    // new one.
                    cloudDatabase.removeListeners();
                    repository.getSession().setId(UUID.randomUUID().toString());
                cloudDatabase.subscribe(0, user.getUid(), "my_list",
                    repository.getSession().getId(),
                    repository.getItems().loadAll(-1, false),
                     (v) -> deleteItem(v)

                    );
                }
            // With no signed-in user there is no subscription, but currentUserList is still
            // cleared.
            currentUserList = null;
        } else {
            cloudDatabase.removeListeners();
            repository.getSession().setId(UUID.randomUUID().toString());
            cloudDatabase.subscribe(0, list.getUid(), list.getCheckedUidList(),
                repository.getSession().getId(),
                repository.getItems().loadAll(-1, false),
                 (v) -> deleteItem(v)
                    );
            currentUserList = list;
        }
        // An own list stores an empty code. A shared list stores sha256 of uid plus the checked
        // uid list, where "my_list" adds nothing. For example, uid "u1" with "my_list" hashes
        // "u1", and with "ab" hashes "u1ab".
        if(currentUserList==null){
            AppContext.ThemePrefs.setStringPref(R.string.mycode_pref, "");
        }else{
            String users="";
            if(!currentUserList.getCheckedUidList().equals("my_list")){
                users=currentUserList.getCheckedUidList();
            }
            AppContext.ThemePrefs.setStringPref(R.string.mycode_pref, AppContext.sha256(currentUserList.getUid()+users));
        }
        refreshSelectedView();
        refreshTabView();
    }

    // Does nothing when signed out. It also does nothing on the icon_container tab when list type
    // is 1 or the bottom sheet is expanded. Items sync only when the filter map has uidOwnerList.
    private void syncOwnedLists(ArrayList items) {
        if(FirebaseAuth.getInstance().getCurrentUser()==null)return;
        if ((getListType() == 1 ||bottomSheet.getState()==BottomSheetBehavior.STATE_EXPANDED)  &&binding.bottomNavigation.getSelectedItemId() == R.id.icon_container)return;
        HashMap<String, String> filterIds = buildFilterMap();
        if(!filterIds.isEmpty()){
            if(filterIds.get("uidOwnerList")!=null) {
                // On the shared tab, items sync only if the list id is one of the known cloud
                // lists.
                if (binding.bottomNavigation.getSelectedItemId() == R.id.shared &&!cloudListIds.contains(filterIds.get("uidList"))) return;
                repository.getSearch().uploadItems(
                items,
                filterIds.get("uidOwnerList"),
                filterIds.get("uidList"));
            }
        }
    }

    private void showSignInOrSyncDialog() {
        if(FirebaseAuth.getInstance().getCurrentUser()==null){
        MessageDialogBuilder dialogBuilder=new MessageDialogBuilder(MainActivity.this, R.style.AlertDialogTheme);
        dialogBuilder.setTitle(R.string.create_list)
        .setMessage(R.string.login_required2)
        .setPositiveButton(R.string.ignore, (i, w) -> onIgnoreConfirm(i, w))
        .setNegativeButton(android.R.string.cancel, null).show();

        }else{
         SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.message_switch_to_group_sync)).append("\n");

        String warning = getString(R.string.warning_switch_to_group_sync);
        builder.append(warning);

        // Color the warning line red
        int redColor =  getResources().getColor(android.R.color.holo_red_dark);
        // The span covers the last warning.length() characters, which is only the warning line.
        // With a message "Ab", the "\n" and a warning "Xy", the text has length 5 and the span is
        // 3 to 5.
        builder.setSpan(new ForegroundColorSpan(redColor),
                builder.length() - warning.length(),
                builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

           MessageDialogBuilder dialogBuilder=new MessageDialogBuilder(MainActivity.this, R.style.AlertDialogTheme);
        dialogBuilder.setTitle(R.string.delete)
        .setMessage(builder)
        .setPositiveButton(android.R.string.ok, (i, w) -> onSwitchToGroupSync(i, w))
        .setNegativeButton(android.R.string.cancel, null).show();
        }
    }

    private void showItemContextMenu(ShoppingItem item, int listSize, View view) {
    showItemPopupMenu(view, item,listSize);
     }

    // Opens the Google Search app page in Play Store
    private void openGoogleSearchStore(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
        Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox"));
        startActivity(intent);
    }

    // Applies the icon or photo chosen in the picker to the item and its owner
    private void renameItem(IconPickerSheet sheet, Object key, ShoppingItem item, String value) {
        sheet.dismiss();
        if (key instanceof Product) {
            if (binding.bottomNavigation.getSelectedItemId() == R.id.menu_categories || getListType() == 1) {  // Product in categories view or in a folder
                Product product = (Product) key;
                product.setIcon(value);
                repository.getArticles().update(product);
                 if (binding.bottomNavigation.getSelectedItemId()==R.id.menu_categories) {  // Product in categories view
                    int existingIndex = visibleItems.indexOf(item);
                    if (existingIndex >= 0) {
                        ShoppingItem existingItem = (ShoppingItem) visibleItems.get(existingIndex);
                        ((Product) existingItem.getOwner()).setIcon(value);
                        existingItem.setIcon(value);
                        existingItem.setChanged(true);
                        submitItems(visibleItems, false);
                    }

                }
                else {  // Product in a folder
                    item.setIcon(value);
                    refreshItemView(item);
                    // With no open list, the folder lookup uses list id -1 and category id -1.
                    // Inside a list it uses the list id and category 0.
                    long listId = currentList == null ? -1 : currentList.getId();
                    long categoryId = currentList == null ? -1 : 0;
                    ShoppingItem existingItem = repository.getItems().findItem((Product) item.getOwner(), listId, categoryId);
                    if (existingItem != null) {
                     String newIcon=value;
                     if (value.contains("icon")) {  // built-in icon
                         deletePhotoFile(existingItem.getNameSearch());
                     }
                     else{ // custom photo
                      // For a custom photo, the new picture is copied under the existing item's
                      // image name, so the item keeps its own file name. If the copy throws,
                      // newIcon becomes "" and the visible item and stored row are left as they
                      // were.
                      newIcon = existingItem.getImage();
                        File oldFile = AppContext.getFile(newIcon, "jpg");
                        File newFile = AppContext.getFile(value, "jpg");
                        try {
                            AppContext.copyFile(newFile, oldFile); // Overwrites old icon with new
                        } catch (IOException ioException) {
                            newIcon = "";
                        }
                        refreshPhotoView(newIcon);
                     }
                        if (!newIcon.isEmpty()) {
                            int existingIndex = visibleItems.indexOf(existingItem);
                            if (existingIndex >= 0) {
                                ShoppingItem updatedItem = (ShoppingItem) visibleItems.get(existingIndex);
                                updatedItem.setImage(newIcon);
                                updatedItem.setIcon(newIcon);
                                updatedItem.setChanged(true);
                                submitItems(visibleItems, false);
                                repository.getItems().update(updatedItem);
                                pushListIcon(updatedItem.getImage(), newIcon);

                            }
                        }
                    }
                }
                if (value.contains("icon")) {
                    deletePhotoFile(product.getIconName());
                }else{
                  refreshPhotoView(value);
                }
            } else {
                // Product in a list
                    int existingIndex = visibleItems.indexOf(item);
                    if (existingIndex >= 0) {
                        ShoppingItem existingItem = (ShoppingItem) visibleItems.get(existingIndex);
                    existingItem.setImage(value);
                    existingItem.setIcon(value);
                    existingItem.setChanged(true);
                    submitItems(visibleItems, false);
                    repository.getItems().update(existingItem);
                    pushListIcon(existingItem.getImage(), value);
                    if (value.contains("icon")) {
                        deletePhotoFile(existingItem.getImage());
                    } else {
                        refreshPhotoView(value);
                    }

               }
             }
        }
        else if (key instanceof Category) {
                // Category
                Category category = (Category) key;
                category.setIcon(value);
                repository.getCategories().update(category);
            Fragment prev = getSupportFragmentManager().findFragmentByTag(ItemListSheet.class.getSimpleName());
           if(prev != null){
               Handler handler = new Handler(Looper.getMainLooper());
               // The open item list sheet is refreshed one second later, on the main thread.
               handler.postDelayed(() -> ((ItemListSheet) prev).refreshItems(), 1000);
           }

                // Inside a folder, only the tapped card is redrawn. Otherwise the matching visible
                // card is updated and the list is resubmitted.
                if (getListType() == 1) {
                    // Category in a folder
                    item.setIcon(value);
                    refreshItemView(item);
                } else {
                    // Category in categories view
                    int existingIndex = visibleItems.indexOf(item);
                    if (existingIndex >= 0) {
                        ShoppingItem existingItem = (ShoppingItem) visibleItems.get(existingIndex);
                        ((Category) existingItem.getOwner()).setIcon(value);
                        existingItem.setIcon(value);
                        existingItem.setChanged(true);
                        submitItems(visibleItems, false);
                    }
                }
            if (value.contains("icon")) {
                deletePhotoFile(category.getIconName());
            }else{
                refreshPhotoView(value);
            }
        } else if (key instanceof Purchase2) {
            // list
                Purchase2 purchase = (Purchase2) key;
                purchase.setIcon(value);
                repository.getLists().update(purchase);
           // A list not among the visible items keeps its stored icon change but its card is not
           // updated.
           int existingIndex = visibleItems.indexOf(item);
            if (existingIndex >= 0) {
                ShoppingItem existingItem = (ShoppingItem) visibleItems.get(existingIndex);
                ((Purchase2) existingItem.getOwner()).setIcon(value);
                existingItem.setIcon(value);
                existingItem.setChanged(true);
                submitItems(visibleItems, false);
            }

            if (value.contains("icon")){
                deletePhotoFile(purchase.getIconName());
            }else{
                refreshPhotoView(value);
            }
        }
    }

    // Opens this app's page in Play Store
    private void openAppStoreListing(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
        startActivity(intent);
    }

    private void rebuildAdapter(){
    buildItemAdapter(getViewMode(),binding.bottomNavigation.getSelectedItemId());
     }

    // Switches bottom navigation tabs and updates the UI
    // Answers the tab that setupNavigationMode picks in onCreate, before switchTab takes over: the
    // tab is only marked, and onCreate loads its content further down.
    private boolean onBottomNavItemSelected(MenuItem item) {
        return true;
    }

    private boolean switchTab(MenuItem item) {
        hideKeyboard();
        clearFocusedView();
        currentFolderId = 0;
        currentParentId = 0;

        if (getViewMode() == 3) {
            updateToolbarState(item.getItemId(), false);
            // search_mode_pref records the tile-or-list choice: case 15 sets it true and cases
            // 12/17 set it false. Leaving mode 3 or 4 therefore returns to mode 2 when it is true
            // and to mode 1 otherwise.
            setListMode(AppContext.ThemePrefs.getBooleanPref(R.string.search_mode_pref, false) ? 2 : 1);
        }

        if (getViewMode() == 4){
            setToggleButtonColor(binding.editButton,false);
            binding.searchInput.setText("");
            setListMode(AppContext.ThemePrefs.getBooleanPref(R.string.search_mode_pref, false) ? 2 :  1);
        }

        // The mode fallbacks above still run when list type is 1. This early return skips only the
        // tab reset that follows.
        if (getListType() == 1) {
            return false;
        }

        if (currentList != null) {
            currentList = null;
        }

        contentHelper.clear();
        buildItemAdapter(getViewMode(),item.getItemId());

        // A sheet tracked as open is hidden before the new tab is set up.
        if (bottomSheetOpen) bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        // While the sheet is expanded, the toolbar title is enabled and accented only on the home
        // tab. On other tabs it is disabled and gray.
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            TextView toolbar = findViewById(R.id.toolbar_title);
            boolean isHomeTab = item.getItemId() == R.id.menu_home;
            toolbar.setEnabled(isHomeTab);
            toolbar.setTextColor(isHomeTab ? resolveThemeColor(com.google.android.material.R.attr.colorSecondary, R.color.orangeColor) : getResources().getColor(R.color.grayColor));
        }

        selectedItems.clear();
        hasSelectAll = AppContext.ThemePrefs.getBooleanPref(R.string.select_all_pref, false);
        items.clear();
        onItemMoved(item.getItemId(), getViewMode());

        // Passing the home id satisfies openUserList's tab check, so it loads instead of
        // reselecting the tab.
        if (item.getItemId() == R.id.menu_home) openUserList(currentUserList, item.getItemId());

        updateViewVisibility(item.getItemId(), getViewMode());
        updateHeader(item.getItemId());
        return true;
    }

    // Looks up the record by name and inserts it if missing. Either way it ends with extension
    // "jpg" and the given default id.
    private void saveImageRecord(String name, int defaultId) {
        Operation operation = repository.getImages().find(name);
        if (operation == null) {
            Operation defaultOperation = new Operation();
            defaultOperation.setName(name);
            defaultOperation.setExtension("jpg");
            defaultOperation.setDefaultId(defaultId);
            repository.getImages().insert(defaultOperation);
        } else {
            operation.setExtension("jpg");
            operation.setDefaultId(defaultId);
            repository.getImages().update(operation);
        }
    }

    // The repository is closed for the whole archive write. It is reloaded in both callbacks, so
    // neither success nor failure leaves it closed.
    private void exportBackup(FileOutputStream fos) {
        repository.close();
         ArchiveManager manager = new ArchiveManager();
        manager.writeArchive(
            fos,
             new ArchiveManager.ArchiveCallback() {
                @Override
                public void onDone() {
                    MessageDialogBuilder builder=new MessageDialogBuilder(MainActivity.this, R.style.AlertDialogTheme);
                    builder.setMessage(R.string.export_complete)
                    .setPositiveButton(android.R.string.ok, null).show();
                    repository.reload();
                }

                @Override
                public void onFailure(Exception e) {
                    showMessage(e.getMessage());
                    repository.reload();
                }
            }
        );

    }

    // Unmarks the matching visible item. An item not currently shown is ignored.
    private void unmarkItem(ShoppingItem item) {
        int existingIndex = visibleItems.indexOf(item);
        if (existingIndex >= 0) {
            ShoppingItem existingItem = (ShoppingItem) visibleItems.get(existingIndex);
            existingItem.setStarred(false);
            submitItems(visibleItems, false);
        }
    }

    // currentList must be non-null, because the icon is saved to it before anything is shown. A
    // null or empty icon shows the tinted add-photo placeholder.
    private void loadIconInto(ImageView iconView, String currentIcon){
           Purchase2 p=currentList;
            p.setIcon(currentIcon);
            repository.getLists().update(p);

        if (currentIcon == null || currentIcon.isEmpty()) {
            iconView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.addphoto));
            iconView.setColorFilter(resolveThemeColor(com.google.android.material.R.attr.colorSurfaceBright, R.color.redColor), PorterDuff.Mode.SRC_IN);
        } else {
            Bitmap iconBitmap;
            // Bundled assets are tried first. Only when the asset cannot be opened is the name
            // read from the app's photos directory.
            try {
                InputStream assetStream = getAssets().open("icons/" + currentIcon + ".jpg");
                iconBitmap = BitmapFactory.decodeStream(assetStream);
                assetStream.close();
            } catch (IOException ioException) {
                iconBitmap = BitmapFactory.decodeFile(getFilesDir() + "/photos/" + currentIcon + ".jpg");
            }
            iconView.setColorFilter(null);
            // The bitmap is scaled against a third of the screen height. For example, a 2400 px
            // tall screen gives 800.
            iconView.setImageBitmap(BitmapUtils.scaleToMinSize(iconBitmap, getResources().getDisplayMetrics().heightPixels / 3));
        }
    }

    // Mode 2 gives a two-column tile grid. Mode 4 gives a single-column list. Mode 1 and any other
    // value give a plain list. Sections and the index bar appear only on the categories tab, and
    // never in the default mode.
    private void buildItemAdapter(int viewMode, int selectedId) {
        int layoutResId;
        int spanCount;
        boolean showSections;

        switch (viewMode) {
            case 2:
                spanCount = 2;
                layoutResId = R.layout.item_card;
                showSections = (selectedId == R.id.menu_categories);
                break;

            case 4:
                layoutResId = R.layout.item_card_list;
                spanCount = 1;
                showSections = (selectedId == R.id.menu_categories);
                break;

            case 1:
            default:
                layoutResId = R.layout.item_card_list;
                spanCount = 1;
                showSections = false;
                break;
        }

        SectionedCardAdapter adapter = new SectionedCardAdapter(new ArrayList<>(), layoutResId, listMoveListener);
        adapter.setCardListener(cardBindListener);

        ItemTouchCallback touchCallback = new ItemTouchCallback(adapter);
        // The helper is tied to this adapter instance. Every rebuild creates a new adapter,
        // callback and helper, then attaches them to the list.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchCallback);
        adapter.setTouchHelper(itemTouchHelper);

        // Configure sectioning
        int baseBottomPadding = 120; // in dp

        int rightPadding = 0;
        if (showSections) {
            adapter.setSectionsEnabled(true);
            adapter.setSectionClass(Product.class);
            // The 30dp right padding leaves room for the 20dp index bar set below, so cards are
            // not drawn under it.
            rightPadding = 30; // Extra space for index bar
        } else {
            adapter.setSectionsEnabled(false);
        }

        binding.indexList.setAdapter(adapter);
        itemTouchHelper.attachToRecyclerView(binding.indexList);
        binding.indexList.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));
        // Without this, the 120dp bottom padding would clip cards instead of letting them scroll
        // through the padded area.
        binding.indexList.setClipToPadding(false);

        // Apply padding using dp -> px conversion
        float density = getResources().getDisplayMetrics().density;
        int leftPadding = (int) (0 * density); // 0dp
        int topPadding = (int) (2 * density);    // 2dp
        int bottomPadding = (int) (baseBottomPadding * density);
        int rightPaddingPx = (int) (rightPadding * density);

        binding.indexList.setPadding(leftPadding, topPadding, rightPaddingPx, bottomPadding);

        // Index bar configuration
        binding.indexList.setIndexBarVisibility(showSections);
        binding.indexList.setIndexbarWidth((int) (20 * getResources().getDisplayMetrics().density));
        binding.indexList.setIndexTextSize(12);
        binding.indexList.setIndexBarColor("#" + Integer.toHexString(resolveThemeColor(com.google.android.material.R.attr.colorPrimaryInverse, R.color.purpleColor)));
        binding.indexList.setIndexBarCornerRadius(3);
        binding.indexList.setIndexBarTextColor("#" + Integer.toHexString(resolveThemeColor(com.google.android.material.R.attr.colorOnSurfaceInverse, R.color.whiteColor)));
        binding.indexList.setIndexbarHighLightTextColor("#" + Integer.toHexString(resolveThemeColor(com.google.android.material.R.attr.colorSecondary, R.color.orangeColor)));
        binding.indexList.setIndexBarHighLightTextVisibility(true);
        binding.indexList.setIndexBarStrokeVisibility(false);
    }

    // Sets view mode
    private void setViewMode(int mode) {
        viewMode2 = mode;
        clearSearchUi();
        // clearingSearch is raised before the search text is cleared and is not lowered here.
        clearingSearch = true;
        binding.searchBar.searchText.setText("");
        applySearchQuery("");
        binding.searchBar.resultList.scrollToPosition(0);
    }

    // Loads the items for the given id
    private void loadItemsForFolder(long parentId) {
         // refreshList2 runs as soon as the load is requested, not from its callback.
         repository.getItems().load(parentId, (v) -> syncSharedItems(v)
        );
        refreshList2();
    }

    // Maps a synced Firebase entry to local table values; the table name follows the ':' in its key.
    private ContentValues snapshotToValues(DataSnapshot snapshot) {
        SnapshotFields dataSnapshot = new SnapshotFields(snapshot);
        // The table name is the text after the first ':' in the entry's key. For "x:Category:y"
        // that gives "Category". A key without ':' throws ArrayIndexOutOfBoundsException before
        // any value is read.
        String tableName = dataSnapshot.e().split(":")[1];
        ContentValues values = new ContentValues();
        // A table name that matches no case adds no columns, so an empty ContentValues is
        // returned.
        switch (tableName) {
            case "Category":
                if (dataSnapshot.b("uid").c()) {
                    values.put("uid", (String) dataSnapshot.b("uid").h(String.class));
                }
                if (dataSnapshot.b("iconName").c()) {
                    values.put("iconName", (String) dataSnapshot.b("iconName").h(String.class));
                }
                if (dataSnapshot.b("color").c()) {
                    values.put("color", (String) dataSnapshot.b("color").h(String.class));
                }
                if (dataSnapshot.b("user_order").c()) {
                    values.put("user_order", (String) dataSnapshot.b("user_order").h(String.class));
                }
                if (dataSnapshot.b("uidOwner").c()) {
                    values.put("uidOwner", (String) dataSnapshot.b("uidOwner").h(String.class));
                }
                if (dataSnapshot.b("uidNameLocale").c()) {
                    // Cloud uid references are turned into local row ids through findIdByUid. The
                    // referenced row, here in NameLocale, has to be stored locally before this
                    // entry is mapped, or the lookup cannot find it.
                    values.put("idNameLocale", Long.valueOf(repository.getDatabase()
                            .findIdByUid("NameLocale", (String) dataSnapshot.b("uidNameLocale").h(String.class))));
                }
                if (dataSnapshot.b("timeStamp").c()) {
                    // timeStamp is the only field read as Long. All the others are read as String,
                    // including numeric-looking ones such as quantity, price and rate.
                    values.put("timeStamp", (Long) dataSnapshot.b("timeStamp").h(Long.class));
                }
                break;
            case "ItemShoppingList":
                if (dataSnapshot.b("uidArticle").c()) {
                    values.put("idArticle", Long.valueOf(repository.getDatabase()
                            .findIdByUid("Article", (String) dataSnapshot.b("uidArticle").h(String.class))));
                }
                if (dataSnapshot.b("uid").c()) {
                    values.put("uid", (String) dataSnapshot.b("uid").h(String.class));
                }
                if (dataSnapshot.b("isPurchased").c()) {
                    values.put("isPurchased", (String) dataSnapshot.b("isPurchased").h(String.class));
                }
                if (dataSnapshot.b("quantity").c()) {
                    values.put("quantity", (String) dataSnapshot.b("quantity").h(String.class));
                }
                if (dataSnapshot.b("price").c()) {
                    values.put("price", (String) dataSnapshot.b("price").h(String.class));
                }
                if (dataSnapshot.b("salesTax").c()) {
                    values.put("salesTax", (String) dataSnapshot.b("salesTax").h(String.class));
                }
                if (dataSnapshot.b("uidCloud").c()) {
                    values.put("uidCloud", (String) dataSnapshot.b("uidCloud").h(String.class));
                }
                if (dataSnapshot.b("iconNameCloud").c()) {
                    values.put("iconNameCloud", (String) dataSnapshot.b("iconNameCloud").h(String.class));
                }
                if (dataSnapshot.b("idUnit").c()) {
                    values.put("idUnit", (String) dataSnapshot.b("idUnit").h(String.class));
                }
                if (dataSnapshot.b("userUnitName").c()) {
                    values.put("userUnitName", (String) dataSnapshot.b("userUnitName").h(String.class));
                }
                if (dataSnapshot.b("nameCloud").c()) {
                    values.put("nameCloud", (String) dataSnapshot.b("nameCloud").h(String.class));
                }
                if (dataSnapshot.b("ownerListNameCloud").c()) {
                    values.put("ownerListNameCloud", (String) dataSnapshot.b("ownerListNameCloud").h(String.class));
                }
                if (dataSnapshot.b("datePurchase").c()) {
                    values.put("datePurchase", (String) dataSnapshot.b("datePurchase").h(String.class));
                }
                if (dataSnapshot.b("uidOwnerShoppingList").c()) {
                    // The uid "0" is stored directly as id 0 without a lookup. Any other uid is
                    // resolved against ShoppingList.
                    if (((String) dataSnapshot.b("uidOwnerShoppingList").h(String.class)).equals("0"))
                        values.put("idOwnerShoppingList", Long.valueOf(0L));
                    else
                        values.put("idOwnerShoppingList", Long.valueOf(repository.getDatabase()
                                .findIdByUid("ShoppingList", (String) dataSnapshot.b("uidOwnerShoppingList").h(String.class))));
                }
                if (dataSnapshot.b("uidShoppingList").c()) {
                    values.put("idShoppingList", Long.valueOf(repository.getDatabase()
                            .findIdByUid("ShoppingList", (String) dataSnapshot.b("uidShoppingList").h(String.class))));
                }
                if (dataSnapshot.b("timeStamp").c()) {
                    values.put("timeStamp", (Long) dataSnapshot.b("timeStamp").h(Long.class));
                }
                break;
            case "User":
                if (dataSnapshot.b("uid").c()) {
                    values.put("uid", (String) dataSnapshot.b("uid").h(String.class));
                }
                if (dataSnapshot.b("name").c()) {
                    values.put("name", (String) dataSnapshot.b("name").h(String.class));
                }
                if (dataSnapshot.b("email").c()) {
                    values.put("email", (String) dataSnapshot.b("email").h(String.class));
                }
                if (dataSnapshot.b("timeStamp").c()) {
                    values.put("timeStamp", (Long) dataSnapshot.b("timeStamp").h(Long.class));
                }
                break;
            case "Article":
                if (dataSnapshot.b("uidNameLocale").c()) {
                    values.put("idNameLocale", Long.valueOf(repository.getDatabase()
                            .findIdByUid("NameLocale", (String) dataSnapshot.b("uidNameLocale").h(String.class))));
                }
                if (dataSnapshot.b("uidCategory").c()) {
                    // As with the owner list, a category uid of "0" maps straight to id 0 and
                    // skips the Category lookup.
                    if (((String) dataSnapshot.b("uidCategory").h(String.class)).equals("0"))
                        values.put("idCategory", Long.valueOf(0L));
                    else
                        values.put("idCategory", Long.valueOf(repository.getDatabase()
                                .findIdByUid("Category", (String) dataSnapshot.b("uidCategory").h(String.class))));
                }
                if (dataSnapshot.b("uid").c()) {
                    values.put("uid", (String) dataSnapshot.b("uid").h(String.class));
                }
                if (dataSnapshot.b("lastQuantity").c()) {
                    values.put("lastQuantity", (String) dataSnapshot.b("lastQuantity").h(String.class));
                }
                if (dataSnapshot.b("lastPrice").c()) {
                    values.put("lastPrice", (String) dataSnapshot.b("lastPrice").h(String.class));
                }
                if (dataSnapshot.b("salesTax").c()) {
                    values.put("salesTax", (String) dataSnapshot.b("salesTax").h(String.class));
                }
                if (dataSnapshot.b("iconName").c()) {
                    values.put("iconName", (String) dataSnapshot.b("iconName").h(String.class));
                }
                if (dataSnapshot.b("rate").c()) {
                    values.put("rate", (String) dataSnapshot.b("rate").h(String.class));
                }
                if (dataSnapshot.b("favorite").c()) {
                    values.put("favorite", (String) dataSnapshot.b("favorite").h(String.class));
                }
                if (dataSnapshot.b("lastIdUnit").c()) {
                    values.put("lastIdUnit", (String) dataSnapshot.b("lastIdUnit").h(String.class));
                }
                if (dataSnapshot.b("uidOwner").c()) {
                    values.put("uidOwner", (String) dataSnapshot.b("uidOwner").h(String.class));
                }
                if (dataSnapshot.b("userUnitName").c()) {
                    values.put("userUnitName", (String) dataSnapshot.b("userUnitName").h(String.class));
                }
                if (dataSnapshot.b("timeStamp").c()) {
                    values.put("timeStamp", (Long) dataSnapshot.b("timeStamp").h(Long.class));
                }
                break;
            case "ShoppingList":
                if (dataSnapshot.b("uid").c()) {
                    values.put("uid", (String) dataSnapshot.b("uid").h(String.class));
                }
                if (dataSnapshot.b("iconName").c()) {
                    values.put("iconName", (String) dataSnapshot.b("iconName").h(String.class));
                }
                if (dataSnapshot.b("user_order").c()) {
                    values.put("user_order", (String) dataSnapshot.b("user_order").h(String.class));
                }
                if (dataSnapshot.b("datePurchase").c()) {
                    values.put("datePurchase", (String) dataSnapshot.b("datePurchase").h(String.class));
                }
                if (dataSnapshot.b("type").c()) {
                    values.put("type", (String) dataSnapshot.b("type").h(String.class));
                }
                if (dataSnapshot.b("timeStampList").c()) {
                    values.put("timeStampList", (String) dataSnapshot.b("timeStampList").h(String.class));
                }
                if (dataSnapshot.b("uidRecipeLocale").c()) {
                    values.put("idRecipeLocale", Long.valueOf(repository.getDatabase()
                            .findIdByUid("RecipeLocale", (String) dataSnapshot.b("uidRecipeLocale").h(String.class))));
                }
                if (dataSnapshot.b("uidNameLocale").c()) {
                    values.put("idNameLocale", Long.valueOf(repository.getDatabase()
                            .findIdByUid("NameLocale", (String) dataSnapshot.b("uidNameLocale").h(String.class))));
                }
                if (dataSnapshot.b("timeStamp").c()) {
                    values.put("timeStamp", (Long) dataSnapshot.b("timeStamp").h(Long.class));
                }
                break;
            case "NameLocale":
                if (dataSnapshot.b("uid").c()) {
                    values.put("uid", (String) dataSnapshot.b("uid").h(String.class));
                }
                // Every language in LanguagesArray always gets a column, even when the entry lacks
                // it. The value is the entry's own text, else the English name translated through
                // the articles JSON, else the English name itself, else "".
                String[] array = getResources().getStringArray(R.array.LanguagesArray);
                for (String language : array) {
                    if (dataSnapshot.b(language).c()) {
                        values.put(language, (String) dataSnapshot.b(language).h(String.class));
                    } else {
                        if (dataSnapshot.b("en").c()) {
                            String nameEn = (String) dataSnapshot.b("en").h(String.class);
                            try {
                                // If the articles object has no entry for the English name, or
                                // that entry has no key for this language, the JSONException is
                                // caught. The untranslated English name is then stored.
                                JSONObject objectEn = AppContext.getInstance().getArticles().getJSONObject(nameEn);
                                nameEn = objectEn.getString(language);
                            } catch (JSONException e) {
                                // no translation known: the English name is kept
                            }
                            values.put(language, nameEn);
                        } else
                            values.put(language, "");
                    }
                    if (dataSnapshot.b(language + "Search").c()) {
                        values.put(language + "Search", (String) dataSnapshot.b(language + "Search").h(String.class));
                    } else {
                        // A missing search column is derived by lowercasing the name chosen just
                        // above, so "Milk" gives "milk". toLowerCase() without an argument uses
                        // the device's default locale.
                        values.put(language + "Search", values.getAsString(language).toLowerCase());
                    }
                }
                if (dataSnapshot.b("timeStamp").c()) {
                    values.put("timeStamp", (Long) dataSnapshot.b("timeStamp").h(Long.class));
                }
                break;
            case "RecipeLocale":
                if (dataSnapshot.b("uid").c()) {
                    values.put("uid", (String) dataSnapshot.b("uid").h(String.class));
                }
                String[] arrayRecipeLocale = getResources().getStringArray(R.array.LanguagesArray);
                // Unlike NameLocale, languages absent from the entry are left out of the row here.
                // No fallback or empty value is written.
                for (String language : arrayRecipeLocale) {
                    if (dataSnapshot.b(language).c()) {
                        values.put(language, (String) dataSnapshot.b(language).h(String.class));
                    }
                }
                if (dataSnapshot.b("timeStamp").c()) {
                    values.put("timeStamp", (Long) dataSnapshot.b("timeStamp").h(Long.class));
                }
                break;
            case "RateArticle":
                if (dataSnapshot.b("uidArticle").c()) {
                    values.put("idArticle", Long.valueOf(repository.getDatabase()
                            .findIdByUid("Article", (String) dataSnapshot.b("uidArticle").h(String.class))));
                }
                if (dataSnapshot.b("uid").c()) {
                    values.put("uid", (String) dataSnapshot.b("uid").h(String.class));
                }
                if (dataSnapshot.b("rate").c()) {
                    values.put("rate", (String) dataSnapshot.b("rate").h(String.class));
                }
                if (dataSnapshot.b("dateUsing").c()) {
                    values.put("dateUsing", (String) dataSnapshot.b("dateUsing").h(String.class));
                }
                if (dataSnapshot.b("timeStamp").c()) {
                    values.put("timeStamp", (Long) dataSnapshot.b("timeStamp").h(Long.class));
                }
                break;
        }
        return values;
    }

    /**
     * The snapshot reads snapshotToValues makes, under the short names its body uses:
     * b = child, c = exists, e = getKey, h = getValue.
     */
    private static final class SnapshotFields {
        private final DataSnapshot snapshot;

        SnapshotFields(DataSnapshot snapshot) {
            this.snapshot = snapshot;
        }

        SnapshotFields b(String path) {
            return new SnapshotFields(snapshot.child(path));
        }

        boolean c() {
            return snapshot.exists();
        }

        String e() {
            return snapshot.getKey();
        }

        <T> T h(Class<T> type) {
            return snapshot.getValue(type);
        }
    }

    private void toggleItemSelection(ShoppingItem item, View view2) {

        clearFocusedView();
        boolean selected = false;
        // items holds owner category ids as Long values. Boxing with Long.valueOf makes remove
        // match by value rather than by position.
        if (items.contains(((Category) item.getOwner()).getId())) {
            items.remove(Long.valueOf(((Category) item.getOwner()).getId()));
        } else {
            items.add(Long.valueOf(((Category) item.getOwner()).getId()));
            selected = true;
        }

        // The header row is marked, then every following row owned by a Product takes the new
        // selection state. This stops at the first row with any other owner, or at the end of the
        // list.
        int position = visibleItems.indexOf(item);
        if (position >= 0) {
            ((ShoppingItem) visibleItems.get(position)).setUrgent(true);
            int nextPosition = position + 1;
            while (nextPosition < visibleItems.size() && ((ShoppingItem) visibleItems.get(nextPosition)).getOwner() instanceof Product) {
                ((ShoppingItem) visibleItems.get(nextPosition)).setArchived(selected);
                nextPosition++;
            }
        }
        // Rows were changed in place, so the whole visible list is resubmitted to redraw them.
        submitItems(visibleItems, false);
    }

    private boolean selectListFromMenu(int selectedIndex, HashMap indexToUid, MenuItem item) {
        int numberOfClicks = AppContext.ThemePrefs.getIntPref(R.string.number_of_clicks, 0);

        // The counter counts list selections. At 3 an interstitial is shown and the counter resets
        // to 0, so one ad appears every fourth selection. Without an ad holder the counter keeps
        // rising, and the next selection made with one shows the ad at once.
        if (adView != null && numberOfClicks >= 3) {
            showInterstitial();
            AppContext.ThemePrefs.setIntPref(R.string.number_of_clicks, 0);
        } else {
            AppContext.ThemePrefs.setIntPref(R.string.number_of_clicks, numberOfClicks + 1);
        }
        // Menu id -1 clears the current list, or switches tab when selectedIndex is 1. Positive
        // ids pick a list. Zero and other negative ids only update the click counter.
        if (item.getItemId() == -1) {
            if (selectedIndex == 1)
                binding.bottomNavigation.setSelectedItemId(R.id.navigation_carrello);
            else
                setCurrentList(null);
        } else if (item.getItemId() > 0L) {
            if (selectedIndex == 1)
                binding.bottomNavigation.setSelectedItemId(R.id.navigation_listCarrello);
            // The looked-up value has the form "index:uid", for example "2:k9": the list at
            // position 2 of userLists, with uid "k9" marked as checked. The int menu id is boxed
            // to Integer for the lookup, so the map's keys must be Integer.
            String[] parts = ((String) indexToUid.get(item.getItemId())).split(":");
            UserList list = (UserList) userLists.get(Integer.parseInt(parts[0]));
            list.setCheckedUidList(parts[1]);
            setCurrentList(list);
        }
        return true;
    }

    private static void animateViewIn(View view1) {
        // The view must be visible before the scale animation, or the 300 ms grow to full size
        // would not be seen.
        view1.setVisibility(View.VISIBLE);
        view1.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300L).start();
    }

    private void refreshList() {
        refreshItems();
        // Items are rebuilt first so the adapter and the current tab both receive the refreshed
        // visibleItems.
        updateAdapterItems(visibleItems);
        refreshCurrentTab();
    }

    private void stopSyncing() {
        if (this.syncManager != null) {
            this.syncManager.reset(true);
        }
        if (this.repository != null) {
            this.repository.getSettings().clearAll();
        }
    }

    private void loadItemsForList(long idShoppingList) {
        repository.getItems().load(idShoppingList, this::syncSharedItems);
        refreshListState();
    }

    private void loadArticleInfo(Product article) {
        repository.getArticles().deleteArticle(article, this::saveListsToUsers);
    }

    private void deleteCurrentList(DialogInterface dialogInterface, int num) {
        // With no current list, -1 is passed as the list id.
        repository.getItems().deletePurchased(currentList == null ? -1L : currentList.getId(), this::onItemsChanged);
        clearFocusedView();
        refreshListState();
        dialogInterface.dismiss();
    }

    private void closeSearchPanel() {
        if (binding.errorState.message.getVisibility() == View.VISIBLE) {
            hideKeyboard();
        }

    }

    private void collapsePanel(int num, View view) {
        showPromoBanner(false, num);
    }

    private void onItemMoved(int from, int to) {
        loadItems(from, to);
        updateAdapterItems(visibleItems);
        updateTabContent(from);
    }

    private void requestSync() {

        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            new MessageDialogBuilder(this, R.style.MessageDialogTheme)
                    .setTitle(R.string.synchronize)
                    .setMessage(R.string.info_title_cloud)
                    .setPositiveButton(R.string.log_in, (dialog, i) -> onRefreshDialogClick(dialog, i))
                    .setNegativeButton(android.R.string.cancel, (dialog, i) -> uncheckSwitch(dialog, i))
                    .setOnCancelListener(dialog -> uncheckSwitchOnCancel(dialog))
                    .show();

        } else {
            if (this.repository != null) {
                // Each manual sync gets a new random session id, and the current list is cleared
                // before the sync manager starts.
                this.repository.getDatabase().setSessionId(UUID.randomUUID().toString());
                if (this.syncManager != null) {
                    setCurrentList(null);
                    this.syncManager.start(true, this.repository, 0);
                }
            }
        }

    }

    private void showSignUpDialog() {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            signInWithCurrentAccount();
        } else {
            JSONObject obj = new JSONObject();
            try {
                obj.put("event", "sign_up");
                obj.put("destination", getString(R.string.cloud_sync_destination));
                logJsonEvent(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new MessageDialogBuilder(this, R.style.MessageDialogTheme)
                    .setTitle(R.string.beta_title)
                    .setMessage(R.string.beta_description)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> onDismissClicked(dialog, which))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    private void deleteSelectedItems(ShoppingItem item, DialogInterface dialogInterface, int num) {

        long purchaseListId = currentList == null ? -1L : currentList.getId();
        // Only a real list id (above 0) deletes the category's items article by article first.
        // With no current list, -1 is passed and only deleteByCategory runs.
        if (purchaseListId > 0) {
            ArrayList categoryItems = repository.getItems().getItemsByCategory((Category) item.getOwner(), purchaseListId);
            for (ShoppingItem shoppingItem : (ArrayList<ShoppingItem>) categoryItems) {
                repository.getItems().deleteByArticle((Product) shoppingItem.getOwner(), -1L, purchaseListId, this::onItemsChanged);
            }
        }
        repository.getItems().deleteByCategory(purchaseListId, (Category) item.getOwner(), this::onItemsChanged);
        clearFocusedView();
        refreshListState();
        dialogInterface.dismiss();
    }

    private void closeSearchPanelDelayed(View view, boolean isActive) {
        // The panel check runs 100 ms later on the main thread, after the focus change has
        // settled.
        new Handler(Looper.getMainLooper()).postDelayed(this::closeSearchPanel, 100L);
    }

    private void onDialogDismissed(DialogInterface dialogInterface, int num) {
        openDrawer();
    }

    private void updateAdapterItems(ArrayList items) {

        // The adapter is built on first use, so setItems below always has one.
        if (binding.indexList.getAdapter() == null) {
            rebuildAdapter();
        }
        // Each item goes through the ShoppingItem copy constructor, so the adapter receives new
        // objects rather than the references held in visibleItems.
        ArrayList<ShoppingItem> copiedItems = new ArrayList();
        for (ShoppingItem item : (ArrayList<ShoppingItem>) items) {
            copiedItems.add(new ShoppingItem(item));
        }
        ((SectionedCardAdapter) binding.indexList.getAdapter()).setItems(copiedItems);
    }

    private void startPurchase(int tier) {

        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            new MessageDialogBuilder(this, R.style.MessageDialogTheme)
                    .setTitle(R.string.error)
                    .setMessage(R.string.info_title_cloud)
                    .setPositiveButton(R.string.log_in, (dialog, i) -> onRefreshDialogClick(dialog, i))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            try {
                // Tiers 1 to 5 each map to one product string resource. Any other tier starts no
                // purchase.
                switch (tier) {
                    case 1:
                        this.billingManager.buyInApp(getString(R.string.empty));
                        break;
                    case 2:
                        this.billingManager.buyInApp(getString(R.string.your_ducati));
                        break;
                    case 3:
                        this.billingManager.buyInApp(getString(R.string.your_ferrari));
                        break;
                    case 4:
                        this.billingManager.buyInApp(getString(R.string.your_lamborghini));
                        break;
                    case 5:
                        this.billingManager.buyInApp(getString(R.string.your_mclaren));
                        break;
                }
            } catch (Exception e) {
                showMessage(e.getMessage());
            }
        }
    }

    private void bindItemIcon(View item, ShoppingItem shoppingItem) {

        ImageView iconView = item.findViewById(R.id.itemIcon);
        // The icon is visible only under these themes and hidden under all others. The image
        // resource is set in both cases.
        if (themeId == R.style.AppTheme || themeId == R.style.JeansTheme
                || themeId == R.style.AmericanTheme || themeId == R.style.CarbonTheme
                || themeId == R.style.NatureTheme || themeId == R.style.OceanTheme
                || themeId == R.style.PinkTheme || themeId == R.style.SunTheme) {
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        iconView.setImageResource(emptyIconResId);
    }

    private void moveItemToSelectedList(ShoppingItem shoppingItem) {
        // Category header rows have no Product owner and are ignored.
        if (!(shoppingItem.getOwner() instanceof Product)) {
            return;
        }
        Product product = (Product) shoppingItem.getOwner();
        final int id = binding.bottomNavigation.getSelectedItemId();
        // On the listCarrello tab the row's category id is passed as the third argument. On the
        // ricetta and carrello tabs two deletes run against the current list, which must be
        // non-null there.
        if (id == R.id.navigation_listCarrello) {
            repository.getItems().deleteByArticle(product, -1L, shoppingItem.getCategoryId(), this::onItemsChanged);
        } else if (id == R.id.navigation_ricetta || id == R.id.navigation_carrello) {
            repository.getItems().deleteByArticle(product, -1L, currentList.getId(), this::onItemsChanged);
            repository.getItems().deleteByArticle(product, currentList.getId(), 0L, this::onItemsChanged);
        }
    }

    private void confirmDeleteItem(ShoppingItem item, View view) {
        clearFocusedView();
        // The second name part is compared with the "purchased" label, so the owner category needs
        // at least two name parts. That section offers to clear the list through
        // deleteCurrentList. Any other category deletes only its own items.
        if (((Category) item.getOwner()).getNameParts()[1].equals(getString(R.string.purchased))) {
            new MessageDialogBuilder(this, R.style.MessageDialogTheme)
                    .setTitle(R.string.delete)
                    .setMessage(getString(R.string.my_list) + " ?")
                    .setPositiveTextColor(getResources().getColor(android.R.color.holo_red_dark))
                    .setPositiveButton(R.string.my_list, (dialog, i) -> deleteCurrentList(dialog, i))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            new MessageDialogBuilder(this, R.style.MessageDialogTheme)
                    .setTitle(R.string.delete)
                    .setMessage(getString(R.string.my_carrello) + ": " + ((Category) item.getOwner()).getNameParts()[1] + " ?")
                    .setPositiveTextColor(getResources().getColor(android.R.color.holo_red_dark))
                    .setPositiveButton(R.string.my_carrello, (dialog, i) -> deleteSelectedItems(item, dialog, i))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    private void onReloadClicked(View view) {
        startVoiceRecognition();
    }

    private void showInfoDialog() {
        new MessageDialogBuilder(this, R.style.MessageDialogTheme)
                .setMessage(getString(R.string.message_synchronization_complete))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onDialogDismissed(dialog, which))
                .show();
    }

    private void setupRecyclerView() {
        boolean enableSections = this.binding.listPanel.selectAll.isSelected();
        SectionedCardAdapter adapter = new SectionedCardAdapter(new ArrayList(), 2131492963);
        adapter.setCardListener(this.adapterListener);
        if (this.viewMode2 == 1) {
            adapter.setSectionClass(Category.class);
        } else {
            adapter.setSectionClass(Product.class);
        }
        int rightPadding;
        // Sections add 30dp of right padding for the index bar. At density 2.0 that is 60 px.
        // Without sections the padding is 0.
        if (enableSections) {
            adapter.setSectionsEnabled(true);
            rightPadding = 30;
        } else {
            adapter.setSectionsEnabled(false);
            rightPadding = 0;
        }
        if (indexOnLeft) {
            adapter.setSectionLimit(17);
        } else {
            adapter.setSectionLimit(33);
        }
        this.binding.listPanel.cardList.setAdapter(adapter);

        this.binding.listPanel.cardList.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

        binding.listPanel.cardList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // While an item is dragged, every scroll state change stops the scroll so the list
                // stays still under the drag.
                if (dragging) {
                    recyclerView.stopScroll();
                    return;
                }
                // Starting a drag-scroll clears focus and hides the keyboard, but only when
                // indexOnLeft is set.
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState && indexOnLeft) {
                    clearFocusedView();
                    hideKeyboard();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

        });
        float scale = this.getResources().getDisplayMetrics().density;
        int mPaddingRight = (int) (rightPadding * scale);

        this.binding.listPanel.cardList.setPadding(0, 0, mPaddingRight, 0);
        this.binding.listPanel.cardList.setIndexBarVisibility(enableSections);

        // The index bar is 20dp wide, converted to pixels with the screen density.
        this.binding.listPanel.cardList.setIndexbarWidth((int) (this.getResources().getDisplayMetrics().density * 20.0F));
        this.binding.listPanel.cardList.setIndexTextSize(12);
        this.binding.listPanel.cardList.setIndexBarColor("#" + Integer.toHexString(this.resolveThemeColor(2130968876, 2131099797)));
        this.binding.listPanel.cardList.setIndexBarCornerRadius(3);
        this.binding.listPanel.cardList.setIndexBarTextColor("#" + Integer.toHexString(this.resolveThemeColor(2130968870, 2131099771)));
        this.binding.listPanel.cardList.setIndexbarHighLightTextColor("#" + Integer.toHexString(this.resolveThemeColor(2130968828, 2131099698)));
        this.binding.listPanel.cardList.setIndexBarHighLightTextVisibility(true);
        this.binding.listPanel.cardList.setIndexBarStrokeVisibility(false);
    }

    final void submitItems(ArrayList updated, boolean clearSearch) {
        if (this.binding.itemsList.getAdapter() == null) {
            this.rebuildAdapter();
        }

        // Each item is copied into a fresh snapshot so the adapter never shares objects with the
        // caller's list. The copy is taken before setUrgent(false), so a row that setSelectMode
        // marked urgent keeps the flag in the snapshot and differs once in the diff, while the
        // source item is reset for the next pass.
        ArrayList copy = new ArrayList();
        for (ShoppingItem item : (ArrayList<ShoppingItem>) updated) {
            item.setSelected(this.selection.getItems().contains(item));
            item.setVisible(this.hasCachedImage(item));
            copy.add(new ShoppingItem(item));
            item.setUrgent(false);
        }
        // The diff compares the adapter's current list with the snapshot, so the adapter list must
        // not be replaced until the diff has been calculated.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ItemDiffCallback(((SectionedCardAdapter) this.binding.itemsList.getAdapter()).getItems(), copy));
        diffResult.dispatchUpdatesTo(this.binding.itemsList.getAdapter());
        ((SectionedCardAdapter) this.binding.itemsList.getAdapter()).setItemsQuietly(copy);
        // The diff sees the "first_item" summary row as unchanged, but it counts the other rows.
        if (!copy.isEmpty() && "first_item".equals(((ShoppingItem) copy.get(0)).getUid())) this.binding.itemsList.getAdapter().notifyItemChanged(0);
        if (clearSearch) {
            refreshCurrentTab();
        }
    }

    final void syncSharedItems(ArrayList updated) {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            return;
        }
        // On the all-products tab, nothing is synced when the list type is 1 or the bottom sheet
        // is expanded.
        if (this.getListType() == 1 || this.bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            if (this.binding.bottomNavigation.getSelectedItemId() == R.id.navigation_all_products) {
                return;
            }
        }
        HashMap filter = this.buildFilterMap();

        if (!filter.isEmpty()) {

            // Only filters that name an owner are synced. On the all-lists tab, the list id must
            // also be one of the known cloud list ids.
            if (filter.get("uidOwnerList") != null) {

                if (this.binding.bottomNavigation.getSelectedItemId() == R.id.navigation_all_lists && !this.cloudListIds.contains(filter.get("uidList"))) {
                    return;
                }
                this.repository.getSearch().uploadItems(updated, (String) filter.get("uidOwnerList"), (String) filter.get("uidList"));
            }
        }
    }

    private void styleItemBar(View view, ShoppingItem item) {

        View colorCodeIcon = view.findViewById(R.id.colorCodeIcon);
        View likeCodeIcon = view.findViewById(R.id.likeCodeIcon);
        colorCodeIcon.setVisibility(View.GONE);
        likeCodeIcon.setVisibility(View.GONE);
        int color = 0;
        // Product rows show the color bar. Category rows compute a color only for the like icon.
        // Any other owner leaves both icons hidden. A zero color falls back to the theme color.
        if (item.getOwner() instanceof Product) {
            colorCodeIcon.setVisibility(View.VISIBLE);
            color = ((Product) item.getOwner()).getDefaultQuantity();
            if (color == 0) {
                color = this.resolveThemeColor(2130968868, 2131099766);
            }
            colorCodeIcon.setVisibility(View.VISIBLE);
            colorCodeIcon.setBackgroundColor(color);
        } else if (item.getOwner() instanceof Category) {
            color = ((Category) item.getOwner()).getColor();
            if (color == 0) {
                color = this.resolveThemeColor(2130968868, 2131099766);
            }
        } else {
            return;
        }
        if (AppContext.Preferences.getBooleanPref(2131886180, false)) {
            int type = this.binding.bottomNavigation.getSelectedItemId();
            // The like icon marks items not yet in the cart on the catalog tabs, and items not yet
            // purchased on the list tabs.
            if (type == R.id.navigation_categories || type == R.id.navigation_all_products) {
                if (!item.isInCart()) {
                    likeCodeIcon.setVisibility(View.VISIBLE);
                    likeCodeIcon.setBackgroundColor(color);
                }
            } else if (type == R.id.navigation_lists || type == R.id.navigation_all_lists) {
                if (!item.isPurchased()) {
                    likeCodeIcon.setVisibility(View.VISIBLE);
                    likeCodeIcon.setBackgroundColor(color);
                }
            }

        }
    }

    private void fetchSelectionItems(SelectionState selectionState) {
        HashMap filter = new HashMap();
        filter.put("uidOwnerList", selectionState.getLabel());
        filter.put("uidList", selectionState.getTitle());
        // For "my_list", each Product item is deleted using its own item id. For any other title,
        // the target list must exist, otherwise nothing happens, and each Product item gets two
        // deletions with the list id in different argument positions. Non-Product items are
        // skipped in both paths.
        if (selectionState.getTitle().equals("my_list")) {
            ArrayList myList = selectionState.getItems();
            for (ShoppingItem item : (ArrayList<ShoppingItem>) myList) {
                if (!(item.getOwner() instanceof Product)) {
                    continue;
                }
                Product article = (Product) item.getOwner();
                this.repository.getItems().deleteByArticle(article, -1L, item.getId(), (result) -> this.saveListsWithMap(filter, result));

            }
        } else {
            Purchase2 targetList = this.repository.getShoppingLists().getShoppingListByUid(selectionState.getTitle());
            if (targetList == null) {
                return;
            }
            // This is the live selection list, not a copy.
            ArrayList copy = selectionState.getItems();

            for (ShoppingItem item : (ArrayList<ShoppingItem>) copy) {
                if (!(item.getOwner() instanceof Product)) {
                    continue;
                }

                Product article = (Product) item.getOwner();
                this.repository.getItems().deleteByArticle(article, -1L, targetList.getId(), (result) -> {
                    this.storeListMap(filter, result);
                });
                this.repository.getItems().deleteByArticle(article, targetList.getId(), 0L, (result) -> {
                    this.restoreLists(filter, result);

                });
            }

        }
    }

    private void updateFollowingItemsShort(ShoppingItem item, View view) {
        clearFocusedView();
        int itemCount = ((SectionedCardAdapter) this.binding.itemsList.getAdapter()).getItems().size();
        int itemIndex = ((SectionedCardAdapter) this.binding.itemsList.getAdapter()).getItems().indexOf(item);
        // Walks the rows after the given item and stops at the first row not owned by a Product,
        // or at the end. If the item is not in the adapter, indexOf gives -1 and the walk starts
        // at row 0. Off-screen rows pass a null layout. Each row is handled as a copy, so the
        // adapter's items are not changed here.
        int i = itemIndex + 1;
        while (i < itemCount) {
            View layout = this.binding.itemsList.getLayoutManager().findViewByPosition(i);
            ShoppingItem delepit = new ShoppingItem((ShoppingItem) ((SectionedCardAdapter) this.binding.itemsList.getAdapter()).getItems().get(i));
            if (!(delepit.getOwner() instanceof Product)) {
                break;
            }
            this.toggleItemSlide(layout, delepit);
            i++;
        }
        // The reload is delayed by 300 ms so the per-row changes can show before the list is
        // rebuilt.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            refreshList2();
        }, 300);

    }

    private void onFabClick(View view) {
        hideLanguageBanner();
    }

    private void onPanelClosed(View view) {
        updateSignedOutPanel(false);
    }

    private void resizeSidePanel() {

        float scale = this.getResources().getDisplayMetrics().density;

        View sidePanel = this.findViewById(R.id.side_panel);
        ViewGroup.LayoutParams params = sidePanel.getLayoutParams();
        int marginPixels = (int) (30 * scale);
        // The panel is the screen width minus 30dp. The container is shifted right by the screen
        // width minus 10dp. Example: 1080 px at density 3 gives a 990 px panel and a 1050 px
        // shift.
        params.width = this.getResources().getDisplayMetrics().widthPixels - marginPixels;
        sidePanel.setLayoutParams(params);
        this.binding.sidePanelContainer.setTranslationX(this.getResources().getDisplayMetrics().widthPixels - (int) (10 * scale));
    }

    private void refreshList2() {
        this.refreshVisibleItems(true);
    }

    private void bindItemEditor(View view, ShoppingItem item, int position, long indexCount) {
        // The editor shows only in editor mode, for Product owners whose id differs from
        // AppContext.sentinelTime. Otherwise the whole view is hidden.
        boolean show = this.editorMode && item.getOwner() instanceof Product && ((Product) item.getOwner()).getId() != AppContext.sentinelTime;
        if (show) {
            view.setVisibility(View.VISIBLE);
            TextView priceView = view.findViewById(R.id.priceView);
            final EditText inputQuantity = view.findViewById(R.id.inputQuantity);
            final EditText inputPrice = view.findViewById(R.id.inputPrice);
            // A zero value shows as empty so the hint appears instead of "0". The text is set
            // before the watcher is added, so this initial value is not mirrored into the header.
            inputQuantity.setText(item.getLastQuantity() != 0.0D ? this.priceFormat.format(item.getLastQuantity()) : "");
            inputQuantity.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    // Mirrors text into the header only while the field has focus, so text set
                    // programmatically on a rebind is ignored.
                    if (inputQuantity.isFocused()) {
                        binding.header.titleView.setText(s.toString());
                        binding.header.titleView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    }

                }
            });
            inputQuantity.setOnFocusChangeListener((v, hasFocus) -> {
                this.onQuantityFocusChanged(position, inputPrice, item, v, hasFocus);
            });
            inputPrice.setText(item.getLastPrice() != 0.0D ? this.quantityFormat.format(item.getLastPrice()) : "");
            inputPrice.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    if (inputPrice.isFocused()) {
                        binding.header.titleView.setText(s.toString());
                        binding.header.titleView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    }

                }
            });
            inputPrice.setOnFocusChangeListener((v, hasFocus) -> {
                this.onPriceFocusChanged(position, inputQuantity, item, v, hasFocus);
            });
            // The row total is quantity times price, for example 2 × 1.5 = 3.
            double priceValue = item.getLastQuantity() * item.getLastPrice();
            priceView.setText(this.quantityFormat.format(priceValue));
            int color;
            int menuColor;
            int type = this.binding.bottomNavigation.getSelectedItemId();
            // Highlight colors apply only for list type 2. The item must be purchased on a lists
            // tab, or in the cart on any tab other than navigation_lists.
            if (this.getListType() == 2 && (item.isPurchased() && (type == R.id.navigation_lists || type == R.id.navigation_all_lists) || (item.isInCart() && type != R.id.navigation_lists))) {
                color = this.resolveThemeColor(2130968901, 2131099874);
                menuColor = this.resolveThemeColor(2130968837, 2131099742);
            } else {
                color = this.resolveThemeColor(2130968898, 2131099830);
                menuColor = this.resolveThemeColor(2130968836, 2131099730);
            }

            TextView currencyView = view.findViewById(R.id.currencyView);
            // The stored preference must hold an ISO 4217 currency code. Currency.getInstance
            // throws IllegalArgumentException for any other value.
            currencyView.setText(Currency.getInstance(AppContext.Preferences.getStringPref(2131886146, "0")).getSymbol());
            currencyView.setTextColor(color);
            TextView currencyView2 = view.findViewById(R.id.currencyView2);
            currencyView2.setText(Currency.getInstance(AppContext.Preferences.getStringPref(2131886146, "0")).getSymbol());
            currencyView2.setTextColor(color);
            inputQuantity.setTextColor(menuColor);
            inputQuantity.setHintTextColor(color);
            TextView priceLabel = view.findViewById(R.id.lblQuantity);
            priceLabel.setTextColor(color);
            inputPrice.setTextColor(menuColor);
            inputPrice.setHintTextColor(color);
            priceView.setTextColor(color);
            TextView unitsView = view.findViewById(R.id.metricLabel);
            unitsView.setTextColor(menuColor);
            SpannableStringBuilder str = new SpannableStringBuilder();
            if (this.binding.bottomNavigation.getSelectedItemId() == R.id.navigation_categories) {
                str.append(((Product) item.getOwner()).getUnitLabel());
            } else {
                str.append(item.getUnitLabel());
            }

            // Appends a marker glyph and shrinks only that last character to 8; the true flag
            // makes the size dip.
            str.append("\u25e2");
            str.setSpan(new AbsoluteSizeSpan(8, true), str.length() - 1, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            unitsView.setText(str);
            unitsView.setOnClickListener((View v) -> {
                showEditDialog(item, this, v);
            });
            // The quantity field is hidden on the categories tab, leaving only the price input.
            if (this.binding.bottomNavigation.getSelectedItemId() == R.id.navigation_categories) {
                inputQuantity.setVisibility(View.GONE);
            } else {
                inputQuantity.setVisibility(View.VISIBLE);
            }
            view.findViewById(R.id.symbolView).setOnClickListener((v) -> {
                this.focusInputField(inputPrice, inputQuantity, v);
            });
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void resetPendingState() {
        this.dismissOverlay();
        this.clearLoadTask();
    }

    private void updateFollowingItemsLong(ShoppingItem item, View view) {
        clearFocusedView();
        int itemCount = ((SectionedCardAdapter) this.binding.itemsList.getAdapter()).getItems().size();
        int itemIndex = ((SectionedCardAdapter) this.binding.itemsList.getAdapter()).getItems().indexOf(item);
        // Same walk as updateFollowingItemsShort, but each row goes through handleItemSelection.
        // The reload waits 1000 ms.
        int i = itemIndex + 1;
        while (i < itemCount) {
            View layout = binding.itemsList.getLayoutManager().findViewByPosition(i);
            ShoppingItem delepit = new ShoppingItem((ShoppingItem) ((SectionedCardAdapter) this.binding.itemsList.getAdapter()).getItems().get(i));
            if (!(delepit.getOwner() instanceof Product)) {
                break;
            }

            this.handleItemSelection(layout, delepit);
            i++;

        }

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            refreshList2();
        }, 1000);

    }

    private void onSwitchToggled(View view) {
        // The switch has no effect until a sync manager exists.
        if (this.syncManager != null) {
            if (((SwitchCompat) view).isChecked()) {
                requestSync();
            } else {
                stopSyncing();
            }
        }
    }

    private void onSearchQueryChanged() {
        this.applySearchQuery(this.binding.listPanel.searchText.getText().toString());
    }

    private void setupNavigationMode(int entityClass) {

        // Type 1 hides the bottom bar and forces the all-lists tab. Type 3 keeps all tabs. Any
        // other type removes the all-products tab, so a stored choice of 4 falls back to the lists
        // tab. The stored choice defaults to 2, which selects the lists tab.
        if (entityClass == 1) {
            this.binding.bottomNavigation.setVisibility(View.GONE);
            this.binding.bottomNavigationShadow.setVisibility(View.GONE);
            this.binding.bottomNavigation.setSelectedItemId(R.id.navigation_all_lists);
        } else {
            if (entityClass == 3) {
                this.binding.bottomNavigation.setVisibility(View.VISIBLE);
                this.binding.bottomNavigationShadow.setVisibility(View.VISIBLE);
                int type = AppContext.Preferences.getIntPref(2131886332, 2);
                if (type == 1) {
                    this.binding.bottomNavigation.setSelectedItemId(R.id.navigation_categories);
                } else if (type == 3) {
                    this.binding.bottomNavigation.setSelectedItemId(R.id.navigation_all_lists);
                } else if (type == 4) {
                    this.binding.bottomNavigation.setSelectedItemId(R.id.navigation_all_products);
                } else {
                    this.binding.bottomNavigation.setSelectedItemId(R.id.navigation_lists);
                }
            } else {
                this.binding.bottomNavigation.setVisibility(View.VISIBLE);
                this.binding.bottomNavigationShadow.setVisibility(View.VISIBLE);
                this.binding.bottomNavigation.getMenu().removeItem(R.id.navigation_all_products);
                int type = AppContext.Preferences.getIntPref(2131886332, 2);
                if (type == 1) {
                    this.binding.bottomNavigation.setSelectedItemId(R.id.navigation_categories);
                } else if (type == 3) {
                    this.binding.bottomNavigation.setSelectedItemId(R.id.navigation_all_lists);
                } else {
                    this.binding.bottomNavigation.setSelectedItemId(R.id.navigation_lists);

                }

            }
        }
        // Backgrounds are applied after the tab is chosen, in every branch.
        this.applyThemeBackgrounds();

    }

    private void updateItemList(final ArrayList updated) {

        submitItems(updated, true);
    }

    private void bindDateText(View view, ShoppingItem item) {
        long time = item.getLastUpdate();
        // Only positive timestamps are shown, formatted as a short date in the default locale.
        if (time > 0L) {
            view.setVisibility(View.VISIBLE);
            DateFormat simple = DateFormat.getDateInstance(DateFormat.SHORT);
            ((TextView) view).setText(simple.format(new Date(time)));
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void dismissOverlay() {
        // The views are removed before the ad is destroyed. Clearing the field makes a second call
        // a no-op.
        if (this.adView != null) {
            this.binding.adContainer.removeAllViews();
            this.adView.destroy();
            this.adView = null;
            this.binding.adPlaceholder.progressBar.setVisibility(View.GONE);
        }
    }

    private void updateItemValue(ShoppingItem item, View view) {
        // Worked values: list type 1 with current list id 7 gives listId 7 and catalogId 0. Any
        // other type with id 7 gives listId -1 and catalogId 7. With no current list, both are -1.
        long listId = getListType() == 1 ? (currentList == null ? -1L : currentList.getId()) : -1L;
        long catalogId = getListType() == 1 ? (currentList == null ? -1L : 0L) : (currentList == null ? -1L : currentList.getId());
        // Decrements the amount by one. The owner must be a Product, otherwise the cast throws.
        ShoppingItem changedItem = adjustItemAmount(-1.0, (Product) item.getOwner(), listId, catalogId);
        if (changedItem == null) {
            return;
        }
        // A negative result is clamped to zero. The cleared flag depends on context: in-cart when
        // there is no list id, hidden when there is one.
        if (changedItem.getLastQuantity() < 0.0D) {
            item.setLastQuantity(0.0D);
            if (listId == -1L) {
                item.setInCart(false);
            } else {
                item.setHidden(false);
            }
            if (this.getListType() == 1) {
                this.refreshList2();
            }
        } else {
            item.setLastQuantity(changedItem.getLastQuantity());
        }
        if (this.getListType() == 1) {
            this.refreshAdapterItem(item);
        } else {
            int position = visibleItems.indexOf(item);
            if (position >= 0) {
                visibleItems.set(position, item);
            }
            this.submitItems(visibleItems, false);
        }
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        if (this.binding.itemsList.getAdapter() == null) {
            return;
        }
        // Each selected entry is moved before one reload, and then the sheet is hidden.
        for (ShoppingItem entry : (ArrayList<ShoppingItem>) this.selection.getItems()) {
            this.moveItemToSelectedList(entry);

        }
        this.refreshList2();
        this.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private boolean onItemMenuSelected(ShoppingItem item, Object owner, int position, MenuItem menuItem) {
        int action = menuItem.getItemId();
        // Every menu action counts as handled, including ids not listed.
        switch (action) {
            case 0:
                showItemOptions(item);
                break;
            case 1:
                showArticleEditor(item);
                break;
            case 2:
                if (owner instanceof Product) {
                    showEditItemDialog(item, position);
                } else {
                    showItemEditor(item);
                }
                break;
            case 5:
                if (owner instanceof Product) {
                    Product editArticle = (Product) owner;
                    editArticle.setFavorite(!editArticle.isFavorite());
                    this.repository.getArticles().updateArticle(editArticle);
                    this.refreshAdapterItem(item);
                    // When viewMode2 is 2, the search is re-run after 500 ms so the list reflects
                    // the new favorite state.
                    if (this.viewMode2 == 2) {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            this.onSearchQueryChanged();
                        }, 500);
                    }
                }
                break;
            case 4:
                showItemDetails(item);
                break;
            case 3:
                showEditDialog(item);
                break;

        }
        return true;
    }

    private void setSelectMode(boolean mode) {
        this.selectionMode = mode;

        if (this.selectionMode) {
            this.binding.mainToolbar.setVisibility(View.GONE);
            this.binding.selectionToolbar.setVisibility(View.VISIBLE);
        } else {
            this.binding.mainToolbar.setVisibility(View.VISIBLE);

            this.binding.selectionToolbar.setVisibility(View.GONE);
        }
        for (int i = 0; i < visibleItems.size(); i++) {
            ShoppingItem changedItem = (ShoppingItem) visibleItems.get(i);
            if (!(changedItem.getOwner() instanceof Product)) {
                continue;
            }
            // findViewByPosition returns null for rows that are not laid out. Those rows are
            // marked urgent instead, so the submitItems call below sees them as changed and
            // rebinds them. This assumes visibleItems indexes match adapter positions.
            View view = this.binding.itemsList.getLayoutManager().findViewByPosition(i);
            if (view != null && view.findViewById(R.id.lowerBar) != null) {
                view.findViewById(R.id.lowerBar).setVisibility(this.selectionMode ? View.VISIBLE : View.GONE);
            } else {
                changedItem.setUrgent(true);
            }
        }
        this.submitItems(this.visibleItems, false);
        this.refreshCurrentTab();
    }

    private void bindItemNote(View view, ShoppingItem item) {
        view.setVisibility(View.GONE);
        // The panel shows when notes or the description is non-empty, but only the notes text is
        // displayed.
        if (item.getOwner() instanceof Product && (((Product) item.getOwner()).getNotes() != null && !((Product) item.getOwner()).getNotes().isEmpty()
                || ((Product) item.getOwner()).getDescription() != null && !((Product) item.getOwner()).getDescription().isEmpty())) {
            view.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.notesText)).setText(((Product) item.getOwner()).getNotes());
        }
        if (item.getOwner() instanceof Category && (((Category) item.getOwner()).getNotes() != null && !((Category) item.getOwner()).getNotes().isEmpty()
                || ((Category) item.getOwner()).getShortName() != null && !((Category) item.getOwner()).getShortName().isEmpty())) {
            view.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.notesText)).setText(((Category) item.getOwner()).getNotes());
        }
    }

    private void clearLoadTask() {
        this.interstitialAd = null;
    }

    private void startUpdateIfAvailable(AppUpdateManager updateManager, AppUpdateInfo updateInfo) {
        // Both branches start the same flow with request code 333. When availability is 3, the
        // allowed-type check is skipped.
        if (updateInfo.updateAvailability() == 2 && updateInfo.isUpdateTypeAllowed(1)) {
            try {
                updateManager.startUpdateFlowForResult(updateInfo, 1, this, 333);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else if (updateInfo.updateAvailability() == 3) {
            try {
                updateManager.startUpdateFlowForResult(updateInfo, 1, this, 333);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean onActionItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Move and copy take their target from the current filter. With an empty filter the action
        // does nothing. The sheet then shows a confirmation with the selection count.
        if (itemId == R.id.selection_list_move || itemId == R.id.selection_list_copy) {
            HashMap filter = this.buildFilterMap();
            if (filter.isEmpty()) {
                return true;
            }
            this.selection.setLabel((String) filter.get("uidOwnerList"));
            this.selection.setTitle((String) filter.get("uidList"));
            this.setSelectMode(false);
            this.bottomSheetView.findViewById(R.id.layoutTitleNavigation).setVisibility(View.GONE);
            this.bottomSheetView.findViewById(R.id.instantSearchButton).setVisibility(View.VISIBLE);
            ((TextView) this.bottomSheetView.findViewById(R.id.deleteMessage)).setText(this.getString(item.getItemId() == R.id.selection_list_move ? 2131886211 : 2131886388));
            ((TextView) this.bottomSheetView.findViewById(R.id.deleteButton)).setText(this.getString(2131886573, String.valueOf(this.selection.getItems().size())));
        } else if (itemId == R.id.selection_share_list) {

            if (this.binding.itemsList.getAdapter() == null) {
                return true;
            }
            this.shareList(selection.items);

        } else if (itemId == R.id.selection_delete_list) {
            new MessageDialogBuilder(this, 2131951934)
                    .setTitle(2131886201)
                    .setMessage(this.getString(2131886545) + " (" + String.valueOf(this.selectedCount) + ") ?")
                    .setPositiveTextColor(this.getResources().getColor(android.R.color.holo_red_dark))
                    .setPositiveButton(2131886545, (dialog, which) -> {
                        this.onDeleteConfirmed(dialog, which);
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
        return true;

    }

    private void onSignUpComplete(Task task) {
        if (task.isSuccessful()) {
            AppContext.ThemePrefs.setLongPref(2131886656, 0L);
            JSONObject object = new JSONObject();
            try {
                object.put("event", "sign_up");
                logJsonEvent(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppContext.getInstance().getRateManager().initRateState();
            AppContext.registerFcmToken();
            new MessageDialogBuilder(this, 2131951934).setMessage(2131886607)
                    .setPositiveButton(android.R.string.ok, null).show();
        } else {
            new MessageDialogBuilder(this, 2131951934).setMessage(2131886477)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }

    private void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    private void refreshVisibleItems(boolean isUserAction) {
        refreshItems();
        submitItems(visibleItems, isUserAction);
    }

    // The icon starts hidden on every bind, so only Product-backed items whose timestamp differs
    // from AppContext.sentinelTime show it and get the click handler.
    private void bindSelectionIcon(View outer, ShoppingItem item) {
        ImageView icon = outer.findViewById(2131296653);
        icon.setVisibility(View.GONE);

        Object obj = item.getProduct();
        if (obj instanceof Product) {
            Product selectedProduct = (Product) obj;
            if (selectedProduct.getId() != AppContext.sentinelTime) {
                icon.setVisibility(View.VISIBLE);
                // The icon follows the product's checked state.
                icon.setImageResource(selectedProduct.isFavorite()
                        ? 2131231191
                        : 2131231190);
                icon.setColorFilter(resolveThemeColor(2130968868, 2131099766),
                        PorterDuff.Mode.SRC_IN);
                outer.setOnClickListener(v -> toggleItemChecked(obj, item, v));
            }
        }
    }

    // Opens the edit sheet filled from the item; onSave writes the result back to the product and
    // the list item.
    private void showEditItemDialog(final ShoppingItem item, int position) {
        EditItemFragment modalBottomSheetFragment = new EditItemFragment();
        Bundle startIntent = new Bundle();

        String[] it1 = item.getNames();
        // An empty first item name falls back to the product's name. This assumes getNames() has
        // at least one entry and that the product is a Product; otherwise the cast throws.
        String[] ids = it1[0].isEmpty() ? ((Product) item.getProduct()).getNames() : it1;

        startIntent.putString(getString(2131886452), ids[0]);
        startIntent.putString(getString(2131886659), getString(2131886455));

        // The quantity field shows only on the tab 2131296774 for listed items, and on tabs
        // 2131297077 or 2131296692 for planned items; every other case hides it.
        switch (binding.bottomNavigation.getSelectedItemId()) {
            case 2131296417: {
                startIntent.putBoolean("visible_quantity", false);
                break;
            }

            case 2131296774: {
                if (item.isListed()) {
                    startIntent.putBoolean("visible_quantity", true);
                } else {
                    startIntent.putBoolean("visible_quantity", false);
                }

                break;
            }

            case 2131297077:
            case 2131296692: {
                if (item.isInCart()) {
                    startIntent.putBoolean("visible_quantity", true);
                } else {
                    startIntent.putBoolean("visible_quantity", false);
                }

                break;
            }

            default: {
                startIntent.putBoolean("visible_quantity", false);
                break;
            }
        }

        startIntent.putDouble("quantity", item.getQuantity());
        startIntent.putDouble("price", item.getPrice());
        startIntent.putFloat("salesTax", item.getSalesTax());
        startIntent.putInt("idUnit", item.getUnitId());
        startIntent.putString("userUnitName", item.getUserUnitName());

        modalBottomSheetFragment.setListener(new EditItemFragment.ItemListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSave(String name, double lquantity, double lprice, float salesTax, int idUnit, String userUnitName) {
                // A null or empty name saves nothing, not even quantity or price.
                if (name != null && !name.isEmpty()) {
                    String[] it1 = item.getNames();
                    String[] temp = it1[0].isEmpty() ? ((Product) item.getProduct()).getNames() : it1;

                    // Refuse a rename onto a name another product or item already uses
                    if (!temp[0].replaceAll("&&$", "")
                            .equalsIgnoreCase(name.replaceAll("&&$", ""))
                            && !((Product) item.getProduct()).getNames()[0].replaceAll("&&$", "")
                            .equalsIgnoreCase(name.replaceAll("&&$", ""))
                            && (repository.getProductDao().findByName(name) != null
                            || repository.getItemDao().findByName(name, item.getTimeStamp()) != null)) {
                        // The message gets the refused name as its format argument, and the
                        // sheet's values are discarded.
                        new MessageDialogBuilder(
                                (Activity) MainActivity.this,
                                2131951934).setMessage(
                                getResources().getString(2131886538, name))
                                .setPositiveButton(android.R.string.ok, null).show();

                        return;
                    }

                    // The shared product changes only on tab 2131296417 or in lists of type 1;
                    // elsewhere only the list item is edited.
                    if (binding.bottomNavigation.getSelectedItemId() == 2131296417 ||
                            getListType() == 1) {
                        Product product = (Product) item.getProduct();
                        product.setName(name);
                        product.setNameSearch(name.toLowerCase());
                        product.setLastQuantity(lquantity);
                        product.setLastPrice(lprice);
                        product.setSalesTax(salesTax);
                        product.setLastIdUnit(idUnit);
                        product.setUserUnitName(userUnitName);
                        // Saving clears the owner uid and empties the sort name and description
                        // along with the new values.
                        product.setUidOwner(null);
                        product.setSortName("");
                        product.setDescription("");

                        repository
                                .getProductDao().update(product);

                    }

                    ShoppingItem listItem;

                    if (getListType() == 1) {
                        item.setName(name);
                        item.setLastQuantity(lquantity);
                        item.setUnitId(idUnit);
                        item.setUserUnitName(userUnitName);
                        item.setLastPrice(lprice);
                        item.setSalesTax(salesTax);
                        refreshAdapterItem(item);

                        // With no current list, the lookup uses list id -1 and folder id -1; with
                        // a list it uses that list's id and folder 0.
                        long listId = currentList == null
                                ? -1L
                                : currentList.getId();

                        long folderId = currentList != null
                                ? 0L
                                : -1L;

                        listItem = repository.getItemDao().findItem((Product) item.getProduct(), listId, folderId);
                    } else {
                        // The edited object may differ from the one in visibleItems, so the equal
                        // entry there is the one changed.
                        int adapterPosition = visibleItems.indexOf(item);
                        if (adapterPosition >= 0) {
                            listItem = (ShoppingItem) visibleItems.get(adapterPosition);
                        } else {
                            listItem = null;
                        }
                    }

                    if (listItem != null) {
                        listItem.setName(name);
                        listItem.setUnitId(idUnit);
                        listItem.setUserUnitName(userUnitName);
                        listItem.setLastQuantity(lquantity);
                        listItem.setLastPrice(lprice);
                        listItem.setSalesTax(salesTax);
                        // Each edited item is starred.
                        listItem.setStarred(true);

                        // On tab 2131296417 the item is not written through the item DAO, only the
                        // list is redrawn.
                        if (binding.bottomNavigation.getSelectedItemId() == 2131296417) {
                            updateItemList(visibleItems);
                        } else {
                            repository
                                    .getItemDao().update(listItem);

                            // Only the linked shared item is passed on to sync, as a one-element
                            // list.
                            if (listItem.getSharedItem() != null) {
                                ArrayList<String> shareItems = new ArrayList<>();
                                shareItems.add(listItem.getSharedItem());
                                syncSharedItems(shareItems);
                            }

                            updateItemList(visibleItems);
                        }
                    }
                }
            }
        });

        // Arguments must be set before show so the sheet can read them when it is created.
        modalBottomSheetFragment.setArguments(startIntent);
        modalBottomSheetFragment.show(getSupportFragmentManager(), null);
    }

    private static void ignoreResult(Task result) {
    }

    private void onSelectAllChanged(CompoundButton button, boolean isChecked) {
        setAllItemsSelected(isChecked);
    }

    // Deletes from the database and reloads the list. Any adapter-only state for the item is lost.
    private void removeItemAndRefresh(ShoppingItem item) {
        repository
                .getItemDao().delete(item);

        refreshList2();
    }

    // Themes not listed here, like several listed ones, get drawable 2131231039.
    private void updateAvatarIcon() {
        if (themeId == 2131951626) {
            binding.navHeader.icon.setImageDrawable(
                    getResources().getDrawable(2131231039));
        } else if (themeId == 2131951650) {
            binding.navHeader.icon.setImageDrawable(
                    getResources().getDrawable(2131231052));
        } else if (themeId == 2131951655) {
            binding.navHeader.icon.setImageDrawable(
                    getResources().getDrawable(2131231039));
        } else if (themeId == 2131951630) {
            binding.navHeader.icon.setImageDrawable(
                    getResources().getDrawable(2131231041));
        } else if (themeId == 2131951640) {
            binding.navHeader.icon.setImageDrawable(
                    getResources().getDrawable(2131231046));
        } else if (themeId == 2131951634) {
            binding.navHeader.icon.setImageDrawable(
                    getResources().getDrawable(2131231043));
        } else if (themeId == 2131951652) {
            binding.navHeader.icon.setImageDrawable(
                    getResources().getDrawable(2131231054));
        } else if (themeId == 2131951648) {
            binding.navHeader.icon.setImageDrawable(
                    getResources().getDrawable(2131231050));
        } else if (themeId == 2131951628) {
            binding.navHeader.icon.setImageDrawable(
                    getResources().getDrawable(2131231040));
        } else if (themeId == 2131951642) {
            binding.navHeader.icon.setImageDrawable(
                    getResources().getDrawable(2131231047));
        } else if (themeId == 2131951657) {
            binding.navHeader.icon.setImageDrawable(
                    getResources().getDrawable(2131231055));
        } else if (themeId == 2131951632) {
            binding.navHeader.icon.setImageDrawable(
                    getResources().getDrawable(2131231042));
        } else if (themeId == 2131951646) {
            binding.navHeader.icon.setImageDrawable(
                    getResources().getDrawable(2131231049));
        } else if (themeId == 2131951636) {
            binding.navHeader.icon.setImageDrawable(
                    getResources().getDrawable(2131231044));
        } else if (themeId == 2131951638) {
            binding.navHeader.icon.setImageDrawable(
                    getResources().getDrawable(2131231045));
        } else if (themeId == 2131951644) {
            binding.navHeader.icon.setImageDrawable(
                    getResources().getDrawable(2131231048));
        } else {
            binding.navHeader.icon.setImageDrawable(
                    getResources().getDrawable(2131231039));
        }
    }

    // The tab for viewMode2 gets the theme accent on its text and line; the other two are greyed.
    // Values outside 0 to 2 leave the colours as they are.
    private void applyTabColors() {
        switch (viewMode2) {
            case 0: {
                binding.content.firstTabText.setTextColor(
                        resolveThemeColor(2130968844, 2131099766));
                binding.content.firstTabLine.setBackgroundColor(
                        resolveThemeColor(2130968844, 2131099766));

                binding.content.secondTabText.setTextColor(
                        getResources().getColor(2131099762));
                binding.content.secondTabLine.setBackgroundColor(
                        getResources().getColor(2131099764));

                binding.content.thirdTabText.setTextColor(
                        getResources().getColor(2131099762));
                binding.content.thirdTabLine.setBackgroundColor(
                        getResources().getColor(2131099764));

                break;
            }

            case 1: {
                binding.content.firstTabText.setTextColor(
                        getResources().getColor(2131099762));
                binding.content.firstTabLine.setBackgroundColor(
                        getResources().getColor(2131099764));

                binding.content.secondTabText.setTextColor(
                        resolveThemeColor(2130968844, 2131099766));
                binding.content.secondTabLine.setBackgroundColor(
                        resolveThemeColor(2130968844, 2131099766));

                binding.content.thirdTabText.setTextColor(
                        getResources().getColor(2131099762));
                binding.content.thirdTabLine.setBackgroundColor(
                        getResources().getColor(2131099764));

                break;
            }

            case 2: {
                binding.content.firstTabText.setTextColor(
                        getResources().getColor(2131099762));
                binding.content.firstTabLine.setBackgroundColor(
                        getResources().getColor(2131099764));

                binding.content.secondTabText.setTextColor(
                        getResources().getColor(2131099762));
                binding.content.secondTabLine.setBackgroundColor(
                        getResources().getColor(2131099764));

                binding.content.thirdTabText.setTextColor(
                        resolveThemeColor(2130968844, 2131099766));
                binding.content.thirdTabLine.setBackgroundColor(
                        resolveThemeColor(2130968844, 2131099766));

                break;
            }
        }
    }

    // Fills the summary card above the list. It stays hidden while a bottom sheet is open, while
    // the toggle button is selected, or while any item is picked.
    private void bindSummaryCard(View header) {
        if (bottomSheetOpen || binding.toggleButton.isSelected()) {
            header.setVisibility(View.GONE);
            return;
        }

        if (selection != null && selection.getItems().size() > 0) {
            header.setVisibility(View.GONE);
            return;
        }

        header.setVisibility(View.VISIBLE);

        header.findViewById(2131296646).setOnClickListener(v ->
                resetNavigationAndRefresh(v));

        header.findViewById(2131297177).setOnClickListener(v ->
                toggleSelectionMode(v));

        BottomNavigationView headerMenu = header.findViewById(2131296785);
        // When pref 2131886136 is 1, both extra header actions are hidden, whatever the tab.
        if (AppContext.ThemePrefs.getIntPref(2131886136, 1) == 1) {
            headerMenu.getMenu().findItem(2131296572).setVisible(false);
            headerMenu.getMenu().findItem(2131296574).setVisible(false);
        } else if (binding.bottomNavigation.getSelectedItemId() == 2131296774) {
            headerMenu.getMenu().findItem(2131296572).setVisible(false);
            headerMenu.getMenu().findItem(2131296574).setVisible(true);
        } else {
            headerMenu.getMenu().findItem(2131296572).setVisible(true);
            headerMenu.getMenu().findItem(2131296574).setVisible(false);
        }

        headerMenu.setOnNavigationItemSelectedListener(this::onListOptionsSelected);

        StringBuilder label = new StringBuilder();
        ArrayList<ShoppingItem> all = null;
        // A missing adapter or item list counts as an empty list, so the totals come out as zero.
        if (binding.recyclerView.getAdapter() != null && ((SectionedCardAdapter) binding.recyclerView.getAdapter()).getItems() != null) {
            all = ((SectionedCardAdapter) binding.recyclerView.getAdapter()).getItems();
        }
        if (all == null) {
            all = new ArrayList<>();
        }
        double subAll = 0, subAllAdj = 0, subInCart = 0, subInCartAdj = 0;
        int itemCount = 0, inCartCount = 0;

        // Totals without and with sales tax, for every item and for those in the cart
        for (ShoppingItem sit : all) {
            if (!(sit.getProduct() instanceof Product)) {
                continue;
            }

            // Going through Double.toString keeps the decimal value as printed before rounding.
            // Quantity 1 at price 1.005 gives "1.005", which rounds HALF_UP to 1.01. new
            // BigDecimal(1.005) would hold the binary value just below it and give 1.00.
            BigDecimal itemPrice = new BigDecimal(
                    Double.toString(sit.getQuantity() * sit.getPrice())).setScale(2, RoundingMode.HALF_UP);

            // What counts as "in the cart" depends on the tab: the cart flag on 2131296774, the
            // listed flag on 2131297077, and the cart flag on 2131296692, but only when a list is
            // open.
            if ((binding.bottomNavigation.getSelectedItemId() == 2131296774
                    && sit.isInCart())
                    || (binding.bottomNavigation.getSelectedItemId() == 2131297077
                    && sit.isListed())
                    || (binding.bottomNavigation.getSelectedItemId() == 2131296692
                    && currentList != null && sit.isInCart())) {
                subInCart = subInCart + itemPrice.doubleValue();
                // Sales tax is a percentage applied to the rounded line price. The factor is
                // computed in float: quantity 2 at price 1.25 with tax 8 gives 2.50 × 1.08 = 2.70,
                // give or take float error.
                subInCartAdj = subInCartAdj + itemPrice.doubleValue()
                        * (sit.getSalesTax() / 100.0F + 1.0F);
                inCartCount++;
            }

            subAll = subAll + itemPrice.doubleValue();
            subAllAdj = subAllAdj + itemPrice.doubleValue()
                    * (sit.getSalesTax() / 100.0F + 1.0F);
            itemCount++;
        }

        CardView adCard = header.findViewById(2131296484);
        // The promotion card shows only when pref 2131886248 is set, the list has no counted items
        // and a banner exists. Its image is read from a per-language folder under the app's files
        // directory; a missing file decodes to null and the image stays empty.
        if (AppContext.ThemePrefs.getBooleanPref(2131886248, false)
                && itemCount == 0 && adView != null) {
            adCard.setVisibility(View.VISIBLE);

            ((ImageView) header.findViewById(2131296650)).setImageBitmap(
                    BitmapFactory.decodeFile(getFilesDir() + "/discount/"
                    + Locale.getDefault().getLanguage() + "/discount_ads.jpg"));
            adCard.setOnClickListener(v -> onSignInClicked(v));
        } else {
            adCard.setVisibility(View.GONE);
        }

        if (itemCount > 0) {
            // The stored preference is taken as an ISO 4217 currency code; its symbol ends each
            // total line.
            String symbol = Currency.getInstance(
                    AppContext.ThemePrefs.getStringPref(2131886146,
                            "0")).getSymbol();

            // Arguments, in order: the tab's wording, items in the cart, all items, items still to
            // get. For example 3 in cart out of 5 leaves 2.
            label.append(getString(2131886662,
                    getString(binding.bottomNavigation.getSelectedItemId() != 2131296774
                            && binding.bottomNavigation.getSelectedItemId() != 2131296692
                            ? 2131886451 : 2131886522),
                    String.valueOf(inCartCount), String.valueOf(itemCount),
                    String.valueOf(itemCount - inCartCount)));

            if (selectionMode) {
                // The pre-tax line is added only when tax changes the total. The two doubles are
                // compared exactly, so any tax at all shows both lines.
                if (subAllAdj != subAll) {
                    label.append("\n");
                    label.append(getString(2131886663,
                            getString(2131886606),
                            new DecimalFormat("0.00").format(subInCart),
                            new DecimalFormat("0.00").format(subAll),
                            new DecimalFormat("0.00").format(subAll - subInCart),
                            symbol
                    ));
                }

                label.append("\n");
                label.append(getString(2131886663,
                        getString(2131886661),
                        new DecimalFormat("0.00").format(subInCartAdj),
                        new DecimalFormat("0.00").format(subAllAdj),
                        new DecimalFormat("0.00").format(subAllAdj - subInCartAdj),
                        symbol
                ));
            }

            header.findViewById(2131296495).setVisibility(View.VISIBLE);
            header.findViewById(2131296485).setVisibility(View.VISIBLE);
            header.findViewById(2131296492).setVisibility(View.GONE);
            ((TextView) header.findViewById(2131297177)).setText(label);
        } else {
            // An empty list inside a parent or folder shows the empty-state view and refreshes the
            // selection and tab views; an empty top level hides all three parts.
            if (currentParentId > 0 || currentFolderId > 0) {
                header.findViewById(2131296495).setVisibility(View.GONE);
                header.findViewById(2131296485).setVisibility(View.GONE);
                header.findViewById(2131296492).setVisibility(View.VISIBLE);
                refreshSelectedView();
                refreshTabView();
            } else {
                header.findViewById(2131296492).setVisibility(View.GONE);
                header.findViewById(2131296495).setVisibility(View.GONE);
                header.findViewById(2131296485).setVisibility(View.GONE);
            }
        }
    }

    // The review result is ignored; the flow is launched and nothing depends on its outcome.
    private static void requestReviewFlow(Activity activity) {
        ReviewManager reviewManager = ReviewManagerFactory.create(activity);
        reviewManager.requestReviewFlow().addOnSuccessListener(info -> reviewManager.launchReviewFlow(activity, info).addOnCompleteListener(result -> ignoreResult(result)));
    }

    // Only flips the checkbox; any other effect comes through the checkbox's own change listener.
    private void toggleSelectAll(View v) {
        CompoundButton selectAll = binding.selectAllCheckBox;
        selectAll.setChecked(!selectAll.isChecked());
    }

    private void deleteItemAndRefresh(ShoppingItem item) {
        repository
                .getItemDao().delete(item);

        refreshList2();
    }

    // Menu ids 1 and 2 are what onItemMenuSelected receives for the two entries.
    private void showItemPopupMenu(View view, ShoppingItem item) {
        PopupMenu popup = new PopupMenu(
                this, view, Gravity.END);

        popup.getMenu().add(
                0,
                1,
                0,
                2131886167);

        popup.getMenu().add(
                0,
                2,
                0,
                2131886577);

        popup.show();
        // The listener is attached after show, which still works because clicks can only arrive
        // later.
        popup.setOnMenuItemClickListener(menuItem -> onItemMenuSelected(
                item, this, menuItem));
    }

    // Items not found in the itemList adapter are skipped.
    private void refreshAdapterItem(ShoppingItem item) {
        int index = ((SectionedCardAdapter) binding.content.itemList.getAdapter()).getItems().indexOf(item);

        if (index >= 0) {
            binding.content.itemList.getAdapter().notifyItemChanged(index);
        }
    }

    private void bindItemPosition(View convertView, ShoppingItem item, int position) {
        View itemView = convertView.findViewById(2131296929);

        // Separator rows show the separator view instead of the picture and return, so the click
        // handler and image are not set on them.
        if (item.isSeparator()) {
            convertView.findViewById(2131296931).setVisibility(View.VISIBLE);
            itemView.setVisibility(View.GONE);
            return;
        } else {
            convertView.findViewById(2131296931).setVisibility(View.GONE);
        }

        // While pref 2131886685 is on, no row shows its picture (itemView is the picture frame).
        if (AppContext.ThemePrefs.getBooleanPref(2131886685, false)) {
            itemView.setVisibility(View.GONE);
            return;
        }

        itemView.setVisibility(View.VISIBLE);
        itemView.setOnClickListener(v -> onItemClicked(item, v));

        // A colour of 0 means none was set, so the theme colour is used.
        int color = item.getPriority();
        if (color == 0) {
            color = resolveThemeColor(2130968868, 2131099766);
        }

        View menuButton = itemView.findViewById(2131296614);
        View starImg = itemView.findViewById(2131296608);
        if (item.isStarred()) {
            ((ImageView) menuButton).setImageResource(2131230997);
            starImg.setBackground(getResources().getDrawable(2131231022));
        } else {
            ((ImageView) menuButton).setImageResource(2131231025);
            starImg.setBackground(getResources().getDrawable(2131231023));
        }

        ((ImageView) menuButton).setColorFilter(color, PorterDuff.Mode.SRC_IN);

        View shareImg = convertView.findViewById(2131296612);
        shareImg.setVisibility(View.GONE);

        ImageView imageView = itemView.findViewById(2131296658);
        // A tint left from an earlier bind of this recycled view is cleared, so photos are drawn
        // untinted; the placeholder branches set it again.
        imageView.setColorFilter(null);

        if (item.isSeparator()) {
            Glide.with(this)
                    .load(2131231120)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(imageView);
        } else if (item.getImageName() != null && !item.getImageName().isEmpty()) {
            // Names containing "icon" load a bundled jpg from the assets icons folder; other names
            // are taken as the item's photo file.
            if (item.getImageName().contains("icon")) {
                Glide.with(this)
                        .load(Uri.parse("file:///android_asset/icons/"
                                + item.getImageName() + ".jpg"))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(imageView);
            } else {
                // The share badge shows only for items with their own photo.
                if (item.isShared()) {
                    shareImg.setVisibility(View.VISIBLE);
                }

                File file = AppContext.getPhotoFile(
                        item.getImageName(), "jpg");

                // A photo file that is missing falls back to the tinted placeholder.
                if (file.exists()) {
                    Glide.with(this)
                            .load(file)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .apply(new RequestOptions().override(40, 40))
                            .centerCrop().into(imageView);
                } else {
                    Glide.with(this)
                            .load(
                                    2131230945)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .into(imageView);

                    imageView.setColorFilter(
                            resolveThemeColor(2130968868, 2131099766),
                            android.graphics.PorterDuff.Mode.SRC_IN);

                }
            }
        } else {
            if (item.isCustom()) {
                Glide.with(this)
                        .load(2131231214)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(imageView);
            } else {
                Glide.with(this)
                        .load(2131230945)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(imageView);
            }

            imageView.setColorFilter(
                    resolveThemeColor(2130968868, 2131099766),
                    android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }

    private void startBackupFileChooser(int request) {
        // Android 11 and later use the system document picker: request 201 creates a new zip to
        // write the backup into and 202 opens an existing one. Other request codes do nothing
        // there. Results come back through startActivityForResult with the same code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (request == 201) {
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("application/zip");
                // The suggested name is "mylist_" followed by year, month, day, hour, minute and
                // second from the device clock and default time zone, so names sort by time.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                intent.putExtra(Intent.EXTRA_TITLE, "mylist_" + sdf.format(new Date()) + ".zip");
                startActivityForResult(intent, 201);
            } else if (request == 202) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("application/zip");
                startActivityForResult(intent, 202);
            }
        } else {
            // Older versions use the in-app file browser rooted at appDirectory; getFile is true
            // only when a backup is being opened (request 202).
            Bundle arguments = new Bundle();
            arguments.putString("dir", appDirectory);
            arguments.putBoolean("getFile", request == 202);

            FileBrowserFragment fragment = new FileBrowserFragment();
            fragment.setArguments(arguments);
            // The picked file goes to exportBackup together with the original request code, so one
            // handler serves both export and import.
            fragment.setListener((d1, d2) -> handleBackupPath(request, d1, d2));
            fragment.show(getSupportFragmentManager(), FileBrowserFragment.class.getCanonicalName());
        }
    }

    private static void discardResult(com.google.android.ump.FormError task) {
    }

    private void setSearchToggle(boolean selected) {
        // Get the current tab ID to know which list mode we are in
        int currentTabId = binding.bottomNavigation.getSelectedItemId();

        // Call your existing toggle logic
        updateToolbarState(currentTabId, selected);
    }

    // Search mode uses a section limit of 17 and normal mode uses 33. The adapter is touched only
    // when its limit differs, so repeated calls with the same state leave the list alone.
    private void setSearchMode(boolean active) {
        if (active) {
            indexOnLeft = true;
            if (binding.searchBar.recyclerView.getAdapter() != null && ((SectionedCardAdapter) binding.searchBar.recyclerView.getAdapter()).getSectionLimit() != 17) {
                ((SectionedCardAdapter) binding.searchBar.recyclerView.getAdapter()).setSectionLimit(17);
                binding.searchBar.recyclerView.invalidateItemDecorations();
            }
        } else {
            indexOnLeft = false;
            // The list mode is restored only when it is not already 1.
            if (getViewMode() != 1) {
                setListMode(AppContext.Preferences.getBooleanPref(2131886593, false) ? 2 : 1);
            }
            if (binding.searchBar.recyclerView.getAdapter() != null && ((SectionedCardAdapter) binding.searchBar.recyclerView.getAdapter()).getSectionLimit() != 33) {
                ((SectionedCardAdapter) binding.searchBar.recyclerView.getAdapter()).setSectionLimit(33);
                binding.searchBar.recyclerView.invalidateItemDecorations();
            }
        }
    }

    private void onRefreshDialogClick(DialogInterface dialog, int which) {
        signInWithCurrentAccount();
    }

    // The two entries use ids 1 and 2, and handleItemMenu receives them through the selected
    // MenuItem.
    private void showFolderMenu(View anchorView, Purchase2 folder) {
        PopupMenu popup =
                new PopupMenu(this, anchorView, Gravity.END);

        // Add menu dynamically
        popup.getMenu()
                .add(0, 1, 0, 2131886167);
        popup.getMenu().
                add(0, 2, 0, 2131886577);

        popup .show();

        popup.setOnMenuItemClickListener((MenuItem item) -> {
            // Handle item selection
            return handleItemMenu(folder, this, item);
        });
    }

    // Fills the search results with the rows for the current viewMode2. A placeholder row whose id
    // is AppContext.sentinelTime goes on top for an empty query, or the exact match goes on top
    // for a typed one.
    private void applySearchQuery(String query) {
        // The adapter is rebuilt when it is missing, has no item class, or holds a class that does
        // not match the mode: Category for mode 1, Product otherwise.
        if (!(binding.searchBar.recyclerView.getAdapter() != null && ((SectionedCardAdapter) binding.searchBar.recyclerView.getAdapter()).getSectionClass() != null)) {
            setupRecyclerView();
        } else if (viewMode2 == 1) {
            if (!((SectionedCardAdapter) binding.searchBar.recyclerView.getAdapter()).getSectionClass().isAssignableFrom(Category.class)) {
                setupRecyclerView();
            }
        } else if (!((SectionedCardAdapter) binding.searchBar.recyclerView.getAdapter()).getSectionClass().isAssignableFrom(Product.class)) {
            setupRecyclerView();
        }

        ArrayList filtered;
        binding.searchBar.emptyView.setVisibility(View.GONE);
        ShoppingItem cachedItem = null;
        int more;
        if (viewMode2 == 2) {
            filtered = repository.getArticles().searchFavoriteItems(query, currentList, binding.searchBar.modeToggle.isSelected());
            // With no query, a blank favorite product with id sentinelTime is built. The loop
            // below uses that id to mark the row as new.
            if (query.isEmpty()) {
                Product newProduct = new Product();
                newProduct.setId(AppContext.sentinelTime);
                newProduct.setFavorite(true);
                newProduct.setOrder(0);
                newProduct.setDefaultQuantity(0);
                newProduct.setCategoryId(0L);
                newProduct.setName("");
                newProduct.setNameSearch("");
                newProduct.setSortName("");
                newProduct.setDescription("");
                cachedItem = new ShoppingItem();
                cachedItem.setId(AppContext.sentinelTime);
                cachedItem.setUid(newProduct.getUid());
                cachedItem.setOwner(newProduct);
            } else {
                // The exact match is removed from the results and put back at index 0, so it
                // appears once, at the top.
                cachedItem = repository.getArticles().findItemByName(query, currentList);
                if (cachedItem != null) {
                    filtered.remove(cachedItem);
                }
            }
            // The empty view is decided before the top row is added. The list can therefore show
            // only the placeholder or exact-match row while the empty view is also visible.
            if (filtered.size() == 0) {
                binding.searchBar.emptyView.setVisibility(View.VISIBLE);
            }
            if (cachedItem != null) {
                filtered.add(0, cachedItem);
            }
        } else if (viewMode2 == 1) {
            // The mode toggle picks value 2 when selected and 1 otherwise for the category search.
            if (binding.searchBar.modeToggle.isSelected()) {
                more = 2;
            } else {
                more = 1;
            }
            filtered = repository.getCategories().getCategoryItems(selectedItems, currentList, more, query);
            if (query.isEmpty()) {
                Category newCategory = new Category();
                newCategory.setId(AppContext.sentinelTime);
                newCategory.setName(query);
                newCategory.setNameSearch(query.toLowerCase());
                newCategory.setParentName("");
                newCategory.setShortName("");
                cachedItem = new ShoppingItem();
                cachedItem.setUid(newCategory.getUid());
                cachedItem.setOwner(newCategory);
                filtered.add(0, cachedItem);
            }
        } else {
            filtered = repository.getArticles().searchItems(query, currentList, binding.searchBar.modeToggle.isSelected());
            if (query.isEmpty()) {
                Product newProduct = new Product();
                newProduct.setId(AppContext.sentinelTime);
                newProduct.setOrder(0);
                newProduct.setDefaultQuantity(0);
                newProduct.setCategoryId(0L);
                newProduct.setName("");
                newProduct.setNameSearch("");
                newProduct.setSortName("");
                newProduct.setDescription("");
                cachedItem = new ShoppingItem();
                cachedItem.setId(AppContext.sentinelTime);
                cachedItem.setUid(newProduct.getUid());
                cachedItem.setOwner(newProduct);
            } else {
                cachedItem = repository.getArticles().findItemByName(query, currentList);
                if (cachedItem != null) {
                    filtered.remove(cachedItem);
                }
            }
            if (cachedItem != null) {
                filtered.add(0, cachedItem);
            }
        }
        Iterator iterator = filtered.iterator();
        while (iterator.hasNext()) {
            ShoppingItem result = (ShoppingItem) iterator.next();
            String iconName;
            int color;
            boolean isCategory;
            boolean isNew;
            boolean isRoot;
            // Owners that are neither Product nor Category are skipped, not removed. They stay in
            // the list without these fields set.
            if (result.getOwner() instanceof Product) {
                iconName = ((Product) result.getOwner()).getIconName();
                // A name search that contains "icon", or that names an existing jpg photo,
                // replaces the product's own icon name.
                if (result.getNameSearch() != null && !result.getNameSearch().isEmpty()
                        && (result.getNameSearch().contains("icon") || AppContext.getPhotoFile(result.getNameSearch(), "jpg").exists())) {
                    iconName = result.getNameSearch();
                }
                isNew = ((Product) result.getOwner()).getId() == AppContext.sentinelTime;
                // New rows take the theme color. Other products take getDefaultQuantity() as their
                // priority, and categories take their color.
                color = isNew ? resolveThemeColor(2130968828, 2131099698) : ((Product) result.getOwner()).getDefaultQuantity();
                isCategory = false;
                isRoot = false;
            } else if (!(result.getOwner() instanceof Category)) continue;
            else{
                iconName = ((Category) result.getOwner()).getIconName();
                // Category id 0 is marked as the root through the expanded flag.
                isRoot = ((Category) result.getOwner()).getId() == 0L;
                isNew = ((Category) result.getOwner()).getId() == AppContext.sentinelTime;
                color = isNew ? resolveThemeColor(2130968828, 2131099698) : ((Category) result.getOwner()).getColor();
                isCategory = true;
            }
            // Set the transient UI fields for RecyclerView display
            result.setNote(iconName);
            result.setEnabled(isCategory);
            result.setExpanded(isRoot);
            result.setLocked(isNew);
            result.setPriority(color);

        }
        ((SectionedCardAdapter)  binding.searchBar.recyclerView.getAdapter()).setFooterLayout(2131492968);
        ((SectionedCardAdapter)  binding.searchBar.recyclerView.getAdapter()).setItems(filtered);
    }

    // Shows the owner's icon, or the placeholder when the icon name is null or empty. Owners other
    // than Product, Purchase2 and Category get an empty name and therefore the placeholder.
    private void loadItemIcon(View view, ShoppingItem item) {
        Object data=item.getOwner();
        String url;
        if (data instanceof Product) {
            url = ((Product) data).getIconName();
            // The name search overrides the product icon on every tab except 2131296417, under the
            // same "icon"-or-photo rule as applySearchQuery.
            if (binding.bottomNavigation.getSelectedItemId() != 2131296417 && item.getNameSearch() != null && !item.getNameSearch().isEmpty()
                    && (item.getNameSearch().contains("icon") || AppContext.getPhotoFile(item.getNameSearch(), "jpg").exists())) {
                url = item.getNameSearch();
            }
        } else {
            url = "";
        }
        // Purchase2 and Category icons are read after the product branch, so for those owners they
        // are the value that counts.
        if ((data instanceof Purchase2)) {
            url = ((Purchase2) data).getIconName();
        }
        if ((data instanceof Category)) {
            url = ((Category) data).getIconName();
        }
        View imageView = view.findViewById(2131296658);
        View placeholder = view.findViewById(2131296661);
        if (url != null && !url.isEmpty()) {
            imageView.setVisibility(View.VISIBLE);
            placeholder.setVisibility(View.GONE);
            // Bundled icons come from the assets, other names are photos in the app's files
            RequestBuilder loader;
            if (url.contains("icon")) {
                loader = (RequestBuilder) Glide.with(this)
                        .load(Uri.parse("file:///android_asset/icons/" + url + ".jpg"))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            } else {
                // Names without "icon" are looked up as jpg photos under the app's private files
                // directory.
                File customIcon = new File(getFilesDir() + "/photos/" + url + ".jpg");
                loader = (RequestBuilder) ((RequestBuilder) Glide.with(this)
                        .load(customIcon)
                        .skipMemoryCache(true))
                        .diskCacheStrategy(DiskCacheStrategy.NONE);
            }
            ((RequestBuilder) loader.apply(new RequestOptions().override(200, 200)).centerCrop())
                    .into((ImageView) imageView);
        } else {
            imageView.setVisibility(View.GONE);
            placeholder.setVisibility(View.VISIBLE);
        }
    }

    // The completion listener is registered with this activity, so the Tasks API drops it when the
    // activity stops.
    private void fetchRemoteConfig() {
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(this, task -> onSyncFinished(task));
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        // A negative request code means no result comes back to onActivityResult. The settings
        // screen is simply opened.
        startActivityForResult(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + getPackageName())), -1);
    }

    private void openDrawer(View view) {
        binding.drawerLayout.openDrawer(GravityCompat.START, true);
    }

    // The auto-sync switch is turned off when this dialog button is chosen, so it does not stay on
    // after the prompt is declined.
    private void uncheckSwitch(DialogInterface dialog, int which) {
        autoSyncSwitch.setChecked(false);
    }

    // Selects the button and colors it. The state is saved to preferences only for the two button
    // ids below; any other button just changes color.
    private void setToggleButtonState(ImageButton button, boolean isActive) {
        button.setSelected(isActive);
        // Save the toggle state to preferences
        if (button.getId() == 2131296400) {
            AppContext.ThemePrefs.setBooleanPref(2131886224, button.isSelected());
        } else if (button.getId() == 2131296530) {
            AppContext.ThemePrefs.setBooleanPref(2131886225, button.isSelected());
        }

        // Visual feedback for color
        if (button.isSelected()) {
            button.setColorFilter(resolveThemeColor(2130968868, 2131099766));
        } else {
            button.setColorFilter(resolveThemeColor(2130968840, 2131099762));
        }
    }

    private void refreshCurrentTab() {
        updateTabContent(binding.bottomNavigation.getSelectedItemId());
    }

    // Binds a list row according to the selected tab. The marked state drives elevation,
    // background, tint and the swipe action area.
    private void bindItemView(View view, ShoppingItem item) {
        int tintColor = resolveThemeColor(2130968840, 2131099762);
        float deviceWidth = getResources().getDisplayMetrics().widthPixels;

        // UI Component Views
        TextView statusTextView = view.findViewById(2131297161);
        ImageView statusIconView = view.findViewById(2131296642);
        View actionContainer = view.findViewById(2131296907);

        // Reset visual state
        view.findViewById(2131296631).setTranslationX(0.0F);

        int currentTabId = binding.bottomNavigation.getSelectedItemId();
        boolean isMarked;

        if (currentTabId == 2131296774) {
            statusTextView.setText(getString(2131886522).toLowerCase());
            statusIconView.setImageResource(2131230948);
            isMarked = item.isInCart();
        } else if (currentTabId == 2131297077 || currentTabId == 2131296692) {
            // With no current list the row is never marked. With list type 0 it is marked by the
            // in-cart flag, otherwise by the purchased flag.
            if (currentList == null) {
                isMarked = false;
            } else if (currentList.getType() == 0) {
                statusTextView.setText(getString(2131886522).toLowerCase());
                statusIconView.setImageResource(2131230948);
                isMarked = item.isInCart();
            } else {
                statusTextView.setText(getString(2131886310).toLowerCase());
                statusIconView.setImageResource(2131231118);
                isMarked = item.isPurchased();
            }
        } else if (currentTabId == 2131296417) {
            // Indent products by their level
            ViewGroup.MarginLayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            float dp = getResources().getDisplayMetrics().density;
            int margin = (int) (dp * 3.0F);
            // The left margin is (order * 17 + 3) dp. For example, order 2 at density 2.0 gives
            // (34 + 3) * 2 = 74 px. Non-product rows get 3 dp on every side.
            params.setMargins(item.getOwner() instanceof Product
                    ? (int) ((((Product) item.getOwner()).getOrder() * 17 + 3) * dp) : margin, margin, margin, margin);
            view.setLayoutParams(params);
            statusTextView.setText(getString(2131886119).toLowerCase());
            statusIconView.setImageResource(2131231118);
            isMarked = item.isPurchased();
        } else {
            isMarked = false;
        }

        CardView card = (CardView) view;
        // Marked rows lie flat. In view modes 1 and 3 they are also transparent and use a
        // different icon tint.
        if (isMarked) {
            if (getViewMode() == 2) {
                actionContainer.setVisibility(View.VISIBLE);
                view.findViewById(2131296375).setVisibility(View.VISIBLE);
            } else {
                actionContainer.setVisibility(View.GONE);
                view.findViewById(2131296374).setTranslationX(0.0F);
                actionContainer.setTranslationX(0.0F);
            }
            card.setCardElevation(0.0F);
            // Only modes 1 and 3 get the transparent background. All other modes keep white.
            if (getViewMode() != 1 && getViewMode() != 3) {
                card.setCardBackgroundColor(getResources().getColor(android.R.color.white));
            } else {
                card.setCardBackgroundColor(getResources().getColor(android.R.color.transparent));
                tintColor = resolveThemeColor(2130968901, 2131099874);
            }
        } else {
            if (getViewMode() == 2) {
                actionContainer.setVisibility(View.GONE);
                view.findViewById(2131296375).setVisibility(View.GONE);
            } else {
                actionContainer.setVisibility(View.VISIBLE);
                // Moving the action area one screen width to the left keeps it out of sight until
                // the row is swiped.
                actionContainer.setTranslationX(-deviceWidth);

                // Recurring rows keep the action area in place and clickable.
                if (item.isRecurring()) {
                    view.findViewById(2131296374).setTranslationX(0.0F);
                    actionContainer.findViewById(2131296906).setVisibility(View.VISIBLE);
                    actionContainer.setTranslationX(0.0F);
                    actionContainer.findViewById(2131296906).setOnClickListener(v0 -> toggleItemSlide2(view, item, v0));
                    actionContainer.setOnClickListener(v0 -> moveSelectedItemsToList(v0));
                } else {
                    view.findViewById(2131296374).setTranslationX(-deviceWidth);
                    actionContainer.findViewById(2131296906).setVisibility(View.GONE);
                    // Listeners are cleared so a recycled view does not keep the callbacks of a
                    // recurring row it showed before.
                    actionContainer.findViewById(2131296906).setOnClickListener(null);
                    actionContainer.setOnClickListener(null);
                    actionContainer.setTranslationX(-deviceWidth);
                }
            }
            card.setCardElevation(getResources().getDisplayMetrics().density * 3.0F);
            card.setCardBackgroundColor(getResources().getColor(android.R.color.white));
            statusIconView.setColorFilter(resolveThemeColor(2130968868, 2131099766), PorterDuff.Mode.SRC_IN);
        }

        ((ImageView) view.findViewById(2131296665)).setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);

        // Selection marker
        if (item.isSelected()) {
            view.findViewById(2131296368).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(2131296368).setVisibility(View.GONE);
        }
    }

    // Builds the ad size from the screen width in dp.
    private com.google.android.gms.ads.AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixels divided by density gives dp. For example, 1080 px at density 2.625 gives 411 dp,
        // truncated to an int.
        int adWidth = (int) (widthPixels / density);
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void openPermissionSettings(DialogInterface dialog, int which) {
        // Opens the system settings page of this app
        startActivityForResult(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + getPackageName())), -1);
    }

    private void onAddClicked(View v) {
        startVoiceRecognition();
    }

    // Cancelling the dialog also turns the switch off, matching the button handler above.
    private void uncheckSwitchOnCancel(DialogInterface dialog) {
        autoSyncSwitch.setChecked(false);
    }

    // The order matters. The sort button's state is set first, then the tab mode is derived from
    // it, and only then are the adapter actions and list refreshed.
    private void updateToolbarState(int navItemId, boolean isSearchActive) {
        ImageButton sortButton = binding.sortButton;
        setToggleButtonState(sortButton, isSearchActive);

        // Determine the new view mode from the toggle and the stored preference
        if (sortButton.isSelected()) {
            setListMode(3);
        } else {
            // With the sort button off, the saved preference picks mode 2. Otherwise mode 4 is
            // kept if it is already active, else mode 1 is used. A selected sort button always
            // gives mode 3.
            boolean isSortedPref = AppContext.ThemePrefs.getBooleanPref(2131886593, false);
            setListMode(isSortedPref ? 2 : (getViewMode() == 4 ? 4 : 1));
        }

        // Apply visual changes to UI
        updateAdapterActions(navItemId);
        refreshListForSelection();
    }

    // Shows the list when the adapter has at least one item. Otherwise it shows the tab's empty
    // banner. A missing adapter counts as empty.
    private void updateTabContent(int selectedId) {
        if (binding.mainList.getAdapter() != null && ((SectionedCardAdapter) binding.mainList.getAdapter()).getItems().size() > 0) {
            // DATA EXISTS: Show list, hide banners/empty views
            binding.mainList.setVisibility(View.VISIBLE);
            binding.emptyLayout.container.setVisibility(View.GONE);
            // The count notification is posted to the main looper, so it runs after this layout
            // pass, not during it.
            Handler handler = new Handler(Looper.getMainLooper()); // Main thread handler
            handler.post(() -> notifyItemCountChanged());
        } else {
            // NO DATA: Set up Empty Views / Banners
            binding.mainList.setVisibility(View.GONE);
            // The banner and its button start hidden, so any tab not handled below shows nothing.
            binding.emptyLayout.container.setVisibility(View.GONE); // Default to hidden banner
            binding.emptyLayout.actionButton.setVisibility(View.GONE);
            resetFooter();

            if (selectedId == 2131297077) {
                binding.emptyLayout.container.setVisibility(View.VISIBLE);
                if (currentList == null) {
                    binding.emptyLayout.message.setText(getString(2131886474, getString(2131886616).toLowerCase()));
                    // A theme id not listed here leaves whatever icon the banner already had.
                    if (themeId == 2131951626) {
                        binding.emptyLayout.icon.setImageDrawable(getResources().getDrawable(2131231131));
                    } else if (themeId == 2131951657) {
                        binding.emptyLayout.icon.setImageDrawable(getResources().getDrawable(2131231134));
                    } else if (themeId == 2131951632) {
                        binding.emptyLayout.icon.setImageDrawable(getResources().getDrawable(2131231132));
                    } else if (themeId == 2131951646) {
                        binding.emptyLayout.icon.setImageDrawable(getResources().getDrawable(2131231133));
                    }
                } else {
                    binding.emptyLayout.message.setText(getString(2131886474, getString(2131886518).toLowerCase()));
                    if (themeId == 2131951626)
                        binding.emptyLayout.icon.setImageDrawable(getResources().getDrawable(2131231039));
                }

            } else if (selectedId == 2131296692) {
                binding.emptyLayout.container.setVisibility(View.VISIBLE);
                if (currentList == null) {
                    binding.emptyLayout.message.setText(getString(2131886474, getString(2131886342).toLowerCase()));
                    if (themeId == 2131951626) {
                        binding.emptyLayout.icon.setImageDrawable(getResources().getDrawable(2131231126));
                    } else if (themeId == 2131951657) {
                        binding.emptyLayout.icon.setImageDrawable(getResources().getDrawable(2131231129));
                    } else if (themeId == 2131951632) {
                        binding.emptyLayout.icon.setImageDrawable(getResources().getDrawable(2131231127));
                    } else if (themeId == 2131951646) {
                        binding.emptyLayout.icon.setImageDrawable(getResources().getDrawable(2131231128));
                    }
                } else {
                    binding.emptyLayout.message.setText(getString(2131886474, getString(2131886518).toLowerCase()));
                    if (themeId == 2131951626)
                        binding.emptyLayout.icon.setImageDrawable(getResources().getDrawable(2131231039));
                }

            } else if (selectedId == 2131296774) {
                // Show the banner only until its preference is set
                if (!AppContext.ThemePrefs.getBooleanPref(2131886481, false)) {
                    binding.emptyLayout.container.setVisibility(View.VISIBLE);
                    binding.emptyLayout.actionButton.setVisibility(View.VISIBLE);
                    binding.emptyLayout.actionButton.setOnClickListener(this::hideBanner);

                    if (themeId == 2131951626) {
                        binding.emptyLayout.icon.setImageDrawable(getResources().getDrawable(2131231039));
                    }
                    binding.emptyLayout.message.setText(getString(2131886474, getString(2131886518).toLowerCase()));
                }

            } else if (selectedId == 2131296417) {
                binding.emptyLayout.container.setVisibility(View.VISIBLE);
                if (themeId == 2131951626) {
                    binding.emptyLayout.icon.setImageDrawable(getResources().getDrawable(2131231121));
                } else if (themeId == 2131951657) {
                    binding.emptyLayout.icon.setImageDrawable(getResources().getDrawable(2131231124));
                } else if (themeId == 2131951632) {
                    binding.emptyLayout.icon.setImageDrawable(getResources().getDrawable(2131231122));
                } else if (themeId == 2131951646) {
                    binding.emptyLayout.icon.setImageDrawable(getResources().getDrawable(2131231123));
                }
                binding.emptyLayout.message.setText(getString(2131886474, getString(2131886157).toLowerCase()));
            }
        }
    }

    // The checkbox appears only while the bottom sheet is open and only for product rows.
    // Otherwise it is hidden and unchecked, so no stale check survives view reuse.
    private void bindCheckBox(View view, ShoppingItem item) {
        CheckBox checkBox = view.findViewById(2131296427);
        checkBox.setOnClickListener(v -> toggleSelection(item, v));

        if (bottomSheetOpen && item.getOwner() instanceof Product) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(item.isSelected());
        } else {
            checkBox.setVisibility(View.GONE);
            checkBox.setChecked(false);
        }
    }

    private void onDeleteConfirmed2(DialogInterface dialog, int which) {
        stopSyncing();
        showDeleteWarning();
    }

    // Choice 0 stops syncing at once when the database is empty, and otherwise asks about signing
    // in or syncing first. Choice 1 runs action 201 only when storage permission is granted.
    private void onChoiceSelected(DialogInterface dialog, int which) {
        if (which == 0) {
            if (repository.getDatabase().isEmpty()) {
                stopSyncing();
            } else {
                showSignInOrSyncDialog();
            }
        } else if (which == 1 && checkStoragePermission()) {
            startBackupFileChooser(201);
        }
    }

    private void refreshTabView() {
        updateHeader(binding.bottomNavigation.getSelectedItemId());
    }

    // Binds a catalog row. The defaults are applied first: flat card, action area pushed
    // off-screen. Each tab then reveals the marker only for rows that are purchased or deleted.
    private void bindCatalogItemView(View view, ShoppingItem item) {
        ((CardView) view).setCardElevation(0.0F);
        float deviceWidth = getResources().getDisplayMetrics().widthPixels;
        view.findViewById(2131296631).setTranslationX(0.0F);
        View actionContainer = view.findViewById(2131296907);
        actionContainer.setTranslationX(-deviceWidth);
        actionContainer.setVisibility(View.VISIBLE);
        view.findViewById(2131296374).setVisibility(View.GONE);
        TextView statusTextView = view.findViewById(2131297161);
        ImageView statusIconView = view.findViewById(2131296642);

        // Indent products by their level
        ViewGroup.MarginLayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        float dp = getResources().getDisplayMetrics().density;
        int margin = (int) (3.0F * dp);
        // The indent uses the same rule as bindItemView: (order * 17 + 3) dp for products, 3 dp
        // otherwise.
        params.setMargins(item.getOwner() instanceof Product
                ? (int) ((((Product) item.getOwner()).getOrder() * 17 + 3) * dp) : margin, margin, margin, margin);
        view.setLayoutParams(params);
        statusTextView.setText(getString(2131886119).toLowerCase());

        int currentTabId = binding.bottomNavigation.getSelectedItemId();
        if (currentTabId == 2131296774) {
            statusIconView.setImageResource(2131231118);
            // On this tab a purchased row shows its marker in place of the action area.
            if (item.isPurchased()) {
                actionContainer.setVisibility(View.GONE);
                view.findViewById(2131296374).setVisibility(View.VISIBLE);
                actionContainer.setTranslationX(0.0F);
            }
        } else if (currentTabId == 2131297077) {
            statusIconView.setImageResource(2131231192);
            if (item.isDeleted()) {
                actionContainer.setVisibility(View.GONE);
                view.findViewById(2131296374).setVisibility(View.VISIBLE);
                actionContainer.setTranslationX(0.0F);
            }
        } else if (currentTabId == 2131296692) {
            statusIconView.setImageResource(2131231037);
            if (item.isDeleted()) {
                actionContainer.setVisibility(View.GONE);
                view.findViewById(2131296374).setVisibility(View.VISIBLE);
                actionContainer.setTranslationX(0.0F);
            }
        }

        // Selection marker
        if (item.isSelected()) {
            view.findViewById(2131296368).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(2131296368).setVisibility(View.GONE);
        }
    }

    private void onStopSyncingConfirmed(DialogInterface dialog, int which) {
        stopSyncing();
        startBackupFileChooser(202);
    }

    // Same as onChoiceSelected, but choice 1 runs action 202 and also requires that no request is
    // pending.
    private void onSyncChoiceSelected(DialogInterface dialog, int which) {
        if (which == 0) {
            if (repository.getDatabase().isEmpty()) {
                stopSyncing();
            } else {
                showSignInOrSyncDialog();
            }
        } else if (which == 1 && checkStoragePermission() && !isRequestPending()) {
            startBackupFileChooser(202);
        }
    }

    private void notifyItemCountChanged() {
        if (binding.mainList.getAdapter() != null) {
            // The item count is read when this runs, not when it was posted, so it reflects any
            // changes made in between.
            binding.mainList.getAdapter().notifyItemChanged(((SectionedCardAdapter) binding.mainList.getAdapter()).getItems().size());
        }
    }

    // STATE MANAGEMENT

    private void setToggleButtonColor(ImageButton button, boolean isActive) {
        // Sets the selected state and color only. Unlike setToggleButtonState, nothing is saved to
        // preferences.
        button.setSelected(isActive);
        if (button.isSelected()) {
            button.setColorFilter(resolveThemeColor(2130968900, 2131099843));
        } else {
            button.setColorFilter(resolveThemeColor(2130968899, 2131099840));
        }
    }

    // Search rows: the quantity the product already has in the list, without trailing zeros.
    // Rows with no quantity hide the count.
    private void bindItemQuantity(View view, ShoppingItem item) {
        if (item.getLastQuantity() > 0) {
            ((TextView) view).setText(String.valueOf(item.getLastQuantity()).replaceAll("[,\\.]0+$", ""));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    // Shows the order toggle on the share button. While the button is selected, applyCategoryOrder
    // and reorderVisibleItems store the new positions.
    private void applyOrderToggle() {
        setToggleButtonColor(binding.shareButton, orderToggled);
    }

    // Ends adding an existing product from the search results: the results go back to the empty
    // query, as they do 2000 ms after a new product is added.
    private void finishAddingItem(ShoppingItem item) {
        applySearchQuery("");
    }

    // The upload or download dialog has closed. SyncManager keeps the import timestamp and moves
    // its own data listener, so nothing is stored here.
    @Override
    public void onTimestampReset(long timestamp) {
    }

    // BillingManager records the purchase itself; its effects reach this screen through saveSku
    // and onRemoveAdsChanged.
    @Override
    public void onPurchased(String skuId) {
    }

    private void updateHeader(int selectedItem) {
        // dateStr is only ever the empty string, so when no editor count is stored the subtitle is
        // blanked.
        String dateStr;
        if (selectedItem == R.id.shopping_list) {
            binding.statusText.setText(R.string.action_search_pool);
        } else if (selectedItem == R.id.main_list) {
            Calendar today = new GregorianCalendar();
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
            dateStr = "";
            // Local midnight of the current day. The comparisons below match exactly, so only ids
            // equal to one of these midnights get a relative label.
            long todayZero = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).getTimeInMillis();
            // Both ids zero means no date filter is set, so the default label is shown.
            if (currentParentId == 0 && currentFolderId == 0)
                binding.durationText.setText(R.string.id_15);
            else if (currentParentId == todayZero)
                binding.durationText.setText(R.string.today);
            else if (currentParentId == todayZero + 172800000L)
                binding.durationText.setText(R.string.id_18);
            else if (currentParentId == todayZero + 518400000L)
                binding.durationText.setText(R.string.id_19);
            else
                binding.durationText.setText(getString(R.string.id_105, dateFormat.format(new Date(currentFolderId))));
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            if (currentUserList != null)
                ssb.append(currentUserList.getOwner_name() + ":\n" + currentUserList.getUidLists().get(currentUserList.getCheckedUidList()));
            else
                ssb.append(getString(R.string.app_name));
            // Two marker glyphs are added only when there are user lists. Both get a 10 dip size,
            // and the first one is made transparent so only the second is visible.
            if (userLists.size() > 0) {
                ssb.append("◢◢");
                ssb.setSpan(new AbsoluteSizeSpan(10, true), ssb.length() - 2, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int spanColor = getResources().getColor(android.R.color.transparent);
                ssb.setSpan(new ForegroundColorSpan(spanColor), ssb.length() - 2, ssb.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            binding.statusText.setText(ssb);

            // Without a signed-in user the subtitle keeps whatever text it already had.
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null)
                binding.subtitleText.setText(String.valueOf(editorCounts.get(user.getUid()) != null ? editorCounts.get(user.getUid()) : dateStr));

        } else if (selectedItem == R.id.cloud_list || selectedItem == R.id.lists) {
            // An open list replaces the tab title. getNameParts() must return at least two
            // elements here.
            if (currentList != null) {
                dateStr = "";
                Calendar today = new GregorianCalendar();
                DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
                long todayZero = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).getTimeInMillis();
                if (currentParentId == 0 && currentFolderId == 0)
                    binding.durationText.setText(R.string.id_15);
                else if (currentParentId == todayZero)
                    binding.durationText.setText(R.string.today);
                else if (currentParentId == todayZero + 172800000L)
                    binding.durationText.setText(R.string.id_18);
                else if (currentParentId == todayZero + 518400000L)
                    binding.durationText.setText(R.string.id_19);
                else
                    binding.durationText.setText(getString(R.string.id_105, dateFormat.format(new Date(currentFolderId))));
                binding.statusText.setText(currentList.getNameParts()[1]);

                binding.subtitleText.setText(String.valueOf(editorCounts.get(currentList.getUid()) != null ? editorCounts.get(currentList.getUid()) : dateStr));

            } else {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                if (selectedItem == R.id.cloud_list)
                    ssb.append(getString(R.string.id_180));
                else {
                    ssb.append(getString(R.string.id_14));
                    // The marker is shown only when pref_list_mode is 1, and that pref defaults to
                    // 2.
                    if (AppContext.ThemePrefs.getIntPref(R.string.pref_list_mode, 2) == 1 && userLists.size() > 0) {
                        ssb.append("◢◢");
                        ssb.setSpan(new AbsoluteSizeSpan(10, true), ssb.length() - 2, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        int spanColor = getResources().getColor(android.R.color.transparent);
                        ssb.setSpan(new ForegroundColorSpan(spanColor), ssb.length() - 2, ssb.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                binding.statusText.setText(ssb);
            }
        }

    }

    private void bindItemClick(View view, ShoppingItem item, int position) {
        View actionView = view.findViewById(R.id.delete_button);

        // The action button is hidden in view mode 3, for the sentinel product, and for categories
        // with id <= 0. That covers the uncategorized id 0 and the synthetic id -1 header built in
        // loadItems.
        if (getViewMode() == 3 ||
                (item.getOwner() instanceof Product && ((Product) item.getOwner()).getId() == AppContext.sentinelTime) ||
                (item.getOwner() instanceof Category && ((Category) item.getOwner()).getId() <= 0)) {
            actionView.setVisibility(View.GONE);
        } else {
            actionView.setVisibility(View.VISIBLE);
            MainActivity activity = this;
            actionView.setOnClickListener(v -> {
                activity.showItemPopup(item, activity, position, v);
            });
        }
    }

    private void bindItemVisibility(View view, ShoppingItem item, int pos) {
        // Rows without an owner, such as the "first_item" placeholder, keep their current
        // visibility and click listener.
        if (item.getOwner() == null) return;

        // Locked marks the sentinel and expanded marks the uncategorized entry, both as set in
        // loadItems. Neither is shown.
        if (item.isLocked() || item.isExpanded())
            view.setVisibility(View.GONE);
        else
            view.setVisibility(View.VISIBLE);

        MainActivity activity = this;
        view.setOnClickListener(v -> activity.showItemContextMenu(item, pos, v));
    }

    private void refreshItems() {
        loadItems(binding.bottomNavigation.getSelectedItemId(), getViewMode());
    }

    // Rebuilds visibleItems for the given tab and view mode. parentIds collects distinct positive
    // category ids, and itemsCount is set only for the list overview. Both feed the share button
    // check at the end.
    private void loadItems(int selectedItem, int viewMode) {
        // Reset here so the loop below can turn it on again only if an item has a lastUpdate above
        // zero.
        isGridLayout = false;
        updateBannerVisibility();

        List parentIds = new ArrayList();
        slideSideBarAway();
        binding.scrollBar.setVisibility(View.INVISIBLE);
        updateActionButtons(selectedItem);
        ArrayList all = new ArrayList();
        if (binding.indexList.getAdapter() == null)
            visibleItems.clear();

        // Created lazily. items holds the ids of collapsed sections, and hasSelectAll fills it.
        if (selectedItems == null)
            selectedItems = new ArrayList();
        if (items == null)
            items = new ArrayList();
        ((SectionedCardAdapter) binding.indexList.getAdapter()).clearHighlightLayout();
        ((SectionedCardAdapter) binding.indexList.getAdapter()).setHeaderListener(null);
        ((SectionedCardAdapter) binding.indexList.getAdapter()).clearSectionLayout();
        ((SectionedCardAdapter) binding.indexList.getAdapter()).setSectionListener(null);
        ((SectionedCardAdapter) binding.indexList.getAdapter()).clearFooter();
        ((SectionedCardAdapter) binding.indexList.getAdapter()).setFooterListener(null);

        // Each mode sets only the adapter parts it needs, so the header, section and footer are
        // cleared first to keep stale ones from showing.
        int itemsCount = 0;

        if (selectedItem == R.id.shopping_list) {
            // Modes 2 and 4 list articles, filtered by the search text when it is non-empty. Mode
            // 3 lists all categories. Any other mode filters categories by selectedItems.
            if (viewMode == 2 || viewMode == 4) {
                if (binding.searchInput.getText().toString().isEmpty())
                    all = repository.getArticles().getAllItems();
                else
                    all = repository.getArticles().searchItems(binding.searchInput.getText().toString(), null, true);

            } else if (viewMode == 3)
                all = repository.getCategories().getCategories(1);
            else
                all = repository.getCategories().getCategoryItems(selectedItems, null, binding.deleteButton.isSelected() ? 2 : 1, "");
            // Each row is decorated from its owner. Owners that are neither Product nor Category
            // get an empty note, color 0 and all flags false.
            for (ShoppingItem item : (ArrayList<ShoppingItem>) all) {
                String note = "";
                int iconColor = 0;
                boolean hasDetails = false, isSentinel = false, isUncategorized = false;
                if (item.getOwner() instanceof Product) {
                    Product product = (Product) item.getOwner();
                    note = product.getIconName();
                    isSentinel = product.getId() == AppContext.sentinelTime;
                    // The sentinel row takes the theme color, with purple_500 as fallback, instead
                    // of its stored color.
                    iconColor = isSentinel ? resolveThemeColor(R.attr.color_attr, R.color.purple_500) : product.getDefaultQuantity();

                }
                if (item.getOwner() instanceof Category) {
                    Category category = (Category) item.getOwner();

                    if (category.getId() > 0 && !parentIds.contains(category.getId()))
                        parentIds.add(category.getId());

                    note = category.getIconName();
                    hasDetails = true;
                    isUncategorized = category.getId() == 0;
                    isSentinel = category.getId() == AppContext.sentinelTime;
                    iconColor = isSentinel ? resolveThemeColor(R.attr.color_attr, R.color.purple_500) : category.getColor();
                }
                item.setNote(note);
                // Only categories are enabled. Expanded marks id 0 and locked marks the sentinel,
                // and bindItemVisibility hides both.
                item.setEnabled(hasDetails);
                item.setExpanded(isUncategorized);
                item.setLocked(isSentinel);
                item.setPriority(iconColor);
            }
        } else if (selectedItem == R.id.cloud_list ||
                selectedItem == R.id.lists ||
                selectedItem == R.id.main_list) {

            // The overview of lists applies when no list is open on the cloud or lists tab. The
            // main tab always shows items.
            if (selectedItem != R.id.main_list && currentList == null) {

                // The cloud tab asks for type 1 and the lists tab for type 0.
                all = repository.getShoppingLists().queryLists(selectedItem == R.id.cloud_list ? 1 : 0, binding.deleteButton.isSelected());
                for (ShoppingItem item : (ArrayList<ShoppingItem>) all) {
                    if (item.getOwner() instanceof Purchase2)
                        item.setNote(((Purchase2) item.getOwner()).getIconName());
                }
                itemsCount = all.size();
                // hasPref separates "never set" from an explicit false. The drawer and signed-out
                // panel open only when the pref was stored as false and at least one list exists.
                if (AppContext.ThemePrefs.hasPref(R.string.pref_cloud_enabled) && itemsCount > 0 && !AppContext.ThemePrefs.getBooleanPref(R.string.pref_cloud_enabled, false)) {
                    setRightDrawerOpen(true);
                    updateSignedOutPanel(true);
                }

            } else {
                if (selectedItem == R.id.cloud_list || selectedItem == R.id.lists)
                    updateHeader();
                // Category dividers are off while deleteButton is selected, whatever the pref
                // says.
                boolean byCategory = !binding.deleteButton.isSelected() && AppContext.ThemePrefs.getBooleanPref(R.string.pref_category_as_dividers, false);
                if (viewMode == 2) {
                    ((SectionedCardAdapter) binding.indexList.getAdapter()).setHighlightLayout(R.layout.index_heading);
                    ((SectionedCardAdapter) binding.indexList.getAdapter()).setHeaderListener(v -> bindSummaryCard(v));
                    // Sort 1 while deleteButton is selected, 3 with category dividers, 2
                    // otherwise.
                    int sortOrder = binding.deleteButton.isSelected() ? 1 : ((byCategory) ? 3 : 2);
                    // With no open list, id -1 is passed.
                    for (ShoppingItem i : (ArrayList<ShoppingItem>) repository.getItems().getItemsSorted(currentList != null ? currentList.getId() : -1, false, sortOrder)) {
                        if (i.getOwner() instanceof Product) {
                            i.setPriority(((Product) i.getOwner()).getDefaultQuantity());

                            if (((Product) i.getOwner()).getCategoryId() > 0 && !parentIds.contains(((Product) i.getOwner()).getCategoryId()))
                                parentIds.add(((Product) i.getOwner()).getCategoryId());

                            String note = ((Product) i.getOwner()).getIconName();
                            // A nameSearch containing "icon", or one naming an existing jpg photo,
                            // replaces the product icon. The file check runs only when the text
                            // has no "icon".
                            if (i.getNameSearch() != null && !i.getNameSearch().isEmpty() && (i.getNameSearch().contains("icon") || AppContext.getPhotoFile(i.getNameSearch(), "jpg").exists()))
                                note = i.getNameSearch();
                            i.setNote(note);
                            all.add(i);
                        }
                    }
                } else if (viewMode == 3) {
                    ShoppingItem item;
                    Category previousCategory = null;
                    // Only a change of category between consecutive items adds a row, so a
                    // category that comes back after another one gets a second row. When a
                    // category is not found, no row is added and the next item triggers a new
                    // lookup.
                    if (byCategory) {
                        // One row per category, in item order
                        for (ShoppingItem i : (ArrayList<ShoppingItem>) repository.getItems().getItems(currentList != null ? currentList.getId() : -1, false)) {
                            if (previousCategory == null || ((Product) i.getOwner()).getCategoryId() != previousCategory.getId()) {
                                previousCategory = repository.getCategories().getCategory(((Product) i.getOwner()).getCategoryId());
                                if (previousCategory != null) {
                                    parentIds.add(previousCategory.getId());
                                    item = new ShoppingItem();
                                    item.setEnabled(true);
                                    item.setOwner(previousCategory);
                                    item.setPriority(previousCategory.getColor());
                                    item.setNote(previousCategory.getIconName());
                                    all.add(item);
                                }
                            }
                        }
                    } else {
                        // The indexes are rewritten from 1 in sort order 2 and stored back each
                        // time this view loads. Non-product items take no index.
                        int count = 1;
                        for (ShoppingItem i : (ArrayList<ShoppingItem>) repository.getItems().getItemsSorted(currentList != null ? currentList.getId() : -1, false, 2)) {
                            if (i.getOwner() instanceof Product) {
                                i.setPriority(((Product) i.getOwner()).getDefaultQuantity());
                                String note = ((Product) i.getOwner()).getIconName();
                                if (i.getNameSearch() != null && !i.getNameSearch().isEmpty() && (i.getNameSearch().contains("icon") || AppContext.getPhotoFile(i.getNameSearch(), "jpg").exists()))
                                    note = i.getNameSearch();
                                i.setNote(note);
                                i.setOrderIndex(count);
                                repository.getItems().update(i);
                                all.add(i);
                                count++;
                            }
                        }
                    }

                } else {
                    ((SectionedCardAdapter) binding.indexList.getAdapter()).setHighlightLayout(R.layout.index_heading);
                    ((SectionedCardAdapter) binding.indexList.getAdapter()).setHeaderListener(v -> bindSummaryCard(v));
                    ((SectionedCardAdapter) binding.indexList.getAdapter()).setSectionLayout(R.layout.purchase_item);
                    ((SectionedCardAdapter) binding.indexList.getAdapter()).setSectionListener((v, item) -> bindItemRow2(v, item));
                    ((SectionedCardAdapter) binding.indexList.getAdapter()).setFooterLayout(R.layout.base_item_section);

                    int sortOrder = binding.deleteButton.isSelected() ? 1 : ((byCategory) ? 3 : 2);
                    ArrayList itemsList = repository.getItems().getItemsSorted(currentList != null ? currentList.getId() : -1, true, sortOrder);

                    // The owner-less placeholder is added at index 0 only when the list has items.
                    if (itemsList.size() > 0) {
                        ShoppingItem item = new ShoppingItem();
                        item.setUid("first_item");
                        all.add(item);
                    }

                    Category category = null;
                    boolean collapsed = false;
                    boolean isChecked = false;
                    for (ShoppingItem i : (ArrayList<ShoppingItem>) itemsList) {
                        // This becomes true at the first item with lastUpdate > 0 and then stays
                        // true, so banner visibility is refreshed until that happens.
                        if (!isGridLayout) {
                            isGridLayout = i.getLastUpdate() > 0;
                            updateBannerVisibility();
                        }
                        // Skip items outside the selected date filter
                        if ((currentParentId > 0 && i.getLastUpdate() > currentParentId) || (currentFolderId > 0 && i.getLastUpdate() != currentFolderId))
                            continue;
                        // An item inherits the collapsed state of the section it falls into.
                        i.setArchived(collapsed);
                        if (i.getOwner() instanceof Product) {
                            i.setPriority(((Product) i.getOwner()).getDefaultQuantity());

                            if (((Product) i.getOwner()).getCategoryId() > 0 && !parentIds.contains(((Product) i.getOwner()).getCategoryId()))
                                parentIds.add(((Product) i.getOwner()).getCategoryId());

                            String note = ((Product) i.getOwner()).getIconName();
                            if (i.getNameSearch() != null && !i.getNameSearch().isEmpty() && (i.getNameSearch().contains("icon") || AppContext.getPhotoFile(i.getNameSearch(), "jpg").exists()))
                                note = i.getNameSearch();
                            i.setNote(note);
                        }
                        // Once the first purchased item is met, isChecked stays true. Every later
                        // item goes under the single id -1 header, and no more category headers
                        // are made.
                        if (!isChecked) {
                            isChecked = i.isPurchased();
                            if (isChecked) {
                                category = new Category();
                                category.setId(-1);
                                category.setName(getString(R.string.id_298));
                                ShoppingItem item = new ShoppingItem();
                                item.setOwner(category);
                                all.add(item);
                                // hasSelectAll marks each new section as collapsed by adding its
                                // id to items.
                                if (hasSelectAll && !items.contains(category.getId()))
                                    items.add(category.getId());
                                collapsed = items.contains(category.getId());
                                i.setArchived(collapsed);

                            } else if (byCategory && (category == null || ((Product) i.getOwner()).getCategoryId() != category.getId())) {
                                category = repository.getCategories().getCategory(((Product) i.getOwner()).getCategoryId());
                                if (category == null) {
                                    category = new Category();
                                    category.setId(0);
                                    category.setName(getString(R.string.label_general));
                                }
                                ShoppingItem item = new ShoppingItem();
                                item.setUid(category.getUid());
                                item.setOwner(category);
                                // Urgent marks category headers. The purchased header at id -1
                                // never sets it.
                                item.setUrgent(true);
                                all.add(item);

                                if (hasSelectAll && !items.contains(category.getId()))
                                    items.add(category.getId());
                                collapsed = items.contains(category.getId());
                                i.setArchived(collapsed);

                            }
                        }

                        // The count goes on the current header's Category, including the first
                        // item of the section.
                        if (category != null)
                            category.setItemCount(category.getItemCount() + 1);
                        all.add(i);
                    }
                    // hasSelectAll applies to one rebuild only, so later reloads keep the collapse
                    // state the user chose.
                    hasSelectAll = false;

                }
            }
        }
        // Placeholder and header rows count here, so one item with its header already shows the
        // button.
        if (all.size() > 1)
            binding.deleteButton.setVisibility(View.VISIBLE);
        else
            binding.deleteButton.setVisibility(View.GONE);

        // The share button shows with more than one category, more than one list in the overview,
        // or when category dividers are off.
        if (parentIds.size() > 1 || itemsCount > 1 || !AppContext.ThemePrefs.getBooleanPref(R.string.pref_category_as_dividers, false))
            binding.shareButton.setVisibility(View.VISIBLE);
        else
            binding.shareButton.setVisibility(View.GONE);

        // The same list object is refilled rather than replaced, so holders of this reference see
        // the new rows.
        visibleItems.clear();
        visibleItems.addAll(all);

    }

    // Deletes articles, then the "my_list" search entry (only when signed in), categories, lists
    // and finally the files in the photos folder.
    private void onConfirmClear(DialogInterface arg0, int arg1) {
        repository.getArticles().deleteAllArticles(null);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null)
            repository.getSearch().deleteList(user.getUid(), "my_list");

        repository.getCategories().clearAllCategories();
        repository.getShoppingLists().deleteAllLists(null);

        File photoFolder = new File(AppContext.getInstance().getFilesDir() + "/photos");
        File[] files = photoFolder.listFiles();
        // listFiles() returns null when the folder is missing or unreadable. Failed deletions are
        // ignored.
        if (files != null)
            for (File file : files) {
                file.delete();
            }
        if (bottomSheetOpen)
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        cloudSync2.stopListening();
        cloudSync2.startListening();
        selectedItems.clear();
        // With pref_keep_unselected set, the next rebuild starts with every section collapsed.
        hasSelectAll = AppContext.ThemePrefs.getBooleanPref(R.string.pref_keep_unselected, false);
        items.clear();

        refreshList();
        updateMenuVisibility();

        arg0.dismiss();
    }

    private void onConfirmRating(DialogInterface dialog, int which) {
        // pendingId is 1..5 after setRating. At 0 or below no star was picked and nothing is sent.
        int rating = pendingId;
        if (rating > 0)
            sendRating(rating);
        dialog.dismiss();
    }

    private void onConfirmDeleteList(long listId, DialogInterface arg0, int arg1) {
        switchToList(listId);
    }

    private void setRating(int position, RelativeLayout ratingBox, ImageView pic, View v) {
        // Stars 0..position are filled. For example, position 2 fills tags 0, 1 and 2 and sets
        // pendingId to 3. ratingBox must hold views tagged with Integer 0..4, or findViewWithTag
        // returns null.
        for (int i = 0; i < 5; i++) {
            if (i <= position)
                ((ImageView) ratingBox.findViewWithTag(i)).setImageResource(R.drawable.bullet_blue);
            else
                ((ImageView) ratingBox.findViewWithTag(i)).setImageResource(R.drawable.bullet_trans);
        }
        switch (position) {
            case 0:
                pic.setImageResource(R.drawable.ic_baseline_mood_bad_24);
                break;
            case 1:
                pic.setImageResource(R.drawable.ic_baseline_sentiment_neutral_24);
                break;
            case 2:
                pic.setImageResource(R.drawable.ic_baseline_sentiment_satisfied_24);
                break;
            case 3:
                pic.setImageResource(R.drawable.ic_baseline_sentiment_very_satisfied_24);
                break;
            case 4:
                pic.setImageResource(R.drawable.ic_baseline_mood_24);
                break;
        }
        // A position outside 0..4 leaves the picture unchanged but still sets pendingId to
        // position + 1.
        pendingId = position + 1;
        pic.setVisibility(View.VISIBLE);
    }

    private void hideBanner(View v) {
        AppContext.ThemePrefs.setBooleanPref(R.string.pref_background_color, true);
        binding.emptyState.container.setVisibility(View.GONE);
    }

    private void setCurrentTab(int mode) {
        currentTab = mode;
    }

    private void pushListIcon(String path, String iconName) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Skips when there is no user, an empty path or icon name, or on the cloud tab under the
        // listed conditions.
        if (user == null || path == null || path.isEmpty() || iconName == null || iconName.isEmpty() || ((getListType() == 1 || bottomSheet.getState() == 3) && binding.bottomNavigation.getSelectedItemId() == R.id.cloud_list))
            return;

        HashMap purchaseKeys = buildFilterMap();
        // Both uidOwnerList and uidList from buildFilterMap address the remote list. On the lists
        // tab, the uidList must also be one of cloudListIds.
        if (purchaseKeys.isEmpty() || purchaseKeys.get("uidOwnerList") == null)
            return;

        if (binding.bottomNavigation.getSelectedItemId() == R.id.lists && !cloudListIds.contains(purchaseKeys.get("uidList")))
            return;

        Map childUpdates = new HashMap();
        // Built-in icons, whose names contain "icon", are stored by name. Photos are stored by
        // path, and their image is sent separately below.
        childUpdates.put("iconName", iconName.contains("icon") ? iconName : path);
        childUpdates.put("editor", user.getUid());
        childUpdates.put("uidSession", repository.getDatabase().getSessionId());

        DatabaseReference listsRef = FirebaseDatabase.getInstance().getReference().child("lists");
        DatabaseReference purchaseRef = listsRef.child((String) purchaseKeys.get("uidOwnerList")).child((String) purchaseKeys.get("uidList"));

        purchaseRef.child("data").child(path).updateChildren(childUpdates);

        // Built-in icons pass null for the image entry under path. Photos pass the base64 encoding
        // of the file named by iconName.
        if (iconName.contains("icon"))
            purchaseRef.child("images").child(path).setValue(null);
        else
            purchaseRef.child("images").child(path).setValue(AppContext.getInstance().encodePhotoBase64(iconName));
    }

    // Sets theme-specific backgrounds on the bottom bar, content area and drawer header. This
    // method only ever makes the FAB bases and decoration visible and never hides them, so
    // switching to a plainer theme relies on the views starting hidden.
    private void applyThemeBackgrounds() {
        View header = binding.navView.getHeaderView(0);

        if (themeId == 2131951652) {
            binding.bottomNavigation.setBackgroundResource(2131230932);
            binding.contentLayout.setBackgroundResource(2131230932);
            header.findViewById(R.id.fragment_icon).setBackgroundResource(2131230932);
        } else if (themeId == 2131951648) {
            binding.bottomNavigation.setBackgroundResource(2131230931);
            binding.contentLayout.setBackgroundResource(2131230931);
            header.findViewById(R.id.fragment_icon).setBackgroundResource(2131230931);
            header.findViewById(R.id.fab_base).setVisibility(View.VISIBLE);
            header.findViewById(R.id.fab_base).setBackgroundResource(2131230897);
            binding.themeDecoration.setVisibility(View.VISIBLE);
            binding.themeDecoration.setBackgroundResource(2131230868);
            binding.fabBase.setVisibility(View.VISIBLE);
            binding.fabBase.setBackgroundResource(2131230897);

            // The secondary FAB base is shown unless this int pref is exactly 1; an unset pref
            // reads as 2 and so shows it.
            if (AppContext.ThemePrefs.getIntPref(2131886136, 2) != 1) {
                binding.secondaryFabBase.setVisibility(View.VISIBLE);
                binding.secondaryFabBase.setBackgroundResource(2131230897);
            }
        } else if (themeId == 2131951628) {
            binding.bottomNavigation.setBackgroundResource(2131230924);
            binding.contentLayout.setBackgroundResource(2131230924);
            header.findViewById(R.id.fragment_icon).setBackgroundResource(2131230924);
            header.findViewById(R.id.fab_base).setVisibility(View.VISIBLE);
            header.findViewById(R.id.fab_base).setBackgroundResource(2131230894);
            binding.themeDecoration.setVisibility(View.VISIBLE);
            binding.themeDecoration.setBackgroundResource(2131230865);
            binding.fabBase.setVisibility(View.VISIBLE);
            binding.fabBase.setBackgroundResource(2131230894);

            if (AppContext.ThemePrefs.getIntPref(2131886136, 2) != 1) {
                binding.secondaryFabBase.setVisibility(View.VISIBLE);
                binding.secondaryFabBase.setBackgroundResource(2131230894);
            }
        } else if (themeId == 2131951642) {
            binding.bottomNavigation.setBackgroundResource(2131230928);
            binding.contentLayout.setBackgroundResource(2131230928);
            header.findViewById(R.id.fragment_icon).setBackgroundResource(2131230928);
            header.findViewById(R.id.fab_base).setVisibility(View.VISIBLE);
            header.findViewById(R.id.fab_base).setBackgroundResource(2131230895);
            binding.fabBase.setVisibility(View.VISIBLE);
            binding.fabBase.setBackgroundResource(2131230895);

            if (AppContext.ThemePrefs.getIntPref(2131886136, 2) != 1) {
                binding.secondaryFabBase.setVisibility(View.VISIBLE);
                binding.secondaryFabBase.setBackgroundResource(2131230895);
            }
        } else if (themeId == 2131951657) {
            binding.bottomNavigation.setBackgroundResource(2131230933);
            binding.contentLayout.setBackgroundResource(2131230933);
            header.findViewById(R.id.fragment_icon).setBackgroundResource(2131230933);
            header.findViewById(R.id.fab_base).setVisibility(View.VISIBLE);
            header.findViewById(R.id.fab_base).setBackgroundResource(2131230898);
            binding.fabBase.setVisibility(View.VISIBLE);
            binding.fabBase.setBackgroundResource(2131230898);
            binding.fabBase.setRotation(180.0F);

            if (AppContext.ThemePrefs.getIntPref(2131886136, 2) != 1) {
                binding.secondaryFabBase.setVisibility(View.VISIBLE);
                binding.secondaryFabBase.setBackgroundResource(2131230898);
            }
        } else if (themeId == 2131951632) {
            binding.bottomNavigation.setBackgroundResource(2131230925);
            binding.contentLayout.setBackgroundResource(2131230925);
            header.findViewById(R.id.fragment_icon).setBackgroundResource(2131230925);
        } else if (themeId == 2131951646) {
            binding.bottomNavigation.setBackgroundResource(2131230930);
            binding.contentLayout.setBackgroundResource(2131230930);
            header.findViewById(R.id.fragment_icon).setBackgroundResource(2131230930);
        } else if (themeId == 2131951636) {
            binding.bottomNavigation.setBackgroundResource(2131230926);
            binding.contentLayout.setBackgroundResource(2131230926);
            header.findViewById(R.id.fragment_icon).setBackgroundResource(2131230926);
            binding.themeDecoration.setVisibility(View.VISIBLE);
            binding.themeDecoration.setBackgroundResource(2131230866);
        } else if (themeId == 2131951638) {
            binding.bottomNavigation.setBackgroundResource(2131230927);
            binding.contentLayout.setBackgroundResource(2131230927);
            header.findViewById(R.id.fragment_icon).setBackgroundResource(2131230927);
        } else if (themeId == 2131951644) {
            binding.bottomNavigation.setBackgroundResource(2131230929);
            binding.contentLayout.setBackgroundResource(2131230929);
            header.findViewById(R.id.fragment_icon).setBackgroundResource(2131230929);
            header.findViewById(R.id.fab_base).setVisibility(View.VISIBLE);
            header.findViewById(R.id.fab_base).setBackgroundResource(2131230896);
            binding.themeDecoration.setVisibility(View.VISIBLE);
            binding.themeDecoration.setBackgroundResource(2131230867);
            binding.fabBase.setVisibility(View.VISIBLE);
            binding.fabBase.setBackgroundResource(2131230896);

            if (AppContext.ThemePrefs.getIntPref(2131886136, 2) != 1) {
                binding.secondaryFabBase.setVisibility(View.VISIBLE);
                binding.secondaryFabBase.setBackgroundResource(2131230896);
                binding.secondaryFabBase.setRotation(180.0F);
            }
        }

        // Must stay after the theme branches: when this pref is off it wipes the three backgrounds
        // just set, and 0 as a resource means no background at all.
        if (!AppContext.ThemePrefs.getBooleanPref(2131886255, true)) {
            binding.bottomNavigation.setBackgroundResource(0);
            binding.contentLayout.setBackgroundResource(0);
            header.findViewById(R.id.fragment_icon).setBackgroundResource(0);
        }
    }

    // Requires currentList to be non-null, since its name parts and icon name are read without a
    // check.
    private void updateHeader() {
        binding.currentListPanel.setVisibility(View.VISIBLE);

        TextView headerTitle = findViewById(R.id.current_list_info);
        headerTitle.setText(currentList.getNameParts()[1]);

        final TextView headerSubtitle = (AppCompatTextView) findViewById(R.id.recipe_text);
        // A null or empty recipe falls back to a string resource; either way the same suffix is
        // appended.
        headerSubtitle.setText(
                (currentList.getRecipe() == null || currentList.getRecipe().isEmpty()) ?
                        getString(2131886691) + " \uD83D\uDD8B..." :
                        currentList.getRecipe() + " \uD83D\uDD8B...");
        headerSubtitle.setLines(headerSubtitle.getLineCount());
        String fileName = currentList.getIconName();

        Bitmap result;
        ImageView headerImage = findViewById(R.id.currentListIconView);

        // The icon is looked up first in the bundled assets and, only if opening the asset throws,
        // in the app's photos folder. If the asset opens but does not decode, result is null and
        // the photos folder is not tried.
        if (fileName != null && !fileName.isEmpty()) {
            try {
                AssetManager am = getAssets();
                InputStream inputStream = am.open("icons/" + fileName + ".jpg");
                result = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } catch (IOException e) {
                result = BitmapFactory.decodeFile(getFilesDir() + "/photos/" + fileName + ".jpg");
            }

            // The fallback icon is tinted with a theme colour, so a decoded photo must clear the
            // filter or it would be recoloured too.
            if (result == null) {
                headerImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), 2131230945));
                headerImage.setColorFilter(resolveThemeColor(2130968868, 2131099766), PorterDuff.Mode.SRC_IN);
            } else {
                headerImage.setColorFilter(null);
                // Scaled against a third of the screen height, for example 1920 px high gives 640.
                headerImage.setImageBitmap(BitmapUtils.scaleToMinSize(result, getResources().getDisplayMetrics().heightPixels / 3));
            }
        } else {
            headerImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), 2131230945));
            headerImage.setColorFilter(resolveThemeColor(2130968868, 2131099766), PorterDuff.Mode.SRC_IN);
        }
    }

    // Builds one row's styled text from the owner type: a product, a nested list or a category.
    // Colour precedence is starred, then category, then the computed product colour.
    private void bindItemRow(final View itemView, final ShoppingItem item) {
        itemView.setVisibility(View.VISIBLE);
        TextView textView = (TextView) itemView;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize);
        SpannableStringBuilder parts = new SpannableStringBuilder();
        boolean isChecked = item.isStarred();
        int color = resolveThemeColor(2130968898, 2131099830);

        Object recipient = item.getOwner();

        if (recipient instanceof Product) {
            // The entry with the reserved id shows only the uppercased label, 2 sp smaller and in
            // the accent colour, instead of its name.
            if (((Product) recipient).getId() == AppContext.sentinelTime) {
                parts.append(getString(2131886221).toUpperCase());
                parts.setSpan(new AbsoluteSizeSpan(baseTextSize - 2, true), 0, parts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                parts.setSpan(new ForegroundColorSpan(resolveThemeColor(2130968828, 2131099698)), 0, parts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                String[] itemNames = item.getNameParts();
                // An empty first name part means the item has no name of its own, so the product's
                // parts are used.
                if (itemNames[0].isEmpty()) {
                    itemNames = ((Product) item.getOwner()).getNameParts();
                }
                parts.append(itemNames[1]);

                if (item.getLastQuantity() > 0) {
                    if (binding.bottomNavigation.getSelectedItemId() == R.id.nav_all_categories) {
                        // The trailing-zero regex turns "2.0" into "2" but leaves "2.5" as it is.
                        // The all-categories tab shows the product's unit, and other tabs show the
                        // item's own unit.
                        parts.append(" - ")
                                .append(String.valueOf(item.getLastQuantity()).replaceAll("[,\\.]0+$", ""))
                                .append(" ")
                                .append(((Product) item.getOwner()).getUnitLabel());
                    } else {
                        parts.append(" - ")
                                .append(String.valueOf(item.getLastQuantity()).replaceAll("[,\\.]0+$", ""))
                                .append(" ")
                                .append(item.getUnitLabel());
                    }

                    // StyleSpan(2) is Typeface.ITALIC. It starts at the end of the name, so only
                    // the quantity part is italic.
                    parts.setSpan(new StyleSpan(0b10), itemNames[1].length(), parts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (!itemNames[2].isEmpty()) parts.append("\n").append(itemNames[2]);

                // The span starts at length minus the third part's length, so it covers just that
                // line. If that part is empty, the span has zero length.
                parts.setSpan(new AbsoluteSizeSpan(baseTextSize - 4, true), parts.length() - itemNames[2].length(),
                        parts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                parts.setSpan(new StyleSpan(0b10), parts.length() - itemNames[2].length(),
                        parts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // In view modes 1 and 3, dimming means purchased on the to-buy tab but in cart on the
            // other tabs.
            if (((getViewMode() == 1 || getViewMode() == 3) && (item.isPurchased() && binding.bottomNavigation.getSelectedItemId() == R.id.nav_to_buy_categories ||
                    item.isInCart() && binding.bottomNavigation.getSelectedItemId() != R.id.nav_to_buy_categories))) {
                color = resolveThemeColor(2130968901, 2131099874);
            }

            // Purchased always wins: it is struck through and dimmed regardless of tab or view
            // mode.
            if (item.isPurchased()) {
                parts.setSpan(new StrikethroughSpan(), 0, parts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                color = resolveThemeColor(2130968901, 2131099874);
            }
        }

        // the row is a list: show how many of its items are done
        if (recipient instanceof Purchase2) {
            String[] listNames = ((Purchase2) item.getOwner()).getNameParts();
            parts.append(listNames[1]);
            ArrayList<ShoppingItem> sharedListItems = repository.getItems().getItems(((Purchase2) item.getOwner()).getId(), false);

            int counter = 0;
            // Type 0 lists count purchased items as done, and any other type counts items in cart.
            // For example, 3 of 5 gives "(3 / 5)".
            if (((Purchase2) recipient).getType() == 0) {
                for (ShoppingItem i : sharedListItems)
                    if (i.isPurchased()) counter++;
            } else {
                for (ShoppingItem i : sharedListItems)
                    if (i.isInCart()) counter++;
            }

            parts.append(" (")
                    .append(String.valueOf(counter))
                    .append(" / ")
                    .append(String.valueOf(sharedListItems.size()))
                    .append(")");

            if (!listNames[2].isEmpty()) parts.append("\n").append(listNames[2]);

            parts.setSpan(new AbsoluteSizeSpan(baseTextSize - 4, true), parts.length() - listNames[2].length(),
                    parts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            parts.setSpan(new StyleSpan(0b10), parts.length() - listNames[2].length(),
                    parts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // check if the item is category
        boolean isCategory = false;
        if (recipient instanceof Category) {
            isCategory = true;
            String[] catNames = ((Category) item.getOwner()).getNameParts();
            parts.append(catNames[1]);
            if (!catNames[2].isEmpty()) parts.append("\n").append(catNames[2]);

            parts.setSpan(new AbsoluteSizeSpan(baseTextSize - 4, true), parts.length() - catNames[2].length(),
                    parts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            parts.setSpan(new StyleSpan(0b10), parts.length() - catNames[2].length(),
                    parts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // a starred item is highlighted and unmarked again after 3 seconds
        if (isChecked) {
            textView.setTextColor(resolveThemeColor(2130968868, 2131099766));
            // Each bind posts its own callback, so rebinding the same row within 3 s queues
            // another unmark. The callback keeps the item and the activity alive until it runs.
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> unmarkItem(item),
                    3000);
        } else if (isCategory) {
            textView.setTextColor(resolveThemeColor(2130968870, 2131099771));
        } else {
            textView.setTextColor(color);
        }

        TextView infoLabel = textView;
        infoLabel.setText(parts);
    }

    // Builds the owner/list filter for the current tab. A signed-out user gets a null owner value.
    // "my_list" stands for the user's own list, and a chosen user list supplies its owner uid and
    // checked list uid instead. Returns an empty map on the list tabs when currentList is null or
    // on any other tab.
    private HashMap buildFilterMap() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        final HashMap filters = new HashMap();

        if (binding.bottomNavigation.getSelectedItemId() == R.id.nav_to_buy_categories || binding.bottomNavigation.getSelectedItemId() == R.id.nav_all_categories) {
            if (currentUserList == null) {
                filters.put("uidOwnerList", user != null ?
                        user.getUid() : null);

                filters.put("uidList", "my_list");
            } else {
                filters.put("uidOwnerList", currentUserList.getUid());
                filters.put("uidList", currentUserList.getCheckedUidList());
            }
        } else if (binding.bottomNavigation.getSelectedItemId() == R.id.nav_list && currentList != null) {
            filters.put("uidOwnerList", user != null ?
                    user.getUid() : null);

            filters.put("uidList", currentList.getUid());
        } else if (binding.bottomNavigation.getSelectedItemId() == R.id.nav_lists && currentList != null) {
            if (currentUserList == null) {
                filters.put("uidOwnerList", user != null ?
                        user.getUid() : null);

                filters.put("uidList", "my_list");
            } else {
                filters.put("uidOwnerList", currentUserList.getUid());
                filters.put("uidList", currentUserList.getCheckedUidList());
            }
        }
        return filters;
    }

    private void onResetSelectionClick(Purchase2 session, DialogInterface dialog, int which) {
        // Both selections are cleared first so that openListAndShowItems starts without a previous
        // list.
        currentList = null;
        currentUserList = null;
        openListAndShowItems(session);
    }

    private void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The picker's month is zero-based, as GregorianCalendar expects. The id becomes the epoch
        // millis of local midnight on the picked day.
        currentFolderId = new GregorianCalendar(year, month, dayOfMonth).getTimeInMillis();
        // Picking a date resets the parent so the refreshed view starts at the top level.
        currentParentId = 0;
        refreshList2();
        // The label too: handleDateFilter drew it before the date was picked.
        refreshTabView();
    }

    private void removeItem2(ShoppingItem shoppingItem) {
        repository.getItems().delete(shoppingItem);
        refreshList2();
    }

    // Builds a plain-text share message for product items only. Non-product entries are skipped
    // and take no number, so numbering stays 1, 2, 3…
    private void shareList(final ArrayList list) {
        final StringBuilder message = new StringBuilder();
        message.append("List created by My List:\n\n");
        int counter = 1;
        double totalPrice = 0, totalPriceTax = 0;

        Currency countryCurrency = Currency.getInstance(AppContext.ThemePrefs.getStringPref(2131886146, "0"));
        String currencySymbol = countryCurrency.getSymbol();

        for (ShoppingItem item : ((ArrayList<ShoppingItem>) list)) {

            if (item.getOwner() instanceof Product) {
                String[] productParts = item.getNameParts();

                if (productParts[0].isEmpty())
                    productParts = ((Product) item.getOwner()).getNameParts();

                message.append(counter++)
                        .append(". ")
                        .append(productParts[1]);

                // Outside selection mode only name and quantity are written and no totals are
                // summed. In selection mode each line shows quantity × price = subtotal.
                if (!selectionMode) {
                    if (item.getLastQuantity() > 0)
                        message.append(" - ")
                                .append(priceFormat.format(item.getLastQuantity()))
                                .append(item.getUnitLabel());
                } else {
                    double subtotal = item.getLastQuantity() * item.getLastPrice();
                    // Going through Double.toString makes the rounding use the printed decimal
                    // rather than the binary double, so a subtotal of 4.485 becomes 4.49 under
                    // HALF_UP. Totals add these rounded values.
                    BigDecimal bdSubTotal = new BigDecimal(Double.toString(subtotal))
                            .setScale(2, BigDecimal.ROUND_HALF_UP);

                    message.append(" - ")
                            .append(priceFormat.format(item.getLastQuantity()))
                            .append(item.getUnitLabel())
                            .append(" x ")
                            .append(quantityFormat.format(item.getLastPrice()))
                            .append(" ")
                            .append(currencySymbol)
                            .append(" = ")
                            .append(quantityFormat.format(bdSubTotal.doubleValue()))
                            .append(" ")
                            .append(currencySymbol);

                    totalPrice += bdSubTotal.doubleValue();
                    // Sales tax is a percentage, so 8 gives a factor of 1.08. The factor is
                    // computed in float precision.
                    totalPriceTax += bdSubTotal.doubleValue() * (item.getSalesTax() / 100.0F + 1.0F);
                }
                message.append("\n");
            }
        }

        if (selectionMode) {
            // The pre-tax total is printed only when the totals differ, which means at least one
            // item had a nonzero tax.
            if (totalPriceTax != totalPrice)
                message.append("\n")
                        .append(getString(2131886606))
                        .append(": ")
                        .append(quantityFormat.format(totalPrice))
                        .append(" ")
                        .append(currencySymbol);

            message.append("\n")
                    .append(getString(2131886661))
                    .append(": ")
                    .append(quantityFormat.format(totalPriceTax))
                    .append(" ")
                    .append(currencySymbol);
        }
        // The store link is added only when an ad controller exists.
        if (adView != null)
            message.append("\n\n")
                    .append(getString(2131886297))
                    .append(":\n")
                    .append("https://play.google.com/store/apps/details?id=").append(getPackageName());

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, message.toString());

        try {
            startActivity(Intent.createChooser(sharingIntent, getString(2131886574)));
        } catch (ActivityNotFoundException ex) {
            // no app can share the text
        }
    }

    // Removes the user's links to other users' lists and the invited users' available-list
    // entries, then always continues with handleWidgetPick. A signed-out user skips straight to
    // that step.
    private void leaveSharedLists() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            handleWidgetPick();
            return;
        }
        // The user's own uid in the id list does not count. With it present, more than 2 ids are
        // needed, so [own, a, b] passes and [own, a] does not. Without it, more than 1 id is
        // needed.
        if (cloudEnabled != null && cloudEnabled &&
                cloudListIds.size() > (cloudListIds.contains(user.getUid()) ? 1 : 0) + 1) {
            // Null values in a single updateChildren call delete every listed path in one
            // multi-path write.
            HashMap childUpdates = new HashMap();
            for (String key : ((ArrayList<String>) cloudListIds)) {
                if (!key.equals(user.getUid()))
                    childUpdates.put("lists/" + user.getUid() + "/" + key, null);
            }
            for (String key : ((ArrayList<String>) allUids)) {
                childUpdates.put("users/Info/" + user.getUid() + "/invited_users/" + key + "/availableLists", null);
            }
            // The write is not awaited, so handleWidgetPick runs before the server confirms it.
            FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);
        }
        handleWidgetPick();
    }

    // A simpler row binder: it has no dimming, no strikethrough and no delayed unmark, and the
    // quantity always uses the product's unit.
    private void bindSimpleRow(final View itemView, final ShoppingItem shoppingItem) {
        itemView.setVisibility(View.VISIBLE);
        TextView textView = (TextView) itemView;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize);
        SpannableStringBuilder info = new SpannableStringBuilder();
        long id = 0;
        boolean starred = false;
        boolean isCategory = false;

        if (shoppingItem.getOwner() instanceof Product) {

            // The item's own name is used only when it is in cart on the to-buy tab, or hidden on
            // the list tabs. Otherwise the all-empty array falls through to the product's name.
            String[] itemNames = new String[]{"", "", ""};

            if (binding.bottomNavigation.getSelectedItemId() == R.id.nav_to_buy_categories) {
                if (shoppingItem.isInCart())
                    itemNames = shoppingItem.getNameParts();
            } else if (binding.bottomNavigation.getSelectedItemId() == R.id.nav_lists || binding.bottomNavigation.getSelectedItemId() == R.id.nav_list) {
                if (shoppingItem.isHidden())
                    itemNames = shoppingItem.getNameParts();
            }

            if (itemNames[0].isEmpty())
                itemNames = ((Product) shoppingItem.getOwner()).getNameParts();

            info.append(itemNames[1]);

            if (shoppingItem.getLastQuantity() > 0) {
                info.append(" - ")
                        .append(String.valueOf(shoppingItem.getLastQuantity()).replaceAll("[,\\.]0+$", ""))
                        .append(" ")
                        .append(((Product) shoppingItem.getOwner()).getUnitLabel());

                info.setSpan(new StyleSpan(0b10), itemNames[1].length(), info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (!itemNames[2].isEmpty()) info.append("\n").append(itemNames[2]);

            info.setSpan(new AbsoluteSizeSpan(baseTextSize - 4, true), info.length() - itemNames[2].length(),
                    info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            info.setSpan(new StyleSpan(0b10), info.length() - itemNames[2].length(),
                    info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            id = ((Product) shoppingItem.getOwner()).getId();
            starred = shoppingItem.isStarred();
        }
        // check if the item is category
        if (shoppingItem.getOwner() instanceof Category) {
            isCategory = true;
            String[] catNames = ((Category) shoppingItem.getOwner()).getNameParts();
            info.append(catNames[1]);
            if (!catNames[2].isEmpty()) info.append("\n").append(catNames[2]);

            info.setSpan(new AbsoluteSizeSpan(baseTextSize - 4, true), info.length() - catNames[2].length(),
                    info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            info.setSpan(new StyleSpan(0b10), info.length() - catNames[2].length(),
                    info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            id = ((Category) shoppingItem.getOwner()).getId();
            starred = shoppingItem.isStarred();
        }
        // the entry with the reserved id gets a highlighted label in front
        if (id == AppContext.sentinelTime) {
            String freeItem = getString(isCategory ? 2131886220 : 2131886221);
            // The label goes in front, with a newline only when text already follows it. Its spans
            // cover just the label's length.
            info.insert(0, freeItem.toUpperCase() + ((info.length() == 0) ? "" : "\n"));
            info.setSpan(new AbsoluteSizeSpan(baseTextSize - 2, true), 0,
                    freeItem.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info.setSpan(new ForegroundColorSpan(resolveThemeColor(2130968828, 2131099698)), 0,
                    freeItem.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (starred) {
            textView.setTextColor(resolveThemeColor(2130968868, 2131099766));
        } else if (isCategory) {
            textView.setTextColor(resolveThemeColor(2130968870, 2131099771));
        } else {
            textView.setTextColor(resolveThemeColor(2130968898, 2131099830));
        }

        TextView tw = textView;
        tw.setText(info);
    }

    // Returns 0, which is no resource, for any theme id not listed, including some themes that
    // applyThemeBackgrounds handles, so callers must accept 0.
    private int getThemeIconResId() {
        if (themeId == 2131951652) {
            return 2131231034;
        } else if (themeId == 2131951648) {
            return 2131231032;
        } else if (themeId == 2131951638) {
            return 2131231030;
        } else if (themeId == 2131951628) {
            return 2131231028;
        } else if (themeId == 2131951642) {
            return 2131231031;
        } else if (themeId == 2131951657) {
            return 2131231035;
        } else if (themeId == 2131951632) {
            return 2131231029;
        } else {
            return 0;
        }
    }

    private void onRemoveOptionClick(long selectedItemId, DialogInterface dialog, int which) {
        // Dialog positions 0 and 1 pass the same mode number to the name dialog, and any other
        // position does nothing.
        if (which == 0) {
            showNameInputDialog(selectedItemId, 0);
        } else if (which == 1) {
            showNameInputDialog(selectedItemId, 1);
        }
    }

    private boolean handleDateFilter(Activity activity, MenuItem menuItem) {
        GregorianCalendar now = new GregorianCalendar();
        // This is local midnight at the start of today. The date filters below are offsets from
        // it.
        long todayMs = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).getTimeInMillis();
        switch (menuItem.getItemId()) {
            case 0:
                currentParentId = 0;
                currentFolderId = 0;
                refreshList2();
                break;
            case 1:
                currentParentId = todayMs;
                currentFolderId = 0;
                refreshList2();
                break;
            case 2:
                // two days after today
                currentParentId = todayMs + 172800000L;
                currentFolderId = 0;
                refreshList2();
                break;
            case 3:
                // six days after today
                currentParentId = todayMs + 518400000L;
                currentFolderId = 0;
                refreshList2();
                break;
            case 4:
                // Case 4 only opens the picker. The refresh calls after the switch still run at
                // once, before a date is chosen, and the picked date is applied later by
                // onDateSet.
                GregorianCalendar calendar = new GregorianCalendar();
                DatePickerDialog datePicker = new DatePickerDialog(activity, (view, year, month, day) -> onDateSet(view, year, month, day), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePicker.show();
                break;
        }
        refreshSelectedView();
        refreshTabView();
        // Any item id, even one not handled above, counts as consumed and still triggers the
        // refresh.
        return true;
    }

    private void showListMenu(View anchor, Purchase2 group) {
        PopupMenu popup = new PopupMenu(this, anchor, Gravity.END);

        popup.getMenu().add(Menu.NONE, 1, Menu.NONE, R.string.title_nav_edit);
        popup.getMenu().add(Menu.NONE, 2, Menu.NONE, R.string.title_nav_delete);
        popup.show();

        // Ids 1 and 2 are edit and delete, and they reach onListMenuItem through the clicked item.
        popup.setOnMenuItemClickListener((item) -> onListMenuItem(group, item));
    }

    // Handles a pending invite at most once. Both flags are cleared before the id is read, so the
    // invite is dropped even when no id is stored or nothing matches. The id is tried in this
    // order: a local shopping list with that uid, then the signed-in user's own default list, then
    // the loaded shared lists. Returns true only when a confirmation dialog was shown.
    private boolean checkPendingInvite() {
        if (AppContext.ThemePrefs.getBooleanPref(R.string.settings_need_reload, false)) {
            // Clearing settings_need_add_list here also stops checkPendingListInvite from showing
            // its own dialog for the same pending state.
            AppContext.ThemePrefs.setBooleanPref(R.string.settings_need_add_list, false);
            AppContext.ThemePrefs.setBooleanPref(R.string.settings_need_reload, false);
            String id = AppContext.ThemePrefs.getStringPref(R.string.group_remote_uid, "-1");
            // "-1" is the default used when no group uid is stored.
            if (id.equals("-1")) return false;
            FirebaseUser fireUser = FirebaseAuth.getInstance().getCurrentUser();
            Purchase2 group = repository.getShoppingLists().getShoppingListByUid(id);
            if (group != null) {
                new MessageDialogBuilder(this, 2131951934)
                        .setTitle(getString(R.string.edit_group_title))
                        .setMessage(getString(R.string.group_invitation_confirm, group.getNameParts()[1]))
                        .setPositiveButton(android.R.string.ok, (dlg, id2) -> onListChosen(group, dlg, id2))
                        .setNegativeButton(android.R.string.cancel, (dlg, id2) -> onRetryClicked(dlg, id2))
                        .show();
                return true;
            } else {
                // A default list is keyed without a suffix, so the signed-in user's own list
                // hashes to sha256(uid) alone. This matches the "my_list" to "" mapping in the
                // loop below.
                if (fireUser != null && AppContext.sha256(fireUser.getUid()).equals(id)) {
                    new MessageDialogBuilder(this, 2131951934)
                            .setTitle(getString(R.string.edit_group_title))
                            .setMessage(getString(R.string.group_invitation_confirm, fireUser.getDisplayName()))
                            .setPositiveButton(android.R.string.ok, (d, i) -> onConfirmClearAll(d, i))
                            .setNegativeButton(android.R.string.cancel, (d, i) -> onReloadClicked(d, i))
                            .show();
                    return true;
                } else {
                    // Find the shared list whose hashed owner uid and list key match the pending id
                    UserList list = null;
                    for (UserList item : (ArrayList<UserList>) userLists) {
                        for (Map.Entry<String, String> entry : item.getUidLists().entrySet()) {
                            // The key "my_list" adds nothing to the hash, while any other key is
                            // appended to the owner uid. For owner "u1", key "my_list" matches
                            // sha256("u1") and key "abc" matches sha256("u1abc").
                            String lst = entry.getKey().equals("my_list") ? "" : entry.getKey();
                            if (AppContext.sha256(item.getUid() + lst).equals(id)) {
                                // This sets the checked list on the entry inside userLists itself,
                                // mapping the empty suffix back to "my_list". The choice therefore
                                // persists after the dialog whether or not it is confirmed.
                                item.setCheckedUidList(lst.isEmpty() ? "my_list" : lst);
                                list = item;
                                break;
                            }
                        }
                        if (list != null) break;
                    }
                    if (list != null) {
                        // This is an effectively final copy for the dialog lambda.
                        UserList pendingList = list;
                        new MessageDialogBuilder(this, 2131951934)
                                .setTitle(getString(R.string.edit_group_title))
                                .setMessage(getString(R.string.group_invitation_confirm, list.getOwner_name()))
                                .setPositiveButton(android.R.string.ok, (d, i) -> onUserListConfirmed(pendingList, d, i))
                                .setNegativeButton(android.R.string.cancel, (d, i) -> onDismissReset(d, i))
                                .show();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // lastListId is used here as an expiry time in epoch ms, where 0 means none. It is reset to 0
    // before the sign-in check, so the SubRemoveADS flag is written at most once per expiry.
    // Nothing is written while signed out.
    private void checkRemoveAdsExpiry() {
        if (lastListId > 0L && lastListId < new Date().getTime()) {
            lastListId = 0L;
            FirebaseUser fireUser = FirebaseAuth.getInstance().getCurrentUser();
            if (fireUser == null) {
                return;
            }
            FirebaseDatabase.getInstance().getReference().child("users").child("Info").child(fireUser.getUid()).child("SubRemoveADS").setValue(false);
        }
    }

    private void bindSubtitle(View row, ShoppingItem item) {
        row.setVisibility(View.GONE);
        if (binding.bottomNavigation.getSelectedItemId() == R.id.nav_store_products && getViewMode() == 4) {
            row.setVisibility(View.VISIBLE);
            // The cast needs the item's owner to be a Product whenever the store-products tab is
            // in view mode 4. A product with no matching category shows the no-area hint.
            Category group = repository.getCategories().getCategory(((Product) item.getOwner()).getCategoryId());
            if (group == null) {
                ((TextView) row.findViewById(R.id.row_subtitle)).setText(R.string.hint_noArea);
            } else {
                ((TextView) row.findViewById(R.id.row_subtitle)).setText(group.getNameParts()[1]);
            }
        } else if (item.getFullNameParts()[1] != null && !item.getFullNameParts()[1].isEmpty()) {
            row.setVisibility(View.VISIBLE);
            ((TextView) row.findViewById(R.id.row_subtitle)).setText(item.getFullNameParts()[1]);
        }
    }

    // An account is returned only when silentSignIn has already finished successfully at this
    // point. Otherwise the interactive sign-in is started with request code 101 and null is
    // returned, so the account then arrives through the activity-result callback.
    private GoogleSignInAccount getGoogleAccount() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(AppContext.getInstance().getString(R.string.web_client_id)).requestEmail().build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, gso);
        Task<GoogleSignInAccount> task = client.silentSignIn();
        if (task.isSuccessful()) {
            return task.getResult();
        } else {
            startActivityForResult(client.getSignInIntent(), 101);
            return null;
        }
    }

    private void onResetConfirmed(DialogInterface dialog, int id) {
        signOutAndReset();
        refreshList();
        updateMenuVisibility();
        dialog.dismiss();
    }

    private void deleteItem(ShoppingItem item) {
        repository.getItems().delete(item);
        refreshList2();
    }

    // A catalogue row: its product leaves the catalogue and the lists, as the product sheet's
    // delete does.
    private void deleteItem(ShoppingItem item, int position) {
        loadArticleInfo((Product) item.getOwner());
        refreshList2();
    }

    private void showGroupMenu(View anchor, Purchase2 group) {
        PopupMenu popup = new PopupMenu(this, anchor, Gravity.END);

        popup.getMenu().add(Menu.NONE, 1, Menu.NONE, 2131886114);
        popup.getMenu().add(Menu.NONE, 2, Menu.NONE, R.string.title_nav_search);
        popup.show();

        popup.setOnMenuItemClickListener((item) -> onItemMenuSelected(group, item));
    }

    private void showItemDialog(ShoppingItem item) {
        hideKeyboard();
        if (item.getOwner() instanceof Product) {
            String[] nameParts = item.getNameParts();
            // The item's own name is used unless its first part is empty; then the product's name
            // parts are used instead.
            String txt = (nameParts[0].isEmpty() ? ((Product) item.getOwner()).getNameParts() : nameParts)[1];
            ChoiceSheet sheet = new ChoiceSheet();
            Bundle args = new Bundle();
            args.putString("title", getString(R.string.title_moveItem2) + ":\n" + txt);
            args.putString("name_list", currentList == null ? getString(R.string.title_nav_mylist) : currentList.getNameParts()[0]);
            sheet.setArguments(args);
            sheet.setListener(new ChoiceSheet.ChoiceListener() {
                @Override
                public void onPrimaryChosen(ChoiceSheet sheet) {

                    // For a current list with id 7, the first call moves from -1 to 7 and the
                    // second from 7 to 0. With no current list, both calls use -1 for source and
                    // target. Each result is added through addItemsToList.
                    if (getListType() == 1 || binding.bottomNavigation.getSelectedItemId() == R.id.nav_store_products) {
                        long fromId = currentList == null ? -1L : currentList.getId();
                        long toId = currentList == null ? -1L : 0L;
                        repository.getItems().deleteByArticle((Product) item.getOwner(), -1L, fromId, (list) -> applyFirstItems(list));
                        repository.getItems().deleteByArticle((Product) item.getOwner(), fromId, toId, (list) -> applySecondItems(list));
                        // In list type 1 the quantity is reset. With no current list the item
                        // leaves the cart; otherwise it is unhidden. The change is then saved
                        // through applyItemChanges.
                        if (getListType() == 1) {
                            item.setLastQuantity(0.0);
                            if (fromId == -1L) {
                                item.setInCart(false);
                            } else {
                                item.setHidden(false);
                            }
                            refreshAdapterItem(item);
                        }
                    } else {
                        moveItemToSelectedList(item);
                    }
                    refreshList2();
                    sheet.dismiss();
                }

                @Override
                public void onSecondaryChosen(ChoiceSheet sheet) {
                    loadArticleInfo((Product) item.getOwner());
                    if (getListType() == 1) {
                        applySearchQuery(binding.searchLayout.searchBar.getText().toString());
                    }
                    refreshList2();
                    sheet.dismiss();
                }

                private void applyFirstItems(ArrayList listItems) {
                    pushOwnedItems(listItems);
                }

                private void applySecondItems(ArrayList listItems) {
                    pushOwnedItems(listItems);
                }
            });
            sheet.show(getSupportFragmentManager(), null);
        }
    }

    // The cast requires the list adapter to be a SectionedCardAdapter holding ShoppingItems.
    // prevButton is shown only when exactly one item is selected.
    private void updateSelectionCount() {
        ArrayList listItems = ((SectionedCardAdapter) binding.indexList.getAdapter()).getItems();
        selectedCount = 0;
        for (ShoppingItem item : (ArrayList<ShoppingItem>) listItems) {
            selectedCount += item.isSelected() ? 1 : 0;
        }
        binding.titleText.setText(getString(R.string.message_selectItems, String.valueOf(selectedCount)));
        if (selectedCount == 1) {
            binding.prevButton.setVisibility(View.VISIBLE);
        } else {
            binding.prevButton.setVisibility(View.GONE);
        }
    }

    private void bindOwnerSubtitle(View row, ShoppingItem item) {
        row.setVisibility(View.GONE);
        // The category subtitle is skipped for the product whose id equals AppContext.sentinelTime
        // and when viewMode2 is 1.
        if (item.getOwner() instanceof Product && ((Product) item.getOwner()).getId() != AppContext.sentinelTime && viewMode2 != 1) {
            row.setVisibility(View.VISIBLE);
            Category group = repository.getCategories().getCategory(((Product) item.getOwner()).getCategoryId());
            if (group == null) {
                ((TextView) row.findViewById(R.id.row_subtitle)).setText(R.string.hint_noArea);
            } else {
                ((TextView) row.findViewById(R.id.row_subtitle)).setText(group.getNameParts()[1]);
            }
        }
    }

    private int getViewMode() {
        return viewMode;
    }

    private void onClearConfirmed(DialogInterface dialog, int id) {
        signInWithCurrentAccount();
    }

    private void showLoading() {
        updateAvatarPanel(true);
    }

    private void showDeleteDialog() {
        // The button label depends on whether the solidarity tab is selected. With no current list
        // the name shown is "".
        String actionLabel = getString(bottomNav.getSelectedItemId() == R.id.nav_solidarity ? R.string.reorder_title : R.string.msg_open_split_dialog);
        String currentListName = "";
        if (binding.bottomNavigation.getSelectedItemId() == R.id.nav_mylist) {
            currentListName = getString(R.string.title_nav_mylist);
        } else {
            currentListName = (currentList == null ? "" : currentList.getNameParts()[1]);
        }
        new MessageDialogBuilder(this, 2131951934)
                .setTitle(R.string.title_alert_dialog_move_items)
                .setMessage(getString(R.string.message_body_move_checked_products, actionLabel, currentListName))
                .setPositiveButton(actionLabel, (dialog, id) -> saveSelectionToLists(dialog, id))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void showDeleteGroupDialog(ShoppingItem item) {
        hideKeyboard();
        if (item.getOwner() instanceof Category) {
            String txt = ((Category) item.getOwner()).getNameParts()[1];
            AltChoiceSheet sheet = new AltChoiceSheet();
            Bundle args = new Bundle();
            args.putString("title", getString(R.string.title_moveItem2) + ":\n" + txt);

            sheet.setArguments(args);
            sheet.setListener(new AltChoiceSheet.ChoiceListener() {
                @Override
                public void onPrimaryChosen(AltChoiceSheet sheet) {
                    // The category's products are collected and passed to loadArticleInfo before
                    // the category is deleted. The secondary choice deletes the category without
                    // this step.
                    ArrayList<Product> objList = (ArrayList<Product>) repository.getArticles().getArticlesByCategory(((Category) item.getOwner()));
                    for (Product object : objList) {
                        loadArticleInfo(object);
                    }
                    repository.getCategories().deleteCategory(((Category) item.getOwner()));
                    if (getListType() == 1) {
                        applySearchQuery(binding.searchLayout.searchBar.getText().toString());
                    }
                    refreshList2();
                    sheet.dismiss();
                }

                @Override
                public void onSecondaryChosen(AltChoiceSheet sheet) {
                    repository.getCategories().deleteCategory(((Category) item.getOwner()));
                    if (getListType() == 1) {
                        applySearchQuery(binding.searchLayout.searchBar.getText().toString());
                    }
                    refreshList2();
                    sheet.dismiss();
                }
            });
            sheet.show(getSupportFragmentManager(), null);
        }
    }

    // Adds any shared-list owner not yet stored locally, then resubscribes to cloud items. The
    // stored session uid takes priority; without one, the signed-in user's "my_list" is used. With
    // neither, nothing is subscribed and only the views are refreshed.
    private void syncUserLists() {
        for (UserList uList : (ArrayList<UserList>) userLists) {
            if (repository.getUsers().findByUid(AppContext.sha256(uList.getUid())) == null) {
                User usr = new User();
                usr.setName(uList.getOwner_name());
                usr.setEmail(uList.getOwner_email());
                usr.setUid(uList.getUid());
                repository.getUsers().insert(usr);
            }
        }
        String inviteId = AppContext.ThemePrefs.getStringPref(R.string.session_remote_uid, "");
        FirebaseUser fireUser = null;
        if (!inviteId.isEmpty()) {
            // Find the shared list whose hashed owner uid and list key match the stored session id
            UserList sharedList = null;
            for (UserList item : (ArrayList<UserList>) userLists) {
                for (Map.Entry<String, String> entry : item.getUidLists().entrySet()) {
                    String lst = entry.getKey().equals("my_list") ? "" : entry.getKey();
                    if (AppContext.sha256(item.getUid() + lst).equals(inviteId)) {
                        item.setCheckedUidList(lst.isEmpty() ? "my_list" : lst);
                        sharedList = item;
                        break;
                    }
                }
                if (sharedList != null) break;
            }
            // When no shared list matches the stored session uid, selectUserList receives null.
            if (sharedList == null) {
                openSelectedUserList(sharedList);
            } else {

                currentUserList = sharedList;
                // The old listeners are removed and a new session id is set before subscribing, so
                // the new subscription is tied to the fresh id.
                cloudDatabase.removeListeners();
                repository.getDatabase().setSessionId(UUID.randomUUID().toString());
                cloudDatabase.subscribe(AppContext.ThemePrefs.getLongPref(R.string.session_time, 0L), currentUserList.getUid(), currentUserList.getCheckedUidList(), repository.getDatabase().getSessionId(), repository.getItems().getItems(-1L, false), (item) -> removeItem2(item));
            }
        } else {
            fireUser = FirebaseAuth.getInstance().getCurrentUser();
            if (fireUser != null) {
                cloudDatabase.removeListeners();
                repository.getDatabase().setSessionId(UUID.randomUUID().toString());
                cloudDatabase.subscribe(AppContext.ThemePrefs.getLongPref(R.string.session_time, 0L), fireUser.getUid(), "my_list", repository.getDatabase().getSessionId(), repository.getItems().getItems(-1L, false), (item) -> removeItem2(item));
            }
        }
        refreshSelectedView();
        refreshTabView();
    }

    private void bindItemRow2(View row, ShoppingItem item) {
        if (item.getOwner() instanceof Category) {
            TextView label = row.findViewById(R.id.row_title);
            ImageView check = row.findViewById(R.id.row_checkbox);
            label.setText(((Category) item.getOwner()).getNameParts()[1] + " (" + ((Category) item.getOwner()).getItemCount() + ")");
            if (getListType() == 1) {
                check.setVisibility(View.GONE);
                row.findViewById(R.id.row_increase).setVisibility(View.GONE);
                row.findViewById(R.id.row_update).setVisibility(View.GONE);
                row.findViewById(R.id.row_delete).setVisibility(View.GONE);
            } else {
                check.setVisibility(View.VISIBLE);
                row.setOnClickListener((r) -> toggleItemSelection(item, r));
                // items holds category ids, so the check mark reflects whether this category's id
                // is selected.
                if (items.contains(((Category) item.getOwner()).getId())) {
                    check.setImageResource(R.drawable.check_selected);
                } else {
                    check.setImageResource(R.drawable.check_normal);
                }
                row.findViewById(R.id.row_delete).setOnClickListener((r) -> confirmDeleteItem(item, r));
                // Both layouts show delete. On the my-list and list-modify tabs, update replaces
                // increase.
                if (binding.bottomNavigation.getSelectedItemId() == R.id.nav_mylist || binding.bottomNavigation.getSelectedItemId() == R.id.nav_list_modify) {
                    row.findViewById(R.id.row_increase).setVisibility(View.GONE);
                    row.findViewById(R.id.row_update).setVisibility(View.VISIBLE);
                    row.findViewById(R.id.row_delete).setVisibility(View.VISIBLE);
                    row.findViewById(R.id.row_update).setOnClickListener((r) -> updateFollowingItemsShort(item, r));
                } else {
                    row.findViewById(R.id.row_increase).setVisibility(View.VISIBLE);
                    row.findViewById(R.id.row_update).setVisibility(View.GONE);
                    row.findViewById(R.id.row_delete).setVisibility(View.VISIBLE);
                    row.findViewById(R.id.row_increase).setOnClickListener((r) -> updateFollowingItemsLong(item, r));
                }
            }
        } else {
            ((TextView) row.findViewById(R.id.row_title)).setText("");
        }
    }

    private int getListType() {
        return currentTab;
    }

    // Drops the shared list and starts sync mode 2 under a new session id.
    private void onSwitchToPersonal(DialogInterface dialog, int id) {
        openSelectedUserList(null);
        repository.getDatabase().setSessionId(UUID.randomUUID().toString());
        syncManager.start(true, repository, 2);
    }

    private void reloadSelectedItems() {
        submitItems(visibleItems, false);
    }

    // The list shown comes from the preference "widget_list_<widget id>". A missing id falls back
    // to INVALID_APPWIDGET_ID (0), giving "widget_list_0", and a missing entry reads as
    // "invalid_uid", which is ignored.
    private void handleWidgetPick() {
        if (getIntent().getAction() != null && getIntent().getAction().equals("android.appwidget.action.APPWIDGET_PICK")) {
            int appWidgetId = getIntent().getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            String uid = PreferenceHelper.getPrefs(AppContext.getInstance()).getString("widget_list_" + appWidgetId, "invalid_uid");
            if (!uid.equals("invalid_uid")) {
                Purchase2 group = repository.getShoppingLists().getShoppingListByUid(uid);
                if (group != null) {
                    binding.bottomNavigation.setSelectedItemId(R.id.nav_list_modify);
                    applyCurrentList(group);
                }
            }
        }
    }

    // The flag is cleared before starting FeedbackActivity, so this redirect happens once.
    // finishAffinity closes this activity's task stack, and the true result tells the caller this
    // activity is ending.
    private boolean openFeedbackIfPending() {
        if (AppContext.ThemePrefs.getBooleanPref(R.string.settings_need_feedback, false)) {
            AppContext.ThemePrefs.setBooleanPref(R.string.settings_need_feedback, false);
            Intent intent = new Intent(this, FeedbackActivity.class);
            startActivity(intent);
            finishAffinity();
            return true;
        }
        return false;
    }

    private void updateBannerVisibility() {
        if (isGridLayout) {
            binding.footerLayout.setVisibility(View.VISIBLE);
        } else {
            binding.footerLayout.setVisibility(View.GONE);
        }
    }

    private void bindSharedRowVisibility(View row, ShoppingItem item) {
        if (getViewMode() == 3) {
            row.setVisibility(View.VISIBLE);
        } else {
            row.setVisibility(View.GONE);
        }
    }

    // Returns the owner uid and list uid for the cloud path. On the my-list tab these are the
    // user's own uid and "my_list" (uid null while signed out), or the selected shared list. On
    // the modify and new-list tabs they are set only when a current list exists. Any other tab
    // gets an empty map.
    private HashMap buildListKeys() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        HashMap keys = new HashMap();
        if (binding.bottomNavigation.getSelectedItemId() == R.id.nav_mylist) {
            if (currentUserList == null) {
                keys.put("uidOwnerList", firebaseUser == null ? null : firebaseUser.getUid());
                keys.put("uidList", "my_list");
            } else {
                keys.put("uidOwnerList", this.currentUserList.getUid());
                keys.put("uidList", this.currentUserList.getCheckedUidList());
            }
        } else if (binding.bottomNavigation.getSelectedItemId() == R.id.nav_list_modify || binding.bottomNavigation.getSelectedItemId() == R.id.nav_new_list) {
            if (currentList != null) {
                keys.put("uidOwnerList", firebaseUser == null ? null : firebaseUser.getUid());
                keys.put("uidList", currentList.getUid());
            }
        }
        return keys;
    }

    private void onIgnoreConfirm(DialogInterface dialog, int id) {
        signInWithCurrentAccount();
    }

    private void reloadSelectionOnResume() {
        submitItems(visibleItems, false);
    }

    // This is a one-shot check. The flag is cleared before lookup, so an unmatched or absent uid
    // ("-1") is discarded. Returns true only when the dialog was shown.
    private boolean checkPendingListInvite() {
        if (AppContext.ThemePrefs.getBooleanPref(R.string.settings_need_add_list, false)) {
            AppContext.ThemePrefs.setBooleanPref(R.string.settings_need_add_list, false);
            String uid = AppContext.ThemePrefs.getStringPref(R.string.list_remote_uid, "-1");
            if (uid.equals("-1")) return false;
            // Find the shared list whose hashed owner uid and list key match the pending id
            UserList list = null;
            for (UserList item : (ArrayList<UserList>) userLists) {
                for (Map.Entry<String, String> entry : item.getUidLists().entrySet()) {
                    String lst = entry.getKey().equals("my_list") ? "" : entry.getKey();
                    if (AppContext.sha256(item.getUid() + lst).equals(uid)) {
                        item.setCheckedUidList(lst.isEmpty() ? "my_list" : lst);
                        list = item;
                        break;
                    }
                }
                if (list != null) break;
            }
            if (list != null) {
                UserList foundList = list;
                new MessageDialogBuilder(this, 2131951934)
                        .setTitle(getString(R.string.share_list_title, list.getOwner_name()))
                        .setMessage(getString(R.string.welcome_message_title, list.getOwner_name()))
                        .setPositiveButton(android.R.string.ok, (d, i) -> onUserListPicked(foundList, d, i))
                        .setNegativeButton(android.R.string.cancel, (d, i) -> onDismissReset(d, i))
                        .show();
                return true;
            }
        }
        return false;
    }

    private void refreshListForSelection() {
        updateActionButtons(binding.bottomNavigation.getSelectedItemId());
    }

    // row_value is shown only for Product items that are in the cart or hidden, and only on the
    // store-products tab or in list type 1. Other rows get no click listener here.
    private void bindActionButton(View row, ShoppingItem item) {
        View update = row.findViewById(R.id.row_value);
        update.setVisibility(View.GONE);
        if (binding.bottomNavigation.getSelectedItemId() == R.id.nav_store_products || getListType() == 1) {
            if (item.isInCart() || item.isHidden()) {
                if (item.getOwner() instanceof Product) {
                    update.setVisibility(View.VISIBLE);
                    row.setOnClickListener((r) -> updateItemValue(item, r));
                }
            }
        }
    }

    private void openDrawer() {
        binding.drawerLayout.openDrawer(Gravity.END, true);
    }

    // Unlike onSwitchToPersonal, this keeps the current session id.
    private void onSwitchToGroupSync(DialogInterface dialog, int id) {
        syncManager.start(true, repository, 1);
    }

    private void onDismissAndClear(DialogInterface dialog, int id) {
        signInWithCurrentAccount();
        dialog.dismiss();
    }

    // The toggle is saved and synced before the early returns, so archived items and rows without
    // a view still persist. Purchased rows slide back to 0; others slide left by the full screen
    // width, for example -1080 on a 1080 px screen.
    private void toggleItemSlide(final View view, final ShoppingItem shoppingItem) {
        clearFocusedView();
        shoppingItem.setPurchased(!shoppingItem.isPurchased());
        this.repository.getItems().update(shoppingItem);
        if (shoppingItem.getOwnerUid() != null) {
            final ArrayList arrayList = new ArrayList();
            arrayList.add(shoppingItem.getOwnerUid());
            syncSharedItems(arrayList);
        }
        if (shoppingItem.isArchived()) {
            return;
        }
        if (view == null) {
            return;
        }
        final View viewById = view.findViewById(R.id.wrapper);
        final int widthPixels = getResources().getDisplayMetrics().widthPixels;
        if (shoppingItem.isPurchased()) {
            viewById.animate().translationX(0.0f).setDuration(200L).withEndAction(() -> clearViewAnimatorListener(viewById)).start();
        } else {
            viewById.animate().translationX(-(float) widthPixels).setDuration(200L).withEndAction(() -> clearViewAnimatorListener(viewById)).start();
        }
    }

    // Shows at most one startup dialog, in this priority order; each helper returns true when it
    // showed something. A data error or pending data flag suppresses every later dialog.
    private void showStartupDialogs() {
        if (showPendingNotice()) {
            return;
        }
        if (AppContext.ThemePrefs.getBooleanPref(R.string.pref_data_error, false)) {
            return;
        }
        if (AppContext.ThemePrefs.getBooleanPref(R.string.pref_pending_data, false)) {
            return;
        }
        if (openFeedbackIfPending()) {
            return;
        }
        if (showFirstRunDialog()) {
            return;
        }
        if (showFirstUseTip()) {
            return;
        }
    }

    // Only n == navCart is tested directly. With the panel shifted right and view mode 3 or 4, all
    // three buttons are disabled; when bottomSheet.o0() returns 3 with a selected list or the cart
    // tab, they are disabled too.
    private void updateActionButtons(final int n) {
        if (this.binding.contentPanel.getTranslationX() > 0.0f) {
            if (this.getViewMode() != 3 && this.getViewMode() != 4) {
                if (this.bottomSheet.getState() == 3 && (this.currentList != null || this.binding.bottomNavigation.getSelectedItemId() == R.id.navCart)) {
                    this.disableClickTemporarily(this.binding.listActionButton);
                    this.disableClickTemporarily(this.binding.addButton);
                    this.disableClickTemporarily(this.binding.closeButton);
                    return;
                }
                this.disableClickTemporarily(this.binding.closeButton);
                this.enableClickDelayed(this.binding.addButton);
                if (n == R.id.navCart || this.currentList != null) {
                    this.enableClickDelayed(this.binding.listActionButton);
                    return;
                }
                this.disableClickTemporarily(this.binding.listActionButton);
                return;
            } else {
                this.disableClickTemporarily(this.binding.listActionButton);
                this.disableClickTemporarily(this.binding.addButton);
                this.disableClickTemporarily(this.binding.closeButton);
                return;
            }
        }
        this.disableClickTemporarily(this.binding.listActionButton);
        this.disableClickTemporarily(this.binding.addButton);
        this.enableClickDelayed(this.binding.closeButton);
    }

    // Adds n, which may be negative, to the item's last quantity. A result below zero is never
    // saved; the product's items are reloaded instead, first under -1 and n2, then under n2 and
    // n3. For example 1 plus -2 gives -1 and nothing is written. Returns the adjusted item, or
    // null when none matches.
    private ShoppingItem adjustItemAmount(final double n, final Product product, final long n2, final long n3) {
        ShoppingItem item = repository.getItems().findItemByArticle(product, n2, n3);
        if (item != null) {
            item.setLastQuantity(item.getLastQuantity() + n);
            if (item.getLastQuantity() < 0.0) {
                repository.getItems().deleteByArticle(product, -1L, n2, (it) -> {pushOwnedItems(it);
                });
                repository.getItems().deleteByArticle(product, n2, n3, (it) -> {pushOwnedItems(it);
                });
            } else {
                repository.getItems().update(item);
                if (item.getOwnerUid() != null) {
                    ArrayList ownerUids = new ArrayList();
                    ownerUids.add(item.getOwnerUid());
                    syncSharedItems(ownerUids);
                }
            }
        }

        return item;
    }

    // Clickability drops at once so taps during the 200 ms delay are ignored; nothing here
    // restores it.
    private void disableClickTemporarily(View view) {
        view.setClickable(false);
        (new Handler(Looper.getMainLooper())).postDelayed(() -> {
            animateHide(view);
        }, 200L);
    }

    // Writes nothing without a signed-in user. One write goes to "my_list", then one per stored
    // list, reusing the same map with only uidList changed.
    private void saveListsToUsers(ArrayList list) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        HashMap values = new HashMap();
        values.put("uidOwnerList", user.getUid());
        values.put("uidList", "my_list");
        pushOwnedItemsTo(list, values);
        ArrayList lists = repository.getShoppingLists().getAllLists();
        Iterator iterator = lists.iterator();
        while (iterator.hasNext()) {
            ShoppingItem tmp = (ShoppingItem) iterator.next();
            values.put("uidList", tmp.getUid());
            pushOwnedItemsTo(list, values);
        }

    }

    // sheet.L1() runs before the purchase flow, even if launching then fails. Any exception is
    // shown as a message instead of propagating.
    private void sendInvitation(BottomSheetDialogFragment sheet, String id, String value) {
        sheet.dismiss();

        try {
            billingManager.launchPurchaseFlow(id, value);
        } catch (Exception e) {
            showMessage(e.getMessage());
        }

    }

    // With list type 1 a selected list gives listId = its id and tabId 0; otherwise the list id
    // goes into tabId. A first tap creates the item, and later taps add to it or remove it
    // depending on the tab.
    private void handleItemSelection(View rowView, ShoppingItem item) {
        if (this.getListType() != 1) {
            this.clearFocusedView();
        }

        long listId = -1;
        long tabId = -1;
        UserList singleUserList = null;
        if (getListType() == 1) {
            listId = this.currentList == null ? -1 : this.currentList.getId();
            tabId = this.currentList == null ? -1 : 0;
        } else {
            tabId = this.currentList == null ? -1 : this.currentList.getId();
        }

        // For any list type other than 1 listId stays -1, so the current user list is passed
        // whenever that type is shown or no list is selected.
        if (listId == -1) {
            singleUserList = currentUserList;
        }

        if (repository.getItems().findItemByArticle((Product) item.getOwner(), listId, tabId) == null) {
            // The promo banner and the one-second delayed confirm dialog appear only when
            // pref_user_type has been stored and is false.
            if (AppContext.ThemePrefs.hasPref(R.string.pref_user_type) && !AppContext.ThemePrefs.getBooleanPref(R.string.pref_user_type, false)) {
                showPromoBanner(false, 0);
                (new Handler(Looper.getMainLooper())).postDelayed(() -> {
                    showConfirmDialog();
                }, 1000L);
            }

            ShoppingItem newItem = this.createItem((Product) item.getOwner(), listId, tabId, singleUserList);
            item.setLastQuantity(newItem.getLastQuantity());
            if (getListType() == 1) {
                this.refreshList2();
            }

            // Items outside a list are flagged in cart; items within a list are hidden instead.
            if (listId == -1) {
                item.setInCart(true);
            } else {
                item.setHidden(true);
            }

            if (item.isArchived()) {
                return;
            }

            if (rowView == null) {
                return;
            }

            rowView.setOnClickListener((View.OnClickListener) null);
            rowView.findViewById(R.id.wrapper).animate().translationX(0.0F).setDuration(200L).start();
        } else {
            // Read as (neither navCloud nor navList) or type not 2. Only in the cloud or list tab
            // with list type 2 does a tap on an existing item reload it and slide it away;
            // everywhere else the tap adds one more unit.
            if (this.binding.bottomNavigation.getSelectedItemId() != R.id.navCloud && this.binding.bottomNavigation.getSelectedItemId() != R.id.navList || getListType() != 2) {
                if (this.binding.promoBanner.hintView.getVisibility() == 0) {
                    this.showPromoBanner(false, 2);
                }

                ShoppingItem foundItem = this.createItemWithQuantity((Product) item.getOwner(), listId, tabId, singleUserList, 1.0D);
                item.setLastQuantity(foundItem.getLastQuantity());
                if (this.getListType() == 1) {
                    this.refreshAdapterItem(item);
                }
            } else {
                repository.getItems().deleteByArticle((Product) item.getOwner(), listId, tabId, (it) -> {pushOwnedItems(it);});
                if (listId == -1) {
                    item.setInCart(false);
                } else {
                    item.setHidden(false);
                }

                if (item.isArchived()) {
                    return;
                }

                if (rowView == null) {
                    return;
                }

                View wrapper = rowView.findViewById(R.id.wrapper);

                int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
                wrapper.animate().translationX(-((float) screenWidth)).setDuration(200L).withEndAction(() -> clearViewAnimatorListener(wrapper)).start();
            }
        }

        // indexOf matches by equals, so the stored entry may be a different but equal instance; it
        // is replaced by the tapped one at the same position, keeping order.
        if (this.getListType() == 2) {
            int index = visibleItems.indexOf(item);
            if (index >= 0) {
                visibleItems.set(index, item);
            }
        }

    }

    // The flag is cleared before the dialog is built, so it appears once even if dismissed; true
    // tells showStartupDialogs to stop.
    private boolean showFirstRunDialog() {
        if (AppContext.ThemePrefs.getBooleanPref(R.string.pref_show_rates_dialog, false)) {
            AppContext.ThemePrefs.setBooleanPref(R.string.pref_show_rates_dialog, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(R.string.dialog_simple_confirmation_title)
                    .setTitle(R.string.toast_rate_app_message)
                    .setPositiveButton(R.string.mercury_auth_rate_app_positive, (dialog, which) -> {
                        onRateNowClicked(dialog, which);
                    }).setNegativeButton(R.string.check_right_button, (dialog, which) -> {
                        onFeedbackRateClicked(this, dialog, which);
                    }).setNeutralButton(R.string.later, (dialog, which) -> {
                        onRateLaterClicked(dialog, which);
                    }).setOnCancelListener(dialog -> {
                        onRateCancelled(dialog);
                    });
            builder.show();
            return true;
        } else {
            return false;
        }
    }

    private void refreshSelectedView() {
        this.updateViewVisibility(this.binding.bottomNavigation.getSelectedItemId(), this.getViewMode());
    }

    // Only success is handled; a failed update query does nothing.
    private void checkForUpdate() {
        AppUpdateManager updateManager = AppUpdateManagerFactory.create(this);
        updateManager.getAppUpdateInfo().addOnSuccessListener((info) -> {
            startUpdateIfAvailable(updateManager, info);
        });

    }

    // The deleted list becomes current and is switched to before removal, then currentList is
    // cleared.
    private void deleteSelectedList(Object switchItem, DialogInterface dialog, int which) {
        Purchase2 listToDelete = (Purchase2) switchItem;
        currentList = listToDelete;
        switchToList(listToDelete.getId());
        /*delete list here*/
        this.repository.getShoppingLists().deleteShoppingList(listToDelete, null);
        currentList = null;
        refreshSelectedView();
        //update in cloud
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {

            //update user invitation list
            HashMap updateUserList = new HashMap<>();
            // One entry per known uid, each mapped to null, sent together in a single call.
            for (Object uid : allUids) {
                updateUserList.put(uid + "/availableLists/" + listToDelete.getUid(), null);
            }
            FirebaseDatabase.getInstance().getReference().child("lists").child(firebaseUser.getUid()).child(listToDelete.getUid()).setValue(null);
            FirebaseDatabase.getInstance().getReference().child("users").child("Info").child(firebaseUser.getUid()).child("invited_users").updateChildren(updateUserList);
        }
        refreshList2();
        // Dismissed last, after local removal, cloud calls and refresh.
        dialog.dismiss();
    }

    // DatePicker months and GregorianCalendar months are both zero-based, so m passes through
    // unchanged; 0 is January. The time is local midnight of that day.
    private void setItemDate(ShoppingItem item, DatePicker picker, int y, int m, int d) {
        Calendar calendar = new GregorianCalendar(y, m, d);
        item.setLastUpdate(calendar.getTimeInMillis());
        this.repository.getItems().update(item);
        if (item.getOwnerUid() != null) {
            ArrayList<String> ownerUids = new ArrayList();
            ownerUids.add(item.getOwnerUid());
            this.syncSharedItems(ownerUids);
        }

        this.refreshList2();
    }

    // Clears the selection. When bottomSheet.o0() returns 3, the major action is also disabled and
    // greyed before the views refresh.
    private void resetSelection() {
        this.currentList = null;
        if (this.bottomSheet.getState() == 3) {
            TextView majorAction = this.findViewById(R.id.major_action);
            majorAction.setEnabled(false);
            majorAction.setTextColor(this.getResources().getColor(R.color.grey));
        }

        this.refreshSelectedView();
        this.refreshTabView();
        this.refreshList();
    }

    private void showDeleteDialog2() {
        (new MessageDialogBuilder(this, R.style.RatingsAlertDialog)).setMessage(R.string.rating_dialog_message).setTitle(R.string.rating_dialog_title).setPositiveButton(R.string.rate_now, (dialog, which) -> {
            onRateNowClicked(dialog, which);
        }).setNegativeButton(R.string.later, (dialog, which) -> {
            onRateNeverClicked(dialog, which);
        }).setOnCancelListener(dialog -> {
            onRateNotNow(dialog);
        }).show();
    }

    // Visibility values are View constants: 0 is VISIBLE, 8 is GONE. Tab type 3 leaves the toolbar
    // as is, and type 4 keeps the category toggle colour and title.
    private void updateViewVisibility(int selectedId, int tabType) {
        if (tabType != 3) {
            this.updateToolbarState(selectedId, false);
        }

        if (tabType != 4) {
            this.setToggleButtonColor(this.binding.categoryToggle, false);
            this.binding.categoryTitle.setText("");
        }

        if (selectedId == R.id.navMyList) {
            // Tab type 4 swaps the title bar and header actions for the category bar.
            if (tabType == 4) {
                this.binding.titleBar.setVisibility(8);
                this.binding.headerActions.setVisibility(8);
                this.binding.categoryBar.setVisibility(0);
            } else {
                this.binding.titleBar.setVisibility(0);
                this.binding.categoryBar.setVisibility(8);
                this.binding.headerActions.setVisibility(0);
            }

            this.binding.categoryToggle.setVisibility(0);
            this.binding.inviteButton.setVisibility(8);
            this.binding.inviteDivider.setVisibility(8);
            this.binding.secondaryBar.setVisibility(8);
            this.binding.listInfoBar.setVisibility(8);
            this.binding.defaultInfoBar.setVisibility(0);
        } else if (selectedId == R.id.navCart) {
            this.binding.titleBar.setVisibility(0);
            this.binding.categoryBar.setVisibility(8);
            this.binding.categoryToggle.setVisibility(8);
            this.binding.headerActions.setVisibility(0);
            this.binding.listInfoBar.setVisibility(8);
            this.binding.defaultInfoBar.setVisibility(0);
            this.updateBannerVisibility();
            // Invite shows in the cart only while no shared user list is open.
            if (this.currentUserList == null) {
                this.binding.inviteButton.setVisibility(0);
                this.binding.inviteDivider.setVisibility(0);
            } else {
                this.binding.inviteButton.setVisibility(8);
                this.binding.inviteDivider.setVisibility(8);
            }
        } else if (selectedId == R.id.navCloud || selectedId == R.id.navList) {
            this.binding.inviteButton.setVisibility(8);
            this.binding.inviteDivider.setVisibility(8);
            // In the list tab invite reappears once a list is selected; the cloud tab never shows
            // it.
            if (selectedId == R.id.navList && this.currentList != null) {
                this.binding.inviteButton.setVisibility(0);
                this.binding.inviteDivider.setVisibility(0);
            }

            this.binding.titleBar.setVisibility(0);
            this.binding.categoryBar.setVisibility(8);
            this.binding.categoryToggle.setVisibility(8);
            this.binding.headerActions.setVisibility(0);
            this.updateBannerVisibility();
            if (this.currentList == null) {
                this.binding.listInfoBar.setVisibility(8);
                this.binding.defaultInfoBar.setVisibility(0);
            } else {
                this.binding.listInfoBar.setVisibility(0);
                this.binding.defaultInfoBar.setVisibility(8);
            }
        }

    }

    // False without a signed-in user. In the cart, ownership means the current user with
    // "my_list", or the open user list's uid and checked list. In other tabs a list must be
    // selected, listed in cloudListIds and owned by the current user.
    private boolean isOwnedList(String ownerId, String listUid) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return false;
        } else {
            if (this.binding.bottomNavigation.getSelectedItemId() == R.id.navCart) {
                if (this.currentUserList == null) {
                    return user.getUid().equals(ownerId) && listUid.equals("my_list");
                } else {
                    return this.currentUserList.getUid().equals(ownerId) && this.currentUserList.getCheckedUidList().equals(listUid);
                }
            } else if (this.currentList == null) {
                return false;
            } else {
                if (!this.cloudListIds.contains(listUid)) {
                    return false;
                } else {
                    return user.getUid().equals(ownerId) && this.currentList.getUid().equals(listUid);
                }
            }
        }
    }

    private void setupAdsAndViews() {
        setupAdView();
        loadAdIfNeeded();
    }

    private void saveListsWithMap(HashMap map, ArrayList itemsUid) {
        pushOwnedItemsTo(itemsUid, map);

    }

    private boolean onItemMenuSelected(ShoppingItem item, Activity activity, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 1:
                // A date of 0 clears the item's date.
                item.setLastUpdate(0L);
                this.repository.getItems().update(item);
                if (item.getOwnerUid() != null) {
                    ArrayList<String> uidRequest = new ArrayList();
                    uidRequest.add(item.getOwnerUid());
                    this.syncSharedItems(uidRequest);
                }

                this.refreshList2();
                break;
            case 2:
                Calendar cal = new GregorianCalendar();
                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, (datePicker, y, m, d) -> {
                    this.setItemDate(item, datePicker, y, m, d);
                }, cal.get(1), cal.get(2), cal.get(5));
                datePickerDialog.show();
        }

        // Always consumes the click, including ids other than 1 and 2.
        return true;
    }

    // Unsigned users only get a sign-in prompt.
    private void openUsersScreen() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null) {
            //show dialog to sign in
            (new MessageDialogBuilder(this, R.style.RatingsAlertDialog)).setTitle(R.string.dialog_invite_users_signin_title).
                    setMessage(R.string.dilog_invite_users_signin_message)
                    .setPositiveButton(R.string.ok_signin, (dialog, which) -> {
                        onSignInRetry(dialog, which);
                    }).setNegativeButton(android.R.string.cancel, null)
                    .show();

            return;
        }

        //check if we have permit to invite more users
        if (this.cloudEnabled != null && this.cloudEnabled) {
            if (this.currentList != null && !this.cloudListIds.contains(this.currentList.getUid())) {
                // Blocks inviting on a list not yet in cloudListIds once the size reaches one more
                // than the count of the user's own uid entry. Holding only the user's uid (size 1,
                // limit 2) passes, while the uid plus one list (size 2) shows the subscribe
                // dialog.
                if ((this.cloudListIds.contains(firebaseUser.getUid()) ? 1 : 0) + 1 <= this.cloudListIds.size()) {
                    (new MessageDialogBuilder(this, R.style.RatingsAlertDialog)).setTitle(R.string.dialog_invite_users_subscribe_title).setMessage(R.string.label_no_subscription_limit).setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        onRestoreSubscriptionClicked(dialog, which);
                    }).setNegativeButton(android.R.string.cancel, null).show();

                    return;
                }
            }
        }

        Intent intent = new Intent(this, UsersActivity.class);
        // No selected list sends "my_list" and id -1; otherwise getNameParts() must hold at least
        // two parts.
        intent.putExtra("uid_list", this.currentList == null ? "my_list" : this.currentList.getUid());
        intent.putExtra("id_list", this.currentList == null ? -1L : this.currentList.getId());
        intent.putExtra("name_list", this.currentList == null ? "my_list" : this.currentList.getNameParts()[1]);
        this.startActivityForResult(intent, 103);
    }

    private void showCustomDialog() {
        View customView = this.getLayoutInflater().inflate(R.layout.dialog_purchase_affiliate_code, null);
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(R.string.ok_enter_code, (dialog, which) -> openThemesScreen(this, dialog, which))
                        .setView(customView);
        builder.show();
    }

    // Upgrade shows when authHelper is null or a banner exists. Sync shows only when both articles
    // and categories are empty and the database is not ready.
    private void updateMenuVisibility() {
        if (this.authHelper == null || this.adView != null) {
            this.binding.toolbar.getMenu().findItem(R.id.action_upgrade).setVisible(true);
        } else {
            this.binding.toolbar.getMenu().findItem(R.id.action_upgrade).setVisible(false);
        }

        if (this.repository.getArticles().countArticles() != 0
                || this.repository.getCategories().countCategories() != 0
                || this.repository.getDatabase().isOpen()) {
            this.binding.toolbar.getMenu().findItem(R.id.action_sync).setVisible(false);
        } else {
            this.binding.toolbar.getMenu().findItem(R.id.action_sync).setVisible(true);
        }
    }

    // "connectivity" is the CONNECTIVITY_SERVICE name; a connecting network counts as connected.
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService("connectivity");
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    // Builds the banner only once while adView is null. The container is emptied first so only
    // this banner is in it.
    private void setupAdView() {
        if (this.adView == null) {
            this.adView = new AdView(this);
            this.binding.adContainer.removeAllViews();
            this.binding.adContainer.addView(this.adView);
            this.adView.setAdSize(this.getAdSize());
            this.adView.setAdUnitId(this.getString(R.string.BANNER_AD_UNIT_ID));
            this.adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    MainActivity.this.adLoading2 = false;
                    // until an ad has loaded once, about one failure in five shows the promo button
                    if (!MainActivity.this.isBusy && (int) (Math.random() * 5.0) + 1 == 1) {
                        MainActivity.this.binding.adPlaceholder.promoButton.setVisibility(View.VISIBLE);
                        MainActivity.this.binding.adPlaceholder.promoButton.setOnClickListener((view) -> this.onPromoClicked(view));
                    } else {
                        MainActivity.this.binding.adPlaceholder.promoButton.setVisibility(View.GONE);
                    }

                }

                private void onPromoClicked(View view) {
                    MainActivity.this.startSignInFlow();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    MainActivity.this.adLoading2 = false;
                    // Set once an ad has loaded, so later failures always hide the promo button.
                    MainActivity.this.isBusy = true;
                    MainActivity.this.binding.adPlaceholder.promoButton.setVisibility(View.GONE);
                }
            });
            // Both flags are reset before load so the listener sees a fresh attempt; adLoading2
            // stays true until either callback fires.
            this.adLoading2 = true;
            this.isBusy = false;
            this.adView.loadAd((new AdRequest.Builder()).build());
        }

    }

    private void storeListMap(HashMap map, ArrayList itemsUid) {
        pushOwnedItemsTo(itemsUid, map);

    }

    // Every item of the list gets the same midnight timestamp as the list itself.
    private void setListDate(Purchase2 list, DatePicker picker, int y, int m, int d) {
        Calendar calendar = new GregorianCalendar(y, m, d);
        for (ShoppingItem listItem : (ArrayList<ShoppingItem>) this.repository.getItems().getItems(list.getId(), false)) {
            listItem.setLastUpdate(calendar.getTimeInMillis());
            this.repository.getItems().update(listItem);
        }

        list.setDatePurchase(calendar.getTimeInMillis());
        this.repository.getShoppingLists().updateShoppingList(list);
        refreshList2();
    }

    private void showPopupMenu(View anchor) {
        int fragmentId = this.binding.bottomNavigation.getSelectedItemId();
        PopupMenu popupMenu = new PopupMenu(this, anchor, Gravity.END);
        boolean devMode = AppContext.ThemePrefs.getBooleanPref(R.string.pref_developer, false);
        SpannableStringBuilder titleShowAsHeader = new SpannableStringBuilder();
        titleShowAsHeader.append(this.getString(R.string.label_show_as));
        // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, covering the whole header text.
        titleShowAsHeader.setSpan(new ForegroundColorSpan(this.resolveThemeColor(R.attr.colorOnSecondary, R.color.white)), 0, titleShowAsHeader.length(), 33);
        Menu showAsMenu = popupMenu.getMenu().addSubMenu(R.string.label_show_as).setHeaderTitle(titleShowAsHeader);
        // List view and large fonts both mean view mode 1 and are told apart by pref_larger_font.
        showAsMenu.add(1, 12, 0, this.getString(R.string.label_view_as_list)).setChecked(this.getViewMode() == 1 && !AppContext.ThemePrefs.getBooleanPref(R.string.pref_larger_font, false));
        showAsMenu.add(1, 17, 0, R.string.large_fonts).setChecked(this.getViewMode() == 1 && AppContext.ThemePrefs.getBooleanPref(R.string.pref_larger_font, false));
        showAsMenu.add(1, 15, 0, this.getString(R.string.simple_text)).setChecked(this.getViewMode() == 2);
        // Group 1 is checkable with one choice only.
        showAsMenu.setGroupCheckable(1, true, true);

        if (fragmentId == R.id.navMyList || fragmentId == R.id.navCart || this.currentList != null) {
            SpannableStringBuilder builderListHeader = new SpannableStringBuilder();
            builderListHeader.append(this.getString(R.string.label_actions));
            builderListHeader.setSpan(new ForegroundColorSpan(this.resolveThemeColor(R.attr.colorOnSecondary, R.color.white)), 0, builderListHeader.length(), 33);
            Menu gotListMenu = popupMenu.getMenu().addSubMenu(R.string.label_actions).setHeaderTitle(builderListHeader);
            gotListMenu.add(0, 1, 0, R.string.label_mark_all_checked);
            gotListMenu.add(0, 2, 0, R.string.label_mark_all_unchecked);
            // Add checked to demand shows only in developer mode outside the My List tab.
            gotListMenu.add(0, 3, 0, R.string.label_add_checked_to_demand)
                    .setVisible(devMode && this.binding.bottomNavigation.getSelectedItemId() != R.id.navMyList);
        }

        if (fragmentId == R.id.navCart || this.currentList != null) {
            // outside the cart a list is reached here only when one is selected
            String titleList = this.getString(fragmentId != R.id.navCart && this.currentList.getType() != 0 ? R.string.label_view_as_list : 2131886522);
            SpannableStringBuilder builderList = new SpannableStringBuilder();
            builderList.append(titleList);
            builderList.setSpan(new ForegroundColorSpan(this.resolveThemeColor(R.attr.colorOnSecondary, R.color.white)), 0, builderList.length(), 33);
            Menu listMenu = popupMenu.getMenu().addSubMenu(titleList).setHeaderTitle(builderList);
            // Holds in the cart or for a list of type 0, and picks the labels of items 4 to 6.
            boolean defaultListType = fragmentId == R.id.navCart || this.currentList != null && this.currentList.getType() == 0;
            listMenu.add(0, 4, 0, defaultListType ? 2131886126 : 2131886114);
            listMenu.add(0, 5, 0, defaultListType ? 2131886124 : 2131886542);
            listMenu.add(0, 6, 0, 2131886546).setVisible(defaultListType);
        }

        MenuItem miEditLayout = popupMenu.getMenu().add(0, 16, 0, R.string.title_layout_editor_menu);
        miEditLayout.setVisible(fragmentId == R.id.navCart || this.currentList != null);
        MenuItem miSelectItems = popupMenu.getMenu().add(0, 7, 0, this.getString(this.selectionMode ? R.string.done_select_prompt : R.string.select_items));
        miSelectItems.setVisible(fragmentId == R.id.navCart || fragmentId == R.id.navMyList || this.currentList != null && (fragmentId == R.id.navCloud || fragmentId == R.id.navList));
        MenuItem miMakeOffline = popupMenu.getMenu().add(0, 8, 0, R.string.label_make_offiline);
        miMakeOffline.setVisible((fragmentId == R.id.navCloud || fragmentId == R.id.navList) && this.currentList != null);
        MenuItem miQuickAccess = popupMenu.getMenu().add(0, 9, 0, R.string.label_quick_filter_options);
        miQuickAccess.setVisible(fragmentId == R.id.navMyList);
        MenuItem miDeleteAll = popupMenu.getMenu().add(0, 10, 0, R.string.label_delete_all);
        // Delete all is offered only in My List when articles and categories are both empty.
        miDeleteAll.setVisible(fragmentId == R.id.navMyList && this.repository.getArticles().countArticles() == 0 && this.repository.getCategories().countCategories() == 0);
        MenuItem miOrder = popupMenu.getMenu().add(0, 11, 0, fragmentId == R.id.navCloud ? R.string.mark_order_prompt : R.string.sort_order);
        // Sort order shows in the cloud or list tab only while no list is selected.
        miOrder.setVisible((fragmentId == R.id.navCloud || fragmentId == R.id.navList) && this.currentList == null);
        popupMenu.getMenu().add(0, 13, 0, R.string.item_group_by);
        popupMenu.getMenu().add(0, 14, 0, R.string.backup_data);
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener((menuItem) -> {
            // fragmentId is captured when the menu is built, so the handler sees the tab as it was
            // when opened.
            return this.handleSelectionMenu(fragmentId, this, menuItem);
        });
    }

    // If the consent update succeeds, the consent form is shown; if it fails, the result is passed
    // to discardResult.
    private void requestConsent() {
        ConsentRequestParameters build = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        MainActivity activity = this;
        calendarHelper = UserMessagingPlatform.getConsentInformation(this);
        calendarHelper.requestConsentInfoUpdate(this, build, () -> showConsentForm(activity), MainActivity::discardResult);
    }

    // An interstitial is loaded once, and only while shared lists exist. When there are none, it
    // is dropped.
    private void loadAdIfNeeded() {
        if (userLists.size() > 0) {
            if (interstitialAd == null)
                loadInterstitialAd();
        } else {
            interstitialAd = null;
        }
    }

    private void restoreLists(HashMap hashMap, ArrayList arrayList) {
        pushOwnedItemsTo(arrayList, hashMap);
    }

    // Item 1 clears the date, setting it to 0, on every item of the list and on the list itself,
    // then refreshes. Item 2 picks a new date, starting from today. Calendar.MONTH is zero-based,
    // as DatePickerDialog expects. Any other id does nothing but is still reported as handled.
    private boolean handleItemMenu(Purchase2 srcList, Activity menuItem, MenuItem mi) {
        switch (mi.getItemId()) {
            case 1:
                List<ShoppingItem> itemsArray;
                itemsArray = repository.getItems().getItemsForList(srcList.getId(), false);
                for (ShoppingItem temp : itemsArray) {
                    temp.setLastUpdate(0);
                    repository.getItems().update(temp);
                }
                srcList.setDatePurchase(0);
                repository.getShoppingLists().update(srcList);
                refreshList2();
                break;

            case 2:
                // Get current date by calender
                final Calendar c = new GregorianCalendar();
                MainActivity activity = this;
                DatePickerDialog datePickerDialog = new DatePickerDialog(menuItem, (view, year, month, day) -> activity.setListDate(srcList, view, year, month, day), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                break;
        }
        return true;
    }

    private void showListItems(long index) {
        shareList(repository.getItems().getItemsForList(index, false));
    }

    // Each widget stores its list id under "widget_list_<widgetId>", and "invalid_uid" means no
    // list is bound. If that id is one of the cloud list ids, it is mirrored under
    // "widget_list_sync_cloud_<widgetId>"; otherwise the mirror is removed. For example, widget 7
    // bound to "abc", where "abc" is a cloud list, gets widget_list_sync_cloud_7 = "abc". All
    // edits are applied once after the loop, and each widget is refreshed inside the loop, before
    // that apply.
    private void refreshWidgets() {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(AppContext.getInstance());
        int[] allWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(AppContext.getInstance().getPackageName(), WidgetList.class.getCanonicalName()));
        SharedPreferences.Editor filePref = PreferenceHelper.getPrefs(AppContext.getInstance()).edit();

        for (int widgetId : allWidgetIds) {
            String listId = PreferenceHelper.getPrefs(AppContext.getInstance()).getString("widget_list_" + widgetId, "invalid_uid");
            if (listId.equals("invalid_uid") || !cloudListIds.contains(listId)) {
                filePref.remove("widget_list_sync_cloud_" + widgetId);
            } else {
                filePref.putString("widget_list_sync_cloud_" + widgetId, listId);
            }
            WidgetList.refreshWidget(AppContext.getInstance(), widgetManager, widgetId);
        }
        filePref.apply();
    }

    // Only counts when sync is enabled. The note holds the image id, and notes that are empty or
    // contain "icon" never count as cached. The lookup key is "<id>.jpg".
    private boolean hasCachedImage(ShoppingItem item) {
        if (item != null && repository != null && repository.getDatabase() != null && repository.getDatabase().isSyncEnabled()) {
            String imageId = item.getNote();
            if (imageId == null || imageId.isEmpty() || imageId.contains("icon"))
                return false;

            if (repository.getSettings() == null)
                return false;

            return repository.getSettings().find(imageId + ".jpg") != null;
        }
        return false;
    }

    // The full resource name is the preference key. An unknown id gives false instead of throwing.
    private boolean isPreferenceSet(int resId) {
        SharedPreferences pref = PreferenceHelper.getPrefs(AppContext.getInstance());
        String resourceName;
        try {
            resourceName = getResources().getResourceName(resId);
        } catch (Exception ignored) {
            return false;
        }
        return pref.getBoolean(resourceName, false);
    }

    // Token 202 imports the named file. Any other token writes a new zip named with a timestamp to
    // the second, so two backups made in the same second share one name and the second overwrites
    // the first. If the file cannot be opened, the error is only printed and no backup is written.
    private void handleBackupPath(int dialogToken, String dir, String filename) {
        if (dialogToken == 202) {
            File fin = new File(dir, filename);
            restoreFromArchive(fin);
        } else {
            File path = new File(dir, "mylist_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date()) + ".zip");
            try {
                exportBackup(new FileOutputStream(path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void onListChosen(Purchase2 srcList, DialogInterface dialogInterface, int which) {
        binding.bottomNavigation.setSelectedItemId(R.id.menuTodo);
        applyCurrentList(srcList);
    }

    // Selecting the button switches to mode 4. Deselecting it clears the search text and goes back
    // to mode 1 on the bought tab; elsewhere it goes to mode 2 when the stats-replace preference
    // is set, otherwise mode 1. The mode must be set before the refresh below.
    private void toggleFilterButton(ImageButton button) {
        setToggleButtonColor(button, !button.isSelected());
        if (button.isSelected()) {
            setViewMode(4);
        } else {
            binding.searchField.setText("");
            if (binding.bottomNavigation.getSelectedItemId() == R.id.menuBought) {
                setViewMode(1);
            } else {
                setViewMode(AppContext.ThemePrefs.getBooleanPref(R.string.key_pref_stats_replace, false) ? 2 : 1);
            }
        }
        refreshListForSelection();
    }

    // The flag is cleared before the dialog opens, so the notice shows at most once for each time
    // it is set.
    private boolean showPendingNotice() {
        if (isListening) {
            isListening = false;
            MainActivity activity = this;
            new MessageDialogBuilder(this, R.style.AlertDialogErrorNotice)
                    .setMessage(getString(R.string.no_more_speech, AppContext.getThemeName(themeId)))
                    .setPositiveButton(R.string.new_permission, (dialog, which) -> activity.openThemesScreen(activity, dialog, which))
                    .setNegativeButton(R.string.cancel_permission, null)
                    .show();
            return true;
        }
        return false;
    }

    // Returns true only when recording is already granted. Otherwise it either asks for the
    // permission or sends the user to settings, and returns false, so the caller stops and the
    // user has to start again once access is granted.
    private boolean checkAudioPermission() {
        MainActivity mainActivity;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
            return true;

        if (!audioPermissionAsked || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
            audioPermissionAsked = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
        } else {
            mainActivity = this;
            new MessageDialogBuilder(mainActivity, R.style.AlertDialogErrorNotice)
                    .setMessage(getString(R.string.no_recording_permission) + "\n" + getString(R.string.no_settings))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> openAppSettings(dialog, which))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
        return false;
    }

    private void onDismissClicked(DialogInterface d, int id) {
        signOutAndReset();
        d.dismiss();
    }

    // Remote update and config checks run only after a successful task.
    private static void onSyncFinished(Task task) {
        if (task.isSuccessful()) {
            AppContext.getInstance().checkRemoteUpdate();
            AppContext.getInstance().syncRemoteConfig();
        }
    }

    private void onRetryClicked(DialogInterface d, int id) {
        syncUserLists();
    }

    // The avatar panel is closed first. The method does nothing for list type 1 or view mode 3. On
    // the bought tab, view mode 1 adds a category and modes 2 and 4 add an article. On other tabs,
    // a new list or template is only created when no list is open and the to-buy tab is not
    // selected; otherwise the button just closes the drawer.
    private void addNewEntry() {
        if (binding.avatarPanel.container.getVisibility() == View.VISIBLE)
            updateAvatarPanel(false);

        if (getListType() == 1 || getViewMode() == 3)
            return;

        if (binding.bottomNavigation.getSelectedItemId() == R.id.menuBought) { //addcategory addproduct
            TextEditFragment editNameDialog;
            Bundle args;
            MainActivity activity;
            if (getViewMode() == 1) {
                editNameDialog = new TextEditFragment();
                args = new Bundle();
                args.putString(getString(R.string.text_hint), getString(R.string.add_category));
                activity = this;
                editNameDialog.setListener(new TextEditFragment.TextListener() {
                    @Override
                    public void onSave(String name) {
                        // Category names must be unique. A duplicate shows an error instead of
                        // inserting. Categories are also uploaded, while articles below are only
                        // inserted locally.
                        if (repository.getCategories().findByName(name) == null) {
                            Category category = new Category();
                            // Each channel is (int)(random * 255), so it falls in 0..254.
                            category.setColor(Color.rgb((int) (Math.random() * 255), (int) (Math.random() * 255), (int) (Math.random() * 255)));
                            category.setName(name);
                            category.setNameSearch(name.toLowerCase());
                            repository.getCategories().insert(category);
                            repository.getCategories().upload(category);
                            refreshList2();
                            binding.indexList.scrollToPosition(0);
                        } else {
                            new MessageDialogBuilder((Activity) activity, R.style.AlertDialogErrorNotice).setMessage(getResources().getString(R.string.already_exists, name)).setPositiveButton(android.R.string.ok, null).show();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                editNameDialog.setArguments(args);
                editNameDialog.show(getSupportFragmentManager(), null);
            } else if (getViewMode() == 2 || getViewMode() == 4) {
                editNameDialog = new TextEditFragment();
                args = new Bundle();
                args.putString(getString(R.string.text_hint), getString(R.string.add_article));
                activity = this;
                editNameDialog.setListener(new TextEditFragment.TextListener() {
                    @Override
                    public void onSave(String name) {
                        if (repository.getArticles().findByName(name) == null) {
                            Product product = new Product();
                            product.setName(name);
                            product.setNameSearch(name.toLowerCase());
                            repository.getArticles().insert(product);
                            refreshList2();
                        } else {
                            new MessageDialogBuilder((Activity) activity, R.style.AlertDialogErrorNotice).setMessage(getResources().getString(R.string.already_exists, name)).setPositiveButton(android.R.string.ok, null).show();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                editNameDialog.setArguments(args);
                editNameDialog.show(getSupportFragmentManager(), null);
            }
        } else { // add list or template
            if (binding.bottomNavigation.getSelectedItemId() == R.id.menuToBuy || currentList != null) {
                closeDrawer();
            } else {
                TextEditFragment sheet = new TextEditFragment();
                Bundle args = new Bundle();
                int resTitle = binding.bottomNavigation.getSelectedItemId() == R.id.menuTemplate ? R.string.add_template : R.string.add_list;
                args.putString(getString(R.string.text_hint), getString(resTitle));
                sheet.setListener(new TextEditFragment.TextListener() {
                    @Override
                    public void onSave(String name) {
                        Purchase2 list = new Purchase2();
                        list.setName(name);
                        list.setNameSearch(name.toLowerCase());
                        // Type 1 marks a template and type 0 a normal list. The same values are
                        // checked elsewhere through getListType.
                        if (binding.bottomNavigation.getSelectedItemId() == R.id.menuTemplate)
                            list.setType(1);
                        else
                            list.setType(0);

                        repository.getShoppingLists().insertShoppingList(list);
                        refreshList2();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                sheet.setArguments(args);
                sheet.show(getSupportFragmentManager(), null);
            }
        }
    }

    // From API 30 on, this returns true without any check. Below that, both read and write must be
    // granted, and the app folder is then created. mkdir makes one level only, directly under
    // external storage. Request code 0 is also used by the audio request.
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= 30) return true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            File path = new File(appDirectory);
            if (!path.exists()) path.mkdir();
            return true;
        }
        if (!storagePermissionAsked || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            storagePermissionAsked = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        } else {
            MainActivity mainActivity = this;
            new MessageDialogBuilder(mainActivity, R.style.AlertDialogErrorNotice)
                    .setMessage(getString(R.string.no_storage_permission) + "\n" + getString(R.string.no_settings))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> openPermissionSettings(dialog, which))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
        return false;
    }

    private void scheduleRefresh() {
        refreshList2();
    }

    private static void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    // While the share button is selected, the header is removed. Otherwise a header is added on
    // the to-buy tab or when a list is open. The hasHeader check keeps repeated calls from
    // stacking extra headers.
    private void updateAdapterActions(int oldList) {
        SectionedCardAdapter adapter = (SectionedCardAdapter) binding.indexList.getAdapter();
        if (adapter == null) return; // no adapter it's currently connected

        if (binding.shareButton.isSelected()) {
            adapter.clearFooter();
            adapter.setHeaderClickListener(null);
            adapter.notifyItemRemoved(adapter.getItemCount() - 1);
            return;
        }

        if (oldList == R.id.menuToBuy || currentList != null) {
            if (!adapter.hasFooter()) {
                adapter.setFooterLayout(R.layout.header_card);
                MainActivity activity = this;
                adapter.setHeaderClickListener(view -> activity.onHeaderClicked(view));
            }
        }
    }

    private void onConfirmClearAll(DialogInterface d, int id) {
        openUserList(null);
    }

    private void showArticleEditor(ShoppingItem item) {
        if (item.getOwner() instanceof Product) {
            if (indexOnLeft) hideKeyboard();
            Product storedProduct = (Product) item.getOwner();
            int menuId = binding.bottomNavigation.getSelectedItemId();
            String articleName;
            if (menuId == R.id.menuToBuy) {
                articleName = item.isInCart() ? item.getNameParts()[1] : "";
            } else if ((menuId == R.id.menuTemplate || menuId == R.id.menuTodo) && item.isHidden()) {
                articleName = item.getNameParts()[1];
            } else {
                articleName = "";
            }
            if (articleName.isEmpty()) articleName = storedProduct.getNameParts()[1];
            ItemListSheet dialog = new ItemListSheet();
            Bundle args = new Bundle();
            args.putString("name_article", articleName);
            dialog.setArguments(args);
            MainActivity activity = this;
            dialog.setListener(category -> activity.applyItemSelection(storedProduct, dialog, category));
            dialog.show(getSupportFragmentManager(), ItemListSheet.class.getSimpleName());
        }
    }

    // currentList is dereferenced without a check, so callers must make sure a list is open.
    // Result code 102 identifies the reply from the recipe screen.
    private void openRecipeEditor() {
        if (getListType() == 1 || getViewMode() == 3)
            return;

        Intent myIntent = new Intent(this, RecipeActivity.class);
        myIntent.putExtra("id_recipe", currentList.getIdRecipeLocale());
        myIntent.putExtra("recipe", currentList.getRecipe());
        myIntent.putExtra("recipe_name", currentList.getNameParts()[1]);
        startActivityForResult(myIntent, 102);
    }

    // The first-use flag is cleared before the dialog opens, so the tip appears only once even if
    // the dialog is dismissed.
    private boolean showFirstUseTip() {
        MainActivity activity;
        if (AppContext.ThemePrefs.getBooleanPref(R.string.key_is_first_use, false)) {
            AppContext.ThemePrefs.setBooleanPref(R.string.key_is_first_use, false);
            activity = this;
            new MessageDialogBuilder(this, R.style.AlertDialogErrorNotice)
                    .setTitleRes(R.string.activate_speech)
                    .setMessage(R.string.google_app)
                    .setPositiveButton(R.string.go_store, (dialog, which) -> activity.openAppStoreListing(dialog, which))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return true;
        }
        return false;
    }

    // With sync on, the sync warning comes first and its OK button carries on the delete.
    // Otherwise the delete warning is shown directly.
    private void checkBeforeDelete() {
        if (repository.getDatabase().isSyncEnabled()) {
            MainActivity activity = this;
            new MessageDialogBuilder(this, R.style.AlertDialogErrorNotice)
                    .setMessage(getString(R.string.sync_warning))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.onDeleteConfirmed2(dialog, which))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            showDeleteWarning();
        }
    }

    // On focus, the row is scrolled to a 200 px offset and the shared input bar shows the current
    // text, or "0.00" when it is empty. On blur, the value is normalized with "0" as the fallback
    // and written both to the item and to its Product, so the article keeps the last price for
    // later use. The owner is assumed to be a Product. The owner uid goes through history for
    // syncing, and history is emptied straight after so the next edit starts fresh.
    private void onPriceFocusChanged(int position, EditText ignoredEditText, ShoppingItem item, View view, boolean focused) {
        if (focused) {
            ((StaggeredGridLayoutManager) binding.indexList.getLayoutManager()).scrollToPositionWithOffset(position, 200);
            binding.toolbar.inputBar.setVisibility(View.VISIBLE);
            binding.toolbar.valueText.setText(((EditText) view).getText().toString().isEmpty() ? "0.00" : ((EditText) view).getText().toString());
            binding.toolbar.valueText.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        } else {
            if (!ignoredEditText.isFocused()) binding.toolbar.inputBar.setVisibility(View.GONE);
            String valueString = AppContext.normalizeDecimal(((TextView) view).getText().toString(), "0");
            item.setLastPrice(Double.parseDouble(valueString));
            repository.getItems().update(item);
            ((EditText) view).setText(quantityFormat.format(item.getLastPrice()));
            ((Product) item.getOwner()).setLastPrice(Double.parseDouble(valueString));
            repository.getArticles().update((Product) item.getOwner());
            if (item.getOwnerUid() != null) {
                history.add(item.getOwnerUid());
            }
            syncSharedItems(history);
            history.clear();
            MainActivity activity = this;
            // The refresh is posted rather than called directly, so the list rebuilds after this
            // focus callback returns and not while the edited view is still in use.
            new Handler(Looper.getMainLooper()).post(() -> activity.scheduleRefresh());
        }
    }

    // The view is set to GONE only after the 300 ms shrink ends, so it stops taking up layout
    // space without cutting the animation short.
    private static void animateHide(View view) {
        view.animate().scaleX(0).scaleY(0).setDuration(300).withEndAction(() -> hideView(view)).start();
    }

    private void onReloadClicked(DialogInterface d, int id) {
        syncUserLists();
    }

    // Returns early without recording permission, so the user has to start voice input again after
    // granting it.
    private void startVoiceInput() {
        hideKeyboard();
        if (!checkAudioPermission()) return;

        if (AppContext.getInstance().isSpeechRecognitionAvailable()) {
            setLanguageIdle();
            binding.errorState.container.setVisibility(View.VISIBLE);
            closeDrawer();
        } else {
            MainActivity activity = this;
            new MessageDialogBuilder(this, R.style.AlertDialogErrorNotice)
                    .setTitleRes(R.string.install_app)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.openGoogleSearchStore(dialog, which))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    // 8388613 is Gravity.END, the drawer on the trailing side.
    private void closeDrawer() {
        binding.drawerLayout.openDrawer(8388613, true);
    }

    // Returns true when the sync warning was shown, and the caller should stop because the dialog
    // then continues the flow. Returns false when sync is off.
    private boolean checkBeforeLogout() {
        if (repository.getDatabase().isSyncEnabled()) {
            MainActivity activity = this;
            new MessageDialogBuilder(this, R.style.AlertDialogErrorNotice)
                    .setMessage(getString(R.string.sync_warning))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.onDismissClicked(dialog, which))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return true;
        }
        return false;
    }

    private void onRefreshTick() {
        refreshList2();
    }

    // The current list is set first so that both loaders work against it.
    private boolean onListMenuItem(Purchase2 target, MenuItem mi) {
        switch (mi.getItemId()) {
            case 1:
                applyCurrentList(target);
                loadItemsForList(target.getId());
                break;

            case 2:
                applyCurrentList(target);
                loadItemsForFolder(target.getId());
                break;
        }
        return true;
    }

    private void onUserListConfirmed(UserList srcList, DialogInterface dialog, int which) {
        openUserList(srcList);
    }

    // Does nothing when no list is open. A null ad view is passed on as ads removed.
    private void showIconPicker(ImageView imageView) {
        if (currentList == null) return;

        hideKeyboard();
        IconPickerSheet iconDialog = new IconPickerSheet();
        Bundle args = new Bundle();
        args.putBoolean("removedAds", adView == null);
        args.putString("itemName", currentList.getNameParts()[1]);
        args.putString("iconName", currentList.getIconName());
        args.putString("iconNameCloud", "");
        args.putString("uid", currentList.getUid());
        iconDialog.setArguments(args);
        MainActivity activity = this;
        iconDialog.setIconListener(iconResId -> activity.loadIconInto(imageView, iconResId));
        iconDialog.show(getSupportFragmentManager(), null);
    }

    // The view becomes clickable at once, and its entry animation starts 200 ms later.
    private void enableClickDelayed(View view) {
        view.setClickable(true);
        new Handler(Looper.getMainLooper()).postDelayed(() -> animateViewIn(view), 200);
    }

    private void showDeleteWarning() {
        MainActivity activity = this;
        new MessageDialogBuilder(this, R.style.AlertDialogErrorNotice)
                .setTitleRes(R.string.delete_warning)
                .setTitleColor(getResources().getColor(android.R.color.holo_red_dark))
                .setPositiveButton(R.string.delete, (dialog, which) -> activity.onConfirmClear(dialog, which))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    // Same flow as the price field, but for quantity. The bar stays visible when focus moves
    // straight to the sibling field, so tabbing between price and quantity does not make it
    // flicker.
    private void onQuantityFocusChanged(int position, EditText ignoredEditText, ShoppingItem item, View view, boolean focused) {
        if (focused) {
            ((StaggeredGridLayoutManager) binding.indexList.getLayoutManager()).scrollToPositionWithOffset(position, 200);
            binding.toolbar.inputBar.setVisibility(View.VISIBLE);
            binding.toolbar.valueText.setText(((EditText) view).getText().toString().isEmpty() ? "0.00" : ((EditText) view).getText().toString());
            binding.toolbar.valueText.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        } else {
            if (!ignoredEditText.isFocused()) binding.toolbar.inputBar.setVisibility(View.GONE);
            String valueString = AppContext.normalizeDecimal(((TextView) view).getText().toString(), "0");
            item.setLastQuantity(Double.parseDouble(valueString));
            repository.getItems().update(item);
            ((EditText) view).setText(priceFormat.format(item.getLastQuantity()));
            ((Product) item.getOwner()).setLastQuantity(Double.parseDouble(valueString));
            repository.getArticles().update((Product) item.getOwner());
            if (item.getOwnerUid() != null) {
                history.add(item.getOwnerUid());
            }
            syncSharedItems(history);
            history.clear();
            MainActivity activity = this;
            new Handler(Looper.getMainLooper()).post(() -> activity.onRefreshTick());
        }
    }

    private boolean onItemMenuSelected(Purchase2 target, MenuItem mi) {
        switch (mi.getItemId()) {
            case 1:
                showCopyListDialog(target);
                break;

            case 2:
                binding.bottomNavigation.setSelectedItemId(R.id.menuToBuy);
                refreshItemsOfList(target.getId());
                break;
        }
        return true;
    }

    private void onDismissReset(DialogInterface d, int id) {
        syncUserLists();
    }

    // Menu ids are assigned in one run across all owners, starting at 1 because -1 is the title
    // entry, and each id maps to "ownerIndex:listKey". For example, owner 0 with two lists gets
    // ids 1 and 2 ("0:kA", "0:kB"), and owner 1's first list gets id 3 ("1:kC"). The listener
    // decodes this map, so the numbering and the key format must stay in step with it. Nothing is
    // shown when there are no shared lists, and with the default flag of 2 the menu only opens on
    // the to-buy tab.
    private void showListPopup(View view) {
        if (userLists.size() == 0) return;

        // 8388611 is Gravity.START, so the popup lines up with the leading edge of the anchor.
        PopupMenu popup = new PopupMenu(this, view, 8388611);
        int categoryFlag = AppContext.ThemePrefs.getIntPref(R.string.key_show_categories, 2);
        if (categoryFlag == 1) {
            popup.getMenu().add(0, -1, 0, getString(R.string.shared_to_me));
        } else {
            if (binding.bottomNavigation.getSelectedItemId() != R.id.menuToBuy) return;
            popup.getMenu().add(0, -1, 0, getString(R.string.my_lists));
        }
        int itemCount = 1;
        HashMap indexAndArticleName = new HashMap();
        for (int i = 0; i < userLists.size(); i++) {
            SpannableStringBuilder builderMenuItem = new SpannableStringBuilder();
            builderMenuItem.append(((UserList) userLists.get(i)).getOwner_name());
            builderMenuItem.setSpan(
                    new ForegroundColorSpan(resolveThemeColor(R.attr.themeColor, R.color.ocean)),
                    0, builderMenuItem.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            Menu subMenu = popup.getMenu().addSubMenu(((UserList) userLists.get(i)).getOwner_name()).setHeaderTitle(builderMenuItem);
            for (Map.Entry<String, String> entry : ((UserList) userLists.get(i)).getUidLists().entrySet()) {
                indexAndArticleName.put(itemCount, i + ":" + entry.getKey());
                subMenu.add(0, itemCount, 0, entry.getValue());
                itemCount++;
            }
        }
        popup.show();

        MainActivity activity = this;
        popup.setOnMenuItemClickListener(item -> activity.selectListFromMenu(categoryFlag, indexAndArticleName, item));
    }

    // true shows the banner: position 1 shows the speech promo and any other position the import
    // promo. false hides it, closes the right drawer, records that the info was shown, and for
    // positions above 1 opens the info dialog after 1 s.
    private void showPromoBanner(boolean collapsed, int position) {
        if (collapsed) {
            binding.promoBanner.container.setVisibility(View.VISIBLE);
            ((RequestBuilder) Glide.with(this).load(R.drawable.promo_icon).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(binding.promoBanner.icon);
            binding.promoBanner.icon.setColorFilter(resolveThemeColor(R.attr.themeColor, R.color.ocean), PorterDuff.Mode.SRC_IN);
            MainActivity activity = this;
            binding.promoBanner.closeButton.setOnClickListener(view -> activity.collapsePanel(position, view));
            if (position == 1)
                binding.promoBanner.text.setText(R.string.speech_promo);
            else
                binding.promoBanner.text.setText(R.string.import_promo);
        } else {

            setRightDrawerOpen(collapsed);
            binding.promoBanner.container.setVisibility(View.GONE);
            AppContext.ThemePrefs.setBooleanPref(R.string.key_show_info_first, true);
            if (position > 1) {
                MainActivity activity = this;
                new Handler(Looper.getMainLooper()).postDelayed(() -> activity.showInfoDialog(), 1000);
            }
        }
    }

	private void saveSelectionToLists(DialogInterface dialogInterface, int i2) {
		HashMap search = buildListKeys();

		// Copying is skipped when buildListKeys() returns nothing, or when the tab 2131296770 is
		// showing and the selection title equals the "uidList" key, which would copy the selection
		// onto itself.
		if (!search.isEmpty()
				&& (bottomNav.getSelectedItemId() != 2131296770 || !selection.getTitle().equals(search.get("uidList")))) {
			long currentListId;
			if (currentList == null) {
				currentListId = -1;
			} else {
				currentListId = currentList.getId();
			}

			long categoryId;
			if (currentList == null) {
				categoryId = -1;
			} else {
				categoryId = 0;
			}

			UserList userList = null;
			// A currentListId of -1 means no Purchase2 is open. The copies then go to
			// currentUserList with category -1. Otherwise they go to the open list with category
			// 0.
			if (currentListId == -1) {
				userList = currentUserList;
			}

			Iterator iterator = selection.getItems().iterator();
			while (iterator.hasNext()) {
				ShoppingItem item = (ShoppingItem) iterator.next();
				createItemFull((Product) item.getOwner(), currentListId, categoryId,
						userList, item.getLastQuantity(), item.getUnitId(),
						item.getUserUnitName(),
						item.getNameParts()[0], item.getNameSearch());
			}
			refreshList2();
			// On that tab the selection is shown, so it is fetched again after the copies are
			// created.
			if (bottomNav.getSelectedItemId() == 2131296770) {
				fetchSelectionItems(selection);
			}
		}
		// This runs on every path, including when nothing was copied.
		bottomSheet.setState(5);
	}

	private void onUserListPicked(UserList userList, DialogInterface dialogInterface, int i2) {
		openSelectedUserList(userList);
	}

	private void openRecipe() {
		Intent intent = new Intent(this, RecipeActivity.class);
		intent.putExtra("id_recipe", currentList.getIdRecipeLocale());
		intent.putExtra("recipe", currentList.getRecipe());
		intent.putExtra("recipe_name", currentList.getNameParts()[1]);
		startActivityForResult(intent, 102);
	}

	private void updateAvatarPanel(boolean visible) {
		if (visible) {
			binding.drawerContent.avatarPanel.setVisibility(View.VISIBLE);
			if (AppContext.ThemePrefs.getIntPref(2131886136, 1) == 1) {
				binding.drawerContent.signInButton.setVisibility(View.GONE);
			} else {
				binding.drawerContent.signInButton.setVisibility(View.VISIBLE);
			}
			Glide.with(this)
					.load(2131230994)
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.into(binding.drawerContent.avatarImage);
			binding.drawerContent.avatarImage.setColorFilter(resolveThemeColor(2130968870, 2131099771), PorterDuff.Mode.SRC_IN);
		} else {
			// Hiding the panel also closes the right drawer and stores a preference flag as true.
			setRightDrawerOpen(visible);
			binding.drawerContent.avatarPanel.setVisibility(View.GONE);
			AppContext.ThemePrefs.setBooleanPref(2131886293, true);
		}
	}

	private void clearFocusedView() {
		View focusedView = getCurrentFocus();
		if (focusedView != null) {
			focusedView.clearFocus();
		}
	}

	// Entry 0 of the unit array is the user-defined unit. When it is selected, the item's own
	// label is shown in front of the suffix.
	private void showEditDialog(ShoppingItem item, Activity activity, View view) {
		clearFocusedView();
		String[] units = getResources().getStringArray(2130903046);
		int selected;
		// On the 2131296417 tab the unit belongs to the Product. On other tabs it belongs to the
		// item.
		if (binding.bottomNavigation.getSelectedItemId() == 2131296417) {
			selected = ((Product) item.getOwner()).getLastIdUnit();
			units[0] = (selected == 0 ? ((Product) item.getOwner()).getUnitLabel() : getResources().getStringArray(2130903046)[0]) + " - " + getString(2131886159);
		} else {
			selected = item.getUnitId();
			units[0] = (selected == 0 ? item.getUnitLabel() : getResources().getStringArray(2130903046)[0]) + " - " + getString(2131886159);
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(activity).setSingleChoiceItems(units, selected, (dialogInterface, which) ->
		{
			onEditOptionChosen(item, dialogInterface, which);
		});
		dialog.show();
	}

	private static void deliverPurchases(Fragment fragment, com.android.billingclient.api.BillingResult result, List purchases) {
		// The sheet gets details only when result.b() is 0 and the list is non-null. Otherwise it
		// gets nothing.
		if (result.getResponseCode() == 0 && purchases != null) {
			PurchaseSheet sheet = (PurchaseSheet) fragment;
			sheet.setSkuDetails(purchases);
		}
	}

	private void reloadLists(DialogInterface dialogInterface, int i2) {
		syncUserLists();
	}

	private void showOverflowMenu(View view) {
		PopupMenu popup = new PopupMenu(this, view, 8388613);
		popup.getMenu().add(0, 0, 0, 2131886168);
		popup.getMenu().add(0, 1, 0, 2131886281);
		popup.getMenu().add(0, 2, 0, 2131886688);
		popup.getMenu().add(0, 3, 0, 2131886689);
		popup.getMenu().add(0, 4, 0, getString(2131886495, ""));

		popup.show();
		popup.setOnMenuItemClickListener(item -> handleDateFilter(this, item));
	}

	private void updateSignedOutPanel(boolean visible) {
		if (visible) {
			binding.bottomSheet.signedOutPanel.setVisibility(View.VISIBLE);
			Glide.with(this)
					.load(2131230994)
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.into(binding.bottomSheet.signedOutImage);
			binding.bottomSheet.signedOutImage.setColorFilter(resolveThemeColor(2130968870, 2131099771), PorterDuff.Mode.SRC_IN);
			binding.bottomSheet.signInAction.setOnClickListener(v -> onPanelClosed(v));
		} else {
			// Hiding the panel also closes the right drawer and stores a preference flag as true.
			setRightDrawerOpen(visible);
			binding.bottomSheet.signedOutPanel.setVisibility(View.GONE);
			AppContext.ThemePrefs.setBooleanPref(2131886292, true);
		}
	}

	// Local items are removed first. The cloud copy is removed only when signed in.
	private void switchToList(long listId) {
		resetListState(listId);

		repository.getItems().deleteByShoppingList(listId, (items) -> pushOwnedItems(items));

		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		if (user != null) {
			// A listId of -1 means the user-list view. Without a chosen user list, the cloud
			// list is the signed-in user's "my_list".
			if (listId == -1) {

				if (currentUserList == null) {
					repository.getSearch().deleteList(user.getUid(), "my_list");
				} else {

					String searchList = currentUserList.getCheckedUidList();
					repository.getSearch().deleteList(currentUserList.getUid(), searchList);
				}
			} else {
				Purchase2 shoppingList = repository.getShoppingLists().getShoppingListById(listId);
				if (shoppingList != null) {
					repository.getSearch().deleteList(user.getUid(), shoppingList.getUid());
				}
			}
		}
		refreshList2();
	}

	private void focusInputField(EditText editText, EditText editText2, View view) {
		if (binding.bottomNavigation.getSelectedItemId() == R.id.nav_markets) {
			showKeyboard(editText);
		} else {
			showKeyboard(editText2);
		}
	}

	private void onDiscardConfirmed(DialogInterface dialogInterface, int i2) {
		signInWithCurrentAccount();
		dialogInterface.dismiss();
	}

	private void onDismissClicked2(DialogInterface dialogInterface, int i2) {
		showDeleteDialog2();
	}

	private void showInterstitial() {
		InterstitialAd ad = this.interstitialAd;
		if (ad != null) {
			ad.show(this);
		}
	}

	@Override
	public void onImageRemoved(String listUid, String listUuid, DataSnapshot snapshot) {
		if (!isOwnedList(listUid, listUuid)) {
			return;
		}

		// The local photo is deleted even when no visible item refers to it. The list is only
		// updated if a match is found.
		AppContext.deletePhoto(snapshot.getKey() + ".jpg");

		Iterator iterator = visibleItems.iterator();

		while (iterator.hasNext()) {
			ShoppingItem item = (ShoppingItem) iterator.next();
			if (item.getOwnerUid() != null && item.getOwnerUid().equals(snapshot.getKey())) {
				item.setUrgent(true);
				updateItemList(visibleItems);
				break;
			}
		}
	}

	public void showSnackbar(View view,
                             String message,
                             CharSequence action,
							 View.OnClickListener listener) {
		Snackbar snackbar = Snackbar.make(view, message, 0);
		if (listener != null) {
			// An action is added only when a listener is given. A null or empty label becomes
			// "Action".
			snackbar.setAction(action == null || action.equals("") ? "Action" : action, listener);
		}
		View v = snackbar.getView();
		v.setBackgroundColor(resolveThemeColor(2130968844, 2131099766));
		((TextView) v.findViewById(2131297027)).setTextColor(-1);
		((TextView) v.findViewById(2131297026)).setTextColor(resolveThemeColor(2130968876, 2131099797));
		snackbar.show();
	}

	public void onProgressMessage(String message) {
		// The message text is not shown. Repeated calls while the dialog is showing do nothing.
		if (!drawerToggle.isShowing()) {
			drawerToggle.show();
		}
	}

	public void showMessage(String message) {
		showSnackbar(findViewById(android.R.id.content), message, null, null);
	}

	@Override
	public void onSyncActiveChanged(boolean enabled) {
		if (repository != null) {
			repository.setEnabled(enabled);
		}
		if (autoSyncSwitch != null) {
			autoSyncSwitch.setChecked(enabled);
		}
		updateMenuVisibility();
	}

	public void showMessageAction(String message, CharSequence action, View.OnClickListener listener) {
		showSnackbar(findViewById(android.R.id.content), message, action, listener);
	}

	@Override
	public void saveSku(final BuyingSKU skuDetail) {
		// The loading dialog is dismissed first. The two sku checks that follow are independent,
		// so both may open a dialog.
		if (drawerToggle.isShowing()) {
			drawerToggle.dismiss();
		}
		if (skuDetail.getSku().contains("inapp_remove_ads")) {
			showCustomDialog();
		}
		if (skuDetail.getSku().equals(getResources().getString(2131886605))) {
			new MessageDialogBuilder(this, 2131951934).setMessage(2131886547).setPositiveButton(android.R.string.ok, null).show();
		}
	}

	@Override
	public void onExpiry(long lastListId) {
		this.lastListId = lastListId;
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Attaching a PurchaseSheet starts a query for four "inapp" SKUs.
		if (fragment instanceof PurchaseSheet) {
			List items = new ArrayList();
			items.add(getString(2131886317));
			items.add(getString(2131886318));
			items.add(getString(2131886319));
			items.add(getString(2131886320));
			billingManager.buyWithCallback(items, "inapp", (billingResult, skuDetailList) ->
			{
				MainActivity.deliverPurchases(fragment, billingResult, skuDetailList);
			});
		}
	}

	// Each snapshot rebuilds allUids, cloudListIds and editorCounts from scratch. When snapshot is
	// null or does not exist, they stay empty and leaveSharedLists() is not called.
	@Override
	public void onUsersLoaded(DataSnapshot snapshot) {
		FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
		allUids.clear();
		cloudListIds.clear();
		editorCounts.clear();

		if (snapshot != null && snapshot.exists()) {
			Iterator iterator = snapshot.getChildren().iterator();
			while (iterator.hasNext()) {
				DataSnapshot userSnap = (DataSnapshot) iterator.next();
				User userObj = (User) userSnap.getValue(User.class);
				if (!allUids.contains(userSnap.getKey())) {
					allUids.add(userSnap.getKey());
				}
				// Every key put into editorCounts is added to cloudListIds in the same branch, so
				// the get() calls on both counter paths never return null. Editor entries are
				// counted under the signed-in user's uid, not under userSnap.
				if (userObj.isEditor()) {
					if (cloudListIds.contains(firebaseUser.getUid())) {
						editorCounts.put(firebaseUser.getUid(), ((Integer) editorCounts.get(firebaseUser.getUid())).intValue() + 1);
					} else {
						cloudListIds.add(firebaseUser.getUid());
						editorCounts.put(firebaseUser.getUid(), 1);
					}
				}

				// A list id that appears under two users ends with a count of 2.
				if (userSnap.child("availableLists").exists()) {
					for (DataSnapshot listSnap : (Iterable<DataSnapshot>) userSnap
							.child("availableLists").getChildren()) {
						String listUuid = listSnap.getKey();
						Purchase2 localList = repository.getShoppingLists().getShoppingListByUid(listUuid);
						// Lists not yet known locally are inserted with type 0 before they are
						// counted, so later findList() calls on this uuid succeed.
						if (localList == null) {
							String title = String.valueOf(listSnap.getValue());
							// A stored value of "true" carries no name, so the list is titled with
							// a localized prefix and today's date in DateFormat.SHORT style.
							if (title.equals("true")) {
								title = getString(2131886336) + ": " + DateFormat.getDateInstance(3).format(new Date());
							}
							Purchase2 remoteList = new Purchase2();
							remoteList.setUid(listUuid);
							remoteList.setName(title);
							remoteList.setNameSearch(title.toLowerCase());
							remoteList.setType(0);
							repository.getShoppingLists().insertShoppingList(remoteList);
						}
						if (cloudListIds.contains(listUuid)) {
							editorCounts.put(listUuid, ((Integer) editorCounts.get(listUuid)).intValue() + 1);
						} else {
							cloudListIds.add(listUuid);
							editorCounts.put(listUuid, 1);
						}

					}
				}
			}
			leaveSharedLists();
		}
	}

	@Override
	public void onExistsRecRemoved(String listUid, String listUuid, DataSnapshot snapshot) {
		if (!isOwnedList(listUid, listUuid)) {
			return;
		}
		// Focus is cleared before the null and parse checks, so it happens even when nothing is
		// deleted.
		clearFocusedView();
		if (snapshot == null) {
			return;
		}
		// The local item is deleted only when the snapshot parses into a non-null
		// ItemListFirebase. Any parse exception is ignored.
		try {
			ItemListFirebase firebaseItem = (ItemListFirebase) snapshot
					.getValue(ItemListFirebase.class);
			if (firebaseItem == null) {
				return;
			}
		} catch (Exception e2) {
			return;
		}
		ShoppingItem item = repository.getItems().findItemByUidCloud(snapshot.getKey());
		if (item == null) {
			return;
		}
		repository.getItems().delete(item);
		refreshList2();
	}

	@Override
	public void onLoginRequired() {
		new MessageDialogBuilder(this, 2131951934)
				.setTitle(2131886142)
				.setMessage(2131886141)
				.setPositiveButton(2131886343,
						(dialog, which) -> onDiscardConfirmed(dialog, which))
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	@Override
	public void onUserListsLoaded(ArrayList lists) {
		userLists = lists;

		// Without adView, or with no user lists, the interstitial is dropped. Otherwise it is
		// loaded only if none is held yet.
		if (adView == null || lists.size() <= 0) {
			interstitialAd = null;
		} else {
			if (interstitialAd == null) {
				loadInterstitialAd();
			}
		}
		// checkPendingInvite() runs only when checkPendingListInvite() returns false.
		// syncUserLists() runs only when both return false.
		if (!checkPendingListInvite() && !checkPendingInvite()) {
			syncUserLists();
		}
	}

	// The owner checks are separate ifs, not else-ifs. Each matching type opens its own dialog.
	public void showItemOptions(ShoppingItem item) {
		Object owner = item.getOwner();
		if (owner instanceof Product) {
			showItemDialog(item);
		}

		if (owner instanceof Category) {
			showDeleteGroupDialog(item);
		}

		if (owner instanceof Purchase2) {
			new MessageDialogBuilder(this, 2131951934)
					.setTitle(2131886201)
					.setMessage(getString(2131886529,
							((Purchase2) owner).getNameParts()[1]))
					.setPositiveTextColor(getResources().getColor(android.R.color.holo_red_dark))
					.setPositiveButton(2131886232,
							(dialog, which) -> deleteSelectedList(owner, dialog, which))
					.setNegativeButton(android.R.string.cancel, null)
					.show();
		}
	}

	@Override
	public void onItemChanged(String listUid, String listUuid, ItemListFirebase firebaseItem, boolean isOwner) {
		addFirebaseItem(listUid, listUuid, firebaseItem, isOwner);
	}

	// Called whenever the auth state changes. BillingManager is created once and reused.
	// startConnection() runs on every sign-in, and disconnect() runs on sign-out.
	@Override
	public void onAuthStateChanged(FirebaseAuth auth) {
		clearFocusedView();
		FirebaseUser user = auth.getCurrentUser();
		if (user != null) {
			refreshList();
			if (billingManager == null) {
				billingManager = new BillingManager(this);
				billingManager.setAnalytics(this);
				billingManager.setLoginListener(this);
				billingManager.setSkuSaveListener(this);
				billingManager.setExpiryListener(this);
				billingManager.setPurchaseListener(this);
			}
			billingManager.startConnection();

			binding.navigationView.getMenu().findItem(2131296357).setTitle(2131886260);
			authHelper.stopListening();
			fileStore.start();
			cloudSync.start();
			backupManager.removeThemesListener();
			// A new random session id is stored before syncManager.start(), and applyCurrentList
			// later passes it to subscribe().
			repository.getDatabase().setSessionId(UUID.randomUUID().toString());
			syncManager.start(false, repository, 0);
			syncManager.processUploadQueue(100);

			userListsLoader.attachListener();
			cloudSync2.startListening();
		} else {

			if (billingManager != null) {
				billingManager.disconnect();
			}
			binding.navigationView.getMenu().findItem(2131296357).setTitle(2131886142);
			userListsLoader.notifyEmpty();
			authHelper.notifyRemoveAdsState(false);
			fileStore.setCount(0);
			cloudSync.setPaused(true);
			backupManager.clearThemes();
			AppContext.ThemePrefs.setLongPref(2131886656, 0L);
			// On sign-out every list's timeStampList is reset to 0. applyCurrentList passes this
			// value to subscribe(), so the next subscription for a list starts from 0.
			ArrayList items = repository.getShoppingLists().getAllLists();
			for (ShoppingItem item : (ArrayList<ShoppingItem>) items) {
				Purchase2 list = (Purchase2) item.getOwner();
				list.setTimeStampList(0L);
				repository.getShoppingLists().updateShoppingList(list);
			}

			cloudSync2.stopListening();
		}
		// The shared-lists limit follows the user now signed in, or is lifted when none is.
		sharedListsLimit.start();
		// The header is updated for both states. Missing name or email values show as empty text.
		View headerView = binding.navigationView.getHeaderView(0);
		if (user == null) {
			((TextView) headerView.findViewById(2131296356)).setText(2131886597);
			((TextView) headerView.findViewById(2131296355)).setText(2131886610);
		} else {
			((TextView) headerView.findViewById(2131296356)).setText(user.getDisplayName() == null ? "" : user.getDisplayName());
			((TextView) headerView.findViewById(2131296355)).setText(user.getEmail() != null ? user.getEmail() : "");
		}
	}

	@Override
	public void logEvent(String event, Bundle params) {
		analytics.logEvent(event, params);
	}

	@Override
	public void onThemesLoaded(ArrayList skus) {
		// This local copy shadows the field. If one of these three themes is active but its sha256
		// name is not among the owned skus, the theme is reset and the activity is recreated.
		int themeId = this.themeId;
		if (themeId == 2131951652 || themeId == 2131951648 || themeId == 2131951638) {
			if (!skus.contains(AppContext.sha256(getResources().getResourceName(this.themeId)))) {
				AppContext.ThemePrefs.setStringPref(2131886230, getResources().getResourceName(2131951626));
				AppContext.ThemePrefs.setBooleanPref(2131886255, true);
				recreate();
			}
		}
	}

	@Override
	public void onImagesAdded(ArrayList imagePaths, long timestamp) {
		Iterator iterator = imagePaths.iterator();
		while (iterator.hasNext()) {
			String path = (String) iterator.next();
			File photo = AppContext.getPhotoFile(path, null);
			saveImageRecord(photo.getName(), 2);
		}
		// The timestamp is stored only after every path has a record.
		AppContext.ThemePrefs.setLongPref(2131886654, timestamp);
		// The count is capped at 100, so 250 paths queue 100 and 3 paths queue 3.
		syncManager.processUploadQueue(Math.min(100, imagePaths.size()));
	}

	@Override
	public void onImageAdded(String listUid, String listUuid, DataSnapshot snapshot) {
		if (!isOwnedList(listUid, listUuid)) {
			return;
		}

		String imageId = snapshot.getKey();
		String encodedData = (String) snapshot.getValue(String.class);
		if (encodedData == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(
					AppContext.getPhotoFile(imageId, "jpg"));
			// Flag 2 is Base64.NO_WRAP. The bytes go to a file named after the snapshot key with a
			// jpg extension.
			byte[] imageBytes = Base64.decode(encodedData, 2);
			out.write(imageBytes);
			out.close();
		} catch (Exception e2) {
			e2.printStackTrace();
			// If the file cannot be written, no item is marked and the list is not resubmitted.
			return;
		}
		Iterator iterator = visibleItems.iterator();
		// Only the first item whose owner uid equals the image id is marked. submitItems() runs
		// even when nothing matched.
		while (iterator.hasNext()) {
			ShoppingItem item = (ShoppingItem) iterator.next();
			if (item.getOwnerUid() != null
					&& item.getOwnerUid().equals(imageId)) {
				item.setUrgent(true);
				break;
			}
		}
		submitItems(visibleItems, false);
	}

	private void clearListItems() {
		// The adapter is created on demand, so the cast below never sees null.
		if (binding.searchBar.recyclerView.getAdapter() == null) {
			setupRecyclerView();
		}

		((SectionedCardAdapter) binding.searchBar.recyclerView.getAdapter()).setItems(new ArrayList());
	}

	// The chosen index is stored directly as the unit id.
	private void onEditOptionChosen(ShoppingItem item, DialogInterface dialogInterface, int i2) {
		if (binding.bottomNavigation.getSelectedItemId() == 2131296417) {
			((Product) item.getOwner()).setLastIdUnit(i2);
		} else {
			item.setUnitId(i2);
		}
		// Index 0 asks for a custom unit name. Any other index clears the custom name and saves it
		// at once.
		if (i2 == 0) {
			TextInputFragment fragment = new TextInputFragment();
			Bundle args = new Bundle();
			args.putString("hint", getString(2131886256));
			args.putString(getString(2131886659), getString(2131886670));
			fragment.setListener(new ItemInputListener(this, item));
			fragment.setArguments(args);
			fragment.show(getSupportFragmentManager(), null);
		} else {
			if (binding.bottomNavigation.getSelectedItemId() == 2131296417) {
				((Product) item.getOwner()).setUserUnitName("");
				repository.getArticles().updateArticle((Product) item.getOwner());
			} else {
				item.setUserUnitName("");
				repository.getItems().updateItem(item);
				if (item.getOwnerUid() != null) {
					// history is used as a scratch list. It is cleared right after syncing, so
					// each call syncs at most this one uid.
					history.add(item.getOwnerUid());
				}
				syncSharedItems(history);
				history.clear();
			}
			int idx = visibleItems.indexOf(item);
			// The list is only resubmitted if the item is currently visible.
			if (idx >= 0) {
				visibleItems.set(idx, item);
				submitItems(visibleItems, false);
			}
		}
		dialogInterface.dismiss();
	}

	// Listeners for the previous list are removed before currentList changes.
	private void applyCurrentList(Purchase2 list) {
		footerAdapter.removeListeners();
		currentList = list;
		if (bottomSheet.getState() == 3) {
			TextView editIcon = (TextView) findViewById(2131297148);
			editIcon.setEnabled(true);
			editIcon.setTextColor(resolveThemeColor(2130968828, 2131099698));
		}
		refreshSelectedView();
		refreshTabView();
		rebuildAdapter();
		refreshList2();
		if (selection != null && selection.getItems().size() > 0) {
			refreshList2();
		}
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		// A cloud subscription starts only when a user is signed in and the list uid is in
		// cloudListIds. The timestamp falls back to 0 when the list is not found locally.
		if (user != null && cloudListIds.contains(currentList.getUid())) {
			Purchase2 remoteList = repository.getShoppingLists().getShoppingListByUid(currentList.getUid());
			long timestamp = remoteList == null ? 0 : remoteList.getTimeStampList();
			footerAdapter.subscribe(timestamp, user.getUid(), currentList.getUid(),
					repository.getDatabase().getSessionId(),
					repository.getItems().getItems(currentList.getId(), false), item ->
				{
					deleteItem(item);
				});
		}
	}

    public void showItemEditor(ShoppingItem shoppingItem) {
        // The editor works on a new ShoppingItem built from the argument, so every
        // visibleItems.indexOf(item) below finds a row only if ShoppingItem equality matches this
        // new object against the stored one.
        final ShoppingItem item = new ShoppingItem(shoppingItem);
        TextEditFragment textEditor = new TextEditFragment();
        Bundle arguments = new Bundle();

        if (item.getOwner() instanceof Product) {
            final String[] nameParts = item.getNameParts();
            // An empty first name part falls back to the owning product's first name part.
            arguments.putString(getString(R.string.key_name), nameParts[0].isEmpty() ? ((Product) item.getOwner()).getNameParts()[0] : nameParts[0]);
            arguments.putString(getString(R.string.key_label), getString(R.string.label_text_product));
            textEditor.setListener(new TextEditFragment.TextListener() {
                @Override
                public void onSave(String object) {
                    if (object != null && !object.isEmpty()) {
                        String[] itemNameParts = item.getNameParts();
                        String itemName = itemNameParts[0].isEmpty() ? ((Product) item.getOwner()).getNameParts()[0] : itemNameParts[0];
                        // This is the duplicate rule. A trailing "&&" is stripped and case is
                        // ignored, so keeping the current or owner name (for example "Milk&&"
                        // renamed to "milk") never counts as a clash. The item lookup excludes
                        // this item's own timestamp.
                        if (!itemName.replaceAll("&&$", "").equalsIgnoreCase(object.replaceAll("&&$", ""))
                                && !((Product) item.getOwner()).getNameParts()[0].replaceAll("&&$", "").equalsIgnoreCase(object.replaceAll("&&$", ""))
                                && (repository.getArticles().findByName(object) != null ||
                                repository.getItems().findByName(object, item.getTimeStamp()) != null)) {
                            // In list type 1 with viewMode2 2, entering the name of an existing
                            // non-favourite product promotes it to favourite instead of showing
                            // the error. Any other clash falls through to the dialog.
                            if (getListType() == 1 && viewMode2 == 2) {
                                Product productFound = repository.getArticles().findByName(object);
                                if (null != productFound && !productFound.isFavorite()) {
                                    productFound.setFavorite(true);
                                    // Rate is the article count plus one, which puts the product
                                    // after all others. With 12 articles it gets 13.
                                    productFound.setRate(repository.getArticles().count() + 1);
                                    repository.getArticles().update(productFound);

                                    RecyclerView productView = binding.searchBar.recyclerView;
                                    ArrayList<ShoppingItem> itemsArrayList = ((SectionedCardAdapter) productView.getAdapter()).getItems();
                                    int oldIndex = itemsArrayList.indexOf(item);
                                    if(oldIndex >= 0){
                                        final ShoppingItem newProduct = new ShoppingItem();
                                        newProduct.setUid(productFound.getUid());
                                        newProduct.setOwner(productFound);
                                        // The new entry goes directly after the edited row.
                                        itemsArrayList.add(oldIndex + 1, newProduct);
                                        binding.searchBar.recyclerView.getAdapter().notifyItemInserted(oldIndex + 1);
                                    }
                                    ((Product) item.getOwner()).setName("");
                                    ((Product) item.getOwner()).setNameSearch("");
                                    binding.searchBar.recyclerView.getAdapter().notifyItemRangeChanged(oldIndex, 1);
                                    binding.searchBar.clearIcon.setVisibility(View.GONE);
                                    return;
                                }
                            }
                            new MessageDialogBuilder((Activity) MainActivity.this, R.style.AlertDialogTheme)
                                    .setMessage(getResources().getString(R.string.error_product_exists, object))
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
                            return;
                        }
                        // An owner whose id equals AppContext.sentinelTime has not been stored
                        // yet, so a new Product is inserted. It copies order, favourite flag,
                        // default quantity and category from that owner and takes a fresh rate.
                        if (((Product) item.getOwner()).getId() == AppContext.sentinelTime) {
                            final Product product = new Product();
                            product.setName(object);
                            product.setNameSearch(object.toLowerCase());
                            product.setOrder(((Product) item.getOwner()).getOrder());
                            product.setFavorite(((Product) item.getOwner()).isFavorite());
                            product.setUidOwner(null);
                            product.setDefaultQuantity(((Product) item.getOwner()).getDefaultQuantity());
                            product.setCategoryId(((Product) item.getOwner()).getCategoryId());
                            product.setSortName("");
                            product.setDescription("");
                            product.setRate(repository.getArticles().count() + 1);
                            repository.getArticles().insert(product);
                            // In list type 2 the new product is added to visibleItems after the
                            // placeholder and starred; other list types add it to the search
                            // results.
                            if (getListType() == 2) {
                                int oldIndex = visibleItems.indexOf(item);
                                if(oldIndex >= 0){
                                    ShoppingItem newProduct = new ShoppingItem();
                                    newProduct.setUid(product.getUid());
                                    newProduct.setOwner(product);
                                    visibleItems.add(oldIndex + 1, newProduct);
                                    ((ShoppingItem) visibleItems.get(oldIndex + 1)).setStarred(true);
                                    submitItems(visibleItems, false);
                                }
                            } else {
                                RecyclerView productView = binding.searchBar.recyclerView;
                                ArrayList<ShoppingItem> itemsArrayList = ((SectionedCardAdapter) productView.getAdapter()).getItems();
                                int oldIndex = itemsArrayList.indexOf(item);
                                if(oldIndex >= 0){
                                    final ShoppingItem newProduct = new ShoppingItem();
                                    newProduct.setUid(product.getUid());
                                    newProduct.setOwner(product);
                                    itemsArrayList.add(oldIndex + 1, newProduct);
                                    binding.searchBar.recyclerView.getAdapter().notifyItemInserted(oldIndex + 1);
                                    // The two delayed steps depend on their order: the selection
                                    // runs at 1000 ms, then at 2000 ms either the current search
                                    // text is applied again or the product is added as a new item.
                                    // Neither runs when viewMode2 is 1.
                                    if (viewMode2 != 1) {
                                        new Handler(Looper.getMainLooper()).postDelayed(() -> handleItemSelection(binding.searchBar.recyclerView.getLayoutManager().findViewByPosition(oldIndex + 1), newProduct), 1000);
                                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                            if (binding.searchBar.searchToggle.isSelected()) {
                                                applySearchQuery(binding.searchBar.searchInput.getText().toString());
                                            } else {
                                                addNewItem(newProduct);
                                            }
                                        }, 2000);
                                    }
                                }
                                ((Product) item.getOwner()).setName("");
                                ((Product) item.getOwner()).setNameSearch("");
                                binding.searchBar.recyclerView.getAdapter().notifyItemRangeChanged(oldIndex, 1);
                                binding.searchBar.clearIcon.setVisibility(View.GONE);
                            }
                        } else {
                            // An already stored product is renamed in place. Its owner uid, sort
                            // name and description are cleared each time, not only on the first
                            // rename.
                            Product product = (Product) item.getOwner();
                            product.setName(object);
                            product.setNameSearch(object.toLowerCase());
                            product.setUidOwner(null);
                            product.setSortName("");
                            product.setDescription("");
                            repository.getArticles().update(product);

                            // The row is re-pointed at the renamed owner and starred before the
                            // list is resubmitted. If the copy is not found, nothing is redrawn.
                            int oldIndex = visibleItems.indexOf(item);
                            if(oldIndex >= 0){
                                ((ShoppingItem) visibleItems.get(oldIndex)).setOwner(product);
                                ((ShoppingItem) visibleItems.get(oldIndex)).setStarred(true);
                                submitItems(visibleItems, false);
                            }
                        }
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
        if (item.getOwner() instanceof Category) {
            arguments.putString(getString(R.string.key_name), ((Category) item.getOwner()).getNameParts()[0]);
            arguments.putString(getString(R.string.key_label), getString(R.string.label_text_category));
            textEditor.setListener(new TextEditFragment.TextListener() {
                @Override
                public void onSave(String object) {
                    if (object != null && !object.isEmpty()) {
                        // Category names follow the same clash rule as products, without the
                        // favourite exception.
                        if (!((Category) item.getOwner()).getNameParts()[0].replaceAll("&&$", "").equalsIgnoreCase(object.replaceAll("&&$", "")) && repository.getCategories().findByName(object) != null) {
                            new MessageDialogBuilder((Activity) MainActivity.this, R.style.AlertDialogTheme)
                                    .setMessage(getResources().getString(R.string.error_product_exists, object))
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
                            return;
                        }
                        final Category category;
                        // The same sentinel id decides between inserting a new category and
                        // renaming the stored one. A new category is also passed to notifyInserted
                        // after insert.
                        if (((Category) item.getOwner()).getId() == AppContext.sentinelTime) {
                            category = new Category();
                            category.setName(object);
                            category.setNameSearch(object.toLowerCase());
                            // Each channel is (int)(Math.random() * 255), and Math.random() is
                            // below 1, so each falls in 0 to 254; for example 0.5 gives 127.
                            category.setColor(Color.rgb((int) (Math.random() * 255), (int) (Math.random() * 255), (int) (Math.random() * 255)));
                            repository.getCategories().insert(category);
                            repository.getCategories().upload(category);
                        } else {
                            category = (Category) item.getOwner();
                            category.setName(object);
                            category.setNameSearch(object.toLowerCase());
                            repository.getCategories().update(category);
                        }
                        // When the lookup keyed by ItemListSheet's simple name returns a fragment,
                        // the refresh is deferred by 1000 ms and the cast assumes that fragment is
                        // an ItemListSheet.
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ItemListSheet.class.getSimpleName());
                        if (fragment != null) {
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                ((ItemListSheet)fragment).refreshItems();
                                if (getListType() == 1) {
                                    // clearingSearch is set before the input is emptied, so it is
                                    // already true while setText("") runs.
                                    clearingSearch = true;
                                    binding.searchBar.searchInput.setText("");
                                    applySearchQuery("");
                                }
                                updateSearchState(false);
                            }, 1000);
                        } else {
                            if (getListType() == 1) {
                                if (((Category) item.getOwner()).getId() == AppContext.sentinelTime) {
                                    RecyclerView categoryView = binding.searchBar.recyclerView;
                                    ArrayList<ShoppingItem> itemsArrayList = ((SectionedCardAdapter) categoryView.getAdapter()).getItems();
                                    int oldIndex = itemsArrayList.indexOf(item);
                                    if(oldIndex >= 0){
                                        final ShoppingItem newCategory = new ShoppingItem();
                                        newCategory.setPriority(category.getColor());
                                        newCategory.setEnabled(true);
                                        newCategory.setUid(category.getUid());
                                        newCategory.setOwner(category);
                                        itemsArrayList.add(oldIndex + 1, newCategory);
                                        binding.searchBar.recyclerView.getAdapter().notifyItemInserted(oldIndex + 1);
                                    }

                                    // The new category row goes right after the placeholder, the
                                    // search text is emptied now, and the empty query is applied
                                    // only 1000 ms later.
                                    clearingSearch = true;
                                    binding.searchBar.searchInput.setText("");
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> applySearchQuery(""), 1000);
                                } else {
                                    addNewItem(item);
                                }
                                updateSearchState(false);
                            } else {
                                int newIndex = visibleItems.indexOf(item);
                                if(newIndex >= 0){
                                    ((ShoppingItem) visibleItems.get(newIndex)).setOwner(category);
                                    ((ShoppingItem) visibleItems.get(newIndex)).setStarred(true);
                                    submitItems(visibleItems, false);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
        if (item.getOwner() instanceof Purchase2) {
            arguments.putString(getString(R.string.key_name), ((Purchase2) item.getOwner()).getNameParts()[0]);
            // Purchase2 type 1 gets the local purchase label; every other type is labelled as a
            // shopping list.
            String label = getString(((((Purchase2) item.getOwner()).getType() == 1) ? R.string.label_local_purchase2: R.string.label_shopping_list));
            arguments.putString(getString(R.string.key_label), label);
            textEditor.setListener(new TextEditFragment.TextListener() {
                @Override
                public void onSave(String object) {
                    if (object != null && !object.isEmpty()) {
                        Purchase2 purchase2 = (Purchase2) item.getOwner();
                        purchase2.setName(object);
                        purchase2.setNameSearch(object.toLowerCase());
                        repository.getShoppingLists().update(purchase2);
                        int oldIndex = visibleItems.indexOf(item);
                        if (oldIndex >= 0) {
                            ((ShoppingItem) visibleItems.get(oldIndex)).setOwner(purchase2);
                            ((ShoppingItem) visibleItems.get(oldIndex)).setStarred(true);
                            submitItems(visibleItems, false);
                        }
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
        textEditor.setArguments(arguments);
        textEditor.show(getSupportFragmentManager(), null);
    }

    // Each snapshot key is split on ":"; part 1 is used as the table name and part 2 as the row
    // key, so a non-null key with fewer than three parts throws here. Rows already present are
    // updated by _id and the rest are inserted. Only a clean batch stores timeStamp as the sync
    // time, and the list is redrawn only if the batch held at least one entry, 1300 ms later.
    @Override
    public void onDataChanged(ArrayList list, long timeStamp, boolean isClean) {
        // Update local data
        for (Object object : list) {
            DataSnapshot snapshot = (DataSnapshot) object;
            // Snapshots without a key are skipped.
            if (null == snapshot.getKey()) continue;
            String[] items = snapshot.getKey().split(":");
            final long id = repository.getDatabase().findIdByUid(items[1], items[2]);
            if (id > -1) {
                repository.getDatabase().updateRows(items[1], snapshotToValues(snapshot), items[1] + "._id = ?", new String[]{String.valueOf(id)});
            } else {
                repository.getDatabase().insertRow(items[1], snapshotToValues(snapshot));
            }
        }

        if (isClean) {
            AppContext.ThemePrefs.setLongPref(R.string.key_synchronization_time, timeStamp);
            if (list.size() > 0) {
                new Handler(Looper.getMainLooper()).postDelayed(this::refreshList2, 1300);
            }
        }
    }

    // The drawer is closed and focus cleared for every choice. The method returns true for all
    // ids, including ones that match no branch.
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        clearFocusedView();
        binding.drawerLayout.closeDrawer(GravityCompat.START, true);
        if (item.getItemId() == R.id.nav_privacy_policy) {
            startActivity(new Intent(MainActivity.this, PrivacyActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.nav_advices) {
            startActivity(new Intent(this, AdvicesActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.nav_more) {
            startActivity(new Intent(this, MoreAppsActivity.class));
            return true;
        }
        if(item.getItemId() == R.id.nav_backup){
            // Index 0 is the cloud option, whose text depends on whether the database is enabled;
            // index 1 is always the device option. onChoiceSelected relies on this order.
            CharSequence[] labels = new CharSequence[2];
            if (repository.getDatabase().isEnabled()) {
                labels[0] = getString(R.string.option_cloud_signout);
            } else {
                labels[0] = getString(R.string.option_cloud_signin);
            }
            labels[1] = getString(R.string.option_device_signin);
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setItems(labels, (d, which) -> onChoiceSelected(d, which))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            ListView list = dialog.getListView();
            ColorDrawable divider = new ColorDrawable(Color.GRAY);
            list.setDivider(divider);
            list.setDividerHeight(2);
            dialog.show();
        }
        if(item.getItemId() == R.id.nav_restore){
            // Same order as the backup menu, but choices go to onChoiceWithCheck, and index 0
            // offers restore instead of sign-in while the database is disabled.
            CharSequence[] labels = new CharSequence[2];
            if (repository.getDatabase().isEnabled()) {
                labels[0] = getString(R.string.option_cloud_signout);
            } else {
                labels[0] = getString(R.string.option_cloud_restore);
            }
            labels[1] = getString(R.string.option_device_restore);
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setItems(labels, (d, which) -> onSyncChoiceSelected(d, which))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            ListView list = dialog.getListView();
            ColorDrawable divider = new ColorDrawable(Color.GRAY);
            list.setDivider(divider);
            list.setDividerHeight(2);
            dialog.show();
        }
        if (item.getItemId() == R.id.nav_delete_account) {
            checkBeforeDelete();
        }
        if (item.getItemId() == R.id.nav_signout) {
            showSignOutDialog();
        }
        if (item.getItemId() == R.id.nav_signup) {
            showSignUpDialog();
            return true;
        }
        if (item.getItemId() == R.id.nav_signin) {
            startSignInFlow();
            return true;
        }
        if (item.getItemId() == R.id.nav_account) {
            if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                startSignInFlow();
            } else {
                showSignOutDialog();
            }
        }
        if (item.getItemId() == R.id.button_remove_ads) {
            startSignInFlow();
        }
        if (item.getItemId() == R.id.nav_quit) {
            super.onBackPressed();
        }
        if (item.getItemId() == R.id.nav_themes) {
            Intent themesIntent = new Intent(this, ThemesActivity.class);
            themesIntent.putExtra("activity_name_from", getClass().getCanonicalName());
            startActivity(themesIntent);
            // finishAffinity closes this task's activities, so Back from the themes, settings and
            // feedback screens does not return here.
            finishAffinity();
            return true;
        }
        if (item.getItemId() == R.id.nav_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            finishAffinity();
            return true;
        }
        if (item.getItemId() == R.id.nav_send_report) {
            startActivity(new Intent(this, FeedbackActivity.class));
            finishAffinity();
            return true;
        }
        if (item.getItemId() == R.id.nav_rate_app) {
            String appPackageName = getPackageName();
            try {
                // The market: scheme needs a store app; without one the same id opens as a web
                // page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            return true;
        }
        if (item.getItemId() == R.id.nav_share_app) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.main_title) + ":\n"
                    + "https://play.google.com/store/apps/details?id=" + getPackageName());
            // If no app can take the share intent, the choice is silently dropped.
            try {
                startActivity(Intent.createChooser(sendIntent, getString(R.string.action_share)));
            } catch (ActivityNotFoundException ignored) {

            }
            return true;
        }
        if (item.getItemId() == R.id.nav_vote_features) {

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.nav_vote_features)
                    .setPositiveButton(R.string.action_rate_app, (d, which) -> onConfirmRating(d, which))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();

            RelativeLayout voteView = new RelativeLayout(dialog.getContext());
            voteView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            // Set padding
            final int spacing = (int) (20 * getResources().getDisplayMetrics().density);
            voteView.setPadding(spacing, spacing, spacing, spacing);
            TextView rateMessage = new TextView(dialog.getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            int textId = ViewCompat.generateViewId();
            rateMessage.setId(textId);
            rateMessage.setText(R.string.message_rate_features);
            rateMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            rateMessage.setPadding(0, 0, 0, (int) (20 * getResources().getDisplayMetrics().density));
            rateMessage.setLayoutParams(params);
            voteView.addView(rateMessage);

            ImageView drawable = new ImageView(dialog.getContext());
            final int padding = (int) (5 * getResources().getDisplayMetrics().density);
            final int size = (int) (40 * getResources().getDisplayMetrics().density);

            // Set layout params for widget ratings
            voteView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            int imageId = 0;
            // Five stars tagged 0 to 4. The first aligns to the parent's left and each later one
            // sits right of the previous, so imageId ends as the last star's id.
            for (int i = 0; i < 5; i++) {
                final int index = i;

                // Widget rating
                ImageView star = new ImageView(dialog.getContext());
                star.setOnClickListener((v) -> {
                    // Each click passes its own index, the container, the shared image and the
                    // clicked view to setRating.
                    setRating(index, voteView, drawable, v);
                });
                star.setId(ViewCompat.generateViewId());
                star.setTag(i);
                star.setPadding(padding, padding, padding, padding);
                // Drawable star
                star.setImageResource(R.drawable.ic_grade_2);
                // Color star
                star.setColorFilter(Color.parseColor("#9d4d3a"), PorterDuff.Mode.SRC_IN);

                RelativeLayout.LayoutParams widget = new RelativeLayout.LayoutParams(size, size);
                widget.addRule(RelativeLayout.BELOW, textId);
                if (i == 0) {
                    widget.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else {
                    // Place each star right of the previous one
                    widget.addRule(RelativeLayout.RIGHT_OF, imageId);
                }
                imageId = star.getId();
                voteView.addView(star, widget);
            }

            // The extra image sits right of the fifth star with a left margin of three paddings
            // (density 2.0: padding 10 px, margin 30 px, size 80 px). It starts hidden.
            drawable.setPadding(padding, padding, padding, padding);
            RelativeLayout.LayoutParams widget = new RelativeLayout.LayoutParams(size, size);
            widget.addRule(RelativeLayout.BELOW, textId);
            widget.addRule(RelativeLayout.RIGHT_OF, imageId);
            widget.leftMargin = 3 * padding;
            drawable.setVisibility(View.GONE);
            voteView.addView(drawable, widget);

            // Add your controls to the dialog view
            dialog.setView(voteView);

            dialog.show();
        }
        return true;
    }

    // Returns the theme's value for att, or the color resource defValue when the theme does not
    // set it. The typed array is recycled before returning.
    public int resolveThemeColor(int att, int defValue) {
        TypedArray array = getTheme().obtainStyledAttributes(new int[]{att});
        int textColor = array.getColor(0, getResources().getColor(defValue));
        array.recycle();
        return textColor;
    }

    public DataManager getRepository() {
        return repository;
    }

    @Override
    public void logJsonEvent(JSONObject json) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        database.getReference().child(getString(R.string.url_database_messages)).addListenerForSingleValueEvent(new FcmMessageSender(json, this));
    }

    public void onPremiumStateChanged(boolean isPremium) {
        // Shared lists are left on every premium change, whether the user gains or loses premium.
        cloudEnabled = isPremium;
        leaveSharedLists();
    }

    public void onSortModeChanged(int mode) {
        // The mode is stored in pendingAction before the current tab is refreshed.
        pendingAction = mode;
        refreshCurrentTab();
    }

    // Merges one remote item into the local store. Nothing happens when the list is not owned or
    // no user is signed in. A remote item with a null name counts as a deletion: the local item
    // with that key is removed and nothing else is written.
    public void addFirebaseItem(String ownerId, String listId, ItemListFirebase firebase, boolean notify) {
        if (!isOwnedList(ownerId, listId)) {
            return;
        }
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            String currentUid = user.getUid();
            if (firebase.getName() == null) {
                ArrayList keys = new ArrayList();
                keys.add(firebase.getKey());
                removeItemsByKeys(keys);
                return;
            }
            // Items are matched by Firebase key, so a key seen before updates its row instead of
            // adding a duplicate.
            ShoppingItem item = this.repository.getItems().findItemByUidCloud(firebase.getKey());
            Product product;
            if (item == null) {
                item = new ShoppingItem();
                Purchase2 list = this.currentList;
                long defaultId = -1L;
                // A new item gets list id -1 when no list is open.
                item.setTimeStamp(list == null ? -1L : list.getId());
                // With an owner list name, the owner is the list found by that name, or 0 if none
                // matches. Without one, it is 0 when a list is open and -1 otherwise.
                if (firebase.getNameOwnerList() != null && !firebase.getNameOwnerList().isEmpty()) {
                    Purchase2 ownerList = this.repository.getShoppingLists().getShoppingListBySearch(firebase.getNameOwnerList(), 1);
                    item.setCategoryId(ownerList == null ? 0L : ownerList.getId());
                } else {
                    item.setCategoryId(this.currentList != null ? 0L : defaultId);
                }
                // The new row is inserted here with only its list ids. The single update further
                // down then fills it, and the same update also serves existing items.
                this.repository.getItems().insert(item);
                // Products are reused by name. A new product and, if needed, a new category are
                // created only when no product of that name exists.
                product = this.repository.getArticles().getArticleByName(firebase.getName());
                if (product == null) {
                    String nameCategory = firebase.getNameCategory();
                    String noSharer = null;
                    Category category;
                    if (nameCategory != null && !firebase.getNameCategory().isEmpty()) {
                        category = this.repository.getCategories().findCategoryByName(firebase.getNameCategory());
                        if (category == null) {
                            category = new Category();
                            category.setName(firebase.getNameCategory());
                            category.setNameSearch(firebase.getNameCategory().toLowerCase());
                            // The owner uid is null when the editor is the signed-in user.
                            // Otherwise it is the editor's SHA-256 hash. An empty current uid
                            // always gives the hash.
                            category.setUidOwner(!currentUid.isEmpty() && currentUid.equals(firebase.getEditor()) ? null : AppContext.sha256(firebase.getEditor()));
                            this.repository.getCategories().insertCategory(category);
                        }
                    } else {
                        // With no category name, the product gets category id 0 and no category
                        // row is stored.
                        category = new Category();
                        category.setId(0L);
                    }
                    product = new Product();
                    product.setLastIdUnit(firebase.getIdUnit());
                    product.setUserUnitName(firebase.getUserNameUnit());
                    product.setName(firebase.getName());
                    product.setNameSearch(firebase.getName().toLowerCase());
                    product.setIconName(firebase.getIconName());
                    product.setCategoryId(category.getId());
                    product.setUidOwner(currentUid.isEmpty() || !currentUid.equals(firebase.getEditor()) ? AppContext.sha256(firebase.getEditor()) : noSharer);
                    this.repository.getArticles().insertArticle(product);
                }
            } else {
                // An existing item's owner must be a Product here. The item is renamed only when
                // the first name part differs from the remote name, ignoring case.
                product = this.repository.getArticles().getArticleById(((Product) item.getOwner()).getId());
                if (!product.getNameParts()[0].equalsIgnoreCase(firebase.getName())) {
                    item.setName(firebase.getName());
                }
            }
            item.setOwnerUid(firebase.getKey());
            item.setNameSearch(firebase.getIconName());
            item.setFullName(firebase.getNameOwnerList());
            item.setOwner(product);
            item.setLastPrice(firebase.getPrice());
            item.setSalesTax(firebase.getSalesTax());
            item.setLastQuantity(firebase.getQuantity());
            item.setPurchased(firebase.isPurchased());
            item.setUnitId(firebase.getIdUnit());
            // A null unit name is stored as "".
            item.setUserUnitName(firebase.getUserNameUnit() == null ? "" : firebase.getUserNameUnit());
            item.setLastUpdate(firebase.getDatePurchase());
            this.repository.getItems().update(item);
            // Pass notify=false when merging several items, then reload once at the end.
            if (notify) {
                refreshVisibleItems(false);
                refreshCurrentTab();
            }
        }
    }

    @Override
    public void onImageRemoved(String name) {
        AppContext.getPhotoFile(name, "jpg").delete();
        refreshImages(false);
    }

    // toggleSoftInput flips the keyboard rather than hiding it. The flag is cleared first, so a
    // repeated call does not bring the keyboard back.
    public void hideKeyboard() {
        if (this.indexOnLeft) {
            this.indexOnLeft = false;
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
            if (inputMethodManager != null) {
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. Cancelled pickers and sign-in are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode != 201) {
                if (requestCode != 202) {
                    if (requestCode != 333) {
                        switch(requestCode) {
                            case 101:
                                Task task = GoogleSignIn.getSignedInAccountFromIntent(data);
                                // Firebase sign-in continues only when the Google account task
                                // already succeeded.
                                if (task.isSuccessful()) {
                                    this.firebaseAuthWithGoogle((GoogleSignInAccount) task.getResult());
                                }
                                break;
                            case 102:
                                String recipe = data.getStringExtra("recipe");
                                this.currentList.setRecipe(recipe);
                                this.repository.getShoppingLists().updateShoppingList(this.currentList);
                                AppCompatTextView recipeView = findViewById(2131297162);
                                StringBuilder builder = new StringBuilder();
                                if (this.currentList.getRecipe() != null && !this.currentList.getRecipe().isEmpty()) {
                                    builder.append(this.currentList.getRecipe());
                                } else {
                                    builder.append(this.getString(2131886691));
                                }

                                // The recipe line always ends with this fixed suffix, including
                                // when the fallback text is shown.
                                builder.append(" \ud83d\udd8b...");
                                recipeView.setText(builder.toString());
                                // Sizes the view to the line count it reports right after the text
                                // is set.
                                recipeView.setLines(recipeView.getLineCount());
                                break;
                            case 103:
                                // -100 marks a missing extra. It is kept apart from the -1 and 0
                                // values that list ids take above.
                                long listId = data.getLongExtra("id_list", -100L);
                                if (listId == -100L) {
                                    break;
                                }
                                this.applyCurrentList(this.repository.getShoppingLists().getShoppingListById(listId));
                        }
                    } else if (resultCode != -1) {
                        if (resultCode != 0) {
                            this.checkForUpdate();
                        } else {
                            this.finish();
                        }
                    }
                } else {
                    File zipFile;
                    try {
                        // The chosen document is first copied into the cache as temp-backup.zip.
                        // The restore in the dialog then reads that file, not the picked URI. Any
                        // IOException during the copy ends here, before a dialog is shown.
                        ParcelFileDescriptor descriptor = this.getContentResolver().openFileDescriptor(data.getData(), "r");
                        zipFile = new File(this.getCacheDir(), "temp-backup.zip");
                        zipFile.deleteOnExit();
                        FileInputStream input = new FileInputStream(descriptor.getFileDescriptor());
                        FileOutputStream output = new FileOutputStream(zipFile);
                        ZipUtils.copyStream(input, output);
                        input.close();
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }

                    String fileName;
                    // The dialog shows the document's display name. It falls back to "File" when
                    // there is no cursor or no row.
                    Cursor cursor = this.getContentResolver().query(data.getData(), null, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            fileName = cursor.getString(cursor.getColumnIndex("_display_name"));
                        } else {
                            fileName = "File";
                        }

                        cursor.close();
                    } else {
                        fileName = "File";
                    }

                    new MessageDialogBuilder(this, 2131951934).setTitle(2131886305).setMessage(fileName).setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Restore runs only when the user confirms with OK.
                            MainActivity.this.restoreFromArchive(zipFile);
                        }
                    }).show();
                }
            } else {
                try {
                    // Opens the picked document for writing and streams the backup into it.
                    // Failures are only logged.
                    ParcelFileDescriptor descriptor = this.getContentResolver().openFileDescriptor(data.getData(), "w");
                    FileOutputStream output = new FileOutputStream(descriptor.getFileDescriptor());
                    this.exportBackup(output);
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Each press closes only the topmost layer: drawer, bottom sheet, the options, sort and
        // category panels, the panel in state 1, then the side panel. Only after those does it
        // leave the open list or the activity.
        this.dismissPopups();
        if (this.binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.binding.drawerLayout.closeDrawer(GravityCompat.START);
        } else if (this.bottomSheetOpen) {
            this.bottomSheet.setState(5);
        } else if (binding.optionsPanel.container.getVisibility() == View.VISIBLE) {
            this.showOptionsPanel(false);
        } else if (binding.sortPanel.container.getVisibility() == View.VISIBLE) {
            this.showSortPanel(false);
        } else if (binding.categoryPanel.container.getVisibility() == View.VISIBLE) {
            this.showCategoryPanel(false, 0);
        } else if (this.getPanelState() == 1) {
            this.closePanel();
        } else if (this.binding.sidePanelContainer.getTranslationX() == 0.0F) {
            this.closeSidePanel();
        } else if (this.getViewMode() != 3 && this.getViewMode() != 4) {
            // Leaving an open list returns to the top level: add mode, filter and search are
            // cleared and both folder ids go back to 0.
            if (this.currentList != null) {
                this.currentList = null;
                if (this.bottomSheet.getState() == 3) {
                    ((TextView) this.findViewById(2131297148)).setEnabled(false);
                    ((TextView) this.findViewById(2131297148)).setTextColor(this.getResources().getColor(2131099762));
                }
                this.setAddMode(false);
                this.setToggleButtonColor(this.binding.filterButton, false);
                this.binding.searchText.setText("");
                this.currentFolderId = 0L;
                this.currentParentId = 0L;
                setListMode(AppContext.Preferences.getBooleanPref(2131886593, false) ? 2 : 1);
                this.updateToolbar();
                this.updateCounters();
                this.refreshTabView();
                this.refreshList();
            } else {
                // A second back press within one second leaves the activity
                if (new Date().getTime() - lastBackPressTime < 1000L) {
                    super.onBackPressed();
                } else {
                    this.lastBackPressTime = (new Date()).getTime();
                    if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                        Toast.makeText(this, 2131886251, Toast.LENGTH_SHORT).show();
                    } else {
                        final MainActivity activity = this;
                        this.showMessageAction(this.getString(2131886251), getString(2131886260), view -> {
                            activity.exitAppFromView(view);
                        });
                    }
                }
            }
        } else {
            this.setAddMode(false);
            this.setToggleButtonColor(this.binding.filterButton, false);
            this.binding.searchText.setText("");
            setListMode(AppContext.Preferences.getBooleanPref(2131886593, false) ? 2 : 1);
            updateToolbar();
            updateCounters();
            refreshTabView();
            refreshList();
        }
    }

    @Override
    public void onClick(View view) {

        // The views onCreate registers on this reach their handlers here. The ones whose handler is a
        // branch further down are given that branch's id below.
        if (view == binding.addFab) {
            addNewEntry();
            return;
        } else if (view == binding.searchBar.addButton) {
            // The typed name is the panel's first row: the add button takes it as a tap on that row does.
            View typed = binding.searchBar.recyclerView.getLayoutManager().findViewByPosition(0);
            if (typed != null) {
                typed.findViewById(R.id.linearLayoutCard).performClick();
            }
            return;
        } else if (view == binding.playFab) {
            openDrawer();
            return;
        } else if (view == binding.shareButton) {
            onOrderToggleClicked(view);
            return;
        } else if (view == binding.closeButton) {
            slideSideBarAway();
            return;
        } else if (view == binding.backButton) {
            onBackPressed();
            return;
        } else if (view == binding.deleteButton || view == binding.searchBar.highlightButton) {
            setToggleButtonState((ImageButton) view, !view.isSelected());
            refreshList();
            return;
        } else if (view == binding.durationText) {
            showOverflowMenu(view);
            return;
        } else if (view == binding.searchBar.moreButton || view.getId() == R.id.toolbar || view.getId() == R.id.sortingTitle) {
            showPopupMenu(view);
            return;
        } else if (view.getId() == 2131296671) {
            showIconPicker((ImageView) view);
            return;
        } else if (view == binding.selectionBar.moveButton || view == binding.selectionBar.copyButton
                || view == binding.selectionBar.shareButton || view == binding.selectionBar.deleteButton) {
            // The selection bar's buttons run the selection toolbar's actions under their ids.
            int action = view == binding.selectionBar.moveButton ? R.id.selection_list_move
                    : view == binding.selectionBar.copyButton ? R.id.selection_list_copy
                    : view == binding.selectionBar.shareButton ? R.id.selection_share_list : R.id.selection_delete_list;
            onActionItemSelected(new PopupMenu(this, view).getMenu().add(Menu.NONE, action, Menu.NONE, ""));
            return;
        }

        int position;
        // Edits the first selected item. Its position is its index in the adapter's list.
        if (view.getId() == 2131296651 || view == binding.prevButton) {
            position = 0;
            if (this.binding.itemsRecycler.getAdapter() != null) {
                Iterator iterator = ((SectionedCardAdapter) this.binding.itemsRecycler.getAdapter()).getItems().iterator();
                while (iterator.hasNext()) {
                    ShoppingItem item = (ShoppingItem) iterator.next();
                    if (item.isSelected()) {
                        showEditItemDialog(item, position);
                        break;
                    }
                    ++position;
                }
            }
            this.bottomSheet.setState(5);
        } else if (view.getId() == 2131297146) {
            this.bottomSheet.setState(5);
        } else {
            if (this.bottomSheetOpen) {
                this.bottomSheet.setState(5);
            }
            int id = view.getId();
            if (view == binding.micButton || view == binding.shuffleFab || view == binding.searchBar.voiceButton) {
                id = R.id.microphone;
            } else if (view == binding.clearIcon) {
                id = R.id.removesearch;
            } else if (view == binding.searchBar.clearButton) {
                id = R.id.clearsearch;
            } else if (view == binding.searchBar.searchEdit) {
                id = R.id.search_frame;
            } else if (view == binding.searchBar.editButton) {
                id = R.id.searchbutton;
            } else if (view == binding.editButton) {
                id = R.id.removetextsearch;
            } else if (view == binding.avatarImage || view == binding.inviteButton) {
                id = R.id.userbutton;
            } else if (view == binding.toolbar.firstButton) {
                id = R.id.movebackimgican;
            } else if (view == binding.toolbar.secondButton) {
                id = R.id.addbttonican;
            } else if (view == binding.toolbar.thirdButton) {
                id = R.id.removebttonican;
            } else if (view == binding.toolbar.fourthButton) {
                id = R.id.moveforwardimgican;
            } else if (id == 2131297162) {
                id = R.id.restore_option_button_1;
            } else if (view == binding.selectionBar.closeButton) {
                id = R.id.acceptselectionButton;
            } else if (id == 2131297148) {
                id = R.id.backuprestoreoption;
            }
            // Other views (cameraButton, footerLayout, row14Layout) take the default branch,
            // which resets the filters and reloads.
            if (id == 2131296795) {
                new MessageDialogBuilder(MainActivity.this, 2131951934).setMessage(MainActivity.this.getString(2131886340) + "\n" + MainActivity.this.getString(2131886477)).setPositiveButton(android.R.string.ok, null).show();
            } else if (id == R.id.backuprestoreoption) {
                this.onSheetConfirm();
            } else if (id == R.id.addbttonican) {
                View focused = this.getCurrentFocus();
                // Acts only when one of the two number fields has focus.
                if (focused.getId() != 2131296852 && focused.getId() != 2131296857) {
                    return;
                }

                // Step the focused quantity or price down by one, but not below one
                EditText editText = (EditText) focused;
                double value = Double.parseDouble(AppContext.normalizeDecimal(editText.getText().toString(), "0"));
                if (focused.getId() == R.id.quantityEdit) {
                    // Steps down only when the value is at least 1. For example, 2.5 gives 1.5 and
                    // 1 gives 0, while 0.4 is left as it is.
                    if (!(value < 1.0D)) {
                        --value;
                    }

                    editText.setText(this.quantityFormat.format(value));
                } else {
                    if (!(value < 1.0D)) {
                        --value;
                    }

                    editText.setText(this.priceFormat.format(value));
                }
            } else if (id == R.id.removebttonican) {
                View focused = this.getCurrentFocus();
                if (focused.getId() != 2131296852 && focused.getId() != 2131296857) {
                    return;
                }

                EditText editText = (EditText) focused;
                double value = Double.parseDouble(AppContext.normalizeDecimal(editText.getText().toString(), "0"));
                if (focused.getId() == R.id.quantityEdit) {
                    // Steps up by one with no upper limit.
                    editText.setText(this.quantityFormat.format(value + 1.0D));
                } else {
                    editText.setText(this.priceFormat.format(value + 1.0D));
                }
            } else if (id == R.id.moveforwardimgican) {
                View next;
                // View focus directions: 130 is down, 17 left, 66 right and 33 up. From quantity,
                // forward moves down and then left. From any other field it moves right. A null at
                // either step means focus stays put.
                if (this.getCurrentFocus().getId() == R.id.quantityEdit) {
                    next = this.getCurrentFocus().focusSearch(130);
                    if (next != null) {
                        next = next.focusSearch(17);
                    }
                } else {
                    next = this.getCurrentFocus().focusSearch(66);
                }

                if (next != null) {
                    next.requestFocus();
                }
            } else if (id == R.id.movebackimgican) {
                View previous;
                // The reverse of the forward move. From quantity it goes left. Otherwise it goes
                // up and then right.
                if (this.getCurrentFocus().getId() == R.id.quantityEdit) {
                    previous = this.getCurrentFocus().focusSearch(17);
                } else {
                    previous = this.getCurrentFocus().focusSearch(33);
                    if (previous != null) {
                        previous = previous.focusSearch(66);
                    }
                }

                if (previous != null) {
                    previous.requestFocus();
                }
            } else if (id == R.id.acceptselectionButton) {
                this.bottomSheet.setState(5);
            } else if (id == R.id.search_frame) {
                this.binding.editPanel.frame.setBackgroundColor(this.getResources().getColor(2131099764));
                // Selects the whole text so the next typing replaces it.
                if (this.getCurrentFocus() != null && this.getCurrentFocus() instanceof EditText) {
                    ((EditText) this.getCurrentFocus()).selectAll();
                }
            } else if (id == R.id.nightmodebutton) {
                this.toggleNightMode((ImageView) view);
            } else if (id == R.id.restore_option_button_1) {
                this.openRecipe();
            } else if (id == R.id.folderbutton) {
                this.onFolderClick(view);
            } else if (id == R.id.gridbutton) {
                setViewMode(0);
            } else if (id == R.id.tabbutton) {
                setViewMode(1);
            } else if (id == R.id.listbutton) {
                setViewMode(2);
            } else if (id == R.id.articlesonly_button) {
                this.onArticlesOnlyClick(view);
            } else if (id == R.id.promoimageView) {
                this.onPromoClick();
            } else if (id == R.id.removesearch) {
                this.binding.searchText.setText("");
                refreshList();
            } else if (id == R.id.clearsearch) {
                // Raised before setText, so it is already set while the text change from this call
                // is handled.
                this.clearingSearch = true;
                this.binding.articleSearch.input.setText("");
                applySearchQuery("");
            } else if (id == R.id.searchbutton) {
                this.prepareSearch();
                this.applySearchQuery(this.binding.articleSearch.input.getText().toString());
                this.binding.articleSearch.results.scrollToPosition(0);
            } else if (id == R.id.assistedbutton1) {
                this.startAssistant();
            } else if (id == R.id.microphone) {
                this.startVoiceInput();
            } else if (id != R.id.weareusingapp && id != R.id.secondwearentusing) {
                if (id == R.id.promolinearLayout) {
                    this.setToggleButtonColor((ImageButton) view, !view.isSelected());
                    this.updateSearchMode();
                    this.binding.articleSearch.input.setText("");
                    this.applySearchQuery("");
                    return;
                } else if (id == R.id.userbutton) {
                    this.onUserClick(view);
                    return;
                } else if (id == R.id.removetextsearch) {
                    this.toggleFilterButton((ImageButton) view);
                } else if (id == R.id.refreshbutton) {
                    // Ignored in screen mode 4.
                    if (this.getViewMode() == 4) {
                        return;
                    }

                    if (this.binding.articlesButton.isSelected()) {
                        this.setToggleButtonColor(this.binding.articlesButton, false);
                    } else {
                        // Add mode toggles the same way either way. The preference only decides
                        // whether an add panel may open. Opening one returns early, which skips
                        // the shared refresh at the end.
                        if (AppContext.Preferences.getBooleanPref(2131886593, false)) {
                            this.setAddMode(!view.isSelected());
                        } else {
                            this.setAddMode(!view.isSelected());
                            if (this.binding.bottomNavigation.getSelectedItemId() == 2131296417) {
                                this.showHomeAddPanel();
                                return;
                            }

                            // The list add panel opens from the list tab or while a list is open,
                            // unless preference 2131886586 is set.
                            if ((this.binding.bottomNavigation.getSelectedItemId() == 2131296774 || this.currentList != null) && !AppContext.Preferences.getBooleanPref(2131886586, false)) {
                                this.showListAddPanel();
                                return;
                            }
                        }

                    }
                } else if (id == R.id.myListButton) {
                    if (this.getViewMode() == 4) {
                        return;
                    }

                    this.setAddMode(false);
                    this.setToggleButtonColor((ImageButton) view, !view.isSelected());
                } else if (id == R.id.btnAddOpt) {
                    this.showAddOptions();
                    return;
                } else if (id == R.id.btnUserLists) {
                    // User lists need a signed-in user. Otherwise a sign-in prompt is shown.
                    if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                        final MainActivity activity = this;
                        new MessageDialogBuilder(this, 2131951934).setTitle(2131886249).setMessage(2131886141).setPositiveButton(2131886343, (dialog, which) -> activity.onSignInDialogClick(dialog, which)).setNegativeButton(android.R.string.cancel, null).show();
                    } else {
                        Intent intent = new Intent(this, CardsActivity.class);
                        this.startActivity(intent);
                    }
                    return;
                } else {
                    this.setToggleButtonColor(this.binding.filterButton, false);
                    this.binding.searchText.setText("");
                    this.setAddMode(false);
                    this.currentFolderId = 0L;
                    this.currentParentId = 0L;
                    setListMode(AppContext.Preferences.getBooleanPref(2131886593, false) ? 2 : 1);
                }

                // Shared tail for the clicks that fall through. It resets the selection, takes
                // hasSelectAll from its preference, and clears items before reloading.
                this.updateToolbar();
                this.updateCounters();
                this.updateSelection();
                this.refreshTabView();
                this.selectedItems.clear();
                this.hasSelectAll = AppContext.Preferences.getBooleanPref(2131886178, false);
                this.items.clear();
                this.refreshList();
            } else {
                this.onUsageClick();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Popups are dismissed before the layout is recomputed for the new configuration.
        // contentHelper may still be null here.
        this.dismissPopups();
        if (this.contentHelper != null) {
            this.contentHelper.updateBackground();
        }

        this.updateLayout();
        this.refreshList();
    }

    // Opens the icon picker for an item. Only Product, Category and Purchase2 owners are handled;
    // for any other owner it returns without hiding the keyboard or showing anything.
    public void showEditDialog(ShoppingItem shoppingItem) {
        String itemName, iconName, uid, iconCategory = "";
        Object from = shoppingItem.getOwner();
        if (from instanceof Product) {
            String[] nameParts = shoppingItem.getNameParts();
            // an item without its own name shows the product's name
            itemName = (nameParts[0].isEmpty()
                    ? ((Product) shoppingItem.getOwner()).getNameParts() : nameParts)[1];
            iconName = ((Product) from).getIconName();
            // Outside this navigation item, and when the list type is not 1, the item's own owner
            // uid and search name are sent. Otherwise the product's uid is sent and the icon
            // category stays empty, as it does for Category and Purchase2 owners.
            if (binding.bottomNavigation.getSelectedItemId() != 2131296417 &&
                    getListType() != 1) {
                uid = shoppingItem.getOwnerUid();
                iconCategory = shoppingItem.getNameSearch();
            } else
                uid = ((Product) from).getUid();
        } else if (from instanceof Category) {
            itemName = ((Category) from).getNameParts()[1];
            iconName = ((Category) from).getIconName();
            uid = ((Category) from).getUid();
        } else if (from instanceof Purchase2) {
            itemName = ((Purchase2) from).getNameParts()[1];
            iconName = ((Purchase2) from).getIconName();
            uid = ((Purchase2) from).getUid();
        } else
            return;
        hideKeyboard();
        IconPickerSheet bottomSheetDialog = new IconPickerSheet();
        Bundle bundle = new Bundle();
        // True exactly when this activity holds no ad view.
        bundle.putBoolean("removedAds", adView == null);
        bundle.putString("itemName", itemName);
        bundle.putString("iconName", iconName);
        bundle.putString("iconNameCloud", iconCategory);
        bundle.putString("uid", uid);

        bottomSheetDialog.setArguments(bundle); // Send data to dialog
        MainActivity mainActivity = this;
        bottomSheetDialog.setResultListener(mainActivity::postBottomSheetShow);
        // The listener captures the owner and item the sheet was opened for, so a rename applies
        // to them even if the list changes meanwhile.
        bottomSheetDialog.setIconListener((iconName1) -> mainActivity.renameItem(bottomSheetDialog, from, shoppingItem, iconName1));
        bottomSheetDialog.show(this.getSupportFragmentManager(), null);
    }

    // Focus is always requested, but the soft keyboard is forced open only while indexOnLeft is
    // false. The flag is set here, so later calls only move focus until something clears it.
    public void showKeyboard(View view) {
        view.requestFocus();

        if (!indexOnLeft) {
            indexOnLeft = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    // On the find tab the timestamp goes to the theme preferences. Otherwise it is written to the
    // current list and persisted; with no repository or no current list it is dropped.
    @Override
    public void onTimestampUpdated(long timestamp) {
        if (binding.bottomNavigation.getSelectedItemId() == R.id.menu_find) {
            AppContext.ThemePrefs.setLongPref(2131886656, timestamp);
        } else if (repository != null && currentList != null) {
            // Update the current list's timestamp
            currentList.setTimeStampList(timestamp);
            // Save the list to the database
            repository.getShoppingLists().updateShoppingList(currentList);

        }
    }

    // Both branches end by updating menu visibility. With ads kept and a theme outside the four
    // listed ones and no preference for it, the first listed theme is stored and the activity is
    // recreated so the theme takes effect.
    @Override
    public void onRemoveAdsChanged(boolean b) {
        if (b) {
            resetPendingState();
        } else {
            setupAdsAndViews();
            // Read once into a local so all five checks see the same value.
            int themeId = this.themeId;
            if (themeId != 2131951626 &&
                    themeId != 2131951648 &&
                    themeId != 2131951652 &&
                    themeId != 2131951638 &&
                    !isPreferenceSet(themeId)) {
                AppContext.ThemePrefs.setStringPref(2131886230, getResources().getResourceName(2131951626));
                AppContext.ThemePrefs.setBooleanPref(2131886255, true);
                recreate();
            }
        }
        updateMenuVisibility();
    }

    // A note matches a deleted reference after every ".jpg" is removed from it, so the note
    // "a1.jpg" matches the reference "a1". Items without a note are skipped. The whole visible
    // list is resubmitted even when nothing matched.
    @Override
    public void onItemsDeleted(ArrayList deletedImgRefs) {

        for (ShoppingItem shoppingItem : (ArrayList<ShoppingItem>) visibleItems) {
            if (shoppingItem.getNote() != null && deletedImgRefs.contains(shoppingItem.getNote().replace(".jpg", "")))
                shoppingItem.setUrgent(true);
        }
        submitItems(visibleItems,false);

    }

    // Each entry must be a String with at least three colon-separated parts: the second names the
    // table and the third is the uid. For example, "x:items:42" deletes rows of items where uid =
    // "42". The list is refreshed once after all deletions.
    @Override
    public void onUidsRemoved(ArrayList uids) {
        for (Object uid : uids) {
            String[] parts = ((String) uid).split(":");
            repository.getDatabase().deleteRows(
                    parts[1],
                    "uid = ?",
                    new String[]{parts[2]}
            );
        }
        refreshList2();
    }

    // These speech recognition callbacks do nothing here.
    @Override
    public void onBeginningOfSpeech() {

    }

    @Override
    public void onRmsChanged(float v) {

    }

    @Override
    public void onBufferReceived(byte[] bytes) {

    }

    @Override
    public void onPartialResults(Bundle bundle) {

    }

    @Override
    public void onReadyForSpeech(Bundle bundle) {

    }

    @Override
    public void onEvent(int i, Bundle bundle) {

    }

    // A changed image is handled exactly like a newly added one.
    @Override
    public void onImageChanged(String imageName, String localUri, DataSnapshot snapshot) {
        onImageAdded(imageName, localUri, snapshot);
    }

    // Sets the view mode that getViewMode returns (1 list, 2 tiles, 3 sort, 4 filter).
    private void setListMode(int mode) {
        viewMode = mode;
    }

    // Sends the feature vote (1 to 5 stars) like the other dialog events.
    private void sendRating(int rating) {
        JSONObject object = new JSONObject();
        try {
            object.put("event", "vote_features");
            object.put("rating", rating);
            logJsonEvent(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Shows the rows again after a photo changed, so their icons are reloaded.
    private void refreshImages(boolean clearSearch) {
        submitItems(visibleItems, clearSearch);
    }

    // Clears what is kept for a list before its items go: listeners on the open list are dropped
    // and the stored list timestamp goes back to 0.
    private void resetListState(long listId) {
        if (currentList != null && currentList.getId() == listId) {
            footerAdapter.removeListeners();
        }
        Purchase2 list = repository.getShoppingLists().getShoppingListById(listId);
        if (list != null) {
            list.setTimeStampList(0L);
            repository.getShoppingLists().updateShoppingList(list);
        }
    }

    // Closes the item list sheet when it is open.
    private void dismissPopups() {
        Fragment sheet = getSupportFragmentManager().findFragmentByTag(ItemListSheet.class.getSimpleName());
        if (sheet instanceof BottomSheetDialogFragment) {
            ((BottomSheetDialogFragment) sheet).dismiss();
        }
    }

    private void showOptionsPanel(boolean show) {
        binding.optionsPanel.container.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showSortPanel(boolean show) {
        binding.sortPanel.container.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // categoryId names the category the panel is opened for; the only caller hides it with 0.
    private void showCategoryPanel(boolean show, int categoryId) {
        binding.categoryPanel.container.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // 1 while the search panel (the drawer at the end side) is open, 0 otherwise.
    private int getPanelState() {
        return binding.drawerLayout.isDrawerOpen(GravityCompat.END) ? 1 : 0;
    }

    private void closePanel() {
        binding.drawerLayout.closeDrawer(GravityCompat.END);
    }

    // Slides the side panel back to where resizeSidePanel puts it, 10 dp inside the right edge.
    private void closeSidePanel() {
        float scale = getResources().getDisplayMetrics().density;
        binding.sidePanelContainer.animate().translationX(getResources().getDisplayMetrics().widthPixels - (int) (10 * scale)).setDuration(200L).start();
    }

    // In add mode the rows show the quantity and price editors; the toggle shows the mode.
    private void setAddMode(boolean addMode) {
        editorMode = addMode;
        setToggleButtonColor(findViewById(R.id.refreshbutton), addMode);
    }

    // Header views for the tab and view mode.
    private void updateToolbar() {
        refreshSelectedView();
    }

    // The "n selected" title is kept only in selection mode.
    private void updateCounters() {
        if (selectionMode) {
            updateSelectionCount();
        }
    }

    // Drops the items picked in selection mode.
    private void updateSelection() {
        if (selection != null) {
            selection.clear();
        }
    }

    // Sizes the side panel and rebuilds the list for the new configuration.
    private void updateLayout() {
        resizeSidePanel();
        rebuildAdapter();
    }

    // The bottom sheet's confirm button asks where the selected items go.
    private void onSheetConfirm() {
        showDeleteDialog();
    }

    // Night and day looks are themes, chosen on the themes screen.
    private void toggleNightMode(ImageView button) {
        startActivity(new Intent(this, ThemesActivity.class));
    }

    // The folder button opens the date menu of the open list.
    private void onFolderClick(View view) {
        if (currentList != null) {
            showFolderMenu(view, currentList);
        }
    }

    // Search products only (viewMode2 2) while the button is selected.
    private void onArticlesOnlyClick(View view) {
        setToggleButtonColor((ImageButton) view, !view.isSelected());
        setViewMode(view.isSelected() ? 2 : 0);
    }

    private void onPromoClick() {
        startSignInFlow();
    }

    // The search results list is set up before the first search.
    private void prepareSearch() {
        if (binding.searchBar.recyclerView.getAdapter() == null) {
            setupRecyclerView();
        }
    }

    private void startAssistant() {
        startVoiceRecognition();
    }

    private void onUsageClick() {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    // The articles button picks the search source: products when selected, list items otherwise.
    private void updateSearchMode() {
        viewMode2 = binding.articlesButton.isSelected() ? 2 : 0;
    }

    // Signed out, the avatar starts the sign-in; signed in, it opens the users of the list.
    private void onUserClick(View view) {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            startSignInFlow();
        } else {
            openUsersScreen();
        }
    }

    // Both add panels are the search panel, where products are found or created.
    private void showHomeAddPanel() {
        openDrawer();
    }

    private void showListAddPanel() {
        openDrawer();
    }

    private void showAddOptions() {
        addNewEntry();
    }

    // After the consent update the form is shown when consent is still required; its error, if
    // any, goes to discardResult like the update's.
    private void showConsentForm(MainActivity activity) {
        if (calendarHelper.isConsentFormAvailable() && calendarHelper.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, MainActivity::discardResult);
        }
    }

    // Ends adding a product typed into the search: the search starts over empty, so the results
    // no longer show the typed name.
    private void addNewItem(ShoppingItem item) {
        clearingSearch = true;
        binding.searchBar.searchInput.setText("");
        applySearchQuery("");
    }

    // Deletes the local items whose cloud key is in keys.
    private void removeItemsByKeys(ArrayList keys) {
        for (Object key : keys) {
            ShoppingItem item = repository.getItems().findItemByUidCloud((String) key);
            if (item != null) {
                repository.getItems().delete(item);
            }
        }
        refreshList2();
    }

    // A card swiped fully away leaves its row's action menu open. The row swiped open before it is
    // rebound, so its card comes back and its menu goes off screen; this row stays open until a
    // right swipe on its menu brings the card back.
    private void resetSwipedItem(ShoppingItem item) {
        ShoppingItem previous = swipedItem;
        swipedItem = item;
        for (RecyclerView list : new RecyclerView[]{binding.recyclerView, binding.searchPanel.searchResults}) {
            if (previous != null && !previous.equals(item) && list.getAdapter() instanceof SectionedCardAdapter) {
                int index = ((SectionedCardAdapter) list.getAdapter()).getItems().indexOf(previous);
                if (index >= 0) list.getAdapter().notifyItemChanged(index);
            }
        }
    }

    // Another name for setSelectMode.
    private void setSelectionMode(boolean mode) {
        setSelectMode(mode);
    }

    // Another name for refreshAdapterItem: redraws the item's row.
    private void refreshItemView(ShoppingItem item) {
        refreshAdapterItem(item);
    }

    // Another name for restorePhotoIfPresent.
    private void refreshPhotoView(String photoId) {
        restorePhotoIfPresent(photoId);
    }

    // Another name for openSelectedUserList: makes the list the current one.
    private void setCurrentList(UserList userList) {
        openSelectedUserList(userList);
    }

    // Another name for openSelectedUserList: opens the list shared with the user.
    private void openUserList(UserList userList) {
        openSelectedUserList(userList);
    }

    // Another name for refreshList2.
    private void refreshListState() {
        refreshList2();
    }

    // Another name for pushOwnedItems: sends the changed items to the shared list.
    private void onItemsChanged(ArrayList ownedItemsIdList) {
        pushOwnedItems(ownedItemsIdList);
    }

    // Another name for refreshVisibleItems.
    private void updateSearchState(boolean isUserAction) {
        refreshVisibleItems(isUserAction);
    }

    // Shows a sheet handed back by IconPickerSheet once the activity it started has returned.
    private void showBottomSheet(BottomSheetDialogFragment dialog) {
        dialog.show(getSupportFragmentManager(), null);
    }

    // With the search text about to be emptied, its clear button has nothing left to clear.
    private void clearSearchUi() {
        binding.searchBar.clearIcon.setVisibility(View.GONE);
    }

    // The summary card's selection button: selection mode is flipped and every visible card is
    // flagged as changed, so the adapter rebinds all of them in the new mode.
    private void toggleSelectionMode(View view) {
        selectionMode = !selectionMode;
        for (ShoppingItem i : (ArrayList<ShoppingItem>) visibleItems) {
            i.setUrgent(true);
        }
        updateItemList(visibleItems);
    }

    // An empty list shows the tab's banner instead, so its adapter drops the footer row.
    private void resetFooter() {
        if (binding.mainList.getAdapter() != null) {
            ((SectionedCardAdapter) binding.mainList.getAdapter()).clearFooter();
        }
    }

    // A backup request is pending while the file browser that startBackupFileChooser opened is
    // still shown.
    private boolean isRequestPending() {
        return getSupportFragmentManager().findFragmentByTag(FileBrowserFragment.class.getCanonicalName()) != null;
    }

    // Bound to the header card that updateAdapterActions adds: a tap on it opens the list popup,
    // as the title does.
    private void onHeaderClicked(View header) {
        header.setOnClickListener(this::showListPopup);
    }
}
