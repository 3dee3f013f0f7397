package com.minono.mylist.activities;

import app.ui.binding.MainActivityBinding;

import app.cardlist.SectionedCardAdapter;

import app.data.DataManager;

import app.model.Category;
import app.model.Product;
import app.model.Purchase2;
import app.model.ShoppingItem;

import app.notify.FcmMessageSender;

import app.sheets.ItemListSheet;
import app.sheets.MessageDialogBuilder;
import app.sheets.TextEditFragment;

import listeners.AdsStateListener;
import listeners.AnalyticsEventListener;
import listeners.JsonUploadListener;
import listeners.OwnedProductsListener;
import listeners.StateChangeListener;

import app.ui2.BackgroundController;
import app.ui2.BillingManager;

import app.firebase.sync.FileStore;
import app.firebase.sync.ItemListSync;
import app.firebase.sync.SyncManager;
import app.firebase.sync.ThemeSync;
import sync.ThemeSyncEvents;
import app.firebase.sync.UserListsLoader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.minono.mylist.R;
import com.minono.mylist.objects.UserList;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Main screen that handles the list editors, navigation drawer and callbacks from sync, billing,
 * ads and speech.
 */
@SuppressLint({"UseCompatLoadingForDrawables", "Range"})
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, FirebaseAuth.a_2, AnalyticsEventListener, View.OnClickListener, OwnedProductsListener, JsonUploadListener, StateChangeListener, BillingManager.LoginRequiredListener, BillingManager.SkuSaveListener, BillingManager.PurchaseListener, AdsStateListener, ItemListSync.ListSyncCallback, UserListsLoader.UserListsCallback, ThemeSyncEvents.Listener, SyncManager.DataListener, SyncManager.StateListener, RecognitionListener, BillingManager.ExpiryListener {

    // Path of the app folder under the external storage root.
    private final String appDirectory = Environment.getExternalStorageDirectory() + "/mylist";
    MainActivityBinding binding;
    DataManager repository;
    ArrayList history = new ArrayList<>();
    ArrayList visibleItems = new ArrayList<>();
    public ArrayList items;
    private ArrayList userLists = new ArrayList<>();
    private long currentParentId = 0L;
    private int viewMode2 = 0;
    private BottomNavigationView bottomNav;
    private Boolean cloudEnabled;
    private FirebaseAnalytics analytics;
    private boolean isBusy;
    private BackgroundController contentHelper;

    private ItemListSync cloudDatabase;
    private ThemeSync backupManager;
    private FileStore fileStore;
    private UserList currentUserList;
    private BillingManager billingManager;
    private int pendingAction;
    private ConnectivityReceiver connectivityReceiver;
    private boolean clearingSearch;

    public void showItemEditor(ShoppingItem shoppingItem) {
        // The editor works on a new ShoppingItem built from the argument, so every
        // visibleItems.indexOf(item) below finds a row only if ShoppingItem equality matches this
        // new object against the stored one.
        final ShoppingItem item = new ShoppingItem(shoppingItem);
        TextEditFragment textEditor = new TextEditFragment();
        Bundle arguments = new Bundle();

        if (item.getOwner() instanceof Product) {
            final String[] nameParts = item.getNameParts();
            // An empty first name part falls back to the owning product's first name part.
            arguments.putString(getString(R.string.key_name), nameParts[0].isEmpty() ? ((Product) item.getOwner()).getNameParts()[0] : nameParts[0]);
            arguments.putString(getString(R.string.key_label), getString(R.string.label_text_product));
            textEditor.setListener(new TextEditFragment.TextListener() {
                @Override
                public void onSave(String object) {
                    if (object != null && !object.isEmpty()) {
                        String[] itemNameParts = item.getNameParts();
                        String itemName = itemNameParts[0].isEmpty() ? ((Product) item.getOwner()).getNameParts()[0] : itemNameParts[0];
                        // This is the duplicate rule. A trailing "&&" is stripped and case is
                        // ignored, so keeping the current or owner name (for example "Milk&&"
                        // renamed to "milk") never counts as a clash. The item lookup excludes
                        // this item's own timestamp.
                        if (!itemName.replaceAll("&&$", "").equalsIgnoreCase(object.replaceAll("&&$", ""))
                                && !((Product) item.getOwner()).getNameParts()[0].replaceAll("&&$", "").equalsIgnoreCase(object.replaceAll("&&$", ""))
                                && (repository.getArticles().findByName(object) != null ||
                                repository.getItems().findByName(object, item.getTimeStamp()) != null)) {
                            // In list type 1 with viewMode2 2, entering the name of an existing
                            // non-favourite product promotes it to favourite instead of showing
                            // the error. Any other clash falls through to the dialog.
                            if (getListType() == 1 && viewMode2 == 2) {
                                Product productFound = repository.getArticles().findByName(object);
                                if (null != productFound && !productFound.isFavorite()) {
                                    productFound.setFavorite(true);
                                    // Rate is the article count plus one, which puts the product
                                    // after all others. With 12 articles it gets 13.
                                    productFound.setRate(repository.getArticles().count() + 1);
                                    repository.getArticles().update(productFound);

                                    RecyclerView productView = binding.searchBar.recyclerView;
                                    ArrayList<ShoppingItem> itemsArrayList = ((SectionedCardAdapter) productView.getAdapter()).getItems();
                                    int oldIndex = itemsArrayList.indexOf(item);
                                    if(oldIndex >= 0){
                                        final ShoppingItem newProduct = new ShoppingItem();
                                        newProduct.setUid(productFound.getUid());
                                        newProduct.setOwner(productFound);
                                        // The new entry goes directly after the edited row.
                                        itemsArrayList.add(oldIndex + 1, newProduct);
                                        binding.searchBar.recyclerView.getAdapter().l(oldIndex + 1);
                                    }
                                    ((Product) item.getOwner()).setName("");
                                    ((Product) item.getOwner()).setNameSearch("");
                                    binding.searchBar.recyclerView.getAdapter().n(oldIndex, 1);
                                    binding.searchBar.clearIcon.setVisibility(View.GONE);
                                    return;
                                }
                            }
                            new MessageDialogBuilder((Activity) MainActivity.this, R.style.AlertDialogTheme)
                                    .setMessage(getResources().getString(R.string.error_product_exists, object))
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
                            return;
                        }
                        // An owner whose id equals AppContext.sentinelTime has not been stored
                        // yet, so a new Product is inserted. It copies order, favourite flag,
                        // default quantity and category from that owner and takes a fresh rate.
                        if (((Product) item.getOwner()).getId() == AppContext.sentinelTime) {
                            final Product product = new Product();
                            product.setName(object);
                            product.setNameSearch(object.toLowerCase());
                            product.setOrder(((Product) item.getOwner()).getOrder());
                            product.setFavorite(((Product) item.getOwner()).isFavorite());
                            product.setUidOwner(null);
                            product.setDefaultQuantity(((Product) item.getOwner()).getDefaultQuantity());
                            product.setCategoryId(((Product) item.getOwner()).getCategoryId());
                            product.setSortName("");
                            product.setDescription("");
                            product.setRate(repository.getArticles().count() + 1);
                            repository.getArticles().insert(product);
                            // In list type 2 the new product is added to visibleItems after the
                            // placeholder and starred; other list types add it to the search
                            // results.
                            if (getListType() == 2) {
                                int oldIndex = visibleItems.indexOf(item);
                                if(oldIndex >= 0){
                                    ShoppingItem newProduct = new ShoppingItem();
                                    newProduct.setUid(product.getUid());
                                    newProduct.setOwner(product);
                                    visibleItems.add(oldIndex + 1, newProduct);
                                    ((ShoppingItem) visibleItems.get(oldIndex + 1)).setStarred(true);
                                    submitItems(visibleItems, false);
                                }
                            } else {
                                RecyclerView productView = binding.searchBar.recyclerView;
                                ArrayList<ShoppingItem> itemsArrayList = ((SectionedCardAdapter) productView.getAdapter()).getItems();
                                int oldIndex = itemsArrayList.indexOf(item);
                                if(oldIndex >= 0){
                                    final ShoppingItem newProduct = new ShoppingItem();
                                    newProduct.setUid(product.getUid());
                                    newProduct.setOwner(product);
                                    itemsArrayList.add(oldIndex + 1, newProduct);
                                    binding.searchBar.recyclerView.getAdapter().l(oldIndex + 1);
                                    // The two delayed steps depend on their order: the selection
                                    // runs at 1000 ms, then at 2000 ms either the current search
                                    // text is applied again or the product is added as a new item.
                                    // Neither runs when viewMode2 is 1.
                                    if (viewMode2 != 1) {
                                        new Handler(Looper.getMainLooper()).postDelayed(() -> handleItemSelection(binding.searchBar.recyclerView.getLayoutManager().E(oldIndex + 1), newProduct), 1000);
                                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                            if (binding.searchBar.searchToggle.isSelected()) {
                                                applySearchQuery(binding.searchBar.searchInput.getText().toString());
                                            } else {
                                                addNewItem(newProduct);
                                            }
                                        }, 2000);
                                    }
                                }
                                ((Product) item.getOwner()).setName("");
                                ((Product) item.getOwner()).setNameSearch("");
                                binding.searchBar.recyclerView.getAdapter().n(oldIndex, 1);
                                binding.searchBar.clearIcon.setVisibility(View.GONE);
                            }
                        } else {
                            // An already stored product is renamed in place. Its owner uid, sort
                            // name and description are cleared each time, not only on the first
                            // rename.
                            Product product = (Product) item.getOwner();
                            product.setName(object);
                            product.setNameSearch(object.toLowerCase());
                            product.setUidOwner(null);
                            product.setSortName("");
                            product.setDescription("");
                            repository.getArticles().update(product);

                            // The row is re-pointed at the renamed owner and starred before the
                            // list is resubmitted. If the copy is not found, nothing is redrawn.
                            int oldIndex = visibleItems.indexOf(item);
                            if(oldIndex >= 0){
                                ((ShoppingItem) visibleItems.get(oldIndex)).setOwner(product);
                                ((ShoppingItem) visibleItems.get(oldIndex)).setStarred(true);
                                submitItems(visibleItems, false);
                            }
                        }
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
        if (item.getOwner() instanceof Category) {
            arguments.putString(getString(R.string.key_name), ((Category) item.getOwner()).getNameParts()[0]);
            arguments.putString(getString(R.string.key_label), getString(R.string.label_text_category));
            textEditor.setListener(new TextEditFragment.TextListener() {
                @Override
                public void onSave(String object) {
                    if (object != null && !object.isEmpty()) {
                        // Category names follow the same clash rule as products, without the
                        // favourite exception.
                        if (!((Category) item.getOwner()).getNameParts()[0].replaceAll("&&$", "").equalsIgnoreCase(object.replaceAll("&&$", "")) && repository.getCategories().findByName(object) != null) {
                            new MessageDialogBuilder((Activity) MainActivity.this, R.style.AlertDialogTheme)
                                    .setMessage(getResources().getString(R.string.error_product_exists, object))
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
                            return;
                        }
                        final Category category;
                        // The same sentinel id decides between inserting a new category and
                        // renaming the stored one. A new category is also passed to notifyInserted
                        // after insert.
                        if (((Category) item.getOwner()).getId() == AppContext.sentinelTime) {
                            category = new Category();
                            category.setName(object);
                            category.setNameSearch(object.toLowerCase());
                            // Each channel is (int)(Math.random() * 255), and Math.random() is
                            // below 1, so each falls in 0 to 254; for example 0.5 gives 127.
                            category.setColor(Color.rgb((int) (Math.random() * 255), (int) (Math.random() * 255), (int) (Math.random() * 255)));
                            repository.getCategories().insert(category);
                            repository.getCategories().notifyInserted(category);
                        } else {
                            category = (Category) item.getOwner();
                            category.setName(object);
                            category.setNameSearch(object.toLowerCase());
                            repository.getCategories().update(category);
                        }
                        // When the lookup keyed by ItemListSheet's simple name returns a fragment,
                        // the refresh is deferred by 1000 ms and the cast assumes that fragment is
                        // an ItemListSheet.
                        Fragment fragment = getSupportFragmentManager().i0(ItemListSheet.class.getSimpleName());
                        if (fragment != null) {
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                ((ItemListSheet)fragment).refreshItems();
                                if (getListType() == 1) {
                                    // clearingSearch is set before the input is emptied, so it is
                                    // already true while setText("") runs.
                                    clearingSearch = true;
                                    binding.searchBar.searchInput.setText("");
                                    applySearchQuery("");
                                }
                                updateSearchState(false);
                            }, 1000);
                        } else {
                            if (getListType() == 1) {
                                if (((Category) item.getOwner()).getId() == AppContext.sentinelTime) {
                                    RecyclerView categoryView = binding.searchBar.recyclerView;
                                    ArrayList<ShoppingItem> itemsArrayList = ((SectionedCardAdapter) categoryView.getAdapter()).getItems();
                                    int oldIndex = itemsArrayList.indexOf(item);
                                    if(oldIndex >= 0){
                                        final ShoppingItem newCategory = new ShoppingItem();
                                        newCategory.setPriority(category.getColor());
                                        newCategory.setEnabled(true);
                                        newCategory.setUid(category.getUid());
                                        newCategory.setOwner(category);
                                        itemsArrayList.add(oldIndex + 1, newCategory);
                                        binding.searchBar.recyclerView.getAdapter().l(oldIndex + 1);
                                    }

                                    // The new category row goes right after the placeholder, the
                                    // search text is emptied now, and the empty query is applied
                                    // only 1000 ms later.
                                    clearingSearch = true;
                                    binding.searchBar.searchInput.setText("");
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> applySearchQuery(""), 1000);
                                } else {
                                    addNewItem(item);
                                }
                                updateSearchState(false);
                            } else {
                                int newIndex = visibleItems.indexOf(item);
                                if(newIndex >= 0){
                                    ((ShoppingItem) visibleItems.get(newIndex)).setOwner(category);
                                    ((ShoppingItem) visibleItems.get(newIndex)).setStarred(true);
                                    submitItems(visibleItems, false);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
        if (item.getOwner() instanceof Purchase2) {
            arguments.putString(getString(R.string.key_name), ((Purchase2) item.getOwner()).getNameParts()[0]);
            // Purchase2 type 1 gets the local purchase label; every other type is labelled as a
            // shopping list.
            String label = getString(((((Purchase2) item.getOwner()).getType() == 1) ? R.string.label_local_purchase2: R.string.label_shopping_list));
            arguments.putString(getString(R.string.key_label), label);
            textEditor.setListener(new TextEditFragment.TextListener() {
                @Override
                public void onSave(String object) {
                    if (object != null && !object.isEmpty()) {
                        Purchase2 purchase2 = (Purchase2) item.getOwner();
                        purchase2.setName(object);
                        purchase2.setNameSearch(object.toLowerCase());
                        repository.getShoppingLists().update(purchase2);
                        int oldIndex = visibleItems.indexOf(item);
                        if (oldIndex >= 0) {
                            ((ShoppingItem) visibleItems.get(oldIndex)).setOwner(purchase2);
                            ((ShoppingItem) visibleItems.get(oldIndex)).setStarred(true);
                            submitItems(visibleItems, false);
                        }
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
        textEditor.x1(arguments);
        textEditor.Y1(getSupportFragmentManager(), null);
    }

    // Each snapshot key is split on ":"; part 1 is used as the table name and part 2 as the row
    // key, so a non-null key with fewer than three parts throws here. Rows already present are
    // updated by _id and the rest are inserted. Only a clean batch stores timeStamp as the sync
    // time, and the list is redrawn only if the batch held at least one entry, 1300 ms later.
    @Override
    public void onDataChanged(ArrayList list, long timeStamp, boolean isClean) {
        // Update local data
        for (Object object : list) {
            DataSnapshot snapshot = (DataSnapshot) object;
            // Snapshots without a key are skipped.
            if (null == snapshot.getKey()) continue;
            String[] items = snapshot.getKey().split(":");
            final long id = repository.getDatabase().findRowId(items[1], items[2]);
            if (id > -1) {
                repository.getDatabase().update(items[1], snapshotToValues(snapshot), items[1] + "._id = ?", new String[]{String.valueOf(id)});
            } else {
                repository.getDatabase().insert(items[1], snapshotToValues(snapshot));
            }
        }

        if (isClean) {
            AppContext.ThemePrefs.setLongPref(R.string.key_synchronization_time, timeStamp);
            if (list.size() > 0) {
                new Handler(Looper.getMainLooper()).postDelayed(this::refreshList2, 1300);
            }
        }
    }

    // The drawer is closed and focus cleared for every choice. The method returns true for all
    // ids, including ones that match no branch.
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        clearFocusedView();
        binding.drawerLayout.e(GravityCompat.START, true);
        if (item.getItemId() == R.id.nav_privacy_policy) {
            startActivity(new Intent(MainActivity.this, PrivacyActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.nav_advices) {
            startActivity(new Intent(this, AdvicesActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.nav_more) {
            startActivity(new Intent(this, MoreAppsActivity.class));
            return true;
        }
        if(item.getItemId() == R.id.nav_backup){
            // Index 0 is the cloud option, whose text depends on whether the database is enabled;
            // index 1 is always the device option. onChoiceSelected relies on this order.
            CharSequence[] labels = new CharSequence[2];
            if (repository.getDatabase().isEnabled()) {
                labels[0] = getString(R.string.option_cloud_signout);
            } else {
                labels[0] = getString(R.string.option_cloud_signin);
            }
            labels[1] = getString(R.string.option_device_signin);
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setItems(labels, (d, which) -> onChoiceSelected(d, which))
                    .i(android.R.string.cancel, null)
                    .create();
            ListView list = dialog.getListView();
            ColorDrawable divider = new ColorDrawable(Color.GRAY);
            list.setDivider(divider);
            list.setDividerHeight(2);
            dialog.show();
        }
        if(item.getItemId() == R.id.nav_restore){
            // Same order as the backup menu, but choices go to onChoiceWithCheck, and index 0
            // offers restore instead of sign-in while the database is disabled.
            CharSequence[] labels = new CharSequence[2];
            if (repository.getDatabase().isEnabled()) {
                labels[0] = getString(R.string.option_cloud_signout);
            } else {
                labels[0] = getString(R.string.option_cloud_restore);
            }
            labels[1] = getString(R.string.option_device_restore);
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setItems(labels, (d, which) -> onChoiceWithCheck(d, which))
                    .i(android.R.string.cancel, null)
                    .create();
            ListView list = dialog.getListView();
            ColorDrawable divider = new ColorDrawable(Color.GRAY);
            list.setDivider(divider);
            list.setDividerHeight(2);
            dialog.show();
        }
        if (item.getItemId() == R.id.nav_delete_account) {
            checkBeforeDelete();
        }
        if (item.getItemId() == R.id.nav_signout) {
            showSignOutDialog();
        }
        if (item.getItemId() == R.id.nav_signup) {
            showSignUpDialog();
            return true;
        }
        if (item.getItemId() == R.id.nav_signin) {
            startSignInFlow();
            return true;
        }
        if (item.getItemId() == R.id.nav_themes) {
            Intent themesIntent = new Intent(this, ThemesActivity.class);
            themesIntent.putExtra("activity_name_from", getClass().getCanonicalName());
            startActivity(themesIntent);
            // finishAffinity closes this task's activities, so Back from the themes, settings and
            // feedback screens does not return here.
            finishAffinity();
            return true;
        }
        if (item.getItemId() == R.id.nav_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            finishAffinity();
            return true;
        }
        if (item.getItemId() == R.id.nav_send_report) {
            startActivity(new Intent(this, FeedbackActivity.class));
            finishAffinity();
            return true;
        }
        if (item.getItemId() == R.id.nav_rate_app) {
            String appPackageName = getPackageName();
            try {
                // The market: scheme needs a store app; without one the same id opens as a web
                // page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            return true;
        }
        if (item.getItemId() == R.id.nav_share_app) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.main_title) + ":\n"
                    + "https://play.google.com/store/apps/details?id=" + getPackageName());
            // If no app can take the share intent, the choice is silently dropped.
            try {
                startActivity(Intent.createChooser(sendIntent, getString(R.string.action_share)));
            } catch (ActivityNotFoundException ignored) {

            }
            return true;
        }
        if (item.getItemId() == R.id.nav_vote_features) {

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .q(R.string.nav_vote_features)
                    .m(R.string.action_rate_app, (d, which) -> onCancelRating(d, which))
                    .i(android.R.string.cancel, null)
                    .create();

            RelativeLayout voteView = new RelativeLayout(dialog.getContext());
            voteView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            // Set padding
            final int spacing = (int) (20 * getResources().getDisplayMetrics().density);
            voteView.setPadding(spacing, spacing, spacing, spacing);
            TextView rateMessage = new TextView(dialog.getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            int textId = ViewCompat.generateViewId();
            rateMessage.setId(textId);
            rateMessage.setText(R.string.message_rate_features);
            rateMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            rateMessage.setPadding(0, 0, 0, (int) (20 * getResources().getDisplayMetrics().density));
            rateMessage.setLayoutParams(params);
            voteView.addView(rateMessage);

            ImageView drawable = new ImageView(dialog.getContext());
            final int padding = (int) (5 * getResources().getDisplayMetrics().density);
            final int size = (int) (40 * getResources().getDisplayMetrics().density);

            // Set layout params for widget ratings
            voteView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            int imageId = 0;
            // Five stars tagged 0 to 4. The first aligns to the parent's left and each later one
            // sits right of the previous, so imageId ends as the last star's id.
            for (int i = 0; i < 5; i++) {
                final int index = i;

                // Widget rating
                ImageView star = new ImageView(dialog.getContext());
                star.setOnClickListener((v) -> {
                    // Each click passes its own index, the container, the shared image and the
                    // clicked view to setRating.
                    setRating(index, voteView, drawable, v);
                });
                star.setId(ViewCompat.generateViewId());
                star.setTag(i);
                star.setPadding(padding, padding, padding, padding);
                // Drawable star
                star.setImageResource(R.drawable.ic_grade_2);
                // Color star
                star.setColorFilter(Color.parseColor("#9d4d3a"), PorterDuff.Mode.SRC_IN);

                RelativeLayout.LayoutParams widget = new RelativeLayout.LayoutParams(size, size);
                widget.addRule(RelativeLayout.BELOW, textId);
                if (i == 0) {
                    widget.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else {
                    // Place each star right of the previous one
                    widget.addRule(RelativeLayout.RIGHT_OF, imageId);
                }
                imageId = star.getId();
                voteView.addView(star, widget);
            }

            // The extra image sits right of the fifth star with a left margin of three paddings
            // (density 2.0: padding 10 px, margin 30 px, size 80 px). It starts hidden.
            drawable.setPadding(padding, padding, padding, padding);
            RelativeLayout.LayoutParams widget = new RelativeLayout.LayoutParams(size, size);
            widget.addRule(RelativeLayout.BELOW, textId);
            widget.addRule(RelativeLayout.RIGHT_OF, imageId);
            widget.leftMargin = 3 * padding;
            drawable.setVisibility(View.GONE);
            voteView.addView(drawable, widget);

            // Add your controls to the dialog view
            dialog.n(voteView);

            dialog.show();
        }
        return true;
    }

    // Returns the theme's value for att, or the color resource defValue when the theme does not
    // set it. The typed array is recycled before returning.
    public int resolveThemeColor(int att, int defValue) {
        TypedArray array = getTheme().obtainStyledAttributes(new int[]{att});
        int textColor = array.getColor(0, getResources().getColor(defValue));
        array.recycle();
        return textColor;
    }

    public DataManager getRepository() {
        return repository;
    }

    @Override
    public void uploadJson(JSONObject json) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        database.getReference().r(getString(R.string.url_database_messages)).c(new FcmMessageSender(json, this));
    }

    @Override
    public void onPremiumStateChanged(boolean isPremium) {
        // Shared lists are left on every premium change, whether the user gains or loses premium.
        cloudEnabled = isPremium;
        leaveSharedLists();
    }

    @Override
    public void onSortModeChanged(int mode) {
        // The mode is stored in pendingAction before the current tab is refreshed.
        pendingAction = mode;
        refreshCurrentTab();
    }

}
