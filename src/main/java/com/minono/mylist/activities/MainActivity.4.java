package com.minono.mylist.activities;

import app.cardlist.ItemTouchCallback;
import app.cardlist.SectionedCardAdapter;

import app.data.DataManager;

import app.ui.binding.MainActivityBinding;

import app.listeners.AdsStateListener;
import app.listeners.AnalyticsEventListener;
import app.listeners.ConnectivityListener;
import app.listeners.ItemChangeListener;
import app.listeners.OwnedProductsListener;

import app.model.Category;
import app.model.Operation;
import app.model.Product;
import app.model.Purchase2;
import app.model.ShoppingItem;

import app.sheets.IconPickerSheet;
import app.sheets.ItemListSheet;
import app.sheets.MessageDialogBuilder;

import app.ui2.ArchiveManager;
import app.ui2.BackgroundController;
import app.ui2.BillingManager;
import app.ui2.BitmapUtils;

import app.firebase.sync.FileStore;
import app.firebase.sync.ItemListSync;
import app.firebase.sync.ItemsSync;
import app.firebase.sync.SyncManager;
import app.firebase.sync.ThemeSync;
import app.firebase.sync.UserListsLoader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.minono.mylist.R;
import com.minono.mylist.objects.UserList;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

@SuppressLint({"UseCompatLoadingForDrawables", "Range"})
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, FirebaseAuth.AuthStateListener,
        AnalyticsEventListener, View.OnClickListener, OwnedProductsListener, ItemChangeListener, ConnectivityListener, BillingManager.LoginRequiredListener,
        BillingManager.SkuSaveListener, BillingManager.PurchaseListener, AdsStateListener, ItemListSync.ListSyncCallback, UserListsLoader.UserListsCallback,
        ItemsSync.ItemsCallback, SyncManager.DataListener, SyncManager.StateListener, RecognitionListener, BillingManager.ExpiryListener {
    // The app's folder sits at the root of external storage.
    private final String appDirectory = Environment.getExternalStorageDirectory() + "/mylist";
    MainActivityBinding binding;
    private ArrayList userLists=new ArrayList();
    private long currentParentId = 0, currentFolderId = 0;
    private ArrayList cloudListIds=new ArrayList();
    private HashMap editorCounts=new HashMap();
    private FirebaseAnalytics analytics;
    private boolean hasSelectAll;
    ArrayList visibleItems = new ArrayList();
    private boolean bottomSheetOpen;
    DataManager repository;
    private boolean selectionMode;
    private SelectionState selection;
    public ArrayList items;
    public ArrayList selectedItems;
    private int viewMode2 = 0;
    private boolean isBusy;
    private Purchase2 currentList;
    private FileStore fileStore;
    private BackgroundController contentHelper;
    private BottomSheetBehavior bottomSheet;
    private ItemListSync cloudDatabase;
    private boolean clearingSearch;
    private ThemeSync backupManager;
    private UserList currentUserList;
    private Boolean cloudEnabled;

    private SectionedCardAdapter.OnListMoveListener itemClickListener;
    SectionedCardAdapter.CardBindListener itemTouchListener;
    // The tapped entry is logged to analytics before it is handled. The method returns true for
    // every id, including ids it does not handle.
    private boolean handleSelectionMenu(int groupId, Activity activity, MenuItem item){
        Bundle iconBundle = new Bundle();
        iconBundle.putString("item_name", "popup_menu_" + item.getTitle().toString());
        iconBundle.putString("content", "popup_menu");
        analytics.logEvent("item_click", iconBundle);
        switch (item.getItemId()) {
            // On the categories tab this only clears the category selection. Elsewhere it collects
            // the category id of each Product card into items, skipping ids already present.
            case 1: // select all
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
                break;
            // On the categories tab this adds each Category card's id once. Elsewhere it clears
            // select_all and rereads hasSelectAll so both stay in step.
            case 2:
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
                        loadSharedItems(currentList.getId());
                }
                break;
            case 6: // deletelist
                MessageDialogBuilder dialogBuilder= new MessageDialogBuilder(MainActivity.this, R.style.AlertDialogTheme);
                dialogBuilder.setTitle(R.string.delete)
                .setMessage(getString(R.string.delete_list) + " ?")
                .setMessageColor(getResources().getColor(android.R.color.holo_red_dark))
                .setPositiveButton(R.string.delete_list, (i, w) -> confirmDeleteList(i, w))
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
                .withEndAction(() -> onScrollBarRestored()).start();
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
                .setPositiveButton(R.string.delete_confirm, (i, w) -> confirmDeleteItems(groupId, i, w))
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
    private void postBottomSheetShow(com.google.android.material.bottomsheet.b_2 dialog) {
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
                cloudDatabase.subscribe(0, user.p0(), "my_list",
                    repository.getSession().getId(),
                    repository.getItems().loadAll(-1, false),
                     (v) -> onListItemLoaded(v)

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
                 (v) -> onSharedItemLoaded(v)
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
        if ((getListType() == 1 ||bottomSheet.o0()==BottomSheetBehavior.STATE_EXPANDED)  &&binding.bottomNavigation.getSelectedItemId() == R.id.icon_container)return;
        HashMap<String, String> filterIds = buildFilterMap();
        if(!filterIds.isEmpty()){
            if(filterIds.get("uidOwnerList")!=null) {
                // On the shared tab, items sync only if the list id is one of the known cloud
                // lists.
                if (binding.bottomNavigation.getSelectedItemId() == R.id.shared &&!cloudListIds.contains(filterIds.get("uidList"))) return;
                repository.getSearch().syncItems(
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
                repository.getProducts().update(product);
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
                    deletePhotoFile(product.getIcon());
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
                deletePhotoFile(category.getIcon());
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
                deletePhotoFile(purchase.getIcon());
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
        if (bottomSheetOpen) bottomSheet.P0(BottomSheetBehavior.STATE_HIDDEN);

        // While the sheet is expanded, the toolbar title is enabled and accented only on the home
        // tab. On other tabs it is disabled and gray.
        if (bottomSheet.o0() == BottomSheetBehavior.STATE_EXPANDED) {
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
            existingItem.setMarked(false);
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
                iconBitmap = BitmapFactory.decodeStream(getAssets().open("icons/" + currentIcon + ".jpg"));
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

        SectionedCardAdapter adapter = new SectionedCardAdapter(new ArrayList<>(), layoutResId, itemClickListener);
        adapter.setCardListener(itemTouchListener);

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
        binding.searchBar.resultList.j1(0);
    }

    // Loads the items for the given id
    private void loadItemsForFolder(long parentId) {
         // refreshList2 runs as soon as the load is requested, not from its callback.
         repository.getItems().load(parentId, (v) -> syncSharedItems(v)
        );
        refreshList2();
    }



}
