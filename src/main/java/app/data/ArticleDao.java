/*
 * Reads and writes shopping-list articles in a local database, joining each Article row with its
 * per-language NameLocale row so that names come back in the device language. Each read that
 * returns names picks a language column the same way: it uses the device language when that
 * language appears in the supported-codes resource array, and "en" otherwise. It then aliases that
 * column as name and its Search twin as nameSearch, so Product's cursor constructor always sees
 * fixed column names. The search methods also left-join one list's ItemShoppingList entries and
 * the owning User, turning each row into a ShoppingItem that wraps a Product. Inserts, updates and
 * deletes run their statements inside a transaction on the shared database wrapper, and deletes
 * afterwards hand the collected cloud uids to a listener and remove the related .jpg photo files.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.minono.mylist.activities.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import app.callback.CloudUidListener;
import app.model.Category;
import app.model.Product;
import app.model.Purchase2;
import app.model.ShoppingItem;

/**
 * Data Access Object for Article entity and related operations.
 * Resource 2130903042 is the string array of supported language codes.
 */
public class ArticleDao {
    /**
     * The single database wrapper that every query, insert, update, delete and transaction in this
     * class goes through; it is fixed at construction.
     */
    private final CloudSyncDatabase database;

    /**
     * The constructor is package-private, so only code in app.data can create an ArticleDao, and
     * the caller supplies the database instance.
     */
    ArticleDao(CloudSyncDatabase database) {
        this.database = database;
    }

    /**
     * Retrieves all articles in a given category.
     */
    public ArrayList getArticlesByCategory(Category category) {
        // The raw list holds Product objects. A null category returns it empty without touching
        // the database.
        ArrayList articles = new ArrayList();
        if (category == null) return articles;

        // Determine best-match locale
        String language = Locale.getDefault().getLanguage();
        // Arrays.toString renders the codes as one bracketed string, for example "[en, de]", and
        // contains() then does a substring test on it. With that text, a device language "de" is
        // kept and "it" falls back to "en".
        if (!Arrays.toString(AppContext.getInstance().getResources().getStringArray(2130903042))
                .contains(language)) {
            language = "en";
        }
        // For language "de" this yields " NameLocale.de name, NameLocale.deSearch nameSearch ".
        // The language is concatenated in because it names a column, and column names cannot be
        // bound as query parameters.
        String nameField = " NameLocale." + language + " name, NameLocale." + language + "Search nameSearch ";
        // This is an inner join on idNameLocale, so an article without a matching NameLocale row
        // is not returned. Only the category id is bound as a parameter.
        Cursor cursor = database.query(
                "SELECT Article.*, " + nameField
                        + " FROM Article, NameLocale WHERE idCategory = ? AND Article.idNameLocale = NameLocale._id",
                new String[]{ String.valueOf(category.getId()) });
        // moveToFirst returns false on an empty result, so the do/while body runs only when at
        // least one row exists.
        if (cursor.moveToFirst()) {
            do {
                articles.add(new Product(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return articles;
    }

    /**
     * Fetches an article by its ID.
     */
    public Product getArticleById(long idArticle) {
        // Uses the same language fallback and column aliasing as getArticlesByCategory.
        String language = Locale.getDefault().getLanguage();
        if (!Arrays.toString(AppContext.getInstance().getResources().getStringArray(2130903042))
                .contains(language)) {
            language = "en";
        }
        String nameField = " NameLocale." + language + " name, NameLocale." + language + "Search nameSearch ";
        Cursor cursor = database.query(
                "SELECT Article.*, " + nameField
                        + " FROM Article, NameLocale WHERE Article._id = ? AND Article.idNameLocale = NameLocale._id",
                new String[]{ String.valueOf(idArticle) });
        // Only the first row is read. The result is null when no article has this _id or when the
        // article has no NameLocale row.
        Product product = cursor.moveToFirst() ? new Product(cursor) : null;
        cursor.close();
        return product;
    }

    /**
     * Finds a shopping item by name exactly matching (case-insensitive).
     * Returns a ShoppingItem entry or null if none found.
     */
    public ShoppingItem findItemByName(String name, Purchase2 purchase) {
        String language = Locale.getDefault().getLanguage();
        if (!Arrays.toString(AppContext.getInstance().getResources().getStringArray(2130903042))
                .contains(language)) {
            language = "en";
        }
        String nameField = " NameLocale." + language + " name, NameLocale." + language + "Search nameSearch ";
        // A null purchase maps to list id -1, which also switches the join filter below to
        // idOwnerShoppingList < 0. A real purchase uses its own id with idOwnerShoppingList = 0.
        long idShoppingList = purchase == null ? -1L : purchase.getId();
        // UNION ALL glues two SELECTs: the first covers articles whose idCategory matches a
        // Category row and takes that category's color, and the second covers idCategory 0 and
        // uses color 0. Each branch left-joins this list's entries and the owner's User row, with
        // ifNull supplying '' or 0 where nothing matched, so the list id is bound twice. The outer
        // WHERE then tests for equality against the trimmed, lower-cased name, which therefore
        // must not be null.
        Cursor cursor = database.query(
                "SELECT * FROM ( SELECT Article.*, " + nameField
                        + ", isl.quantity, ifNull(isl.nameCloud, '') nameCloud, ifNull(isl.idShoppingList, 0) idShoppingList, "
                        + "ifNull(ownerName, '') ownerName, ifNull(ownerEmail, '') ownerEmail, Category.color color "
                        + "FROM Article, Category, NameLocale LEFT JOIN (SELECT _id, idShoppingList, nameCloud, idArticle, quantity "
                        + "FROM ItemShoppingList WHERE idShoppingList = ? "
                        + (idShoppingList < 0 ? " and idOwnerShoppingList < 0" : " and idOwnerShoppingList = 0")
                        + ") isl ON Article._id = isl.idArticle LEFT JOIN "
                        + "(SELECT uid ownerUid, name ownerName, email ownerEmail FROM User) u ON Article.uidOwner = u.ownerUid "
                        + "WHERE Article.idCategory = Category._id and Article.idNameLocale = NameLocale._id "
                        + "UNION ALL SELECT Article.*, " + nameField
                        + ", isl.quantity, ifNull(isl.nameCloud, '') nameCloud, ifNull(isl.idShoppingList, 0) idShoppingList, "
                        + "ifNull(ownerName, '') ownerName, ifNull(ownerEmail, '') ownerEmail, 0 color "
                        + "FROM Article, NameLocale LEFT JOIN (SELECT _id, idShoppingList, nameCloud, idArticle, quantity "
                        + "FROM ItemShoppingList WHERE idShoppingList = ? "
                        + (idShoppingList < 0 ? " and idOwnerShoppingList < 0" : " and idOwnerShoppingList = 0")
                        + ") isl ON Article._id = isl.idArticle LEFT JOIN "
                        + "(SELECT uid ownerUid, name ownerName, email ownerEmail FROM User) u ON Article.uidOwner = u.ownerUid "
                        + "WHERE Article.idCategory = 0 and Article.idNameLocale = NameLocale._id) WHERE nameSearch = ? ",
                new String[]{ String.valueOf(idShoppingList),
                        String.valueOf(idShoppingList),
                        name.trim().toLowerCase()
                });
        // The item stays null when no row matches; when several rows match, only the first
        // returned row is used.
        ShoppingItem item = null;
        if (cursor.moveToFirst()) {
            Product prod = new Product(cursor);
            prod.setDefaultQuantity(cursor.getInt(cursor.getColumnIndex("color")));
            prod.setSortName(cursor.getString(cursor.getColumnIndex("ownerName")));
            prod.setDescription(cursor.getString(cursor.getColumnIndex("ownerEmail")));
            item = new ShoppingItem();
            // nameCloud is '' for an article that is not on the list, through ifNull in the query.
            item.setName(cursor.getString(cursor.getColumnIndex("nameCloud")));
            item.setUid(prod.getUid());
            item.setUnitId(prod.getLastIdUnit());
            item.setUserUnitName(prod.getUserUnitName());
            item.setOwner(prod);
            item.setLastQuantity(cursor.getDouble(cursor.getColumnIndex("quantity")));
            item.setLastPrice(prod.getLastPrice());
            item.setSalesTax(prod.getSalesTax());
            // ifNull turns "not on this list" into 0. With a null purchase, a listed article reads
            // -1 and counts as in cart. With purchase id 5, a listed article reads 5 and is marked
            // hidden instead. An unlisted article reads 0 and gets neither flag.
            long existsInCart = cursor.getLong(cursor.getColumnIndex("idShoppingList"));
            item.setInCart(existsInCart == -1L);
            item.setHidden(cursor.getLong(cursor.getColumnIndex("idShoppingList")) > 0);
        }
        cursor.close();
        return item;
    }

    /**
     * Returns the first article whose nameSearch equals the lower-cased name, with or without a
     * trailing "&&". For example, "Milk&&" and "Milk" both look up "milk" or "milk&&". The name is
     * not trimmed here, and it must not be null because replaceAll is called on it.
     */
    public Product getArticleByName(String name) {
        // strip trailing "&&" and match exact or "nameSearch&&"
        String cleaned = name.replaceAll("&&$", "");
        String language = Locale.getDefault().getLanguage();
        if (!Arrays.toString(AppContext.getInstance().getResources().getStringArray(2130903042))
                .contains(language)) {
            language = "en";
        }
        // Uses the same language fallback as the other reads, so the nameSearch compared below
        // comes from the chosen locale column.
        String nameField = " NameLocale." + language + " name, NameLocale." + language + "Search nameSearch ";
        Cursor cursor = database.query(
                "SELECT Article.*, " + nameField
                        + " FROM Article, NameLocale WHERE (nameSearch = ? OR nameSearch = ?) "
                        + "AND Article.idNameLocale = NameLocale._id",
                new String[]{ cleaned.toLowerCase(), cleaned.toLowerCase() + "&&" });
        Product product = cursor.moveToFirst() ? new Product(cursor) : null;
        cursor.close();
        return product;
    }

    /**
     * Count articles with custom icons (not starting with 'icon').
     */
    public int countCustomIcons() {
        // The pattern "icon%" matches names that start with icon, and SQLite's LIKE ignores ASCII
        // case, so "Icon2" is not counted either. A row with a NULL iconName makes NOT LIKE yield
        // NULL, so that row is not counted.
        Cursor c = database.query(
                "SELECT COUNT(*) FROM Article WHERE iconName NOT LIKE ?",
                new String[]{ "icon%" });
        // COUNT(*) always yields exactly one row, so moveToFirst is not checked before reading
        // column 0.
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /**
     * Count all articles.
     */
    public int countArticles() {
        // A null selection-args array suits this query, since it has no placeholders.
        Cursor c = database.query("SELECT COUNT(*) FROM Article", null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /**
     * Returns the maximum rate among all articles (group by ID, order by sum).
     */
    public int getMaxRate() {
        // GROUP BY _id sums rate within each _id group; the descending sort puts the largest sum
        // first, and that sum is returned.
        Cursor c = database.query(
                "SELECT _id, sum(rate) sumRate FROM Article GROUP BY _id ORDER BY sumRate DESC",
                null);
        if (c.moveToFirst()) {
            int maxRate = c.getInt(c.getColumnIndex("sumRate"));
            c.close();
            return maxRate;
        }
        // An empty Article table gives no rows, and the method then returns 0.
        c.close();
        return 0;
    }

    /**
     * Search items by name pattern, in particular shopping list.
     * Returns list of ShoppingItem objects.
     */
    public ArrayList searchItems(String pattern, Purchase2 purchase, boolean preferredOrderName) {
        // A null pattern is treated as "". That skips the placeholder step and makes the LIKE
        // pattern "%%", which matches every non-null nameSearch.
        if (pattern == null) pattern = "";
        ArrayList results = new ArrayList();

        // Determine best-match locale
        String language = Locale.getDefault().getLanguage();
        if (!Arrays.toString(AppContext.getInstance().getResources().getStringArray(2130903042))
                .contains(language)) {
            language = "en";
        }
        String nameField = " NameLocale." + language + " name, NameLocale." + language + "Search nameSearch ";

        // When no nameSearch equals the trimmed, lower-cased pattern or that text plus "&&", a
        // placeholder item built from the typed pattern goes into the list first, ahead of every
        // query row.
        if (!pattern.isEmpty()) {
            Cursor exists = database.query(
                    "SELECT Article.*, " + nameField
                            + " FROM Article, NameLocale WHERE (nameSearch = ? OR nameSearch = ?) "
                            + "AND Article.idNameLocale = NameLocale._id",
                    new String[]{
                            pattern.trim().toLowerCase(),
                            pattern.trim().toLowerCase() + "&&"
                    });
            if (!exists.moveToFirst()) {
                Product suggestion = new Product();
                // The placeholder Product and its ShoppingItem both take AppContext.sentinelTime
                // as their id instead of a database id.
                suggestion.setId(AppContext.sentinelTime);
                suggestion.setName(pattern);
                // Here the pattern is lower-cased but not trimmed, unlike the existence check
                // above, so " Milk " becomes " milk ".
                suggestion.setNameSearch(pattern.toLowerCase());
                suggestion.setSortName("");
                suggestion.setDescription("");
                ShoppingItem item = new ShoppingItem();
                item.setId(AppContext.sentinelTime);
                item.setOwner(suggestion);
                results.add(item);
            }
            // The existence cursor is closed whether or not it found a row.
            exists.close();
        }

        // As in findItemByName, a null purchase selects list -1 with idOwnerShoppingList < 0, and
        // a given purchase selects its id with idOwnerShoppingList = 0.
        long idShoppingList = purchase == null ? -1L : purchase.getId();
        // This is the same union query as findItemByName, but the outer filter is a LIKE on "%"
        // plus the trimmed, lower-cased pattern plus "%", so "ilk" matches "milk". Rows sort by
        // rate descending and then _id, with nameSearch placed first when preferredOrderName is
        // true.
        Cursor cursor = database.query(
                "SELECT * FROM ( SELECT Article.*, " + nameField
                        + ", isl.quantity, ifNull(isl.nameCloud, '') nameCloud, ifNull(isl.idShoppingList, 0) idShoppingList, "
                        + "ifNull(ownerName, '') ownerName, ifNull(ownerEmail, '') ownerEmail, Category.color color "
                        + "FROM Article, Category, NameLocale LEFT JOIN (SELECT _id, idShoppingList, nameCloud, idArticle, quantity "
                        + "FROM ItemShoppingList WHERE idShoppingList = ? "
                        + (idShoppingList < 0 ? " and idOwnerShoppingList < 0" : " and idOwnerShoppingList = 0")
                        + ") isl ON Article._id = isl.idArticle LEFT JOIN "
                        + "(SELECT uid ownerUid, name ownerName, email ownerEmail FROM User) u ON Article.uidOwner = u.ownerUid "
                        + "WHERE Article.idCategory = Category._id and Article.idNameLocale = NameLocale._id "
                        + "UNION ALL SELECT Article.*, " + nameField
                        + ", isl.quantity, ifNull(isl.nameCloud, '') nameCloud, ifNull(isl.idShoppingList, 0) idShoppingList, "
                        + "ifNull(ownerName, '') ownerName, ifNull(ownerEmail, '') ownerEmail, 0 color "
                        + "FROM Article, NameLocale LEFT JOIN (SELECT _id, idShoppingList, nameCloud, idArticle, quantity "
                        + "FROM ItemShoppingList WHERE idShoppingList = ? "
                        + (idShoppingList < 0 ? " and idOwnerShoppingList < 0" : " and idOwnerShoppingList = 0")
                        + ") isl ON Article._id = isl.idArticle LEFT JOIN "
                        + "(SELECT uid ownerUid, name ownerName, email ownerEmail FROM User) u ON Article.uidOwner = u.ownerUid "
                        + "WHERE Article.idCategory = 0 and Article.idNameLocale = NameLocale._id) WHERE nameSearch LIKE ? "
                        + "ORDER BY " + (preferredOrderName ? "nameSearch, " : "") + "rate DESC, _id COLLATE LOCALIZED",
                new String[]{ String.valueOf(idShoppingList), String.valueOf(idShoppingList), "%" + pattern.trim().toLowerCase() + "%" });

        // Each row becomes a Product and a ShoppingItem filled exactly as in findItemByName,
        // appended after any placeholder.
        if (cursor.moveToFirst()) {
            do {
                Product prod = new Product(cursor);
                prod.setDefaultQuantity(cursor.getInt(cursor.getColumnIndex("color")));
                prod.setSortName(cursor.getString(cursor.getColumnIndex("ownerName")));
                prod.setDescription(cursor.getString(cursor.getColumnIndex("ownerEmail")));

                ShoppingItem item = new ShoppingItem();
                item.setName(cursor.getString(cursor.getColumnIndex("nameCloud")));
                item.setUid(prod.getUid());
                item.setUnitId(prod.getLastIdUnit());
                item.setUserUnitName(prod.getUserUnitName());
                item.setOwner(prod);
                item.setLastQuantity(cursor.getDouble(cursor.getColumnIndex("quantity")));
                item.setLastPrice(prod.getLastPrice());
                item.setSalesTax(prod.getSalesTax());

                // -1 means the article is on the default list used for a null purchase; a positive
                // value means it is on the given purchase's list, which marks the item hidden.
                long inCartId = cursor.getLong(cursor.getColumnIndex("idShoppingList"));
                item.setInCart(inCartId == -1L);
                item.setHidden(cursor.getLong(cursor.getColumnIndex("idShoppingList")) > 0);
                results.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return results;
    }

    /**
     * Works like searchItems, except that the placeholder is flagged favorite and the outer query
     * keeps only rows with favorite = 1. insertArticle and updateArticle store favorite products
     * as 1 in that column.
     */
    public ArrayList searchFavoriteItems(String pattern, Purchase2 purchase, boolean preferredOrderName) {
        if (pattern == null) pattern = "";
        ArrayList results = new ArrayList();

        // Determine best-match locale
        String language = Locale.getDefault().getLanguage();
        if (!Arrays.toString(AppContext.getInstance().getResources().getStringArray(2130903042))
                .contains(language)) {
            language = "en";
        }
        String nameField = " NameLocale." + language + " name, NameLocale." + language + "Search nameSearch ";

        // The placeholder check here ignores the favorite flag, so a typed name that matches a
        // non-favorite article adds no placeholder.
        if (!pattern.isEmpty()) {
            Cursor exists = database.query(
                    "SELECT Article.*, " + nameField
                            + " FROM Article, NameLocale WHERE (nameSearch = ? OR nameSearch = ?) "
                            + "AND Article.idNameLocale = NameLocale._id",
                    new String[]{
                            pattern.trim().toLowerCase(),
                            pattern.trim().toLowerCase() + "&&"
                    });
            if (!exists.moveToFirst()) {
                Product suggestion = new Product();
                suggestion.setId(AppContext.sentinelTime);
                suggestion.setFavorite(true);
                suggestion.setName(pattern);
                suggestion.setNameSearch(pattern.toLowerCase());
                suggestion.setSortName("");
                suggestion.setDescription("");
                ShoppingItem item = new ShoppingItem();
                item.setId(AppContext.sentinelTime);
                item.setOwner(suggestion);
                results.add(item);
            }
            exists.close();
        }

        long idShoppingList = purchase == null ? -1L : purchase.getId();
        // The outer WHERE applies favorite = 1 and the LIKE filter together to the combined rows
        // of both union branches.
        Cursor cursor = database.query(
                "SELECT * FROM ( SELECT Article.*, " + nameField
                        + ", isl.quantity, ifNull(isl.nameCloud, '') nameCloud, ifNull(isl.idShoppingList, 0) idShoppingList, "
                        + "ifNull(ownerName, '') ownerName, ifNull(ownerEmail, '') ownerEmail, Category.color color "
                        + "FROM Article, Category, NameLocale LEFT JOIN (SELECT _id, idShoppingList, nameCloud, idArticle, quantity "
                        + "FROM ItemShoppingList WHERE idShoppingList = ? "
                        + (idShoppingList < 0 ? " and idOwnerShoppingList < 0" : " and idOwnerShoppingList = 0")
                        + ") isl ON Article._id = isl.idArticle LEFT JOIN "
                        + "(SELECT uid ownerUid, name ownerName, email ownerEmail FROM User) u ON Article.uidOwner = u.ownerUid "
                        + "WHERE Article.idCategory = Category._id and Article.idNameLocale = NameLocale._id "
                        + "UNION ALL SELECT Article.*, " + nameField
                        + ", isl.quantity, ifNull(isl.nameCloud, '') nameCloud, ifNull(isl.idShoppingList, 0) idShoppingList, "
                        + "ifNull(ownerName, '') ownerName, ifNull(ownerEmail, '') ownerEmail, 0 color "
                        + "FROM Article, NameLocale LEFT JOIN (SELECT _id, idShoppingList, nameCloud, idArticle, quantity "
                        + "FROM ItemShoppingList WHERE idShoppingList = ? "
                        + (idShoppingList < 0 ? " and idOwnerShoppingList < 0" : " and idOwnerShoppingList = 0")
                        + ") isl ON Article._id = isl.idArticle LEFT JOIN "
                        + "(SELECT uid ownerUid, name ownerName, email ownerEmail FROM User) u ON Article.uidOwner = u.ownerUid "
                        + "WHERE Article.idCategory = 0 and Article.idNameLocale = NameLocale._id) WHERE favorite = 1 AND nameSearch LIKE ? "
                        + "ORDER BY " + (preferredOrderName ? "nameSearch, " : "") + "rate DESC, _id COLLATE LOCALIZED",
                new String[]{ String.valueOf(idShoppingList), String.valueOf(idShoppingList), "%" + pattern.trim().toLowerCase() + "%" });

        // Rows are turned into Product and ShoppingItem pairs in the same way as in searchItems.
        if (cursor.moveToFirst()) {
            do {
                Product prod = new Product(cursor);
                prod.setDefaultQuantity(cursor.getInt(cursor.getColumnIndex("color")));
                prod.setSortName(cursor.getString(cursor.getColumnIndex("ownerName")));
                prod.setDescription(cursor.getString(cursor.getColumnIndex("ownerEmail")));

                ShoppingItem item = new ShoppingItem();
                item.setName(cursor.getString(cursor.getColumnIndex("nameCloud")));
                item.setUid(prod.getUid());
                item.setUnitId(prod.getLastIdUnit());
                item.setUserUnitName(prod.getUserUnitName());
                item.setOwner(prod);
                item.setLastQuantity(cursor.getDouble(cursor.getColumnIndex("quantity")));
                item.setLastPrice(prod.getLastPrice());
                item.setSalesTax(prod.getSalesTax());

                long inCartId = cursor.getLong(cursor.getColumnIndex("idShoppingList"));
                item.setInCart(inCartId == -1L);
                item.setHidden(cursor.getLong(cursor.getColumnIndex("idShoppingList")) > 0);
                results.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return results;
    }

    /**
     * Retrieves all items (full list).
     */
    public ArrayList getAllItems() {
        // Lists every article, joined only against list -1 with idOwnerShoppingList < 0, which are
        // the same entries the search methods join for a null purchase.
        ArrayList items = new ArrayList();
        String language = Locale.getDefault().getLanguage();
        if (!Arrays.toString(AppContext.getInstance().getResources().getStringArray(2130903042))
                .contains(language)) {
            language = "en";
        }
        String nameField = " NameLocale." + language + " name, NameLocale." + language + "Search nameSearch ";
        // The union and joins mirror searchItems without a name filter. quantity is wrapped in
        // ifNull, so unlisted articles read 0, and rows are ordered by nameSearch with the
        // LOCALIZED collation.
        Cursor c = database.query(
                "SELECT * FROM ( SELECT Article.*, " + nameField
                        + ", ifNull(isl.idShoppingList, 0) idShoppingList, ifNull(isl.nameCloud, '') nameCloud, "
                        + "ifNull(isl.quantity, 0) quantity, ifNull(ownerName, '') ownerName, ifNull(ownerEmail, '') ownerEmail, "
                        + "Category.color color FROM Article, Category, NameLocale "
                        + "LEFT JOIN (SELECT idShoppingList, nameCloud, quantity, idArticle FROM ItemShoppingList "
                        + "WHERE idShoppingList = -1 and idOwnerShoppingList < 0) isl ON Article._id = isl.idArticle "
                        + "LEFT JOIN (SELECT uid ownerUid, name ownerName, email ownerEmail FROM User) u "
                        + "ON Article.uidOwner = u.ownerUid WHERE Article.idCategory = Category._id and Article.idNameLocale = NameLocale._id "
                        + "UNION ALL SELECT Article.*, " + nameField
                        + ", ifNull(isl.idShoppingList, 0) idShoppingList, ifNull(isl.nameCloud, '') nameCloud, "
                        + "ifNull(isl.quantity, 0) quantity, ifNull(ownerName, '') ownerName, ifNull(ownerEmail, '') ownerEmail, "
                        + "0 color FROM Article, NameLocale LEFT JOIN (SELECT idShoppingList, nameCloud, quantity, idArticle FROM ItemShoppingList "
                        + "WHERE idShoppingList = -1 and idOwnerShoppingList < 0) isl ON Article._id = isl.idArticle LEFT JOIN "
                        + "(SELECT uid ownerUid, name ownerName, email ownerEmail FROM User) u ON Article.uidOwner = u.ownerUid "
                        + "WHERE Article.idCategory = 0 and Article.idNameLocale = NameLocale._id) "
                        + "ORDER BY nameSearch COLLATE LOCALIZED",
                null);
        if (c.moveToFirst()) {
            do {
                Product prod = new Product(c);
                prod.setDefaultQuantity(c.getInt(c.getColumnIndex("color")));
                prod.setSortName(c.getString(c.getColumnIndex("ownerName")));
                prod.setDescription(c.getString(c.getColumnIndex("ownerEmail")));

                ShoppingItem item = new ShoppingItem();
                item.setName(c.getString(c.getColumnIndex("nameCloud")));
                item.setUid(prod.getUid());
                item.setUnitId(prod.getLastIdUnit());
                item.setUserUnitName(prod.getUserUnitName());
                item.setLastQuantity(c.getDouble(c.getColumnIndex("quantity")));
                item.setLastPrice(prod.getLastPrice());
                item.setSalesTax(prod.getSalesTax());
                item.setOwner(prod);
                // Only the in-cart flag is derived here; no hidden flag is set, because list -1 is
                // the only list joined.
                item.setInCart(c.getLong(c.getColumnIndex("idShoppingList")) == -1L);
                items.add(item);
            } while (c.moveToNext());
        }
        c.close();
        return items;
    }

    /**
     * Deletes a single article and its localization, usage, and shopping entries.
     */
    public void deleteArticle(Product product, CloudUidListener listener) {
        // A null product is a no-op: no transaction, no listener call and no file removal.
        if (product == null) return;
        // The NameLocale, RateArticle, ItemShoppingList and Article rows for this product are all
        // deleted between beginTransaction and endTransaction.
        database.beginTransaction();
        ArrayList files = new ArrayList();

        // Delete NameLocale entries
        database.deleteRows("NameLocale", "_id = " + product.getIdNameLocale(), null);
        // Delete usage ratings
        database.deleteRows("RateArticle", "idArticle = " + product.getId(), null);
        // Collect cloud UIDs and icon files of shopping entries, then delete them
        ArrayList uids = new ArrayList();
        // Cloud uids and icon names must be read before the ItemShoppingList delete below, because
        // the rows are gone afterwards. A row with a null uidCloud adds no uid but still adds an
        // icon file name.
        Cursor c = database.query(
                "SELECT uidCloud, iconNameCloud FROM ItemShoppingList WHERE idArticle = ? ",
                new String[]{ String.valueOf(product.getId()) });
        if (c.moveToFirst()) {
            do {
                if (c.getString(c.getColumnIndex("uidCloud")) != null) {
                    uids.add(c.getString(c.getColumnIndex("uidCloud")));
                }
                files.add(c.getString(c.getColumnIndex("iconNameCloud")) + ".jpg");
            } while (c.moveToNext());
        }
        c.close();
        // The where clauses are built by concatenating the numeric article id; the selection-args
        // array stays null.
        database.deleteRows("ItemShoppingList", "idArticle = " + product.getId(), null);

        // Delete the article
        database.deleteRows("Article", "_id = " + product.getId(), null);

        // The listener call and the photo removal run only after endTransaction, outside the
        // transaction.
        database.markTransactionSuccessful();
        database.endTransaction();

        // Pass the collected cloud UIDs on
        if (listener != null) {
            listener.onUidsDeleted(uids);
        }

        // Clean up photo files
        files.add(product.getIconName() + ".jpg");
        AppContext.deletePhotos(files);
    }

    /**
     * Deletes all articles and related entities.
     */
    public void deleteAllArticles(CloudUidListener listener) {
        // Repeats deleteArticle's steps for all articles: NameLocale rows referenced by articles,
        // then all RateArticle rows, all ItemShoppingList rows and finally all Article rows.
        database.beginTransaction();
        ArrayList files = new ArrayList();

        // Gather all idNameLocales
        StringBuilder nameLocaleIds = new StringBuilder();
        // Builds a comma list of idNameLocale values, and isLast keeps a comma off the end. Ids 4
        // and 7 give "4,7", so the delete reads "_id IN (4,7)". NameLocale rows not referenced by
        // any article stay.
        Cursor c = database.query("SELECT _id, idNameLocale FROM Article", null);
        if (c.moveToFirst()) {
            do {
                nameLocaleIds.append(c.getLong(c.getColumnIndex("idNameLocale")));
                if (!c.isLast()) nameLocaleIds.append(",");
            } while (c.moveToNext());
        }
        c.close();
        database.deleteRows("NameLocale", "_id IN (" + nameLocaleIds + ")", null);
        database.deleteRows("RateArticle", null, null);

        // Collect cloud UIDs and icon files of all shopping entries, then delete them
        ArrayList uids = new ArrayList();
        // Every entry's uid and icon name are gathered before the table-wide delete below removes
        // the rows.
        c = database.query("SELECT uidCloud, iconNameCloud FROM ItemShoppingList", null);
        if (c.moveToFirst()) {
            do {
                if (c.getString(c.getColumnIndex("uidCloud")) != null) {
                    uids.add(c.getString(c.getColumnIndex("uidCloud")));
                }
                files.add(c.getString(c.getColumnIndex("iconNameCloud")) + ".jpg");
            } while (c.moveToNext());
        }
        c.close();
        database.deleteRows("ItemShoppingList", null, null);

        // Collect icon names before deleting articles
        c = database.query("SELECT iconName FROM Article", null);
        if (c.moveToFirst()) {
            do {
                files.add(c.getString(c.getColumnIndex("iconName")) + ".jpg");
            } while (c.moveToNext());
        }
        c.close();
        database.deleteRows("Article", null, null);

        database.markTransactionSuccessful();
        database.endTransaction();

        // The listener receives the uid list even when it is empty.
        if (listener != null) {
            listener.onUidsDeleted(uids);
        }
        // Remove photo files
        AppContext.deletePhotos(files);
    }

    /**
     * Inserts a new article with its name in every supported language.
     */
    public void insertArticle(Product product) {
        // A null product is a no-op and starts no transaction.
        if (product == null) return;
        database.beginTransaction();
        ContentValues values = new ContentValues();
        // Every supported language column gets the same first name part and the same nameSearch,
        // so the article is found whichever locale column a later read picks.
        for (String lang : AppContext.getInstance().getResources().getStringArray(2130903042)) {
            values.put(lang, product.getNameParts()[0]);
            values.put(lang + "Search", product.getNameSearch());
        }
        values.put("uid", UUID.randomUUID().toString());
        // The NameLocale insert must come first, because the id insertRow returns links the
        // Article row to it. The same ContentValues object is then cleared and reused.
        long nameLocaleId = database.insertRow("NameLocale", values);
        values.clear();

        // Populate Article entity
        values.put("idNameLocale", nameLocaleId);
        values.put("idCategory", product.getCategoryId());
        values.put("uid", product.getUid());
        values.put("uidOwner", product.getUidOwner());
        values.put("iconName", product.getIconName());
        values.put("lastQuantity", product.getLastQuantity());
        values.put("lastPrice", product.getLastPrice());
        values.put("rate", product.getRate());
        values.put("lastIdUnit", product.getLastIdUnit());
        values.put("userUnitName", product.getUserUnitName());
        values.put("salesTax", product.getSalesTax());
        values.put("favorite", product.isFavorite() ? 1 : 0);

        // Both generated ids are written back into the product, so the caller can later update or
        // delete it using that same object.
        long articleId = database.insertRow("Article", values);
        product.setIdNameLocale(nameLocaleId);
        product.setId(articleId);

        database.markTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Updates an existing article and its localization.
     */
    public void updateArticle(Product product) {
        // A null product is a no-op and starts no transaction.
        if (product == null) return;
        database.beginTransaction();
        ContentValues values = new ContentValues();
        // Uses the same fallback as the reads, so on a device whose language is not in the array,
        // the update writes the "en" column.
        String language = Locale.getDefault().getLanguage();
        if (!Arrays.toString(AppContext.getInstance().getResources().getStringArray(2130903042))
                .contains(language)) {
            language = "en";
        }
        // Only the current language column and its Search column are rewritten; names stored under
        // other languages keep their inserted values. For example, renaming on a German device
        // leaves the "en" column unchanged.
        values.put(language, product.getNameParts()[0]);
        values.put(language + "Search", product.getNameSearch());
        // The update is matched by the ids the product already carries, so the product must come
        // from insertArticle or from one of the reads.
        database.updateRows("NameLocale", values,
                "NameLocale._id = " + product.getIdNameLocale(), null);
        values.clear();

        // Update Article entity
        values.put("idCategory", product.getCategoryId());
        values.put("uid", product.getUid());
        values.put("uidOwner", product.getUidOwner());
        values.put("iconName", product.getIconName());
        values.put("lastQuantity", product.getLastQuantity());
        values.put("lastPrice", product.getLastPrice());
        values.put("lastIdUnit", product.getLastIdUnit());
        values.put("userUnitName", product.getUserUnitName());
        values.put("salesTax", product.getSalesTax());
        values.put("rate", product.getRate());
        values.put("favorite", product.isFavorite() ? 1 : 0);
        database.updateRows("Article", values,
                "Article._id = " + product.getId(), null);

        database.markTransactionSuccessful();
        database.endTransaction();
    }

    // Another name for getArticleByName.
    public Product findByName(String name) {
        // A null name therefore throws here too, because getArticleByName calls replaceAll on it.
        return getArticleByName(name);
    }

    // Another name for updateArticle.
    public void update(Product product) {
        // A null product therefore also returns immediately, without a transaction.
        updateArticle(product);
    }

    // Another name for insertArticle.
    public void insert(Product product) {
        // The generated ids are written back into the product just as insertArticle does.
        insertArticle(product);
    }

    // Another name for countArticles.
    public int count() {
        // Counts every Article row, with no filter on category or icon.
        return countArticles();
    }
}
