package com.minono.mylist.activities;

import com.minono.mylist.R;

import ads.AdController;

import app.ui2.BillingManager;

import app.data.DataManager;

import listeners.AdsStateListener;
import listeners.AnalyticsEventListener;
import listeners.ConnectionListener;
import listeners.ListStateListener;
import listeners.OwnedProductsListener;
import listeners.SwipeCallback;

import app.model.Category;
import app.model.Product;
import app.model.Purchase2;
import app.model.ShoppingItem;

import app.sheets.IconPickerSheet;

import app.firebase.sync.FileStore;
import app.firebase.sync.ItemListSync;
import sync.SyncClient;
import app.firebase.sync.SyncManager;
import app.firebase.sync.UserListsLoader;

import app.ui.binding.MainActivityBinding;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import java.util.ArrayList;
import java.util.Date;

/**
 * Activity that receives callbacks from billing, ads, sync, connectivity, list state and speech
 * recognition, and updates its views and stored data from them.
 */
@SuppressLint({"UseCompatLoadingForDrawables", "Range"})
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, FirebaseAuth.a_2, AnalyticsEventListener
        , View.OnClickListener
        , OwnedProductsListener
        , ConnectionListener
        , ListStateListener
        , BillingManager.LoginRequiredListener
        , BillingManager.SkuSaveListener
        , BillingManager.PurchaseListener
        , AdsStateListener
        , ItemListSync.ListSyncCallback
        , UserListsLoader.UserListsCallback
        , FileStore.Callback
        , SyncManager.DataListener
        , SyncManager.StateListener
        , RecognitionListener
        , BillingManager.ExpiryListener {

    private int themeId;

    private boolean indexOnLeft;
    private FirebaseAnalytics analytics;

    private long last_time = 0;

    ArrayList orderedUids = new ArrayList<>();

    private boolean isBusy;
    private boolean adLoading2;
    private boolean adLoading;
    private ArrayList userLists = new ArrayList<>();
    private Purchase2 currentList;

    MainActivityBinding binding;
    DataManager repository;
    private AdController adView;
    private SyncClient syncClient;
    private SyncManager syncManager;
    private FileStore fileStore;
    ArrayList<ShoppingItem> visibleItems = new ArrayList<>();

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
        bottomSheetDialog.Y1(this.getSupportFragmentManager(), null);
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
            AppContext.ThemePrefs.setLong(2131886656, timestamp);
        } else if (repository != null && currentList != null) {
            // Update the current list's timestamp
            currentList.setTimeStampList(timestamp);
            // Save the list to the database
            repository.getShoppingLists().update(currentList);

        }
    }

    // Both branches end by updating menu visibility. When offline with a theme outside the four
    // listed ones and no preference for it, the first listed theme is stored and the activity is
    // recreated so the theme takes effect.
    @Override
    public void onConnectionChanged(boolean b) {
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
                AppContext.ThemePrefs.setString(2131886230, getResources().getResourceName(2131951626));
                AppContext.ThemePrefs.setBoolean(2131886255, true);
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

        for (ShoppingItem shoppingItem : visibleItems) {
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


    // Holds the selected items plus a title and label. Only items owned by a Product are ever
    // added.
    private class SelectionState {
        private ArrayList<ShoppingItem> items = new ArrayList<ShoppingItem>();
        private String title, label;

        /**
         * An item equal to one already held replaces it in place, keeping its position; otherwise
         * it is appended.
         */
        public void addOrReplaceItem(ShoppingItem item) {
            if (item.getOwner() instanceof Product) {
                int index = items.indexOf(item);
                if (index >= 0) {
                    items.set(index, item);
                } else items.add(item);
            }
        }

        public void clear2() {
            items.clear();
        }

        public ArrayList<ShoppingItem> getItems() {
            return items;
        }

        public String getTitle() {
            return title;
        }

        public String getLabel() {
            return label;
        }

        public void removeItem4(ShoppingItem item) {
            items.remove(item);
        }

        public void setTitle2(String title) {
            this.title = title;

        }

        public void setLabel(String label) {
            this.label = label;

        }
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
    public void onImageChanged(String imageName, String localUri, com.google.firebase.database.a_2 snapshot) {
        onImageAdded(imageName, localUri, snapshot);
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
                    if (isBusy) adView.refresh();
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
                                    callback.onLeftDrag(Math.abs(downX - event.getRawX()));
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
                                if (callback != null) callback.onSwipeEnd();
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
                                if (callback != null) callback.onLeftSwiped();
                            } else {
                                leftView.animate()
                                        .x(leftStartX)
                                        .setStartDelay(0)
                                        .setDuration(100)
                                        .withEndAction(() -> {
                                            notifyLeftReset();
                                        })
                                        .start();
                                if (callback != null) callback.onCancelled();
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
                        if (binding.drawerLayout.C(GravityCompat.END)) {
                            binding.drawerLayout.R(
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
                                    callback.onRightDrag(Math.abs(downX - event.getRawX()));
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
                                if (callback != null) callback.onCancelled();
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if (binding.drawerLayout.C(GravityCompat.END)) {
                            binding.drawerLayout.R(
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
                                if (callback != null) callback.onRightSwiped();
                            } else {
                                rightView.animate()
                                        .x(rightStartX)
                                        .setStartDelay(0)
                                        .setDuration(100)
                                        .withEndAction(() -> {
                                            notifyRightOpened();
                                        })
                                        .start();
                                if (callback != null) callback.onSwipeEnd();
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
            if (cb != null) cb.onOpened();
        }

        private void notifyLeftDismissed() {
            SwipeCallback cb = callback;
            if (cb != null) cb.onLeftDismissed();
        }

        private void notifyLeftReset() {
            SwipeCallback cb = callback;
            if (cb != null) cb.onReset();
        }

        private void notifyRightReset() {
            SwipeCallback cb = callback;
            if (cb != null) cb.onReset();
        }

        private void notifyRightDismissed() {
            SwipeCallback cb = callback;
            if (cb != null) cb.onRightDismissed();
        }

        private void notifyRightOpened() {
            SwipeCallback cb = callback;
            if (cb != null) cb.onOpened();
        }
    }
}
