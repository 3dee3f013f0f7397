package com.minono.mylist.activities;

import app.cardlist.SectionedCardAdapter;
import ads.BannerAd;
import app.ui2.BackgroundController;
import app.ui2.BillingManager;
import app.data.DataManager;
import app.ui.binding.MainActivityBinding;
import imaging.CacheStrategy;
import imaging.ImageOptions;
import listeners.AdsStateListener;
import listeners.AnalyticsEventListener;
import listeners.OwnedProductsListener;
import listeners.PremiumStateListener;
import listeners.SortModeListener;
import app.model.Product;
import app.model.Purchase2;
import app.model.ShoppingItem;
import review.ReviewFlow;
import review.ReviewResult;
import app.sheets.EditItemFragment;
import app.sheets.FileBrowserFragment;
import app.sheets.MessageDialogBuilder;
import app.firebase.sync.FileStore;
import sync.ItemImageSync;
import app.firebase.sync.ItemListSync;
import app.firebase.sync.SyncManager;
import app.firebase.sync.ThemeSync;
import app.firebase.sync.UserListsLoader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognitionListener;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.b_2;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.minono.mylist.objects.UserList;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that shows the item lists, the summary card above them and the item editor, and receives
 * the callbacks from billing, ads, sync, auth and speech recognition.
 */
@SuppressLint({"UseCompatLoadingForDrawables", "Range"})
public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        FirebaseAuth.a_2,
        AnalyticsEventListener,
        View.OnClickListener,
        OwnedProductsListener,
        PremiumStateListener,
        SortModeListener,
        BillingManager.PurchaseListener,
        BillingManager.StateListener,
        BillingManager.SkuListener,
        AdsStateListener,
        ItemListSync.ListSyncCallback,
        UserListsLoader.Listener,
        ItemImageSync.ImageSyncListener,
        SyncManager.ItemsListener,
        SyncManager.ListsListener,
        RecognitionListener,
        BillingManager.UpdateListener
{
    public ArrayList selectedItems;
    public ArrayList items;
    MainActivityBinding binding;
    DataManager repository;
    private BottomNavigationView bottomNav;
    private int selectedPosition;
    private BackgroundController contentHelper;
    private boolean bottomSheetOpen;
    private boolean selectionMode;
    private Boolean cloudEnabled;
    private int themeId;
    private BannerAd adView;
    private boolean isBusy;
    private BillingManager billingManager;
    private long lastBackPressTime;
    private ThemeSync backupManager;
    private FileStore fileStore;
    private ItemListSync cloudDatabase;
    private UserListsLoader userListsLoader;
    private b_2 drawerToggle;
    private Purchase2 currentList;
    private SelectionState selection;
    private UserList currentUserList;
    // Only the file browser used below Android 11 starts here; newer versions pick backup files
    // through the system document picker.
    private final String appDirectory = Environment.getExternalStorageDirectory() + "/mylist";
    private ArrayList cachedItems = new ArrayList<>();
    // Above 0, together with currentFolderId, this makes an empty summary card show the
    // empty-state view instead of hiding everything.
    private long currentParentId = 0L;
    private long currentFolderId = 0L;
    ArrayList visibleItems = new ArrayList<>();
    private int viewMode2 = 0;

    // Items picked by the user; only entries backed by a Product are kept.
    private class SelectionState {
        private ArrayList items = new ArrayList<>();
        private String label;
        private String title;

        public void addOrReplaceItem(ShoppingItem item) {
            // Items without a Product are dropped without notice.
            if (item.getProduct() instanceof Product) {
                int index = items.indexOf(item);
                if (index >= 0) {
                    items.set(index, item);
                } else {
                    items.add(item);
                }
            }
        }

        public void clear2() {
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

        public void removeItem4(ShoppingItem item) {
            items.remove(item);
        }

        public void setTitle2(String t) {
            this.title = t;
        }

        public void setLabel(String l) {
            this.label = l;
        }
    }

    private void onSignUpComplete(Task task) {
        if (task.isSuccessful()) {
            AppContext.ThemePrefs.setLongPref(2131886656, 0L);
            JSONObject object = new JSONObject();
            try {
                object.put("event", "sign_up");
                uploadJson(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppContext.getInstance().getUserSync().refresh();
            AppContext.onUserSignedIn();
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
            if (selectedProduct.getTimestamp() != AppContext.sentinelTime) {
                icon.setVisibility(View.VISIBLE);
                // The icon follows the product's checked state.
                icon.setImageResource(selectedProduct.isChecked()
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
                if (item.isPlanned()) {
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
                            || repository.getItemDao().findByName(name, item.getOwnerId()) != null)) {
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
                                ArrayList<ShoppingItem> shareItems = new ArrayList<>();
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

    private static void ignoreResult(ReviewResult result) {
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
        ReviewFlow.launch(activity, result -> ignoreResult(result));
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
            binding.content.itemList.getAdapter().k(index);
        }
    }

    private void bindItemRow(View convertView, ShoppingItem item, int position) {
        View itemView = convertView.findViewById(2131296929);

        // Separator rows show only the separator view and return before any binding, so the click
        // handler and image are not set on them.
        if (item.isSeparator()) {
            convertView.findViewById(2131296931).setVisibility(View.VISIBLE);
            itemView.setVisibility(View.GONE);
            return;
        } else {
            convertView.findViewById(2131296931).setVisibility(View.GONE);
        }

        // While pref 2131886685 is on, every non-separator row is hidden.
        if (AppContext.ThemePrefs.getBooleanPref(2131886685, false)) {
            itemView.setVisibility(View.GONE);
            return;
        }

        itemView.setVisibility(View.VISIBLE);
        itemView.setOnClickListener(v -> onItemClicked(item, v));

        // A colour of 0 means none was set, so the theme colour is used.
        int color = item.getColor();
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
                    .f(CacheStrategy.RESOURCE_IMAGES)
                    .into(imageView);
        } else if (item.getImageName() != null && !item.getImageName().isEmpty()) {
            // Names containing "icon" load a bundled jpg from the assets icons folder; other names
            // are taken as the item's photo file.
            if (item.getImageName().contains("icon")) {
                Glide.with(this)
                        .load(Uri.parse("file:///android_asset/icons/"
                                + item.getImageName() + ".jpg"))
                        .f(CacheStrategy.RESOURCE_IMAGES)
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
                            .d0(true)
                            .f(CacheStrategy.FILE_IMAGES)
                            .a(new ImageOptions().resize(40, 40))
                            .h().into(imageView);
                } else {
                    Glide.with(this)
                            .load(
                                    2131230945)
                            .f(CacheStrategy.RESOURCE_IMAGES)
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
                        .f(CacheStrategy.RESOURCE_IMAGES)
                        .into(imageView);
            } else {
                Glide.with(this)
                        .load(2131230945)
                        .f(CacheStrategy.RESOURCE_IMAGES)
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
            fragment.setOnFileSelectedListener((d1, d2) -> exportBackup(request, d1, d2));
            fragment.show(getSupportFragmentManager(), FileBrowserFragment.class.getCanonicalName());
        }
    }
}
