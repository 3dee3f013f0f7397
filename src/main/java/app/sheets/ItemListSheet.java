/*
 * Shows the repository's categories as a sectioned list with an index bar in a bottom sheet, and
 * passes the picked category to an ItemSelectListener. onCreate reads the text size; onViewCreated
 * loads the theme colors, builds a SectionedCardAdapter whose card callback is bindRow, and fills
 * it through refreshItems and buildItems. buildItems wraps the categories in ShoppingItem rows and
 * adds two synthetic rows: one first, with id AppContext.sentinelTime, which opens the item editor
 * instead of selecting, and an uncategorized row with id 0 last. bindRow splits each row into
 * icon, text and menu binding, and each step treats the sentinel row differently. The popup menu
 * on a row forwards to MainActivity by numeric id.
 */
package app.sheets;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.minono.mylist.R;
import com.minono.mylist.activities.AppContext;
import com.minono.mylist.activities.MainActivity;

import app.cardlist.SectionedCardAdapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import app.model.Category;
import app.model.ShoppingItem;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;

/**
 * Showing list of categories.
 */
public class ItemListSheet extends BottomSheetDialogFragment {

    // Callback listener for item select
    private ItemSelectListener listener;

    // List of categories
    private IndexFastScrollRecyclerView recyclerView;

    // Text size for content
    private int textSize;

    // Colors
    private int iconColor;
    /**
     * Filled by loadColors in onViewCreated before any row is bound, and read by bindIcon,
     * bindText and the index bar setup.
     */
    private int textColor;
    private int indexBarColor;
    private int highlightColor;

    // Listener for item select
    public interface ItemSelectListener {

        // Action when item selected
        void onItemSelected(Category category);
    }

    // Show item options
    private void showPopupMenu(ShoppingItem item, View toggle) {

        // Build menu
        PopupMenu menu = new PopupMenu(getActivity(), toggle, Gravity.END);
        // onMenuItemSelected matches ids 0, 2, 3 and 4. The order of these add calls sets the
        // order shown (id 2 first), not the ids.
        menu.getMenu()
                .add(Menu.NONE, 2, Menu.NONE, R.string.option_edit_short);
        menu.getMenu()
                .add(Menu.NONE, 0, Menu.NONE, R.string.option_item);
        menu.getMenu()
                .add(Menu.NONE, 3, Menu.NONE, R.string.option_edit);
        menu.getMenu()
                .add(Menu.NONE, 4, Menu.NONE, R.string.option_details);

        // Show menu
        menu.show();

        // Process response
        menu.setOnMenuItemClickListener(menuItem -> {
            // The listener is attached after show(), which still works because a click can only
            // come later from the user. The boolean from onMenuItemSelected is not used.
            ItemListSheet.this.onMenuItemSelected(item, menuItem);
            return true;
        });
    }

    // Handle menu item selection
    private boolean onMenuItemSelected(ShoppingItem item, MenuItem menuItem) {

        // Check attached
        if (getActivity() == null)
            return true;

        // The host must be a MainActivity; only null is checked above, and any other activity type
        // throws ClassCastException here.
        MainActivity activity = (MainActivity) getActivity();

        // Process actions
        switch (menuItem.getItemId()) {

            // Show item options
            case 0:
                activity.showItemOptions(item);
                break;

            // Show short editor
            case 2:
                activity.showItemEditor(item);
                break;

            // Show edit dialog
            case 3:
                activity.showEditDialog(item);
                break;

            // Details
            case 4:
                activity.showItemDetails(item);
                break;
        }

        // True is returned for every id, including ids not in the switch, which do nothing.
        return true;
    }

    // Bind item row
    private void bindRow(View convertView, ShoppingItem item, int position) {

        // Bind icon
        bindIcon(convertView, item);

        // Bind text
        bindText(convertView.findViewById(R.id.nameTextView), item);

        // Bind menus
        bindMenuButton(convertView.findViewById(R.id.tracking_menu), item);

        // Set row click listener
        convertView.setOnClickListener(v -> ItemListSheet.this.onRowClick(item, v));
    }

    // Process click on row for selecting item
    private void onRowClick(ShoppingItem item, View view) {

        // Check type
        if (((Category)item.getOwner()).getId() == AppContext.sentinelTime) {

            // Show editor for a new item
            ((MainActivity)getActivity()).showItemEditor(item);
        } else
        if (listener != null && item.getOwner() instanceof Category) {

            // Notify listener
            listener.onItemSelected((Category) item.getOwner());
        }
    }

    /**
     * Decides what the row's icon area shows: the add layout for the sentinel row, nothing when
     * the simple-list preference is on, and otherwise a tinted ring with the category image. Rows
     * whose owner is not a Category are left untouched, so a recycled view keeps the visibility
     * that its previous row set.
     */
    protected void bindIcon(View convertView, ShoppingItem item) {

        // Check type
        if (!(item.getOwner() instanceof Category)) {
            return;
        }

        // Process item type
        View progressLayout = convertView.findViewById(R.id.progress_view);
        View addLayout = convertView.findViewById(R.id.recipe_new);
        // Both layouts get an explicit visibility on each Category path, because cards are
        // recycled and otherwise keep what the last bound row set.
        if (((Category)item.getOwner()).getId() == AppContext.sentinelTime) {

            // Show add layout
            addLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            return;
        }

        // Hide add layout
        addLayout.setVisibility(View.GONE);

        // Do not show progress for simple list
        if (AppContext.Preferences.getBooleanPref(R.string.pref_simple_list, false)) {
            // The preference is read on every bind, so a change shows on the next refresh without
            // recreating the sheet.
            progressLayout.setVisibility(View.GONE);
            return;
        }

        // Show progress
        progressLayout.setVisibility(View.VISIBLE);

        // Open item on click
        progressLayout.setOnClickListener(v -> openItem(item, v));

        // Tint ring with category color, or default icon color when none
        int categoryColor = ((Category) item.getOwner()).getColor();
        // A category color of exactly 0 counts as none and falls back to iconColor. Any other
        // value is used as it is, even one with zero alpha, such as 0x00FF0000.
        int ringColor = categoryColor == 0 ? iconColor : categoryColor;
        ImageView ringView = (ImageView) progressLayout.findViewById(R.id.icon_ring);
        View ringBackground = progressLayout.findViewById(R.id.icon_background);
        // The ring image, its background and its filter are set on each bind, so a recycled row
        // does not keep another category's tint.
        ringView.setImageResource(R.drawable.circle_ring);
        ringBackground.setBackground(getResources().getDrawable(R.drawable.circle_background));
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
        ringView.setColorFilter(ringColor, mode);

        // Show icon
        ImageView iconView = (ImageView) progressLayout.findViewById(R.id.icon_image);
        // Cleared first because only the fallback branches below re-tint, so photos and asset
        // icons show in their own colors rather than the previous row's tint.
        iconView.setColorFilter(null);
        String icon = ((Category) item.getOwner()).getIconName();
        boolean uncategorized = ((Category) item.getOwner()).getId() == 0L;
        if (icon != null && !icon.isEmpty()) {
            // A name containing "icon" is loaded from the bundled assets as icons/<name>.jpg. Any
            // other non-empty name is looked up as a local photo file.
            if (icon.contains("icon")) {

                // Bundled icon from assets
                Glide.with(this).load(Uri.parse("file:///android_asset/icons/" + icon + ".jpg"))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(iconView);
            } else {

                // Image stored in a local file
                File file = AppContext.getPhotoFile(icon, "jpg");
                if (file.exists()) {
                    // With no memory or disk cache, each bind decodes the file afresh, so a photo
                    // rewritten under the same name shows without a stale cached copy. The 40×40
                    // override keeps the decoded bitmap small.
                    Glide.with(this).load(file).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                            .apply(new RequestOptions().override(40, 40)).centerCrop().into(iconView);
                } else {
                    // A missing photo file falls back to the placeholder, tinted the same way as a
                    // category with no icon.
                    Glide.with(this).load(R.drawable.ic_no_image).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(iconView);
                    iconView.setColorFilter(iconColor, mode);
                }
            }
        } else {
            // Id 0 is the uncategorized row that buildItems appends, and it gets its own drawable.
            if (uncategorized) {
                Glide.with(this).load(R.drawable.ic_uncategorized).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(iconView);
            } else {
                Glide.with(this).load(R.drawable.ic_no_image).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(iconView);
            }
            iconView.setColorFilter(iconColor, mode);
        }
    }

    // Open item
    private void openItem(ShoppingItem item, View view) {

        // Check activity
        if (getActivity() == null)
            return;

        // Open item
        ((MainActivity)getActivity()).showEditDialog(item);
    }

    // Bind item text
    private void bindText(View view, ShoppingItem item) {

        // Show text view
        view.setVisibility(View.VISIBLE);
        TextView textView = (TextView) view;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        // Build text string
        SpannableStringBuilder str = new SpannableStringBuilder();
        if (item.getOwner() instanceof Category) {

            // Get parts
            String[] parts = ((Category)item.getOwner()).getNameParts();
            // getNameParts must return at least three entries: index 1 is the main line and index
            // 2 an optional second line.
            str.append(parts[1]);
            if (!parts[2].isEmpty())
                str.append("\n").append(parts[2]);
            // Both spans cover the last parts[2].length() characters, which is the second line,
            // and the range is empty when parts[2] is empty. Example: "Milk" and "Dairy" give
            // "Milk\nDairy" of length 10, so characters 5..10 become italic at textSize − 4 dp, in
            // dp because the span's dip flag is true.
            str.setSpan(new AbsoluteSizeSpan(textSize - 4, true), str.length() - parts[2].length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.setSpan(new StyleSpan(Typeface.ITALIC), str.length() - parts[2].length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Check if this is the sentinel row
            if (((Category)item.getOwner()).getId() == AppContext.sentinelTime) {

                // Add text
                String title = getString(R.string.option_browse);
                // The upper-cased title is prefixed, with a newline only when the row already has
                // text, and the new spans cover 0..title.length(). SpannableStringBuilder shifts
                // the earlier spans along with the inserted text.
                str.insert(0, title.toUpperCase() + (str.length() == 0 ? "" : "\n"));
                str.setSpan(new AbsoluteSizeSpan(textSize - 2, true), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.setSpan(new ForegroundColorSpan(highlightColor), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Set name text
        textView.setTextColor(textColor);
        // The view passed in is the nameTextView itself, so this lookup on it returns the same
        // TextView.
        TextView tvDetails = view.findViewById(R.id.nameTextView);
        tvDetails.setText(str);
    }

    // Bind menu button
    private void bindMenuButton(View menuButton, ShoppingItem item) {

        // Check attached
        if (getActivity() == null)
            return;

        // Process item type
        if (((Category) item.getOwner()).getId() == AppContext.sentinelTime) {

            // Hide menus
            menuButton.setVisibility(View.GONE);
            return;
        }

        // Make menu visible
        menuButton.setVisibility(View.VISIBLE);

        // Set actions when menu button clicked
        menuButton.setOnClickListener(v -> ItemListSheet.this.showPopupMenu(item, v));
    }

    // Process click on confirm button
    private void onBackClick(View view) {

        // Close dialog
        dismiss();
    }

    // Process click on back button
    private void onCloseClick(View view) {

        // Close dialog
        dismiss();
    }

    // Load colors
    private void loadColors() {

        // Check activity
        if (getActivity() == null || !(getActivity() instanceof MainActivity)) {
            // Without a MainActivity host, fixed resource colors stand in for the theme
            // attributes.
            iconColor = getResources().getColor(R.color.md_grey_500);
            textColor = getResources().getColor(R.color.LightDark);
            indexBarColor = getResources().getColor(R.color.md_blue_200);
            highlightColor = getResources().getColor(R.color.colorPrimary);
            return;
        }

        // Set tray colors
        iconColor = ((MainActivity)getActivity()).resolveThemeColor(R.attr.colorIcon, R.color.md_grey_500);
        // Each theme attribute is passed together with the same resource color that the fallback
        // branch above uses.
        textColor = ((MainActivity)getActivity()).resolveThemeColor(R.attr.colorTray, R.color.LightDark);
        indexBarColor = ((MainActivity)getActivity()).resolveThemeColor(R.attr.colorIndexBar, R.color.md_blue_200);
        highlightColor = ((MainActivity)getActivity()).resolveThemeColor(R.attr.colorPrimary, R.color.colorPrimary);
    }

    // Set default sheet height
    private void setSheetPeekHeight(View view) {

        // Get screen height
        int h = (int)(getResources().getDisplayMetrics().heightPixels);

        // Set sheet height
        View v1 = ((View)view.getParent());
        // The cast requires the content's parent to carry CoordinatorLayout params whose behavior
        // is a BottomSheetBehavior, as the Material bottom sheet dialog sets up. The peek height
        // equals the full screen height, so a 2000 px screen gives a 2000 px peek.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)v1.getLayoutParams();
        ((BottomSheetBehavior)params.getBehavior()).setPeekHeight((int)(h));
    }

    /**
     * Inflated with a null parent, so the layout root's own layout_ parameters are not resolved
     * against a parent, and the bottom sheet container sizes the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.item_list_sheet_layout, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cancelling closes the sheet without notifying the listener, which only row clicks reach.
        setCancelable(true);

        // Set style
        setStyle(STYLE_NORMAL, R.style.MyBottomSheetDialogTheme);

        // Set text size
        textSize = AppContext.Preferences.getIntPref(R.string.pref_text_size, 18);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Without a MainActivity host, the early return below skips everything after it: colors,
        // adapter, title and buttons. recyclerView then stays null.
        super.onViewCreated(view, savedInstanceState);

        // Check activity
        if (getActivity() == null || !(getActivity() instanceof MainActivity))
            return;

        // Load colors
        loadColors();

        // Create adapter
        SectionedCardAdapter adapter = new SectionedCardAdapter(new ArrayList(), R.layout.item_data_card);
        // Every card the adapter binds goes to bindRow, which casts the item to ShoppingItem, so
        // the list must hold only ShoppingItem rows, as buildItems produces.
        adapter.setCardListener((convertView, item, position) -> ItemListSheet.this.bindRow(convertView, (ShoppingItem)item, position));
        adapter.setSectionsEnabled(true);
        adapter.setSectionClass(Category.class);

        // Set adapter
        recyclerView = view.findViewById(R.id.listRecyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        // The 30 dp right padding leaves room beside the 20 dp index bar. At density 2.0 that is
        // 60 px of padding against a 40 px bar.
        recyclerView.setPadding(0, 0, (int)((int)(30 * getResources().getDisplayMetrics().density)), 0);
        recyclerView.setIndexBarVisibility(true);
        recyclerView.setIndexbarWidth((int)(20 * getResources().getDisplayMetrics().density));
        recyclerView.setIndexTextSize(12);
        // The index bar takes color strings, built as "#" plus Integer.toHexString of the ARGB
        // int, so 0xFF336699 becomes "#ff336699".
        recyclerView.setIndexBarColor("#" + Integer.toHexString((int) indexBarColor));
        recyclerView.setIndexBarCornerRadius(3);
        recyclerView.setIndexBarTextColor("#" + Integer.toHexString((int) textColor));
        recyclerView.setIndexbarHighLightTextColor("#" + Integer.toHexString((int) highlightColor));
        recyclerView.setIndexBarHighLightTextVisibility(true);
        recyclerView.setIndexBarStrokeVisibility(false);

        // Refresh items
        refreshItems();

        // Set title
        String hint = "";
        // An optional "name_article" argument is appended after a colon on a new line. If
        // select_category reads "Pick" and name_article is "Milk", the title is "Pick:\nMilk".
        if (getArguments() != null && getArguments().containsKey("name_article"))
            hint = ":\n" + getArguments().getString("name_article");
        TextView tvTitle = view.findViewById(R.id.item_name);
        tvTitle.setText(getString(R.string.select_category) + hint);

        // Set actions for confirm button
        view.findViewById(R.id.confirm_button).setOnClickListener(v -> onBackClick(v));

        // Set actions for back button
        view.findViewById(R.id.back_button).setOnClickListener(v -> onCloseClick(v));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set peek height
        View view = getView();
        if (view != null) {
            // Posting defers the call until after onStart returns, when the view already sits
            // inside the sheet container whose parent params setSheetPeekHeight reads.
            view.post(() -> setSheetPeekHeight(view));
        }
    }

    // Refresh items
    public void refreshItems() {

        ((SectionedCardAdapter)recyclerView.getAdapter()).setItems(buildItems());
    }

    // Build items
    private ArrayList buildItems() {

        // Check activity
        if (!(getActivity() instanceof MainActivity))
            return new ArrayList();

        // Get all items
        ArrayList<ShoppingItem> items = ((MainActivity) getActivity()).getRepository().getCategories().getCategories(2);

        // Add "New" item
        ShoppingItem item1;
        // This is the sentinel row: a Category with id AppContext.sentinelTime and all names
        // empty. Inserted at index 0, it heads the list, and onRowClick, bindIcon, bindText and
        // bindMenuButton all check this id.
        Category category1 = new Category();
        category1.setId(AppContext.sentinelTime);
        category1.setName("");
        category1.setNameSearch("");
        category1.setParentName("");
        category1.setShortName("");

        // Create new item owner
        item1 = new ShoppingItem();
        item1.setUid(category1.getUid());
        item1.setOwner(category1);
        // Both this add at index 0 and the append below require getCategories(2) to return a
        // mutable list.
        items.add(0, item1);

        // Add item
        Category category = new Category();
        category.setName(AppContext.getInstance().getString(R.string.title_uncategorized));
        // Id 0 marks the uncategorized row, which is appended last, and bindIcon gives it its own
        // drawable.
        category.setId(0);
        category.setParentName("");
        category.setShortName("");
        item1 = new ShoppingItem();
        item1.setUid(category.getUid());
        item1.setOwner(category);
        items.add(item1);
        return items;
    }

    // Set listener for item selections
    public void setListener(ItemSelectListener listener) {
        // Read only in onRowClick. With no listener, picking a category does nothing, while the
        // sentinel row still opens the editor.
        this.listener = listener;
    }
}
