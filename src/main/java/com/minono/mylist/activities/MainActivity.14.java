package com.minono.mylist.activities;

import F0.j_2;
import app.sheets.MessageDialogBuilder;
import app.sheets.PurchaseSheet;
import app.sheets.TextInputFragment;

import listeners.AdsStateListener;
import listeners.AnalyticsEventListener;
import listeners.ItemChangeListener;
import listeners.OwnedProductsListener;
import listeners.UserDataListener;

import app.ui2.BillingManager;

import sync.CloudSync;
import app.firebase.sync.FileStore;
import app.firebase.sync.ItemListSync;
import sync.ItemsSync;
import app.firebase.sync.RemoveAdsSubscription;
import app.firebase.sync.SyncManager;
import app.firebase.sync.ThemeSync;
import app.firebase.sync.UserListsLoader;

import app.cardlist.SectionedCardAdapter;
import app.data.DataManager;
import app.model.Category;
import app.model.Product;
import app.model.Purchase2;
import app.model.ShoppingItem;
import app.ui.binding.MainActivityBinding;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognitionListener;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.b_2;
import androidx.appcompat.widget.Q_2;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.u_2;
import com.minono.mylist.R;
import com.minono.mylist.dao.BuyingSKU;
import com.minono.mylist.objects.ItemListFirebase;
import com.minono.mylist.objects.User;
import com.minono.mylist.objects.UserList;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import o1.i_2;

// Main screen: item editing and selection, list switching, sync callbacks,
// and the sign-in and avatar panels.
@SuppressLint({"UseCompatLoadingForDrawables", "Range"})
public class MainActivity extends androidx.appcompat.app.c_2 implements NavigationView.c_2, FirebaseAuth.a_2,
		AnalyticsEventListener, View.OnClickListener,
		OwnedProductsListener, UserDataListener, ItemChangeListener,
		BillingManager.LoginRequiredListener, BillingManager.SkuSaveListener,
		BillingManager.PurchaseListener, AdsStateListener,
		ItemListSync.ListSyncCallback, UserListsLoader.UserListsCallback,
		ItemsSync.ItemsSyncCallback, SyncManager.DataListener,
		SyncManager.StateListener, RecognitionListener, BillingManager.ExpiryListener {

	private final String appDirectory = Environment.getExternalStorageDirectory() + "/mylist";
	MainActivityBinding binding;
	DataManager repository;
	private boolean isBusy;
	private b_2 loadingDialog;
	private Purchase2 currentList;
	private UserList currentUserList;
	private ItemListSync cloudDatabase, footerAdapter;
	private ItemsSync cloudSync2;
	private SyncManager syncManager;
	private ThemeSync backupManager;
	private CloudSync cloudSync;
	private DecimalFormat priceFormat;
	ArrayList visibleItems = new ArrayList();
	ArrayList history = new ArrayList();
	private BottomNavigationView bottomNav;
	private BottomSheetBehavior bottomSheet;
	private SelectionState selection;
	private ArrayList userLists = new ArrayList();
	private ArrayList allUids = new ArrayList();
	private ArrayList cloudListIds = new ArrayList();
	private BillingManager billingManager;
	private i_2 adView;
	private A1.a_2 interstitialAd;
	private FileStore fileStore;
	private RemoveAdsSubscription authHelper;
	private FirebaseAnalytics analytics;
	private UserListsLoader dialogHelper;
	private int themeId;
	private int viewMode;
	private int viewMode2 = 0;
	private long lastListId = 0;
	private SwitchCompat autoSyncSwitch;
	private HashMap editorCounts = new HashMap();

	private void saveSelectionToLists(DialogInterface dialogInterface, int i2) {
		HashMap search = buildListKeys();

		// Copying is skipped when buildListKeys() returns nothing, or when the tab 2131296770 is
		// showing and the selection title equals the "uidList" key, which would copy the selection
		// onto itself.
		if (!search.isEmpty()
				&& (bottomNav.getSelectedItemId() != 2131296770 || !selection.getTitle().equals(search.get("uidList")))) {
			long currentListId;
			if (currentList == null) {
				currentListId = -1;
			} else {
				currentListId = currentList.getId();
			}

			long categoryId;
			if (currentList == null) {
				categoryId = -1;
			} else {
				categoryId = 0;
			}

			UserList userList = null;
			// A currentListId of -1 means no Purchase2 is open. The copies then go to
			// currentUserList with category -1. Otherwise they go to the open list with category
			// 0.
			if (currentListId == -1) {
				userList = currentUserList;
			}

			Iterator iterator = selection.getItems().iterator();
			while (iterator.hasNext()) {
				ShoppingItem item = (ShoppingItem) iterator.next();
				createShoppingItem((Product) item.getOwner(), currentListId, categoryId,
						userList, item.getLastQuantity(), item.getUnitId(),
						item.getUserUnitName(),
						item.getNameParts()[0], item.getNameSearch());
			}
			refreshList2();
			// On that tab the selection is shown, so it is fetched again after the copies are
			// created.
			if (bottomNav.getSelectedItemId() == 2131296770) {
				fetchSelectionItems(selection);
			}
		}
		// This runs on every path, including when nothing was copied.
		bottomSheet.P0(5);
	}

	private void onUserListPicked(UserList userList, DialogInterface dialogInterface, int i2) {
		selectUserList(userList);
	}

	private void openRecipe() {
		Intent intent = new Intent(this, RecipeActivity.class);
		intent.putExtra("id_recipe", currentList.getIdRecipeLocale());
		intent.putExtra("recipe", currentList.getRecipe());
		intent.putExtra("recipe_name", currentList.getNameParts()[1]);
		startActivityForResult(intent, 102);
	}

	private void updateAvatarPanel(boolean visible) {
		if (visible) {
			binding.drawerContent.avatarPanel.setVisibility(View.VISIBLE);
			if (AppContext.ThemePrefs.getIntPref(2131886136, 1) == 1) {
				binding.drawerContent.signInButton.setVisibility(View.GONE);
			} else {
				binding.drawerContent.signInButton.setVisibility(View.VISIBLE);
			}
			com.bumptech.glide.b_2.w(this)
					.u(2131230994)
					.f(j_2.d)
					.w0(binding.drawerContent.avatarImage);
			binding.drawerContent.avatarImage.setColorFilter(resolveThemeColor(2130968870, 2131099771), PorterDuff.Mode.SRC_IN);
		} else {
			// Hiding the panel also closes the right drawer and stores a preference flag as true.
			setRightDrawerOpen(visible);
			binding.drawerContent.avatarPanel.setVisibility(View.GONE);
			AppContext.ThemePrefs.setBooleanPref(2131886293, true);
		}
	}

	private void clearFocusedView() {
		View focusedView = getCurrentFocus();
		if (focusedView != null) {
			focusedView.clearFocus();
		}
	}

	// Entry 0 of the unit array is the user-defined unit. When it is selected, the item's own
	// label is shown in front of the suffix.
	private void showEditDialog(ShoppingItem item, Activity activity, View view) {
		clearFocusedView();
		String[] units = getResources().getStringArray(2130903046);
		int selected;
		// On the 2131296417 tab the unit belongs to the Product. On other tabs it belongs to the
		// item.
		if (binding.bottomNavigation.getSelectedItemId() == 2131296417) {
			selected = ((Product) item.getOwner()).getLastIdUnit();
			units[0] = (selected == 0 ? ((Product) item.getOwner()).getUnitLabel() : getResources().getStringArray(2130903046)[0]) + " - " + getString(2131886159);
		} else {
			selected = item.getUnitId();
			units[0] = (selected == 0 ? item.getUnitLabel() : getResources().getStringArray(2130903046)[0]) + " - " + getString(2131886159);
		}

		b_2.a_2 dialog = new b_2.a_2(activity).p(units, selected, (dialogInterface, which) ->
		{
			onEditOptionChosen(item, dialogInterface, which);
		});
		dialog.u();
	}

	private static void deliverPurchases(Fragment fragment, com.android.billingclient.api.d_2 result, List purchases) {
		// The sheet gets details only when result.b() is 0 and the list is non-null. Otherwise it
		// gets nothing.
		if (result.b() == 0 && purchases != null) {
			PurchaseSheet sheet = (PurchaseSheet) fragment;
			sheet.setSkuDetails(purchases);
		}
	}

	private void reloadLists(DialogInterface dialogInterface, int i2) {
		syncUserLists();
	}

	private void showOverflowMenu(View view) {
		Q_2 popup = new Q_2(this, view, 8388613);
		popup.a().add(0, 0, 0, 2131886168);
		popup.a().add(0, 1, 0, 2131886281);
		popup.a().add(0, 2, 0, 2131886688);
		popup.a().add(0, 3, 0, 2131886689);
		popup.a().add(0, 4, 0, getString(2131886495, ""));

		popup.c();
		popup.b(item -> handleDateFilter(this, item));
	}

	private void updateSignedOutPanel(boolean visible) {
		if (visible) {
			binding.bottomSheet.signedOutPanel.setVisibility(View.VISIBLE);
			com.bumptech.glide.b_2.w(this)
					.u(2131230994)
					.f(j_2.d)
					.w0(binding.bottomSheet.signedOutImage);
			binding.bottomSheet.signedOutImage.setColorFilter(resolveThemeColor(2130968870, 2131099771), PorterDuff.Mode.SRC_IN);
			binding.bottomSheet.signInAction.setOnClickListener(v -> onPanelClosed(v));
		} else {
			// Hiding the panel also closes the right drawer and stores a preference flag as true.
			setRightDrawerOpen(visible);
			binding.bottomSheet.signedOutPanel.setVisibility(View.GONE);
			AppContext.ThemePrefs.setBooleanPref(2131886292, true);
		}
	}

	// Local items load first. The search owner is set only when signed in.
	private void switchToList(long listId) {
		resetListState(listId);

		repository.getItems().loadItems(listId, (items) -> onListItemsLoaded(items));

		u_2 user = FirebaseAuth.getInstance().e();
		if (user != null) {
			// A listId of -1 means the user-list view. Without a chosen user list, the search
			// owner is the signed-in user's p0() with the "my_list" key.
			if (listId == -1) {

				if (currentUserList == null) {
					repository.getSearch().updateSearchOwner(user.p0(), "my_list");
				} else {

					String searchList = currentUserList.getCheckedUidList();
					repository.getSearch().updateSearchOwner(currentUserList.getUid(), searchList);
				}
			} else {
				Purchase2 shoppingList = repository.getShoppingLists().findListById(listId);
				if (shoppingList != null) {
					repository.getSearch().updateSearchOwner(user.p0(), shoppingList.getUid());
				}
			}
		}
		refreshList2();
	}

	private void focusInputField(EditText editText, EditText editText2, View view) {
		if (binding.bottomNavigation.getSelectedItemId() == R.id.nav_markets) {
			showKeyboard(editText);
		} else {
			showKeyboard(editText2);
		}
	}

	private void onDiscardConfirmed(DialogInterface dialogInterface, int i2) {
		signInWithCurrentAccount();
		dialogInterface.dismiss();
	}

	private void onDismissClicked2(DialogInterface dialogInterface, int i2) {
		showDeleteDialog2();
	}

	private void showInterstitial() {
		A1.a_2 ad = this.interstitialAd;
		if (ad != null) {
			ad.show(this);
		}
	}

	@Override
	public void onImageRemoved(String listUid, String listUuid, com.google.firebase.database.a_2 snapshot) {
		if (!isOwnedList(listUid, listUuid)) {
			return;
		}

		// The local photo is deleted even when no visible item refers to it. The list is only
		// updated if a match is found.
		AppContext.deletePhoto(snapshot.e() + ".jpg");

		Iterator iterator = visibleItems.iterator();

		while (iterator.hasNext()) {
			ShoppingItem item = (ShoppingItem) iterator.next();
			if (item.getOwnerUid() != null && item.getOwnerUid().equals(snapshot.e())) {
				item.setUrgent(true);
				updateItemList(visibleItems);
				break;
			}
		}
	}

	public void showSnackbar(View view,
                             String message,
                             CharSequence action,
							 View.OnClickListener listener) {
		Snackbar snackbar = Snackbar.n0(view, message, 0);
		if (listener != null) {
			// An action is added only when a listener is given. A null or empty label becomes
			// "Action".
			snackbar.q0(action == null || action.equals("") ? "Action" : action, listener);
		}
		View v = snackbar.H();
		v.setBackgroundColor(resolveThemeColor(2130968844, 2131099766));
		((TextView) v.findViewById(2131297027)).setTextColor(-1);
		((TextView) v.findViewById(2131297026)).setTextColor(resolveThemeColor(2130968876, 2131099797));
		snackbar.X();
	}

	@Override
	public void onProgressMessage(String message) {
		// The message text is not shown. Repeated calls while the dialog is showing do nothing.
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void showMessage(String message) {
		showSnackbar(findViewById(android.R.id.content), message, null, null);
	}

	@Override
	public void onAutoSyncChanged(boolean enabled) {
		if (repository != null) {
			repository.setEnabled(enabled);
		}
		if (autoSyncSwitch != null) {
			autoSyncSwitch.setChecked(enabled);
		}
		updateMenuVisibility();
	}

	public void showMessageAction(String message, CharSequence action, View.OnClickListener listener) {
		showSnackbar(findViewById(android.R.id.content), message, action, listener);
	}

	@Override
	public void saveSku(final BuyingSKU skuDetail) {
		// The loading dialog is dismissed first. The two sku checks that follow are independent,
		// so both may open a dialog.
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (skuDetail.getSku().contains("inapp_remove_ads")) {
			showCustomDialog();
		}
		if (skuDetail.getSku().equals(getResources().getString(2131886605))) {
			new MessageDialogBuilder(this, 2131951934).setMessage(2131886547).setPositiveButton(android.R.string.ok, null).show();
		}
	}

	@Override
	public void onExpiry(long lastListId) {
		this.lastListId = lastListId;
	}

	@Override
	public void H0(Fragment fragment) {
		super.H0(fragment);
		// Attaching a PurchaseSheet starts a query for four "inapp" SKUs.
		if (fragment instanceof PurchaseSheet) {
			List items = new ArrayList();
			items.add(getString(2131886317));
			items.add(getString(2131886318));
			items.add(getString(2131886319));
			items.add(getString(2131886320));
			billingManager.querySkuDetails(items, "inapp", (billingResult, skuDetailList) ->
			{
				MainActivity.deliverPurchases(fragment, billingResult, skuDetailList);
			});
		}
	}

	// Each snapshot rebuilds allUids, cloudListIds and editorCounts from scratch. When snapshot is
	// null or c() is false, they stay empty and leaveSharedLists() is not called.
	@Override
	public void onUserSnapshot(com.google.firebase.database.a_2 snapshot) {
		u_2 firebaseUser = FirebaseAuth.getInstance().e();
		allUids.clear();
		cloudListIds.clear();
		editorCounts.clear();

		if (snapshot != null && snapshot.c()) {
			Iterator iterator = snapshot.d().iterator();
			while (iterator.hasNext()) {
				com.google.firebase.database.a_2 userSnap = (com.google.firebase.database.a_2) iterator.next();
				User userObj = (User) userSnap.h(User.class);
				if (!allUids.contains(userSnap.e())) {
					allUids.add(userSnap.e());
				}
				// Every key put into editorCounts is added to cloudListIds in the same branch, so
				// the get() calls on both counter paths never return null. Editor entries are
				// counted under the signed-in user's p0(), not under userSnap.
				if (userObj.isEditor()) {
					if (cloudListIds.contains(firebaseUser.p0())) {
						editorCounts.put(firebaseUser.p0(), ((Integer) editorCounts.get(firebaseUser.p0())).intValue() + 1);
					} else {
						cloudListIds.add(firebaseUser.p0());
						editorCounts.put(firebaseUser.p0(), 1);
					}
				}

				// A list id that appears under two users ends with a count of 2.
				if (userSnap.b("availableLists").c()) {
					for (com.google.firebase.database.a_2 listSnap : (Iterable<com.google.firebase.database.a_2>) userSnap
							.b("availableLists").d()) {
						String listUuid = listSnap.e();
						Purchase2 localList = repository.getShoppingLists().findList(listUuid);
						// Lists not yet known locally are inserted with type 0 before they are
						// counted, so later findList() calls on this uuid succeed.
						if (localList == null) {
							String title = String.valueOf(listSnap.g());
							// A stored value of "true" carries no name, so the list is titled with
							// a localized prefix and today's date in DateFormat.SHORT style.
							if (title.equals("true")) {
								title = getString(2131886336) + ": " + DateFormat.getDateInstance(3).format(new Date());
							}
							Purchase2 remoteList = new Purchase2();
							remoteList.setUid(listUuid);
							remoteList.setName(title);
							remoteList.setNameSearch(title.toLowerCase());
							remoteList.setType(0);
							repository.getShoppingLists().insertList(remoteList);
						}
						if (cloudListIds.contains(listUuid)) {
							editorCounts.put(listUuid, ((Integer) editorCounts.get(listUuid)).intValue() + 1);
						} else {
							cloudListIds.add(listUuid);
							editorCounts.put(listUuid, 1);
						}

					}
				}
			}
			leaveSharedLists();
		}
	}

	@Override
	public void onExistsRecRemoved(String listUid, String listUuid, com.google.firebase.database.a_2 snapshot) {
		if (!isOwnedList(listUid, listUuid)) {
			return;
		}
		// Focus is cleared before the null and parse checks, so it happens even when nothing is
		// deleted.
		clearFocusedView();
		if (snapshot == null) {
			return;
		}
		// The local item is deleted only when the snapshot parses into a non-null
		// ItemListFirebase. Any parse exception is ignored.
		try {
			ItemListFirebase firebaseItem = (ItemListFirebase) snapshot
					.h(ItemListFirebase.class);
			if (firebaseItem == null) {
				return;
			}
		} catch (Exception e2) {
			return;
		}
		ShoppingItem item = repository.getItems().findItem(snapshot.e());
		if (item == null) {
			return;
		}
		repository.getItems().deleteItem(item);
		refreshList2();
	}

	@Override
	public void onLoginRequired() {
		new MessageDialogBuilder(this, 2131951934)
				.setTitle(2131886142)
				.setMessage(2131886141)
				.setPositiveButton(2131886343,
						(dialog, which) -> onDiscardConfirmed(dialog, which))
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	@Override
	public void onUserListsLoaded(ArrayList lists) {
		userLists = lists;

		// Without adView, or with no user lists, the interstitial is dropped. Otherwise it is
		// loaded only if none is held yet.
		if (adView == null || lists.size() <= 0) {
			interstitialAd = null;
		} else {
			if (interstitialAd == null) {
				loadInterstitialAd();
			}
		}
		// checkPendingInvite() runs only when checkPendingListInvite() returns false.
		// syncUserLists() runs only when both return false.
		if (!checkPendingListInvite() && !checkPendingInvite()) {
			syncUserLists();
		}
	}

	// The owner checks are separate ifs, not else-ifs. Each matching type opens its own dialog.
	public void showItemOptions(ShoppingItem item) {
		Object owner = item.getOwner();
		if (owner instanceof Product) {
			showItemDialog(item);
		}

		if (owner instanceof Category) {
			showDeleteGroupDialog(item);
		}

		if (owner instanceof Purchase2) {
			new MessageDialogBuilder(this, 2131951934)
					.setTitle(2131886201)
					.setMessage(getString(2131886529,
							((Purchase2) owner).getNameParts()[1]))
					.setPositiveTextColor(getResources().getColor(android.R.color.holo_red_dark))
					.setPositiveButton(2131886232,
							(dialog, which) -> deleteSelectedList(owner, dialog, which))
					.setNegativeButton(android.R.string.cancel, null)
					.show();
		}
	}

	@Override
	public void onFirebaseItemAdded(String listUid, String listUuid, ItemListFirebase firebaseItem, boolean isOwner) {
		addFirebaseItem(listUid, listUuid, firebaseItem, isOwner);
	}

	// Called whenever the auth state changes. BillingManager is created once and reused.
	// startConnection() runs on every sign-in, and disconnect() runs on sign-out.
	@Override
	public void T(FirebaseAuth auth) {
		clearFocusedView();
		u_2 user = auth.e();
		if (user != null) {
			refreshList();
			if (billingManager == null) {
				billingManager = new BillingManager(this);
				billingManager.setAnalytics(this);
				billingManager.setLoginListener(this);
				billingManager.setSkuSaveListener(this);
				billingManager.setExpiryListener(this);
				billingManager.setPurchaseListener(this);
			}
			billingManager.startConnection();

			binding.navigationView.getMenu().findItem(2131296357).setTitle(2131886260);
			authHelper.stopListening();
			fileStore.start();
			cloudSync.start();
			backupManager.removeThemesListener();
			// A new random session id is stored before syncManager.start(), and applyCurrentList
			// later passes it to subscribe().
			repository.getDatabase().setSessionId(UUID.randomUUID().toString());
			syncManager.start(false, repository, 0);
			syncManager.processUploadQueue(100);

			dialogHelper.detachListener();
			cloudSync2.attachListeners();
		} else {

			if (billingManager != null) {
				billingManager.disconnect();
			}
			binding.navigationView.getMenu().findItem(2131296357).setTitle(2131886142);
			dialogHelper.notifyEmpty();
			authHelper.notifyRemoveAdsState(false);
			fileStore.setCount(0);
			cloudSync.setPaused(true);
			backupManager.clearThemes();
			AppContext.ThemePrefs.setLongPref(2131886656, 0L);
			// On sign-out every list's timeStampList is reset to 0. applyCurrentList passes this
			// value to subscribe(), so the next subscription for a list starts from 0.
			ArrayList items = repository.getShoppingLists().getAll();
			for (ShoppingItem item : (ArrayList<ShoppingItem>) items) {
				Purchase2 list = (Purchase2) item.getOwner();
				list.setTimeStampList(0L);
				repository.getShoppingLists().updateList(list);
			}

			cloudSync2.detachListeners();
		}
		// The header is updated for both states. Missing name or email values show as empty text.
		View headerView = binding.navigationView.g(0);
		if (user == null) {
			((TextView) headerView.findViewById(2131296356)).setText(2131886597);
			((TextView) headerView.findViewById(2131296355)).setText(2131886610);
		} else {
			((TextView) headerView.findViewById(2131296356)).setText(user.j0() == null ? "" : user.j0());
			((TextView) headerView.findViewById(2131296355)).setText(user.k0() != null ? user.k0() : "");
		}
	}

	@Override
	public void logEvent(String event, Bundle params) {
		analytics.a(event, params);
	}

	@Override
	public void onOwnedProducts(ArrayList skus) {
		// This local copy shadows the field. If one of these three themes is active but its sha256
		// name is not among the owned skus, the theme is reset and the activity is recreated.
		int themeId = this.themeId;
		if (themeId == 2131951652 || themeId == 2131951648 || themeId == 2131951638) {
			if (!skus.contains(AppContext.sha256(getResources().getResourceName(this.themeId)))) {
				AppContext.ThemePrefs.setStringPref(2131886230, getResources().getResourceName(2131951626));
				AppContext.ThemePrefs.setBooleanPref(2131886255, true);
				recreate();
			}
		}
	}

	@Override
	public void onImagesAdded(ArrayList imagePaths, long timestamp) {
		Iterator iterator = imagePaths.iterator();
		while (iterator.hasNext()) {
			String path = (String) iterator.next();
			File photo = AppContext.getPhotoFile(path, null);
			saveImageRecord(photo.getName(), 2);
		}
		// The timestamp is stored only after every path has a record.
		AppContext.ThemePrefs.setLongPref(2131886654, timestamp);
		// The count is capped at 100, so 250 paths queue 100 and 3 paths queue 3.
		syncManager.processUploadQueue(Math.min(100, imagePaths.size()));
	}

	@Override
	public void onImageAdded(String listUid, String listUuid, com.google.firebase.database.a_2 snapshot) {
		if (!isOwnedList(listUid, listUuid)) {
			return;
		}

		String imageId = snapshot.e();
		String encodedData = (String) snapshot.h(String.class);
		if (encodedData == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(
					AppContext.getPhotoFile(imageId, "jpg"));
			// Flag 2 is Base64.NO_WRAP. The bytes go to a file named after the snapshot key with a
			// jpg extension.
			byte[] imageBytes = Base64.decode(encodedData, 2);
			out.write(imageBytes);
			out.close();
		} catch (Exception e2) {
			e2.printStackTrace();
			// If the file cannot be written, no item is marked and the list is not resubmitted.
			return;
		}
		Iterator iterator = visibleItems.iterator();
		// Only the first item whose owner uid equals the image id is marked. submitItems() runs
		// even when nothing matched.
		while (iterator.hasNext()) {
			ShoppingItem item = (ShoppingItem) iterator.next();
			if (item.getOwnerUid() != null
					&& item.getOwnerUid().equals(imageId)) {
				item.setUrgent(true);
				break;
			}
		}
		submitItems(visibleItems, false);
	}

	private void clearListItems() {
		// The adapter is created on demand, so the cast below never sees null.
		if (binding.searchBar.recyclerView.getAdapter() == null) {
			setupRecyclerView();
		}

		((SectionedCardAdapter) binding.searchBar.recyclerView.getAdapter()).setItems(new ArrayList());
	}

	// The chosen index is stored directly as the unit id.
	private void onEditOptionChosen(ShoppingItem item, DialogInterface dialogInterface, int i2) {
		if (binding.bottomNavigation.getSelectedItemId() == 2131296417) {
			((Product) item.getOwner()).setLastIdUnit(i2);
		} else {
			item.setUnitId(i2);
		}
		// Index 0 asks for a custom unit name. Any other index clears the custom name and saves it
		// at once.
		if (i2 == 0) {
			TextInputFragment fragment = new TextInputFragment();
			Bundle args = new Bundle();
			args.putString("hint", getString(2131886256));
			args.putString(getString(2131886659), getString(2131886670));
			fragment.setListener(new ItemInputListener(this, item));
			fragment.x1(args);
			fragment.Y1(y0(), null);
		} else {
			if (binding.bottomNavigation.getSelectedItemId() == 2131296417) {
				((Product) item.getOwner()).setUserUnitName("");
				repository.getArticles().updateProduct((Product) item.getOwner());
			} else {
				item.setUserUnitName("");
				repository.getItems().updateItem(item);
				if (item.getOwnerUid() != null) {
					// history is used as a scratch list. It is cleared right after syncing, so
					// each call syncs at most this one uid.
					history.add(item.getOwnerUid());
				}
				syncSharedItems(history);
				history.clear();
			}
			int idx = visibleItems.indexOf(item);
			// The list is only resubmitted if the item is currently visible.
			if (idx >= 0) {
				visibleItems.set(idx, item);
				submitItems(visibleItems, false);
			}
		}
		dialogInterface.dismiss();
	}

	// Listeners for the previous list are removed before currentList changes.
	private void applyCurrentList(Purchase2 list) {
		footerAdapter.removeListeners();
		currentList = list;
		if (bottomSheet.o0() == 3) {
			TextView editIcon = (TextView) findViewById(2131297148);
			editIcon.setEnabled(true);
			editIcon.setTextColor(resolveThemeColor(2130968828, 2131099698));
		}
		refreshSelectedView();
		refreshTabView();
		rebuildAdapter();
		refreshList2();
		if (selection != null && selection.getItems().size() > 0) {
			refreshList2();
		}
		u_2 user = FirebaseAuth.getInstance().e();
		// A cloud subscription starts only when a user is signed in and the list uid is in
		// cloudListIds. The timestamp falls back to 0 when the list is not found locally.
		if (user != null && cloudListIds.contains(currentList.getUid())) {
			Purchase2 remoteList = repository.getShoppingLists().findList(currentList.getUid());
			long timestamp = remoteList == null ? 0 : remoteList.getTimeStampList();
			footerAdapter.subscribe(timestamp, user.p0(), currentList.getUid(),
					repository.getDatabase().getSessionId(),
					repository.getItems().getItemsForList(currentList.getId(), false), item ->
				{
					deleteItem(item);
				});
		}
	}

	// Holds selected items and the selection's title and label.
	private class SelectionState {
		private ArrayList items = new ArrayList();
		private String title;
		private String label;

		/**
		 * Only Product-owned items are kept. An item already present by equals() is replaced in
		 * place, so no duplicates are added.
		 */
		public void addOrReplaceItem(ShoppingItem item) {
			if (item.getOwner() instanceof Product) {
				int idx = items.indexOf(item);
				if (idx >= 0) {
					items.set(idx, item);
				} else {
					items.add(item);
				}
			}
		}

		public void clear2() {
			items.clear();
		}

		public ArrayList getItems() {
			return items;
		}

		public String getTitle() {
			return title;
		}

		public String getLabel() {
			return label;
		}

		public void removeItem4(ShoppingItem item) {
			items.remove(item);
		}

		public void setTitle2(String title2) {
			title = title2;
		}

		public void setLabel(String str) {
			label = str;
		}
	}
}
