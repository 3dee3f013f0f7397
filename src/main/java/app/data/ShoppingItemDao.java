/*
 * Reads and writes the rows of ItemShoppingList, the table that links articles to shopping lists,
 * through the CloudSyncDatabase held in db. The read methods build one large SQL query and map
 * each result row into a ShoppingItem that carries a Product. That query unions categorised and
 * uncategorised articles, then left-joins a matching row of list -1, the owning user and the
 * owning list's localized name. The write methods turn a ShoppingItem back into ContentValues
 * using the same pairing of columns and properties, so a read followed by update keeps each value
 * in its column. Bulk changes first read the affected uidCloud values, then change the rows, and
 * then pass the collected uids to an optional CloudUidListener.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;

import app.callback.CloudUidListener;
import app.model.Category;
import app.model.Product;
import app.model.ShoppingItem;

import com.minono.mylist.R;
import com.minono.mylist.activities.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Holds no state beyond db, so each call stands alone. The five read methods each repeat the same
 * query text and row mapping, so a schema change has to be made in all five copies.
 */
public class ShoppingItemDao {

    /**
     * Table names are pasted into SQL by string concatenation, so each must equal the schema's
     * table name exactly; no quoting is added around them.
     */
    private static final String TABLE_ITEMSHOPPINGLIST = "ItemShoppingList";
    private static final String TABLE_ARTICLE = "Article";
    private static final String TABLE_CATEGORY = "Category";
    private static final String TABLE_NAMELOCALE = "NameLocale";
    private static final String TABLE_USER = "User";
    private static final String TABLE_SHOPPINGLIST = "ShoppingList";

    /**
     * Column names are concatenated into SQL and also looked up with Cursor.getColumnIndex, which
     * returns -1 when no result column has that name.
     */
    private static final String KEY_ID = "_id";
    private static final String KEY_UID = "uid";
    private static final String KEY_UIDCLOUD = "uidCloud";
    private static final String KEY_IDSHOPPINGLIST = "idShoppingList";
    private static final String KEY_ISPURCHASED = "isPurchased";
    private static final String KEY_IDMYLIST = "idMyList";
    private static final String KEY_OWNERLISTNAME = "ownerListName";
    private static final String KEY_OWNERNAME = "ownerName";
    private static final String KEY_OWNEREMAIL = "ownerEmail";
    private static final String KEY_OWNERLISTNAMECLOUD = "ownerListNameCloud";
    private static final String KEY_IDOWNERSHOPPINGLIST = "idOwnerShoppingList";
    private static final String KEY_ICONNAMECLOUD = "iconNameCloud";
    private static final String KEY_QUANTITY = "quantity";
    private static final String KEY_PRICE = "price";
    private static final String KEY_DATEPURCHASE = "datePurchase";
    private static final String KEY_IDUNIT = "idUnit";
    private static final String KEY_USERUNITNAME = "userUnitName";
    private static final String KEY_SALESTAX = "salesTax";
    private static final String KEY_NAMECLOUD = "nameCloud";
    private static final String KEY_USERORDER = "user_order";
    private static final String KEY_COLOR = "color";
    private static final String KEY_IDCATEGORY = "idCategory";
    private static final String KEY_IDARTICLE = "idArticle";
    private static final String KEY_IDNAMELOCALE = "idNameLocale";
    private static final String KEY_OWNERUID = "ownerUid";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_UIDOWNER = "uidOwner";

    // Sort modes understood by orderByColumns
    private static final int ORDER_BY_NAME = 1;
    /**
     * orderByColumns treats any value other than ORDER_BY_NAME and ORDER_BY_CATEGORY, for example
     * 2, as the default mode, which sorts first by the item's own user_order.
     */
    private static final int ORDER_BY_CATEGORY = 3;

    // idMyList value of items that also appear in the list with id -1
    private static final int MY_LIST = -1;

    /**
     * Every query, update, delete, insert and transaction in this class goes through this one
     * object; the class opens no connection of its own.
     */
    private final CloudSyncDatabase db;

    /**
     * Package-private, so only code in app.data can create the DAO and choose the database it
     * uses.
     */
    ShoppingItemDao(CloudSyncDatabase db) {

        this.db = db;
    }

    /**
     * Returns the ORDER BY tail for getItemsSorted. The names are aliases from that method's query
     * (nameSearch, userOrderCategory, userOrderItemList) plus datePurchase, so they resolve only
     * there; getItemsByCategory names the category order user_order_category instead. Example:
     * orderBy 3 gives "userOrderCategory, datePurchase, nameSearch", so items group by their
     * category's user_order, then by purchase date, then by localized search name.
     */
    private String orderByColumns(int orderBy) {
        if (orderBy == ORDER_BY_NAME) {
            return "nameSearch";
        } else if (orderBy == ORDER_BY_CATEGORY) {
            return "userOrderCategory, datePurchase, nameSearch";
        } else {
            return "userOrderItemList, userOrderCategory, datePurchase, nameSearch";
        }
    }

    /**
     * Sets isPurchased to 0 on every purchased row of the list and reports the uidCloud values of
     * those rows. The select and the update use the same condition, so the reported uids match the
     * rows that change. Rows whose uidCloud is null still change but are not reported.
     */
    public void unmarkPurchased(long idShoppingList, CloudUidListener uidListener) {

        ArrayList<String> uids = new ArrayList<>();

        // Must run before the update: once the rows are reset, isPurchased = 1 no longer finds
        // them, and their uids could not be collected.
        Cursor cursor = db.query(" SELECT " + KEY_UIDCLOUD + " FROM " +
                TABLE_ITEMSHOPPINGLIST + " WHERE " + KEY_IDSHOPPINGLIST + " = ? and " + KEY_ISPURCHASED + " = 1", new String[] {String.valueOf(idShoppingList)});

        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(cursor.getColumnIndex(KEY_UIDCLOUD)) != null)
                    uids.add(cursor.getString(cursor.getColumnIndex(KEY_UIDCLOUD)));
            } while (cursor.moveToNext());
        }
        cursor.close();

        // The ContentValues hold only isPurchased, so the update leaves every other column as it
        // was.
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_ISPURCHASED, 0);

        // The list id is a bound argument. When there are no purchased rows, nothing changes and
        // the listener still receives an empty list.
        db.updateRows(TABLE_ITEMSHOPPINGLIST, contentValues, TABLE_ITEMSHOPPINGLIST + "." + KEY_IDSHOPPINGLIST + " = ? and "+
                TABLE_ITEMSHOPPINGLIST + "." + KEY_ISPURCHASED + " = 1 ", new String[] { String.valueOf(idShoppingList) });

        // The changed uids are passed through onUidsDeleted even though no row is deleted. With a
        // null listener the collected list is simply dropped.
        if (uidListener != null)
            uidListener.onUidsDeleted(uids);
    }

    /**
     * Mirror of unmarkPurchased: collects the uidCloud of every unpurchased row of the list, sets
     * isPurchased to 1 on those rows, and reports the collected uids. Example: rows A (0, uid u1),
     * B (1, uid u2) and C (0, uid null) all end at 1, and only [u1] is reported.
     */
    public void markPurchased(long idShoppingList, CloudUidListener uidListener) {

        ArrayList<String> uids = new ArrayList<>();

        Cursor cursor = db.query(" SELECT " + KEY_UIDCLOUD + " FROM " +
                TABLE_ITEMSHOPPINGLIST + " WHERE " + KEY_IDSHOPPINGLIST + " = ? and " + KEY_ISPURCHASED + " = 0", new String[] {String.valueOf(idShoppingList)});

        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(cursor.getColumnIndex(KEY_UIDCLOUD)) != null)
                    uids.add(cursor.getString(cursor.getColumnIndex(KEY_UIDCLOUD)));
            } while (cursor.moveToNext());
        }
        cursor.close();

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_ISPURCHASED, 1);

        // Same condition as the select above, so only rows that were 0 are touched; rows already
        // at 1 keep their value and are left out of the report.
        db.updateRows(TABLE_ITEMSHOPPINGLIST, contentValues, TABLE_ITEMSHOPPINGLIST + "." + KEY_IDSHOPPINGLIST + " = ? and "+
                TABLE_ITEMSHOPPINGLIST + "." + KEY_ISPURCHASED + " = 0", new String[] { String.valueOf(idShoppingList) });

        if (uidListener != null)
            uidListener.onUidsDeleted(uids);
    }

    /**
     * Returns every item of list myListId whose article's idCategory equals category.getId(). No
     * sort is applied, so items come in the order SQLite produces the rows. A null category
     * returns null rather than an empty list, while a category with no items returns an empty
     * list, so callers must handle both.
     */
    public ArrayList getItemsByCategory(Category category, long myListId) {

        ShoppingItem item;
        ArrayList<ShoppingItem> items = new ArrayList<>();

        if (category == null)
            return null;

        // The device language selects which NameLocale columns hold the article name, for example
        // en and enSearch.
        String lang = Locale.getDefault().getLanguage();

        // Falls back to en when the language is not among the lang_codes resource entries. The
        // test is a substring search in the bracketed, comma-separated text from Arrays.toString,
        // so a code that appears only inside a longer entry also passes.
        if (!Arrays.toString(AppContext.getInstance().getResources().getStringArray(R.array.lang_codes)).contains(lang)) {
            lang = "en";
        }

        // lang is pasted into column names, so NameLocale needs one column named by each accepted
        // code and a second with Search appended. The alias nameSearch is also the column that
        // getItemsSorted sorts on.
        String selNameLocal = " " + TABLE_NAMELOCALE + "." + lang + " name, " + TABLE_NAMELOCALE + "." + lang + "Search nameSearch ";

        // Subquery a is a UNION ALL of two branches with the same column list. The first branch
        // joins Category and takes its color and user_order. The second covers articles whose
        // idCategory is 0 and sets color and category order to 0, since no Category row joins
        // them. The outer left joins add three things. idMyList is -1 when list -1 holds a row for
        // the same article, linked by uidCloud or by idOwnerShoppingList. The owner's name and
        // email come from User through the article's uidOwner, and the owning list's name comes
        // from NameLocale. ifNull turns each missing join into 0 or an empty string.
        String query = "SELECT a.*, ifNull(isl." + KEY_IDMYLIST + ", 0) " + KEY_IDMYLIST + ", ifNull(" + KEY_OWNERLISTNAME + ", '') " + KEY_OWNERLISTNAME + ", ifNull(" + KEY_OWNERNAME + ", '') " + KEY_OWNERNAME + ", ifNull(" + KEY_OWNEREMAIL + ", '') " + KEY_OWNEREMAIL + ", ifNull(" + KEY_OWNERLISTNAMECLOUD + ", '') " + KEY_OWNERLISTNAMECLOUD + ", ifNull(" + KEY_UIDCLOUD + ", '') " + KEY_UIDCLOUD + " FROM ( " +
                "SELECT " + TABLE_ARTICLE + ".*, " + selNameLocal + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDSHOPPINGLIST + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_OWNERLISTNAMECLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDOWNERSHOPPINGLIST + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_UID + " uidItemShoppingList, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ID + " idItemShoppingList, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDOWNERSHOPPINGLIST + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ISPURCHASED + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ICONNAMECLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_UIDCLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_QUANTITY + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_PRICE + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_DATEPURCHASE + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDUNIT + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_USERUNITNAME + " islUserUnitName, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_SALESTAX + " islSalesTax, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_NAMECLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_USERORDER + " userOrderItemList, " + TABLE_CATEGORY + "." + KEY_COLOR + " color, " + TABLE_CATEGORY + "." + KEY_USERORDER + " user_order_category FROM " +
                TABLE_ITEMSHOPPINGLIST + ", " + TABLE_ARTICLE + ", " + TABLE_CATEGORY + ", " +
                TABLE_NAMELOCALE + " WHERE " +
                TABLE_ARTICLE + "." + KEY_IDCATEGORY + " = " + TABLE_CATEGORY + "." + KEY_ID + " and " +
                TABLE_ITEMSHOPPINGLIST + "." + KEY_IDSHOPPINGLIST + " = ? and " +
                TABLE_ARTICLE + "." + KEY_IDCATEGORY + " = ? and " +
                TABLE_ITEMSHOPPINGLIST + "." + KEY_IDARTICLE + " = " + TABLE_ARTICLE + "." + KEY_ID + " and " +
                TABLE_ARTICLE + "." + KEY_IDNAMELOCALE + " = " + TABLE_NAMELOCALE + "." + KEY_ID +
                " UNION ALL SELECT " + TABLE_ARTICLE + ".*, " + selNameLocal + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDSHOPPINGLIST + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_OWNERLISTNAMECLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDOWNERSHOPPINGLIST + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_UID + " uidItemShoppingList, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ID + " idItemShoppingList, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDOWNERSHOPPINGLIST + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ISPURCHASED + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ICONNAMECLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_UIDCLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_QUANTITY + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_PRICE + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_DATEPURCHASE + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDUNIT + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_USERUNITNAME + " islUserUnitName, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_SALESTAX + " islSalesTax, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_NAMECLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_USERORDER + " userOrderItemList, 0 color, 0 user_order_category FROM " +
                TABLE_ITEMSHOPPINGLIST + ", " + TABLE_ARTICLE + ", " + TABLE_NAMELOCALE + " WHERE " +
                TABLE_ARTICLE + "." + KEY_IDCATEGORY + " = 0 and " +
                TABLE_ITEMSHOPPINGLIST + "." + KEY_IDSHOPPINGLIST + " = ? and " +
                TABLE_ARTICLE + "." + KEY_IDCATEGORY + " = ? and " +
                TABLE_ITEMSHOPPINGLIST + "." + KEY_IDARTICLE + " = " + TABLE_ARTICLE + "." + KEY_ID + " and " +
                TABLE_ARTICLE + "." + KEY_IDNAMELOCALE + " = " + TABLE_NAMELOCALE + "." + KEY_ID +
                " ) a " +
                " LEFT JOIN (SELECT -1 " + KEY_IDMYLIST + ", ifNull(" + KEY_UIDCLOUD + ", '') uidCloudIsl, ifNull(" + KEY_IDOWNERSHOPPINGLIST + ", '') idOwnerShoppingListIsl, " + KEY_IDARTICLE + "  idArticleIsl FROM " + TABLE_ITEMSHOPPINGLIST + " WHERE " + KEY_IDSHOPPINGLIST + " = -1 and " + KEY_IDOWNERSHOPPINGLIST + " = ?) isl ON a." + KEY_ID + " = isl.idArticleIsl and (a." + KEY_UIDCLOUD + " = isl.uidCloudIsl or a." + KEY_IDSHOPPINGLIST + " = isl.idOwnerShoppingListIsl) " +
                " LEFT JOIN (SELECT " + KEY_UID + " " + KEY_OWNERUID + ", " + KEY_NAME + " " + KEY_OWNERNAME + ", " + KEY_EMAIL + " " + KEY_OWNEREMAIL + " FROM " + TABLE_USER + ") u ON a." + KEY_UIDOWNER + " = u." + KEY_OWNERUID +
                " LEFT JOIN (SELECT " + TABLE_SHOPPINGLIST + "." + KEY_ID + ", " + TABLE_NAMELOCALE + "." + lang + " " + KEY_OWNERLISTNAME + " FROM " + TABLE_SHOPPINGLIST + ", " + TABLE_NAMELOCALE + " WHERE " + TABLE_SHOPPINGLIST + "." + KEY_IDNAMELOCALE + " = " + TABLE_NAMELOCALE + "." + KEY_ID + ") sl ON a." + KEY_IDOWNERSHOPPINGLIST + " = sl." + KEY_ID + " ";

        // Five arguments are bound in order: list id and category id for the first branch, the
        // same pair for the second, then list id for the list -1 lookup. The second branch
        // requires idCategory to be both 0 and the given id, so it adds rows only when
        // category.getId() is 0. For category id 4, only the first branch returns rows.
        Cursor cursor = db.query(query, new String[]{String.valueOf(myListId), String.valueOf(category.getId()), String.valueOf(myListId), String.valueOf(category.getId()), String.valueOf(myListId)});

        if (cursor.moveToFirst()) {
            do {
                // Product is built from the current row; three of its fields are then overwritten
                // with the extra values the query adds to the article columns.
                Product article = new Product(cursor);
                // The category color, or 0 from the uncategorised branch, goes into
                // defaultQuantity. ownerName and ownerEmail go into sortName and description, and
                // both are empty strings when no User row matched.
                article.setDefaultQuantity(cursor.getInt(cursor.getColumnIndex(KEY_COLOR)));

                article.setSortName(cursor.getString(cursor.getColumnIndex(KEY_OWNERNAME)));
                article.setDescription(cursor.getString(cursor.getColumnIndex(KEY_OWNEREMAIL)));

                // The item is filled from ItemShoppingList columns with a fixed pairing that
                // insert and update reverse. ownerListNameCloud becomes fullName,
                // idOwnerShoppingList becomes categoryId and uidCloud becomes ownerUid.
                // iconNameCloud becomes nameSearch, nameCloud becomes name, the row's uid becomes
                // uid, idShoppingList becomes timeStamp and the row's _id becomes id.
                item = new ShoppingItem();

                item.setFullName(cursor.getString(cursor.getColumnIndex(KEY_OWNERLISTNAMECLOUD)));
                item.setCategoryId(cursor.getLong(cursor.getColumnIndex(KEY_IDOWNERSHOPPINGLIST)));
                item.setOwnerUid(cursor.getString(cursor.getColumnIndex(KEY_UIDCLOUD)));
                // Only the stored value 1 counts as purchased; any other value reads as false.
                item.setPurchased(cursor.getInt(cursor.getColumnIndex(KEY_ISPURCHASED)) == 1);
                item.setLastQuantity(cursor.getDouble(cursor.getColumnIndex(KEY_QUANTITY)));
                item.setLastPrice(cursor.getDouble(cursor.getColumnIndex(KEY_PRICE)));
                // The isl-prefixed aliases carry the sales tax and unit name stored on the list
                // row itself.
                item.setSalesTax(cursor.getFloat(cursor.getColumnIndex("islSalesTax")));
                item.setOrderIndex(cursor.getInt(cursor.getColumnIndex("userOrderItemList")));
                item.setUnitId(cursor.getInt(cursor.getColumnIndex(KEY_IDUNIT)));
                item.setUserUnitName(cursor.getString(cursor.getColumnIndex("islUserUnitName")));
                // datePurchase is read as a long into lastUpdate; insert and update write
                // lastUpdate back into datePurchase.
                item.setLastUpdate(cursor.getLong(cursor.getColumnIndex(KEY_DATEPURCHASE)));
                item.setNameSearch(cursor.getString(cursor.getColumnIndex(KEY_ICONNAMECLOUD)));
                item.setName(cursor.getString(cursor.getColumnIndex(KEY_NAMECLOUD)));
                item.setUid(cursor.getString(cursor.getColumnIndex("uidItemShoppingList")));
                item.setTimeStamp(cursor.getInt(cursor.getColumnIndex(KEY_IDSHOPPINGLIST)));
                item.setId(cursor.getLong(cursor.getColumnIndex("idItemShoppingList")));
                // idMyList is -1 only when the list -1 join matched and 0 from ifNull otherwise,
                // so inCart is true exactly for rows that have a matching row in list -1.
                item.setInCart(cursor.getInt(cursor.getColumnIndex(KEY_IDMYLIST)) == MY_LIST);
                // Rows belonging to a list with an id above 0 are marked hidden, and rows of list
                // -1 or 0 are not. Example: myListId 5 makes every returned item hidden, while
                // myListId -1 makes none hidden.
                item.setHidden(cursor.getInt(cursor.getColumnIndex(KEY_IDSHOPPINGLIST)) > 0);

                item.setOwner(article);

                items.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // The list keeps the row order SQLite returned, since this query has no ORDER BY.
        return items;
    }

    /**
     * Looks up the item whose nameCloud equals name in list myListId. Returns it mapped as in
     * getItemsByCategory, or null when no row matches.
     */
    public ShoppingItem findItemByName(String name, long myListId) {

        ShoppingItem item = null;

        String lang = Locale.getDefault().getLanguage();

        if (!Arrays.toString(AppContext.getInstance().getResources().getStringArray(R.array.lang_codes)).contains(lang)) {
            lang = "en";
        }

        String selNameLocal = " " + TABLE_NAMELOCALE + "." + lang + " name, " + TABLE_NAMELOCALE + "." + lang + "Search nameSearch ";

        // Same structure as the getItemsByCategory query, with the category filter replaced by
        // nameCloud = ? in both branches. nameCloud is unqualified, so it must name a column of
        // only one of the joined tables.
        String query = "SELECT a.*, ifNull(isl." + KEY_IDMYLIST + ", 0) " + KEY_IDMYLIST + ", ifNull(" + KEY_OWNERLISTNAME + ", '') " + KEY_OWNERLISTNAME + ", ifNull(" + KEY_OWNERNAME + ", '') " + KEY_OWNERNAME + ", ifNull(" + KEY_OWNEREMAIL + ", '') " + KEY_OWNEREMAIL + ", ifNull(" + KEY_OWNERLISTNAMECLOUD + ", '') " + KEY_OWNERLISTNAMECLOUD + ", ifNull(" + KEY_UIDCLOUD + ", '') " + KEY_UIDCLOUD + " FROM ( " +
                "SELECT " + TABLE_ARTICLE + ".*, " + selNameLocal + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDSHOPPINGLIST + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_OWNERLISTNAMECLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDOWNERSHOPPINGLIST + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_UID + " uidItemShoppingList, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ID + " idItemShoppingList, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDOWNERSHOPPINGLIST + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ISPURCHASED + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ICONNAMECLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_UIDCLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_QUANTITY + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_PRICE + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_DATEPURCHASE + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDUNIT + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_USERUNITNAME + " islUserUnitName, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_SALESTAX + " islSalesTax, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_NAMECLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_USERORDER + " userOrderItemList, " + TABLE_CATEGORY + "." + KEY_COLOR + " color, " + TABLE_CATEGORY + "." + KEY_USERORDER + " user_order_category FROM " +
                TABLE_ITEMSHOPPINGLIST + ", " + TABLE_ARTICLE + ", " + TABLE_CATEGORY + ", " +
                TABLE_NAMELOCALE + " WHERE " +
                KEY_NAMECLOUD + " = ? and " +
                TABLE_ITEMSHOPPINGLIST + "." + KEY_IDSHOPPINGLIST + " = ? and " +
                TABLE_ARTICLE + "." + KEY_IDCATEGORY + " = " + TABLE_CATEGORY + "." + KEY_ID + " and " +
                TABLE_ITEMSHOPPINGLIST + "." + KEY_IDARTICLE + " = " + TABLE_ARTICLE + "." + KEY_ID + " and " +
                TABLE_ARTICLE + "." + KEY_IDNAMELOCALE + " = " + TABLE_NAMELOCALE + "." + KEY_ID +
                " UNION ALL SELECT " + TABLE_ARTICLE + ".*, " + selNameLocal + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDSHOPPINGLIST + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_OWNERLISTNAMECLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDOWNERSHOPPINGLIST + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_UID + " uidItemShoppingList, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ID + " idItemShoppingList, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDOWNERSHOPPINGLIST + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ISPURCHASED + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ICONNAMECLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_UIDCLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_QUANTITY + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_PRICE + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_DATEPURCHASE + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDUNIT + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_USERUNITNAME + " islUserUnitName, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_SALESTAX + " islSalesTax, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_NAMECLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_USERORDER + " userOrderItemList, 0 color, 0 user_order_category FROM " +
                TABLE_ITEMSHOPPINGLIST + ", " + TABLE_ARTICLE + ", " + TABLE_NAMELOCALE + " WHERE " +
                KEY_NAMECLOUD + " = ? and " +
                TABLE_ITEMSHOPPINGLIST + "." + KEY_IDSHOPPINGLIST + " = ? and " +
                TABLE_ARTICLE + "." + KEY_IDCATEGORY + " = 0 and " +
                TABLE_ITEMSHOPPINGLIST + "." + KEY_IDARTICLE + " = " + TABLE_ARTICLE + "." + KEY_ID + " and " +
                TABLE_ARTICLE + "." + KEY_IDNAMELOCALE + " = " + TABLE_NAMELOCALE + "." + KEY_ID +
                " ) a " +
                " LEFT JOIN (SELECT -1 " + KEY_IDMYLIST + ", ifNull(" + KEY_UIDCLOUD + ", '') uidCloudIsl, ifNull(" + KEY_IDOWNERSHOPPINGLIST + ", '') idOwnerShoppingListIsl, " + KEY_IDARTICLE + " idArticleIsl FROM " + TABLE_ITEMSHOPPINGLIST + " WHERE " + KEY_IDSHOPPINGLIST + " = -1 and " + KEY_IDOWNERSHOPPINGLIST + " = ?) isl ON a." + KEY_ID + " = isl.idArticleIsl and (a." + KEY_UIDCLOUD + " = isl.uidCloudIsl or a." + KEY_IDSHOPPINGLIST + " = isl.idOwnerShoppingListIsl) " +
                " LEFT JOIN (SELECT " + KEY_UID + " " + KEY_OWNERUID + ", " + KEY_NAME + " " + KEY_OWNERNAME + ", " + KEY_EMAIL + " " + KEY_OWNEREMAIL + " FROM " + TABLE_USER + ") u ON a." + KEY_UIDOWNER + " = u." + KEY_OWNERUID +
                " LEFT JOIN (SELECT " + TABLE_SHOPPINGLIST + "." + KEY_ID + ", " + TABLE_NAMELOCALE + "." + lang + " " + KEY_OWNERLISTNAME + " FROM " + TABLE_SHOPPINGLIST + ", " + TABLE_NAMELOCALE + " WHERE " + TABLE_SHOPPINGLIST + "." + KEY_IDNAMELOCALE + " = " + TABLE_NAMELOCALE + "." + KEY_ID + ") sl ON a." + KEY_IDOWNERSHOPPINGLIST + " = sl." + KEY_ID + " ";

        // Bound as name and list id for each branch, then the list id once more for the list -1
        // lookup.
        Cursor cursor = db.query(query, new String[]{name, String.valueOf(myListId), name, String.valueOf(myListId), String.valueOf(myListId)});

        // Only the first row is mapped; when several items share the name, the later ones are
        // ignored.
        if (cursor.moveToFirst()) {

            Product article = new Product(cursor);

            article.setDefaultQuantity(cursor.getInt(cursor.getColumnIndex(KEY_COLOR)));
            article.setSortName(cursor.getString(cursor.getColumnIndex(KEY_OWNERNAME)));
            article.setDescription(cursor.getString(cursor.getColumnIndex(KEY_OWNEREMAIL)));

            item = new ShoppingItem();

            item.setFullName(cursor.getString(cursor.getColumnIndex(KEY_OWNERLISTNAMECLOUD)));
            item.setCategoryId(cursor.getLong(cursor.getColumnIndex(KEY_IDOWNERSHOPPINGLIST)));
            item.setOwnerUid(cursor.getString(cursor.getColumnIndex(KEY_UIDCLOUD)));
            item.setPurchased(cursor.getInt(cursor.getColumnIndex(KEY_ISPURCHASED)) == 1);
            item.setLastQuantity(cursor.getDouble(cursor.getColumnIndex(KEY_QUANTITY)));
            item.setLastPrice(cursor.getDouble(cursor.getColumnIndex(KEY_PRICE)));
            item.setSalesTax(cursor.getFloat(cursor.getColumnIndex("islSalesTax")));
            item.setOrderIndex(cursor.getInt(cursor.getColumnIndex("userOrderItemList")));
            item.setUnitId(cursor.getInt(cursor.getColumnIndex(KEY_IDUNIT)));
            item.setUserUnitName(cursor.getString(cursor.getColumnIndex("islUserUnitName")));
            item.setLastUpdate(cursor.getLong(cursor.getColumnIndex(KEY_DATEPURCHASE)));
            item.setNameSearch(cursor.getString(cursor.getColumnIndex(KEY_ICONNAMECLOUD)));
            item.setName(cursor.getString(cursor.getColumnIndex(KEY_NAMECLOUD)));
            item.setUid(cursor.getString(cursor.getColumnIndex("uidItemShoppingList")));
            item.setTimeStamp(cursor.getInt(cursor.getColumnIndex(KEY_IDSHOPPINGLIST)));
            item.setId(cursor.getLong(cursor.getColumnIndex("idItemShoppingList")));
            item.setInCart(cursor.getInt(cursor.getColumnIndex(KEY_IDMYLIST)) == MY_LIST);
            item.setHidden(cursor.getInt(cursor.getColumnIndex(KEY_IDSHOPPINGLIST)) > 0);

            item.setOwner(article);
        }

        cursor.close();

        // Stays null when no row matched.
        return item;
    }
    
    /**
     * Finds the item for one article in list myListId whose idOwnerShoppingList equals categoryId,
     * mapped like the other reads. A null article returns null before any query runs.
     */
    public ShoppingItem findItemByArticle(Product article, long myListId, long categoryId) {

        ShoppingItem item = null;

        if (article == null)
            return null;

        String lang = Locale.getDefault().getLanguage();

        if (!Arrays.toString(AppContext.getInstance().getResources().getStringArray(R.array.lang_codes)).contains(lang)) {
            lang = "en";
        }

        String selNameLocal = " " + TABLE_NAMELOCALE + "." + lang + " name, " + TABLE_NAMELOCALE + "." + lang + "Search nameSearch ";

        String query = "SELECT a.*, ifNull(isl." + KEY_IDMYLIST + ", 0) " + KEY_IDMYLIST + ", ifNull(" + KEY_OWNERLISTNAME + ", '') " + KEY_OWNERLISTNAME + ", ifNull(" + KEY_OWNERNAME + ", '') " + KEY_OWNERNAME + ", ifNull(" + KEY_OWNEREMAIL + ", '') " + KEY_OWNEREMAIL + ", ifNull(" + KEY_OWNERLISTNAMECLOUD + ", '') " + KEY_OWNERLISTNAMECLOUD + ", ifNull(" + KEY_UIDCLOUD + ", '') " + KEY_UIDCLOUD + " FROM ( " +
                "SELECT " + TABLE_ARTICLE + ".*, " + selNameLocal + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDSHOPPINGLIST + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_OWNERLISTNAMECLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDOWNERSHOPPINGLIST + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_UID + " uidItemShoppingList, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ID + " idItemShoppingList, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDOWNERSHOPPINGLIST + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ISPURCHASED + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ICONNAMECLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_UIDCLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_QUANTITY + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_PRICE + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_DATEPURCHASE + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDUNIT + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_USERUNITNAME + " islUserUnitName, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_SALESTAX + " islSalesTax, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_NAMECLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_USERORDER + " userOrderItemList, " + TABLE_CATEGORY + "." + KEY_COLOR + " color, " + TABLE_CATEGORY + "." + KEY_USERORDER + " user_order_category FROM " +
                TABLE_ITEMSHOPPINGLIST + ", " + TABLE_ARTICLE + ", " + TABLE_CATEGORY + ", " +
                TABLE_NAMELOCALE + " WHERE " +
                TABLE_ARTICLE + "." + KEY_IDCATEGORY + " = " + TABLE_CATEGORY + "." + KEY_ID + " and " +
                TABLE_ITEMSHOPPINGLIST + "." + KEY_IDSHOPPINGLIST + " = ? and " +
                TABLE_ITEMSHOPPINGLIST + "." + KEY_IDOWNERSHOPPINGLIST + " = ? and " +
                TABLE_ARTICLE + "." + KEY_ID + " = ? and " +
                TABLE_ITEMSHOPPINGLIST + "." + KEY_IDARTICLE + " = " + TABLE_ARTICLE + "." + KEY_ID + " and " +
                TABLE_ARTICLE + "." + KEY_IDNAMELOCALE + " = " + TABLE_NAMELOCALE + "." + KEY_ID +
                " UNION ALL SELECT " + TABLE_ARTICLE + ".*, " + selNameLocal + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDSHOPPINGLIST + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_OWNERLISTNAMECLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDOWNERSHOPPINGLIST + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_UID + " uidItemShoppingList, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ID + " idItemShoppingList, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDOWNERSHOPPINGLIST + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ISPURCHASED + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ICONNAMECLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_UIDCLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_QUANTITY + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_PRICE + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_DATEPURCHASE + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDUNIT + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_USERUNITNAME + " islUserUnitName, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_SALESTAX + " islSalesTax, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_NAMECLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_USERORDER + " userOrderItemList, 0 color, 0 user_order_category FROM " +
                TABLE_ITEMSHOPPINGLIST + ", " + TABLE_ARTICLE + ", " + TABLE_NAMELOCALE + " WHERE " +
                TABLE_ARTICLE + "." + KEY_IDCATEGORY + " = 0 and " +
                TABLE_ITEMSHOPPINGLIST + "." + KEY_IDSHOPPINGLIST + " = ? and " +
                TABLE_ITEMSHOPPINGLIST + "." + KEY_IDOWNERSHOPPINGLIST + " = ? and " +
                TABLE_ARTICLE + "." + KEY_ID + " = ? and " +
                TABLE_ITEMSHOPPINGLIST + "." + KEY_IDARTICLE + " = " + TABLE_ARTICLE + "." + KEY_ID + " and " +
                TABLE_ARTICLE + "." + KEY_IDNAMELOCALE + " = " + TABLE_NAMELOCALE + "." + KEY_ID +
                " ) a " +
                " LEFT JOIN (SELECT -1 " + KEY_IDMYLIST + ", ifNull(" + KEY_UIDCLOUD + ", '') uidCloudIsl, ifNull(" + KEY_IDOWNERSHOPPINGLIST + ", '') idOwnerShoppingListIsl, " + KEY_IDARTICLE + "  idArticleIsl FROM " + TABLE_ITEMSHOPPINGLIST + " WHERE " + KEY_IDSHOPPINGLIST + " = -1 and " + KEY_IDOWNERSHOPPINGLIST + " = ?) isl ON a." + KEY_ID + " = isl.idArticleIsl and (a." + KEY_UIDCLOUD + " = isl.uidCloudIsl or a." + KEY_IDSHOPPINGLIST + " = isl.idOwnerShoppingListIsl) " +
                " LEFT JOIN (SELECT " + KEY_UID + " " + KEY_OWNERUID + ", " + KEY_NAME + " " + KEY_OWNERNAME + ", " + KEY_EMAIL + " " + KEY_OWNEREMAIL + " FROM " + TABLE_USER + ") u ON a." + KEY_UIDOWNER + " = u." + KEY_OWNERUID +
                " LEFT JOIN (SELECT " + TABLE_SHOPPINGLIST + "." + KEY_ID + ", " + TABLE_NAMELOCALE + "." + lang + " " + KEY_OWNERLISTNAME + " FROM " + TABLE_SHOPPINGLIST + ", " + TABLE_NAMELOCALE + " WHERE " + TABLE_SHOPPINGLIST + "." + KEY_IDNAMELOCALE + " = " + TABLE_NAMELOCALE + "." + KEY_ID + ") sl ON a." + KEY_IDOWNERSHOPPINGLIST + " = sl." + KEY_ID + " ";

        // Seven arguments: list id, categoryId and article id for each branch, then categoryId for
        // the list -1 lookup. Here the lookup matches idOwnerShoppingList against categoryId, not
        // against the list id used by the other reads.
        Cursor cursor = db.query(query, new String[]{String.valueOf(myListId), String.valueOf(categoryId), String.valueOf(article.getId()), String.valueOf(myListId), String.valueOf(categoryId), String.valueOf(article.getId()), String.valueOf(categoryId)});

        if (cursor.moveToFirst()) {

            // A new Product is built from the row instead of reusing the argument, so the caller's
            // article object is not modified.
            Product articleAux = new Product(cursor);

            articleAux.setDefaultQuantity(cursor.getInt(cursor.getColumnIndex(KEY_COLOR)));
            articleAux.setSortName(cursor.getString(cursor.getColumnIndex(KEY_OWNERNAME)));
            articleAux.setDescription(cursor.getString(cursor.getColumnIndex(KEY_OWNEREMAIL)));

            item = new ShoppingItem();

            item.setFullName(cursor.getString(cursor.getColumnIndex(KEY_OWNERLISTNAMECLOUD)));
            item.setCategoryId(cursor.getLong(cursor.getColumnIndex(KEY_IDOWNERSHOPPINGLIST)));
            item.setOwnerUid(cursor.getString(cursor.getColumnIndex(KEY_UIDCLOUD)));
            item.setPurchased(cursor.getInt(cursor.getColumnIndex(KEY_ISPURCHASED)) == 1);
            item.setLastQuantity(cursor.getDouble(cursor.getColumnIndex(KEY_QUANTITY)));
            item.setLastPrice(cursor.getDouble(cursor.getColumnIndex(KEY_PRICE)));
            item.setSalesTax(cursor.getFloat(cursor.getColumnIndex("islSalesTax")));
            item.setOrderIndex(cursor.getInt(cursor.getColumnIndex("userOrderItemList")));
            item.setUnitId(cursor.getInt(cursor.getColumnIndex(KEY_IDUNIT)));
            item.setUserUnitName(cursor.getString(cursor.getColumnIndex("islUserUnitName")));
            item.setLastUpdate(cursor.getLong(cursor.getColumnIndex(KEY_DATEPURCHASE)));
            item.setNameSearch(cursor.getString(cursor.getColumnIndex(KEY_ICONNAMECLOUD)));
            item.setName(cursor.getString(cursor.getColumnIndex(KEY_NAMECLOUD)));
            item.setUid(cursor.getString(cursor.getColumnIndex("uidItemShoppingList")));
            item.setTimeStamp(cursor.getInt(cursor.getColumnIndex(KEY_IDSHOPPINGLIST)));
            item.setId(cursor.getLong(cursor.getColumnIndex("idItemShoppingList")));
            item.setInCart(cursor.getInt(cursor.getColumnIndex(KEY_IDMYLIST)) == MY_LIST);
            item.setHidden(cursor.getInt(cursor.getColumnIndex(KEY_IDSHOPPINGLIST)) > 0);

            item.setOwner(articleAux);
        }

        cursor.close();

        return item;
    }

    /**
     * Finds the item whose uidCloud equals uid in any list and maps the first matching row;
     * returns null when none matches.
     */
    public ShoppingItem findItemByUidCloud(String uid) {

        ShoppingItem item = null;

        String lang = Locale.getDefault().getLanguage();

        if (!Arrays.toString(AppContext.getInstance().getResources().getStringArray(R.array.lang_codes)).contains(lang)) {
            lang = "en";
        }

        String selNameLocal = " " + TABLE_NAMELOCALE + "." + lang + " name, " + TABLE_NAMELOCALE + "." + lang + "Search nameSearch ";

        // No list filter here: both branches match on uidCloud alone, and the list -1 lookup also
        // filters by uidCloud. inCart is therefore set when list -1 holds a row with the same uid
        // for the same article, and a row that is itself in list -1 matches itself.
        String query = "SELECT a.*, ifNull(isl." + KEY_IDMYLIST + ", 0) " + KEY_IDMYLIST + ", ifNull(" + KEY_OWNERLISTNAME + ", '') " + KEY_OWNERLISTNAME + ", ifNull(" + KEY_OWNERNAME + ", '') " + KEY_OWNERNAME + ", ifNull(" + KEY_OWNEREMAIL + ", '') " + KEY_OWNEREMAIL + ", ifNull(" + KEY_OWNERLISTNAMECLOUD + ", '') " + KEY_OWNERLISTNAMECLOUD + ", ifNull(" + KEY_UIDCLOUD + ", '') " + KEY_UIDCLOUD + " FROM ( " +
                "SELECT " + TABLE_ARTICLE + ".*, " + selNameLocal + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDSHOPPINGLIST + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_OWNERLISTNAMECLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDOWNERSHOPPINGLIST + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_UID + " uidItemShoppingList, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ID + " idItemShoppingList, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDOWNERSHOPPINGLIST + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ISPURCHASED + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ICONNAMECLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_UIDCLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_QUANTITY + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_PRICE + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_DATEPURCHASE + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDUNIT + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_USERUNITNAME + " islUserUnitName, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_SALESTAX + " islSalesTax, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_NAMECLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_USERORDER + " userOrderItemList, " + TABLE_CATEGORY + "." + KEY_COLOR + " color, " + TABLE_CATEGORY + "." + KEY_USERORDER + " user_order_category FROM " +
                TABLE_ITEMSHOPPINGLIST + ", " + TABLE_ARTICLE + ", " + TABLE_CATEGORY + ", " +
                TABLE_NAMELOCALE + " WHERE " +
                KEY_UIDCLOUD + " = ? and " +
                TABLE_ARTICLE + "." + KEY_IDCATEGORY + " = " + TABLE_CATEGORY + "." + KEY_ID + " and " +
                TABLE_ITEMSHOPPINGLIST + "." + KEY_IDARTICLE + " = " + TABLE_ARTICLE + "." + KEY_ID + " and " +
                TABLE_ARTICLE + "." + KEY_IDNAMELOCALE + " = " + TABLE_NAMELOCALE + "." + KEY_ID +
                " UNION ALL SELECT " + TABLE_ARTICLE + ".*, " + selNameLocal + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDSHOPPINGLIST + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_OWNERLISTNAMECLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDOWNERSHOPPINGLIST + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_UID + " uidItemShoppingList, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ID + " idItemShoppingList, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDOWNERSHOPPINGLIST + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ISPURCHASED + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ICONNAMECLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_UIDCLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_QUANTITY + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_PRICE + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_DATEPURCHASE + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDUNIT + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_USERUNITNAME + " islUserUnitName, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_SALESTAX + " islSalesTax, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_NAMECLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_USERORDER + " userOrderItemList, 0 color, 0 user_order_category FROM " +
                TABLE_ITEMSHOPPINGLIST + ", " + TABLE_ARTICLE + ", " + TABLE_NAMELOCALE + " WHERE " +
                KEY_UIDCLOUD + " = ? and " +
                TABLE_ARTICLE + "." + KEY_IDCATEGORY + " = 0 and " +
                TABLE_ITEMSHOPPINGLIST + "." + KEY_IDARTICLE + " = " + TABLE_ARTICLE + "." + KEY_ID + " and " +
                TABLE_ARTICLE + "." + KEY_IDNAMELOCALE + " = " + TABLE_NAMELOCALE + "." + KEY_ID +
                " ) a " +
                " LEFT JOIN (SELECT -1 " + KEY_IDMYLIST + ", ifNull(" + KEY_UIDCLOUD + ", '') uidCloudIsl, ifNull(" + KEY_IDOWNERSHOPPINGLIST + ", '') idOwnerShoppingListIsl, " + KEY_IDARTICLE + " idArticleIsl FROM " + TABLE_ITEMSHOPPINGLIST + " WHERE " + KEY_IDSHOPPINGLIST + " = -1 and " + KEY_UIDCLOUD + " = ?) isl ON a." + KEY_ID + " = isl.idArticleIsl and (a." + KEY_UIDCLOUD + " = isl.uidCloudIsl or a." + KEY_IDSHOPPINGLIST + " = isl.idOwnerShoppingListIsl) " +
                " LEFT JOIN (SELECT " + KEY_UID + " " + KEY_OWNERUID + ", " + KEY_NAME + " " + KEY_OWNERNAME + ", " + KEY_EMAIL + " " + KEY_OWNEREMAIL + " FROM " + TABLE_USER + ") u ON a." + KEY_UIDOWNER + " = u." + KEY_OWNERUID +
                " LEFT JOIN (SELECT " + TABLE_SHOPPINGLIST + "." + KEY_ID + ", " + TABLE_NAMELOCALE + "." + lang + " " + KEY_OWNERLISTNAME + " FROM " + TABLE_SHOPPINGLIST + ", " + TABLE_NAMELOCALE + " WHERE " + TABLE_SHOPPINGLIST + "." + KEY_IDNAMELOCALE + " = " + TABLE_NAMELOCALE + "." + KEY_ID + ") sl ON a." + KEY_IDOWNERSHOPPINGLIST + " = sl." + KEY_ID + " ";

        // The same uid fills all three placeholders.
        Cursor cursor = db.query(query, new String[]{uid, uid, uid});

        if (cursor.moveToFirst()) {

            Product article = new Product(cursor);

            article.setDefaultQuantity(cursor.getInt(cursor.getColumnIndex(KEY_COLOR)));
            article.setSortName(cursor.getString(cursor.getColumnIndex(KEY_OWNERNAME)));
            article.setDescription(cursor.getString(cursor.getColumnIndex(KEY_OWNEREMAIL)));

            item = new ShoppingItem();

            item.setFullName(cursor.getString(cursor.getColumnIndex(KEY_OWNERLISTNAMECLOUD)));
            item.setCategoryId(cursor.getLong(cursor.getColumnIndex(KEY_IDOWNERSHOPPINGLIST)));
            item.setOwnerUid(cursor.getString(cursor.getColumnIndex(KEY_UIDCLOUD)));
            item.setPurchased(cursor.getInt(cursor.getColumnIndex(KEY_ISPURCHASED)) == 1);
            item.setLastQuantity(cursor.getDouble(cursor.getColumnIndex(KEY_QUANTITY)));
            item.setLastPrice(cursor.getDouble(cursor.getColumnIndex(KEY_PRICE)));
            item.setSalesTax(cursor.getFloat(cursor.getColumnIndex("islSalesTax")));
            item.setOrderIndex(cursor.getInt(cursor.getColumnIndex("userOrderItemList")));
            item.setUnitId(cursor.getInt(cursor.getColumnIndex(KEY_IDUNIT)));
            item.setUserUnitName(cursor.getString(cursor.getColumnIndex("islUserUnitName")));
            item.setLastUpdate(cursor.getLong(cursor.getColumnIndex(KEY_DATEPURCHASE)));
            item.setNameSearch(cursor.getString(cursor.getColumnIndex(KEY_ICONNAMECLOUD)));
            item.setName(cursor.getString(cursor.getColumnIndex(KEY_NAMECLOUD)));
            item.setUid(cursor.getString(cursor.getColumnIndex("uidItemShoppingList")));
            item.setTimeStamp(cursor.getInt(cursor.getColumnIndex(KEY_IDSHOPPINGLIST)));
            item.setId(cursor.getLong(cursor.getColumnIndex("idItemShoppingList")));
            item.setInCart(cursor.getInt(cursor.getColumnIndex(KEY_IDMYLIST)) == MY_LIST);
            item.setHidden(cursor.getInt(cursor.getColumnIndex(KEY_IDSHOPPINGLIST)) > 0);

            item.setOwner(article);
        }

        cursor.close();

        return item;
    }

    /**
     * Counts rows in all lists whose iconNameCloud does not start with icon. A row with a null
     * iconNameCloud is not counted, because NOT LIKE on null yields null rather than true.
     * SQLite's LIKE ignores case for ASCII letters, so a name starting with Icon is also excluded
     * from the count.
     */
    public int countCustomIcons() {

        int customIcons;

        Cursor cursor = db.query("SELECT COUNT(*) FROM " +
                TABLE_ITEMSHOPPINGLIST + " WHERE " + KEY_ICONNAMECLOUD + " NOT LIKE ?", new String[] {"icon%"});

        // COUNT(*) always yields exactly one row, so column 0 can be read without checking
        // moveToFirst.
        cursor.moveToFirst();
        customIcons = cursor.getInt(0);
        cursor.close();

        return customIcons;
    }

    /**
     * Returns the user_order of the row with this _id, or 0 when no such row exists. Because 0 is
     * also a valid stored order, callers cannot tell the two cases apart.
     */
    public int getUserOrder(long idItemShoppingList) {

        Cursor cursor = db.query("SELECT " + KEY_USERORDER + " FROM " + TABLE_ITEMSHOPPINGLIST + " WHERE " + KEY_ID + " = ?", new String[]{String.valueOf(idItemShoppingList)});

        if (cursor.moveToFirst()) {
            int userOrder = cursor.getInt(cursor.getColumnIndex(KEY_USERORDER));
            cursor.close();
            return userOrder;
        }

        cursor.close();

        // Fallback for an unknown id, reached after the cursor is closed.
        return 0;
    }

    /**
     * Sorts by category order, then purchase date, then localized name, with unpurchased items
     * first when byPurchased is true.
     */
    public ArrayList getItems(long myListId, boolean byPurchased) {
        return getItemsSorted(myListId, byPurchased, ORDER_BY_CATEGORY);
    }

    /**
     * Same query as getItemsByCategory without the category filter, so it returns every item of
     * the list ordered by the clause built from byPurchased and orderByColumns. The category order
     * is aliased userOrderCategory here, which is the name orderByColumns relies on.
     */
    public ArrayList getItemsSorted(long myListId, boolean byPurchased, int orderBy) {

        ShoppingItem item;
        ArrayList<ShoppingItem> items = new ArrayList<>();

        String lang = Locale.getDefault().getLanguage();

        if (!Arrays.toString(AppContext.getInstance().getResources().getStringArray(R.array.lang_codes)).contains(lang)) {
            lang = "en";
        }

        String nameLocaleColumns = " " + TABLE_NAMELOCALE + "." + lang + " name, " + TABLE_NAMELOCALE + "." + lang + "Search nameSearch ";

        // The joins and columns match the other reads, so the row mapping is the same. isPurchased
        // sorts first when byPurchased is true, putting 0 before 1. COLLATE LOCALIZED applies only
        // to the last sort term, the search name, which is compared using the device locale.
        // Example: byPurchased true with ORDER_BY_NAME gives ORDER BY isPurchased, nameSearch
        // COLLATE LOCALIZED.
        String query = "SELECT a.*, ifNull(isl." + KEY_IDMYLIST + ", 0) " + KEY_IDMYLIST + ", ifNull(" + KEY_OWNERLISTNAME + ", '') " + KEY_OWNERLISTNAME + ", ifNull(" + KEY_OWNERNAME + ", '') " + KEY_OWNERNAME + ", ifNull(" + KEY_OWNEREMAIL + ", '') " + KEY_OWNEREMAIL + ", ifNull(" + KEY_OWNERLISTNAMECLOUD + ", '') " + KEY_OWNERLISTNAMECLOUD + ", ifNull(" +
                KEY_UIDCLOUD + ", '') " + KEY_UIDCLOUD + " FROM ( " +
                "SELECT " + TABLE_ARTICLE + ".*, " + nameLocaleColumns + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDSHOPPINGLIST + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_OWNERLISTNAMECLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDOWNERSHOPPINGLIST + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_UID + " uidItemShoppingList, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ID + " idItemShoppingList, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDOWNERSHOPPINGLIST + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ISPURCHASED + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ICONNAMECLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_UIDCLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_QUANTITY + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_PRICE + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_DATEPURCHASE + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDUNIT + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_USERUNITNAME + " islUserUnitName, " + TABLE_ITEMSHOPPINGLIST +
                "." + KEY_SALESTAX + " islSalesTax, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_NAMECLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_USERORDER + " userOrderItemList, " + TABLE_CATEGORY + "." + KEY_COLOR + " color, " + TABLE_CATEGORY + "." + KEY_USERORDER + " userOrderCategory FROM " + TABLE_ITEMSHOPPINGLIST + ", " + TABLE_ARTICLE + ", " + TABLE_CATEGORY + ", " + TABLE_NAMELOCALE + " WHERE " + TABLE_ARTICLE + "." + KEY_IDCATEGORY + " = " + TABLE_CATEGORY + "." + KEY_ID + " and " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDSHOPPINGLIST + " = ? and " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDARTICLE + " = " +
                TABLE_ARTICLE + "." + KEY_ID + " and " + TABLE_ARTICLE + "." + KEY_IDNAMELOCALE + " = " + TABLE_NAMELOCALE + "." + KEY_ID +
                " UNION ALL SELECT " + TABLE_ARTICLE + ".*, " + nameLocaleColumns + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDSHOPPINGLIST + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_OWNERLISTNAMECLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDOWNERSHOPPINGLIST + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_UID + " uidItemShoppingList, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ID + " idItemShoppingList, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDOWNERSHOPPINGLIST +
                ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ISPURCHASED + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ICONNAMECLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_UIDCLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_QUANTITY + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_PRICE + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_DATEPURCHASE + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDUNIT + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_USERUNITNAME + " islUserUnitName, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_SALESTAX + " islSalesTax, " + TABLE_ITEMSHOPPINGLIST + "." + KEY_NAMECLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_USERORDER +
                " userOrderItemList, 0 color, 0 userOrderCategory FROM " + TABLE_ITEMSHOPPINGLIST + ", " + TABLE_ARTICLE + ", " + TABLE_NAMELOCALE + " WHERE " + TABLE_ARTICLE + "." + KEY_IDCATEGORY + " = 0 and " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDSHOPPINGLIST + " = ? and " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDARTICLE + " = " + TABLE_ARTICLE + "." + KEY_ID + " and " + TABLE_ARTICLE + "." + KEY_IDNAMELOCALE + " = " + TABLE_NAMELOCALE + "." + KEY_ID + " ) a " +
                " LEFT JOIN (SELECT -1 " + KEY_IDMYLIST + ", ifNull(" + KEY_UIDCLOUD + ", '') uidCloudIsl, ifNull(" + KEY_IDOWNERSHOPPINGLIST + ", '') idOwnerShoppingListIsl, " + KEY_IDARTICLE + " idArticleIsl FROM " + TABLE_ITEMSHOPPINGLIST + " WHERE " + KEY_IDSHOPPINGLIST + " = -1 and " + KEY_IDOWNERSHOPPINGLIST + " = ?) isl ON a." + KEY_ID + " = isl.idArticleIsl and (a." + KEY_UIDCLOUD + " = isl.uidCloudIsl or a." + KEY_IDSHOPPINGLIST + " = isl.idOwnerShoppingListIsl) " +
                " LEFT JOIN (SELECT " + KEY_UID + " " + KEY_OWNERUID + ", " + KEY_NAME + " " + KEY_OWNERNAME + ", " + KEY_EMAIL + " " + KEY_OWNEREMAIL + " FROM " + TABLE_USER + ") u ON a." + KEY_UIDOWNER + " = u." + KEY_OWNERUID +
                " LEFT JOIN (SELECT " + TABLE_SHOPPINGLIST + "." + KEY_ID + ", " + TABLE_NAMELOCALE + "." + lang + " " + KEY_OWNERLISTNAME + " FROM " + TABLE_SHOPPINGLIST + ", " + TABLE_NAMELOCALE + " WHERE " + TABLE_SHOPPINGLIST + "." + KEY_IDNAMELOCALE + " = " + TABLE_NAMELOCALE + "." + KEY_ID + ") sl ON a." + KEY_IDOWNERSHOPPINGLIST + " = sl." + KEY_ID + " " +
                "ORDER BY " + ((byPurchased) ? KEY_ISPURCHASED + ", " : "") + orderByColumns(orderBy) + " COLLATE LOCALIZED ";

        // Three placeholders, all filled with the list id: one for each union branch and one for
        // the list -1 lookup.
        Cursor cursor = db.query(query, new String[]{String.valueOf(myListId), String.valueOf(myListId), String.valueOf(myListId)});

        if (cursor.moveToFirst()) {
            do {
                // Rows are mapped as in getItemsByCategory, and items are appended in the order
                // set by the ORDER BY.
                Product article = new Product(cursor);
                article.setDefaultQuantity(cursor.getInt(cursor.getColumnIndex(KEY_COLOR)));
                article.setSortName(cursor.getString(cursor.getColumnIndex(KEY_OWNERNAME)));
                article.setDescription(cursor.getString(cursor.getColumnIndex(KEY_OWNEREMAIL)));

                item = new ShoppingItem();

                item.setFullName(cursor.getString(cursor.getColumnIndex(KEY_OWNERLISTNAMECLOUD)));
                item.setCategoryId(cursor.getLong(cursor.getColumnIndex(KEY_IDOWNERSHOPPINGLIST)));
                item.setOwnerUid(cursor.getString(cursor.getColumnIndex(KEY_UIDCLOUD)));
                item.setPurchased(cursor.getInt(cursor.getColumnIndex(KEY_ISPURCHASED)) == 1);
                item.setLastQuantity(cursor.getDouble(cursor.getColumnIndex(KEY_QUANTITY)));
                item.setLastPrice(cursor.getDouble(cursor.getColumnIndex(KEY_PRICE)));
                item.setSalesTax(cursor.getFloat(cursor.getColumnIndex("islSalesTax")));
                item.setOrderIndex(cursor.getInt(cursor.getColumnIndex("userOrderItemList")));
                item.setUnitId(cursor.getInt(cursor.getColumnIndex(KEY_IDUNIT)));
                item.setUserUnitName(cursor.getString(cursor.getColumnIndex("islUserUnitName")));
                item.setLastUpdate(cursor.getLong(cursor.getColumnIndex(KEY_DATEPURCHASE)));
                item.setNameSearch(cursor.getString(cursor.getColumnIndex(KEY_ICONNAMECLOUD)));
                item.setName(cursor.getString(cursor.getColumnIndex(KEY_NAMECLOUD)));
                item.setUid(cursor.getString(cursor.getColumnIndex("uidItemShoppingList")));
                item.setTimeStamp(cursor.getInt(cursor.getColumnIndex(KEY_IDSHOPPINGLIST)));
                item.setId(cursor.getLong(cursor.getColumnIndex("idItemShoppingList")));
                item.setInCart(cursor.getInt(cursor.getColumnIndex(KEY_IDMYLIST)) == MY_LIST);
                item.setHidden(cursor.getInt(cursor.getColumnIndex(KEY_IDSHOPPINGLIST)) > 0);

                item.setOwner(article);

                items.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return items;
    }

    /**
     * Deletes one item without reporting its uid.
     */
    public void delete(ShoppingItem item) {
        deleteItem(item, null);
    }
    
    /**
     * Deletes the row with the item's _id, removes its photo file, and reports the item's ownerUid
     * when a listener is given. A null item does nothing.
     */
    public void deleteItem(ShoppingItem item, CloudUidListener uidListener) {
        if (item == null)
            return;
        
        // The id is concatenated as a number rather than bound, so only the row with exactly that
        // _id is removed.
        db.deleteRows(TABLE_ITEMSHOPPINGLIST, KEY_ID + " = " +
                item.getId(), null);

        // The photo file name is nameSearch, which holds the row's iconNameCloud, with .jpg
        // appended.
        AppContext.deletePhoto(item.getNameSearch() + ".jpg");

        // When ownerUid is null the listener still gets one call, with an empty list.
        if (uidListener != null) {

            ArrayList<String> uids = new ArrayList<>();
            if (item.getOwnerUid() != null)
                uids.add(item.getOwnerUid());

            uidListener.onUidsDeleted(uids);
        }
    }

    /**
     * Deletes every row of the list. Each row's uidCloud and icon name are read first, because
     * both are gone after the delete. Photos are removed one at a time during that read, before
     * any row is deleted.
     */
    public void deleteByShoppingList(long idShoppingList, CloudUidListener uidListener) {

        ArrayList<String> uids = new ArrayList<>();

        Cursor cursor = db.query(" SELECT " + KEY_UIDCLOUD + ", " + KEY_ICONNAMECLOUD +
                " FROM " + TABLE_ITEMSHOPPINGLIST + " WHERE " + KEY_IDSHOPPINGLIST + " = ?", new String[] {String.valueOf(idShoppingList)});

        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(cursor.getColumnIndex(KEY_UIDCLOUD)) != null)
                    uids.add(cursor.getString(cursor.getColumnIndex(KEY_UIDCLOUD)));

                // String concatenation turns a null iconNameCloud into the file name null.jpg.
                AppContext.deletePhoto(cursor.getString(cursor.getColumnIndex(KEY_ICONNAMECLOUD)) + ".jpg");

            } while (cursor.moveToNext());
        }
        cursor.close();

        // Same condition as the select, so the reported uids belong to exactly the deleted rows.
        db.deleteRows(TABLE_ITEMSHOPPINGLIST, KEY_IDSHOPPINGLIST + " = ?", new String[] { String.valueOf(idShoppingList) });

        if (uidListener != null)
            uidListener.onUidsDeleted(uids);
    }

    /**
     * Deletes the rows that match the article, the list and idOwnerShoppingList together. It
     * removes each row's photo and reports the non-null uidCloud values. article must not be null,
     * since its id is read without a check.
     */
    public void deleteByArticle(Product article , long idShoppingList, long categoryId, CloudUidListener uidListener) {

        ArrayList<String> uids = new ArrayList<>();

        Cursor cursor = db.query(" SELECT " + KEY_UIDCLOUD + ", " + KEY_ICONNAMECLOUD +
                " FROM " + TABLE_ITEMSHOPPINGLIST + " WHERE " + KEY_IDARTICLE + " = ? and " + KEY_IDSHOPPINGLIST + " = ? and " + KEY_IDOWNERSHOPPINGLIST + " = ? ",
                new String[]{String.valueOf(article.getId()), String.valueOf(idShoppingList), String.valueOf(categoryId)});

        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(cursor.getColumnIndex(KEY_UIDCLOUD)) != null)
                    uids.add(cursor.getString(cursor.getColumnIndex(KEY_UIDCLOUD)));

                AppContext.deletePhoto(cursor.getString(cursor.getColumnIndex(KEY_ICONNAMECLOUD)) + ".jpg");

            } while (cursor.moveToNext());
        }
        cursor.close();

        // Same three conditions and argument order as the select above, so the removed photos and
        // the deleted rows are the same set.
        db.deleteRows(TABLE_ITEMSHOPPINGLIST, KEY_IDARTICLE + " = ? and " + KEY_IDSHOPPINGLIST + " = ? and " + KEY_IDOWNERSHOPPINGLIST + " = ? ",
                new String[] { String.valueOf(article.getId()), String.valueOf(idShoppingList), String.valueOf(categoryId)});

        if (uidListener != null)
            uidListener.onUidsDeleted(uids);
    }

    /**
     * Deletes every item of the list whose article belongs to category, inside one transaction.
     * Unlike the other bulk deletes, rows are deleted one at a time by _id while the cursor is
     * still open. Photo files are collected and removed only after the transaction ends and the
     * listener has run. category must not be null.
     */
    public void deleteByCategory(long idShoppingList, Category category, CloudUidListener uidListener) {

        ArrayList<String> uids = new ArrayList<>();

        // The transaction groups the per-row deletes below so they are ended together.
        db.beginTransaction();

        ArrayList<String> photos = new ArrayList<>();

        // The join with Article supplies idCategory. ItemShoppingList columns are qualified
        // because both tables have an _id column.
        Cursor cursor = db.query(" SELECT " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ID + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_UIDCLOUD + ", " + TABLE_ITEMSHOPPINGLIST + "." + KEY_ICONNAMECLOUD +
                " FROM " + TABLE_ITEMSHOPPINGLIST + ", " + TABLE_ARTICLE +
                " WHERE " + KEY_IDSHOPPINGLIST + " = ? AND " + TABLE_ITEMSHOPPINGLIST + "." + KEY_IDARTICLE + " = " + TABLE_ARTICLE + "." + KEY_ID + " AND " + TABLE_ARTICLE + "." + KEY_IDCATEGORY + " = ? ",
                new String[] { String.valueOf(idShoppingList), String.valueOf(category.getId()) });

        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(cursor.getColumnIndex(KEY_UIDCLOUD)) != null)
                    uids.add(cursor.getString(cursor.getColumnIndex(KEY_UIDCLOUD)));

                // Only collected here; the files are removed after the transaction.
                photos.add(cursor.getString(cursor.getColumnIndex(KEY_ICONNAMECLOUD)) + ".jpg");

                // The _id is read from the cursor as text and concatenated into the condition for
                // this single row.
                db.deleteRows(TABLE_ITEMSHOPPINGLIST, KEY_ID + " = " + cursor.getString(cursor.getColumnIndex(KEY_ID)), null);

            } while (cursor.moveToNext());
        }
        cursor.close();

        db.markTransactionSuccessful();
        db.endTransaction();

        // The listener runs after endTransaction, so by then the rows are gone from the table.
        if (uidListener != null)
            uidListener.onUidsDeleted(uids);

        // Photo files are removed last, after the listener.
        AppContext.deletePhotos(photos);
    }

    /**
     * Deletes the purchased rows of the list, removes their photos and reports their non-null
     * uidCloud values. Unpurchased rows are not touched.
     */
    public void deletePurchased(long idShoppingList, CloudUidListener uidListener) {

        ArrayList<String> uids = new ArrayList<>();

        Cursor cursor = db.query(" SELECT " + KEY_UIDCLOUD + ", " + KEY_ICONNAMECLOUD +
                " FROM " + TABLE_ITEMSHOPPINGLIST + " WHERE " + KEY_IDSHOPPINGLIST + " = ? and " + KEY_ISPURCHASED + " = 1", new String[] {String.valueOf(idShoppingList)});

        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(cursor.getColumnIndex(KEY_UIDCLOUD)) != null)
                    uids.add(cursor.getString(cursor.getColumnIndex(KEY_UIDCLOUD)));

                AppContext.deletePhoto(cursor.getString(cursor.getColumnIndex(KEY_ICONNAMECLOUD)) + ".jpg");

            } while (cursor.moveToNext());
        }
        cursor.close();

        // Same condition as the select, so exactly the rows whose photos were removed are deleted.
        db.deleteRows(TABLE_ITEMSHOPPINGLIST, KEY_IDSHOPPINGLIST + " = ? and " + KEY_ISPURCHASED + " = 1 ", new String[] { String.valueOf(idShoppingList) });

        if (uidListener != null)
            uidListener.onUidsDeleted(uids);
    }

    /**
     * Moves one entry within list listId by rewriting user_order for rows whose order lies between
     * from and to inclusive, in one transaction. The row at order to ends at from, and every other
     * row in the range shifts one step toward to. Example: from 2, to 5 with orders 2,3,4,5 gives
     * 3,4,5,2, while from 5, to 2 gives 5,2,3,4. When from equals to, nothing is updated.
     */
    public void reorder(long listId, int from, int to) {

        db.beginTransaction();

        ContentValues contentValues = new ContentValues();

        // Rows are read in ascending user_order, so isFirst and isLast pick the lowest and highest
        // order in the range. The result is a rotation only when those orders are distinct and
        // consecutive.
        Cursor cursor = db.query(" SELECT " + KEY_ID + ", " + KEY_USERORDER + " FROM " +
                        TABLE_ITEMSHOPPINGLIST + " WHERE " + KEY_IDSHOPPINGLIST + " == ? AND " + KEY_USERORDER + " >= ? AND " + KEY_USERORDER + " <= ? ORDER BY " + KEY_USERORDER,
                new String[]{String.valueOf(listId), String.valueOf(Math.min(from, to)), String.valueOf(Math.max(from, to))});

        if (from < to) {
            if (cursor.moveToFirst()) {
                do {
                    // When from is below to, the last row, at order to, takes from and each other
                    // row moves up by one.
                    if (cursor.isLast()) {
                        contentValues.put(KEY_USERORDER, from);

                    } else {
                        // contentValues is reused; put replaces its single user_order entry, so
                        // each update writes only the value set in this pass.
                        contentValues.put(KEY_USERORDER, cursor.getInt(cursor.getColumnIndex(KEY_USERORDER)) + 1);
                    }

                    // Each row is updated by its own _id, so a row's new order does not affect
                    // which rows later updates touch.
                    db.updateRows(TABLE_ITEMSHOPPINGLIST, contentValues, TABLE_ITEMSHOPPINGLIST + "." + KEY_ID + " = " +
                            cursor.getString(cursor.getColumnIndex(KEY_ID)), null);

                } while (cursor.moveToNext());
            }
        } else if (from > to) {
            if (cursor.moveToFirst()) {
                do {
                    // When from is above to, the first row, at order to, takes from and each other
                    // row moves down by one.
                    if (cursor.isFirst()) {
                        contentValues.put(KEY_USERORDER, from);

                    } else {
                        contentValues.put(KEY_USERORDER, cursor.getInt(cursor.getColumnIndex(KEY_USERORDER)) - 1);
                    }

                    db.updateRows(TABLE_ITEMSHOPPINGLIST, contentValues, TABLE_ITEMSHOPPINGLIST + "." + KEY_ID + " = " +
                            cursor.getString(cursor.getColumnIndex(KEY_ID)), null);

                } while (cursor.moveToNext());
            }
        }

        // Closed only after the loop, since the cursor is read while the updates run.
        cursor.close();

        db.markTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Inserts a new row built from item and stores the new row id back into item. A null item is
     * ignored.
     */
    public void insert(ShoppingItem item) {

        if (item == null)
            return;

        // articleId stays 0 when the owner is not a Product.
        long articleId = 0;
        if (item.getOwner() instanceof Product)
            articleId = ((Product) item.getOwner()).getId();

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_IDARTICLE, articleId);
        // timeStamp holds the list id, matching how the reads fill timeStamp from idShoppingList.
        contentValues.put(KEY_IDSHOPPINGLIST, item.getTimeStamp());
        contentValues.put(KEY_IDUNIT, item.getUnitId());
        contentValues.put(KEY_USERUNITNAME, item.getUserUnitName());
        contentValues.put(KEY_IDOWNERSHOPPINGLIST, item.getCategoryId());
        contentValues.put(KEY_UID, item.getUid());
        contentValues.put(KEY_UIDCLOUD, item.getOwnerUid());
        contentValues.put(KEY_ICONNAMECLOUD, item.getNameSearch());
        // Only the first element of the name parts and of the full-name parts is stored, in
        // nameCloud and in ownerListNameCloud.
        contentValues.put(KEY_NAMECLOUD, item.getNameParts()[0]);
        contentValues.put(KEY_IDUNIT, item.getUnitId());
        contentValues.put(KEY_USERUNITNAME, item.getUserUnitName());
        contentValues.put(KEY_OWNERLISTNAMECLOUD, item.getFullNameParts()[0]);
        // The flag is stored as 1 or 0, the values that the reads and markPurchased test for.
        contentValues.put(KEY_ISPURCHASED, (item.isPurchased()) ? 1 : 0);
        contentValues.put(KEY_QUANTITY, item.getLastQuantity());
        contentValues.put(KEY_PRICE, item.getLastPrice());
        contentValues.put(KEY_SALESTAX, item.getSalesTax());
        contentValues.put(KEY_USERORDER, item.getOrderIndex());
        contentValues.put(KEY_DATEPURCHASE, item.getLastUpdate());

        long itemShoppingListId = db.insertRow(TABLE_ITEMSHOPPINGLIST, contentValues);

        // The id returned by insertRow becomes the item's id; update and deleteItem later use it
        // to find this row.
        item.setId(itemShoppingListId);
    }

    /**
     * Overwrites every stored column of the row whose _id equals item.getId() with the item's
     * values, the same set that insert writes. A null item is ignored.
     */
    public void update(ShoppingItem item) {

        if (item == null)
            return;

        long articleId = 0;
        // As in insert, a non-Product owner writes 0 into idArticle.
        if (item.getOwner() instanceof Product)
            articleId = ((Product) item.getOwner()).getId();

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_IDARTICLE, articleId);
        contentValues.put(KEY_IDSHOPPINGLIST, item.getTimeStamp());
        contentValues.put(KEY_IDUNIT, item.getUnitId());
        contentValues.put(KEY_USERUNITNAME, item.getUserUnitName());
        contentValues.put(KEY_IDOWNERSHOPPINGLIST, item.getCategoryId());
        contentValues.put(KEY_UID, item.getUid());
        contentValues.put(KEY_UIDCLOUD, item.getOwnerUid());
        contentValues.put(KEY_ICONNAMECLOUD, item.getNameSearch());
        contentValues.put(KEY_NAMECLOUD, item.getNameParts()[0]);
        contentValues.put(KEY_IDUNIT, item.getUnitId());
        contentValues.put(KEY_USERUNITNAME, item.getUserUnitName());
        contentValues.put(KEY_OWNERLISTNAMECLOUD, item.getFullNameParts()[0]);
        contentValues.put(KEY_QUANTITY, item.getLastQuantity());
        contentValues.put(KEY_PRICE, item.getLastPrice());
        contentValues.put(KEY_SALESTAX, item.getSalesTax());
        contentValues.put(KEY_USERORDER, item.getOrderIndex());
        contentValues.put(KEY_DATEPURCHASE, item.getLastUpdate());
        contentValues.put(KEY_ISPURCHASED, (item.isPurchased()) ? 1 : 0);

        // The id is concatenated as a number, so only the one row with that _id is changed.
        db.updateRows(TABLE_ITEMSHOPPINGLIST, contentValues, TABLE_ITEMSHOPPINGLIST + "." + KEY_ID + " = " +
                item.getId(), null);
    }

    // Another name for getItems: the items of a list.
    public ArrayList listItems(long myListId, boolean byPurchased) {
        // Sorted by category as in getItems, with unpurchased items first when byPurchased is
        // true.
        return getItems(myListId, byPurchased);
    }

    // Another name for deleteByArticle: takes the product off the list.
    public void toggleItem(Product article, long idShoppingList, long categoryId, CloudUidListener uidListener) {
        // Always deletes and never inserts. Calling it twice removes the rows the first time and
        // reports an empty list the second time.
        deleteByArticle(article, idShoppingList, categoryId, uidListener);
    }

    // Another name for update.
    public void updateItem(ShoppingItem item) {
        // Behaves exactly like update, including the silent return on a null item.
        update(item);
    }

    // Another name for findItemByArticle: the product's item in a list.
    public ShoppingItem findItem(Product article, long myListId, long categoryId) {
        // Returns null for a null article or when no row matches.
        return findItemByArticle(article, myListId, categoryId);
    }

    // Another name for getItems: the items of a list.
    public ArrayList loadAll(long myListId, boolean byPurchased) {
        // Same result and sort as getItems.
        return getItems(myListId, byPurchased);
    }

    // Another name for getItems: the items of a list.
    public ArrayList getItemsForList(long myListId, boolean byPurchased) {
        // Same result and sort as getItems.
        return getItems(myListId, byPurchased);
    }

    // Another name for findItemByName: the item of that name in a list.
    public ShoppingItem findByName(String name, long myListId) {
        // Returns null when no item in the list has that name.
        return findItemByName(name, myListId);
    }

    /**
     * Reports the uidCloud of every row of the list, without changing any row, so the caller can
     * hand the list's items on.
     */
    public void load(long idShoppingList, CloudUidListener uidListener) {

        // Only non-null uidCloud values are collected, so rows without one are left out.
        ArrayList<String> uids = new ArrayList<>();

        Cursor cursor = db.query(" SELECT " + KEY_UIDCLOUD + " FROM " +
                TABLE_ITEMSHOPPINGLIST + " WHERE " + KEY_IDSHOPPINGLIST + " = ?", new String[] {String.valueOf(idShoppingList)});

        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(cursor.getColumnIndex(KEY_UIDCLOUD)) != null)
                    uids.add(cursor.getString(cursor.getColumnIndex(KEY_UIDCLOUD)));
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Reported through onUidsDeleted although nothing is deleted or changed; calling load
        // twice reports the same uids twice.
        if (uidListener != null)
            uidListener.onUidsDeleted(uids);
    }

    /**
     * Unlinks the list's rows from the signed-out account: their uidCloud is cleared, so they stay
     * as local items. The cleared uids are reported, read before the update.
     */
    public void reassign(long idShoppingList, CloudUidListener uidListener) {

        ArrayList<String> uids = new ArrayList<>();

        // The select and the update share the IS NOT NULL condition. A second call therefore finds
        // no rows and reports an empty list.
        Cursor cursor = db.query(" SELECT " + KEY_UIDCLOUD + " FROM " +
                TABLE_ITEMSHOPPINGLIST + " WHERE " + KEY_IDSHOPPINGLIST + " = ? and " + KEY_UIDCLOUD + " IS NOT NULL", new String[] {String.valueOf(idShoppingList)});

        if (cursor.moveToFirst()) {
            do {
                // No null check is needed, because the query already excludes null uidCloud
                // values.
                uids.add(cursor.getString(cursor.getColumnIndex(KEY_UIDCLOUD)));
            } while (cursor.moveToNext());
        }
        cursor.close();

        ContentValues contentValues = new ContentValues();
        // putNull stores SQL NULL, so these rows drop out of every IS NOT NULL filter and are
        // skipped by the null checks in the bulk methods.
        contentValues.putNull(KEY_UIDCLOUD);

        // Only rows of this list are cleared; rows in list -1 keep their uidCloud. A list -1 row
        // linked to one of these items by uid no longer matches in the read joins, but one linked
        // by idOwnerShoppingList still does.
        db.updateRows(TABLE_ITEMSHOPPINGLIST, contentValues, KEY_IDSHOPPINGLIST + " = ? and " + KEY_UIDCLOUD + " IS NOT NULL",
                new String[] { String.valueOf(idShoppingList) });

        if (uidListener != null)
            uidListener.onUidsDeleted(uids);
    }
}
