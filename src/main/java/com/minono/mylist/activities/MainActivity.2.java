package com.minono.mylist.activities;

import app.sheets.ItemListSheet;
import app.sheets.MessageDialogBuilder;
import app.sheets.PurchaseSheet;
import app.sheets.TextEditFragment;

import listeners.AdsStateListener;
import listeners.AnalyticsEventListener;
import listeners.ItemEventsListener;
import listeners.ListEventsListener;
import listeners.OwnedProductsListener;

import app.ui2.BillingManager;

import sync.CloudSync;
import app.firebase.sync.FileStore;
import app.firebase.sync.ItemListSync;
import sync.ListSharingSync;
import app.firebase.sync.RemoveAdsSubscription;
import app.firebase.sync.SyncManager;
import app.firebase.sync.ThemeSync;
import app.firebase.sync.UserListsLoader;

import adapters.ItemsAdapter;
import app.data.DataManager;
import app.model.Category;
import app.model.Product;
import app.model.Purchase2;
import app.model.ShoppingItem;
import app.ui.binding.MainActivityBinding;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.view.View;

import androidx.appcompat.app.b_2;
import androidx.appcompat.widget.Q_2;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.minono.mylist.objects.UserList;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import o1.l_2;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"UseCompatLoadingForDrawables", "Range"})
public class MainActivity extends androidx.appcompat.app.c_2 implements NavigationView.c_2, FirebaseAuth.a_2, AnalyticsEventListener,
        View.OnClickListener, OwnedProductsListener, ItemEventsListener, ListEventsListener, BillingManager.LoginRequiredListener,
        BillingManager.SkuSaveListener, BillingManager.PurchaseListener, AdsStateListener, ItemListSync.ListSyncCallback,
        UserListsLoader.UserListsCallback, ListSharingSync.SharingListener, SyncManager.DataListener, SyncManager.StateListener,
        RecognitionListener, BillingManager.ExpiryListener {

    private b_2 activeDialog;
    private boolean adLoading;
    MainActivityBinding binding;
    private SpeechRecognizer speechRecognizer;
    DataManager repository;
    private UserList currentUserList;
    public ArrayList selectedItems;
    private boolean dragging;
    private boolean isHeaderShown;
    private Purchase2 currentList;
    private boolean orderToggled;
    private RemoveAdsSubscription authHelper;
    private FileStore fileStore;
    private CloudSync cloudSync;
    private ItemListSync cloudDatabase;
    private SyncManager syncManager;
    private UserListsLoader dialogHelper;
    private ListSharingSync cloudSync2;
    private BillingManager billingManager;
    private ThemeSync backupManager;
    private boolean selectionMode;
    private SelectionState selection;
    private boolean selectionEditMode;
    private A1.a_2 interstitialAd;
    private ArrayList userLists = new ArrayList<>();
    private long currentParentId = 0L;
    private long currentFolderId = 0L;
    private ArrayList cloudListIds = new ArrayList<>();
    ArrayList visibleItems = new ArrayList<>();
    private int displayMode = 0;

    // The service can be null, so the cancel is skipped in that case.
    private void cancelAllNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    private void searchWithInputText() {
        applySearchQuery(binding.searchBar.searchInput.getText().toString());
    }

    private void exitAppFromView(View view) {
        finishAffinity();
    }

    // The feedback screen is started before finishAffinity closes this task's activities. A JSON
    // error is only logged, and navigation and dismissal still happen.
    private void onFeedbackRateClicked(Activity activity, DialogInterface dialog, int which) {
        AppContext.getInstance().getRateManager().setFeedbackSent();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("event", "dialog_rate");

            jSONObject.put("destination", getString(2131886465));

            uploadJson(jSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startActivity(new Intent(activity, FeedbackActivity.class));
        finishAffinity();
        dialog.dismiss();
    }

    // The dragging flag is stored even when the END-gravity check fails and no drawer call is
    // made.
    private void setRightDrawerOpen(boolean z) {
        this.dragging = z;
        // 8388613 is Gravity.END
        if (binding.drawerLayout.C(8388613)) {
            binding.drawerLayout.R(z ? 2 : 0, 8388613);
        }
    }

    // Returns without a menu when the row has no content. Ids 0 to 5 are passed to
    // onItemMenuSelected. Id 5 is checkable and shows the marked state, and it and id 1 are
    // visible only for products.
    private void showItemPopupMenu(View view, ShoppingItem item, int position) {
        Object object;
        if ((object = item.getContent()) == null) {
            return;
        }
        Q_2 popupMenu = new Q_2(this, view, 8388613);
        android.view.MenuItem checkable = popupMenu.a().add(0, 5, 0, getString(2131886275)).setCheckable(true);
        boolean isProduct;
        if ((isProduct = object instanceof Product)) {
            boolean isInCart = ((Product) object).isMarked();
            checkable.setVisible(true).setChecked(isInCart);
        } else {
            checkable.setVisible(false);
        }
        popupMenu.a().add(0, 2, 0, 2131886253);
        popupMenu.a().add(0, 0, 0, 2131886232);
        popupMenu.a().add(0, 1, 0, 2131886158).setVisible(isProduct);
        popupMenu.a().add(0, 3, 0, 2131886161);
        popupMenu.a().add(0, 4, 0, 2131886160);
        popupMenu.c();
        popupMenu.b(menuItem -> onItemMenuSelected(item, object, position, menuItem));
    }

    // The bar slides to screen width minus 10 dp, leaving a 10 dp strip on screen. For example, at
    // 1080 px wide and density 3 it moves 1050 px. The refresh runs when the 100 ms animation
    // ends.
    private void slideSideBarAway() {
        binding.scrollBar.animate().translationX((float) (getResources().getDisplayMetrics().widthPixels - (int) (10.0f * getResources().getDisplayMetrics().density))).setStartDelay(0).setDuration(100).withEndAction(() -> refreshListForSelection()).start();
    }

    // The content must be a Product. The marked flag is flipped and saved before the row is
    // redrawn. In display mode 2 the search is re-applied 500 ms later rather than at once.
    private void toggleItemChecked(Object product, ShoppingItem item, View view) {
        ((Product) product).setMarked(!((Product) product).isMarked());

        repository.products().update((Product) product);

        refreshItemRow(item);
        if (displayMode == 2) {
            new Handler(Looper.getMainLooper()).postDelayed(this::searchWithInputText, 500);
        }
    }

    private void onSignInDialogClick(DialogInterface dialog, int which) {
        signInWithCurrentAccount();
    }

    // Every rate-dialog handler logs a "dialog_rate" event with its own destination. A JSON error
    // never prevents the dialog from closing.
    private void onRateLaterClicked(DialogInterface dialog, int which) {
        AppContext.getInstance().getRateManager().postpone();
        JSONObject object = new JSONObject();
        try {
            object.put("event", "dialog_rate");

            object.put("destination", getString(2131886466));

            uploadJson(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    // Only category rows are kept and resubmitted. While the share button is selected, each
    // category is stored at a 1-based position in adapter order, so categories A, B, C get 1, 2,
    // 3. selectedItems is cleared before the new list is submitted.
    private void applyCategoryOrder() {
        ArrayList adapterItems = ((ItemsAdapter) binding.categoryList.getAdapter()).getItems();
        ArrayList categoryItems = new ArrayList<>();
        int position = 1;
        for (ShoppingItem item : (ArrayList<ShoppingItem>) adapterItems) {
            if (item.getContent() instanceof Category) {
                // positions are only stored while the order toggle is selected
                if (binding.shareButton.isSelected()) {
                    Category category = (Category) item.getContent();
                    category.setPosition(position);
                    repository.categories().update(category);
                    position++;
                }
                item.setChanged(true);
                categoryItems.add(item);
            }
        }
        selectedItems.clear();
        submitItems(categoryItems, false);
    }

    // -1 means no current list and uses a fixed name. Any other id must exist in the repository,
    // and its second name is shown.
    private void showDeleteListDialog(long listId) {
        String message = getString(2131886526, listId == -1L ? getString(2131886451) : repository.lists().get(listId).getNames()[1]);
        new MessageDialogBuilder(this, 2131951934).setMessage(message).setMessageColor(getResources().getColor(android.R.color.holo_red_dark))
                .setPositiveButton(2131886167, (dialog, which) -> onDeleteListConfirmed(listId, dialog, which)).setNegativeButton(android.R.string.cancel, null).show();
    }

    // Acts only when the selected bottom item is the one openListAndShowItems selects. There it
    // returns to the top level, with both ids at 0.
    private void resetNavigationAndRefresh(View view) {
        if (binding.bottomNavigation.getSelectedItemId() == 2131296774) {
            currentParentId = 0L;
            currentFolderId = 0L;
            refreshList2();
        }
    }

    // Clears any listener left on the view's animator, which would otherwise fire again on later
    // animations.
    private static void clearViewAnimatorListener(View view) {
        view.animate().setListener(null);
    }

    private void onRateCancelled(DialogInterface dialog) {
        AppContext.getInstance().getRateManager().postpone();
        JSONObject object = new JSONObject();
        try {
            object.put("event", "dialog_rate");

            object.put("destination", getString(2131886557));

            uploadJson(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    // refreshItems runs first so positions are numbered on the current list. Positions are 1-based
    // in display order, and are only written while the share button is selected. Rows with id 0 or
    // less get a position but are not saved. For example, three rows get 1, 2 and 3.
    private void reorderVisibleItems() {
        refreshItems();
        int i = 1;


        for (ShoppingItem item : (ArrayList<ShoppingItem>) visibleItems) {
            if (binding.shareButton.isSelected()) {
                int pos = i;
                i++;
                item.setPosition(pos);
                if (item.getId() > 0) {
                    repository.items().update(item);
                }
            }
            item.setChanged(true);
        }
        submitItems(visibleItems, false);
    }

    private void showCopyListDialog(Purchase2 purchase) {
        String message = getString(2131886210, purchase.getNames()[1], getString(2131886451));
        new MessageDialogBuilder(this, 2131951934).setMessage(message).setPositiveButton(android.R.string.copy, (dialog, which) -> onCopyListConfirmed(purchase, dialog, which))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    // Flips the order toggle and marks every visible row changed so all of them are redrawn.
    private void onOrderToggleClicked(View view) {
        orderToggled ^= true;
        applyOrderToggle();
        for (ShoppingItem item : (ArrayList<ShoppingItem>) visibleItems) {
            item.setChanged(true);
        }
        displayItems(visibleItems);
    }

    private static void resetViewAnimation(View view) {
        view.animate().setListener(null);
    }

    // Opens the store page for this package before marking the app as rated.
    private void onRateNowClicked(DialogInterface dialog, int which) {
        String pkg = getPackageName();
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        AppContext.getInstance().getRateManager().setRated();
        JSONObject object = new JSONObject();
        try {
            object.put("event", "dialog_rate");

            object.put("destination", getString(2131886512));
            uploadJson(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    // Items not in visibleItems are ignored. Checked items go to the slide handler instead.
    // Otherwise the shown flag flips before the animation starts. Hiding slides both views to
    // -width. Showing makes both buttons visible first, then slides to 0 over 200 ms.
    private void toggleSwipeActions(View itemView, ShoppingItem item) {
        int position = visibleItems.indexOf(item);
        if (position == -1) {
            return;
        }
        ShoppingItem e = (ShoppingItem) visibleItems.get(position);
        int width = getResources().getDisplayMetrics().widthPixels;
        View foreground = itemView.findViewById(2131296374);
        View checkButton = itemView.findViewById(2131296907);
        View deleteButton = itemView.findViewById(2131296906);
        if (e.isChecked()) {
            toggleItemSlide(itemView, e);
            refreshList2();
            return;
        }
        if (e.isActionsShown()) {
            e.setActionsShown(false);
            checkButton.animate().translationX((float) (-width)).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    reloadSelectedItems();
                }
            }).start();
            foreground.animate().translationX((float) (-width)).setDuration(200).start();
            return;
        }
        e.setActionsShown(true);
        checkButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        checkButton.animate().translationX(0).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                reloadSelectionOnResume();
            }
        }).start();
        foreground.animate().translationX(0).setDuration(200).start();
    }

    // A null list is ignored. The tab is switched before copying. Product rows go into the current
    // user list. The shared id is the list's own id only for type 1, otherwise -1.
    private void openListAndShowItems(Purchase2 purchase) {
        if (purchase == null) {
            return;
        }
        binding.bottomNavigation.setSelectedItemId(2131296774);

        for (ShoppingItem e : (ArrayList<ShoppingItem>) repository.items().getByList(purchase.getId(), false)) {
            if (e.getContent() instanceof Product) {
                createItemWithExtras((Product) e.getContent(), -1L, purchase.getType() == 1 ? purchase.getId() : -1L, currentUserList, e.getPrice(), e.getCount(), e.getUnit(), e.getLabels()[0], e.getComment());
            }
        }
        refreshList();
    }

    // -1 is passed when there is no current list. Every option reports the event as handled.
    private boolean onListOptionsSelected(android.view.MenuItem item) {
        if (item.getItemId() == 2131296573) {
            showDeleteListDialog(currentList != null ? currentList.getId() : -1);
        } else if (item.getItemId() == 2131296574) {
            showListActionDialog(-1);
        } else if (item.getItemId() == 2131296572) {
            showCopyListDialog(currentList);
        } else if (item.getItemId() == 2131296575) {
            showListItems(currentList != null ? currentList.getId() : -1);
        }
        return true;
    }

    private void onSubscribeConfirmed(DialogInterface dialog, int which) {
        showPromoBanner(true, 2);
    }

    private void onRateNeverClicked(DialogInterface dialog, int which) {
        AppContext.getInstance().getRateManager().postpone();

        JSONObject object = new JSONObject();
        try {
            object.put("event", "dialog_rate");

            object.put("destination", getString(2131886467));

            uploadJson(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    // Clearing isHeaderShown lets startVoiceRecognition run again. The language name is shown in
    // that language, lowercased, so "de" shows "deutsch".
    private void setLanguageIdle(){
        isHeaderShown = false;
        binding.errorState.icon.setColorFilter(getResources().getColor(2131099762), PorterDuff.Mode.SRC_IN);
        binding.errorState.message.setText(2131886614);

        Locale locale = new Locale(AppContext.ThemePrefs.getString(2131886330, Locale.getDefault().getLanguage()));
        binding.errorState.languageText.setText(locale.getDisplayLanguage(locale).toLowerCase());
    }

    private void signInWithCurrentAccount(){
        firebaseAuthWithGoogle(getGoogleAccount());
    }

    // i is the new list's type. It picks the prompt text and, after saving, the bottom tab to
    // select (0 selects one tab, any other value the other). j is the source list whose group,
    // icon and product items are copied into the new list.
    private void showNameInputDialog(long j, int i){ TextEditFragment f = new TextEditFragment();
        Bundle args = new Bundle();
        String description = getString(i == 1 ? 2131886457 : 2131886456);
        args.putString(getString(2131886659), description);
        f.x1(args);

        f.setListener(new TextEditFragment.TextListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSave(String str) {
                Purchase2 purchase = new Purchase2();
                purchase.setName(str);
                purchase.setSearchName(str.toLowerCase());
                purchase.setType(i);
                Purchase2 currentList = repository.lists().get(j);
                String str2;
                if (currentList != null) {
                    purchase.setGroupId(currentList.getGroupId());
                    str2 = currentList.getIcon();
                } else {
                    str2 = "";
                }
                // An icon containing "icon" is reused by name. Any other non-empty value is a
                // photo id, and that photo is copied under the new list's uid. If the copy fails,
                // the new list keeps no icon.
                if (!(str2 == null || str2.isEmpty())) {
                    if (str2.contains("icon")) {
                        purchase.setIcon(str2);
                    } else {
                        File photoFile = AppContext.getPhotoFile(str2, "jpg");
                        if (photoFile.exists()) {
                            File newFile = AppContext.getPhotoFile(purchase.getUid(), "jpg");
                            try {
                                AppContext.copyFile(photoFile, newFile);
                                purchase.setIcon(purchase.getUid());
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }


                repository.lists().insert(purchase);

                if (i == 0) {
                    binding.bottomNavigation.setSelectedItemId(2131296692);
                } else {
                    binding.bottomNavigation.setSelectedItemId(2131297077);
                }


                // Items are copied only after the insert, using the new list's id. They get shared
                // id 0 and no user list. Only Product rows are copied, and the first label must
                // exist.
                for (ShoppingItem item : (ArrayList<ShoppingItem>) repository.items().getByList(j, false)) {
                    if (item.getContent() instanceof Product) {
                        createItemWithExtras((Product) item.getContent(), purchase.getId(), 0L, (UserList) null, item.getPrice(), item.getCount(), item.getUnit(), item.getLabels()[0], item.getComment());
                    }
                }
                refreshList();
            }
        });
        f.Y1(y0(), (String) null);
    }

    private void onSignInClicked(View view) {
        startSignInFlow();
    }

    private void showConfirmDialog() {
        setRightDrawerOpen(true);
        new MessageDialogBuilder(this, 2131951934).setTitle(2131886202).setMessage(getString(2131886619)).setPositiveButton(android.R.string.ok, (dialog, which) -> onSubscribeConfirmed(dialog, which)).show();
    }

    private void onRateNotNow(DialogInterface dialog) {
        AppContext.getInstance().getRateManager().postpone();
        JSONObject object = new JSONObject();
        try {
            object.put("event", "dialog_rate");

            object.put("destination", getString(2131886155));

            uploadJson(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    private void hideLanguageBanner(){
        binding.errorState.banner.setVisibility(View.GONE);
    }

    // A null account does nothing.
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        if(acct != null){
            com.google.firebase.auth.g_2 credential = com.google.firebase.auth.z.a(acct.o0(), (String) null);
            FirebaseAuth.getInstance().l(credential).addOnCompleteListener((task -> onSignInTaskComplete(task)));
        }
    }

    // The two-option chooser appears only when the preference equals 3, which is also its default
    // when unset. Otherwise the name input opens directly with type 0.
    private void showListActionDialog(long currentList){
        if(AppContext.ThemePrefs.getInt(2131886136, 3) == 3){
            CharSequence[] items = new CharSequence[] {getString(2131886336), getString(2131886615)};
            b_2 dialog = new b_2.a_2(this).g(items, (dialog1, which) -> onRemoveOptionClick(currentList, dialog1, which)).i(android.R.string.cancel, (DialogInterface.OnClickListener) null).a();
            android.widget.ListView listView = dialog.l();
            // -7829368 is Color.GRAY.
            listView.setDivider(new ColorDrawable(-7829368));
            listView.setDividerHeight(2);
            dialog.show();
        } else {
            showNameInputDialog(currentList, 0);
        }
    }

    // In selection mode the row's selected flag flips and a copy of the row is added to or removed
    // from the selection. Outside selection mode, locked items open no editor.
    private void onItemClicked(ShoppingItem item, View anchorView) {

        if (selectionMode) {
            int realPosition = visibleItems.indexOf(item);
            if (realPosition >= 0) {
                ((ShoppingItem) visibleItems.get(realPosition)).setSelected(!((ShoppingItem) visibleItems.get(realPosition)).isSelected());
                if (((ShoppingItem) visibleItems.get(realPosition)).isSelected()) {
                    selection.add(new ShoppingItem((ShoppingItem) visibleItems.get(realPosition)));
                } else {
                    selection.remove(new ShoppingItem((ShoppingItem) visibleItems.get(realPosition)));
                }
            }
            submitItems(visibleItems, false);
            updateSelectionCount();
        } else {
            if (!item.isLocked()) {
                showEditDialog(item);
            }
        }
    }

    private static void releaseViewAnimation(View view) {
        view.animate().setListener(null);
    }

    // The themes screen receives the caller's class name and go_end_list before this task is
    // finished.
    private void openThemesScreen(Activity activity, DialogInterface dlg, int which) {
        dlg.dismiss();
        final Intent act = new Intent(activity, ThemesActivity.class);
        act.putExtra("activity_name_from", activity.getClass().getCanonicalName());
        act.putExtra("go_end_list", true);
        startActivity(act);
        finishAffinity();
    }

    // isHeaderShown stops a second start while listening. Only setLanguageIdle clears it. The
    // language comes from preferences and falls back to the device language. At most one result is
    // requested.
    private void startVoiceRecognition() {
        if (isHeaderShown) {
            return;
        }
        isHeaderShown = true;

        String lang = AppContext.ThemePrefs.getString(2131886330, Locale.getDefault().getLanguage());

        binding.errorState.icon.setColorFilter(getResources().getColor(android.R.color.holo_red_dark), PorterDuff.Mode.SRC_IN);
        binding.errorState.message.setText(2131886245);


        Locale locale = new Locale(AppContext.ThemePrefs.getString(2131886330, Locale.getDefault().getLanguage()));
        binding.errorState.languageText.setText(locale.getDisplayLanguage(locale).toLowerCase());

        Intent intent2 = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent2.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        intent2.putExtra("android.speech.extra.LANGUAGE", lang);
        intent2.putExtra("android.speech.extra.MAX_RESULTS", 1);
        intent2.putExtra("calling_package", getPackageName());
        speechRecognizer.startListening(intent2);
    }

    // Sign-out runs in this order: items are reassigned away from the account, billing is
    // disconnected, stores and listeners are reset, the stored user list is cleared, every list's
    // sync timestamp is zeroed, and only then are the Firebase and Google sessions closed. The
    // rate manager is reset last.
    private void signOutAndReset() {


        repository.items().reassign(-1L, null);
        refreshList();

        if (billingManager != null) {
            billingManager.disconnect();
        }

        binding.navigationView.getMenu().findItem(2131296357).setTitle(2131886142);
        dialogHelper.attachListener();
        authHelper.listen();


        fileStore.clear();
        cloudSync.stop();
        backupManager.loadThemes();
        cloudDatabase.removeListeners();
        AppContext.ThemePrefs.putLong(2131886656, 0L);

        currentUserList = null;
        AppContext.ThemePrefs.putString(2131886669, "");


        for (ShoppingItem item : (ArrayList<ShoppingItem>) repository.lists().getAll()) {
            Purchase2 purchase = (Purchase2) item.getContent();
            purchase.setSyncedAt(0L);
            repository.lists().update(purchase);
        }

        stopSyncing();
        cloudSync2.reset();

        refreshTabView();
        FirebaseAuth.getInstance().m();
        com.google.android.gms.auth.api.signin.a_2.a(this, new GoogleSignInOptions.a_2(GoogleSignInOptions.r).d(AppContext.getInstance().getString(2131886231)).b().a()).signOut();


        AppContext.getInstance().getRateManager().reset();
    }

    // Re-adds the list's product rows to the current user list with shared id listId, then
    // refreshes.
    private void refreshItemsOfList(long listId) {
        for (ShoppingItem item : (ArrayList<ShoppingItem>) repository.items().getByList(listId, false)) {
            if (item.getContent() instanceof Product) {
                createItemWithExtras((Product) item.getContent(), -1L, listId, currentUserList, item.getPrice(), item.getCount(), item.getUnit(), item.getLabels()[0], item.getComment());
            }
        }
        refreshList2();
    }

    // adLoading stays true until either load callback runs. The ad reference is kept only after a
    // successful load. Each of the three content callbacks drops it, so a loaded ad is used at
    // most once.
    private void loadInterstitialAd() {
        adLoading = true;


        A1.a_2.load(this, getString(2131886110), new o1.g_2.a_2().g(), new A1.b_2() {
            @Override
            public void onAdLoaded(A1.a_2 ad) {
                interstitialAd = ad;
                adLoading = false;
                interstitialAd.setFullScreenContentCallback(new l_2() {
                    @Override
                    public void e() {

                        interstitialAd = null;
                    }


                    @Override
                    public void c(o1.b_2 adError) {


                        interstitialAd = null;
                    }

                    @Override
                    public void b() {
                        interstitialAd = null;
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(o1.m_2 loadAdError) {

                adLoading = false;
            }
        });
    }

    private void toggleItemSlide2(View view, ShoppingItem item, View view2) {
        toggleSwipeActions(view, item);
    }

    private void onSignInRetry(DialogInterface dialog, int which) {
        signInWithCurrentAccount();
        dialog.dismiss();
    }

    // Moves the product to the chosen category. Type 1 lists re-run the search, and others
    // refresh. The sheet is closed afterwards.
    private void applyItemSelection(Product product, ItemListSheet sheet, Category category) {
        product.setCategoryId(category.getId());
        repository.products().update(product);
        if (getListType() == 1) {
            applySearchQuery(binding.searchBar.searchInput.getText().toString());
        } else {
            refreshList2();
        }
        sheet.L1();
    }

    // When the auth check returns null, a dialog is shown instead of the invitation sheet.
    private void startSignInFlow() {
        if (FirebaseAuth.getInstance().e() == null) {
            new MessageDialogBuilder(this, 2131951934).setTitle(2131886541).setMessageRes(2131886141).setPositiveButton(2131886343, (dialog, which) -> onDismissAndClear(dialog, which)).setNegativeButton(android.R.string.cancel, (DialogInterface.OnClickListener) null).show();
        } else {
            PurchaseSheet sheet = new PurchaseSheet();
            sheet.setListener((data, message, method) -> sendInvitation(data, message, method));
            sheet.Y1(y0(), null);
        }
    }

    // Acts only when signed in and the id is non-empty. The record is saved and the upload queue
    // processed before the local file is deleted. The delete result is not checked.
    private void deletePhotoFile(String photoId) {
        if (repository.account().isSignedIn() && photoId != null && !photoId.isEmpty()) {
            File photoFile = AppContext.getPhotoFile(photoId, "jpg");
            saveImageRecord(photoFile.getName(), 1);
            syncManager.processUploadQueue(1);
            photoFile.delete();
        }
    }

    // The defaults are price 0.0, count -1 and an empty unit.
    private ShoppingItem createItem(Product product, long listId, long sharedListId, UserList userList) {
        return createItemWithDetails(product, listId, sharedListId, userList, 0.0, -1, "");
    }

    private void showSignOutDialog() {
        new MessageDialogBuilder(this, 2131951934).setMessage(getString(2131886218) + "?").setPositiveButton(android.R.string.ok, (dialog, which) -> onResetConfirmed(dialog, which)).setNegativeButton(android.R.string.cancel, (DialogInterface.OnClickListener) null).show();
    }

    // Only product rows with their actions shown flip their checked state and are saved. Remote
    // keys are collected only for rows that have one. The size is read once before the loop.
    private void moveSelectedItemsToList(View view) {
        int visibleItemsSize = visibleItems.size();
        ArrayList selectableItems = new ArrayList();

        for (int i = 0; i < visibleItemsSize; i++) {
            ShoppingItem e = (ShoppingItem) visibleItems.get(i);
            if (e.isActionsShown() && (e.getContent() instanceof Product)) {
                e.setChecked(!e.isChecked());
                repository.items().update(e);
                if (e.getRemoteKey() != null) {
                    selectableItems.add(e.getRemoteKey());
                }
            }
        }
        syncSharedItems(selectableItems);
        refreshList2();

    }

    private void onRestoreSubscriptionClicked(DialogInterface dialog, int which) {
        billingManager.launchPurchaseFlow(getString(2131886605), "subs");
    }

    // A category's priority is set directly. A product sets its category's priority instead, or
    // shows a message and stops if it has no category. An open ItemListSheet is refreshed 1000 ms
    // later.
    private void setItemPriority(ShoppingItem item, int n){
        Object e = item.getContent();

        if (e instanceof Category) {
            Category category = (Category) e;
            category.setPriority(n);
            repository.categories().update(category);
            Fragment fragment = y0().i0(ItemListSheet.class.getSimpleName());
            if (fragment != null) {
                new Handler(Looper.getMainLooper()).postDelayed(((ItemListSheet) fragment)::refreshItems, 1000);
            }


            if (getListType() == 1) {
                applySearchQuery(binding.searchBar.searchInput.getText().toString());
            }
            updateViewMode(false);
        }
        if (e instanceof Product) {
            Category category2 = repository.categories().get(((Product) e).getCategoryId());
            if (category2 == null) {
                new MessageDialogBuilder(this, 2131951934).setMessageRes(2131886576).setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener) null).show();
                return;
            }
            category2.setPriority(n);
            repository.categories().update(category2);
            if (getListType() == 1) {
                applySearchQuery(binding.searchBar.searchInput.getText().toString());
            }
            updateViewMode(false);
        }
    }
}
