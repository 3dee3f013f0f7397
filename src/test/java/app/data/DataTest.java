/*
 * Robolectric tests of DataManager and its table helpers. Each test opens a DataManager over the
 * app's database, fills it through the small builders at the end (list, article, category, item,
 * operation), then checks results through names, which reduces rows to their shown names, or
 * count, which runs raw SQL. The first test writes a version-3 schema by hand before opening, so
 * DataManager must upgrade it. setUp keeps the default locale and tearDown restores it and closes
 * the DataManager, since a test may change both.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.Category;
import app.model.Operation;
import app.model.Product;
import app.model.Purchase2;
import app.model.ShoppingItem;
import app.model.SyncRecord;

import com.minono.mylist.activities.AppContext;
import com.minono.mylist.objects.User;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    /**
     * One day in milliseconds; the long suffix keeps the product from overflowing int.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private Application app;
    private DataManager db;
    private Locale locale;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Saved because the upgrade test switches the default locale to German and the next test
        // must not inherit it.
        locale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        // Null when a test failed before opening a DataManager.
        if (db != null) db.close();
    }

    @Test
    public void aVersion3DatabaseIsUpgradedKeepingItsCategoriesRatesNamesAndLists() {
        // Every rate date is relative to now: three uses of a1 fall within two minutes of this
        // moment and a fourth one day later.
        long day = System.currentTimeMillis() - 3 * DAY;
        File file = app.getDatabasePath("mydb");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table Article ( _id integer primary key, idNameLocale integer not null default 0, idCategory integer not null default 0, uid text , lastQuantity real not null default 0, lastPrice real not null default 0, iconName text, rate integer not null default 0, favorite integer not null default 0 )");
        old.execSQL("create table Category ( _id integer primary key, idNameLocale integer not null default 0, uid text , iconName text, color integer not null default 0 )");
        old.execSQL("create table ShoppingList ( _id integer primary key, idNameLocale integer not null default 0, uid text , iconName text )");
        old.execSQL("create table ItemShoppingList ( _id integer primary key, idArticle integer not null default 0, idShoppingList integer not null default 0, isPurchased integer not null default 0, quantity real not null default 0, price real not null default 0, uid text )");
        old.execSQL("create table NameLocale ( _id integer primary key, uid text , ru text, ruSearch text, uk text, ukSearch text, en text, enSearch text )");
        old.execSQL("create table RateArticle ( _id integer primary key, uidArticle text , dateUsing integer, uid text )");
        // Name rows 1 to 3 and 5 are used by the article, both categories and the list; row 4 is
        // used by nothing.
        old.execSQL("insert into NameLocale (_id, uid, ru, ruSearch, uk, ukSearch, en, enSearch) values "
                + "(1, 'n1', 'Milk', 'milk', 'Milk', 'milk', 'Milk', 'milk'), (2, 'n2', 'Dairy', 'dairy', 'Dairy', 'dairy', 'Dairy', 'dairy'), "
                + "(3, 'n3', 'Bakery', 'bakery', 'Bakery', 'bakery', 'Bakery', 'bakery'), (4, 'n4', 'Gone', 'gone', 'Gone', 'gone', 'Gone', 'gone'), "
                + "(5, 'n5', 'Weekend', 'weekend', 'Weekend', 'weekend', 'Weekend', 'weekend')");
        old.execSQL("insert into Category (_id, idNameLocale, uid, color) values (1, 2, 'c1', 7), (2, 3, 'c2', 9)");
        old.execSQL("insert into Article (_id, idNameLocale, idCategory, uid) values (1, 1, 1, 'a1')");
        old.execSQL("insert into ShoppingList (_id, idNameLocale, uid) values (1, 5, 'l1')");
        // r5 points at an article uid that does not exist, so it has no article to be attached to.
        old.execSQL("insert into RateArticle (uidArticle, dateUsing, uid) values ('a1', " + day + ", 'r1'), ('a1', "
                + (day + 60000) + ", 'r2'), ('a1', " + (day + 120000) + ", 'r3'), ('a1', " + (day + DAY) + ", 'r4'), ('zz', " + day + ", 'r5')");
        // Setting version 3 makes the constructor below run the upgrade path instead of creating
        // tables.
        old.setVersion(3);
        old.close();

        // The locale is switched before opening, so the category names are expected in German
        // after the upgrade.
        Locale.setDefault(Locale.GERMAN);
        db = new DataManager(app);

        assertEquals("[Backwaren, Milchprodukte]", names(db.getCategories().getCategories(1)));
        // The four uses of a1 must end as two rows whose rates add up to 4, and the article itself
        // must carry rate 4.
        assertEquals(2, count("SELECT COUNT(*) FROM RateArticle WHERE idArticle = 1"));
        assertEquals(4, db.getHistory().getRateSum(1));
        Product milk = db.getArticles().getArticleById(1);
        assertEquals(4, milk.getRate());
        assertEquals("Milch", milk.getNameParts()[0]);
        // The unused name row is dropped, while the list keeps its Weekend name.
        assertEquals(0, count("SELECT COUNT(*) FROM NameLocale WHERE en = 'Gone'"));
        assertEquals("[Weekend]", names(db.getShoppingLists().getListsByType(1)));
    }

    @Test
    public void itemsOfAListSwapPlacesAreFoundByNameAndBoughtOnesAreCleared() {
        db = new DataManager(app);
        Purchase2 weekend = list("Weekend", 0);
        Purchase2 party = list("Party", 0);
        ShoppingItem milk = item(weekend, "Milk", 1, false);
        item(weekend, "Bread", 2, true);
        ShoppingItem cake = item(party, "Cake", 1, true);
        File photo = AppContext.getPhotoFile("bread-photo", "jpg");
        write(photo);

        // Milk has order 1 and Bread order 2 in Weekend; reordering 1 and 2 puts Bread first.
        db.getItems().reorder(weekend.getId(), 1, 2);
        assertEquals("[Bread, Milk]", names(db.getItems().getItemsSorted(weekend.getId(), false, 2)));
        assertEquals(milk.getId(), db.getItems().findItemByName("Milk", weekend.getId()).getId());
        // Items are tied to a list only through the list id passed to setTimeStamp, so Milk in
        // Weekend is not found in Party.
        assertNull(db.getItems().findItemByName("Milk", party.getId()));

        List<String> cleared = new ArrayList<>();
        // Only Weekend's bought Bread goes; the callback receives the owner uids of the removed
        // items.
        db.getItems().deletePurchased(weekend.getId(), cleared::addAll);

        assertEquals("[Milk]", names(db.getItems().getItems(weekend.getId(), true)));
        assertEquals("[Cake]", names(db.getItems().getItems(party.getId(), true)));
        assertEquals("[uid-Bread]", cleared.toString());
        // Bread's name search is bread-photo, the same name as the file written above, and
        // clearing the item must delete that file.
        assertFalse(photo.exists());
        // Cake is bought too but sits in Party, so it survives.
        assertTrue(db.getItems().findItemByUidCloud(cake.getOwnerUid()).isPurchased());
    }

    @Test
    public void categoriesAreOrderedByPlaceNameOrAgeAndADeletedOneLeavesItsArticlesUncategorized() {
        db = new DataManager(app);
        Category dairy = category("Dairy");
        category("Bakery");
        category("Fruit");
        Product milk = article("Milk", dairy.getId());

        // Type 1 keeps insertion place, type 2 sorts by name, type 0 puts the newest first.
        assertEquals("[Dairy, Bakery, Fruit]", names(db.getCategories().getCategories(1)));
        assertEquals("[Bakery, Dairy, Fruit]", names(db.getCategories().getCategories(2)));
        assertEquals("[Fruit, Bakery, Dairy]", names(db.getCategories().getCategories(0)));

        db.getCategories().moveCategory(1, 2);
        assertEquals("[Bakery, Dairy, Fruit]", names(db.getCategories().getCategories(1)));

        // Deleting returns the ids of the articles that were in the category, here Milk's id
        // alone, and sets their category to 0.
        assertEquals(String.valueOf(milk.getId()), db.getCategories().deleteCategory(dairy));
        assertEquals(0, db.getArticles().getArticleById(milk.getId()).getCategoryId());
        assertEquals("[Bakery, Fruit]", names(db.getCategories().getCategories(1)));
    }

    @Test
    public void searchOffersANewArticleUnlessOneIsNamedSoAndPutsRecentlyUsedOnesFirst() {
        db = new DataManager(app);
        Product milk = article("Milk", 0);
        Product shake = article("Milkshake", 0);
        SyncRecord old = new SyncRecord();
        // The record names Milk's id, a date 20 days back and a count of 5; the rate sum of 0
        // checked below shows such an old record is not counted.
        old.setCreatedAt(milk.getId());
        old.setUpdatedAt(System.currentTimeMillis() - 20 * DAY);
        old.setVersion(5);
        db.getHistory().insertRate(old);

        Product bread = new Product();
        bread.setName("Bread");
        bread.setNameSearch("bread");
        // Bread's high rate must not affect Milkshake's first count, as the check below shows.
        bread.setRate(40);
        db.getArticles().insertArticle(bread);

        // The first use of a day counts one, whatever rate another article carries.
        assertEquals(1, db.getHistory().incrementRate(shake.getId()));
        assertEquals(2, db.getHistory().incrementRate(shake.getId()));
        db.reload();

        // Milkshake, used twice today, comes before Milk; no offer row is added because an article
        // named milk exists.
        assertEquals("[Milkshake, Milk]", names(db.getArticles().searchItems("milk", null, false)));
        ArrayList found = db.getArticles().searchItems("mil", null, false);
        // No article is named mil, so a new-article row named from the query comes first, marked
        // by AppContext.sentinelTime as its id.
        assertEquals("[Mil, Milkshake, Milk]", names(found));
        assertEquals(AppContext.sentinelTime, ((ShoppingItem) found.get(0)).getId());
        assertEquals(0, db.getHistory().getRateSum(milk.getId()));
        assertEquals(2, db.getArticles().getArticleById(shake.getId()).getRate());
    }

    @Test
    public void listsComeBoughtFirstThenInTheirPlaceAndAreFoundByNameAndType() {
        db = new DataManager(app);
        list("Weekend", 0);
        Purchase2 party = list("Party", 0);
        list("Recipes", 1);
        Purchase2 bought = list("Monday", 0);
        // A purchase date marks Monday as bought.
        bought.setDatePurchase(System.currentTimeMillis());
        db.getShoppingLists().updateShoppingList(bought);

        // All lists: bought ones first, then the rest in place order, Recipes of type 1 last.
        assertEquals("[Monday, Weekend, Party, Recipes]", names(db.getShoppingLists().getAllLists()));
        assertEquals("[Monday, Party, Weekend]", names(db.getShoppingLists().queryLists(0, true)));
        // Swaps the places of Weekend and Party.
        db.getShoppingLists().moveItem(1, 2);
        assertEquals("[Monday, Party, Weekend]", names(db.getShoppingLists().getListsByType(0)));
        // The search string carries && after the name; the type must match too, so type 1 finds
        // nothing.
        assertEquals(party.getId(), db.getShoppingLists().getShoppingListBySearch("Party&&", 0).getId());
        assertNull(db.getShoppingLists().getShoppingListBySearch("Party", 1));
    }

    @Test
    public void usersAreKeptUnderTheirHashedUidAndNameTheArticlesTheyOwn() {
        db = new DataManager(app);
        User bob = new User();
        bob.setUid("u-bob");
        bob.setName("Bob");
        bob.setEmail("bob@example.com");
        db.getUsers().insert(bob);
        Product tea = new Product();
        tea.setName("Tea");
        tea.setNameSearch("tea");
        tea.setUidOwner(AppContext.sha256("u-bob"));
        db.getArticles().insertArticle(tea);

        // Users are stored under the SHA-256 of their uid, so the plain uid finds nothing.
        assertNull(db.getUsers().findByUid("u-bob"));
        assertEquals("Bob", db.getUsers().findByUid(AppContext.sha256("u-bob")).getName());
        // An article whose owner uid equals the user's hash gets the user's name as its sort name
        // and the email as its description.
        Product owned = (Product) ((ShoppingItem) db.getArticles().getAllItems().get(0)).getOwner();
        assertEquals("Bob", owned.getSortName());
        assertEquals("bob@example.com", owned.getDescription());
    }

    @Test
    public void pendingPhotoTransfersAreQueuedFoundByFileUpdatedAndCleared() {
        db = new DataManager(app);
        Operation first = operation("a1b2", 1);
        Operation second = operation("c3d4", 2);

        // Changing the kind and updating by the same object must keep the stored extension.
        second.setOperation(1);
        db.getSettings().update(second);
        assertEquals(1, db.getSettings().findByName("c3d4").getOperation());
        assertEquals("jpg", db.getSettings().findByName("c3d4").getExt());
        assertNull(db.getSettings().findByName("zzzz"));

        // Deleting the first leaves one; clearAll then empties the table.
        db.getSettings().delete(first);
        assertEquals(1, db.getSettings().getAll().size());
        db.getSettings().clearAll();
        assertTrue(db.getSettings().getAll().isEmpty());
    }

    private Purchase2 list(String name, int type) {
        Purchase2 list = new Purchase2();
        list.setName(name);
        list.setNameSearch(name.toLowerCase());
        list.setType(type);
        db.getShoppingLists().insertShoppingList(list);
        return list;
    }

    private Product article(String name, long categoryId) {
        Product product = new Product();
        product.setName(name);
        product.setNameSearch(name.toLowerCase());
        product.setCategoryId(categoryId);
        db.getArticles().insertArticle(product);
        return product;
    }

    private Category category(String name) {
        Category category = new Category();
        category.setName(name);
        category.setNameSearch(name.toLowerCase());
        db.getCategories().insertCategory(category);
        return category;
    }

    private ShoppingItem item(Purchase2 list, String name, int order, boolean bought) {
        ShoppingItem item = new ShoppingItem();
        item.setName(name);
        // Each item gets its own article of the same name as its owner, which names() reads.
        item.setOwner(article(name, 0));
        item.setTimeStamp(list.getId());
        item.setOrderIndex(order);
        item.setPurchased(bought);
        item.setFullName("");
        // The uid-prefixed owner uid is what deletePurchased reports and findItemByUidCloud looks
        // up.
        item.setOwnerUid("uid-" + name);
        item.setNameSearch(name.toLowerCase() + "-photo");
        db.getItems().insert(item);
        return item;
    }

    private Operation operation(String name, int kind) {
        Operation operation = new Operation();
        operation.setName(name);
        operation.setExt("jpg");
        operation.setOperation(kind);
        db.getSettings().insert(operation);
        return operation;
    }

    private int count(String sql) {
        // Reads the first column of the first row, so the SQL must return exactly one value.
        Cursor cursor = db.getDatabase().query(sql, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    private static void write(File file) {
        try {
            // Creates an empty file; only its existence is checked.
            new java.io.FileOutputStream(file).close();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    // The names the screens show: the first part of each row's name, from its item or its owner.
    private static String names(List<?> rows) {
        List<String> names = new ArrayList<>();
        for (Object row : rows) {
            // Every row is cast to ShoppingItem, so a list holding other types throws
            // ClassCastException.
            Object owner = ((ShoppingItem) row).getOwner();
            if (owner instanceof Category) names.add(((Category) owner).getNameParts()[0]);
            else if (owner instanceof Purchase2) names.add(((Purchase2) owner).getNameParts()[0]);
            else names.add(((Product) owner).getNameParts()[0]);
        }
        // Rendered with brackets and commas, matching the expected strings.
        return names.toString();
    }
}
