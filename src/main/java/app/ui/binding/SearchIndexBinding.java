/*
 * Binds a search screen. It holds a search card with an input and clear button, header, footer and
 * empty panels, an indexed fast-scroll list, labels, three panels, six image buttons, and three
 * tabs, each a text plus an underline view. bind looks up 29 children by id in a fixed order,
 * takes searchBar from the root itself, and throws an exception naming the first id it cannot
 * find. The constructor then points 14 alias fields at five of those views: searchInput,
 * contactList, emptyState, clearButton and highlightButton. Any state set through one alias, such
 * as text, adapter, visibility or selection, is therefore seen through every other name for that
 * view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.minono.mylist.R;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

public final class SearchIndexBinding {
    private final RelativeLayout root;

    public final ImageView closeIcon;

    public final CardView searchCard;

    public final EditText searchInput;

    public final ImageButton clearButton;

    public final ImageView searchIcon;

    /**
     * Set from the cast root in bind, so it is the same object as root.
     */
    public final RelativeLayout searchBar;

    public final ImageView sortIcon;

    public final RelativeLayout listHeader;

    public final RelativeLayout listFooter;

    public final RelativeLayout emptyState;

    /**
     * IndexFastScrollRecyclerView comes from the imported alphabets-index fast-scroll library.
     * Seven more public fields below point to this same list.
     */
    public final IndexFastScrollRecyclerView contactList;

    public final TextView sectionLabel;

    public final LinearLayout actionRow;

    public final TextView countLabel;

    public final TextView statusText;

    public final RelativeLayout leftPanel;

    public final RelativeLayout centerPanel;

    public final RelativeLayout rightPanel;

    public final ImageButton highlightButton;

    public final ImageButton voiceButton;

    public final ImageButton addButton;

    public final ImageButton editButton;

    public final ImageButton moreButton;

    public final ImageButton searchToggle;

    /**
     * Each tab is a text view paired with a separate underline view. The three pairs are bound the
     * same way.
     */
    public final TextView firstTabText;

    /**
     * Typed as plain View, so any view class under first_tab_line passes the lookup.
     */
    public final View firstTabLine;

    public final TextView secondTabText;

    public final View secondTabLine;

    public final TextView thirdTabText;

    public final View thirdTabLine;

    // searchInput under the names other callers use.
    public final EditText searchEdit;

    // searchInput.
    public final EditText searchText;

    // searchInput.
    public final EditText input;

    // contactList under the names other callers use.
    public final IndexFastScrollRecyclerView recyclerView;

    // contactList.
    public final IndexFastScrollRecyclerView resultsList;

    // contactList.
    public final IndexFastScrollRecyclerView resultList;

    // contactList.
    public final IndexFastScrollRecyclerView searchResults;

    // contactList.
    public final IndexFastScrollRecyclerView results;

    // contactList.
    public final IndexFastScrollRecyclerView cardList;

    // contactList.
    public final IndexFastScrollRecyclerView itemList;

    // emptyState.
    public final RelativeLayout emptyView;

    // clearButton.
    public final ImageButton clearIcon;

    // highlightButton, whose selected state also picks the search order.
    public final ImageButton modeToggle;

    // highlightButton, whose selected state also turns on the index sections.
    public final ImageButton selectAll;

    /**
     * Many parameters here share a type. Swapping two RelativeLayout or ImageButton arguments in
     * bind would still compile and bind the wrong views, so the argument order in bind must match
     * this parameter list.
     */
    private SearchIndexBinding(RelativeLayout root, ImageView closeIcon,
            CardView searchCard, EditText searchInput, ImageButton clearButton,
            ImageView searchIcon, RelativeLayout searchBar, ImageView sortIcon,
            RelativeLayout listHeader, RelativeLayout listFooter,
            RelativeLayout emptyState, IndexFastScrollRecyclerView contactList,
            TextView sectionLabel, LinearLayout actionRow, TextView countLabel,
            TextView statusText, RelativeLayout leftPanel,
            RelativeLayout centerPanel, RelativeLayout rightPanel,
            ImageButton highlightButton, ImageButton voiceButton, ImageButton addButton,
            ImageButton editButton, ImageButton moreButton, ImageButton searchToggle,
            TextView firstTabText, View firstTabLine, TextView secondTabText,
            View secondTabLine, TextView thirdTabText, View thirdTabLine) {
        this.root = root;
        this.closeIcon = closeIcon;
        this.searchCard = searchCard;
        this.searchInput = searchInput;
        this.clearButton = clearButton;
        this.searchIcon = searchIcon;
        this.searchBar = searchBar;
        this.sortIcon = sortIcon;
        this.listHeader = listHeader;
        this.listFooter = listFooter;
        this.emptyState = emptyState;
        this.contactList = contactList;
        this.sectionLabel = sectionLabel;
        this.actionRow = actionRow;
        this.countLabel = countLabel;
        this.statusText = statusText;
        this.leftPanel = leftPanel;
        this.centerPanel = centerPanel;
        this.rightPanel = rightPanel;
        this.highlightButton = highlightButton;
        this.voiceButton = voiceButton;
        this.addButton = addButton;
        this.editButton = editButton;
        this.moreButton = moreButton;
        this.searchToggle = searchToggle;
        this.firstTabText = firstTabText;
        this.firstTabLine = firstTabLine;
        this.secondTabText = secondTabText;
        this.secondTabLine = secondTabLine;
        this.thirdTabText = thirdTabText;
        this.thirdTabLine = thirdTabLine;
        // The aliases copy references that have already been checked. Each alias is non-null
        // because its primary field is.
        this.searchEdit = searchInput;
        this.searchText = searchInput;
        this.input = searchInput;
        this.recyclerView = contactList;
        this.resultsList = contactList;
        this.resultList = contactList;
        this.searchResults = contactList;
        this.results = contactList;
        this.cardList = contactList;
        this.itemList = contactList;
        this.emptyView = emptyState;
        this.clearIcon = clearButton;
        this.modeToggle = highlightButton;
        this.selectAll = highlightButton;
    }

    public static SearchIndexBinding bind(View rootView) {
        // Keeps the most recent id tried; after a break, it names the view that was missing.
        int id;
        // A null result from any of the 29 lookups leaves this block, so later lookups are
        // skipped. The message reports only the first id missing in this order.
        missingId: {
            id = R.id.close_icon;
            ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
            if (closeIcon == null) {
                break missingId;
            }

            id = R.id.search_card;
            CardView searchCard = ViewBindings.findChildViewById(rootView, id);
            if (searchCard == null) {
                break missingId;
            }

            id = R.id.search_input;
            EditText searchInput = ViewBindings.findChildViewById(rootView, id);
            if (searchInput == null) {
                break missingId;
            }

            id = R.id.clear_button;
            ImageButton clearButton = ViewBindings.findChildViewById(rootView, id);
            if (clearButton == null) {
                break missingId;
            }

            id = R.id.search_icon;
            ImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
            if (searchIcon == null) {
                break missingId;
            }

            // The cast runs once the first five lookups succeed. A root that is not a
            // RelativeLayout throws ClassCastException here, not the missing-view error.
            RelativeLayout searchBar = (RelativeLayout) rootView;

            id = R.id.sort_icon;
            ImageView sortIcon = ViewBindings.findChildViewById(rootView, id);
            if (sortIcon == null) {
                break missingId;
            }

            id = R.id.list_header;
            RelativeLayout listHeader = ViewBindings.findChildViewById(rootView, id);
            if (listHeader == null) {
                break missingId;
            }

            id = R.id.list_footer;
            RelativeLayout listFooter = ViewBindings.findChildViewById(rootView, id);
            if (listFooter == null) {
                break missingId;
            }

            id = R.id.empty_state;
            RelativeLayout emptyState = ViewBindings.findChildViewById(rootView, id);
            if (emptyState == null) {
                break missingId;
            }

            id = R.id.contact_list;
            // The returned view is cast to IndexFastScrollRecyclerView on assignment. So a plain
            // RecyclerView declared under contact_list throws ClassCastException here instead of
            // taking the null path.
            IndexFastScrollRecyclerView contactList = ViewBindings.findChildViewById(rootView, id);
            if (contactList == null) {
                break missingId;
            }

            id = R.id.section_label;
            TextView sectionLabel = ViewBindings.findChildViewById(rootView, id);
            if (sectionLabel == null) {
                break missingId;
            }

            id = R.id.action_row;
            LinearLayout actionRow = ViewBindings.findChildViewById(rootView, id);
            if (actionRow == null) {
                break missingId;
            }

            id = R.id.count_label;
            TextView countLabel = ViewBindings.findChildViewById(rootView, id);
            if (countLabel == null) {
                break missingId;
            }

            id = R.id.status_text;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = R.id.left_panel;
            RelativeLayout leftPanel = ViewBindings.findChildViewById(rootView, id);
            if (leftPanel == null) {
                break missingId;
            }

            id = R.id.center_panel;
            RelativeLayout centerPanel = ViewBindings.findChildViewById(rootView, id);
            if (centerPanel == null) {
                break missingId;
            }

            id = R.id.right_panel;
            RelativeLayout rightPanel = ViewBindings.findChildViewById(rootView, id);
            if (rightPanel == null) {
                break missingId;
            }

            // The one button stored here is also reachable as modeToggle and selectAll. Its
            // selected state is therefore shared under all three names.
            id = R.id.highlight_button;
            ImageButton highlightButton = ViewBindings.findChildViewById(rootView, id);
            if (highlightButton == null) {
                break missingId;
            }

            id = R.id.voice_button;
            ImageButton voiceButton = ViewBindings.findChildViewById(rootView, id);
            if (voiceButton == null) {
                break missingId;
            }

            // The id is search_add_button, not add_button, so it does not match the add button in
            // the card layout.
            id = R.id.search_add_button;
            ImageButton addButton = ViewBindings.findChildViewById(rootView, id);
            if (addButton == null) {
                break missingId;
            }

            // Here too the id carries the search_ prefix, unlike the field name editButton.
            id = R.id.search_edit_button;
            ImageButton editButton = ViewBindings.findChildViewById(rootView, id);
            if (editButton == null) {
                break missingId;
            }

            id = R.id.more_button;
            ImageButton moreButton = ViewBindings.findChildViewById(rootView, id);
            if (moreButton == null) {
                break missingId;
            }

            id = R.id.search_toggle;
            ImageButton searchToggle = ViewBindings.findChildViewById(rootView, id);
            if (searchToggle == null) {
                break missingId;
            }

            // The tab lookups alternate between text and line for each tab, first to third. The
            // first missing one in that order is reported.
            id = R.id.first_tab_text;
            TextView firstTabText = ViewBindings.findChildViewById(rootView, id);
            if (firstTabText == null) {
                break missingId;
            }

            id = R.id.first_tab_line;
            View firstTabLine = ViewBindings.findChildViewById(rootView, id);
            if (firstTabLine == null) {
                break missingId;
            }

            id = R.id.second_tab_text;
            TextView secondTabText = ViewBindings.findChildViewById(rootView, id);
            if (secondTabText == null) {
                break missingId;
            }

            id = R.id.second_tab_line;
            View secondTabLine = ViewBindings.findChildViewById(rootView, id);
            if (secondTabLine == null) {
                break missingId;
            }

            id = R.id.third_tab_text;
            TextView thirdTabText = ViewBindings.findChildViewById(rootView, id);
            if (thirdTabText == null) {
                break missingId;
            }

            id = R.id.third_tab_line;
            View thirdTabLine = ViewBindings.findChildViewById(rootView, id);
            if (thirdTabLine == null) {
                break missingId;
            }

            // Arguments are passed in the exact order of the constructor's parameters. The cast of
            // rootView here repeats the earlier one, which has already succeeded.
            return new SearchIndexBinding((RelativeLayout) rootView, closeIcon, searchCard, searchInput, clearButton, searchIcon, searchBar, sortIcon, listHeader, listFooter, emptyState, contactList, sectionLabel, actionRow, countLabel, statusText, leftPanel, centerPanel, rightPanel,
                    highlightButton, voiceButton, addButton, editButton, moreButton, searchToggle, firstTabText, firstTabLine, secondTabText, secondTabLine, thirdTabText, thirdTabLine);
        }
        // getResourceName gives package:type/entry, so a missing voice_button produces a message
        // ending in "id/voice_button".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
