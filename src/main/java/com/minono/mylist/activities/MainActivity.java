package com.minono.mylist.activities;

import ads.AdClient;

import billing.BillingHelper;
import app.ui2.BillingManager;

import app.ui.binding.MainActivityBinding;

import callbacks.AdsStateListener;
import callbacks.AnalyticsEventListener;
import callbacks.ConnectionListener;
import callbacks.OwnedProductsListener;
import callbacks.PremiumListener;
import callbacks.SwipeCallback;

import app.cardlist.SectionedCardAdapter;

import app.data.DataManager;

import app.model.Category;
import app.model.Product;
import app.model.Purchase2;
import app.model.ShoppingItem;

import review.ReviewClient;

import session.SessionController;

import sync.CloudSync;
import app.firebase.sync.FileStore;
import app.firebase.sync.ItemListSync;
import app.firebase.sync.RemoveAdsSubscription;
import sync.ShareSync;
import app.firebase.sync.SyncManager;
import app.firebase.sync.ThemeSync;
import app.firebase.sync.UserListsLoader;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.minono.mylist.R;
import com.minono.mylist.objects.UserList;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Main screen: shows the lists and their items and binds the item cards of the main and search lists.
 */
@SuppressLint({"UseCompatLoadingForDrawables", "Range"})
public class MainActivity extends AppCompatActivity
        implements NavigationView.c_2,
        FirebaseAuth.a_2,
        AnalyticsEventListener,
        View.OnClickListener,
        OwnedProductsListener,
        PremiumListener,
        ConnectionListener,
        BillingManager.LoginRequiredListener,
        BillingManager.SkuSaveListener,
        BillingManager.PurchaseListener,
        AdsStateListener,
        ItemListSync.ListSyncCallback,
        ShareSync.Callback,
        UserListsLoader.UserListsCallback,
        CloudSync.DataListener,
        CloudSync.StatusListener,
        RecognitionListener,
        BillingManager.StateListener {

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
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Availability is read once per broadcast, before the action is checked.
            boolean connected = isNetworkAvailable();
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                if (connected) {
                    binding.offlineBanner.setVisibility(View.GONE);
                    if (cloudSync != null && repository.getPreferences().isCloudSyncEnabled()) {
                        cloudSync.startSync(100);
                    }
                } else {
                    binding.offlineBanner.setVisibility(View.VISIBLE);
                }
                // A paused session is never touched here. A started session reconnects, and one
                // not yet started is prepared and then started.
                if (sessionController != null && !sessionPaused) {
                    if (sessionStarted) {
                        sessionController.reconnect();
                    } else {
                        prepareSession();
                        startSession();
                    }
                }
                // The first-connection step runs on every connectivity broadcast until
                // firstConnectionHandled is true.
                if (!firstConnectionHandled) {
                    handleFirstConnection();
                }
            }
        }
    }

    private androidx.appcompat.app.b_2 drawerToggle;
    private boolean firstConnectionHandled;
    MainActivityBinding binding;
    private SpeechRecognizer speechRecognizer;
    private FirebaseAnalytics analytics;
    private boolean isListening;
    DataManager repository;
    private int baseTextSize;
    private int selectedCount;
    private UserList currentUserList;
    private DecimalFormat quantityFormat;
    private DecimalFormat priceFormat;
    public ArrayList toggledCategoryIds;
    private boolean ignoreSearchChange;
    public ArrayList selectedItems;
    private boolean isGridLayout;
    private BottomNavigationView bottomNav;
    private boolean touchActionsDisabled;
    private int layoutMode;
    private boolean isBusy;
    private Purchase2 currentList;
    private boolean itemsCollapsed;
    private SessionController sessionController;
    private FileStore fileStore;
    private ThemeSync themeSync;
    private SyncManager syncManager;
    private ItemListSync listSync;
    private ItemListSync sharedListSync;
    private CloudSync cloudSync;
    private ShareSync shareSync;
    private UserListsLoader userListsLoader;
    private BillingManager billingManager;
    private long lastBackPressTime;
    private RemoveAdsSubscription removeAdsSubscription;
    private IntentFilter connectivityFilter;
    private ConnectivityReceiver connectivityReceiver;
    private BillingHelper billingHelper;
    private int themeId;
    private Boolean cloudEnabled;
    private int emptyIconResId;
    private int pendingAction;
    private SwitchCompat autoSyncSwitch;
    private boolean hasSelectAll;
    private boolean bottomSheetOpen;
    private boolean selectionMode;
    private int pendingId;
    private SelectionState selection;
    private BottomSheetBehavior bottomSheet;
    private View bottomSheetView;
    private boolean sessionPaused;
    private boolean sessionStarted;
    private ReviewClient reviewClient;
    private AdClient adClient;
    // Resolved once, when the activity object is constructed.
    private final String appDirectory = Environment.getExternalStorageDirectory() + "/mylist";
    private ArrayList userLists = new ArrayList<>();
    ArrayList history = new ArrayList<>();
    private int currentTabIndex = 2;
    private long currentParentId = 0L;
    private long currentFolderId = 0L;
    private ArrayList allUids = new ArrayList<>();
    private ArrayList cloudListIds = new ArrayList<>();
    private HashMap editorCounts = new HashMap<>();
    ArrayList visibleItems = new ArrayList<>();
    private int viewMode = 0;
    private long lastListId = 0L;
    private final int requestCode;
    private SectionedCardAdapter.OnListMoveListener listMoveListener;
    SectionedCardAdapter.CardBindListener cardBindListener;
    SectionedCardAdapter.CardBindListener adapterListener;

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
                                .swapOrder(((Category) ((ShoppingItem) list.get(from)).getOwner()).getUserOrder(),
                                ((Category) ((ShoppingItem) list.get(to)).getOwner()).getUserOrder());
                        // The swap can shift the user order of every row between the two ends. So
                        // each row in the range re-reads its order from the repository, and rows
                        // the repository no longer finds keep their old value.
                        for (; start < end + 1; start++) {
                            Category category = (Category) ((ShoppingItem) list.get(start)).getOwner();
                            Category updatedCategory = repository.getCategories().findById(category.getId());
                            if (updatedCategory != null) {
                                category.setUserOrder(updatedCategory.getUserOrder());
                            }
                        }
                    }
                } else if (((ShoppingItem) list.get(from)).getOwner() instanceof Purchase2
                        && ((ShoppingItem) list.get(to)).getOwner() instanceof Purchase2) {
                    if (repository != null) {
                        repository.getShoppingLists()
                                .swapOrder(((Purchase2) ((ShoppingItem) list.get(from)).getOwner()).getUserOrder(),
                                ((Purchase2) ((ShoppingItem) list.get(to)).getOwner()).getUserOrder());
                        for (; start < end + 1; start++) {
                            Purchase2 shoppingList = (Purchase2) ((ShoppingItem) list.get(start)).getOwner();
                            Purchase2 updatedList = repository.getShoppingLists().findById(shoppingList.getId());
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
                        repository.getItems().swapOrder(listId, ((ShoppingItem) list.get(from)).getItemUid(),
                                ((ShoppingItem) list.get(to)).getItemUid());
                        for (; start < end + 1; start++) {
                            ShoppingItem updatedItem = (ShoppingItem) list.get(start);
                            int orderIndex = repository.getItems().getOrderIndex(updatedItem.getId());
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
                    showItemMenu(bottomMenu.findViewById(R.id.nav_edit), item);
                } else if (itemId == R.id.nav_slide) {
                    showItemOptions(item);
                } else if (itemId == R.id.nav_clear) {
                    showArticleEditor(item);
                } else if (itemId == R.id.nav_select) {
                    deleteItem(item, position);
                }
                return false;
            }

            // Actions of the swipe menu of a list row
            private boolean handleGroupMenu(BottomNavigationView bottomMenu, ShoppingItem item, MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                if (itemId == R.id.nav_edit) {
                    showFolderMenu(bottomMenu.findViewById(R.id.nav_edit), (Purchase2) item.getOwner());
                } else if (itemId == R.id.nav_settings) {
                    // Type 0 lists get the list menu and other types get the group menu. This
                    // matches the relabelling of menu position 1 in onCardBind.
                    if (((Purchase2) item.getOwner()).getType() == 0) {
                        showListMenu(bottomMenu.findViewById(R.id.nav_settings), (Purchase2) item.getOwner());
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
                        bottomSheet.P0(3);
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
                applyLoadedItems(list);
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
                    updateEmptyState(false);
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
                            if (!binding.recyclerView.getItemAnimator().p()) {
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
                                    if (repository.getItems().find(product, -1L, listId) == null) {
                                        createItemWithDefaults(product, -1L, listId, currentUserList);
                                    } else {
                                        repository.getItems().updateFromProduct(product, -1L, listId, list -> onItemsLoaded(list));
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
                        bottomMenu.e(R.menu.menu_item_action_bar);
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
                            bottomMenu.e(R.menu.menu_list_item_action);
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
                    deleteItem(item, position);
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
                handleItemSelection(binding.searchPanel.searchResults.getLayoutManager().E(1), (ShoppingItem) list.get(1));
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
                if (itemOwnerProduct.getNames()[0].isEmpty()) {
                    showItemEditor(item);
                } else {
                    // The flag is set before setText because text watchers run during setText, and
                    // clearing the field must not start a new search.
                    ignoreSearchChange = true;
                    binding.searchPanel.searchInput.setText("");
                    if (itemOwnerProduct.getId() == AppContext.sentinelTime) {
                        // Turn the typed search text into a new product
                        Product product = new Product();
                        product.setId(AppContext.sentinelTime);
                        product.setOrder(0);
                        product.setDefaultQuantity(0);
                        product.setCategoryId(0L);
                        product.setName(itemOwnerProduct.getNames()[0]);
                        product.setNameSearch(itemOwnerProduct.getNameSearch());
                        product.setFavorite(itemOwnerProduct.isFavorite());
                        product.setSortName("");
                        product.setDescription("");
                        // The new product's rate is one above the largest stored rate, so it is
                        // above every existing product's rate.
                        product.setRate(repository.getArticles().getMaxRate() + 1);
                        repository.getArticles().insert(product);
                        ShoppingItem newItem = new ShoppingItem();
                        newItem.setId(AppContext.sentinelTime);
                        newItem.setOwnerUid(product.getUid());
                        newItem.setOwner(product);
                        ArrayList list = ((SectionedCardAdapter) binding.searchPanel.searchResults.getAdapter()).getItems();
                        // The new row goes in directly below row 0, whose name is then cleared.
                        // The selection 1000 ms later and the search reset 2000 ms later both
                        // depend on this order.
                        list.add(1, newItem);
                        binding.searchPanel.searchResults.getAdapter().l(1);
                        itemOwnerProduct.setName("");
                        itemOwnerProduct.setNameSearch("");
                        binding.searchPanel.searchResults.getAdapter().n(0, 1);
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
                bindItemTitle(view.findViewById(R.id.textview_title), item);
                bindSearchSubtitle(view.findViewById(R.id.textview_subtitle), item);
                bindItemNote(view.findViewById(R.id.imageview_note), item);
                bindItemMeta(view.findViewById(R.id.itemView), item);
                bindCheckBox(view, item);
                bindItemQuantity(view.findViewById(R.id.count_product), item);
                bindActionButton(view.findViewById(R.id.button_action_right), item);
                bindItemIcon(view, item);
                bindItemVisibility(view.findViewById(R.id.linearlayout0), item, position);
                View linearLayoutCard = view.findViewById(R.id.linearLayoutCard);
                View swipeContainer = view.findViewById(R.id.swipeLinearContainer);
                BottomNavigationView bottomMenu = (BottomNavigationView) view.findViewById(R.id.nav_menu);
                swipeContainer.setX(getResources().getDisplayMetrics().widthPixels);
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
                    bottomMenu.e(R.menu.menu_item_action_bar);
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
}
