/*
 * Opens one CloudSyncDatabase and hands that same connection to every DAO it builds; CloudListSync
 * receives the manager itself. The getters return those shared instances. On construction, and
 * again on reload, it recomputes article rates from the last 15 days of history and deletes older
 * history entries. close closes the shared database, and reload opens it again.
 */
package app.data;

import android.content.Context;

import app.model.Product;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DataManager
{

	private final CloudSyncDatabase database;

	private ArticleDao articles;
	private CategoryDao categories;
	private ArticleRateDao history;
	private ShoppingItemDao items;
	private ShoppingListDao shoppingLists;
	private CloudListSync search;
	private SettingsDao settings;

	private UserDao users;

	public DataManager(Context p_context)
	{
		database = new CloudSyncDatabase(p_context);
		database.open();
		articles = new ArticleDao(database);
		categories = new CategoryDao(database);
		items = new ShoppingItemDao(database);
		shoppingLists = new ShoppingListDao(database);
		search = new CloudListSync(this);
		history = new ArticleRateDao(database);
		users = new UserDao(database);
		settings = new SettingsDao(database);
		// Runs last, because it needs the history and article DAOs to be built first.
		refreshRecentArticles();
	}

	/**
	 * With a run on the 20th, the cutoff is the 5th at the same time of day. Article ids used
	 * between then and now are read before the older rates are deleted. Each article found then
	 * gets the sum of its remaining rates and is saved, and ids with no article are skipped.
	 */
	private void refreshRecentArticles()
	{
		GregorianCalendar t_dr = new GregorianCalendar();
		t_dr.add(Calendar.DAY_OF_MONTH, -15);
		ArrayList<Long> t_articlesIn = getHistory()
				.getArticleIdsUsedBetween(t_dr.getTimeInMillis(), new Date().getTime());
		getHistory().deleteRatesBefore(t_dr.getTimeInMillis());

		for (Long t_idArticle : t_articlesIn)
		{
			Product t_av = getArticles().getArticleById(t_idArticle);
			if (t_av != null)
			{
				t_av.setRate(getHistory().getRateSum(t_idArticle));
				getArticles().updateArticle(t_av);
			}
		}
	}

	public void close()
	{
		database.close();
	}

	public ArticleDao getArticles()
	{
		return articles;
	}

	public CategoryDao getCategories()
	{
		return categories;
	}

	public CloudListSync getSearch()
	{
		return search;
	}

	public CloudSyncDatabase getDatabase()
	{
		return database;
	}

	public ShoppingItemDao getItems()
	{
		return items;
	}

	public ArticleRateDao getHistory()
	{
		return history;
	}

	public ShoppingListDao getShoppingLists()
	{
		return shoppingLists;
	}

	public SettingsDao getSettings()
	{
		return settings;
	}

	public UserDao getUsers()
	{
		return users;
	}

	public void reload()
	{
		database.open();
		refreshRecentArticles();
	}

	/**
	 * Passes the flag to the shared database's setSyncEnabled.
	 */
	public void setEnabled(boolean p_b)
	{
		database.setSyncEnabled(p_b);
	}

	// Another name for getDatabase, which holds the session id.
	public CloudSyncDatabase getSession()
	{
		return getDatabase();
	}

	// Another name for getSettings: the operations recorded per image.
	public SettingsDao getImages()
	{
		return getSettings();
	}

	// Another name for getShoppingLists.
	public ShoppingListDao getLists()
	{
		return getShoppingLists();
	}

	// Another name for getArticles: the products.
	public ArticleDao getProductDao()
	{
		return getArticles();
	}

	// Another name for getItems: the items of the lists.
	public ShoppingItemDao getItemDao()
	{
		return getItems();
	}
}
