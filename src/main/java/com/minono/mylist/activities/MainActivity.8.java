package com.minono.mylist.activities;

import F0.j_2;

import app.data.DataManager;

import listeners.AdsStateListener;
import listeners.OwnedProductsListener;
import listeners.AnalyticsEventListener;
import listeners.ResponseListener;
import listeners.UpdateListener;

import app.ui2.BillingManager;

import sync.CloudSync;
import app.firebase.sync.FileStore;
import app.firebase.sync.SyncManager;
import app.firebase.sync.ItemListSync;
import app.firebase.sync.UserListsLoader;

import app.cardlist.SectionedCardAdapter;

import app.model.Category;
import app.model.Product;
import app.model.Purchase2;
import app.model.ShoppingItem;

import app.ui.binding.MainActivityBinding;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.b_2;
import androidx.appcompat.widget.Q_2;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.minono.mylist.objects.UserList;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Hosts the list screen and receives the sync, billing, ads, auth and speech callbacks itself. Row
 * views are recycled, so each bind method below sets every visual property it touches on every
 * call.
 */
@SuppressLint({"UseCompatLoadingForDrawables", "Range"})
public class MainActivity extends androidx.appcompat.app.c_2
        implements NavigationView.c_2, FirebaseAuth.a_2, AnalyticsEventListener,
        View.OnClickListener, OwnedProductsListener,
        ResponseListener, UpdateListener, BillingManager.LoginRequiredListener, BillingManager.SkuSaveListener,
        BillingManager.PurchaseListener,
        AdsStateListener, ItemListSync.ListSyncCallback, UserListsLoader.UserListsCallback,
        CloudSync.Callback, SyncManager.DataListener, SyncManager.StateListener,
        RecognitionListener, BillingManager.ExpiryListener {

    private Purchase2 currentList;
    public ArrayList selectedItems;
    // View Binding
    MainActivityBinding binding;
    DataManager repository;
    private UserList currentUserList;
    // Picks the search source in applySearchQuery: 1 searches categories, 2 searches products, any
    // other value searches list items.
    private int viewMode2 = 0;
    public ArrayList items;
    private ArrayList userLists = new ArrayList<>();
    private b_2 drawerToggle;
    private Boolean cloudEnabled;
    private boolean indexOnLeft;
    private FileStore fileStore;
    private int themeId;
    private SwitchCompat autoSyncSwitch;
    private boolean bottomSheetOpen;

    private static void discardResult(Y2.e_2 task) {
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
                binding.searchBar.recyclerView.A1();
            }
        } else {
            indexOnLeft = false;
            // The list mode is restored only when it is not already 1.
            if (getListMode() != 1) {
                restoreListMode();
            }
            if (binding.searchBar.recyclerView.getAdapter() != null && ((SectionedCardAdapter) binding.searchBar.recyclerView.getAdapter()).getSectionLimit() != 33) {
                ((SectionedCardAdapter) binding.searchBar.recyclerView.getAdapter()).setSectionLimit(33);
                binding.searchBar.recyclerView.A1();
            }
        }
    }

    private void onRefreshDialogClick(DialogInterface dialog, int which) {
        signInWithCurrentAccount();
    }

    // The two entries use ids 1 and 2, and handleItemMenu receives them through the selected
    // MenuItem.
    private void showFolderMenu(View anchorView, Purchase2 folder) {
        Q_2 popup =
                new Q_2(this, anchorView, Gravity.END);

        // Add menu dynamically
        popup.a()
                .add(0, 1, 0, 2131886167);
        popup.a().
                add(0, 2, 0, 2131886577);

        popup .c();

        popup.b((MenuItem item) -> {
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
        if (!(binding.searchBar.recyclerView.getAdapter() != null && ((SectionedCardAdapter) binding.searchBar.recyclerView.getAdapter()).getItemClass() != null)) {
            setupRecyclerView();
        } else if (viewMode2 == 1) {
            if (!((SectionedCardAdapter) binding.searchBar.recyclerView.getAdapter()).getItemClass().isAssignableFrom(Category.class)) {
                setupRecyclerView();
            }
        } else if (!((SectionedCardAdapter) binding.searchBar.recyclerView.getAdapter()).getItemClass().isAssignableFrom(Product.class)) {
            setupRecyclerView();
        }

        ArrayList filtered;
        binding.searchBar.emptyView.setVisibility(View.GONE);
        ShoppingItem cachedItem = null;
        int more;
        if (viewMode2 == 2) {
            filtered = repository.getArticles().searchProducts(query, currentList, binding.searchBar.modeToggle.isSelected());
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
                cachedItem = repository.getArticles().findProduct(query, currentList);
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
            filtered = repository.getCategories().searchCategories(selectedItems, currentList, more, query);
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
                cachedItem = repository.getArticles().findProduct(query, currentList);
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
            com.bumptech.glide.k_2 loader;
            if (url.contains("icon")) {
                loader = (com.bumptech.glide.k_2) com.bumptech.glide.b_2.w(this)
                        .s(Uri.parse("file:///android_asset/icons/" + url + ".jpg"))
                        .f(j_2.d);
            } else {
                // Names without "icon" are looked up as jpg photos under the app's private files
                // directory.
                File customIcon = new File(getFilesDir() + "/photos/" + url + ".jpg");
                loader = (com.bumptech.glide.k_2) ((com.bumptech.glide.k_2) com.bumptech.glide.b_2.w(this)
                        .t(customIcon)
                        .d0(true))
                        .f(j_2.b);
            }
            ((com.bumptech.glide.k_2) loader.a(new U0.f_2().T(200, 200)).h())
                    .w0((ImageView) imageView);
        } else {
            imageView.setVisibility(View.GONE);
            placeholder.setVisibility(View.VISIBLE);
        }
    }


    // The completion listener is registered with this activity, so the Tasks API drops it when the
    // activity stops.
    private void fetchRemoteConfig() {
        com.google.firebase.remoteconfig.a_2.j().h().addOnCompleteListener(this, task -> onSyncFinished(task));
    }



    private void openAppSettings(DialogInterface dialog, int which) {
        // A negative request code means no result comes back to onActivityResult. The settings
        // screen is simply opened.
        startActivityForResult(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + getPackageName())), -1);
    }


    private void openDrawer(View view) {
        binding.drawerLayout.J(GravityCompat.START, true);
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
                    actionContainer.findViewById(2131296906).setOnClickListener(v0 -> onItemSwipeClicked(view, item, v0));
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
    private o1.h_2 getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixels divided by density gives dp. For example, 1080 px at density 2.625 gives 411 dp,
        // truncated to an int.
        int adWidth = (int) (widthPixels / density);
        return o1.h_2.c(this, adWidth);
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
            setTabMode(3);
        } else {
            // With the sort button off, the saved preference picks mode 2. Otherwise mode 4 is
            // kept if it is already active, else mode 1 is used. A selected sort button always
            // gives mode 3.
            boolean isSortedPref = AppContext.ThemePrefs.getBooleanPref(2131886593, false);
            setTabMode(isSortedPref ? 2 : (getViewMode() == 4 ? 4 : 1));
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
        warnDeleteShown();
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
            performAction(201);
        }
    }

    private void onSignInDialogClick(DialogInterface dialog, int which) {
        signInWithCurrentAccount();
    }

    private void refreshTabControls() {
        updateTabControls(binding.bottomNavigation.getSelectedItemId());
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
        performAction(202);
    }

    // Same as onChoiceSelected, but choice 1 runs action 202 and also requires that no request is
    // pending.
    private void onSyncChoiceSelected(DialogInterface dialog, int which) {
        if (which == 0) {
            if (repository.getDatabase().isEmpty()) {
                stopSyncing();
            } else {
                showSignInDialog();
            }
        } else if (which == 1 && checkStoragePermission() && !isRequestPending()) {
            performAction(202);
        }
    }

    private void notifyItemCountChanged() {
        if (binding.mainList.getAdapter() != null) {
            // The item count is read when this runs, not when it was posted, so it reflects any
            // changes made in between.
            binding.mainList.getAdapter().k(((SectionedCardAdapter) binding.mainList.getAdapter()).getItems().size());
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
}
