package com.minono.mylist.activities;

import listeners.AdsStateListener;
import listeners.AnalyticsEventListener;
import listeners.CloudListener;
import listeners.ListChangeListener;
import listeners.OwnedProductsListener;

import prefs.PreferenceHelper;

import app.cardlist.SectionedCardAdapter;
import app.data.DataManager;
import app.firebase.sync.FileStore;
import sync.ImageSync;
import app.firebase.sync.ItemListSync;
import app.firebase.sync.RemoveAdsSubscription;
import app.firebase.sync.SyncManager;
import app.firebase.sync.UserListsLoader;
import app.model.Category;
import app.model.Product;
import app.model.Purchase2;
import app.model.ShoppingItem;
import app.sheets.AltChoiceSheet;
import app.sheets.ChoiceSheet;
import app.sheets.MessageDialogBuilder;
import app.ui.binding.MainActivityBinding;
import app.ui2.BillingManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognitionListener;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.minono.mylist.R;
import com.minono.mylist.objects.User;
import com.minono.mylist.objects.UserList;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import ads.AdView;

@SuppressLint({"UseCompatLoadingForDrawables", "Range"})
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        FirebaseAuth.AuthStateListener, AnalyticsEventListener, View.OnClickListener, OwnedProductsListener, CloudListener, ListChangeListener,
        BillingManager.LoginRequiredListener, BillingManager.SkuSaveListener, BillingManager.PurchaseListener, AdsStateListener,
        ItemListSync.ListSyncCallback, UserListsLoader.UserListsCallback, ImageSync.ImageSyncListener, SyncManager.DataListener,
        SyncManager.StateListener, RecognitionListener, BillingManager.ExpiryListener {
    private final String appDirectory = Environment.getExternalStorageDirectory() + "/mylist";
    private BottomNavigationView bottomNav;
    public ArrayList items;
    private boolean isGridLayout;
    private Purchase2 currentList;
    private UserList currentUserList;
    private ArrayList userLists = new ArrayList();
    // currentTab is returned as the list type by getListType, so it starts as type 2.
    private int currentTab = 2;
    private int viewMode;
    // A local-midnight timestamp in ms set by handleDateFilter, or 0 for no date filter.
    private long currentParentId = 0;
    private long currentFolderId = 0;

    MainActivityBinding binding;
    DataManager repository;
    private BillingManager billingManager;
    private RemoveAdsSubscription authHelper;
    private ItemListSync cloudDatabase;
    private FileStore fileStore;
    private HashMap editorCounts = new HashMap();
    private SyncManager syncManager;
    private boolean isBusy;
    private int selectedCount;
    ArrayList visibleItems = new ArrayList();
    private AdView adView;
    private int viewMode2 = 0;
    // Read as an expiry time in epoch ms by checkRemoveAdsExpiry, where 0 means none.
    private long lastListId = 0;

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
                            .setPositiveButton(android.R.string.ok, (d, i) -> onCreateDefaultList(d, i))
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
            Category group = repository.getCategories().getCategoryById(((Product) item.getOwner()).getCategoryId());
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
        clearLocalData();
        refreshList();
        updateMenuVisibility();
        dialog.dismiss();
    }

    private void deleteItem(ShoppingItem item) {
        repository.getItems().delete(item);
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
                        repository.getItems().moveProductItems((Product) item.getOwner(), -1L, fromId, (list) -> applyFirstItems(list));
                        repository.getItems().moveProductItems((Product) item.getOwner(), fromId, toId, (list) -> applySecondItems(list));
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
                            applyItemChanges(item);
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
                    addItemsToList(listItems);
                }

                private void applySecondItems(ArrayList listItems) {
                    addItemsToList(listItems);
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
            Category group = repository.getCategories().getCategoryById(((Product) item.getOwner()).getCategoryId());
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
            if (repository.getUsers().getUserByUid(AppContext.sha256(uList.getUid())) == null) {
                User usr = new User();
                usr.setName(uList.getOwner_name());
                usr.setEmail(uList.getOwner_email());
                usr.setUid(uList.getUid());
                repository.getUsers().insertUser(usr);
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
                selectUserList(sharedList);
            } else {

                currentUserList = sharedList;
                // The old listeners are removed and a new session id is set before subscribing, so
                // the new subscription is tied to the fresh id.
                cloudDatabase.removeListeners();
                repository.getDatabase().setSessionId(UUID.randomUUID().toString());
                cloudDatabase.subscribe(AppContext.ThemePrefs.getLongPref(R.string.session_time, 0L), currentUserList.getUid(), currentUserList.getCheckedUidList(), repository.getDatabase().getSessionId(), repository.getItems().queryItems(-1L, false), (item) -> removeItem3(item));
            }
        } else {
            fireUser = FirebaseAuth.getInstance().getCurrentUser();
            if (fireUser != null) {
                cloudDatabase.removeListeners();
                repository.getDatabase().setSessionId(UUID.randomUUID().toString());
                cloudDatabase.subscribe(AppContext.ThemePrefs.getLongPref(R.string.session_time, 0L), fireUser.getUid(), "my_list", repository.getDatabase().getSessionId(), repository.getItems().queryItems(-1L, false), (item) -> removeItem2(item));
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
        selectUserList(null);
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
            String uid = PreferenceHelper.getPreferences(AppContext.getInstance()).getString("widget_list_" + appWidgetId, "invalid_uid");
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
                        .setNegativeButton(android.R.string.cancel, (d, i) -> onListInviteCancelled(d, i))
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
}
