package com.minono.mylist.activities;

import app.cardlist.SectionedCardAdapter;

import app.ui2.BillingManager;

import app.ui.binding.MainActivityBinding;

import app.data.DataManager;

import listeners.ActionListener;
import listeners.AdsStateListener;
import listeners.AnalyticsEventListener;
import listeners.OwnedProductsListener;
import listeners.ResultListener;

import app.model.Category;
import app.model.Product;
import app.model.Purchase2;
import app.model.ShoppingItem;

import sync.CloudSync;
import app.firebase.sync.ItemListSync;
import sync.ListsSync;
import app.firebase.sync.RemoveAdsSubscription;
import app.firebase.sync.SyncManager;
import app.firebase.sync.ThemeSync;
import app.firebase.sync.UserListsLoader;

import tools.ActivityHelper;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Environment;
import android.speech.RecognitionListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.minono.mylist.R;
import com.minono.mylist.objects.UserList;
import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({"UseCompatLoadingForDrawables", "Range"})
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        FirebaseAuth.AuthStateListener, AnalyticsEventListener, View.OnClickListener,
        OwnedProductsListener, ActionListener, ResultListener, BillingManager.LoginRequiredListener,
        BillingManager.SkuSaveListener, BillingManager.PurchaseListener, AdsStateListener,
        CloudSync.ListSyncCallback, UserListsLoader.UserListsCallback, ListsSync.Listener,
        SyncManager.DataListener, SyncManager.StateListener, RecognitionListener, BillingManager.ExpiryListener {

    //region Fields
    private final String appDirectory = Environment.getExternalStorageDirectory() + "/mylist";
    MainActivityBinding binding;
    private ArrayList userLists = new ArrayList<UserList>();
    private UserList currentUserList;
    ArrayList history = new ArrayList();
    private BottomNavigationView bottomNav;
    DataManager repository;
    private int currentTab = 2;
    private boolean hasSelectAll = false;
    private boolean isGridLayout;
    private Purchase2 currentList;
    private long currentParentId = 0, currentFolderId = 0;
    private int pendingId;
    private long lastBackPressTime;
    private boolean selectionMode, bottomSheetOpen;
    private BottomSheetBehavior bottomSheet;
    private ArrayList cloudListIds = new ArrayList<String>();
    private HashMap editorCounts = new HashMap<String, Integer>();

    private ConnectivityReceiver connectivityReceiver;
    private IntentFilter connectivityFilter;
    private ActivityHelper activityHelper;
    private BillingManager billingManager;
    private RemoveAdsSubscription authHelper;
    private ThemeSync backupManager;
    private CloudSync cloudSync;
    private ItemListSync cloudDatabase;
    private ListsSync cloudSync2;
    private Boolean cloudEnabled;
    private int pendingAction;
    ArrayList visibleItems = new ArrayList<>();
    public ArrayList items;
    public ArrayList selectedItems;
    //endregion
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
            FirebaseUser user = FirebaseAuth.getInstance().e();
            if (user != null)
                binding.subtitleText.setText(String.valueOf(editorCounts.get(user.p0()) != null ? editorCounts.get(user.p0()) : dateStr));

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
                activity.handleItemClick(item, activity, position, v);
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
        ((SectionedCardAdapter) binding.indexList.getAdapter()).clearHeader();
        ((SectionedCardAdapter) binding.indexList.getAdapter()).setHeaderListener(null);
        ((SectionedCardAdapter) binding.indexList.getAdapter()).clearSection();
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
                    all = repository.getArticles().getAll();
                else
                    all = repository.getArticles().search(binding.searchInput.getText().toString(), null, true);

            } else if (viewMode == 3)
                all = repository.getCategories().getAll(1);
            else
                all = repository.getCategories().getFiltered(selectedItems, null, binding.deleteButton.isSelected() ? 2 : 1, "");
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
                    iconColor = isSentinel ? resolveThemeColor(R.attr.color_attr, R.color.purple_500) : product.getColor();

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
                all = repository.getShoppingLists().getLists(selectedItem == R.id.cloud_list ? 1 : 0, binding.deleteButton.isSelected());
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
                    refreshCurrentList();
                // Category dividers are off while deleteButton is selected, whatever the pref
                // says.
                boolean byCategory = !binding.deleteButton.isSelected() && AppContext.ThemePrefs.getBooleanPref(R.string.pref_category_as_dividers, false);
                if (viewMode == 2) {
                    ((SectionedCardAdapter) binding.indexList.getAdapter()).setHeaderLayout(R.layout.index_heading);
                    ((SectionedCardAdapter) binding.indexList.getAdapter()).setHeaderListener(v -> onSelectAllClick(v));
                    // Sort 1 while deleteButton is selected, 3 with category dividers, 2
                    // otherwise.
                    int sortOrder = binding.deleteButton.isSelected() ? 1 : ((byCategory) ? 3 : 2);
                    // With no open list, id -1 is passed.
                    for (ShoppingItem i : (ArrayList<ShoppingItem>) repository.getItems().getItemsSorted(currentList != null ? currentList.getId() : -1, false, sortOrder)) {
                        if (i.getOwner() instanceof Product) {
                            i.setPriority(((Product) i.getOwner()).getColor());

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
                                previousCategory = repository.getCategories().getById(((Product) i.getOwner()).getCategoryId());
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
                                i.setPriority(((Product) i.getOwner()).getColor());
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
                    ((SectionedCardAdapter) binding.indexList.getAdapter()).setHeaderLayout(R.layout.index_heading);
                    ((SectionedCardAdapter) binding.indexList.getAdapter()).setHeaderListener(v -> onSelectAllClick(v));
                    ((SectionedCardAdapter) binding.indexList.getAdapter()).setSectionLayout(R.layout.purchase_item);
                    ((SectionedCardAdapter) binding.indexList.getAdapter()).setSectionListener((v, item) -> bindSectionView(v, item));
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
                            i.setPriority(((Product) i.getOwner()).getColor());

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
                                category = repository.getCategories().getById(((Product) i.getOwner()).getCategoryId());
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
        repository.getArticles().deleteAll(null);
        FirebaseUser user = FirebaseAuth.getInstance().e();
        if (user != null)
            repository.getSearch().remove(user.p0(), "my_list");

        repository.getCategories().deleteAll();
        repository.getShoppingLists().deleteAll(null);

        File photoFolder = new File(AppContext.getInstance().getFilesDir() + "/photos");
        File[] files = photoFolder.listFiles();
        // listFiles() returns null when the folder is missing or unreadable. Failed deletions are
        // ignored.
        if (files != null)
            for (File file : files) {
                file.delete();
            }
        if (bottomSheetOpen)
            bottomSheet.P0(BottomSheetBehavior.STATE_HIDDEN);
        cloudSync2.d();
        cloudSync2.e();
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

    private void deleteItem(ShoppingItem item) {
        repository.getItems().delete(item);
        onItemsChanged();
    }

    private void setCurrentTab(int mode) {
        currentTab = mode;
    }

    private void pushListIcon(String path, String iconName) {
        FirebaseUser user = FirebaseAuth.getInstance().e();
        // Skips when there is no user, an empty path or icon name, or on the cloud tab under the
        // listed conditions.
        if (user == null || path == null || path.isEmpty() || iconName == null || iconName.isEmpty() || ((getListType() == 1 || bottomSheet.o0() == 3) && binding.bottomNavigation.getSelectedItemId() == R.id.cloud_list))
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
        childUpdates.put("editor", user.p0());
        childUpdates.put("uidSession", repository.getDatabase().getSessionId());

        DatabaseReference listsRef = FirebaseDatabase.c().f().r("lists");
        DatabaseReference purchaseRef = listsRef.r((String) purchaseKeys.get("uidOwnerList")).r((String) purchaseKeys.get("uidList"));

        purchaseRef.r("data").r(path).x(childUpdates);

        // Built-in icons pass null for the image entry under path. Photos pass the base64 encoding
        // of the file named by iconName.
        if (iconName.contains("icon"))
            purchaseRef.r("images").r(path).v(null);
        else
            purchaseRef.r("images").r(path).v(AppContext.getInstance().encodePhotoBase64(iconName));
    }
}
