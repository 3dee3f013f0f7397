package com.minono.mylist.activities;

import listeners.AdsStateListener;
import listeners.AnalyticsEventListener;
import listeners.ConnectivityListener;
import listeners.OwnedProductsListener;
import listeners.SnackbarListener;

import ads.AdHolder;
import app.ui2.BillingManager;
import app.cardlist.SectionedCardAdapter;
import app.data.DataManager;
import app.ui.binding.MainActivityBinding;
import app.sheets.MessageDialogBuilder;
import app.model.Category;
import app.model.Product;
import model.PurchaseList;
import app.model.ShoppingItem;
import app.firebase.sync.FileStore;
import app.firebase.sync.ItemListSync;
import app.firebase.sync.SyncManager;
import sync.UploadManager;
import app.firebase.sync.UserListsLoader;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.b_2;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.minono.mylist.R;
import com.minono.mylist.objects.UserList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"UseCompatLoadingForDrawables", "Range"})
public class MainActivity extends androidx.appcompat.app.c_2 implements
        NavigationView.c_2,
        AnalyticsEventListener,
        FirebaseAuth.a_2,
        View.OnClickListener,
        SnackbarListener,
        BillingManager.ExpiryListener,
        OwnedProductsListener,
        ConnectivityListener,
        BillingManager.LoginRequiredListener,
        BillingManager.SkuSaveListener,
        BillingManager.PurchaseListener,
        AdsStateListener,
        ItemListSync.ListSyncCallback,
        UserListsLoader.UserListsCallback,
        UploadManager.UploadCallback,
        SyncManager.DataListener,
        SyncManager.StateListener,
        RecognitionListener{
    private FileStore fileStore;
    private int emptyIconResId;
    ArrayList visibleItems = new ArrayList();

    private SyncManager syncManager;
    DataManager repository;
    private AdHolder adView;
    private BillingManager billingManager;
    MainActivityBinding binding;
    public ArrayList items;
    private PurchaseList currentList;

    private int themeId;
    private ArrayList userLists = new ArrayList();
    private ItemListSync cloudDatabase;
    private b_2 drawerToggle;

    // Maps a synced Firebase entry to local table values; the table name follows the ':' in its key.
    private ContentValues snapshotToValues(com.google.firebase.database.a_2 dataSnapshot) {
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
            this.syncManager.setSyncEnabled(true);
        }
        if (this.repository != null) {
            this.repository.getSettings().clearAll();
        }
    }

    private void loadItemsForList(long idShoppingList) {
        repository.getItems().loadByList(idShoppingList, this::syncSharedItems);
        refreshListState();
    }

    private void loadArticleInfo(Product article) {
        repository.getArticles().findArticleInfo(article, this::saveListsToUsers);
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

        if (FirebaseAuth.getInstance().e() == null) {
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
        if (FirebaseAuth.getInstance().e() == null) {
            signInWithCurrentAccount();
        } else {
            JSONObject obj = new JSONObject();
            try {
                obj.put("event", "sign_up");
                obj.put("destination", getString(R.string.cloud_sync_destination));
                uploadJson(obj);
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

        if (FirebaseAuth.getInstance().e() == null) {
            new MessageDialogBuilder(this, R.style.MessageDialogTheme)
                    .setTitle(R.string.error)
                    .setMessage(R.string.info_title_cloud)
                    .setPositiveButton(R.string.log_in, (dialog, i) -> onDismissRefresh(dialog, i))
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
}
