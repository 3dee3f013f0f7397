/*
 * Supplies the rows of a home-screen widget that shows one shopping list. The constructor finds
 * the list through the widget id and a preference keyed by it. onCreate makes the row list, and
 * onDataSetChanged reloads it from the database each time the widget's data is refreshed.
 * getViewAt turns each row into RemoteViews with a name, brand, quantity, colored swatch and
 * fill-in click intent, and it returns rows only after onDataSetChanged has filled the list.
 */
package app.cardlist;

import app.data.DataManager;
import app.model.Product;
import app.model.Purchase2;
import app.model.ShoppingItem;
import prefs.PreferenceHelper;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.minono.mylist.R;
import com.minono.mylist.activities.AppContext;

import java.util.ArrayList;

public class ListWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    ArrayList items;
    Context context;
    int appWidgetId;
    private String listUid;

    public ListWidgetFactory(Context context, Intent intent) {
        this.context = context;
        // A missing extra gives INVALID_APPWIDGET_ID, which is then used to build the preference
        // key like any other id.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        // The list uid is stored per widget under widget_list_<id>. When it is absent,
        // "invalid_uid" is used, no list matches, and the widget stays empty.
        listUid = PreferenceHelper.getPrefs(AppContext.getInstance())
                .getString("widget_list_" + appWidgetId, "invalid_uid");
    }

    @Override
    public void onCreate() {
        items = new ArrayList<>();
    }

    @Override
    public void onDataSetChanged() {
        // Clears the rows first, so a list that no longer exists leaves the widget empty instead
        // of showing old rows.
        items.clear();
        DataManager dataManager = new DataManager(context);
        Purchase2 list = dataManager.getShoppingLists().getShoppingListByUid(listUid);
        if (list != null){
            boolean bringDoneToEnd = AppContext.ThemePrefs.getBooleanPref(
                    R.string.bring_done_to_end_pref_key, false);
            boolean diplayDone = !bringDoneToEnd && AppContext.ThemePrefs.getBooleanPref(
                    R.string.show_completed_pref_key, false);
            // Picks the query option from two preferences. Bring-done-to-end gives 1 whatever the
            // show-completed setting is; otherwise show-completed gives 3, and neither gives 2.
            int showDbQueryOption = bringDoneToEnd ? 1 : diplayDone ? 3 : 2;
            for (ShoppingItem item: (ArrayList<ShoppingItem>) dataManager.getItems().getItemsSorted(
                    list.getId(), true, showDbQueryOption)){
                // Only items owned by a Product are kept, and getViewAt relies on this when it
                // casts the owner to Product.
                if (item.getOwner() instanceof Product){
                    items.add(item);
                }
            }
        }
        // Closes the DataManager opened for this refresh; the next refresh opens a new one.
        dataManager.close();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_shopping_list_item);
        String itemName = ((ShoppingItem)items.get(position)).getNameParts()[1];
        String brand = ((ShoppingItem)items.get(position)).getNameParts()[2];
        // An item with no name of its own shows the name and brand of its Product instead; element
        // 1 is the name and element 2 the brand.
        if (itemName.isEmpty()){
            itemName = ((Product)((ShoppingItem)items.get(position)).getOwner())
                    .getNameParts()[1];
            brand = ((Product)((ShoppingItem)items.get(position)).getOwner())
                    .getNameParts()[2];
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(itemName);
        // The brand goes on a second line, in italics at 14 dp, with spans starting at the text
        // length minus the brand length. For "Milk" and "Acme" the text is "Milk\nAcme", 9
        // characters long, so the spans cover 5 to 9.
        if (!brand.isEmpty()){
            builder.append("\n");
            builder.append(brand);
            builder.setSpan(new AbsoluteSizeSpan(14, true), builder.length()
                            - brand.length(), builder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.ITALIC), builder.length()
                            - brand.length(), builder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        SpannableStringBuilder builderQuantity = new SpannableStringBuilder();
        // Quantity text such as "2 kg" is built only when the last quantity is above zero;
        // otherwise the quantity view gets empty text.
        if (((ShoppingItem)items.get(position)).getLastQuantity() > 0){
            builderQuantity.append(String.valueOf(((ShoppingItem)items.get(position))
                    .getLastQuantity()));
            builderQuantity.append(" ");
            builderQuantity.append(String.valueOf(((ShoppingItem)items.get(position))
                    .getUnitLabel()));
        }

        // Purchased items get a transparent background and a strikethrough over both the name and
        // the quantity; other items get the bright color.
        if (((ShoppingItem)items.get(position)).isPurchased()){
            rv.setInt(R.id.widget_item_shopping, "setBackgroundColor",
                    context.getResources().getColor(android.R.color.transparent));
            builder.setSpan(new StrikethroughSpan(), 0, builder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builderQuantity.setSpan(new StrikethroughSpan(), 0, builderQuantity.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else {
            rv.setInt(R.id.widget_item_shopping, "setBackgroundColor",
                    context.getResources().getColor(R.color.bright));
        }

        rv.setTextViewText(R.id.widget_shopping_list_item_tv, builder);
        rv.setTextViewText(R.id.widget_shopping_list_item_quantity_tv, builderQuantity);

        // The swatch's background color is the int returned by the owning Product's
        // getDefaultQuantity.
        rv.setInt(R.id.widget_shopping_list_item_color_iv, "setBackgroundColor",
                ((Product)((ShoppingItem)items.get(position)).getOwner()).getDefaultQuantity());

        // Fill-in intents carry only extras, which are merged into the pending intent template set
        // on the widget's collection view. Both text views send the owner uid and the widget id.
        Intent clickIntent = new Intent();
        clickIntent.putExtra("uid_cloud_item_list",
                ((ShoppingItem)items.get(position)).getOwnerUid());
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        rv.setOnClickFillInIntent(R.id.widget_shopping_list_item_tv, clickIntent);
        rv.setOnClickFillInIntent(R.id.widget_shopping_list_item_quantity_tv, clickIntent);

        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so an id names whichever row is at that position now.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
