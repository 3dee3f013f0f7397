package com.minono.mylist.activities;

import F0.j_2;
import app.cardlist.SectionedCardAdapter;
import app.ui2.BillingManager;
import app.ui.binding.MainActivityBinding;
import app.data.DataManager;
import app.sheets.IconPickerSheet;
import app.sheets.ItemListSheet;
import app.sheets.MessageDialogBuilder;
import app.sheets.TextEditFragment;
import listeners.AdsStateListener;
import listeners.AnalyticsEventListener;
import listeners.ItemActionListener;
import listeners.ListActionListener;
import listeners.OwnedProductsListener;
import app.model.Category;
import app.model.Product;
import app.model.Purchase2;
import app.model.ShoppingItem;
import app.firebase.sync.FileStore;
import app.firebase.sync.ItemListSync;
import sync.ListShareManager;
import app.firebase.sync.SyncManager;
import app.firebase.sync.UserListsLoader;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.b_2;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.auth.FirebaseAuth;
import com.minono.mylist.R;
import com.minono.mylist.WidgetList;
import com.minono.mylist.objects.UserList;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import o1.i_2;

@SuppressLint({"UseCompatLoadingForDrawables", "Range"})
public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener, FirebaseAuth.a_2,
        AnalyticsEventListener, View.OnClickListener,
        OwnedProductsListener, ListActionListener, ItemActionListener,
        BillingManager.LoginRequiredListener, BillingManager.SkuSaveListener, BillingManager.PurchaseListener, AdsStateListener,
        ItemListSync.ListSyncCallback, UserListsLoader.UserListsCallback, ListShareManager.ShareCallback, SyncManager.DataListener, SyncManager.StateListener, RecognitionListener,
        BillingManager.ExpiryListener {

    MainActivityBinding binding;
    private b_2 drawerToggle;
    private final String appDirectory = Environment.getExternalStorageDirectory() + "/mylist";
    DataManager repository;
    private Purchase2 currentList; //actual List or Repices
    private UserList currentUserList;

    private i_2 adView;

    private DecimalFormat quantityFormat, priceFormat;
    public ArrayList selectedItems;
    public ArrayList items;
    private int themeId;
    private boolean indexOnLeft;
    private boolean isBusy, isListening;
    private ConsentInformation calendarHelper;

    private Boolean cloudEnabled;
    private A1.a_2 interstitialAd;
    private UserListsLoader dialogHelper;
    private FileStore fileStore;
    private BillingManager billingManager;

    // Holds UserList entries, one for each owner who shared lists.
    private ArrayList userLists = new ArrayList();
    ArrayList history = new ArrayList<>();
    // Ids of lists that are in the cloud. Widgets bound to one of these get the cloud mirror key.
    private ArrayList cloudListIds = new ArrayList<>();

    private int viewMode2 = 0;

    // If the consent update succeeds, the consent form is shown; if it fails, the result is passed
    // to discardResult.
    private void requestConsent() {
        ConsentRequestParameters build = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        MainActivity activity = this;
        calendarHelper = UserMessagingPlatform.getConsentInformation(this);
        calendarHelper.requestConsentInfoUpdate(this, build, () -> showConsentForm(activity), this::discardResult);
    }

    // An interstitial is loaded once, and only while shared lists exist. When there are none, it
    // is dropped.
    private void loadAdIfNeeded() {
        if (userLists.size() > 0) {
            if (interstitialAd == null)
                loadInterstitialAd();
        } else {
            interstitialAd = null;
        }
    }

    private void restoreLists(HashMap hashMap, ArrayList arrayList) {
        applyUserLists(arrayList, hashMap);
    }

    // Item 1 clears the date, setting it to 0, on every item of the list and on the list itself,
    // then refreshes. Item 2 picks a new date, starting from today. Calendar.MONTH is zero-based,
    // as DatePickerDialog expects. Any other id does nothing but is still reported as handled.
    private boolean handleItemMenu(Purchase2 srcList, Activity menuItem, MenuItem mi) {
        switch (mi.getItemId()) {
            case 1:
                List<ShoppingItem> itemsArray;
                itemsArray = repository.getItems().getItemsForList(srcList.getId(), false);
                for (ShoppingItem temp : itemsArray) {
                    temp.setDate(0);
                    repository.getItems().update(temp);
                }
                srcList.setDate(0);
                repository.getShoppingLists().update(srcList);
                refreshList2();
                break;

            case 2:
                // Get current date by calender
                final Calendar c = new GregorianCalendar();
                MainActivity activity = this;
                DatePickerDialog datePickerDialog = new DatePickerDialog(menuItem, (view, year, month, day) -> activity.setListDate(srcList, view, year, month, day), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                break;
        }
        return true;
    }

    private void showListItems(long index) {
        shareList(repository.getItems().getItemsForList(index, false));
    }

    // Each widget stores its list id under "widget_list_<widgetId>", and "invalid_uid" means no
    // list is bound. If that id is one of the cloud list ids, it is mirrored under
    // "widget_list_sync_cloud_<widgetId>"; otherwise the mirror is removed. For example, widget 7
    // bound to "abc", where "abc" is a cloud list, gets widget_list_sync_cloud_7 = "abc". All
    // edits are applied once after the loop, and each widget is refreshed inside the loop, before
    // that apply.
    private void refreshWidgets() {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(AppContext.getInstance());
        int[] allWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(AppContext.getInstance().getPackageName(), WidgetList.class.getCanonicalName()));
        SharedPreferences.Editor filePref = U.b_2.a(AppContext.getInstance()).edit();

        for (int widgetId : allWidgetIds) {
            String listId = U.b_2.a(AppContext.getInstance()).getString("widget_list_" + widgetId, "invalid_uid");
            if (listId.equals("invalid_uid") || !cloudListIds.contains(listId)) {
                filePref.remove("widget_list_sync_cloud_" + widgetId);
            } else {
                filePref.putString("widget_list_sync_cloud_" + widgetId, listId);
            }
            WidgetList.refreshWidget(AppContext.getInstance(), widgetManager, widgetId);
        }
        filePref.apply();
    }

    // Only counts when sync is enabled. The note holds the image id, and notes that are empty or
    // contain "icon" never count as cached. The lookup key is "<id>.jpg".
    private boolean hasCachedImage(ShoppingItem item) {
        if (item != null && repository != null && repository.getDatabase() != null && repository.getDatabase().isSyncEnabled()) {
            String imageId = item.getNote();
            if (imageId == null || imageId.isEmpty() || imageId.contains("icon"))
                return false;

            if (repository.getSettings() == null)
                return false;

            return repository.getSettings().find(imageId + ".jpg") != null;
        }
        return false;
    }

    // The full resource name is the preference key. An unknown id gives false instead of throwing.
    private boolean isPreferenceSet(int resId) {
        SharedPreferences pref = U.b_2.a(AppContext.getInstance());
        String resourceName;
        try {
            resourceName = getResources().getResourceName(resId);
        } catch (Exception ignored) {
            return false;
        }
        return pref.getBoolean(resourceName, false);
    }

    // Token 202 imports the named file. Any other token writes a new zip named with a timestamp to
    // the second, so two backups made in the same second share one name and the second overwrites
    // the first. If the file cannot be opened, the error is only printed and no backup is written.
    private void handleBackupPath(int dialogToken, String dir, String filename) {
        if (dialogToken == 202) {
            File fin = new File(dir, filename);
            importBackup(fin);
        } else {
            File path = new File(dir, "mylist_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date()) + ".zip");
            try {
                writeBackup(new FileOutputStream(path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void onListChosen(Purchase2 srcList, DialogInterface dialogInterface, int which) {
        binding.bottomNavigation.setSelectedItemId(R.id.menuTodo);
        applyCurrentList(srcList);
    }

    // Selecting the button switches to mode 4. Deselecting it clears the search text and goes back
    // to mode 1 on the bought tab; elsewhere it goes to mode 2 when the stats-replace preference
    // is set, otherwise mode 1. The mode must be set before the refresh below.
    private void toggleFilterButton(ImageButton button) {
        setToggleButtonColor(button, !button.isSelected());
        if (button.isSelected()) {
            setViewMode(4);
        } else {
            binding.searchField.setText("");
            if (binding.bottomNavigation.getSelectedItemId() == R.id.menuBought) {
                setViewMode(1);
            } else {
                setViewMode(AppContext.ThemePrefs.getBooleanPref(R.string.key_pref_stats_replace, false) ? 2 : 1);
            }
        }
        refreshListForSelection();
    }

    // The flag is cleared before the dialog opens, so the notice shows at most once for each time
    // it is set.
    private boolean showPendingNotice() {
        if (isListening) {
            isListening = false;
            MainActivity activity = this;
            new MessageDialogBuilder(this, R.style.AlertDialogErrorNotice)
                    .setMessage(getString(R.string.no_more_speech, AppContext.getThemeName(themeId)))
                    .setPositiveButton(R.string.new_permission, (dialog, which) -> activity.J9(dialog, which))
                    .setNegativeButton(R.string.cancel_permission, null)
                    .show();
            return true;
        }
        return false;
    }

    // Returns true only when recording is already granted. Otherwise it either asks for the
    // permission or sends the user to settings, and returns false, so the caller stops and the
    // user has to start again once access is granted.
    private boolean checkAudioPermission() {
        MainActivity mainActivity;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
            return true;

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
        } else {
            mainActivity = this;
            new MessageDialogBuilder(mainActivity, R.style.AlertDialogErrorNotice)
                    .setMessage(getString(R.string.no_recording_permission) + "\n" + getString(R.string.no_settings))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> openAppSettings(dialog, which))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
        return false;
    }

    private void onDismissClicked(DialogInterface d, int id) {
        signOutAndReset();
        d.dismiss();
    }

    // Remote update and config checks run only after a successful task.
    private static void onSyncFinished(Task task) {
        if (task.isSuccessful()) {
            AppContext.getInstance().checkRemoteUpdate();
            AppContext.getInstance().syncRemoteConfig();
        }
    }

    private void onRetryClicked(DialogInterface d, int id) {
        syncUserLists();
    }

    // The avatar panel is closed first. The method does nothing for list type 1 or view mode 3. On
    // the bought tab, view mode 1 adds a category and modes 2 and 4 add an article. On other tabs,
    // a new list or template is only created when no list is open and the to-buy tab is not
    // selected; otherwise the button just closes the drawer.
    private void addNewEntry() {
        if (binding.avatarPanel.container.getVisibility() == View.VISIBLE)
            updateAvatarPanel(false);

        if (getListType() == 1 || getViewMode() == 3)
            return;

        if (binding.bottomNavigation.getSelectedItemId() == R.id.menuBought) { //addcategory addproduct
            TextEditFragment editNameDialog;
            Bundle args;
            MainActivity activity;
            if (getViewMode() == 1) {
                editNameDialog = new TextEditFragment();
                args = new Bundle();
                args.putString(getString(R.string.text_hint), getString(R.string.add_category));
                activity = this;
                editNameDialog.setListener(new TextEditFragment.TextListener() {
                    @Override
                    public void onSave(String name) {
                        // Category names must be unique. A duplicate shows an error instead of
                        // inserting. Categories are also uploaded, while articles below are only
                        // inserted locally.
                        if (repository.getCategories().findByName(name) == null) {
                            Category category = new Category();
                            // Each channel is (int)(random * 255), so it falls in 0..254.
                            category.setColor(Color.rgb((int) (Math.random() * 255), (int) (Math.random() * 255), (int) (Math.random() * 255)));
                            category.setName(name);
                            category.setNameSearch(name.toLowerCase());
                            repository.getCategories().insert(category);
                            repository.getCategories().upload(category);
                            refreshList2();
                            binding.indexList.j1(0);
                        } else {
                            new MessageDialogBuilder((Activity) activity, R.style.AlertDialogErrorNotice).setMessage(getResources().getString(R.string.already_exists, name)).setPositiveButton(android.R.string.ok, null).show();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                editNameDialog.x1(args);
                editNameDialog.Y1(getSupportFragmentManager(), null);
            } else if (getViewMode() == 2 || getViewMode() == 4) {
                editNameDialog = new TextEditFragment();
                args = new Bundle();
                args.putString(getString(R.string.text_hint), getString(R.string.add_article));
                activity = this;
                editNameDialog.setListener(new TextEditFragment.TextListener() {
                    @Override
                    public void onSave(String name) {
                        if (repository.getArticles().findByName(name) == null) {
                            Product product = new Product();
                            product.setName(name);
                            product.setNameSearch(name.toLowerCase());
                            repository.getArticles().insert(product);
                            refreshList2();
                        } else {
                            new MessageDialogBuilder((Activity) activity, R.style.AlertDialogErrorNotice).setMessage(getResources().getString(R.string.already_exists, name)).setPositiveButton(android.R.string.ok, null).show();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                editNameDialog.x1(args);
                editNameDialog.Y1(getSupportFragmentManager(), null);
            }
        } else { // add list or template
            if (binding.bottomNavigation.getSelectedItemId() == R.id.menuToBuy || currentList != null) {
                closeDrawer();
            } else {
                TextEditFragment sheet = new TextEditFragment();
                Bundle args = new Bundle();
                int resTitle = binding.bottomNavigation.getSelectedItemId() == R.id.menuTemplate ? R.string.add_template : R.string.add_list;
                args.putString(getString(R.string.text_hint), getString(resTitle));
                sheet.setListener(new TextEditFragment.TextListener() {
                    @Override
                    public void onSave(String name) {
                        Purchase2 list = new Purchase2();
                        list.setName(name);
                        list.setNameSearch(name.toLowerCase());
                        // Type 1 marks a template and type 0 a normal list. The same values are
                        // checked elsewhere through getListType.
                        if (binding.bottomNavigation.getSelectedItemId() == R.id.menuTemplate)
                            list.setType(1);
                        else
                            list.setType(0);

                        repository.getShoppingLists().insert(list);
                        refreshList2();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                sheet.x1(args);
                sheet.Y1(getSupportFragmentManager(), null);
            }
        }
    }

    // From API 30 on, this returns true without any check. Below that, both read and write must be
    // granted, and the app folder is then created. mkdir makes one level only, directly under
    // external storage. Request code 0 is also used by the audio request.
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= 30) return true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            File path = new File(appDirectory);
            if (!path.exists()) path.mkdir();
            return true;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        } else {
            MainActivity mainActivity = this;
            new MessageDialogBuilder(mainActivity, R.style.AlertDialogErrorNotice)
                    .setMessage(getString(R.string.no_storage_permission) + "\n" + getString(R.string.no_settings))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> openPermissionSettings(dialog, which))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
        return false;
    }

    private void scheduleRefresh() {
        refreshList2();
    }

    private static void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    // While the share button is selected, the header is removed. Otherwise a header is added on
    // the to-buy tab or when a list is open. The hasHeader check keeps repeated calls from
    // stacking extra headers.
    private void updateAdapterActions(int oldList) {
        SectionedCardAdapter adapter = (SectionedCardAdapter) binding.indexList.getAdapter();
        if (adapter == null) return; // no adapter it's currently connected

        if (binding.shareButton.isSelected()) {
            adapter.removeHeader();
            adapter.setHeaderClickListener(null);
            adapter.r(adapter.e() - 1);
            return;
        }

        if (oldList == R.id.menuToBuy || currentList != null) {
            if (!adapter.hasHeader()) {
                adapter.addHeader(R.layout.header_card);
                MainActivity activity = this;
                adapter.setHeaderClickListener(view -> activity.onHeaderClicked(view));
            }
        }
    }

    private void onConfirmClearAll(DialogInterface d, int id) {
        openUserList(null);
    }

    private void showArticleEditor(ShoppingItem item) {
        if (item.getOwner() instanceof Product) {
            if (indexOnLeft) hideKeyboard();
            Product storedProduct = (Product) item.getOwner();
            int menuId = binding.bottomNavigation.getSelectedItemId();
            String articleName;
            if (menuId == R.id.menuToBuy) {
                articleName = item.isInCart() ? item.getNameParts()[1] : "";
            } else if ((menuId == R.id.menuTemplate || menuId == R.id.menuTodo) && item.isHidden()) {
                articleName = item.getNameParts()[1];
            } else {
                articleName = "";
            }
            if (articleName.isEmpty()) articleName = storedProduct.getNameParts()[1];
            ItemListSheet dialog = new ItemListSheet();
            Bundle args = new Bundle();
            args.putString("name_article", articleName);
            dialog.x1(args);
            MainActivity activity = this;
            dialog.setListener(category -> activity.applyItemSelection(storedProduct, dialog, category));
            dialog.Y1(getSupportFragmentManager(), ItemListSheet.class.getSimpleName());
        }
    }

    // currentList is dereferenced without a check, so callers must make sure a list is open.
    // Result code 102 identifies the reply from the recipe screen.
    private void openRecipeEditor() {
        if (getListType() == 1 || getViewMode() == 3)
            return;

        Intent myIntent = new Intent(this, RecipeActivity.class);
        myIntent.putExtra("id_recipe", currentList.getIdRecipeLocale());
        myIntent.putExtra("recipe", currentList.getRecipe());
        myIntent.putExtra("recipe_name", currentList.getNameParts()[1]);
        startActivityForResult(myIntent, 102);
    }

    // The first-use flag is cleared before the dialog opens, so the tip appears only once even if
    // the dialog is dismissed.
    private boolean showFirstUseTip() {
        MainActivity activity;
        if (AppContext.ThemePrefs.getBooleanPref(R.string.key_is_first_use, false)) {
            AppContext.ThemePrefs.setBooleanPref(R.string.key_is_first_use, false);
            activity = this;
            new MessageDialogBuilder(this, R.style.AlertDialogErrorNotice)
                    .setTitleRes(R.string.activate_speech)
                    .setMessageRes(R.string.google_app)
                    .setPositiveButton(R.string.go_store, (dialog, which) -> activity.openAppStoreListing(dialog, which))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return true;
        }
        return false;
    }

    // With sync on, the sync warning comes first and its OK button carries on the delete.
    // Otherwise the delete warning is shown directly.
    private void checkBeforeDelete() {
        if (repository.getDatabase().isSyncEnabled()) {
            MainActivity activity = this;
            new MessageDialogBuilder(this, R.style.AlertDialogErrorNotice)
                    .setMessage(getString(R.string.sync_warning))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.onDeleteConfirmed2(dialog, which))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            showDeleteWarning();
        }
    }

    // On focus, the row is scrolled to a 200 px offset and the shared input bar shows the current
    // text, or "0.00" when it is empty. On blur, the value is normalized with "0" as the fallback
    // and written both to the item and to its Product, so the article keeps the last price for
    // later use. The owner is assumed to be a Product. The owner uid goes through history for
    // syncing, and history is emptied straight after so the next edit starts fresh.
    private void onPriceFocusChanged(int position, EditText ignoredEditText, ShoppingItem item, View view, boolean focused) {
        if (focused) {
            ((StaggeredGridLayoutManager) binding.indexList.getLayoutManager()).scrollToPositionWithOffset(position, 200);
            binding.toolbar.inputBar.setVisibility(View.VISIBLE);
            binding.toolbar.valueText.setText(((EditText) view).getText().toString().isEmpty() ? "0.00" : ((EditText) view).getText().toString());
            binding.toolbar.valueText.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        } else {
            if (!ignoredEditText.isFocused()) binding.toolbar.inputBar.setVisibility(View.GONE);
            String valueString = AppContext.normalizeDecimal(((TextView) view).getText().toString(), "0");
            item.setLastPrice(Double.parseDouble(valueString));
            repository.getItems().update(item);
            ((EditText) view).setText(priceFormat.format(item.getLastPrice()));
            ((Product) item.getOwner()).setLastPrice(Double.parseDouble(valueString));
            repository.getArticles().update((Product) item.getOwner());
            if (item.getOwnerUid() != null) {
                history.add(item.getOwnerUid());
            }
            syncSharedItems(history);
            history.clear();
            MainActivity activity = this;
            // The refresh is posted rather than called directly, so the list rebuilds after this
            // focus callback returns and not while the edited view is still in use.
            new Handler(Looper.getMainLooper()).post(() -> activity.scheduleRefresh());
        }
    }

    // The view is set to GONE only after the 300 ms shrink ends, so it stops taking up layout
    // space without cutting the animation short.
    private static void animateHide(View view) {
        view.animate().scaleX(0).scaleY(0).setDuration(300).withEndAction(() -> hideView(view)).start();
    }

    private void onReloadClicked(DialogInterface d, int id) {
        syncUserLists();
    }

    // Returns early without recording permission, so the user has to start voice input again after
    // granting it.
    private void startVoiceInput() {
        hideKeyboard();
        if (!checkAudioPermission()) return;

        if (AppContext.getInstance().isSpeechRecognitionAvailable()) {
            setLanguageIdle();
            binding.errorState.container.setVisibility(View.VISIBLE);
            closeDrawer();
        } else {
            MainActivity activity = this;
            new MessageDialogBuilder(this, R.style.AlertDialogErrorNotice)
                    .setTitleRes(R.string.install_app)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.openGoogleSearchStore(dialog, which))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    // 8388613 is Gravity.END, the drawer on the trailing side.
    private void closeDrawer() {
        binding.drawerLayout.J(8388613, true);
    }

    // Returns true when the sync warning was shown, and the caller should stop because the dialog
    // then continues the flow. Returns false when sync is off.
    private boolean checkBeforeLogout() {
        if (repository.getDatabase().isSyncEnabled()) {
            MainActivity activity = this;
            new MessageDialogBuilder(this, R.style.AlertDialogErrorNotice)
                    .setMessage(getString(R.string.sync_warning))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.onDeleteAndSwitch(dialog, which))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return true;
        }
        return false;
    }

    private void onRefreshTick() {
        refreshList2();
    }

    // The current list is set first so that both loaders work against it.
    private boolean onListMenuItem(Purchase2 target, MenuItem mi) {
        switch (mi.getItemId()) {
            case 1:
                applyCurrentList(target);
                loadItemsForList(target.getId());
                break;

            case 2:
                applyCurrentList(target);
                loadItemsForFolder(target.getId());
                break;
        }
        return true;
    }

    private void onUserListConfirmed(UserList srcList, DialogInterface dialog, int which) {
        openUserList(srcList);
    }

    // Does nothing when no list is open. A null ad view is passed on as ads removed.
    private void showIconPicker(ImageView imageView) {
        if (currentList == null) return;

        hideKeyboard();
        IconPickerSheet iconDialog = new IconPickerSheet();
        Bundle args = new Bundle();
        args.putBoolean("removedAds", adView == null);
        args.putString("itemName", currentList.getNameParts()[1]);
        args.putString("iconName", currentList.getIconName());
        args.putString("iconNameCloud", "");
        args.putString("uid", currentList.getUid());
        iconDialog.x1(args);
        MainActivity activity = this;
        iconDialog.setIconListener(iconResId -> activity.loadIconInto(imageView, iconResId));
        iconDialog.Y1(getSupportFragmentManager(), null);
    }

    // The view becomes clickable at once, and its entry animation starts 200 ms later.
    private void enableClickDelayed(View view) {
        view.setClickable(true);
        new Handler(Looper.getMainLooper()).postDelayed(() -> animateViewIn(view), 200);
    }

    private void showDeleteWarning() {
        MainActivity activity = this;
        new MessageDialogBuilder(this, R.style.AlertDialogErrorNotice)
                .setTitleRes(R.string.delete_warning)
                .setTitleColor(getResources().getColor(android.R.color.holo_red_dark))
                .setPositiveButton(R.string.delete, (dialog, which) -> activity.onConfirmClear(dialog, which))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    // Same flow as the price field, but for quantity. The bar stays visible when focus moves
    // straight to the sibling field, so tabbing between price and quantity does not make it
    // flicker.
    private void onQuantityFocusChanged(int position, EditText ignoredEditText, ShoppingItem item, View view, boolean focused) {
        if (focused) {
            ((StaggeredGridLayoutManager) binding.indexList.getLayoutManager()).scrollToPositionWithOffset(position, 200);
            binding.toolbar.inputBar.setVisibility(View.VISIBLE);
            binding.toolbar.valueText.setText(((EditText) view).getText().toString().isEmpty() ? "0.00" : ((EditText) view).getText().toString());
            binding.toolbar.valueText.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        } else {
            if (!ignoredEditText.isFocused()) binding.toolbar.inputBar.setVisibility(View.GONE);
            String valueString = AppContext.normalizeDecimal(((TextView) view).getText().toString(), "0");
            item.setLastQuantity(Double.parseDouble(valueString));
            repository.getItems().update(item);
            ((EditText) view).setText(quantityFormat.format(item.getLastQuantity()));
            ((Product) item.getOwner()).setLastQuantity(Double.parseDouble(valueString));
            repository.getArticles().update((Product) item.getOwner());
            if (item.getOwnerUid() != null) {
                history.add(item.getOwnerUid());
            }
            syncSharedItems(history);
            history.clear();
            MainActivity activity = this;
            new Handler(Looper.getMainLooper()).post(() -> activity.onRefreshTick());
        }
    }

    private boolean onItemMenuSelected(Purchase2 target, MenuItem mi) {
        switch (mi.getItemId()) {
            case 1:
                showCopyListDialog(target);
                break;

            case 2:
                binding.bottomNavigation.setSelectedItemId(R.id.menuToBuy);
                openList(target.getId());
                break;
        }
        return true;
    }

    private void onDismissReset(DialogInterface d, int id) {
        syncUserLists();
    }

    // Menu ids are assigned in one run across all owners, starting at 1 because -1 is the title
    // entry, and each id maps to "ownerIndex:listKey". For example, owner 0 with two lists gets
    // ids 1 and 2 ("0:kA", "0:kB"), and owner 1's first list gets id 3 ("1:kC"). The listener
    // decodes this map, so the numbering and the key format must stay in step with it. Nothing is
    // shown when there are no shared lists, and with the default flag of 2 the menu only opens on
    // the to-buy tab.
    private void showListPopup(View view) {
        if (userLists.size() == 0) return;

        // 8388611 is Gravity.START, so the popup lines up with the leading edge of the anchor.
        PopupMenu popup = new PopupMenu(this, view, 8388611);
        int categoryFlag = AppContext.ThemePrefs.getIntPref(R.string.key_show_categories, 2);
        if (categoryFlag == 1) {
            popup.getMenu().add(0, -1, 0, getString(R.string.shared_to_me));
        } else {
            if (binding.bottomNavigation.getSelectedItemId() != R.id.menuToBuy) return;
            popup.getMenu().add(0, -1, 0, getString(R.string.my_lists));
        }
        int itemCount = 1;
        HashMap indexAndArticleName = new HashMap();
        for (int i = 0; i < userLists.size(); i++) {
            SpannableStringBuilder builderMenuItem = new SpannableStringBuilder();
            builderMenuItem.append(((UserList) userLists.get(i)).getOwner_name());
            builderMenuItem.setSpan(
                    new ForegroundColorSpan(resolveThemeColor(R.attr.themeColor, R.color.ocean)),
                    0, builderMenuItem.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            Menu subMenu = popup.getMenu().addSubMenu(((UserList) userLists.get(i)).getOwner_name()).setHeaderTitle(builderMenuItem);
            for (Map.Entry<String, String> entry : ((UserList) userLists.get(i)).getUidLists().entrySet()) {
                indexAndArticleName.put(itemCount, i + ":" + entry.getKey());
                subMenu.add(0, itemCount, 0, entry.getValue());
                itemCount++;
            }
        }
        popup.c();

        MainActivity activity = this;
        popup.setOnMenuItemClickListener(item -> activity.selectListFromMenu(categoryFlag, indexAndArticleName, item));
    }

    // true shows the banner: position 1 shows the speech promo and any other position the import
    // promo. false hides it, closes the right drawer, records that the info was shown, and for
    // positions above 1 opens the info dialog after 1 s.
    private void showPromoBanner(boolean collapsed, int position) {
        if (collapsed) {
            binding.promoBanner.container.setVisibility(View.VISIBLE);
            ((RequestBuilder) Glide.with(this).load(R.drawable.promo_icon).f(j_2.d)).into(binding.promoBanner.icon);
            binding.promoBanner.icon.setColorFilter(resolveThemeColor(R.attr.themeColor, R.color.ocean), PorterDuff.Mode.SRC_IN);
            MainActivity activity = this;
            binding.promoBanner.closeButton.setOnClickListener(view -> activity.collapsePanel(position, view));
            if (position == 1)
                binding.promoBanner.text.setText(R.string.speech_promo);
            else
                binding.promoBanner.text.setText(R.string.import_promo);
        } else {

            setRightDrawerOpen(collapsed);
            binding.promoBanner.container.setVisibility(View.GONE);
            AppContext.ThemePrefs.setBooleanPref(R.string.key_show_info_first, true);
            if (position > 1) {
                MainActivity activity = this;
                new Handler(Looper.getMainLooper()).postDelayed(() -> activity.showInfoDialog(), 1000);
            }
        }
    }
}
