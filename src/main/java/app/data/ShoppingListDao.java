/*
 * Stores shopping lists in SQLite, where each ShoppingList row points to a NameLocale row and a
 * RecipeLocale row holding one text column per app language. Reads join the three tables, pick the
 * columns for the device language with "en" as fallback and build Purchase2 objects from the
 * cursor; inserts and updates write the locale rows and the list row inside one transaction.
 * Deletions also remove the list's items, pass their cloud uids to a CloudUidListener and delete
 * the icon photo, while moveItem renumbers the user_order column used for manual ordering.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.minono.mylist.R;
import com.minono.mylist.activities.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import app.callback.CloudUidListener;
import app.model.ShoppingItem;
import app.model.Purchase2;

public class ShoppingListDao
{
    private final CloudSyncDatabase database;

    ShoppingListDao(CloudSyncDatabase database) {
        this.database = database;
    }

    /**
     * Called once per row by deleteListsByType while that method's transaction is open, and once
     * by the public overload; it opens its own transaction either way.
     */
    private void deleteShoppingList(long id, long idRecipeLocale, long idNameLocale, String iconName, CloudUidListener cloudUidListener) {
        database.beginTransaction();
        // delete recipe
        database.deleteRows("RecipeLocale", "_id = " + idRecipeLocale, null);
        // delete names
        database.deleteRows("NameLocale", "_id = " + idNameLocale, null);
        // delete items
        ArrayList tags = new ArrayList();
        // Only items whose idOwnerShoppingList is this list are collected, and rows with a null
        // uidCloud are left out; the delete below also removes items whose idShoppingList matches.
        Cursor itemsCursor = database.query("SELECT uidCloud FROM ItemShoppingList WHERE idOwnerShoppingList = ?", new String[] {String.valueOf(id)});
        if (itemsCursor.moveToFirst()) {
            do {
                if (itemsCursor.getString(itemsCursor.getColumnIndex("uidCloud")) != null) {
                    tags.add(itemsCursor.getString(itemsCursor.getColumnIndex("uidCloud")));
                }
            }
            while (itemsCursor.moveToNext());
        }
        itemsCursor.close();
        String whereClause = "idShoppingList = ? OR idOwnerShoppingList = ? ";
        String[] whereArgs = {String.valueOf(id), String.valueOf(id)};
        database.deleteRows("ItemShoppingList", whereClause, whereArgs);
        // delete list
        database.deleteRows("ShoppingList", "_id = " + id, null);
        // mark successful and end the transaction
        database.markTransactionSuccessful();
        // The listener is called after endTransaction and receives an empty list when no owned
        // item had a cloud uid; the photo file is deleted whatever the icon name is.
        database.endTransaction();
        // pass the cloud uids of the deleted items to the listener
        if (cloudUidListener != null) {
            cloudUidListener.onUidsDeleted(tags);
        }
        // delete the icon photo
        AppContext.deletePhoto(iconName + ".jpg");
    }

    public Purchase2 getShoppingListById(long id) {
        Purchase2 purchase = null;
        // The language check is a substring test on the joined array text, such as "[en, de]", and
        // the chosen code is used directly as a column name: for "de" the query reads
        // NameLocale.de as name, NameLocale.deSearch as nameSearch and RecipeLocale.de as recipe.
        String locale_ = Locale.getDefault().getLanguage();
        String[] languages = AppContext.getInstance().getResources().getStringArray(R.array.languages);
        if (!Arrays.toString(languages).contains(locale_)) {
            locale_ = "en";
        }
        String languageColumnsNameLocale = ", NameLocale." + locale_ + " name, NameLocale." + locale_ + "Search nameSearch ";
        String languageColumnsRecipeLocale = ", RecipeLocale." + locale_ + " recipe ";

        String query = "SELECT ShoppingList.*" + languageColumnsNameLocale + languageColumnsRecipeLocale +
                " FROM ShoppingList, NameLocale, RecipeLocale WHERE ShoppingList._id = ? " +
                "AND ShoppingList.idNameLocale = NameLocale._id " +
                "AND ShoppingList.idRecipeLocale = RecipeLocale._id";
        Cursor c = database.query(query, new String[] {String.valueOf(id)});
        if (c.moveToFirst()) {
            // Returns null when no list has this id or its locale rows are missing, since the join
            // then yields nothing.
            purchase = new Purchase2(c);
        }
        c.close();
        return purchase;
    }

    public Purchase2 getShoppingListBySearch(String search, int type) {
        Purchase2 purchase = null;
        // Strips one trailing "&&" so the lowercase name can be matched both bare and with the
        // suffix; "Milk&&" gives arguments "milk", "milk&&" and the type.
        String itemName = search.replaceAll("&&$", "");
        String locale_ = Locale.getDefault().getLanguage();
        String[] languages = AppContext.getInstance().getResources().getStringArray(R.array.languages);
        if (!Arrays.toString(languages).contains(locale_)) {
            locale_ = "en";
        }
        String languageColumnsNameLocale = ", NameLocale." + locale_ + " name, NameLocale." + locale_ + "Search nameSearch ";
        String languageColumnsRecipeLocale = ", RecipeLocale." + locale_ + " recipe ";

        String query = "SELECT ShoppingList.*" + languageColumnsNameLocale + languageColumnsRecipeLocale +
                " FROM ShoppingList, NameLocale, RecipeLocale WHERE (nameSearch = ? OR nameSearch = ?) AND type = ? " +
                "AND ShoppingList.idNameLocale = NameLocale._id " +
                "AND ShoppingList.idRecipeLocale = RecipeLocale._id";
        // Only the first matching row is used; null when none match.
        Cursor c = database.query(query, new String[] {itemName.toLowerCase(), itemName.toLowerCase() + "&&", String.valueOf(type)});
        if (c.moveToFirst()) {
            purchase = new Purchase2(c);
        }
        c.close();
        return purchase;
    }

    public Purchase2 getShoppingListByUid(String uid) {
        Purchase2 purchase = null;
        String locale_ = Locale.getDefault().getLanguage();
        String[] languages = AppContext.getInstance().getResources().getStringArray(R.array.languages);
        if (!Arrays.toString(languages).contains(locale_)) {
            locale_ = "en";
        }
        String languageColumnsNameLocale = ", NameLocale." + locale_ + " name, NameLocale." + locale_ + "Search nameSearch ";
        String languageColumnsRecipeLocale = ", RecipeLocale." + locale_ + " recipe ";

        String query = "SELECT ShoppingList.*" + languageColumnsNameLocale + languageColumnsRecipeLocale +
                " FROM ShoppingList, NameLocale, RecipeLocale WHERE ShoppingList.uid = ? " +
                "AND ShoppingList.idNameLocale = NameLocale._id " +
                "AND ShoppingList.idRecipeLocale = RecipeLocale._id";

        // Same join as the id lookup, matched on the list uid instead.
        Cursor c = database.query(query, new String[] {uid});
        if (c.moveToFirst()) {
            purchase = new Purchase2(c);
        }
        c.close();
        return purchase;
    }

    public int countCustomIcons() {
        // In SQLite LIKE is case-insensitive for ASCII, and NOT LIKE on a NULL iconName yields
        // NULL, so lists without an icon name are not counted.
        String query = "SELECT COUNT(*) FROM ShoppingList WHERE iconName NOT LIKE ?";
        Cursor cursor = database.query(query, new String[]{"icon%"});
        // COUNT(*) always returns exactly one row, so moveToFirst needs no check.
        cursor.moveToFirst();
        int res = cursor.getInt(0);
        cursor.close();
        return res;
    }

    public int countAll() {
        String query = "SELECT COUNT(*) FROM ShoppingList";
        Cursor cursor = database.query(query, null);
        cursor.moveToFirst();
        int res = cursor.getInt(0);
        cursor.close();
        return res;
    }

    public ArrayList getAllLists() {
        // Type 2 turns off the type filter in queryLists, so every list is returned.
        return getListsByType(2);
    }

    public ArrayList getListsByType(int type) {
        return queryLists(type, false);
    }

    /**
     * Wraps each list in a ShoppingItem with the Purchase2 as owner, the same uid and the purchase
     * date as last update; type 2 means all types, any other value is inlined as a type filter.
     */
    public ArrayList queryLists(int type, boolean orderByName) {
        ArrayList lists = new ArrayList();
        String locale_ = Locale.getDefault().getLanguage();
        String[] languages = AppContext.getInstance().getResources().getStringArray(R.array.languages);
        if (!Arrays.toString(languages).contains(locale_)) {
            locale_ = "en";
        }
        String languageColumnsNameLocale = ", NameLocale." + locale_ + " name, NameLocale." + locale_ + "Search nameSearch ";
        String languageColumnsRecipeLocale = ", RecipeLocale." + locale_ + " recipe ";

        if (orderByName) {
            // Sorts every list by its search name using the LOCALIZED collation.
            String query = "SELECT ShoppingList.*" + languageColumnsNameLocale + languageColumnsRecipeLocale +
                    " FROM ShoppingList, NameLocale, RecipeLocale WHERE ShoppingList.idNameLocale = NameLocale._id " +
                            "AND ShoppingList.idRecipeLocale = RecipeLocale._id " +
                            (type != 2 ? "AND type = " + type + " " : "") +
                            "ORDER BY nameSearch COLLATE LOCALIZED";

            Cursor c = database.query(query, null);
            if (c.moveToFirst()) {
                do {
                    Purchase2 purchase = new Purchase2(c);
                    ShoppingItem shoppingItem = new ShoppingItem();
                    shoppingItem.setUid(purchase.getUid());
                    shoppingItem.setOwner(purchase);
                    // Last update is purchase date in this case
                    shoppingItem.setLastUpdate(purchase.getDatePurchase());
                    lists.add(shoppingItem);
                }
                while (c.moveToNext());
            }
            c.close();
        } else {
            // Lists with a positive purchase date come first, in ascending date order, and a
            // second query appends the rest ordered by user_order; rows whose datePurchase is NULL
            // match neither condition.
            String query = "SELECT ShoppingList.*" + languageColumnsNameLocale + languageColumnsRecipeLocale +
                    " FROM ShoppingList, NameLocale, RecipeLocale WHERE ShoppingList.idNameLocale = NameLocale._id " +
                            "AND ShoppingList.idRecipeLocale = RecipeLocale._id AND ShoppingList.datePurchase > 0 " +
                            (type != 2 ? "AND type = " + type + " " : "") +
                            "ORDER BY ShoppingList.datePurchase ";

            Cursor c = database.query(query, null);
            if (c.moveToFirst()) {
                do {
                    Purchase2 purchase = new Purchase2(c);
                    ShoppingItem shoppingItem = new ShoppingItem();
                    shoppingItem.setUid(purchase.getUid());
                    shoppingItem.setOwner(purchase);
                    // Last update is purchase date in this case
                    shoppingItem.setLastUpdate(purchase.getDatePurchase());
                    lists.add(shoppingItem);
                }
                while (c.moveToNext());
            }
            c.close();

            query = "SELECT ShoppingList.*" + languageColumnsNameLocale + languageColumnsRecipeLocale +
                    " FROM ShoppingList, NameLocale, RecipeLocale WHERE ShoppingList.idNameLocale = NameLocale._id " +
                            "AND ShoppingList.idRecipeLocale = RecipeLocale._id AND ShoppingList.datePurchase <= 0 " +
                            (type != 2 ? "AND type = " + type + " " : "") +
                            "ORDER BY user_order ";

            c = database.query(query, null);
            if (c.moveToFirst()) {
                do {
                    Purchase2 purchase = new Purchase2(c);
                    ShoppingItem shoppingItem = new ShoppingItem();
                    shoppingItem.setUid(purchase.getUid());
                    shoppingItem.setOwner(purchase);
                    // Last update is purchase date in this case
                    shoppingItem.setLastUpdate(purchase.getDatePurchase());
                    lists.add(shoppingItem);
                }
                while (c.moveToNext());
            }
            c.close();
        }
        return lists;
    }

    /**
     * A null list is ignored; otherwise the stored ids and icon name are taken from the object.
     */
    public void deleteShoppingList(Purchase2 list, CloudUidListener cloudUidListener) {

        if (list == null) {
            return;
        }

        deleteShoppingList(list.getId(), list.getIdRecipeLocale(), list.getIdNameLocale(), list.getIconName(), cloudUidListener);
    }

    /**
     * Reads each list's ids and icon name, then deletes each list through the private method, so
     * the listener is called once per list, each time with that list's uids.
     */
    public void deleteListsByType(int type, CloudUidListener cloudUidListener) {
        database.beginTransaction();
        Cursor cursor = database.query("SELECT _id, idNameLocale, idRecipeLocale, iconName FROM ShoppingList WHERE type = ?",
                new String[]{String.valueOf(type)});
        if (cursor.moveToFirst()) {
            do {
                deleteShoppingList(cursor.getLong(cursor.getColumnIndex("_id")),
                                   cursor.getLong(cursor.getColumnIndex("idRecipeLocale")),
                                   cursor.getLong(cursor.getColumnIndex("idNameLocale")),
                                   (cursor.getString(cursor.getColumnIndex("iconName"))),
                                   cloudUidListener);
                }
            while (cursor.moveToNext());
        }
        cursor.close();
        database.markTransactionSuccessful();
        database.endTransaction();
    }

    public void deleteAllLists(CloudUidListener cloudUidListener) {
        database.beginTransaction();
        // Only types 1 and 0 are removed; lists of any other type remain.
        deleteListsByType(1, cloudUidListener);
        deleteListsByType(0, cloudUidListener);
        database.markTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Renumbers user_order across all lists regardless of type, touching only rows between the two
     * positions. With orders 2, 3, 4, 5 and a move from 2 to 5, rows 2, 3, 4 become 3, 4, 5 and
     * the row at 5 becomes 2; from 5 to 2, the row at 2 becomes 5 and rows 3, 4, 5 become 2, 3, 4.
     * Equal positions change nothing, and the trace assumes one row per order value.
     */
    public void moveItem(int fromPosition, int toPosition) {
        database.beginTransaction();
        ContentValues cv = new ContentValues();
        Cursor cursor = database.query("SELECT _id, user_order FROM ShoppingList WHERE user_order >= " + Math.min(fromPosition, toPosition) + " AND user_order <= " + Math.max(fromPosition, toPosition) + " ORDER BY user_order", null);

        if (fromPosition < toPosition) {
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.isLast()) {
                        cv.put("user_order", fromPosition);
                    }
                    else {
                        cv.put("user_order", cursor.getInt(cursor.getColumnIndex("user_order")) + 1);
                    }
                    database.updateRows("ShoppingList", cv, "ShoppingList._id = " + cursor.getString(cursor.getColumnIndex("_id")), null);
                } while (cursor.moveToNext());
            }
        }
        else if (fromPosition > toPosition) {
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.isFirst()) {
                        cv.put("user_order", fromPosition);
                    }
                    else {
                        cv.put("user_order", cursor.getInt(cursor.getColumnIndex("user_order")) - 1);
                    }
                    database.updateRows("ShoppingList", cv, "ShoppingList._id = " + cursor.getString(cursor.getColumnIndex("_id")), null);

                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.markTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * A null list is ignored; the two locale rows and the list row are written in one transaction.
     */
    public void insertShoppingList(Purchase2 list) {

        if (list == null) {
            return;
        }

        database.beginTransaction();
        ContentValues cv = new ContentValues();
        // The new name goes into every language column, so it reads the same whatever the device
        // language until an update changes one column.
        for (String locale : AppContext.getInstance().getResources().getStringArray(R.array.languages)) {
            cv.put(locale, list.getNameParts()[0]);
            cv.put(locale + "Search", list.getNameSearch());
        }
        // Each locale row gets its own random uid, separate from the list's uid.
        cv.put("uid", UUID.randomUUID().toString());

        long idNameLocale = database.insertRow("NameLocale", cv);
        cv = new ContentValues();
        for (String locale : AppContext.getInstance().getResources().getStringArray(R.array.languages)) {
            cv.put(locale, list.getRecipe() == null ? "" : list.getRecipe());
        }
        cv.put("uid", UUID.randomUUID().toString());
        long idRecipeLocale = database.insertRow("RecipeLocale", cv);
        // Highest existing user_order, or 0 on an empty table, so the new list goes last: with a
        // maximum of 7 it gets 8, on an empty table 1.
        Cursor cursor = database.query("SELECT user_order FROM ShoppingList ORDER BY user_order DESC", null);
        long userOrder = 0;
        if (cursor.moveToFirst()) {
            userOrder = cursor.getLong(cursor.getColumnIndex("user_order"));
        }
        cursor.close();
        cv = new ContentValues();
        cv.put("idNameLocale", idNameLocale);
        cv.put("idRecipeLocale", idRecipeLocale);
        cv.put("uid", list.getUid());
        cv.put("type", list.getType());
        cv.put("datePurchase", list.getDatePurchase());
        cv.put("iconName", list.getIconName());
        cv.put("timeStampList", list.getTimeStampList());
        cv.put("user_order", userOrder + 1);
        long idShoppingList = database.insertRow("ShoppingList", cv);
        // Writes the generated ids and order back so the caller's object matches the stored rows.
        list.setUserOrder(cv.getAsInteger("user_order"));
        list.setIdRecipeLocale(idRecipeLocale);
        list.setIdNameLocale(idNameLocale);
        list.setId(idShoppingList);
        database.markTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Unlike insertShoppingList, only the current language's column, or "en", of the name and
     * recipe rows is rewritten; other language columns keep their earlier text.
     */
    public void updateShoppingList(Purchase2 list) {

        if (list == null) {
            return;
        }

        database.beginTransaction();
        ContentValues cv = new ContentValues();
        String locale_ = Locale.getDefault().getLanguage();
        String[] languages = AppContext.getInstance().getResources().getStringArray(R.array.languages);
        if (!Arrays.toString(languages).contains(locale_)) {
            locale_ = "en";
        }
        cv.put(locale_, list.getNameParts()[0]);
        cv.put(locale_ + "Search", list.getNameSearch());
        database.updateRows("NameLocale", cv, "NameLocale._id = " + list.getIdNameLocale(), null);
        cv = new ContentValues();
        // Repeats the same language choice as above, so both rows get the same column.
        locale_ = Locale.getDefault().getLanguage();
        languages = AppContext.getInstance().getResources().getStringArray(R.array.languages);
        if (!Arrays.toString(languages).contains(locale_)) {
            locale_ = "en";
        }
        cv.put(locale_, list.getRecipe() == null ? "" : list.getRecipe());
        database.updateRows("RecipeLocale", cv, "RecipeLocale._id = " + list.getIdRecipeLocale(), null);
        cv = new ContentValues();
        cv.put("uid", list.getUid());
        cv.put("type", list.getType());
        cv.put("datePurchase", list.getDatePurchase());
        cv.put("iconName", list.getIconName());
        cv.put("timeStampList", list.getTimeStampList());
        // user_order is written from the object as it stands, replacing any order moveItem set
        // since the object was read.
        cv.put("user_order", list.getUserOrder());
        database.updateRows("ShoppingList", cv, "ShoppingList._id = " + list.getId(), null);
        database.markTransactionSuccessful();
        database.endTransaction();
    }

    // Another name for getShoppingListById.
    public Purchase2 getList(long id) {
        return getShoppingListById(id);
    }

    // Another name for updateShoppingList.
    public void update(Purchase2 list) {
        updateShoppingList(list);
    }
}
