/*
 * Lets the user pick which local list a home-screen widget shows, and saves that choice in shared
 * preferences keyed by the widget id. onCreate reads the widget id from the launching intent and
 * sets a cancelled result in advance. onStart then does one of two things: with a Firebase user it
 * loads cloud list names through UserListLoader, whose onDataLoaded callback opens the chooser;
 * without one it opens the chooser at once. Picking an entry writes the preference keys, sets
 * RESULT_OK, refreshes the widget and finishes, while an empty list or a cancelled dialog just
 * finishes.
 */
package com.minono.mylist.activities;

import app.data.DataManager;
import app.data.ShoppingListDao;

import app.model.Purchase2;
import app.model.ShoppingItem;

import prefs.PreferenceHelper;

import sync.UserListLoader;

import app.sheets.MessageDialogBuilder;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.minono.mylist.WidgetList;

import java.util.ArrayList;

public class ConfigWidgetActivity extends AppCompatActivity implements UserListLoader.LoadCallback {
    /**
     * Stays INVALID_APPWIDGET_ID when the intent has no id, and is appended to each preference key
     * so every widget keeps its own choice.
     */
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private DataManager listRepository;
    /**
     * Holds the availableLists keys gathered in onDataLoaded; only contains() reads it, to decide
     * whether the chosen uid also gets the cloud key.
     */
    private ArrayList cloudListNames = new ArrayList();
    private UserListLoader cloudSync;
    private Intent resultIntent;
    /**
     * Set on the first onStart so that later onStart calls, such as after returning from the
     * background, neither reload nor reopen the chooser.
     */
    private boolean chooserRequested;

    private void onEmptyDialogOk(DialogInterface dialog, int which) {
        finish();
    }

    private void onEmptyDialogCancel(DialogInterface dialog) {
        finish();
    }

    private void onListChosen(String[] uids, DialogInterface dialog, int which) {
        SharedPreferences sp = PreferenceHelper.getPrefs(AppContext.getInstance());
        SharedPreferences.Editor editor = sp.edit();

        // uids is filled in the same order as the dialog items, so which indexes both. For widget
        // 7 and uid "abc" this writes "widget_list_7" = "abc", plus "widget_list_sync_cloud_7" =
        // "abc" when "abc" is a cloud list name.
        editor.putString("widget_list_" + widgetId, uids[which]);
        if (cloudListNames.contains(uids[which])) {
            editor.putString("widget_list_sync_cloud_" + widgetId, uids[which]);
        }
        editor.apply();

        // Replaces the RESULT_CANCELED result set in onCreate and reuses the same intent that
        // carries the widget id.
        setResult(RESULT_OK, resultIntent);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppContext.getInstance());
        WidgetList.refreshWidget(AppContext.getInstance(), appWidgetManager, widgetId);

        dialog.dismiss();
        finish();
    }

    @Override
    public void onDataLoaded(DataSnapshot dataSnapshot) {
        // Keys are collected across every child that has an availableLists node, and duplicates
        // are skipped. A null or missing snapshot leaves the collection empty, and the chooser
        // still opens.
        if (dataSnapshot != null && dataSnapshot.exists()) {
            for (DataSnapshot s : dataSnapshot.getChildren()) {
                if (s.child("availableLists").exists()) {
                    for (DataSnapshot av : s.child("availableLists").getChildren()) {
                        String listName = av.getKey();
                        if (!cloudListNames.contains(listName))
                            cloudListNames.add(listName);
                    }
                }
            }
        }
        showListChooser();
    }

    private void onChooserCancel(DialogInterface dialog) {
        finish();
    }

    private void showListChooser() {
        ShoppingListDao listDao = listRepository.getShoppingLists();
        // Only lists of type 0 are offered.
        ArrayList<ShoppingItem> shoppingItems = listDao.getListsByType(0);

        // With no lists, both OK and cancel finish the activity, so the result stays
        // RESULT_CANCELED.
        if (shoppingItems.size() == 0) {
            new MessageDialogBuilder(ConfigWidgetActivity.this, 2131951934)
                    .setMessage(2131886116)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> onEmptyDialogOk(dialog, which))
                    .setOnCancelListener(dialog -> onEmptyDialogCancel(dialog))
                    .show();
        } else {
            int i = 0;
            String[] itemStrings = new String[shoppingItems.size()];
            final String[] uids = new String[shoppingItems.size()];
            for (ShoppingItem item : shoppingItems) {
                // The label is the second element of getNameParts(); the uid goes into the same
                // slot so the indexes match.
                itemStrings[i] = ((Purchase2) item.getOwner()).getNameParts()[1];
                uids[i] = ((Purchase2) item.getOwner()).getUid();
                i++;
            }
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(2131886572)
                    .setItems(itemStrings, (dialog1, which) -> onListChosen(uids, dialog1, which))
                    .setOnCancelListener(cancelledDialog -> onChooserCancel(cancelledDialog))
                    .create();
            // The dialog is created rather than shown so that its ListView can get a divider
            // before it appears.
            ListView lv = dialog.getListView();

            lv.setDivider(new ColorDrawable(-7829368));
            lv.setDividerHeight(2);

            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();


        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
        resultIntent = new Intent();
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

        // A cancelled result is set first, so any exit before a list is picked reports cancel to
        // the widget host.
        setResult(RESULT_CANCELED, resultIntent);
        listRepository = new DataManager(this);
        cloudSync = new UserListLoader(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the DataManager that onCreate opened.
        listRepository.close();
        if (cloudSync != null) {
            cloudSync.release();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (chooserRequested) {
            return;
        }
        chooserRequested = true;
        // With a user from getCurrentUser(), the cloud lists load first and the chooser opens from
        // onDataLoaded. Otherwise it opens at once and no cloud key can be written.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            cloudSync.load();
        } else {
            showListChooser();
        }
    }
}
