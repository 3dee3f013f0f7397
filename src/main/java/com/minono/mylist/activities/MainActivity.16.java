package com.minono.mylist.activities;

import app.cardlist.SectionedCardAdapter;
import data.AppRepository;
import app.ui.binding.MainActivityBinding;
import app.sheets.MessageDialogBuilder;

import app.ui2.BackgroundController;
import app.ui2.BillingManager;
import app.ui2.ZipUtils;

import listeners.AdsStateListener;
import listeners.AppEventListener;
import listeners.OwnedProductsListener;
import listeners.PremiumStateListener;
import listeners.PurchaseResultListener;

import app.model.Category;
import app.model.Product;
import app.model.Purchase2;
import app.model.ShoppingItem;

import app.firebase.sync.ItemListSync;
import sync.ListSync;
import sync.SyncHelper;
import app.firebase.sync.SyncManager;
import app.firebase.sync.ThemeSync;
import app.firebase.sync.UserListsLoader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;
import android.speech.RecognitionListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.H_2;
import androidx.core.view.GravityCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.u_2;
import com.minono.mylist.R;
import com.minono.mylist.objects.ItemListFirebase;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Main screen of the app. It receives sign-in, billing, ads, Firebase sync and speech callbacks,
 * and routes every click through onClick below.
 */
@SuppressLint({"UseCompatLoadingForDrawables", "Range"})
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        FirebaseAuth.a_2, AppEventListener, View.OnClickListener, OwnedProductsListener, PremiumStateListener,
        PurchaseResultListener, BillingManager.LoginRequiredListener, BillingManager.SkuSaveListener,
        BillingManager.PurchaseListener, AdsStateListener, ListSync.ListSyncCallback,
        ItemListSync.ItemsSyncCallback, ThemeSync.DataListener, UserListsLoader.StateListener,
        UserListsLoader.DataManager, RecognitionListener, BillingManager.QueryListener {
    MainActivityBinding binding;
    private FirebaseAnalytics firebaseAnalytics;
    AppRepository repository;
    private DecimalFormat quantityFormat;
    private DecimalFormat priceFormat;
    // Cleared on most toolbar and navigation clicks in onClick, before the list is refreshed.
    public ArrayList selectedItems;
    private boolean clearingSearch;
    public ArrayList items;
    private boolean hasSelectAll;
    private Purchase2 currentList;
    private SyncHelper syncHelper;
    // Time in milliseconds of the last back press that showed the exit prompt. It starts at 0, so
    // the first press never leaves.
    private long lastBackPressTime;
    private SyncManager syncManager;
    private BackgroundController contentHelper;
    private Boolean cloudEnabled;
    private boolean keyboardVisible;
    private boolean bottomSheetOpen;
    private BottomSheetBehavior bottomSheet;

    private ArrayList userLists = new ArrayList();

    // This and currentFolderId are both reset to 0 whenever the view returns from an open list or
    // a navigation change.
    private long currentParentId = 0L;
    private long currentFolderId = 0L;

    private ArrayList cloudListIds = new ArrayList();

    SectionedCardAdapter.CardBindListener adapterListener;

    // Merges one remote item into the local store. Nothing happens when the list is not owned or
    // no user is signed in. A remote item with a null name counts as a deletion: the local item
    // with that key is removed and nothing else is written.
    public void addFirebaseItem(String ownerId, String listId, ItemListFirebase firebase, boolean notify) {
        if (!isOwnedList(ownerId, listId)) {
            return;
        }
        u_2 user = FirebaseAuth.getInstance().e();
        if (user != null) {
            String currentUid = user.p0();
            if (firebase.getName() == null) {
                ArrayList keys = new ArrayList();
                keys.add(firebase.getKey());
                removeItemsByKeys(keys);
                return;
            }
            // Items are matched by Firebase key, so a key seen before updates its row instead of
            // adding a duplicate.
            ShoppingItem item = this.repository.getItems().findByKey(firebase.getKey());
            Product product;
            if (item == null) {
                item = new ShoppingItem();
                Purchase2 list = this.currentList;
                long defaultId = -1L;
                // A new item gets list id -1 when no list is open.
                item.setListId(list == null ? -1L : list.getId());
                // With an owner list name, the owner is the list found by that name, or 0 if none
                // matches. Without one, it is 0 when a list is open and -1 otherwise.
                if (firebase.getNameOwnerList() != null && !firebase.getNameOwnerList().isEmpty()) {
                    Purchase2 ownerList = this.repository.getShoppingLists().findByName(firebase.getNameOwnerList(), 1);
                    item.setOwnerListId(ownerList == null ? 0L : ownerList.getId());
                } else {
                    item.setOwnerListId(this.currentList != null ? 0L : defaultId);
                }
                // The new row is inserted here with only its list ids. The single update further
                // down then fills it, and the same update also serves existing items.
                this.repository.getItems().insert(item);
                // Products are reused by name. A new product and, if needed, a new category are
                // created only when no product of that name exists.
                product = this.repository.getArticles().findByName(firebase.getName());
                if (product == null) {
                    String nameCategory = firebase.getNameCategory();
                    String noSharer = null;
                    Category category;
                    if (nameCategory != null && !firebase.getNameCategory().isEmpty()) {
                        category = this.repository.getCategories().findByName(firebase.getNameCategory());
                        if (category == null) {
                            category = new Category();
                            category.setName(firebase.getNameCategory());
                            category.setNameSearch(firebase.getNameCategory().toLowerCase());
                            // The owner uid is null when the editor is the signed-in user.
                            // Otherwise it is the editor's SHA-256 hash. An empty current uid
                            // always gives the hash.
                            category.setUidOwner(!currentUid.isEmpty() && currentUid.equals(firebase.getEditor()) ? null : AppContext.sha256(firebase.getEditor()));
                            this.repository.getCategories().insert(category);
                        }
                    } else {
                        // With no category name, the product gets category id 0 and no category
                        // row is stored.
                        category = new Category();
                        category.setId(0L);
                    }
                    product = new Product();
                    product.setLastIdUnit(firebase.getIdUnit());
                    product.setUserUnitName(firebase.getUserNameUnit());
                    product.setName(firebase.getName());
                    product.setNameSearch(firebase.getName().toLowerCase());
                    product.setIconName(firebase.getIconName());
                    product.setCategoryId(category.getId());
                    product.setUidOwner(currentUid.isEmpty() || !currentUid.equals(firebase.getEditor()) ? AppContext.sha256(firebase.getEditor()) : noSharer);
                    this.repository.getArticles().insert(product);
                }
            } else {
                // An existing item's owner must be a Product here. The item is renamed only when
                // the first name part differs from the remote name, ignoring case.
                product = this.repository.getArticles().findById(((Product) item.getOwner()).getId());
                if (!product.getNameParts()[0].equalsIgnoreCase(firebase.getName())) {
                    item.setName(firebase.getName());
                }
            }
            item.setFirebaseKey(firebase.getKey());
            item.setIconName(firebase.getIconName());
            item.setNameOwnerList(firebase.getNameOwnerList());
            item.setOwner(product);
            item.setLastPrice(firebase.getPrice());
            item.setSalesTax(firebase.getSalesTax());
            item.setLastQuantity(firebase.getQuantity());
            item.setPurchased(firebase.isPurchased());
            item.setUnitId(firebase.getIdUnit());
            // A null unit name is stored as "".
            item.setUserUnitName(firebase.getUserNameUnit() == null ? "" : firebase.getUserNameUnit());
            item.setLastUpdate(firebase.getDatePurchase());
            this.repository.getItems().update(item);
            // Pass notify=false when merging several items, then reload once at the end.
            if (notify) {
                reloadItems();
            }
        }
    }

    @Override
    public void onPhotoRemoved(String name) {
        AppContext.getMediaFile(name, "jpg").delete();
        refreshImages(false);
    }

    // toggleSoftInput flips the keyboard rather than hiding it. The flag is cleared first, so a
    // repeated call does not bring the keyboard back.
    public void hideKeyboard() {
        if (this.keyboardVisible) {
            this.keyboardVisible = false;
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
            if (inputMethodManager != null) {
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. Cancelled pickers and sign-in are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode != 201) {
                if (requestCode != 202) {
                    if (requestCode != 333) {
                        switch(requestCode) {
                            case 101:
                                Task task = GoogleSignIn.getSignedInAccountFromIntent(data);
                                // Firebase sign-in continues only when the Google account task
                                // already succeeded.
                                if (task.isSuccessful()) {
                                    this.firebaseAuthWithGoogle((GoogleSignInAccount) task.getResult());
                                }
                                break;
                            case 102:
                                String recipe = data.getStringExtra("recipe");
                                this.currentList.setRecipe(recipe);
                                this.repository.getShoppingLists().update(this.currentList);
                                AppCompatTextView recipeView = findViewById(2131297162);
                                StringBuilder builder = new StringBuilder();
                                if (this.currentList.getRecipe() != null && !this.currentList.getRecipe().isEmpty()) {
                                    builder.append(this.currentList.getRecipe());
                                } else {
                                    builder.append(this.getString(2131886691));
                                }

                                // The recipe line always ends with this fixed suffix, including
                                // when the fallback text is shown.
                                builder.append(" \ud83d\udd8b...");
                                recipeView.setText(builder.toString());
                                // Sizes the view to the line count it reports right after the text
                                // is set.
                                recipeView.setLines(recipeView.getLineCount());
                                break;
                            case 103:
                                // -100 marks a missing extra. It is kept apart from the -1 and 0
                                // values that list ids take above.
                                long listId = data.getLongExtra("id_list", -100L);
                                if (listId == -100L) {
                                    break;
                                }
                                this.openList(this.repository.getShoppingLists().findById(listId));
                        }
                    } else if (resultCode != -1) {
                        if (resultCode != 0) {
                            this.handleUpdateFailure();
                        } else {
                            this.finish();
                        }
                    }
                } else {
                    File zipFile;
                    try {
                        // The chosen document is first copied into the cache as temp-backup.zip.
                        // The restore in the dialog then reads that file, not the picked URI. Any
                        // IOException during the copy ends here, before a dialog is shown.
                        ParcelFileDescriptor descriptor = this.getContentResolver().openFileDescriptor(data.getData(), "r");
                        zipFile = new File(this.getCacheDir(), "temp-backup.zip");
                        zipFile.deleteOnExit();
                        FileInputStream input = new FileInputStream(descriptor.getFileDescriptor());
                        FileOutputStream output = new FileOutputStream(zipFile);
                        ZipUtils.copyStream(input, output);
                        input.close();
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }

                    String fileName;
                    // The dialog shows the document's display name. It falls back to "File" when
                    // there is no cursor or no row.
                    Cursor cursor = this.getContentResolver().query(data.getData(), null, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            fileName = cursor.getString(cursor.getColumnIndex("_display_name"));
                        } else {
                            fileName = "File";
                        }

                        cursor.close();
                    } else {
                        fileName = "File";
                    }

                    new MessageDialogBuilder(this, 2131951934).setTitle(2131886305).setMessage(fileName).setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Restore runs only when the user confirms with OK.
                            MainActivity.this.restoreBackup(zipFile);
                        }
                    }).show();
                }
            } else {
                try {
                    // Opens the picked document for writing and streams the backup into it.
                    // Failures are only logged.
                    ParcelFileDescriptor descriptor = this.getContentResolver().openFileDescriptor(data.getData(), "w");
                    FileOutputStream output = new FileOutputStream(descriptor.getFileDescriptor());
                    this.writeBackup(output);
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Each press closes only the topmost layer: drawer, bottom sheet, the options, sort and
        // category panels, the panel in state 1, then the side panel. Only after those does it
        // leave the open list or the activity.
        this.dismissPopups();
        if (this.binding.drawerLayout.C(GravityCompat.START)) {
            this.binding.drawerLayout.d(GravityCompat.START);
        } else if (this.bottomSheetOpen) {
            this.bottomSheet.P0(5);
        } else if (binding.optionsPanel.container.getVisibility() == View.VISIBLE) {
            this.showOptionsPanel(false);
        } else if (binding.sortPanel.container.getVisibility() == View.VISIBLE) {
            this.showSortPanel(false);
        } else if (binding.categoryPanel.container.getVisibility() == View.VISIBLE) {
            this.showCategoryPanel(false, 0);
        } else if (this.getPanelState() == 1) {
            this.closePanel();
        } else if (this.binding.sidePanel.getTranslationX() == 0.0F) {
            this.closeSidePanel();
        } else if (this.getScreenMode() != 3 && this.getScreenMode() != 4) {
            // Leaving an open list returns to the top level: add mode, filter and search are
            // cleared and both folder ids go back to 0.
            if (this.currentList != null) {
                this.currentList = null;
                if (this.bottomSheet.o0() == 3) {
                    ((TextView) this.findViewById(2131297148)).setEnabled(false);
                    ((TextView) this.findViewById(2131297148)).setTextColor(this.getResources().getColor(2131099762));
                }
                this.setAddMode(false);
                this.setFilterButtonSelected(this.binding.filterButton, false);
                this.binding.searchText.setText("");
                this.currentFolderId = 0L;
                this.currentParentId = 0L;
                setListMode(AppContext.Preferences.getBooleanPref(2131886593, false) ? 2 : 1);
                this.updateToolbar();
                this.updateCounters();
                this.updateHeader();
                this.refreshList();
            } else {
                // A second back press within one second leaves the activity
                if (new Date().getTime() - lastBackPressTime < 1000L) {
                    super.onBackPressed();
                } else {
                    this.lastBackPressTime = (new Date()).getTime();
                    if (H_2.b(this).a()) {
                        Toast.makeText(this, 2131886251, Toast.LENGTH_SHORT).show();
                    } else {
                        final MainActivity activity = this;
                        this.showMessageAction(this.getString(2131886251), getString(2131886260), view -> {
                            activity.onExitSnackbarAction(view);
                        });
                    }
                }
            }
        } else {
            this.setAddMode(false);
            this.setFilterButtonSelected(this.binding.filterButton, false);
            this.binding.searchText.setText("");
            setListMode(AppContext.Preferences.getBooleanPref(2131886593, false) ? 2 : 1);
            updateToolbar();
            updateCounters();
            updateHeader();
            refreshList();
        }
    }

    @Override
    public void onClick(View view) {

        int position;
        // Edits the first selected item. Its position is its index in the adapter's list.
        if (view.getId() == 2131296651) {
            position = 0;
            if (this.binding.itemsRecycler.getAdapter() != null) {
                Iterator iterator = ((SectionedCardAdapter) this.binding.itemsRecycler.getAdapter()).getItems().iterator();
                while (iterator.hasNext()) {
                    ShoppingItem item = (ShoppingItem) iterator.next();
                    if (item.isSelected()) {
                        editItem(item, position);
                        break;
                    }
                    ++position;
                }
            }
            this.bottomSheet.P0(5);
        } else if (view.getId() == 2131297146) {
            this.bottomSheet.P0(5);
        } else {
            if (this.bottomSheetOpen) {
                this.bottomSheet.P0(5);
            }
            int id = view.getId();
            if (id == 2131296795) {
                new MessageDialogBuilder(MainActivity.this, 2131951934).setMessage(MainActivity.this.getString(2131886340) + "\n" + MainActivity.this.getString(2131886477)).setPositiveButton(android.R.string.ok, null).show();
            } else if (id == R.id.backuprestoreoption) {
                this.onSheetConfirm();
            } else if (id == R.id.addbttonican) {
                View focused = this.getCurrentFocus();
                // Acts only when one of the two number fields has focus.
                if (focused.getId() != 2131296852 && focused.getId() != 2131296857) {
                    return;
                }

                // Step the focused quantity or price down by one, but not below one
                EditText editText = (EditText) focused;
                double value = Double.parseDouble(AppContext.normalizeDecimal(editText.getText().toString(), "0"));
                if (focused.getId() == R.id.quantityEdit) {
                    // Steps down only when the value is at least 1. For example, 2.5 gives 1.5 and
                    // 1 gives 0, while 0.4 is left as it is.
                    if (!(value < 1.0D)) {
                        --value;
                    }

                    editText.setText(this.quantityFormat.format(value));
                } else {
                    if (!(value < 1.0D)) {
                        --value;
                    }

                    editText.setText(this.priceFormat.format(value));
                }
            } else if (id == R.id.removebttonican) {
                View focused = this.getCurrentFocus();
                if (focused.getId() != 2131296852 && focused.getId() != 2131296857) {
                    return;
                }

                EditText editText = (EditText) focused;
                double value = Double.parseDouble(AppContext.normalizeDecimal(editText.getText().toString(), "0"));
                if (focused.getId() == R.id.quantityEdit) {
                    // Steps up by one with no upper limit.
                    editText.setText(this.quantityFormat.format(value + 1.0D));
                } else {
                    editText.setText(this.priceFormat.format(value + 1.0D));
                }
            } else if (id == R.id.moveforwardimgican) {
                View next;
                // View focus directions: 130 is down, 17 left, 66 right and 33 up. From quantity,
                // forward moves down and then left. From any other field it moves right. A null at
                // either step means focus stays put.
                if (this.getCurrentFocus().getId() == R.id.quantityEdit) {
                    next = this.getCurrentFocus().focusSearch(130);
                    if (next != null) {
                        next = next.focusSearch(17);
                    }
                } else {
                    next = this.getCurrentFocus().focusSearch(66);
                }

                if (next != null) {
                    next.requestFocus();
                }
            } else if (id == R.id.movebackimgican) {
                View previous;
                // The reverse of the forward move. From quantity it goes left. Otherwise it goes
                // up and then right.
                if (this.getCurrentFocus().getId() == R.id.quantityEdit) {
                    previous = this.getCurrentFocus().focusSearch(17);
                } else {
                    previous = this.getCurrentFocus().focusSearch(33);
                    if (previous != null) {
                        previous = previous.focusSearch(66);
                    }
                }

                if (previous != null) {
                    previous.requestFocus();
                }
            } else if (id == R.id.acceptselectionButton) {
                this.bottomSheet.P0(5);
            } else if (id == R.id.search_frame) {
                this.binding.editPanel.frame.setBackgroundColor(this.getResources().getColor(2131099764));
                // Selects the whole text so the next typing replaces it.
                if (this.getCurrentFocus() != null && this.getCurrentFocus() instanceof EditText) {
                    ((EditText) this.getCurrentFocus()).selectAll();
                }
            } else if (id == R.id.nightmodebutton) {
                this.toggleNightMode((ImageView) view);
            } else if (id == R.id.restore_option_button_1) {
                this.openRecipe();
            } else if (id == R.id.folderbutton) {
                this.onFolderClick(view);
            } else if (id == R.id.gridbutton) {
                setViewMode(0);
            } else if (id == R.id.tabbutton) {
                setViewMode(1);
            } else if (id == R.id.listbutton) {
                setViewMode(2);
            } else if (id == R.id.articlesonly_button) {
                this.onArticlesOnlyClick(view);
            } else if (id == R.id.promoimageView) {
                this.onPromoClick();
            } else if (id == R.id.removesearch) {
                this.binding.searchText.setText("");
                refreshList();
            } else if (id == R.id.clearsearch) {
                // Raised before setText, so it is already set while the text change from this call
                // is handled.
                this.clearingSearch = true;
                this.binding.articleSearch.input.setText("");
                filterArticles("");
            } else if (id == R.id.searchbutton) {
                this.prepareSearch();
                this.filterArticles(this.binding.articleSearch.input.getText().toString());
                this.binding.articleSearch.results.j1(0);
            } else if (id == R.id.assistedbutton1) {
                this.startAssistant();
            } else if (id == R.id.microphone) {
                this.startVoiceInput();
            } else if (id != R.id.weareusingapp && id != R.id.secondwearentusing) {
                if (id == R.id.promolinearLayout) {
                    this.setArticlesButtonSelected((ImageButton) view, !view.isSelected());
                    this.updateSearchMode();
                    this.binding.articleSearch.input.setText("");
                    this.filterArticles("");
                    return;
                } else if (id == R.id.userbutton) {
                    this.onUserClick(view);
                    return;
                } else if (id == R.id.removetextsearch) {
                    this.onFilterButtonClick((ImageButton) view);
                } else if (id == R.id.refreshbutton) {
                    // Ignored in screen mode 4.
                    if (this.getScreenMode() == 4) {
                        return;
                    }

                    if (this.binding.articlesButton.isSelected()) {
                        this.setArticlesButtonSelected(this.binding.articlesButton, false);
                    } else {
                        // Add mode toggles the same way either way. The preference only decides
                        // whether an add panel may open. Opening one returns early, which skips
                        // the shared refresh at the end.
                        if (AppContext.Preferences.getBooleanPref(2131886593, false)) {
                            this.setAddMode(!view.isSelected());
                        } else {
                            this.setAddMode(!view.isSelected());
                            if (this.binding.bottomNavigation.getSelectedItemId() == 2131296417) {
                                this.showHomeAddPanel();
                                return;
                            }

                            // The list add panel opens from the list tab or while a list is open,
                            // unless preference 2131886586 is set.
                            if ((this.binding.bottomNavigation.getSelectedItemId() == 2131296774 || this.currentList != null) && !AppContext.Preferences.getBooleanPref(2131886586, false)) {
                                this.showListAddPanel();
                                return;
                            }
                        }

                    }
                } else if (id == R.id.myListButton) {
                    if (this.getScreenMode() == 4) {
                        return;
                    }

                    this.setAddMode(false);
                    this.setArticlesButtonSelected((ImageButton) view, !view.isSelected());
                } else if (id == R.id.btnAddOpt) {
                    this.showAddOptions();
                    return;
                } else if (id == R.id.btnUserLists) {
                    // User lists need a signed-in user. Otherwise a sign-in prompt is shown.
                    if (FirebaseAuth.getInstance().e() == null) {
                        final MainActivity activity = this;
                        new MessageDialogBuilder(this, 2131951934).setTitle(2131886249).setMessage(2131886141).setPositiveButton(2131886343, (dialog, which) -> activity.onSignInDialogClick(dialog, which)).setNegativeButton(android.R.string.cancel, null).show();
                    } else {
                        Intent intent = new Intent(this, CardsActivity.class);
                        this.startActivity(intent);
                    }
                    return;
                } else {
                    this.setFilterButtonSelected(this.binding.filterButton, false);
                    this.binding.searchText.setText("");
                    this.setAddMode(false);
                    this.currentFolderId = 0L;
                    this.currentParentId = 0L;
                    setListMode(AppContext.Preferences.getBooleanPref(2131886593, false) ? 2 : 1);
                }

                // Shared tail for the clicks that fall through. It resets the selection, takes
                // hasSelectAll from its preference, and clears items before reloading.
                this.updateToolbar();
                this.updateCounters();
                this.updateSelection();
                this.updateHeader();
                this.selectedItems.clear();
                this.hasSelectAll = AppContext.Preferences.getBooleanPref(2131886178, false);
                this.items.clear();
                this.refreshList();
            } else {
                this.onUsageClick();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Popups are dismissed before the layout is recomputed for the new configuration.
        // contentHelper may still be null here.
        this.dismissPopups();
        if (this.contentHelper != null) {
            this.contentHelper.refresh();
        }

        this.updateLayout();
        this.refreshList();
    }

}
