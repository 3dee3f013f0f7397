package com.minono.mylist.activities;

import app.cardlist.SectionedCardAdapter;

import banner.BannerAd;

import app.data.DataManager;

import app.ui.binding.MainActivityBinding;

import app.sheets.MessageDialogBuilder;

import app.ui2.BillingManager;
import app.ui2.ItemDiffCallback;

import interstitial.FullScreenAd;

import listeners.AdsStateListener;
import listeners.AnalyticsEventListener;
import listeners.CardListener;
import listeners.OwnedProductsListener;
import listeners.SelectionListener;

import app.model.Category;
import app.model.Product;
import app.model.Purchase2;
import app.model.ShoppingItem;

import sync.CloudSync;
import app.firebase.sync.FileStore;
import app.firebase.sync.ItemListSync;
import sync.SyncListener;
import app.firebase.sync.SyncManager;
import app.firebase.sync.UserListsLoader;

import update.UpdateInfo;
import update.UpdateManager;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.minono.mylist.R;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;

@SuppressLint({"UseCompatLoadingForDrawables", "Range"})
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        FirebaseAuth.AuthStateListener, AnalyticsEventListener, View.OnClickListener, OwnedProductsListener,
        CardListener, SelectionListener, BillingManager.LoginRequiredListener, BillingManager.SkuSaveListener,
        BillingManager.PurchaseListener, AdsStateListener, ItemListSync.ListSyncCallback,
        UserListsLoader.UserListsCallback, SyncListener.ResultListener, SyncManager.DataListener,
        SyncManager.StateListener, RecognitionListener, BillingManager.ExpiryListener {

    MainActivityBinding binding;
    DataManager repository;
    private DecimalFormat quantityFormat;
    private DecimalFormat priceFormat;
    public ArrayList items;
    private boolean dragging;

    private Purchase2 currentList;

    private boolean editorMode;

    private BannerAd adView;

    private FileStore fileStore;

    private CloudSync cloudSync;

    private ItemListSync cloudDatabase;

    private SyncManager syncManager;

    private UserListsLoader dialogHelper;

    private Boolean cloudEnabled;

    private boolean indexOnLeft;
    private boolean selectionMode;
    private int selectedCount;

    private SelectionState selection;

    private BottomSheetBehavior bottomSheet;

    private View bottomSheetView;

    private FullScreenAd interstitialAd;

    private ArrayList userLists = new ArrayList<>();
    private ArrayList cloudListIds = new ArrayList<>();
    ArrayList visibleItems = new ArrayList<>();
    private int viewMode2 = 0;
    SectionedCardAdapter.CardEventListener adapterListener;

    // Holds the selected rows and only accepts items owned by a Product. Lookup and replacement
    // use ShoppingItem equality, so a changed copy of a selected item replaces the stored one
    // instead of adding a duplicate.
    private class SelectionState {
        private String title;
        private String label;

        private ArrayList items = new ArrayList<>();

        public void addOrReplaceItem(ShoppingItem item) {
            if (!(item.getOwner() instanceof Product)) {
                return;
            }
            int selectedIndex = items.indexOf(item);
            if (selectedIndex >= 0) {
                items.set(selectedIndex, item);
            } else {
                items.add(item);
            }
        }

        public void clear() {
            items.clear();
        }

        /**
         * Returns the live list; callers that change it change the selection.
         */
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
            items.remove(item);
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setLabel(String label) {
            this.label = label;
        }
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
                this.repository.getSearch().syncItems(updated, (String) filter.get("uidOwnerList"), (String) filter.get("uidList"));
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
            color = ((Product) item.getOwner()).getColor();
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
            Purchase2 targetList = this.repository.getShoppingLists().findListByUid(selectionState.getTitle());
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
        this.reloadItems(true);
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
                this.onPriceFocusChanged(position, inputPrice, item, v, hasFocus);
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
                this.onQuantityFocusChanged(position, inputQuantity, item, v, hasFocus);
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
                showUnitMenu(item, this, v);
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
            this.updateItemRow(item);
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
                    editItemQuantity(item, position);
                } else {
                    showItemEditor(item);
                }
                break;
            case 5:
                if (owner instanceof Product) {
                    Product editArticle = (Product) owner;
                    editArticle.setFavorite(!editArticle.isFavorite());
                    this.repository.getArticles().saveArticle(editArticle);
                    this.updateItemRow(item);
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

    private void bindNotes(View view, ShoppingItem item) {
        view.setVisibility(View.GONE);
        // The panel shows when notes or the description is non-empty, but only the notes text is
        // displayed.
        if (item.getOwner() instanceof Product && (((Product) item.getOwner()).getNotes() != null && !((Product) item.getOwner()).getNotes().isEmpty()
                || ((Product) item.getOwner()).getDescription() != null && !((Product) item.getOwner()).getDescription().isEmpty())) {
            view.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.notesText)).setText(((Product) item.getOwner()).getNotes());
        }
        if (item.getOwner() instanceof Category && (((Category) item.getOwner()).getNotes() != null && !((Category) item.getOwner()).getNotes().isEmpty()
                || ((Category) item.getOwner()).getDescription() != null && !((Category) item.getOwner()).getDescription().isEmpty())) {
            view.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.notesText)).setText(((Category) item.getOwner()).getNotes());
        }
    }

    private void clearLoadTask() {
        this.interstitialAd = null;
    }

    private void startUpdateIfAvailable(UpdateManager updateManager, UpdateInfo updateInfo) {
        // Both branches start the same flow with request code 333. When availability is 3, the
        // allowed-type check is skipped.
        if (updateInfo.getAvailability() == 2 && updateInfo.isTypeAllowed(1)) {
            try {
                updateManager.startUpdateFlow(updateInfo, 1, this, 333);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else if (updateInfo.getAvailability() == 3) {
            try {
                updateManager.startUpdateFlow(updateInfo, 1, this, 333);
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
}
