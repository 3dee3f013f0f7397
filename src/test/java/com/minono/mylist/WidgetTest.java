/*
 * Drives the list widget the way a home screen would. A widget is created in the shadow
 * AppWidgetManager, and ConfigWidgetActivity picks a list through its dialog. The rows are built
 * by WidgetService's factory and laid out in the widget's list view, so a click on a row follows
 * the widget's click template. Lists and items are written to the local database through a
 * DataManager that is opened and closed around each write, and the chosen list is kept in
 * preferences under widget_list_<id>. Each test starts signed out with an emptied database.
 */
package com.minono.mylist;

import static com.minono.mylist.AppHost.idle;
import static com.minono.mylist.AppHost.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.data.DataManager;
import app.model.Product;
import app.model.Purchase2;
import app.model.ShoppingItem;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.minono.mylist.activities.AppContext;
import com.minono.mylist.activities.AppStart;
import com.minono.mylist.activities.ConfigWidgetActivity;
import com.minono.mylist.services.WidgetService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import prefs.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * The test application, used for preferences, broadcasts and the activities started.
     */
    private Application app;
    /**
     * Shadow of the widget manager; it creates widgets and gives each one's current view.
     */
    private ShadowAppWidgetManager host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppHost.setUpProviders(app);
        idle();
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().removeValue();
        idle();
        // Taken after the reset so every test creates its widgets on the same manager.
        host = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void tearDown() {
        idle();
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void placedWidgetShowsTheChosenListAndATappedRowIsMarkedBought() {
        // Quantity 2 at order 0; "Milk&&Organic" shows on its row as name and brand on two lines.
        Purchase2 list = newList("Weekend");
        ShoppingItem milk = addItem(list, "Milk&&Organic", 2, 0);
        // Until a list is chosen the widget shows the placeholder title.
        int widgetId = host.createWidget(WidgetList.class, R.layout.widget_list);
        assertEquals("* Choose a list *", title(widgetId));

        // Picks the first list offered; the activity returns RESULT_OK, finishes, and stores the
        // list uid for this widget id.
        Activity config = chooseList(widgetId, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertTrue(config.isFinishing());
        assertEquals(list.getUid(),
                PreferenceHelper.getPrefs(app).getString("widget_list_" + widgetId, null));
        assertEquals("Weekend", title(widgetId));
        View row = rows(widgetId).get(0);
        // The name's parts sit on separate lines, and the quantity shows with the default label
        // "unit".
        assertEquals("Milk\nOrganic", text(row, R.id.widget_shopping_list_item_tv).toString());
        assertEquals("2.0 unit", text(row, R.id.widget_shopping_list_item_quantity_tv).toString());

        tap(row);

        // A fresh DataManager finds the item by its cloud uid to read the stored bought flag.
        DataManager db = new DataManager(app);
        assertTrue(db.getItems().findItemByUidCloud(milk.getOwnerUid()).isPurchased());
        db.close();
        // The rows are built again, and the bought name now carries exactly one strikethrough
        // span.
        CharSequence shown = text(rows(widgetId).get(0), R.id.widget_shopping_list_item_tv);
        assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), StrikethroughSpan.class).length);
    }

    @Test
    public void aRowOfAListSharedInTheCloudIsUpdatedThereWhenTapped() {
        // u1 is signed in and the list is marked in u1's invited_users as available to bob, before
        // the widget is made.
        Purchase2 list = newList("Party");
        ShoppingItem cake = addItem(list, "Cake", 1, 0);
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(
                token("u1", "ann@example.com", "Ann"), null));
        FirebaseDatabase.getInstance().getReference().child("users").child("Info").child("u1")
                .child("invited_users").child("bob").child("availableLists").child(list.getUid())
                .setValue(true);
        idle();
        int widgetId = host.createWidget(WidgetList.class, R.layout.widget_list);

        chooseList(widgetId, 0);
        tap(rows(widgetId).get(0));

        // The tap stores the list uid under widget_list_sync_cloud_<id> and writes the item to the
        // cloud with its name and purchased set to true.
        assertEquals(list.getUid(),
                PreferenceHelper.getPrefs(app).getString("widget_list_sync_cloud_" + widgetId, null));
        // The item's node is keyed by its cloud uid, the sha256 of product uid plus list uid from
        // addItem.
        DataSnapshot sent = read("lists/u1/" + list.getUid() + "/data/" + cake.getOwnerUid());
        assertEquals("Cake", sent.child("name").getValue(String.class));
        assertEquals(Boolean.TRUE, sent.child("purchased").getValue(Boolean.class));
    }

    @Test
    public void rowsPutBoughtItemsLastAndFollowTheListOrderOrTheNamesWhenDoneGoToTheEnd() {
        // Order indexes are Milk 1, Apples 2 and Bread 0, but Bread is bought, so it comes last
        // despite the lowest index.
        Purchase2 list = newList("Daily");
        addItem(list, "Milk", 1, 1);
        addItem(list, "Apples", 1, 2);
        ShoppingItem bread = addItem(list, "Bread", 1, 0);
        bread.setPurchased(true);
        DataManager db = new DataManager(app);
        // The bought flag is stored through a DataManager, where the widget's factory can see it.
        db.getItems().update(bread);
        db.close();
        int widgetId = host.createWidget(WidgetList.class, R.layout.widget_list);
        chooseList(widgetId, 0);

        assertEquals("[Milk, Apples, Bread]", names(rows(widgetId)));

        // With the done-to-end preference on, the unbought rows go by name, so Apples comes before
        // Milk, and Bread stays last. rows() builds a new factory, so the new preference is read.
        AppContext.Preferences.setBooleanPref(R.string.bring_done_to_end_pref_key, true);
        assertEquals("[Apples, Milk, Bread]", names(rows(widgetId)));
    }

    @Test
    public void theHeaderOpensTheAppOnItsListAndARemovedWidgetForgetsItsList() throws Exception {
        // The app was started once and its mode chosen.
        Activity first = Robolectric.buildActivity(AppStart.class).setup().get();
        first.findViewById(R.id.option_two).performClick();
        first.findViewById(R.id.hide_bottom_sheet).performClick();
        // Runs the first start through to the last screen it opens.
        AppHost.follow(first);
        newList("Weekend");
        int widgetId = host.createWidget(WidgetList.class, R.layout.widget_list);
        chooseList(widgetId, 0);

        // The header's click starts AppStart with the pick action and this widget's id.
        host.getViewFor(widgetId).findViewById(R.id.widget_header).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(AppStart.class.getName(), open.getComponent().getClassName());
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, open.getAction());
        assertEquals(widgetId, open.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // The app started so shows the widget's list.
        Activity main = AppHost.follow(Robolectric.buildActivity(AppStart.class, open).setup().get());
        assertEquals("Weekend", ((TextView) main.findViewById(R.id.main_status_text)).getText().toString());

        // The deleted broadcast sent straight to WidgetList removes the widget_list_<id>
        // preference.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(app, WidgetList.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        idle();
        assertFalse(PreferenceHelper.getPrefs(app).contains("widget_list_" + widgetId));
    }

    @Test
    public void withNoListOfItsKindTheConfigurationSaysSoAndStaysCancelled() {
        // A list of type 1 only: the dialog shows a positive button, and pressing it finishes with
        // RESULT_CANCELED, stores nothing and leaves the placeholder title.
        Purchase2 folder = new Purchase2();
        folder.setName("Recipes");
        folder.setNameSearch("recipes");
        folder.setType(1);
        DataManager db = new DataManager(app);
        db.getShoppingLists().insertShoppingList(folder);
        db.close();
        int widgetId = host.createWidget(WidgetList.class, R.layout.widget_list);

        Activity config = Robolectric.buildActivity(ConfigWidgetActivity.class, configureIntent(widgetId))
                .setup().get();
        View ok = ShadowDialog.getLatestDialog().findViewById(R.id.positive_button);
        assertTrue(ok.isShown());
        ok.performClick();
        idle();

        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
        assertFalse(PreferenceHelper.getPrefs(app).contains("widget_list_" + widgetId));
        assertEquals("* Choose a list *", title(widgetId));
    }

    /**
     * Stores a type-0 list with its lower-cased search name; callers then use its uid and id.
     */
    private Purchase2 newList(String name) {
        Purchase2 list = new Purchase2();
        list.setName(name);
        list.setNameSearch(name.toLowerCase());
        list.setType(0);
        DataManager db = new DataManager(app);
        db.getShoppingLists().insertShoppingList(list);
        db.close();
        return list;
    }

    // As the list screen adds a product to a list: the item's cloud uid hashes product and list.
    private ShoppingItem addItem(Purchase2 list, String name, double quantity, int order) {
        // The product is inserted before its uid is read for the item's cloud uid.
        DataManager db = new DataManager(app);
        Product product = new Product();
        product.setName(name);
        product.setNameSearch(name.toLowerCase());
        db.getArticles().insertArticle(product);
        ShoppingItem item = new ShoppingItem();
        item.setName(name);
        item.setOwner(product);
        item.setTimeStamp(list.getId());
        item.setCategoryId(0);
        item.setLastQuantity(quantity);
        item.setOrderIndex(order);
        item.setFullName("");
        item.setOwnerUid(AppContext.sha256(product.getUid() + list.getUid()));
        db.getItems().insert(item);
        db.close();
        return item;
    }

    /**
     * The configure intent a home screen sends for the widget id.
     */
    private static Intent configureIntent(int widgetId) {
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    }

    // The home screen opens the widget's configure activity; the user picks a list in its dialog.
    private Activity chooseList(int widgetId, int position) {
        // Setting up the activity shows its list dialog, which is then taken as the latest dialog.
        Activity config = Robolectric.buildActivity(ConfigWidgetActivity.class, configureIntent(widgetId))
                .setup().get();
        idle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The position serves as both the position and the id, as a tapped entry gives; idle()
        // lets the choice be saved and the widget updated.
        choices.performItemClick(null, position, position);
        idle();
        return config;
    }

    private String title(int widgetId) {
        // Read from the widget's current view, so it reflects the latest update.
        return ((TextView) host.getViewFor(widgetId).findViewById(R.id.widget_title)).getText().toString();
    }

    // The host's part: the rows come from the factory WidgetService hands out for the widget's
    // adapter intent, and are shown as children of the widget's list view.
    private List<View> rows(int widgetId) {
        // The intent carries the widget id so the factory serves this widget's list.
        Intent adapter = new Intent(app, WidgetService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.buildService(WidgetService.class, adapter).create().get().onGetViewFactory(adapter);
        // onCreate and then onDataSetChanged, as a host calls them; a new factory on every call
        // means the rows reflect the current database and preferences.
        factory.onCreate();
        factory.onDataSetChanged();
        ListView listView = host.getViewFor(widgetId).findViewById(R.id.widget_list_view);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            RemoteViews row = factory.getViewAt(i);
            // As the host's adapter does, so that the row's fill-in click goes to the template.
            row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
            rows.add(row.apply(app, listView));
        }
        // Hands the built rows out unchanged, so clicks on them go through this list view.
        listView.setAdapter(new BaseAdapter() {
            public int getCount() { return rows.size(); }
            public Object getItem(int position) { return rows.get(position); }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) { return rows.get(position); }
        });
        View widget = host.getViewFor(widgetId);
        // Measured and laid out at 480 by 800 so the rows get a size and a position.
        widget.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 480, 800);
        return rows;
    }

    // A tap on the row's name sends the widget's click template filled in by the row.
    private void tap(View row) {
        // Clicks the name view, then runs the posted work so the update is done before any check.
        row.findViewById(R.id.widget_shopping_list_item_tv).performClick();
        idle();
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }

    private static String names(List<View> rows) {
        List<String> names = new ArrayList<>();
        for (View row : rows) names.add(text(row, R.id.widget_shopping_list_item_tv).toString());
        return names.toString();
    }

    /**
     * The same token form as AppHost.idToken: sub, email and name in an unpadded base64url payload
     * between "x." and ".y".
     */
    private static String token(String sub, String email, String name) {
        String json = "{\"sub\":\"" + sub + "\",\"email\":\"" + email + "\",\"name\":\"" + name + "\"}";
        return "x." + Base64.encodeToString(json.getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".y";
    }
}
