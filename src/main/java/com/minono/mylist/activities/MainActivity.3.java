package com.minono.mylist.activities;

import app.ui.binding.MainActivityBinding;

import app.data.CloudSyncDatabase;
import app.data.DataManager;
import app.data.ShoppingItemDao;
import app.data.ShoppingListDao;

import app.sheets.MessageDialogBuilder;

import listeners.AdsStateListener;
import listeners.AnalyticsEventListener;
import listeners.OwnedProductsListener;
import listeners.PremiumStateListener;
import listeners.SyncStatusListener;

import app.ui2.ArchiveManager;
import app.ui2.BillingManager;

import app.model.Category;
import app.model.Product;
import app.model.ShoppingItem;
import model.ShoppingList;

import sync.CloudSync;
import app.firebase.sync.FileStore;
import app.firebase.sync.ItemListSync;
import app.firebase.sync.SyncManager;
import app.firebase.sync.UserListsLoader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.speech.RecognitionListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.minono.mylist.R;
import com.minono.mylist.objects.UserList;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import o1.i_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MainActivity is the main activity of the application.
 * This activity is also in charge of launching other activities.
 */
@SuppressLint({"UseCompatLoadingForDrawables", "Range"})
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        FirebaseAuth.a_2, AnalyticsEventListener, View.OnClickListener, OwnedProductsListener,
        PremiumStateListener, SyncStatusListener, BillingManager.LoginRequiredListener, BillingManager.SkuSaveListener,
        BillingManager.PurchaseListener, AdsStateListener, ItemListSync.ListSyncCallback, UserListsLoader.UserListsCallback,
        CloudSync.CloudCallback, SyncManager.DataListener, SyncManager.StateListener, RecognitionListener, BillingManager.ExpiryListener {

    // VARIABLES
    private int viewMode;

    private ArrayList userLists = new ArrayList();
    private ArrayList cloudListIds = new ArrayList();

    private ShoppingList currentList;
    private UserList currentUserList;

    private boolean selectionMode, bottomSheetOpen;

    ArrayList visibleItems = new ArrayList();

    private SelectionState selection;

    // OBJECTS
    MainActivityBinding binding;
    DataManager repository;

    private i_2 adView;
    private FileStore fileStore;
    private CloudSync cloudSync;
    private SyncManager syncManager;

    /**
     * This method toggles every article of the given list in the item store and refreshes the view.
     * @param idList The id of the list
     */
    private void syncFolderItems(long idList) {
        // Only items owned by a Product are toggled, and each toggle may push owned items to the
        // cloud.
        for (ShoppingItem item : (ArrayList<ShoppingItem>) repository.getItems().listItems(idList, false)) {
            if (item.getOwner() instanceof Product) {
                Product product = (Product) item.getOwner();
                repository.getItems().toggleItem(product, -1, idList, ownedItems -> {
                    pushOwnedItems(ownedItems);
                });
            }
        }

        // Launches graphical representation of the data
        refreshItems();
    }

    /**
     * This method checks if a photo exists for an item, in which case it will mark it
     * to be uploaded to the cloud.
     * @param photoId The id of the photo
     */
    private void restorePhotoIfPresent(String photoId) {
        File photoFile = AppContext.getPhotoFile(photoId, "jpg");
        // The photo is queued for upload only when sync is on and the file exists.
        if (repository.getDatabase().isSyncEnabled() && photoFile.exists()) {
            saveImageRecord(photoFile.getName(), 0);
            syncManager.processUploadQueue(1);
        }
    }

    /**
     * This method adds items with a preset quantity to the view
     * @param product
     * @param listId
     * @param categoryId
     * @param ownerUserList
     * @param quantity
     */
    private ShoppingItem createItemWithQuantity(Product product, long listId, long categoryId, UserList ownerUserList, double quantity) {
        // A unit of -1 and an empty unit name make the unit come from the category template or the
        // product.
        return createItemWithUnit(product, listId, categoryId, ownerUserList, quantity, -1, "");
    }

    private void seedArticlesIfEmpty() {
        CloudSyncDatabase db = repository.getDatabase();

        // Seeding runs only when both Article and Category are empty. A row in either table skips
        // the whole import.
        boolean dataDone = false;
        Cursor cursor = db.query("SELECT COUNT(*) count FROM Article", null);
        if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("count")) != 0) {
            dataDone = true;
        }

        cursor.close();

        cursor = db.query("SELECT COUNT(*) count FROM Category", null);
        if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("count")) != 0) {
            dataDone = true;
        }

        cursor.close();

        if (!dataDone) {
            db.beginTransaction();

            long idNameLocale;
            AssetManager assetManager = this.getAssets();

            JSONObject jsonObject = AppContext.getInstance().getArticles();
            try {
                InputStream inputStream = assetManager.open("articles");
                InputStreamReader inputReader = new InputStreamReader(inputStream, "UTF-8");
                BufferedReader reader = new BufferedReader(inputReader);
                HashMap categoryId = new HashMap<String, Long>();

                String line;
                ContentValues cv = new ContentValues();
                while ((line = reader.readLine()) != null) {
                    // The parent key is reset on each line, so categories never carry over from
                    // one line to the next.
                    String idCategory = "";
                    boolean isCat;
                    String[] data = line.split(";");
                    for (int i = 3; i < data.length; i++) {
                        if (data[i].equals("")) {
                            // Empty cell, nothing to import
                        } else {
                            // cv is reused for every row and has to be cleared first, or fields
                            // from the previous category or article would leak into this insert.
                            cv.clear();
                            // A cell counts as a category when more cells follow it on the same
                            // line, or when data[1] is "1". The columns are data[0] rate, data[1]
                            // that flag and data[2] icon name, with names from data[3] on. For
                            // "5;0;apple;Fruit;Apple", "Fruit" becomes a category and "Apple", the
                            // last cell, an article.
                            isCat = data.length > i + 1 || data[1].equals("1");

                            // If item exist don't save it
                            if (categoryId.get(isCat + data[i]) != null) {
                                idCategory = isCat + data[i];
                                continue;
                            }

                            /// START LOCALE SETUP
                            // Save article (English locale)
                            ContentValues cvNameLocale = new ContentValues();
                            cvNameLocale.put("uid", UUID.randomUUID().toString());
                            cvNameLocale.put("en", data[i]);
                            cvNameLocale.put("enSearch", data[i].toLowerCase());
                            // English is filled from the raw cell above. Any other locale missing
                            // from the JSON object throws JSONException and falls back to the
                            // English text, so every locale column gets a value.
                            for (String lang : getResources().getStringArray(R.array.locale)) {

                                if (lang.equals("en"))
                                    continue;

                                try {
                                    cvNameLocale.put(lang, jsonObject.getJSONObject(data[i]).getString(lang));
                                    cvNameLocale.put(lang + "Search", jsonObject.getJSONObject(data[i]).getString(lang).toLowerCase());
                                } catch (JSONException e) {
                                    cvNameLocale.put(lang, data[i]);
                                    cvNameLocale.put(lang + "Search", data[i].toLowerCase());
                                }
                            }
                            idNameLocale = db.insertRow("NameLocale", cvNameLocale);
                            /// END LOCALE SETUP

                            if (isCat) {
                                // Each channel is (int)(Math.random() * 255), which gives 0 to
                                // 254, so every category gets a random opaque color.
                                cv.put("color", Color.rgb((int) (Math.random() * 255), (int) (Math.random() * 255), (int) (Math.random() * 255)));
                            } else {
                                // An article takes the id of the nearest category cell before it
                                // on the same line. idCategory is reset for every line, so a line
                                // with no category cell stores 0.
                                cv.put("idCategory", String.valueOf(((categoryId.get(idCategory) == null) ? 0 : (long) categoryId.get(idCategory))));
                                // When data[0] is not empty it must be an integer, because
                                // Integer.parseInt throws on anything else and only IOException is
                                // caught here.
                                if (!data[0].isEmpty())
                                    cv.put("rate", Integer.parseInt(data[0]));
                            }

                            cv.put("idNameLocale", idNameLocale);
                            cv.put("uid", UUID.randomUUID().toString());
                            cv.put("iconName", data[2]);

                            long id = db.insertRow(isCat ? "Category" : "Article", cv);

                            categoryId.put(isCat + data[i], id);
                            idCategory = isCat + data[i];
                        }
                    }
                }

                reader.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Category order
            String localeName = " NameLocale.";
            String suffix = Locale.getDefault().getLanguage();
            // The device language is used only if it appears in the locale array's string form,
            // and otherwise English. For "fr" the select list becomes " NameLocale.fr name,
            // NameLocale.frSearch nameSearch ".
            if (!Arrays.toString(getResources().getStringArray(R.array.locale)).contains(suffix)) {
                suffix = "en";
            }
            localeName += suffix + " name, NameLocale." + suffix + "Search nameSearch ";

            int categOrder = 1;
            // Categories are numbered 1, 2, 3 and so on in the order of their localized search
            // names, and that number is stored as user_order.
            Cursor categoriesCursor = db.query("SELECT Category._id, " + localeName + "FROM Category, NameLocale WHERE Category.idNameLocale = NameLocale._id ORDER BY nameSearch COLLATE LOCALIZED", null);
            ContentValues cv4 = new ContentValues();
            if (categoriesCursor.moveToFirst()) {
                do {
                    cv4.put("user_order", categOrder++);
                    db.updateRows("Category", cv4, "Category._id = " + categoriesCursor.getString(categoriesCursor.getColumnIndex("_id")), null);
                } while (categoriesCursor.moveToNext());
            }
            categoriesCursor.close();

            db.markTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * This method toggles the selection state of an item.
     * @param item The item in which we toggle selection state
     * @param textView
     */
    private void toggleItemSelection(ShoppingItem item, View textView) {
        // An item that is not on screen changes nothing, but the list is still resubmitted and the
        // count refreshed.
        int pos = visibleItems.indexOf(item);
        if (pos >= 0) {
            ((ShoppingItem) visibleItems.get(pos)).setSelected(!((ShoppingItem) visibleItems.get(pos)).isSelected());

            if (((ShoppingItem) visibleItems.get(pos)).isSelected()) {
                selection.addOrReplaceItem(new ShoppingItem((ShoppingItem) visibleItems.get(pos)));
            } else {
                selection.removeItem(new ShoppingItem((ShoppingItem) visibleItems.get(pos)));
            }
        }
        submitItems(visibleItems, false);
        updateSelectionCount();
    }

    private void onListTypeChosen(int which, DialogInterface dlgConfirm, int id) {
        ShoppingListDao shoppingListDao = repository.getShoppingLists();
        // The folder radio button deletes lists of type 1, and anything else deletes type 0.
        shoppingListDao.deleteListsByType(which == R.id.rbFolderAction ? 1 : 0, ownedItems -> pushOwnedItems(ownedItems));

        refreshItems();
        dlgConfirm.dismiss();
    }

    /**
     * This method opens the settings screen and finishes the activities of this task.
     * @param dialog The dialog instance
     * @param which
     */
    private void onOpenSettings(DialogInterface dialog, int which) {
        Intent myIntent = new Intent(MainActivity.this, SettingsActivity.class);
        startActivity(myIntent);
        // finishAffinity closes every activity of this task, so going back from settings does not
        // return here.
        finishAffinity();
    }

    final void pushOwnedItems(ArrayList ownedItemsIdList) {
        if (FirebaseAuth.getInstance().getCurrentUser() == null)
            return;

        HashMap content = buildFilterMap();
        // Nothing is pushed without a signed-in user or without an owner list uid in the filter.
        if (content.isEmpty() || content.get("uidOwnerList") == null) {
            return;
        }

        // On the list tab, only lists whose uid is in cloudListIds are pushed.
        if (binding.bottomNavigation.getSelectedItemId() == R.id.list && !cloudListIds.contains(content.get("uidList")))
            return;

        pushOwnedItemsTo(ownedItemsIdList, content);
    }

    private void toggleItemInCart(ShoppingItem shoppingItem) {
        int posShoppingItem = visibleItems.indexOf(shoppingItem);
        if (posShoppingItem < 0) return;

        // indexOf matches by equals, so the on-screen instance is taken and changed instead of the
        // one passed in.
        shoppingItem = (ShoppingItem) visibleItems.get(posShoppingItem);
        // On the history tab, or on a type 0 list, the tap toggles purchased and saves it.
        // Otherwise it adds the article to the current list (-1 when none) or toggles it there.
        if (binding.bottomNavigation.getSelectedItemId() == R.id.history || binding.bottomNavigation.getSelectedItemId() == R.id.list && currentList != null && currentList.getType() == 0) {
            shoppingItem.setPurchased(!shoppingItem.isPurchased());
            repository.getItems().updateItem(shoppingItem);

            if (shoppingItem.getOwnerUid() != null) {
                ArrayList owners = new ArrayList<>();
                owners.add(shoppingItem.getOwnerUid());
                syncSharedItems(owners);
            }
        } else {
            long idList = currentList == null ? -1 : currentList.getId();

            // Check that the list to which it is going to add does not have that article
            if (repository.getItems().findItem((Product) shoppingItem.getOwner(), -1, idList) == null) {
                createItemWithDefaults((Product) shoppingItem.getOwner(), -1, idList, currentUserList);
            } else {
                repository.getItems().toggleItem((Product) shoppingItem.getOwner(), -1, idList, ownedItems -> pushOwnedItems(ownedItems));
            }

            // Change item status
            shoppingItem.setInCart(!shoppingItem.isInCart());
        }

        refreshItems();
    }

    /**
     * This method adds items with a forced unit to the view
     * @param product
     * @param listId
     * @param categoryId
     * @param ownerUserList
     * @param quantity
     * @param unitId
     * @param userUnit
     */
    private ShoppingItem createItemWithUnit(Product product, long listId, long categoryId, UserList ownerUserList, double quantity, int unitId, String userUnit) {
        // An empty name falls back to the product's first name, and an empty photo id adds no
        // photo.
        return createItemFull(product, listId, categoryId, ownerUserList, quantity, unitId, userUnit, "", "");
    }

    /**
     * This method displays a confirmation box requesting to delete all the lists.
     */
    private void showClearDialog() {
        // Signed-out users get a local clear. Signed-in users get the cloud message, whose second
        // part is shown in red.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            MessageDialogBuilder dlgConfirm = new MessageDialogBuilder(MainActivity.this, R.style.myDialogTheme);
            dlgConfirm.p(R.string.clearLists);
            dlgConfirm.i(R.string.delete_all);

            dlgConfirm.n(R.string.clearlist, this::onClearConfirmed);
            dlgConfirm.k(android.R.string.cancel, null);
            dlgConfirm.r();
        } else {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(getString(R.string.deleteListsCloud));
            spannableStringBuilder.append("\n");

            String personalLists = getString(R.string.movePersonalLists);
            spannableStringBuilder.append(personalLists);
            // The span covers exactly the text just appended. For a first part of 20 characters
            // plus the newline and a second part of 15, it runs from 21 to 36.
            spannableStringBuilder.setSpan(
                    new ForegroundColorSpan(getResources().getColor(android.R.color.holo_red_dark)),
                    spannableStringBuilder.length() - personalLists.length(), spannableStringBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            MessageDialogBuilder dlgConfirm = new MessageDialogBuilder(MainActivity.this, R.style.myDialogTheme);
            dlgConfirm.p(R.string.sync_data);
            dlgConfirm.j(spannableStringBuilder);
            dlgConfirm.n(android.R.string.ok, this::onSwitchToPersonal);
            dlgConfirm.k(android.R.string.cancel, null);
            dlgConfirm.r();
        }
    }

    /**
     * This method make the actions associated to the popup menu of purchases and items.
     * @param shoppingItem
     * @param object
     * @param position
     * @param menuItem
     */
    private boolean onItemMenuClicked(ShoppingItem shoppingItem, Object object, int position, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 0:
                showItemOptions(shoppingItem);
                break;
            case 1:
                showArticleEditor(shoppingItem);
                break;
            case 4:
                showItemDetails(shoppingItem);
                break;
            case 3:
                showEditDialog(shoppingItem);
                break;
            case 2:
                if (object instanceof Product) showArticleOptions(shoppingItem, position);
                else showItemEditor(shoppingItem);
                break;
            case 5: // Copy
                if (object instanceof ShoppingList) {
                    ShoppingList shoppingList = (ShoppingList) object;
                    // A type 0 list is opened as the current list. Other types go to the copy
                    // dialog.
                    if (shoppingList.getType() == 0) {
                        applyCurrentList(shoppingList);
                        loadItemsForList(shoppingList.getId());
                    } else {
                        showCopyListDialog(shoppingList);
                    }
                }
                break;
            case 6: // Insert into list
                if (object instanceof ShoppingList) {
                    ShoppingList shoppingList = (ShoppingList) object;
                    if (shoppingList.getType() == 0) {
                        applyCurrentList(shoppingList);
                        loadItemsForFolder(shoppingList.getId());
                    } else {
                        // Non-folder lists switch to the history tab before their items are
                        // toggled.
                        binding.bottomNavigation.setSelectedItemId(R.id.history);
                        syncFolderItems(shoppingList.getId());
                    }
                }
                break;
            case 9: // Delete
                if (object instanceof ShoppingList)
                    showDeleteListDialog(((ShoppingList) object).getId());
                break;
            case 8: // Share
                if (object instanceof ShoppingList)
                    showListActionDialog(((ShoppingList) object).getId());
                break;
            case 7:
                // Selection mode is flipped, but every item is made selectable either way.
                selectionMode ^= true;
                for (ShoppingItem mItem : (ArrayList<ShoppingItem>) visibleItems)
                    mItem.setSelectable(true);

                // Submit changes to recyclerView
                submitItems(visibleItems, true);
                break;
        }

        // Always returns true, so every click counts as handled.
        return true;
    }

    /**
     * This method deletes all items marked as purchased.
     * @param dlgConfirm
     * @param which
     */
    private void onDeletePurchasedConfirmed(DialogInterface dlgConfirm, int which) {
        ShoppingItemDao itemDao = repository.getItems();
        // With no current list, -1 is passed as the list id.
        itemDao.deletePurchased(currentList == null ? -1 : currentList.getId(), ownedItems -> pushOwnedItems(ownedItems));
        refreshItems();
        dlgConfirm.dismiss();
    }

    /**
     * Dismiss dialog and start sign in flow
     * @param bottomSheetDialog
     */
    private void dismissSheet(BottomSheetDialogFragment bottomSheetDialog) {
        bottomSheetDialog.L1();
        startSignInFlow();
    }

    private void pushOwnedItemsTo(ArrayList ownedItemsIdList, HashMap filter) {
        if (FirebaseAuth.getInstance().getCurrentUser() == null)
            return;

        // The sign-in and empty-filter checks are repeated here because this method can also be
        // called directly with its own filter.
        if (filter.isEmpty())
            return;

        repository.getSearch().pushItems(ownedItemsIdList, (String) filter.get("uidOwnerList"), (String) filter.get("uidList"));
    }

    // LIST
    private void openSelectedUserList(UserList userList) {
        openUserList(userList, binding.bottomNavigation.getSelectedItemId());
    }

    /**
     * This function creates the full item and places it in the corresponding list (in case of
     * being repeated the quantity is added), then checks if it is necessary to upload files to
     * the cloud.
     * @param product
     * @param listId
     * @param categoryId
     * @param ownerUserList
     * @param quantity
     * @param unitId
     * @param unitName
     * @param recentList
     * @param photoId
     */
    private ShoppingItem createItemFull(Product product, long listId, long categoryId, UserList ownerUserList, double quantity, int unitId, String unitName, String recentList, String photoId) {
        // A matching item is reused. A non-zero quantity is added to it, so 2 plus 3 gives 5,
        // while a quantity of 0 leaves it unchanged. Only a new item writes a history entry.
        ShoppingItem shoppingItem = repository.getItems().findItem(product, listId, categoryId);
        if (shoppingItem == null) {
            repository.getHistory().addEntry(product.getId());

            String articleCategoryName = "";
            String uidOwnerList = "";

            // Gets list's or category's name, and owner list where item will be added
            ShoppingItem categoryItem = null;

            // With no list (-1) and a category id above 0, the category's own item for this
            // product is the template for unit, quantity, price, tax and last update. With no
            // template, the product's values are used.
            if (listId == -1) {
                if (categoryId > 0) {
                    categoryItem = repository.getItems().findItem(product, categoryId, 0);
                    articleCategoryName = repository.getShoppingLists().getList(categoryId).getNameSearch();
                } else {
                    articleCategoryName = "";
                }

                if (ownerUserList != null) {
                    uidOwnerList = ownerUserList.getCheckedUidList();
                }
            } else {
                uidOwnerList = repository.getShoppingLists().getList(listId).getUid();

                articleCategoryName = "";
            }

            // Add item to shopping list(s)
            shoppingItem = new ShoppingItem();
            shoppingItem.setName(recentList.isEmpty() ? product.getNames()[0] : recentList);
            shoppingItem.setOwner(product);
            shoppingItem.setTimeStamp(listId);
            shoppingItem.setCategoryId(categoryId);
            // The owner uid is a SHA-256 of product uid, category name and owner list uid. The
            // same product in another category or owner list therefore gets a different uid.
            // Outside a category both names are empty, leaving only the product uid.
            shoppingItem.setOwnerUid(AppContext.sha256(product.getUid() + articleCategoryName + uidOwnerList));
            shoppingItem.setFullName(articleCategoryName);
            if (photoId != null && !photoId.isEmpty()) {
                // A photo id containing "icon" is kept as the icon name. Any other id is copied to
                // a file named after the owner uid, so the photo belongs to this item. If the copy
                // fails, no name is set.
                if (photoId.contains("icon")) {
                    shoppingItem.setNameSearch(photoId);
                    pushListIcon(shoppingItem.getOwnerUid(), shoppingItem.getNameSearch());
                } else if (shoppingItem.getOwnerUid() != null) {
                    File photoFile = AppContext.getPhotoFile(photoId, "jpg");
                    if (photoFile.exists()) {
                        File destFile = AppContext.getPhotoFile(shoppingItem.getOwnerUid(), "jpg");
                        try {
                            AppContext.copyFile(photoFile, destFile);
                            shoppingItem.setNameSearch(shoppingItem.getOwnerUid());
                            pushListIcon(shoppingItem.getOwnerUid(), shoppingItem.getNameSearch());
                        } catch (IOException ignored) {
                        }
                    }
                }
            }

            // A negative unitId means no forced unit, and the unit is inherited.
            // createItemWithQuantity relies on this by passing -1.
            if (unitId < 0) {
                shoppingItem.setUnitId(categoryItem == null ? product.getUnitId() : categoryItem.getUnitId());
                shoppingItem.setUserUnitName(categoryItem == null ? product.getUserUnitName() : categoryItem.getUserUnitName());
            } else {
                shoppingItem.setUnitId(unitId);
                shoppingItem.setUserUnitName(unitName);
            }
            // A quantity of 0 means inherit. If the result is still 0 and the auto-quantity
            // preference is on, it becomes 1.
            if (quantity == 0)
                shoppingItem.setLastQuantity(categoryItem == null ? product.getLastQuantity() : categoryItem.getLastQuantity());
            else
                shoppingItem.setLastQuantity(quantity);

            if (shoppingItem.getLastQuantity() == 0 && AppContext.ThemePrefs.getBooleanPref(R.string.pref_autoqt, false))
                shoppingItem.setLastQuantity(1);

            shoppingItem.setLastPrice(categoryItem == null ? product.getLastPrice() : categoryItem.getLastPrice());
            shoppingItem.setSalesTax(categoryItem == null ? product.getSalesTax() : categoryItem.getSalesTax());
            shoppingItem.setLastUpdate(categoryItem == null ? 0 : categoryItem.getLastUpdate());
            repository.getItems().insertItem(shoppingItem);

            // A new item syncs through syncOwnedLists, while an existing one syncs through
            // syncSharedItems below.
            if (shoppingItem.getOwnerUid() != null) {
                ArrayList owners = new ArrayList<>();
                owners.add(shoppingItem.getOwnerUid());
                syncOwnedLists(owners);
            }
        } else {
            if (quantity != 0) {
                shoppingItem.setLastQuantity(shoppingItem.getLastQuantity() + quantity);
                repository.getItems().updateItem(shoppingItem);
            }

            if (shoppingItem.getOwnerUid() != null) {
                ArrayList owners = new ArrayList<>();
                owners.add(shoppingItem.getOwnerUid());
                syncSharedItems(owners);
            }
        }

        return shoppingItem;
    }

    private void restoreFromArchive(File file) {
        // Backup old photos
        String photosDir = AppContext.getInstance().getFilesDir() + "/photos";
        // Current photos are moved to "temp" before the import. They are deleted on success and
        // moved back on failure.
        new File(photosDir).renameTo(new File(AppContext.getInstance().getFilesDir() + "/temp"));

        // Owner uids are collected before the repository is closed, because after the restore they
        // can only be compared against the new data.
        ArrayList shoppingItems = repository.getItems().listItems(-1, true);
        ArrayList idUserLists = new ArrayList();
        for (ShoppingItem shoppingItem : (ArrayList<ShoppingItem>) shoppingItems) {
            if (shoppingItem.getOwnerUid() != null)
                idUserLists.add(shoppingItem.getOwnerUid());
        }

        // The repository stays closed during the import, and both callbacks reload it before
        // touching data.
        repository.close();

        // Import archive
        final ArchiveManager.ArchiveCallback archiveCallback = new ArchiveManager.ArchiveCallback() {
            @Override
            public void onDone() {
                // Remove photos from temp folder
                File tempFolder = new File(AppContext.getInstance().getFilesDir() + "/temp");
                File[] files = tempFolder.listFiles();
                if (files != null) {
                    for (File mFile : files) {
                        mFile.delete();
                    }
                }

                // Set import fields
                currentUserList = null;

                repository.reload();

                ArrayList shoppingItems = repository.getItems().listItems(-1, true);
                ArrayList restoredOwnerUids = new ArrayList();

                for (ShoppingItem shoppingItem : (ArrayList<ShoppingItem>) shoppingItems) {
                    // In createItemFull nameSearch holds the photo or icon name. Clearing it drops
                    // those references on every restored item, since the old photos were moved
                    // away.
                    shoppingItem.setNameSearch(null);
                    repository.getItems().updateItem(shoppingItem);

                    if (shoppingItem.getOwnerUid() != null) {
                        restoredOwnerUids.add(shoppingItem.getOwnerUid());

                        // Only one occurrence is removed per restored item. With old uids [A, A,
                        // B] and restored [A], the list left is [A, B], and those uids are pushed
                        // below.
                        int pos = idUserLists.indexOf(shoppingItem.getOwnerUid());
                        if (pos > -1) idUserLists.remove(pos);
                    }
                }

                syncSharedItems(restoredOwnerUids);

                pushOwnedItems(idUserLists);

                // Show data again
                refreshList();
                updateMenuVisibility();
                refreshSelectedView();
                refreshTabView();

                // Show that restore has finished
                MessageDialogBuilder dlgMessage = new MessageDialogBuilder(MainActivity.this, R.style.myDialogTheme);
                dlgMessage.i(R.string.archive_imported);
                dlgMessage.n(android.R.string.ok, null);
                dlgMessage.r();
            }

            @Override
            public void onFailure(Exception exc) {
                // Failed, restore old photos
                File tempFolder = new File(AppContext.getInstance().getFilesDir() + "/temp");
                tempFolder.renameTo(new File(AppContext.getInstance().getFilesDir() + "/photos"));

                //We reload the Database
                repository.reload();

                // Show failure message
                showMessage(exc.getMessage());
            }
        };

        // Restore archive
        ArchiveManager archiveManager = new ArchiveManager();
        archiveManager.restoreArchive(file, archiveCallback);
    }

    /**
     * This function manages the graphic elements of the menu (option items in the popup menu)
     * after choosing one of the displayed elements.
     * @param shoppingItem The instance of the selected item
     * @param activity The context from which the popup menu method is called
     * @param position The position of the selected item
     * @param view The View that has just been clicked
     */
    private void showItemPopup(ShoppingItem shoppingItem, Activity activity, int position, View view) {
        // If in selection mode, check/uncheck item
        if (bottomSheetOpen) {
            int pos = visibleItems.indexOf(shoppingItem);
            if (pos >= 0) {
                ((ShoppingItem) visibleItems.get(pos)).setSelected(!((ShoppingItem) visibleItems.get(pos)).isSelected());

                if (((ShoppingItem) visibleItems.get(pos)).isSelected()) {
                    selection.addOrReplaceItem(new ShoppingItem((ShoppingItem) visibleItems.get(pos)));
                } else {
                    selection.removeItem(new ShoppingItem((ShoppingItem) visibleItems.get(pos)));
                }
            }
            submitItems(visibleItems, false);
            updateSelectionCount();
            return;
        }

        // Clear focus from actual focused View
        clearFocusedView();

        // Gets item's owner
        final Object shoppingItemInstance = shoppingItem.getOwner();
        if (shoppingItemInstance == null) {
            return;
        }

        // Show options for current item's owner type
        PopupMenu popup = new PopupMenu(activity, view, Gravity.END);
        // Menu ids 0 to 9 must match the cases in onItemMenuClicked. Entries 5, 6, 8 and 9 are
        // visible only for lists, and 1 and 7 only for products.
        popup.getMenu().add(0, 2, 0, R.string.edit_list);
        popup.getMenu().add(0, 8, 0, R.string.sharelist).setVisible(shoppingItemInstance instanceof ShoppingList);
        popup.getMenu().add(0, 0, 0, R.string.menu_count);
        popup.getMenu().add(0, 9, 0, R.string.delete_list).setVisible(shoppingItemInstance instanceof ShoppingList);
        popup.getMenu().add(0, 1, 0, R.string.menu_edit_article).setVisible(shoppingItemInstance instanceof Product);
        popup.getMenu().add(0, 5, 0, shoppingItemInstance instanceof ShoppingList && ((ShoppingList) shoppingItemInstance).getType() == 0 ? R.string.copy_folder : R.string.copy).setVisible(shoppingItemInstance instanceof ShoppingList);
        popup.getMenu().add(0, 6, 0, shoppingItemInstance instanceof ShoppingList && ((ShoppingList) shoppingItemInstance).getType() == 0 ? R.string.insert_folder : R.string.insert_into_list).setVisible(shoppingItemInstance instanceof ShoppingList);
        popup.getMenu().add(0, 3, 0, R.string.edit);
        // View is offered for a product with a category id above 0, or for a Category.
        popup.getMenu().add(0, 4, 0, R.string.view).setVisible(shoppingItemInstance instanceof Product && ((Product) shoppingItemInstance).getCategoryId() > 0 || shoppingItemInstance instanceof Category);
        popup.getMenu().add(0, 7, 0, getString(selectionMode ? R.string.cancel_selection : R.string.on_select)).setVisible(shoppingItemInstance instanceof Product);
        popup.show();

        // This method manages the required changes for the different possible menu clicks on an item
        popup.setOnMenuItemClickListener(menuItem -> onItemMenuClicked(shoppingItem, shoppingItemInstance, position, menuItem));
    }

}
