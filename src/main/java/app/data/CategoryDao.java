/*
 * Reads and writes categories in the shared database. Each Category row points to a NameLocale row
 * that holds its name in one column per language. The read methods select the device language
 * column, falling back to "en", and left-join the User table for the owner's name and email. They
 * wrap each category, and in getCategoryItems also its articles, into ShoppingItem rows for list
 * display. Writes run inside a database transaction and keep user_order as the manual sort
 * position, and photo files named after iconName are removed only after the transaction commits.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;

import app.model.Category;
import app.model.Product;
import app.model.Purchase2;
import app.model.ShoppingItem;

import com.minono.mylist.R;
import com.minono.mylist.activities.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

public class CategoryDao
{

	/**
	 * The same connection that DataManager hands to the other DAOs; nothing in this class opens or
	 * closes it.
	 */
	private final CloudSyncDatabase mDatabase;

	/**
	 * Package-private, so only code in app.data, such as DataManager, can create one.
	 */
	CategoryDao(CloudSyncDatabase p_database)
	{
		mDatabase = p_database;
	}

	/**
	 * Returns null when no category has this id, or when its NameLocale row is missing, because
	 * the join on idNameLocale then drops the row.
	 */
	public Category getCategory(long p_id)
	{
		// The language falls back to "en" when the device code is not found in the joined text of
		// language_array: ["en","fr"] becomes "[en, fr]", so "de" falls back. The code then names
		// the NameLocale columns to read, for example "fr" and "frSearch".
		String t_language = Locale.getDefault().getLanguage();
		if (!Arrays.toString(AppContext.getInstance().getResources()
				.getStringArray(R.array.language_array)).contains(t_language)) t_language = "en";
		String t_selectName = " NameLocale." + t_language + " name, NameLocale." + t_language
				+ "Search nameSearch ";

		Cursor t_curvis = mDatabase.query(
				"SELECT Category.*, " + t_selectName + ", ifNull(ownerName, '') ownerName, "
						+ "ifNull(ownerEmail, '') ownerEmail "
						+ "FROM Category, NameLocale LEFT JOIN (SELECT uid ownerUid, name ownerName, "
						+ "email ownerEmail FROM User) u ON Category.uidOwner = u.ownerUid WHERE "
						+ "Category._id = ? AND Category.idNameLocale = NameLocale._id",
				new String[] { String.valueOf(p_id) });
		Category t_ret = null;
		if (t_curvis.moveToFirst())
		{
			t_ret = new Category(t_curvis);
			// The owner's name is stored in parentName and the email in shortName; both are ''
			// when no User row matches uidOwner.
			t_ret.setParentName(t_curvis.getString(t_curvis.getColumnIndex("ownerName")));
			t_ret.setShortName(t_curvis.getString(t_curvis.getColumnIndex("ownerEmail")));
		}
		t_curvis.close();

		return t_ret;
	}

	public Category findCategoryByName(String p_name)
	{
		// Strips a trailing "&&" marker and then matches both forms, so "Fruit&&" and "Fruit" each
		// look up nameSearch "fruit" or "fruit&&".
		p_name = p_name.replaceAll("&&$", "");
		String t_language = Locale.getDefault().getLanguage();
		if (!Arrays.toString(AppContext.getInstance().getResources()
				.getStringArray(R.array.language_array)).contains(t_language)) t_language = "en";
		String t_selectName = " NameLocale." + t_language + " name, NameLocale." + t_language
				+ "Search nameSearch ";

		Cursor t_curvis = mDatabase.query("SELECT Category.*, " + t_selectName
				+ " FROM Category, NameLocale WHERE "
				+ "Category.idNameLocale = NameLocale._id AND (nameSearch = ? OR nameSearch = ?)",
				new String[] { p_name.toLowerCase(), p_name.toLowerCase() + "&&" });
		Category t_ret = null;
		// Only the first matching row is used; the result is null when none match.
		if (t_curvis.moveToFirst()) t_ret = new Category(t_curvis);
		t_curvis.close();

		return t_ret;
	}

	public int countCustomIcons()
	{

		Cursor t_curcat = mDatabase
				.query("SELECT COUNT(*) FROM Category WHERE iconName NOT LIKE ?", new String[] { "icon%" });
		t_curcat.moveToFirst();
		int t_ic = t_curcat.getInt(0);
		t_curcat.close();

		return t_ic;
	}

	public int countCategories()
	{

		Cursor t_curcats = mDatabase.query("SELECT COUNT(*) FROM Category", null);
		t_curcats.moveToFirst();
		int t_ret = t_curcats.getInt(0);
		t_curcats.close();

		return t_ret;
	}

	/**
	 * Returns ShoppingItem wrappers whose owner is the Category and whose uid matches it, in the
	 * order given by p_iOrder.
	 */
	public ArrayList getCategories(int p_iOrder)
	{

		ArrayList<ShoppingItem> t_ret = new ArrayList<>();

		String t_language = Locale.getDefault().getLanguage();
		if (!Arrays.toString(AppContext.getInstance().getResources()
				.getStringArray(R.array.language_array)).contains(t_language)) t_language = "en";
		String t_selectName = " NameLocale." + t_language + " name, NameLocale." + t_language
				+ "Search nameSearch ";

		Cursor t_curcat = mDatabase.query(
				"SELECT Category.*, " + t_selectName + ", ifNull(ownerName, '') ownerName, "
						+ "ifNull(ownerEmail, '') ownerEmail "
						+ "FROM Category, NameLocale "
						+ "LEFT JOIN (SELECT uid ownerUid, name ownerName, email ownerEmail FROM User) u ON "
						+ "Category.uidOwner = u.ownerUid " + "WHERE Category.idNameLocale = NameLocale._id "
						+ (p_iOrder == 0 ? "ORDER BY _id DESC " : p_iOrder == 2 ? "ORDER BY nameSearch COLLATE LOCALIZED "
								: "ORDER BY user_order "), null);

		if (t_curcat.moveToFirst()) do
		{
			Category t_c = new Category(t_curcat);
			t_c.setParentName(t_curcat.getString(t_curcat.getColumnIndex("ownerName")));
			t_c.setShortName(t_curcat.getString(t_curcat.getColumnIndex("ownerEmail")));
			ShoppingItem t_iv = new ShoppingItem();
			t_iv.setUid(t_c.getUid());
			t_iv.setOwner(t_c);
			t_ret.add(t_iv);

		}
		while (t_curcat.moveToNext());

		t_curcat.close();
		return t_ret;
	}

	/**
	 * Builds one flat display list: an optional typed-in category, then each category that matches
	 * the search text, each followed by a header row and its articles when the category is
	 * expanded, then a "none" category for uncategorized articles. p_listShoppingListCategories
	 * holds the ids of the expanded categories.
	 */
	public ArrayList getCategoryItems(ArrayList p_listShoppingListCategories, Purchase2 p_purchase,
																		int p_iOrder, String p_sCatSearch)
	{
		ArrayList<ShoppingItem> t_ret = new ArrayList<>();

		String t_language = Locale.getDefault().getLanguage();
		if (!Arrays.toString(AppContext.getInstance().getResources()
				.getStringArray(R.array.language_array)).contains(t_language)) t_language = "en";
		String t_selectName = " NameLocale." + t_language + " name, NameLocale." + t_language
				+ "Search nameSearch ";

		// With no purchase the id is -1, and the article joins then match ItemShoppingList rows
		// whose idOwnerShoppingList is below 0 instead of equal to 0.
		long t_purchaseId = p_purchase == null ? -1 : p_purchase.getId();

		if (p_sCatSearch != null && !p_sCatSearch.isEmpty())
		{
			Cursor t_curcsrch = mDatabase.query(
					"SELECT Category.*, " + t_selectName + " FROM Category, NameLocale WHERE "
							+ "(nameSearch = ? OR nameSearch = ?) AND Category.idNameLocale = NameLocale._id",
					new String[] { p_sCatSearch.trim().toLowerCase(),
							p_sCatSearch.trim().toLowerCase() + "&&" });

			// When no category has exactly the typed name, a category built from the typed text,
			// with id AppContext.sentinelTime and empty owner fields, is put at the head of the
			// list.
			if (!t_curcsrch.moveToFirst())
			{
				Category t_cs = new Category();
				t_cs.setId(AppContext.sentinelTime);
				t_cs.setName(p_sCatSearch);
				t_cs.setNameSearch(p_sCatSearch.toLowerCase());
				t_cs.setParentName("");
				t_cs.setShortName("");
				ShoppingItem t_cviv = new ShoppingItem();
				t_cviv.setUid(t_cs.getUid());
				t_cviv.setOwner(t_cs);
				t_ret.add(t_cviv);

			}

			t_curcsrch.close();
		}

		// With search text the list keeps only names that contain it, so "app" matches both
		// "apple" and "grapes"; without search text there is no filter and no bind argument.
		Cursor t_curcat = mDatabase.query(
				"SELECT Category.*, " + t_selectName + ", ifNull(ownerName, '') ownerName, "
						+ "ifNull(ownerEmail, '') ownerEmail "
						+ "FROM Category, NameLocale "
						+ "LEFT JOIN (SELECT uid ownerUid, name ownerName, email ownerEmail FROM User) u ON "
						+ "Category.uidOwner = u.ownerUid " + "WHERE Category.idNameLocale = NameLocale._id "
						+ (p_sCatSearch != null && !p_sCatSearch.isEmpty() ? "AND nameSearch LIKE ? " : "")
						+ (p_iOrder == 0 ? "ORDER BY _id DESC " : p_iOrder == 2 ? "ORDER BY nameSearch COLLATE LOCALIZED "
								: "ORDER BY user_order "),
				p_sCatSearch != null && !p_sCatSearch.isEmpty()
						? new String[] { "%" + p_sCatSearch.trim().toLowerCase() + "%" } : null);

		if (t_curcat.moveToFirst()) do
		{
			Category t_c = new Category(t_curcat);
			t_c.setParentName(t_curcat.getString(t_curcat.getColumnIndex("ownerName")));
			t_c.setShortName(t_curcat.getString(t_curcat.getColumnIndex("ownerEmail")));
			ShoppingItem t_iv = new ShoppingItem();
			t_iv.setUid(t_c.getUid());
			t_iv.setOwner(t_c);
			t_ret.add(t_iv);

			if (p_listShoppingListCategories != null
					&& p_listShoppingListCategories.contains(t_c.getId()))
			{
				// Left-joins this category's articles with their ItemShoppingList row for the
				// purchase; the ifNull defaults give quantity 0, nameCloud '' and idShoppingList 0
				// when the article is not on the list.
				Cursor t_curart = mDatabase.query("SELECT Article.*, " + t_selectName + ", "
								+ "ifNull(isl.nameCloud, '') nameCloud, "
								+ "ifNull(isl.idShoppingList, 0) idShoppingList, "
								+ "ifNull(isl.quantity, 0) quantity, "
								+ "ifNull(ownerName, '') ownerName, ifNull(ownerEmail, '') ownerEmail "
								+ "FROM Article, NameLocale "
								+ "LEFT JOIN (SELECT idShoppingList, quantity, idArticle, nameCloud "
								+ "FROM ItemShoppingList WHERE idShoppingList = ? "
								+ (t_purchaseId < 0 ? " and idOwnerShoppingList < 0"
								: " and idOwnerShoppingList = 0") + ") isl "
								+ "ON Article._id = isl.idArticle "
								+ "LEFT JOIN (SELECT uid ownerUid, name ownerName, email ownerEmail FROM User) u ON "
								+ "Article.uidOwner = u.ownerUid " + "WHERE idCategory = ? "
								+ "AND Article.idNameLocale = NameLocale._id "
								+ "ORDER BY nameSearch COLLATE LOCALIZED",
						new String[] { String.valueOf(t_purchaseId), String.valueOf(t_c.getId()) });

				// A header row with id AppContext.sentinelTime and empty names goes before the
				// category's articles; it carries the category color in defaultQuantity, as do the
				// article rows below.
				Product t_avdisptop = new Product();
				t_avdisptop.setId(AppContext.sentinelTime);
				t_avdisptop.setOrder(1);
				t_avdisptop.setDefaultQuantity(t_c.getColor());
				t_avdisptop.setCategoryId(t_c.getId());
				t_avdisptop.setName("");
				t_avdisptop.setNameSearch("");
				t_avdisptop.setSortName("");
				t_avdisptop.setDescription("");
				ShoppingItem t_vdisptop = new ShoppingItem();
				t_vdisptop.setId(AppContext.sentinelTime);
				t_vdisptop.setUid(t_avdisptop.getUid());
				t_vdisptop.setOwner(t_avdisptop);
				t_ret.add(t_vdisptop);

				if (t_curart.moveToFirst()) do
				{
					Product t_av = new Product(t_curart);
					t_av.setOrder(1);
					t_av.setDefaultQuantity(t_c.getColor());
					// The owner's name and email are stored in sortName and description.
					t_av.setSortName(t_curart.getString(t_curart.getColumnIndex("ownerName")));
					t_av.setDescription(t_curart.getString(t_curart.getColumnIndex("ownerEmail")));
					ShoppingItem t_v = new ShoppingItem();
					t_v.setUid(t_av.getUid());
					t_v.setLastPrice(t_av.getLastPrice());
					t_v.setSalesTax(t_av.getSalesTax());
					t_v.setLastQuantity(t_curart.getDouble(t_curart.getColumnIndex("quantity")));
					t_v.setOwner(t_av);
					// idShoppingList -1 marks the item as in the cart, and a positive id such as 7
					// marks it hidden; 0, meaning no list row, sets neither.
					t_v.setInCart(t_curart.getInt(t_curart.getColumnIndex("idShoppingList")) == -1);
					t_v.setHidden(t_curart.getLong(t_curart.getColumnIndex("idShoppingList")) > 0);
					t_v.setUserUnitName(t_av.getUserUnitName());
					t_v.setUnitId(t_av.getLastIdUnit());
					t_v.setName(t_curart.getString(t_curart.getColumnIndex("nameCloud")));
					t_ret.add(t_v);

				}
				while (t_curart.moveToNext());

				t_curart.close();
			}
		}
		while (t_curcat.moveToNext());

		t_curcat.close();

		// Uncategorized articles have idCategory 0; this query does not apply the search filter.
		Cursor t_curart = mDatabase.query("SELECT Article.*, " + t_selectName + ", "
				+ "ifNull(isl.nameCloud, '') nameCloud, "
				+ "ifNull(isl.idShoppingList, 0) idShoppingList, "
				+ "ifNull(isl.quantity, 0) quantity, "
				+ "ifNull(ownerName, '') ownerName, ifNull(ownerEmail, '') ownerEmail "
				+ "FROM Article, NameLocale "
				+ "LEFT JOIN (SELECT idShoppingList, quantity, idArticle, nameCloud FROM ItemShoppingList "
				+ "WHERE idShoppingList = ? "
				+ (t_purchaseId < 0 ? " and idOwnerShoppingList < 0" : " and idOwnerShoppingList = 0")
				+ ") isl " + "ON Article._id = isl.idArticle "
				+ "LEFT JOIN (SELECT uid ownerUid, name ownerName, email ownerEmail FROM User) u ON "
				+ "Article.uidOwner = u.ownerUid " + "WHERE idCategory = 0 "
				+ "AND Article.idNameLocale = NameLocale._id " + "ORDER BY nameSearch COLLATE LOCALIZED",
				new String[] { String.valueOf(t_purchaseId) });
		// The "none" category row, with id 0, is added only when at least one uncategorized
		// article exists.
		if (t_curart.moveToFirst())
		{
			Category t_cnc = new Category();
			t_cnc.setName(AppContext.getInstance().getString(R.string.category_none));
			t_cnc.setId(0);
			t_cnc.setParentName("");
			t_cnc.setShortName("");
			ShoppingItem t_viv = new ShoppingItem();
			t_viv.setUid(t_cnc.getUid());
			t_viv.setOwner(t_cnc);
			t_ret.add(t_viv);
			// The cast boxes 0 as a Long, so this matches only when the list holds Long values.
			if (p_listShoppingListCategories != null && p_listShoppingListCategories.contains((long) 0))
			{
				Product t_avdispnc = new Product();
				t_avdispnc.setId(AppContext.sentinelTime);
				t_avdispnc.setOrder(1);
				t_avdispnc.setCategoryId(0);
				t_avdispnc.setName("");
				t_avdispnc.setNameSearch("");
				t_avdispnc.setSortName("");
				t_avdispnc.setDescription("");
				ShoppingItem t_vdnc = new ShoppingItem();
				t_vdnc.setId(AppContext.sentinelTime);
				t_vdnc.setUid(t_avdispnc.getUid());
				t_vdnc.setOwner(t_avdispnc);
				t_ret.add(t_vdnc);

				// The cursor is already on its first row from the check above, so a do loop reads
				// every row.
				do
				{
					Product t_av = new Product(t_curart);
					t_av.setOrder(1);
					t_av.setSortName(t_curart.getString(t_curart.getColumnIndex("ownerName")));
					t_av.setDescription(t_curart.getString(t_curart.getColumnIndex("ownerEmail")));
					ShoppingItem t_v = new ShoppingItem();
					t_v.setUid(t_av.getUid());
					t_v.setLastPrice(t_av.getLastPrice());
					t_v.setSalesTax(t_av.getSalesTax());
					t_v.setLastQuantity(t_curart.getDouble(t_curart.getColumnIndex("quantity")));
					t_v.setOwner(t_av);
					t_v.setInCart(t_curart.getInt(t_curart.getColumnIndex("idShoppingList")) == -1);
					t_v.setHidden(t_curart.getLong(t_curart.getColumnIndex("idShoppingList")) > 0);
					t_v.setUserUnitName(t_av.getUserUnitName());
					t_v.setUnitId(t_av.getLastIdUnit());
					t_v.setName(t_curart.getString(t_curart.getColumnIndex("nameCloud")));
					t_ret.add(t_v);

				}
				while (t_curart.moveToNext());
			}
		}

		t_curart.close();
		return t_ret;
	}

	/**
	 * Returns the ids of the category's articles joined by commas, for example "3,8,12", so that
	 * the caller can delete their photos; it returns "" for a null category or one with no
	 * articles.
	 */
	public String deleteCategory(Category p_category)
	{
		StringBuilder t_listArticlesToDeletePhoto = new StringBuilder();
		if (p_category == null) return t_listArticlesToDeletePhoto.toString();
		mDatabase.beginTransaction();
		ContentValues t_cvresetcat = new ContentValues();
		// The category's articles are kept and moved to category 0 rather than deleted.
		t_cvresetcat.put("idCategory", 0);
		mDatabase.deleteRows("NameLocale", "_id = " + p_category.getIdNameLocale(), null);

		Cursor t_curforphot = mDatabase.query(
				"SELECT _id FROM Article WHERE idCategory = " + p_category.getId(), null);
		if (t_curforphot.moveToFirst()) do
		{
			t_listArticlesToDeletePhoto.append(t_curforphot.getLong(t_curforphot.getColumnIndex("_id")));
			// isLast keeps a comma from trailing the final id.
			if (!t_curforphot.isLast()) t_listArticlesToDeletePhoto.append(",");
		}
		while (t_curforphot.moveToNext());

		t_curforphot.close();

		// Articles are reset before the Category row is deleted, all inside the one transaction.
		mDatabase.updateRows("Article", t_cvresetcat, "Article.idCategory = " + p_category.getId(),
				null);
		mDatabase.deleteRows("Category", "_id = " + p_category.getId(), null);

		mDatabase.markTransactionSuccessful();
		mDatabase.endTransaction();
		// The icon photo is deleted only after the transaction has ended.
		AppContext.deletePhoto(p_category.getIconName() + ".jpg");

		return t_listArticlesToDeletePhoto.toString();
	}

	/**
	 * Runs the same per-row steps as deleteCategory for every category in one transaction, then
	 * deletes all the collected icon photos at once.
	 */
	public void clearAllCategories()
	{

		mDatabase.beginTransaction();
		ArrayList<String> t_filesToDelete = new ArrayList<>();

		ContentValues t_cvresetcat = new ContentValues();
		t_cvresetcat.put("idCategory", 0);
		Cursor t_curcats = mDatabase.query("SELECT _id, idNameLocale, iconName FROM Category", null);
		if (t_curcats.moveToFirst()) do
		{
			long t_idCategory = t_curcats.getLong(t_curcats.getColumnIndex("_id"));
			long t_idNameLocale = t_curcats.getLong(t_curcats.getColumnIndex("idNameLocale"));
			// The file name is collected before the row is deleted, because the photos are removed
			// only after the commit.
			t_filesToDelete.add(t_curcats.getString(t_curcats.getColumnIndex("iconName")) + ".jpg");
			mDatabase.deleteRows("NameLocale", "_id = " + t_idNameLocale, null);
			mDatabase.updateRows("Article", t_cvresetcat, "Article.idCategory = " + t_idCategory, null);
			mDatabase.deleteRows("Category", "_id = " + t_idCategory, null);

		}
		while (t_curcats.moveToNext());
		t_curcats.close();

		mDatabase.markTransactionSuccessful();
		mDatabase.endTransaction();

		AppContext.deletePhotos(t_filesToDelete);
	}

	/**
	 * Rotates user_order over the inclusive range between the two positions. From 2 to 5, rows at
	 * 3, 4 and 5 become 3, 4, 5 in turn from 2, 3 and 4, and the row at 5 takes 2. From 5 to 2,
	 * the row at 2 takes 5 and the rows at 3, 4 and 5 each drop by one. Equal positions change
	 * nothing.
	 */
	public void moveCategory(int p_fromOrder, int p_toOrder)
	{
		mDatabase.beginTransaction();
		ContentValues t_cv = new ContentValues();
		Cursor t_curshift = mDatabase.query("SELECT _id, user_order FROM Category WHERE user_order >= "
				+ Math.min(p_fromOrder, p_toOrder) + " AND user_order <= " + Math.max(p_fromOrder,
				p_toOrder) + " ORDER BY user_order", null);
		if (p_fromOrder < p_toOrder)
		{
			if (t_curshift.moveToFirst()) do
			{
				// In ascending order the last row wraps around to p_fromOrder, and every other row
				// moves up by one.
				if (t_curshift.isLast()) t_cv.put("user_order", p_fromOrder);
				else t_cv.put("user_order", t_curshift.getInt(t_curshift.getColumnIndex("user_order")) + 1);
				mDatabase.updateRows("Category", t_cv,
						"Category._id = " + t_curshift.getString(t_curshift.getColumnIndex("_id")), null);
			}
			while (t_curshift.moveToNext());

		}
		else if (p_fromOrder > p_toOrder)
		{
			if (t_curshift.moveToFirst()) do
			{
				// The first row wraps around to p_fromOrder, and every later row moves down by
				// one.
				if (t_curshift.isFirst()) t_cv.put("user_order", p_fromOrder);
				else t_cv.put("user_order", t_curshift.getInt(t_curshift.getColumnIndex("user_order")) - 1);

				mDatabase.updateRows("Category", t_cv,
						"Category._id = " + t_curshift.getString(t_curshift.getColumnIndex("_id")), null);
			}
			while (t_curshift.moveToNext());
		}
		t_curshift.close();
		mDatabase.markTransactionSuccessful();
		mDatabase.endTransaction();
	}

	/**
	 * Inserts a NameLocale row with a random uid, then the Category row, and writes the new user
	 * order, idNameLocale and id back into p_category.
	 */
	public void insertCategory(Category p_category)
	{
		if (p_category == null) return;
		mDatabase.beginTransaction();

		ContentValues t_cv = new ContentValues();
		for (String t_lang : AppContext.getInstance().getResources().getStringArray(R.array.language_array))
		{
			// The same first name part and search text go into every language column, so the name
			// reads the same in every language until updateCategory changes one of them.
			t_cv.put(t_lang, p_category.getNameParts()[0]);
			t_cv.put(t_lang + "Search", p_category.getNameSearch());
		}

		t_cv.put("uid", UUID.randomUUID().toString());

		long t_id_name_locale = mDatabase.insertRow("NameLocale", t_cv);

		Cursor t_curcatn = mDatabase.query("SELECT user_order FROM Category ORDER BY user_order DESC", null);
		long t_iCount = 0;
		// The first row of the descending sort holds the highest order. The new category gets that
		// value plus 1, so it is 1 when the table is empty and 6 when the highest is 5.
		if (t_curcatn.moveToFirst()) t_iCount = t_curcatn.getLong(t_curcatn.getColumnIndex("user_order"));
		t_curcatn.close();

		t_cv.clear();
		t_cv.put("idNameLocale", t_id_name_locale);
		t_cv.put("uid", p_category.getUid());
		t_cv.put("uidOwner", p_category.getUidOwner());
		t_cv.put("iconName", p_category.getIconName());
		t_cv.put("color", p_category.getColor());
		t_cv.put("user_order", t_iCount + 1);

		long t_category_id = mDatabase.insertRow("Category", t_cv);
		p_category.setUserOrder(t_cv.getAsInteger("user_order"));
		p_category.setIdNameLocale(t_id_name_locale);
		p_category.setId(t_category_id);
		mDatabase.markTransactionSuccessful();
		mDatabase.endTransaction();
	}

	public void moveCategoryToEnd(Category p_category)
	{
		// Targets the highest existing user_order, or 1 when there are no categories.
		Cursor t_curcatn = mDatabase.query("SELECT user_order FROM Category ORDER BY user_order DESC", null);
		int t_iCount = 1;
		if (t_curcatn.moveToFirst()) t_iCount = t_curcatn.getInt(t_curcatn.getColumnIndex("user_order"));
		t_curcatn.close();

		moveCategory(t_iCount, p_category.getUserOrder());
	}

	/**
	 * Rewrites the category's NameLocale row and its Category row, including user_order, in one
	 * transaction.
	 */
	public void updateCategory(Category p_category)
	{
		if (p_category == null) return;
		mDatabase.beginTransaction();
		ContentValues t_cv = new ContentValues();

		String t_language = Locale.getDefault().getLanguage();

		if (!Arrays.toString(AppContext.getInstance().getResources()
				.getStringArray(R.array.language_array)).contains(t_language)) t_language = "en";
		// Only the current language column, or "en", is overwritten; the other language columns
		// keep their text.
		t_cv.put(t_language, p_category.getNameParts()[0]);
		t_cv.put(t_language + "Search", p_category.getNameSearch());
		mDatabase.updateRows("NameLocale", t_cv, "NameLocale._id = " + p_category.getIdNameLocale(),
				null);

		t_cv.clear();
		t_cv.put("uid", p_category.getUid());
		t_cv.put("uidOwner", p_category.getUidOwner());
		t_cv.put("iconName", p_category.getIconName());
		t_cv.put("color", p_category.getColor());
		t_cv.put("user_order", p_category.getUserOrder());
		mDatabase.updateRows("Category", t_cv, "Category._id = " + p_category.getId(), null);
		mDatabase.markTransactionSuccessful();
		mDatabase.endTransaction();
	}


	// Another name for updateCategory.
	public void update(Category p_category)
	{
		updateCategory(p_category);
	}

	// Another name for findCategoryByName.
	public Category findByName(String p_name)
	{
		return findCategoryByName(p_name);
	}

	// Another name for insertCategory.
	public void insert(Category p_category)
	{
		insertCategory(p_category);
	}

	/**
	 * Sends the category's stored values to the cloud: its rows are written again, and
	 * updateCategory pushes them when sync is on.
	 */
	public void upload(Category p_category)
	{
		updateCategory(p_category);
	}
}
