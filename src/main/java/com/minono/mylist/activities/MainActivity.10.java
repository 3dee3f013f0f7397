package com.minono.mylist.activities;


import listeners.AdsStateListener;
import listeners.AnalyticsEventListener;
import listeners.ItemEventListener;
import listeners.ListEventListener;
import listeners.OwnedProductsListener;

import app.ui2.BillingManager;
import app.ui2.BitmapUtils;

import app.firebase.sync.ItemListSync;
import app.firebase.sync.SyncManager;
import sync.SyncTask;
import app.firebase.sync.UserListsLoader;

import app.data.DataManager;
import app.model.Category;
import app.model.Product;
import app.model.Purchase2;
import app.model.ShoppingItem;
import app.ui.binding.MainActivityBinding;

import ads.AdController;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.minono.mylist.R;
import com.minono.mylist.objects.UserList;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * The activity is itself the callback target for navigation, auth, billing, ads, sync and speech
 * events, so each of those sources must be given this instance.
 */
@SuppressLint({"UseCompatLoadingForDrawables", "Range"})
public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        FirebaseAuth.AuthStateListener,
        AnalyticsEventListener,
        View.OnClickListener,
        OwnedProductsListener,
        ListEventListener,
        ItemEventListener,
        BillingManager.LoginRequiredListener,
        BillingManager.SkuSaveListener,
        BillingManager.PurchaseListener,
        AdsStateListener,
        SyncManager.ListSyncCallback, UserListsLoader.UserListsCallback,
        SyncTask.Callback, ItemListSync.DataListener, ItemListSync.StateListener, RecognitionListener,
        BillingManager.ExpiryListener {

    MainActivityBinding binding;
    private FirebaseAnalytics analytics;

    private Purchase2 currentList;
    private UserList currentUserList;
    DataManager repository;
    private ArrayList userLists = new ArrayList();
    private long currentFolderId = 0, currentParentId = 0;
    private boolean selectionMode;
    private DecimalFormat quantityFormat, priceFormat;
    // Boxed on purpose: null means the cloud state is not known yet, and leaveSharedLists treats
    // null like false.
    private Boolean cloudEnabled;
    private ArrayList allUids = new ArrayList();
    private ArrayList cloudListIds = new ArrayList();
    // Text size in sp for rows; secondary name lines are drawn 4 sp smaller and the reserved-entry
    // label 2 sp smaller.
    private int baseTextSize;
    private int themeId;
    private AdController adView;

    // Sets theme-specific backgrounds on the bottom bar, content area and drawer header. This
    // method only ever makes the FAB bases and decoration visible and never hides them, so
    // switching to a plainer theme relies on the views starting hidden.
    private void applyThemeBackgrounds() {
        View header = binding.navView.getHeaderView(0);

        if (themeId == 2131951652) {
            binding.bottomNavigation.setBackgroundResource(2131230932);
            binding.contentLayout.setBackgroundResource(2131230932);
            header.findViewById(R.id.fragment_icon).setBackgroundResource(2131230932);
        } else if (themeId == 2131951648) {
            binding.bottomNavigation.setBackgroundResource(2131230931);
            binding.contentLayout.setBackgroundResource(2131230931);
            header.findViewById(R.id.fragment_icon).setBackgroundResource(2131230931);
            header.findViewById(R.id.fab_base).setVisibility(View.VISIBLE);
            header.findViewById(R.id.fab_base).setBackgroundResource(2131230897);
            binding.themeDecoration.setVisibility(View.VISIBLE);
            binding.themeDecoration.setBackgroundResource(2131230868);
            binding.fabBase.setVisibility(View.VISIBLE);
            binding.fabBase.setBackgroundResource(2131230897);

            // The secondary FAB base is shown unless this int pref is exactly 1; an unset pref
            // reads as 2 and so shows it.
            if (AppContext.ThemePrefs.getIntPref(2131886136, 2) != 1) {
                binding.secondaryFabBase.setVisibility(View.VISIBLE);
                binding.secondaryFabBase.setBackgroundResource(2131230897);
            }
        } else if (themeId == 2131951628) {
            binding.bottomNavigation.setBackgroundResource(2131230924);
            binding.contentLayout.setBackgroundResource(2131230924);
            header.findViewById(R.id.fragment_icon).setBackgroundResource(2131230924);
            header.findViewById(R.id.fab_base).setVisibility(View.VISIBLE);
            header.findViewById(R.id.fab_base).setBackgroundResource(2131230894);
            binding.themeDecoration.setVisibility(View.VISIBLE);
            binding.themeDecoration.setBackgroundResource(2131230865);
            binding.fabBase.setVisibility(View.VISIBLE);
            binding.fabBase.setBackgroundResource(2131230894);

            if (AppContext.ThemePrefs.getIntPref(2131886136, 2) != 1) {
                binding.secondaryFabBase.setVisibility(View.VISIBLE);
                binding.secondaryFabBase.setBackgroundResource(2131230894);
            }
        } else if (themeId == 2131951642) {
            binding.bottomNavigation.setBackgroundResource(2131230928);
            binding.contentLayout.setBackgroundResource(2131230928);
            header.findViewById(R.id.fragment_icon).setBackgroundResource(2131230928);
            header.findViewById(R.id.fab_base).setVisibility(View.VISIBLE);
            header.findViewById(R.id.fab_base).setBackgroundResource(2131230895);
            binding.fabBase.setVisibility(View.VISIBLE);
            binding.fabBase.setBackgroundResource(2131230895);

            if (AppContext.ThemePrefs.getIntPref(2131886136, 2) != 1) {
                binding.secondaryFabBase.setVisibility(View.VISIBLE);
                binding.secondaryFabBase.setBackgroundResource(2131230895);
            }
        } else if (themeId == 2131951657) {
            binding.bottomNavigation.setBackgroundResource(2131230933);
            binding.contentLayout.setBackgroundResource(2131230933);
            header.findViewById(R.id.fragment_icon).setBackgroundResource(2131230933);
            header.findViewById(R.id.fab_base).setVisibility(View.VISIBLE);
            header.findViewById(R.id.fab_base).setBackgroundResource(2131230898);
            binding.fabBase.setVisibility(View.VISIBLE);
            binding.fabBase.setBackgroundResource(2131230898);
            binding.fabBase.setRotation(180.0F);

            if (AppContext.ThemePrefs.getIntPref(2131886136, 2) != 1) {
                binding.secondaryFabBase.setVisibility(View.VISIBLE);
                binding.secondaryFabBase.setBackgroundResource(2131230898);
            }
        } else if (themeId == 2131951632) {
            binding.bottomNavigation.setBackgroundResource(2131230925);
            binding.contentLayout.setBackgroundResource(2131230925);
            header.findViewById(R.id.fragment_icon).setBackgroundResource(2131230925);
        } else if (themeId == 2131951646) {
            binding.bottomNavigation.setBackgroundResource(2131230930);
            binding.contentLayout.setBackgroundResource(2131230930);
            header.findViewById(R.id.fragment_icon).setBackgroundResource(2131230930);
        } else if (themeId == 2131951636) {
            binding.bottomNavigation.setBackgroundResource(2131230926);
            binding.contentLayout.setBackgroundResource(2131230926);
            header.findViewById(R.id.fragment_icon).setBackgroundResource(2131230926);
            binding.themeDecoration.setVisibility(View.VISIBLE);
            binding.themeDecoration.setBackgroundResource(2131230866);
        } else if (themeId == 2131951638) {
            binding.bottomNavigation.setBackgroundResource(2131230927);
            binding.contentLayout.setBackgroundResource(2131230927);
            header.findViewById(R.id.fragment_icon).setBackgroundResource(2131230927);
        } else if (themeId == 2131951644) {
            binding.bottomNavigation.setBackgroundResource(2131230929);
            binding.contentLayout.setBackgroundResource(2131230929);
            header.findViewById(R.id.fragment_icon).setBackgroundResource(2131230929);
            header.findViewById(R.id.fab_base).setVisibility(View.VISIBLE);
            header.findViewById(R.id.fab_base).setBackgroundResource(2131230896);
            binding.themeDecoration.setVisibility(View.VISIBLE);
            binding.themeDecoration.setBackgroundResource(2131230867);
            binding.fabBase.setVisibility(View.VISIBLE);
            binding.fabBase.setBackgroundResource(2131230896);

            if (AppContext.ThemePrefs.getIntPref(2131886136, 2) != 1) {
                binding.secondaryFabBase.setVisibility(View.VISIBLE);
                binding.secondaryFabBase.setBackgroundResource(2131230896);
                binding.secondaryFabBase.setRotation(180.0F);
            }
        }

        // Must stay after the theme branches: when this pref is off it wipes the three backgrounds
        // just set, and 0 as a resource means no background at all.
        if (!AppContext.ThemePrefs.getBooleanPref(2131886255, true)) {
            binding.bottomNavigation.setBackgroundResource(0);
            binding.contentLayout.setBackgroundResource(0);
            header.findViewById(R.id.fragment_icon).setBackgroundResource(0);
        }
    }

    // Requires currentList to be non-null, since its name parts and icon name are read without a
    // check.
    private void updateHeader() {
        binding.currentListPanel.setVisibility(View.VISIBLE);

        TextView headerTitle = findViewById(R.id.current_list_info);
        headerTitle.setText(currentList.getNameParts()[1]);

        final TextView headerSubtitle = (AppCompatTextView) findViewById(R.id.current_list_info_recipient);
        // A null or empty recipe falls back to a string resource; either way the same suffix is
        // appended.
        headerSubtitle.setText(
                (currentList.getRecipe() == null || currentList.getRecipe().isEmpty()) ?
                        getString(2131886691) + " \uD83D\uDD8B..." :
                        currentList.getRecipe() + " \uD83D\uDD8B...");
        headerSubtitle.setLines(headerSubtitle.getLineCount());
        String fileName = currentList.getIconName();

        Bitmap result;
        ImageView headerImage = findViewById(R.id.currentListIconView);

        // The icon is looked up first in the bundled assets and, only if opening the asset throws,
        // in the app's photos folder. If the asset opens but does not decode, result is null and
        // the photos folder is not tried.
        if (fileName != null && !fileName.isEmpty()) {
            try {
                AssetManager am = getAssets();
                InputStream inputStream = am.open("icons/" + fileName + ".jpg");
                result = BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                result = BitmapFactory.decodeFile(getFilesDir() + "/photos/" + fileName + ".jpg");
            }

            // The fallback icon is tinted with a theme colour, so a decoded photo must clear the
            // filter or it would be recoloured too.
            if (result == null) {
                headerImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), 2131230945));
                headerImage.setColorFilter(resolveThemeColor(2130968868, 2131099766), PorterDuff.Mode.SRC_IN);
            } else {
                headerImage.setColorFilter(null);
                // Scaled against a third of the screen height, for example 1920 px high gives 640.
                headerImage.setImageBitmap(BitmapUtils.scaleToMinSize(result, getResources().getDisplayMetrics().heightPixels / 3));
            }
        } else {
            headerImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), 2131230945));
            headerImage.setColorFilter(resolveThemeColor(2130968868, 2131099766), PorterDuff.Mode.SRC_IN);
        }
    }

    // Builds one row's styled text from the owner type: a product, a nested list or a category.
    // Colour precedence is starred, then category, then the computed product colour.
    private void bindItemRow(final View itemView, final ShoppingItem item) {
        itemView.setVisibility(View.VISIBLE);
        TextView textView = (TextView) itemView;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize);
        SpannableStringBuilder parts = new SpannableStringBuilder();
        boolean isChecked = item.isStarred();
        int color = resolveThemeColor(2130968898, 2131099830);

        Object recipient = item.getOwner();

        if (recipient instanceof Product) {
            // The entry with the reserved id shows only the uppercased label, 2 sp smaller and in
            // the accent colour, instead of its name.
            if (((Product) recipient).getId() == AppContext.sentinelTime) {
                parts.append(getString(2131886221).toUpperCase());
                parts.setSpan(new AbsoluteSizeSpan(baseTextSize - 2, true), 0, parts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                parts.setSpan(new ForegroundColorSpan(resolveThemeColor(2130968828, 2131099698)), 0, parts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                String[] itemNames = item.getNameParts();
                // An empty first name part means the item has no name of its own, so the product's
                // parts are used.
                if (itemNames[0].isEmpty()) {
                    itemNames = ((Product) item.getOwner()).getNameParts();
                }
                parts.append(itemNames[1]);

                if (item.getLastQuantity() > 0) {
                    if (binding.bottomNavigation.getSelectedItemId() == R.id.nav_all_categories) {
                        // The trailing-zero regex turns "2.0" into "2" but leaves "2.5" as it is.
                        // The all-categories tab shows the product's unit, and other tabs show the
                        // item's own unit.
                        parts.append(" - ")
                                .append(String.valueOf(item.getLastQuantity()).replaceAll("[,\\.]0+$", ""))
                                .append(" ")
                                .append(((Product) item.getOwner()).getUnitLabel());
                    } else {
                        parts.append(" - ")
                                .append(String.valueOf(item.getLastQuantity()).replaceAll("[,\\.]0+$", ""))
                                .append(" ")
                                .append(item.getUnitLabel());
                    }

                    // StyleSpan(2) is Typeface.ITALIC. It starts at the end of the name, so only
                    // the quantity part is italic.
                    parts.setSpan(new StyleSpan(0b10), itemNames[1].length(), parts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (!itemNames[2].isEmpty()) parts.append("\n").append(itemNames[2]);

                // The span starts at length minus the third part's length, so it covers just that
                // line. If that part is empty, the span has zero length.
                parts.setSpan(new AbsoluteSizeSpan(baseTextSize - 4, true), parts.length() - itemNames[2].length(),
                        parts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                parts.setSpan(new StyleSpan(0b10), parts.length() - itemNames[2].length(),
                        parts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // In view modes 1 and 3, dimming means purchased on the to-buy tab but in cart on the
            // other tabs.
            if (((getViewMode() == 1 || getViewMode() == 3) && (item.isPurchased() && binding.bottomNavigation.getSelectedItemId() == R.id.nav_to_buy_categories ||
                    item.isInCart() && binding.bottomNavigation.getSelectedItemId() != R.id.nav_to_buy_categories))) {
                color = resolveThemeColor(2130968901, 2131099874);
            }

            // Purchased always wins: it is struck through and dimmed regardless of tab or view
            // mode.
            if (item.isPurchased()) {
                parts.setSpan(new StrikethroughSpan(), 0, parts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                color = resolveThemeColor(2130968901, 2131099874);
            }
        }

        // the row is a list: show how many of its items are done
        if (recipient instanceof Purchase2) {
            String[] listNames = ((Purchase2) item.getOwner()).getNameParts();
            parts.append(listNames[1]);
            ArrayList<ShoppingItem> sharedListItems = repository.getItems().getListItems(((Purchase2) item.getOwner()).getId(), false);

            int counter = 0;
            // Type 0 lists count purchased items as done, and any other type counts items in cart.
            // For example, 3 of 5 gives "(3 / 5)".
            if (((Purchase2) recipient).getType() == 0) {
                for (ShoppingItem i : sharedListItems)
                    if (i.isPurchased()) counter++;
            } else {
                for (ShoppingItem i : sharedListItems)
                    if (i.isInCart()) counter++;
            }

            parts.append(" (")
                    .append(String.valueOf(counter))
                    .append(" / ")
                    .append(String.valueOf(sharedListItems.size()))
                    .append(")");

            if (!listNames[2].isEmpty()) parts.append("\n").append(listNames[2]);

            parts.setSpan(new AbsoluteSizeSpan(baseTextSize - 4, true), parts.length() - listNames[2].length(),
                    parts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            parts.setSpan(new StyleSpan(0b10), parts.length() - listNames[2].length(),
                    parts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // check if the item is category
        boolean isCategory = false;
        if (recipient instanceof Category) {
            isCategory = true;
            String[] catNames = ((Category) item.getOwner()).getNameParts();
            parts.append(catNames[1]);
            if (!catNames[2].isEmpty()) parts.append("\n").append(catNames[2]);

            parts.setSpan(new AbsoluteSizeSpan(baseTextSize - 4, true), parts.length() - catNames[2].length(),
                    parts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            parts.setSpan(new StyleSpan(0b10), parts.length() - catNames[2].length(),
                    parts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // a starred item is highlighted and unmarked again after 3 seconds
        if (isChecked) {
            textView.setTextColor(resolveThemeColor(2130968868, 2131099766));
            // Each bind posts its own callback, so rebinding the same row within 3 s queues
            // another unmark. The callback keeps the item and the activity alive until it runs.
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> unmarkItem(item),
                    3000);
        } else if (isCategory) {
            textView.setTextColor(resolveThemeColor(2130968870, 2131099771));
        } else {
            textView.setTextColor(color);
        }

        TextView infoLabel = itemView.findViewById(R.id.categoryInfo);
        infoLabel.setText(parts);
    }

    // Builds the owner/list filter for the current tab. A signed-out user gets a null owner value.
    // "my_list" stands for the user's own list, and a chosen user list supplies its owner uid and
    // checked list uid instead. Returns an empty map on the list tabs when currentList is null or
    // on any other tab.
    private HashMap buildFilterMap() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        final HashMap filters = new HashMap();

        if (binding.bottomNavigation.getSelectedItemId() == R.id.nav_to_buy_categories || binding.bottomNavigation.getSelectedItemId() == R.id.nav_all_categories) {
            if (currentUserList == null) {
                filters.put("uidOwnerList", user != null ?
                        user.getUid() : null);

                filters.put("uidList", "my_list");
            } else {
                filters.put("uidOwnerList", currentUserList.getUid());
                filters.put("uidList", currentUserList.getCheckedUidList());
            }
        } else if (binding.bottomNavigation.getSelectedItemId() == R.id.nav_list && currentList != null) {
            filters.put("uidOwnerList", user != null ?
                    user.getUid() : null);

            filters.put("uidList", currentList.getUid());
        } else if (binding.bottomNavigation.getSelectedItemId() == R.id.nav_lists && currentList != null) {
            if (currentUserList == null) {
                filters.put("uidOwnerList", user != null ?
                        user.getUid() : null);

                filters.put("uidList", "my_list");
            } else {
                filters.put("uidOwnerList", currentUserList.getUid());
                filters.put("uidList", currentUserList.getCheckedUidList());
            }
        }
        return filters;
    }

    private void onResetSelectionClick(Purchase2 session, DialogInterface dialog, int which) {
        // Both selections are cleared first so that openListAndShowItems starts without a previous
        // list.
        currentList = null;
        currentUserList = null;
        openListAndShowItems(session);
    }

    private void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The picker's month is zero-based, as GregorianCalendar expects. The id becomes the epoch
        // millis of local midnight on the picked day.
        currentFolderId = new GregorianCalendar(year, month, dayOfMonth).getTimeInMillis();
        // Picking a date resets the parent so the refreshed view starts at the top level.
        currentParentId = 0;
        refreshList2();
    }

    private void removeItem2(ShoppingItem shoppingItem) {
        repository.getItems().removeItem(shoppingItem);
        refreshList2();
    }

    // Builds a plain-text share message for product items only. Non-product entries are skipped
    // and take no number, so numbering stays 1, 2, 3…
    private void shareList(final ArrayList list) {
        final StringBuilder message = new StringBuilder();
        message.append("List created by My List:\n\n");
        int counter = 1;
        double totalPrice = 0, totalPriceTax = 0;

        Currency countryCurrency = Currency.getInstance(AppContext.ThemePrefs.getStringPref(2131886146, "0"));
        String currencySymbol = countryCurrency.getSymbol();

        for (ShoppingItem item : ((ArrayList<ShoppingItem>) list)) {

            if (item.getOwner() instanceof Product) {
                String[] productParts = item.getNameParts();

                if (productParts[0].isEmpty())
                    productParts = ((Product) item.getOwner()).getNameParts();

                message.append(counter++)
                        .append(". ")
                        .append(productParts[1]);

                // Outside selection mode only name and quantity are written and no totals are
                // summed. In selection mode each line shows quantity × price = subtotal.
                if (!selectionMode) {
                    if (item.getLastQuantity() > 0)
                        message.append(" - ")
                                .append(priceFormat.format(item.getLastQuantity()))
                                .append(item.getUnitLabel());
                } else {
                    double subtotal = item.getLastQuantity() * item.getLastPrice();
                    // Going through Double.toString makes the rounding use the printed decimal
                    // rather than the binary double, so a subtotal of 4.485 becomes 4.49 under
                    // HALF_UP. Totals add these rounded values.
                    BigDecimal bdSubTotal = new BigDecimal(Double.toString(subtotal))
                            .setScale(2, BigDecimal.ROUND_HALF_UP);

                    message.append(" - ")
                            .append(priceFormat.format(item.getLastQuantity()))
                            .append(item.getUnitLabel())
                            .append(" x ")
                            .append(quantityFormat.format(item.getLastPrice()))
                            .append(" ")
                            .append(currencySymbol)
                            .append(" = ")
                            .append(quantityFormat.format(bdSubTotal.doubleValue()))
                            .append(" ")
                            .append(currencySymbol);

                    totalPrice += bdSubTotal.doubleValue();
                    // Sales tax is a percentage, so 8 gives a factor of 1.08. The factor is
                    // computed in float precision.
                    totalPriceTax += bdSubTotal.doubleValue() * (item.getSalesTax() / 100.0F + 1.0F);
                }
                message.append("\n");
            }
        }

        if (selectionMode) {
            // The pre-tax total is printed only when the totals differ, which means at least one
            // item had a nonzero tax.
            if (totalPriceTax != totalPrice)
                message.append("\n")
                        .append(getString(2131886606))
                        .append(": ")
                        .append(quantityFormat.format(totalPrice))
                        .append(" ")
                        .append(currencySymbol);

            message.append("\n")
                    .append(getString(2131886661))
                    .append(": ")
                    .append(quantityFormat.format(totalPriceTax))
                    .append(" ")
                    .append(currencySymbol);
        }
        // The store link is added only when an ad controller exists.
        if (adView != null)
            message.append("\n\n")
                    .append(getString(2131886297))
                    .append(":\n")
                    .append("https://play.google.com/store/apps/details?id=").append(getPackageName());

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, message.toString());

        try {
            startActivity(Intent.createChooser(sharingIntent, getString(2131886574)));
        } catch (ActivityNotFoundException ex) {
            // no app can share the text
        }
    }

    // Removes the user's links to other users' lists and the invited users' available-list
    // entries, then always continues with handleWidgetPick. A signed-out user skips straight to
    // that step.
    private void leaveSharedLists() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            handleWidgetPick();
            return;
        }
        // The user's own uid in the id list does not count. With it present, more than 2 ids are
        // needed, so [own, a, b] passes and [own, a] does not. Without it, more than 1 id is
        // needed.
        if (cloudEnabled != null && cloudEnabled &&
                cloudListIds.size() > (cloudListIds.contains(user.getUid()) ? 1 : 0) + 1) {
            // Null values in a single updateChildren call delete every listed path in one
            // multi-path write.
            HashMap childUpdates = new HashMap();
            for (String key : ((ArrayList<String>) cloudListIds)) {
                if (!key.equals(user.getUid()))
                    childUpdates.put("lists/" + user.getUid() + "/" + key, null);
            }
            for (String key : ((ArrayList<String>) allUids)) {
                childUpdates.put("users/Info/" + user.getUid() + "/invited_users/" + key + "/availableLists", null);
            }
            // The write is not awaited, so handleWidgetPick runs before the server confirms it.
            FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);
        }
        handleWidgetPick();
    }

    // A simpler row binder: it has no dimming, no strikethrough and no delayed unmark, and the
    // quantity always uses the product's unit.
    private void bindSimpleRow(final View itemView, final ShoppingItem shoppingItem) {
        itemView.setVisibility(View.VISIBLE);
        TextView textView = (TextView) itemView;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize);
        SpannableStringBuilder info = new SpannableStringBuilder();
        long id = 0;
        boolean starred = false;
        boolean isCategory = false;

        if (shoppingItem.getOwner() instanceof Product) {

            // The item's own name is used only when it is in cart on the to-buy tab, or hidden on
            // the list tabs. Otherwise the all-empty array falls through to the product's name.
            String[] itemNames = new String[]{"", "", ""};

            if (binding.bottomNavigation.getSelectedItemId() == R.id.nav_to_buy_categories) {
                if (shoppingItem.isInCart())
                    itemNames = shoppingItem.getNameParts();
            } else if (binding.bottomNavigation.getSelectedItemId() == R.id.nav_lists || binding.bottomNavigation.getSelectedItemId() == R.id.nav_list) {
                if (shoppingItem.isHidden())
                    itemNames = shoppingItem.getNameParts();
            }

            if (itemNames[0].isEmpty())
                itemNames = ((Product) shoppingItem.getOwner()).getNameParts();

            info.append(itemNames[1]);

            if (shoppingItem.getLastQuantity() > 0) {
                info.append(" - ")
                        .append(String.valueOf(shoppingItem.getLastQuantity()).replaceAll("[,\\.]0+$", ""))
                        .append(" ")
                        .append(((Product) shoppingItem.getOwner()).getUnitLabel());

                info.setSpan(new StyleSpan(0b10), itemNames[1].length(), info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (!itemNames[2].isEmpty()) info.append("\n").append(itemNames[2]);

            info.setSpan(new AbsoluteSizeSpan(baseTextSize - 4, true), info.length() - itemNames[2].length(),
                    info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            info.setSpan(new StyleSpan(0b10), info.length() - itemNames[2].length(),
                    info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            id = ((Product) shoppingItem.getOwner()).getId();
            starred = shoppingItem.isStarred();
        }
        // check if the item is category
        if (shoppingItem.getOwner() instanceof Category) {
            isCategory = true;
            String[] catNames = ((Category) shoppingItem.getOwner()).getNameParts();
            info.append(catNames[1]);
            if (!catNames[2].isEmpty()) info.append("\n").append(catNames[2]);

            info.setSpan(new AbsoluteSizeSpan(baseTextSize - 4, true), info.length() - catNames[2].length(),
                    info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            info.setSpan(new StyleSpan(0b10), info.length() - catNames[2].length(),
                    info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            id = ((Category) shoppingItem.getOwner()).getId();
            starred = shoppingItem.isStarred();
        }
        // the entry with the reserved id gets a highlighted label in front
        if (id == AppContext.sentinelTime) {
            String freeItem = getString(isCategory ? 2131886220 : 2131886221);
            // The label goes in front, with a newline only when text already follows it. Its spans
            // cover just the label's length.
            info.insert(0, freeItem.toUpperCase() + ((info.length() == 0) ? "" : "\n"));
            info.setSpan(new AbsoluteSizeSpan(baseTextSize - 2, true), 0,
                    freeItem.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            info.setSpan(new ForegroundColorSpan(resolveThemeColor(2130968828, 2131099698)), 0,
                    freeItem.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (starred) {
            textView.setTextColor(resolveThemeColor(2130968868, 2131099766));
        } else if (isCategory) {
            textView.setTextColor(resolveThemeColor(2130968870, 2131099771));
        } else {
            textView.setTextColor(resolveThemeColor(2130968898, 2131099830));
        }

        TextView tw = itemView.findViewById(R.id.categoryInfo);
        tw.setText(info);
    }

    // Returns 0, which is no resource, for any theme id not listed, including some themes that
    // applyThemeBackgrounds handles, so callers must accept 0.
    private int getThemeIconResId() {
        if (themeId == 2131951652) {
            return 2131231034;
        } else if (themeId == 2131951648) {
            return 2131231032;
        } else if (themeId == 2131951638) {
            return 2131231030;
        } else if (themeId == 2131951628) {
            return 2131231028;
        } else if (themeId == 2131951642) {
            return 2131231031;
        } else if (themeId == 2131951657) {
            return 2131231035;
        } else if (themeId == 2131951632) {
            return 2131231029;
        } else {
            return 0;
        }
    }

    private void onRemoveOptionClick(long selectedItemId, DialogInterface dialog, int which) {
        // Dialog positions 0 and 1 pass the same mode number to the name dialog, and any other
        // position does nothing.
        if (which == 0) {
            showNameInputDialog(selectedItemId, 0);
        } else if (which == 1) {
            showNameInputDialog(selectedItemId, 1);
        }
    }
}
