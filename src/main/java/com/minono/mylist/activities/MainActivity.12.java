package com.minono.mylist.activities;

import listeners.AdsStateListener;
import listeners.AnalyticsEventListener;
import listeners.OwnedProductsListener;
import listeners.PremiumStateListener;
import listeners.SortModeListener;

import ads.AdRequestData;
import ads.BannerListener;
import ads.BannerView;
import ads.LoadError;
import app.ui2.BillingManager;
import app.data.DataManager;
import app.ui.binding.MainActivityBinding;
import app.sheets.MessageDialogBuilder;
import app.model.Product;
import app.model.Purchase2;
import app.model.ShoppingItem;
import app.firebase.sync.FileStore;
import app.firebase.sync.ItemListSync;
import app.firebase.sync.RemoveAdsSubscription;
import sync.SharedListsSync;
import app.firebase.sync.SyncManager;
import app.firebase.sync.UserListsLoader;
import updates.UpdateManager;
import updates.UpdateManagerFactory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.minono.mylist.R;
import com.minono.mylist.objects.UserList;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;

@SuppressLint({"UseCompatLoadingForDrawables", "Range"})
public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        FirebaseAuth.a_2, AnalyticsEventListener, View.OnClickListener,
        OwnedProductsListener, PremiumStateListener,
        SortModeListener, BillingManager.LoginRequiredListener, BillingManager.SkuSaveListener, BillingManager.PurchaseListener, AdsStateListener,
        ItemListSync.ListSyncCallback,
        UserListsLoader.UserListsCallback,
        SharedListsSync.Callback,
        SyncManager.DataListener, SyncManager.StateListener, RecognitionListener, BillingManager.ExpiryListener {

    MainActivityBinding binding;

    private ArrayList<UserList> userLists = new ArrayList<>();

    private boolean selectionMode;
    private int viewMode;

    private BottomSheetBehavior bottomSheet;
    private Purchase2 currentList;
    private UserList currentUserList;

    private BannerView adView;

    private BillingManager billingManager;
    private RemoveAdsSubscription authHelper;
    private FileStore fileStore;
    private ArrayList<String> allUids = new ArrayList<>();
    private Boolean cloudEnabled;
    private ArrayList cloudListIds = new ArrayList<>();

    DataManager repository;
    private BottomNavigationView bottomNav;

    private boolean adLoading2;

    private boolean isBusy;

    private HashMap editorCounts = new HashMap<>();

    public ArrayList items;

    ArrayList visibleItems = new ArrayList<>();

    // The toggle is saved and synced before the early returns, so archived items and rows without
    // a view still persist. Purchased rows slide back to 0; others slide left by the full screen
    // width, for example -1080 on a 1080 px screen.
    private void toggleItemSlide(final View view, final ShoppingItem shoppingItem) {
        clearFocusedView();
        shoppingItem.setPurchased(!shoppingItem.isPurchased());
        this.repository.getItems().saveItem(shoppingItem);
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
            viewById.animate().translationX(0.0f).setDuration(200L).withEndAction(() -> clearViewAnimatorListenerAlt(viewById)).start();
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
                if (this.bottomSheet.o0() == 3 && (this.currentList != null || this.binding.bottomNavigation.getSelectedItemId() == R.id.navCart)) {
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
        ShoppingItem item = repository.getItems().findItem(product, n2, n3);
        if (item != null) {
            item.setLastQuantity(item.getLastQuantity() + n);
            if (item.getLastQuantity() < 0.0) {
                repository.getItems().loadItemsFor(product, -1L, n2, (it) -> {applyItemsUpdate(it);
                });
                repository.getItems().loadItemsFor(product, n2, n3, (it) -> {applyItemsUpdate(it);
                });
            } else {
                repository.getItems().saveItem(item);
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
        values.put("uidOwnerList", user.p0());
        values.put("uidList", "my_list");
        writeListsToDb(list, values);
        ArrayList lists = repository.getShoppingLists().getAll();
        Iterator iterator = lists.iterator();
        while (iterator.hasNext()) {
            ShoppingItem tmp = (ShoppingItem) iterator.next();
            values.put("uidList", tmp.getUid());
            writeListsToDb(list, values);
        }

    }

    // sheet.L1() runs before the purchase flow, even if launching then fails. Any exception is
    // shown as a message instead of propagating.
    private void sendInvitation(BottomSheetDialogFragment sheet, String id, String value) {
        sheet.L1();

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

        if (repository.getItems().findItem((Product) item.getOwner(), listId, tabId) == null) {
            // The promo banner and the one-second delayed confirm dialog appear only when
            // pref_user_type has been stored and is false.
            if (AppContext.ThemePrefs.hasPref(R.string.pref_user_type) && !AppContext.ThemePrefs.getBooleanPref(R.string.pref_user_type, false)) {
                showPromoBanner(false, 0);
                (new Handler(Looper.getMainLooper())).postDelayed(() -> {
                    showConfirmDialog();
                }, 1000L);
            }

            ShoppingItem newItem = this.createItemWithDefaults((Product) item.getOwner(), listId, tabId, singleUserList);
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

                ShoppingItem foundItem = this.addItemQuantity((Product) item.getOwner(), listId, tabId, singleUserList, 1.0D);
                item.setLastQuantity(foundItem.getLastQuantity());
                if (this.getListType() == 1) {
                    this.updateItemRow(item);
                }
            } else {
                repository.getItems().loadItemsFor((Product) item.getOwner(), listId, tabId, (it) -> {applyItemsUpdate(it);});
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
                wrapper.animate().translationX(-((float) screenWidth)).setDuration(200L).withEndAction(() -> clearViewAnimatorListenerC(wrapper)).start();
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
                    .h(R.string.dialog_simple_confirmation_title)
                    .q(R.string.toast_rate_app_message)
                    .m(R.string.mercury_auth_rate_app_positive, (dialog, which) -> {
                        onRateAppClicked(dialog, which);
                    }).i(R.string.check_right_button, (dialog, which) -> {
                        onFeedbackRateClicked(this, dialog, which);
                    }).j(R.string.later, (dialog, which) -> {
                        onRateLaterClicked(dialog, which);
                    }).k(dialog -> {
                        onRateCancelled(dialog);
                    });
            builder.u();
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
        UpdateManager updateManager = UpdateManagerFactory.create(this);
        updateManager.requestUpdateInfo().addOnSuccessListener((info) -> {
            startUpdateResolution(updateManager, info);
        });

    }

    // The deleted list becomes current and is switched to before removal, then currentList is
    // cleared.
    private void deleteSelectedList(Object switchItem, DialogInterface dialog, int which) {
        Purchase2 listToDelete = (Purchase2) switchItem;
        currentList = listToDelete;
        switchToList(listToDelete.getId());
        /*delete list here*/
        this.repository.getShoppingLists().removeList(listToDelete, null);
        currentList = null;
        //update in cloud
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {

            //update user invitation list
            HashMap updateUserList = new HashMap<>();
            // One entry per known uid, each mapped to null, sent together in a single call.
            for (String uid : allUids) {
                updateUserList.put(uid + "/availableLists/" + listToDelete.getUid(), null);
            }
            FirebaseDatabase.getInstance().getReference().child("lists").child(firebaseUser.p0()).child(listToDelete.getUid()).v(null);
            FirebaseDatabase.getInstance().getReference().child("users").child("Info").child(firebaseUser.p0()).child("invited_users").x(updateUserList);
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
        this.repository.getItems().saveItem(item);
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
        if (this.bottomSheet.o0() == 3) {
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
                    return user.p0().equals(ownerId) && listUid.equals("my_list");
                } else {
                    return this.currentUserList.getUid().equals(ownerId) && this.currentUserList.getCheckedUidList().equals(listUid);
                }
            } else if (this.currentList == null) {
                return false;
            } else {
                if (!this.cloudListIds.contains(listUid)) {
                    return false;
                } else {
                    return user.p0().equals(ownerId) && this.currentList.getUid().equals(listUid);
                }
            }
        }
    }

    private void setupAdsAndViews() {
        setupAdView();
        loadAdIfNeeded();
    }

    private void saveListsWithMap(HashMap map, ArrayList itemsUid) {
        writeListsToDb(itemsUid, map);

    }


    private boolean onItemMenuSelected(ShoppingItem item, Activity activity, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 1:
                // A date of 0 clears the item's date.
                item.setLastUpdate(0L);
                this.repository.getItems().saveItem(item);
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
        if (this.cloudEnabled) {
            if (this.currentList != null && !this.cloudListIds.contains(this.currentList.getUid())) {
                // Blocks inviting on a list not yet in cloudListIds once the size reaches one more
                // than the count of the user's own uid entry. Holding only the user's uid (size 1,
                // limit 2) passes, while the uid plus one list (size 2) shows the subscribe
                // dialog.
                if ((this.cloudListIds.contains(firebaseUser.p0()) ? 1 : 0) + 1 <= this.cloudListIds.size()) {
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
                        .i(android.R.string.cancel, null)
                        .m(R.string.ok_enter_code, (dialog, which) -> openThemesScreen(this, dialog, which))
                        .t(customView);
        builder.u();
    }

    // Upgrade shows when authHelper is null or a banner exists. Sync shows only when both articles
    // and categories are empty and the database is not ready.
    private void updateMenuVisibility() {
        if (this.authHelper == null || this.adView != null) {
            this.binding.toolbar.getMenu().findItem(R.id.action_upgrade).setVisible(true);
        } else {
            this.binding.toolbar.getMenu().findItem(R.id.action_upgrade).setVisible(false);
        }

        if (this.repository.getArticles().count() != 0
                || this.repository.getCategories().count() != 0
                || this.repository.getDatabase().isReady()) {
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
            this.adView = new BannerView(this);
            this.binding.adContainer.removeAllViews();
            this.binding.adContainer.addView(this.adView);
            this.adView.setAdSize(this.getAdSize());
            this.adView.setAdUnitId(this.getString(R.string.BANNER_AD_UNIT_ID));
            this.adView.setAdListener(new BannerListener() {
                @Override
                public void onAdFailedToLoad(LoadError loadAdError) {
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
            this.adView.load((new AdRequestData.Builder()).build());
        }

    }

    private void storeListMap(HashMap map, ArrayList itemsUid) {
        writeListsToDb(itemsUid, map);

    }

    // Every item of the list gets the same midnight timestamp as the list itself.
    private void setListDate(Purchase2 list, DatePicker picker, int y, int m, int d) {
        Calendar calendar = new GregorianCalendar(y, m, d);
        for (ShoppingItem listItem : (ArrayList<ShoppingItem>) this.repository.getItems().getItemsForList(list.getId(), false)) {
            listItem.setLastUpdate(calendar.getTimeInMillis());
            this.repository.getItems().saveItem(listItem);
        }

        list.setDatePurchase(calendar.getTimeInMillis());
        this.repository.getShoppingLists().saveList(list);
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
        miDeleteAll.setVisible(fragmentId == R.id.navMyList && this.repository.getArticles().count() == 0 && this.repository.getCategories().count() == 0);
        MenuItem miOrder = popupMenu.getMenu().add(0, 11, 0, fragmentId == R.id.navCloud ? R.string.mark_order_prompt : R.string.sort_order);
        // Sort order shows in the cloud or list tab only while no list is selected.
        miOrder.setVisible((fragmentId == R.id.navCloud || fragmentId == R.id.navList) && this.currentList == null);
        popupMenu.getMenu().add(0, 13, 0, R.string.item_group_by);
        popupMenu.getMenu().add(0, 14, 0, R.string.backup_data);
        popupMenu.c();
        popupMenu.setOnMenuItemClickListener((menuItem) -> {
            // fragmentId is captured when the menu is built, so the handler sees the tab as it was
            // when opened.
            return this.handleSelectionMenu(fragmentId, this, menuItem);
        });
    }

}
