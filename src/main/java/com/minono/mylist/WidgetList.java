/*
 * Drives a home-screen widget that shows one chosen shopping list per widget instance.
 * refreshWidget builds the widget's RemoteViews: a title looked up from the list uid stored under
 * "widget_list_<id>", a list view backed by WidgetService, and one broadcast template for row
 * taps. It then pushes the views and asks the list view to reload its rows. Broadcasts carrying
 * the item-click action come back to onReceive, which flips the item's purchased flag, optionally
 * uploads it, and redraws every instance of this widget. onDeleted drops the two per-widget
 * preference keys once a widget is removed.
 */
package com.minono.mylist;

import app.data.DataManager;

import app.model.Purchase2;
import app.model.ShoppingItem;

import prefs.PreferenceHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.minono.mylist.activities.AppContext;
import com.minono.mylist.activities.AppStart;
import com.minono.mylist.services.WidgetService;

import java.util.ArrayList;

public class WidgetList extends AppWidgetProvider {

    /**
     * Connects the list view to WidgetService as its remote adapter and passes the widget id to it
     * as an extra.
     */
    private static void bindWidgetService(RemoteViews rv, Context context, int appWidgetId) {
        Intent serviceIntent = new Intent(context, WidgetService.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // unique data per widget id so the intents are not treated as equal
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        rv.setRemoteAdapter(R.id.widget_list_view, serviceIntent);
    }

    /**
     * Every row shares this single broadcast back to this provider. The item uid and widget id
     * that onReceive reads must come from each row's fill-in intent, which is merged into this
     * template. That merge is why the intent is made mutable on Android 12 and later.
     */
    private static void bindItemClickTemplate(RemoteViews rv, Context context, int appWidgetId) {//TEMPLATE for each item (row)
        Intent intentClick = new Intent(context, WidgetList.class);
        intentClick.setAction("com.minono.mylist.widget.itemclick");
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intentClick, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        rv.setPendingIntentTemplate(R.id.widget_list_view, pi);
    }

    /**
     * A stored value of "invalid_uid" means no list has been picked for this widget. A stored uid
     * whose list no longer exists gets the same "choose a list" prompt. Otherwise the title is
     * element 1 of the list's name parts.
     */
    private static void bindTitleAndOpenClick(RemoteViews rv, Context context, int appWidgetId) {
        //search title
        String longUid = PreferenceHelper.getPrefs(AppContext.getInstance()).getString("widget_list_" + appWidgetId, "invalid_uid");
        String itemTitle;
        if (longUid.equals("invalid_uid")) {
            itemTitle = "* " + context.getString(R.string.widget_choose_a_list_title) + " *";
        } else {
            // A fresh DataManager is opened for this lookup and closed straight after it.
            DataManager db = new DataManager(AppContext.getInstance());
            Purchase2 purchase = db.getShoppingLists().getShoppingListByUid(longUid);
            db.close();
            if (purchase == null)
                itemTitle = "* " + context.getString(R.string.widget_choose_a_list_title) + " *";
            else
                itemTitle = purchase.getNameParts()[1];
        }
        //bind
        rv.setTextViewText(R.id.widget_title, itemTitle);
        //bind title onClick to open application
        Intent openAppIntent = new Intent(context, AppStart.class);
        openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openAppIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_PICK);
        openAppIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Extras are ignored when PendingIntents are compared, so embedding the intent's own URI
        // as data keeps each widget's header intent distinct. This matters because every widget
        // uses the same request code.
        openAppIntent.setData(Uri.parse(openAppIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent openAppPendingIntent = PendingIntent.getActivity(context, R.id.widget_header, openAppIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        //set
        rv.setOnClickPendingIntent(R.id.widget_header, openAppPendingIntent);
    }

    public static void refreshWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_list);//GET LAYOUT AND REPLACE WITH DATA

        bindTitleAndOpenClick(rv, context, appWidgetId);

        bindWidgetService(rv, context, appWidgetId);//FACTORY

        bindItemClickTemplate(rv, context, appWidgetId);//TEMPLATE for each item (row)

        //BIND DATA & UPDATE UI
        appWidgetManager.updateAppWidget(appWidgetId, rv);
        // Forces the factory to reload its rows even when the adapter intent itself has not
        // changed, for example after a toggle.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_list_view);// REFRESH DATA
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        SharedPreferences.Editor editor = PreferenceHelper.getPrefs(AppContext.getInstance()).edit();
        for (int appWidgetId : appWidgetIds) {
            // Both the chosen-list key and the cloud-sync key are cleared for each removed id. The
            // changes are then written in one asynchronous apply.
            editor.remove("widget_list_" + appWidgetId);
            editor.remove("widget_list_sync_cloud_" + appWidgetId);
        }
        editor.apply();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // super runs first so normal widget broadcasts are still dispatched to onUpdate and
        // onDeleted. Only the item-click action is handled here, and it is matched ignoring case.
        if (intent.getAction().equalsIgnoreCase("com.minono.mylist.widget.itemclick")) {

            String uidLong = intent.getStringExtra("uid_cloud_item_list");
            // A click without an item uid is ignored.
            if (uidLong == null)
                return;
            DataManager db = new DataManager(context);
            ShoppingItem item = db.getItems().findItemByUidCloud(uidLong);
            // The database is closed before the early return, so no connection is left open.
            if (item == null) {
                db.close();
                return;
            }
            //TOGGLE
            item.setPurchased(!item.isPurchased());
            db.getItems().update(item);
            //CLOUD SYNC
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
            String uidCloud = PreferenceHelper.getPrefs(AppContext.getInstance()).getString("widget_list_sync_cloud_" + appWidgetId, "invalid_uid");
            if (currentUser != null && !uidCloud.equals("invalid_uid")) {
                ArrayList<String> listChangedDevices = new ArrayList<>();
                listChangedDevices.add(item.getOwnerUid());
                db.getSearch().uploadItems(listChangedDevices, currentUser.getUid(), uidCloud);
            }
            db.close();
            //REFRESH
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppContext.getInstance());
            // All instances of this provider are rebuilt, not only the widget that was tapped.
            // That way any widget showing the toggled item reflects the new state.
            ComponentName name = new ComponentName(AppContext.getInstance().getPackageName(), (WidgetList.class).getCanonicalName());
            int[] widgetIds = appWidgetManager.getAppWidgetIds(name);
            for (int widgetId : widgetIds) refreshWidget(context, appWidgetManager, widgetId);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int appWidgetId : appWidgetIds) refreshWidget(context, appWidgetManager, appWidgetId);
    }

}
