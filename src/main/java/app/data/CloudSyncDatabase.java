/*
 * Keeps a local SQLite store of shopping lists, their items, articles, categories, ratings, users
 * and localized names, and mirrors writes into a Firebase Realtime Database tree. A caller calls
 * open() first, then writes through insertRow, updateRows and deleteRows. When sync is enabled,
 * each write also reaches pushToCloud or removeFromCloud. Those methods read the affected rows
 * back, swap local foreign ids for the referenced rows' uid values, and send one multi-path
 * updateChildren call under bases/<signed-in user uid>/<database uid preference>. SyncSchema fixes
 * the table order, whose index becomes part of every cloud key, and names the id columns that are
 * never uploaded. DatabaseHelper creates and migrates the schema by replaying numbered version
 * steps up to 16 inside a single transaction.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.minono.mylist.activities.AppContext;

import com.google.firebase.database.ServerValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudSyncDatabase {

    private final Context context;
    /**
     * Both helper and database stay null until open() runs, and every method that touches database
     * assumes open() has already been called.
     */
    private DatabaseHelper helper;
    private SQLiteDatabase database;
    /**
     * Starts false, so no write reaches the cloud until setSyncEnabled(true) is called.
     */
    private boolean syncEnabled;
    /**
     * Written into the uidSession child of every row that collectRows uploads, so it is null there
     * until setSessionId or setId is called.
     */
    private String sessionId;
//    Синхронизируемые таблицы и столбцы-ссылки, не отправляемые в облако
    private SyncSchema tables;

    public CloudSyncDatabase(final Context context) {
        this.context = context;
        this.tables = new SyncSchema();
    }


    /**
     * getWritableDatabase runs onCreate for a new file, or onUpgrade when the stored version is
     * below 16, so the first open after an update performs the whole migration before returning.
     */
    public void open() {
        helper = new DatabaseHelper(context, "mydb", null, DatabaseHelper.DATABASE_VERSION);
        database = helper.getWritableDatabase();
    }

    /**
     * Loops for as long as SQLite reports the database locked, so this call blocks the calling
     * thread until the lock clears. Each begin must be matched by endTransaction, and the work is
     * committed only if markTransactionSuccessful was called in between.
     */
    public void beginTransaction() {
        while(true) {
            try {
                // начинаем выполнение транзакции
                database.beginTransactionNonExclusive();
                return;
            } catch(SQLiteDatabaseLockedException sqliteE) {
                // база заблокирована — повторяем попытку
            }
        }
    }

    /**
     * Mutates the caller's ContentValues: for Article, Category and ShoppingList a "name" value
     * adds a lowercased nameSearch, and any "timeStamp" key is removed. A timeStamp key also turns
     * this into a local-only write with no cloud push. The returned id is -1 when the insert
     * fails; the push then selects "_id = -1", matches nothing, and sends nothing.
     */
    public long insertRow(String table, ContentValues values) {
        // вставляем запись и получаем ее ID
        if (values.containsKey("name") && (table.equals("Article") || table.equals("Category") || table.equals("ShoppingList")))
            values.put("nameSearch", values.getAsString("name").toLowerCase());
        boolean noUpdateCloud = false;
        if (values.containsKey("timeStamp")) {
            noUpdateCloud = true;
            values.remove("timeStamp");
        }
        long rowID = database.insert(table, null, values);
        if (isSyncEnabled() && !noUpdateCloud) {
            // Runs after the insert because pushToCloud reads the new row back from SQLite. The id
            // filter is table-qualified because the push queries join other tables that also have
            // an _id column.
            pushToCloud(table, table + "._id = " + rowID, null);
        }
        return rowID;
    }

    /**
     * Applies the same nameSearch and timeStamp handling as insertRow. The same where and
     * whereArgs are reused to reselect rows for the push, and those push queries join tables that
     * share column names such as _id and uid. A bare "_id = ?" would therefore be ambiguous there,
     * so where should qualify columns with the table name.
     */
    public void updateRows(String table, ContentValues values, String where, String[] whereArgs) {
        if (values.containsKey("name") && (table.equals("Article") || table.equals("Category") || table.equals("ShoppingList")))
            values.put("nameSearch", values.getAsString("name").toLowerCase());
        boolean noUpdateCloud = false;
        if (values.containsKey("timeStamp")) {
            noUpdateCloud = true;
            values.remove("timeStamp");
        }
        database.update(table, values, where, whereArgs);
        if (isSyncEnabled() && !noUpdateCloud) {
            // The push runs after the update so the uploaded values are the new ones. An update
            // that changes a column named in where will reselect a different set of rows for
            // upload.
            pushToCloud(table, where, whereArgs);
        }
    }

    /**
     * Returns at once for a table that SyncSchema does not list. Otherwise it builds the whole
     * upload in childUpdates through a table-specific query and collectRows, and sends it in one
     * call. If the map is empty, the database preference is "0", or no user is signed in, the data
     * is dropped without a retry.
     */
    private void pushToCloud(String table, String where, String[] whereArgs) {

        int indexTable = tables.indexOfTable(table);
        if (indexTable < 0) return;
        // Maps each cloud path, relative to the database node, to the value that will be written
        // there.
        Map childUpdates = new HashMap();
        Cursor cursor = null;
        switch (table) {
            case "RateArticle":
                // The inner join adds the article's uid as uidArticle, so a rating whose idArticle
                // matches no Article row is never uploaded.
                cursor = query("SELECT a.uid uidArticle, RateArticle.* FROM RateArticle, Article a " +
                                "WHERE RateArticle.idArticle = a._id " + (where != null ? "AND " + where : ""),
                        where != null ? whereArgs: null);
                collectRows(cursor, table, childUpdates);
                cursor.close();
                break;
            case "ShoppingList":
                // Inner joins with NameLocale and RecipeLocale, so a list whose idNameLocale or
                // idRecipeLocale matches no row is not uploaded.
                cursor = query("SELECT ShoppingList.*, rl.uid uidRecipeLocale, nl.uid uidNameLocale " +
                                "FROM ShoppingList, NameLocale nl, RecipeLocale rl " +
                                "WHERE ShoppingList.idNameLocale = nl._id AND ShoppingList.idRecipeLocale = rl._id " +
                                (where != null ? "AND " + where : ""),
                        where != null ? whereArgs: null);
                collectRows(cursor, table, childUpdates);
                cursor.close();
                break;
            case "User":
                cursor = query("SELECT * FROM User " + (where != null ? "WHERE " + where : ""),
                        where != null ? whereArgs: null);
                collectRows(cursor, table, childUpdates);
                cursor.close();
                break;
            case "Category":
                // Adds the name row's uid as uidNameLocale, which stands in for the idNameLocale
                // column that collectRows drops.
                cursor = query("SELECT Category.*, nl.uid uidNameLocale FROM Category, NameLocale nl WHERE Category.idNameLocale = nl._id " +
                        (where != null ? "AND " + where : ""), where != null ? whereArgs: null);
                collectRows(cursor, table, childUpdates);
                cursor.close();
                break;
            case "Article":
                // Two queries are needed because the inner join with Category drops articles whose
                // idCategory is 0. The second query picks those articles up and sends a literal 0
                // as uidCategory. Both queries add their rows to the same map.
                cursor = query("SELECT nl.uid uidNameLocale, c.uid uidCategory, Article.* FROM Article, Category c, NameLocale nl WHERE Article.idNameLocale = nl._id AND Article.idCategory = c._id " +
                        (where == null ? "" : "AND " + where), where == null ? null : whereArgs);
                collectRows(cursor, table, childUpdates);
                cursor.close();
                cursor = query("SELECT nl.uid uidNameLocale, 0 uidCategory, Article.* FROM Article, NameLocale nl WHERE Article.idNameLocale = nl._id AND Article.idCategory = 0 " +
                        (where != null ? "AND " + where : ""), where != null ? whereArgs: null);
                collectRows(cursor, table, childUpdates);
                cursor.close();
                break;
            case "NameLocale":
                cursor = query("SELECT * FROM NameLocale " + (where != null ? "WHERE " + where : ""),
                        where != null ? whereArgs: null);
                collectRows(cursor, table, childUpdates);
                cursor.close();
                break;
            case "RecipeLocale":
                cursor = query("SELECT * FROM RecipeLocale " + (where != null ? "WHERE " + where : ""),
                    where != null ? whereArgs: null);
                collectRows(cursor, table, childUpdates);
                cursor.close();
                break;
            case "ItemShoppingList":
                // The left joins turn local list ids into uids. uidShoppingList comes from
                // idShoppingList, and uidOwnerShoppingList comes from idOwnerShoppingList, with -1
                // carried through unchanged and a missing match becoming 0 through ifNull. For
                // example, an item on list _id 3 with idOwnerShoppingList -1 uploads list 3's uid
                // and -1, while an owner id of 0 uploads 0. Items with idShoppingList 0 or below
                // are never uploaded.
                cursor = query("SELECT a.uid uidArticle, ItemShoppingList.*, ifNull(ow.uidOwnerShoppingList, 0) uidOwnerShoppingList, ifNull(ow1.uidShoppingList, 0) uidShoppingList " +
                                "FROM ItemShoppingList, Article a " +
                                "LEFT JOIN " +
                                "(      SELECT ItemShoppingList._id, sl2.uid uidShoppingList      FROM ItemShoppingList, ShoppingList sl2      WHERE ItemShoppingList.idShoppingList = sl2._id      ) ow1 " +
                                "     ON ItemShoppingList._id = ow1._id " +
                                "LEFT JOIN " +
                                "(      SELECT ItemShoppingList._id, sl1.uid uidOwnerShoppingList      FROM ItemShoppingList, ShoppingList sl1      WHERE ItemShoppingList.idOwnerShoppingList = sl1._id      UNION ALL      SELECT ItemShoppingList._id, -1 uidOwnerShoppingList      FROM ItemShoppingList      WHERE ItemShoppingList.idOwnerShoppingList = -1      ) ow " +
                                "     ON ItemShoppingList._id = ow._id " +
                                "WHERE ItemShoppingList.idShoppingList > 0 AND ItemShoppingList.idArticle = a._id " +
                                (where != null ? "AND " + where : ""),
                        where != null ? whereArgs: null);
                collectRows(cursor, table, childUpdates);
                cursor.close();
                break;
        }


        FirebaseAuth mFirebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mFirebaseAuth.getCurrentUser();
        String uidDataBase = AppContext.ThemePrefs.getStringPref(2131886667, "0");
        // The preference read with the default "0" names the cloud database node, and "0" means
        // none is set. updateChildren writes every path in the map together, and no completion
        // listener is attached, so a failed write is not reported here.
        if (childUpdates.size() > 0 && !uidDataBase.equals("0") && currentUser != null)
            FirebaseDatabase.getInstance().getReference()
                    .child("bases").child(currentUser.getUid()).child(uidDataBase)
                    .updateChildren(childUpdates);

    }

    /**
     * Each selected row must include a "uid" column, which becomes part of its cloud key. For
     * example, a Category row with uid "c1" and color 5 produces "data/3:Category:c1/color" mapped
     * to 5, plus its timeStamp, uidDataBase and uidSession children, and "dataUids/3:Category:c1"
     * mapped to true. The 3 is Category's position in SyncSchema.
     */
    public void collectRows(Cursor cursor, String table, Map childUpdates) {
        String uid;
        // One ContentValues object is reused for every row. Each row from the same query has the
        // same columns, so cursorRowToContentValues overwrites every key each time.
        ContentValues row = new ContentValues();
        if (cursor.moveToFirst()) {
            do {
                uid = cursor.getString(cursor.getColumnIndex("uid"));
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                for (Map.Entry<String, Object> column : row.valueSet()) {
                    // A null column is not sent at all, so setting a value to null locally leaves
                    // the cloud copy of that field unchanged.
                    if (column.getValue() == null) continue;
                    String key = column.getKey();
                    if (key.toString().equals("_id")) continue;
                    // Drops local foreign-id columns. The joined uid aliases such as uidArticle or
                    // uidNameLocale carry those references instead.
                    if (tables.isSyncColumn(key)) continue;
                    Object value = column.getValue();
                    childUpdates.put("data/" + tables.indexOfTable(table) + ":" + table + ":" +
                                    uid + "/" + key, value);
                }
                // ServerValue.TIMESTAMP is resolved by the Firebase server when the write lands,
                // not taken from the device clock.
                childUpdates.put("data/" + tables.indexOfTable(table) + ":" + table + ":" +
                        uid + "/timeStamp", ServerValue.TIMESTAMP);
                childUpdates.put("data/" + tables.indexOfTable(table) + ":" + table + ":" +
                                uid + "/uidDataBase",
                        AppContext.ThemePrefs.getStringPref(2131886667, "0"));
                childUpdates.put("data/" + tables.indexOfTable(table) + ":" + table + ":" +
                                uid + "/uidSession",
                        sessionId);
                childUpdates.put("dataUids/" + tables.indexOfTable(table) + ":" + table + ":" +
                                uid, true);
            } while (cursor.moveToNext());
        }
    }

    /**
     * Reads the uids of the matching rows, so it must run while those rows still exist locally.
     * Mapping a path to null in updateChildren deletes it, which removes both the row's data node
     * and its dataUids flag. Unlike pushToCloud, where is applied to the bare table with no joins.
     */
    private void removeFromCloud(String table, String where, String[] whereArgs) {
        int indexTable = tables.indexOfTable(table);
        if (indexTable < 0) return;
        FirebaseAuth mFirebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mFirebaseAuth.getCurrentUser();
        String uidDataBase = AppContext.ThemePrefs.getStringPref(2131886667, "0");
        Map childUpdates = new HashMap();
        Cursor cursor = query("SELECT uid FROM " + table + (where == null ? "" : " WHERE " + where),
                where == null ? null : whereArgs);
        if (cursor.moveToFirst()) {
            do {
                childUpdates.put("data/" + tables.indexOfTable(table) + ":" + table + ":" +
                                cursor.getString(cursor.getColumnIndex("uid")), null);
                childUpdates.put("dataUids/" + tables.indexOfTable(table) + ":" + table + ":" +
                        cursor.getString(cursor.getColumnIndex("uid")), null);
            } while (cursor.moveToNext());
        }
        cursor.close();
        if (childUpdates.size() > 0 && !uidDataBase.equals("0") && currentUser != null)
            FirebaseDatabase.getInstance().getReference()
                .child("bases").child(currentUser.getUid()).child(uidDataBase)
                .updateChildren(childUpdates);
    }

    /**
     * The cloud removal comes before the local delete because removeFromCloud finds the uids by
     * querying the rows that are about to be deleted.
     */
    public void deleteRows(String table, String where, String[] whereArgs) {
        if (isSyncEnabled()) {
            removeFromCloud(table, where, whereArgs);
        }
        database.delete(table, where, whereArgs);

    }

    /**
     * Returns -1 when no row has this uid. If several rows share it, the first row SQLite returns
     * is used.
     */
    public long findIdByUid(String table, String uid) {
        Cursor cursor = query("SELECT _id FROM " + table + " WHERE uid = ?", new String[]{uid});
        long id;
        if (cursor.moveToFirst()) {
            id = cursor.getLong(cursor.getColumnIndex("_id"));
            cursor.close();
        } else {
            cursor.close();
            id = -1L;
        }
        return id;
    }

    /**
     * Affects only later writes. Rows already written while sync was off are not uploaded
     * retroactively.
     */
    public void setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }

    /**
     * Commits if markTransactionSuccessful was called since the matching begin, and rolls back
     * otherwise.
     */
    public void endTransaction() {
        database.endTransaction();
    }

    public void markTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Closing the helper also closes the database it opened, so isOpen() reports false afterwards
     * even though the field is still set.
     */
    public void close() {
        if (helper != null) helper.close();
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor query(String sql, String[] selectionArgs) {
        // Passes selectionArgs straight to rawQuery, so values bind to the "?" placeholders in sql
        // in the order given.
        return database.rawQuery(sql, selectionArgs);
    }

    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    /**
     * Looks up table and column names by their position in plain lists. A table's index in
     * tableNames is written into every cloud key for its rows.
     */
    class SyncSchema {
        private ArrayList tableNames = new ArrayList();
        private ArrayList syncColumns = new ArrayList();

        public SyncSchema() {
//            порядок важен: индекс таблицы входит в ключи облака
            tableNames.add("NameLocale");
            tableNames.add("RecipeLocale");
            tableNames.add("ShoppingList");
            tableNames.add("Category");
            tableNames.add("Article");
            tableNames.add("RateArticle");
            tableNames.add("ItemShoppingList");
            tableNames.add("User");
            // These columns hold local row ids, so collectRows skips them in every synced table by
            // name alone. A column such as idUnit in ItemShoppingList is not listed here, so it is
            // uploaded.
            syncColumns.add("idNameLocale");
            syncColumns.add("idCategory");
            syncColumns.add("idArticle");
            syncColumns.add("idRecipeLocale");
            syncColumns.add("idOwnerShoppingList");
            syncColumns.add("idShoppingList");
        }
        /**
         * Returns -1 for an unknown table, and both cloud methods return early on that value.
         */
        public int indexOfTable(String table) {
            return tableNames.indexOf(table);
        }

        public boolean isSyncColumn(String column) {
            return syncColumns.indexOf(column) >= 0;
        }
    }

    private class DatabaseHelper extends SQLiteOpenHelper {
        Context context;
        /**
         * Raising this number needs a matching new "oldVersion < N" block in upgradeSchema,
         * because only those blocks change the schema.
         */
        private static final int DATABASE_VERSION = 16;

        public DatabaseHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            this.context = context;
        }

        /**
         * A cumulative ladder: each block runs when the stored version is below its number. A
         * database at version 9, for example, runs the steps for 10 through 16 in order. onCreate
         * passes 0, so a new file runs every step. newVersion is not read.
         */
        private void upgradeSchema(SQLiteDatabase db, int oldVersion, int newVersion) {
            String langDefault;
            db.beginTransaction();

            if (oldVersion < 1) {
                String sql = "create table if not exists Article ( _id integer primary key, idNameLocale integer not null default 0, idCategory integer not null default 0,"
                        + " uid text "
                        + ", lastQuantity real not null default 0, lastPrice real not null default 0, iconName text )";
                // запускаем создание таблицы
                db.execSQL(sql);
                sql = "create table if not exists Category ( _id integer primary key, idNameLocale integer not null default 0,"
                        + " uid text "
                        + ", iconName text, color integer not null default 0 )";
                // запускаем создание таблицы
                db.execSQL(sql);

                sql = "create table if not exists ShoppingList ( _id integer primary key, idNameLocale integer not null default 0,"
                        + " uid text "
                        + ", iconName text )";
                db.execSQL(sql);

                sql = "create table if not exists ItemShoppingList ( _id integer primary key, idArticle integer not null default 0, idShoppingList integer not null default 0,"
                        + " isPurchased integer not null default 0, quantity real not null default 0, price real not null default 0"
                        + ", uid text )";
                db.execSQL(sql);

                sql = "create table if not exists NameLocale ( _id integer primary key,"
                        + " uid text "
                        + ", ru text, ruSearch text, uk text, ukSearch text, en text, enSearch text )";
                db.execSQL(sql);
            }
            if (oldVersion < 2) {
                String sql = "alter table Article add column rate integer not null default 0;";
                db.execSQL(sql);
                sql = "create table if not exists RateArticle ( _id integer primary key,"
                        + " uidArticle text "
                        + ", dateUsing integer, uid text )";
                // запускаем создание таблицы
                db.execSQL(sql);
            }
            if (oldVersion < 3) {
                String sql = "alter table Article add column favorite integer not null default 0;";
                db.execSQL(sql);
            }
            if (oldVersion < 4) {
                String sql = "alter table Category add column user_order integer not null default 0;";
                db.execSQL(sql);
                // Only ru and uk have their own name columns at this point. Every other locale
                // falls back to en, so "de", for example, sorts by the English names.
                langDefault = Locale.getDefault().getLanguage();
                if (!langDefault.equals("ru") && !langDefault.equals("uk"))
                    langDefault = "en";

                // Aliases the chosen language columns as name and nameSearch so the ORDER BY below
                // can sort on nameSearch.
                String fieldsQueryLocale = " NameLocale." + langDefault + " name, NameLocale." + langDefault + "Search nameSearch ";
                // Заполняем user_order для категорий
                Cursor cur = db.rawQuery("SELECT Category.*, " + fieldsQueryLocale +
                        " FROM Category, NameLocale WHERE Category.idNameLocale = NameLocale._id " +
                        "ORDER BY nameSearch COLLATE LOCALIZED", null);

                ContentValues cv = new ContentValues();
                long rowIDArticle;
                int count = 1;
                // Gives categories user_order values 1, 2, 3, and so on, in localized name order.
                if (cur.moveToFirst()) {
                    do {
                        cv.put("user_order", count++);
                        db.update("Category", cv, "_id = " + cur.getString(cur
                                .getColumnIndex("_id")), null);

                    } while (cur.moveToNext());
                }
                cur.close();

                sql = "alter table ShoppingList add column user_order integer not null default 0;";
                db.execSQL(sql);

                // Заполняем user_order для списков покупок
                cur = db.rawQuery("SELECT _id FROM ShoppingList", null);
                cv = new ContentValues();
                if (cur.moveToFirst()) {
                    count = 1;
                    do {
                        cv.put("user_order", count++);
                        db.update("ShoppingList", cv, "_id = " + cur.getString(cur
                                .getColumnIndex("_id")), null);

                    } while (cur.moveToNext());
                }
                cur.close();
                // Переносим статистику по продуктам
                db.execSQL("alter table RateArticle rename to RateArticleTemp");

                sql = "create table if not exists RateArticle ( _id integer primary key," +
                        " idArticle integer not null default 0, rate integer not null default 0" +
                        ", dateUsing integer, uid text )";
                // запускаем создание таблицы
                db.execSQL(sql);
                cv = new ContentValues();
                cur = db.rawQuery("SELECT * FROM RateArticleTemp", null);
                Calendar cal = new GregorianCalendar(), cud = new GregorianCalendar();
                if (cur.moveToFirst()) {
                    do {
                        Cursor curart = db.rawQuery("select _id from Article where uid = '" +
                                    cur.getString(cur.getColumnIndex("uidArticle")) + "'", null);
                        // An old rating whose uidArticle matches no article is skipped and is lost
                        // when the temporary table is dropped.
                        if (curart.moveToFirst()) {
                            rowIDArticle = curart.getLong(curart.getColumnIndex("_id"));
                        } else {
                            curart.close();
                            continue;
                        }
                        curart.close();
                        cal.setTimeInMillis(cur.getLong(cur.getColumnIndex("dateUsing")));
                        cud.setTimeInMillis(0);
                        // cud keeps the time-of-day fields of epoch 0 and takes only year, month
                        // and day from cal. As a result, every use on the same local calendar day
                        // maps to one dateUsing value.
                        cud.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                        cv.put("idArticle", rowIDArticle);
                        cv.put("dateUsing", cud.getTimeInMillis());
                        cv.put("uid", cur.getString(cur.getColumnIndex("uid")));
                        Cursor curRate = db.rawQuery("SELECT _id, rate FROM RateArticle" +
                                " WHERE idArticle = "+ rowIDArticle + " AND dateUsing = " + cud.getTimeInMillis(), null);
                        // Two old rows for the same article on the same day become one row with
                        // rate 2. The update also overwrites uid, so the merged row keeps the uid
                        // of the last old row folded into it.
                        if (curRate.moveToFirst()) {
                            cv.put("rate", curRate.getLong(curRate.getColumnIndex("rate")) + 1);
                            db.update("RateArticle", cv, "_id = " + curRate.getString(curRate
                                    .getColumnIndex("_id")), null);
                        } else {
                            cv.put("rate", 1);
                            db.insert("RateArticle", null, cv);
                        }
                        curRate.close();
                    } while (cur.moveToNext());
                }
                cur.close();
                db.execSQL("drop table RateArticleTemp");

                // Removes NameLocale rows that no Article, Category or ShoppingList references
                // through idNameLocale.
                boolean deleteItem;
                cur = db.rawQuery("SELECT _id FROM NameLocale", null);
                if (cur.moveToFirst()) {
                    do {
                        deleteItem = true;
                        long idNameLocale = cur.getLong(cur.getColumnIndex("_id"));
                        Cursor curArt = db.rawQuery("SELECT _id FROM Article WHERE idNameLocale = " + idNameLocale, null);
                        if (curArt.moveToFirst())
                        {
                            deleteItem = false;
                            curArt.close();
                        } else {
                            curArt.close();
                            curArt = db.rawQuery("SELECT _id FROM Category WHERE idNameLocale = " + idNameLocale, null);
                            if (curArt.moveToFirst())
                            {
                                deleteItem = false;
                                curArt.close();
                            } else {
                                curArt.close();
                                curArt = db.rawQuery("SELECT _id FROM ShoppingList WHERE idNameLocale = " + idNameLocale, null);
                                if (curArt.moveToFirst())
                                {
                                    deleteItem = false;
                                    curArt.close();
                                } else {
                                    curArt.close();
                                }
                            }
                        }
                        if (deleteItem) {
                            db.delete("NameLocale", "_id = " + idNameLocale, null);
                        }
                    } while (cur.moveToNext());
                }
                cur.close();

            }

            // Renumbers user_order as 1 to n while keeping the current order, which closes gaps
            // and ties. For example, values 2, 5 and 9 become 1, 2 and 3.
            if (oldVersion < 5) {

                // Заполняем user_order для категорий
                Cursor cur = db.rawQuery("SELECT _id FROM Category ORDER BY user_order ", null);

                ContentValues cv = new ContentValues();
                int count;
                if (cur.moveToFirst()) {
                    count = 1;
                    do {
                        cv.put("user_order", count++);
                        db.update("Category", cv, "_id = " + cur.getString(cur
                                .getColumnIndex("_id")), null);

                    } while (cur.moveToNext());
                }
                cur.close();

                // Заполняем user_order для списков покупок
                cur = db.rawQuery("SELECT _id FROM ShoppingList ORDER BY user_order ", null);
                cv = new ContentValues();
                if (cur.moveToFirst()) {
                    count = 1;
                    do {
                        cv.put("user_order", count++);
                        db.update("ShoppingList", cv, "_id = " + cur.getString(cur
                                .getColumnIndex("_id")), null);

                    } while (cur.moveToNext());
                }
                cur.close();

                String sql = "alter table Article add column lastIdUnit integer not null default 0;";
                db.execSQL(sql);
                sql = "alter table ShoppingList add column idRecipeLocale integer not null default 0;";
                db.execSQL(sql);
                sql = "create table if not exists RecipeLocale ( _id integer primary key,"
                        + " uid text "
                        + ", ru text, uk text, en text )";
                db.execSQL(sql);
                // Every list reader joins RecipeLocale, so each list made before this version gets
                // an empty recipe row, as insertShoppingList gives new lists.
                cur = db.rawQuery("SELECT _id FROM ShoppingList", null);
                if (cur.moveToFirst()) {
                    do {
                        cv = new ContentValues();
                        cv.put("uid", UUID.randomUUID().toString());
                        cv.put("ru", "");
                        cv.put("uk", "");
                        cv.put("en", "");
                        long idRecipeLocale = db.insert("RecipeLocale", null, cv);
                        cv = new ContentValues();
                        cv.put("idRecipeLocale", idRecipeLocale);
                        db.update("ShoppingList", cv, "_id = ?", new String[]{cur.getString(0)});
                    } while (cur.moveToNext());
                }
                cur.close();
            }
            // Для версии 6 добавляем облачные поля и таблицу User
            if (oldVersion < 6) {
                String sql = "alter table ItemShoppingList add column uidCloud text;";
                db.execSQL(sql);
                sql = "alter table ItemShoppingList add column iconNameCloud text;";
                db.execSQL(sql);
                sql = "alter table Article add column uidOwner text;";
                db.execSQL(sql);
                sql = "alter table Category add column uidOwner text;";
                db.execSQL(sql);
                sql = "create table if not exists User"
                        + " ( _id integer primary key, uid text, name text, email text )";
                db.execSQL(sql);
            }
            // Добавляем владельца списка для версии 7
            if (oldVersion < 7) {
                String sql = "alter table ItemShoppingList add column idOwnerShoppingList integer not null default 0;";
                db.execSQL(sql);
                sql = "alter table ItemShoppingList add column ownerListNameCloud text;";
                db.execSQL(sql);
             }
            // Для версии 8 пересчитываем uid пользователей и владельцев
            if (oldVersion < 8) {
                // One ContentValues object is reused for every row, and each put replaces the
                // previous row's value before the update.
                ContentValues cv = new ContentValues();
                Cursor cur = db.rawQuery("SELECT * FROM User", null);
                if (cur.moveToFirst()) {
                    do {
                        cv.put("uid", AppContext.sha256(cur.getString(cur
                                .getColumnIndex("uid"))));
                        db.update("User", cv, "_id = " + cur.getString(cur
                                .getColumnIndex("_id")), null);
                    } while (cur.moveToNext());
                }
                cur.close();

                cv = new ContentValues();
                cur = db.rawQuery("SELECT * FROM Article", null);
                if (cur.moveToFirst()) {
                    do {
                        cv.put("uidOwner", AppContext.sha256(cur.getString(cur
                                .getColumnIndex("uidOwner"))));
                        db.update("Article", cv, "_id = " + cur.getString(cur
                                .getColumnIndex("_id")), null);
                    } while (cur.moveToNext());
                }
                cur.close();

                cv = new ContentValues();
                cur = db.rawQuery("SELECT * FROM Category", null);
                if (cur.moveToFirst()) {
                    do {
                        cv.put("uidOwner", AppContext.sha256(cur.getString(cur
                                .getColumnIndex("uidOwner"))));
                        db.update("Category", cv, "_id = " + cur.getString(cur
                                .getColumnIndex("_id")), null);
                    } while (cur.moveToNext());
                }
                cur.close();
            }

            // Для версии 9 добавляем дату покупки
            if (oldVersion < 9) {
                String sql = "alter table ItemShoppingList add column datePurchase integer not null default 0;";
                db.execSQL(sql);
            }

            // Для версии 10 добавляем дату покупки и тип списка покупок
            if (oldVersion < 10) {
                String sql = "alter table ShoppingList add column datePurchase integer not null default 0;";
                db.execSQL(sql);
                sql = "alter table ShoppingList add column type integer not null default 0;";
                db.execSQL(sql);
                ContentValues cv = new ContentValues();
                cv.put("type", 1);
                // Every list that existed before this step gets type 1, while lists created later
                // start from the column default of 0.
                db.update("ShoppingList", cv, null, null);
            }

            // Для версии 11 добавляем пользовательское название единицы для товара
            if (oldVersion < 11) {
                String sql = "alter table Article add column userUnitName text;";
                db.execSQL(sql);
            }

            // Для версии 12 добавляем таблицу UploadFile
            if (oldVersion < 12) {
                String sql = "create table if not exists UploadFile ( _id integer primary key," +
                        " name text, ext text, operation integer not null default 0)";
                db.execSQL(sql);
            }

            // Для версии 13 добавляем единицу в покупку и облачное имя
            if (oldVersion < 13) {
                String sql = "alter table ItemShoppingList add column idUnit integer not null default 0;";
                db.execSQL(sql);
                sql = "alter table ItemShoppingList add column userUnitName text not null default '';";
                db.execSQL(sql);
                sql = "alter table ItemShoppingList add column nameCloud text not null default '';";
                db.execSQL(sql);
                sql = "alter table ShoppingList add column timeStampList integer not null default 0;";
                db.execSQL(sql);
            }
            // Для версии 14 Добавляем локализацию для недостающих языков
            if (oldVersion < 14) {
                String sql = "alter table NameLocale add column de text not null default '';";
                db.execSQL(sql);
                sql = "alter table NameLocale add column deSearch text not null default '';";
                db.execSQL(sql);
                sql = "alter table NameLocale add column es text not null default '';";
                db.execSQL(sql);
                sql = "alter table NameLocale add column esSearch text not null default '';";
                db.execSQL(sql);
                sql = "alter table NameLocale add column fr text not null default '';";
                db.execSQL(sql);
                sql = "alter table NameLocale add column frSearch text not null default '';";
                db.execSQL(sql);
                sql = "alter table NameLocale add column it text not null default '';";
                db.execSQL(sql);
                sql = "alter table NameLocale add column itSearch text not null default '';";
                db.execSQL(sql);
                sql = "alter table NameLocale add column nl text not null default '';";
                db.execSQL(sql);
                sql = "alter table NameLocale add column nlSearch text not null default '';";
                db.execSQL(sql);
                sql = "alter table NameLocale add column pl text not null default '';";
                db.execSQL(sql);
                sql = "alter table NameLocale add column plSearch text not null default '';";
                db.execSQL(sql);
                sql = "alter table NameLocale add column pt text not null default '';";
                db.execSQL(sql);
                sql = "alter table NameLocale add column ptSearch text not null default '';";
                db.execSQL(sql);
                sql = "alter table NameLocale add column ro text not null default '';";
                db.execSQL(sql);
                sql = "alter table NameLocale add column roSearch text not null default '';";
                db.execSQL(sql);

                sql = "alter table RecipeLocale add column de text not null default '';";
                db.execSQL(sql);
                sql = "alter table RecipeLocale add column es text not null default '';";
                db.execSQL(sql);
                sql = "alter table RecipeLocale add column fr text not null default '';";
                db.execSQL(sql);
                sql = "alter table RecipeLocale add column it text not null default '';";
                db.execSQL(sql);
                sql = "alter table RecipeLocale add column nl text not null default '';";
                db.execSQL(sql);
                sql = "alter table RecipeLocale add column pl text not null default '';";
                db.execSQL(sql);
                sql = "alter table RecipeLocale add column pt text not null default '';";
                db.execSQL(sql);
                sql = "alter table RecipeLocale add column ro text not null default '';";
                db.execSQL(sql);

                // Fills each new language column from this JSON, looked up by the row's English
                // name.
                JSONObject articles = AppContext.getInstance().getArticles();

                ContentValues cv = new ContentValues();
                Cursor cur = db.rawQuery("SELECT _id, en, enSearch FROM NameLocale", null);
                if (cur.moveToFirst()) {
                    do {
                        String enName = cur.getString(cur.getColumnIndex("en"));
                        String enSearch = cur.getString(cur.getColumnIndex("enSearch"));
                        // Cleared for each row so that no translation from the previous name
                        // carries over.
                        cv.clear();
                        for (String lang : AppContext.getInstance().getResources().getStringArray(2130903042)) {
                            // These three languages already had columns before this step, so they
                            // are skipped.
                            if (lang.equals("en") || lang.equals("ru") || lang.equals("uk")) continue;
                            try {
                                cv.put(lang, articles.getJSONObject(enName).getString(lang));
                                cv.put(lang + "Search", articles.getJSONObject(enName).getString(lang).toLowerCase());
                            } catch (JSONException e) {
                                cv.put(lang, enName);
                                cv.put(lang + "Search", enSearch);
                            }
                        }
                        db.update("NameLocale", cv, "_id = " + cur.getString(cur.getColumnIndex("_id")), null);
                    } while (cur.moveToNext());
                }
                cur.close();

            }

            // Для версии 15 Добавляем налог
            if (oldVersion < 15) {
                String sql = "alter table Article add column salesTax real not null default 0;";
                db.execSQL(sql);
                sql = "alter table ItemShoppingList add column salesTax real not null default 0;";
                db.execSQL(sql);
            }


            // Для версии 16 добавляем порядок сортировки товаров в списке покупок
            if (oldVersion < 16) {
                String sql = "alter table ItemShoppingList add column user_order integer not null default 0;";
                db.execSQL(sql);
            }

            // All the steps above commit together, so a failure part way through commits none of
            // them.
            db.setTransactionSuccessful();
            db.endTransaction();
        }


        @Override
        public void onCreate(SQLiteDatabase db) {
            // Passes version 0 so every step runs, building the current schema from scratch.
            upgradeSchema(db, 0, DATABASE_VERSION);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Passes the version stored in the file so only the steps newer than it run.
            upgradeSchema(db, oldVersion, newVersion);
        }
    }


    // Another name for setSessionId.
    public void setId(String sessionId) {
        setSessionId(sessionId);
    }

    // Another name for getSessionId.
    public String getId() {
        // Returns null until setSessionId or setId has been called.
        return getSessionId();
    }

    // Another name for isSyncEnabled.
    public boolean isEnabled() {
        return isSyncEnabled();
    }

    // Another name for isSyncEnabled: the backup and restore menus offer stopping the sync at the
    // entry that the drawer labels by it.
    public boolean isEmpty() {
        return isSyncEnabled();
    }
}
