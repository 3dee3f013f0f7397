/*
 * Gives the main screen typed access to the views it needs, from the drawer and navigation views
 * to the fast-scroll list, header buttons and included panels. inflate creates the layout and
 * hands its root to bind. bind looks up each required view by id, wraps each included layout in
 * its own binding class, and passes everything to the private constructor. The constructor also
 * fills alias fields that point at the same objects under other names, so a listener or adapter
 * set through one name is seen through all of them. Nothing is reassigned after construction, and
 * a missing view makes bind throw before any instance exists.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import com.minono.mylist.R;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import androidx.viewbinding.ViewBindings;

/**
 * Every field is final and assigned once in the constructor, and the class keeps no other state;
 * adding a view means adding its field, a constructor parameter and a lookup in bind, all three in
 * step.
 */
public final class MainActivityBinding {
    /**
     * Returned by getRoot; it is the same view bind received, cast to RelativeLayout only once
     * every lookup has passed.
     */
    private final RelativeLayout rootView;

    public final ImageButton backButton;

    /**
     * Of the four icons, iconSecond, iconThird and iconFourth are also stored as themeDecoration,
     * secondaryFabBase and fabBase; iconFirst has no other name.
     */
    public final ImageView iconFirst;

    public final ImageView iconSecond;

    public final ImageView iconThird;

    public final ImageView iconFourth;

    /**
     * Built by ButtonBarBinding.bind over the view found for its id; header and editPanel hold
     * this same binding object, so there is one toolbar binding however it is reached.
     */
    public final ButtonBarBinding toolbar;

    public final ImageButton clearButton;

    public final ImageView avatarImage;

    /**
     * Of the five action buttons, only actionButton4 has a second name, deleteButton; the other
     * four are reached under these names alone, and bind requires all five.
     */
    public final ImageButton actionButton1;

    public final ImageButton actionButton2;

    public final ImageButton actionButton3;

    public final ImageButton actionButton4;

    public final ImageButton actionButton5;

    /**
     * The one check box behind selectCheckBox and selectAllCheckBox; a checked-change listener set
     * through any of the three names replaces one set through another.
     */
    public final CheckBox checkBox;

    public final CardView topCard;

    public final DrawerLayout drawerLayout;

    /**
     * Built from its own include view by MessageBinding.bind and reached only under this name.
     */
    public final MessageBinding loadingState;

    /**
     * The single EditText also stored as searchField and searchText.
     */
    public final EditText searchInput;

    /**
     * firstFab, secondFab and thirdFab are also stored as addFab, playFab and shuffleFab, in that
     * order, each pair being one object.
     */
    public final FloatingActionButton firstFab;

    public final FloatingActionButton secondFab;

    public final FloatingActionButton thirdFab;

    public final CardView infoCard;

    /**
     * Wraps the search include; searchPanel, listPanel, articleSearch and content are this same
     * binding. searchLayout is a second binding object built over the same root view, so two
     * binding objects end up over one view.
     */
    public final SearchIndexBinding searchBar;

    public final TopBarOptionsBinding navHeader;

    /**
     * Built by IconTextRowBinding.bind from its own view; emptyLayout uses the same binding class
     * on a view found by a different id, so the two are separate objects.
     */
    public final IconTextRowBinding errorState;

    /**
     * The same view as mainToolbar.
     */
    public final RelativeLayout headerLayout;

    public final ImageButton menuButton;

    public final ImageButton optionsButton;

    /**
     * Also stored as navView; secondNavigationView is looked up by a separate id and has no alias,
     * so the two navigation views are distinct fields.
     */
    public final NavigationView navigationView;

    public final NavigationView secondNavigationView;

    public final BottomNavigationView bottomNavigation;

    /**
     * bottomPanel, optionsPanel, sortPanel and categoryPanel each wrap a different view, found by
     * its own id, in a separate BottomPanelBinding instance.
     */
    public final BottomPanelBinding bottomPanel;

    public final ImageView overlayImage;

    /**
     * Looked up by id like the other views here, not taken from the root as in the list item
     * binding.
     */
    public final RelativeLayout contentLayout;

    /**
     * Binding over the side panel include, whose root view is also stored, uncast, in
     * sidePanelContainer.
     */
    public final SidePanelBinding sidePanel;

    public final OverlayPanelBinding overlayPanel;

    public final RelativeLayout footerLayout;

    /**
     * row1Layout through row18Layout are plain RelativeLayouts, each found by its own id, with no
     * binding wrapper and no alias.
     */
    public final RelativeLayout row1Layout;

    public final RelativeLayout row2Layout;

    public final RelativeLayout row3Layout;

    public final RelativeLayout row4Layout;

    public final RelativeLayout row5Layout;

    public final RelativeLayout row6Layout;

    public final RelativeLayout row7Layout;

    public final RelativeLayout row8Layout;

    public final RelativeLayout row9Layout;

    public final RelativeLayout row10Layout;

    public final RelativeLayout row11Layout;

    public final RelativeLayout row12Layout;

    public final RelativeLayout row13Layout;

    public final RelativeLayout row14Layout;

    /**
     * Also held as contentPanel.
     */
    public final HorizontalScrollView scrollBar;

    public final RelativeLayout row15Layout;

    public final RelativeLayout row16Layout;

    public final RelativeLayout row17Layout;

    public final RelativeLayout row18Layout;

    /**
     * One list object behind recyclerView, itemsList, mainList, itemsRecycler and categoryList;
     * setting an adapter or scroll listener through any of those names affects this list and no
     * other.
     */
    public final IndexFastScrollRecyclerView indexList;

    public final TextView countText;

    public final TextView statusText;

    public final TextView hintText;

    public final TextView subtitleText;

    public final TextView titleText;

    public final LinearLayout titleBar;

    public final LinearLayout categoryBar;

    public final TextView categoryTitle;

    public final ImageButton categoryToggle;

    public final LinearLayout headerActions;

    public final ImageButton inviteButton;

    public final View inviteDivider;

    /**
     * The view also stored as filterButton and editModeButton.
     */
    public final ImageButton editButton;

    /**
     * Also held as toggleButton.
     */
    public final ImageButton shareButton;

    public final ImageButton sortButton;

    public final ImageButton articlesButton;

    public final ImageButton prevButton;

    public final ImageButton nextButton;

    /**
     * Also held as listInfoBar.
     */
    public final LinearLayout currentListPanel;

    public final LinearLayout defaultInfoBar;

    public final TextView durationText;

    public final ImageButton micButton;

    public final ImageButton cameraButton;

    /**
     * Binding over the selection bar include; the raw root of that include is kept too, as
     * selectionToolbar, so both point into one subtree.
     */
    public final SelectionBarBinding selectionBar;

    public final LinearLayout secondaryBar;

    /**
     * Also held as emptyState.
     */
    public final IconTextRowBinding emptyLayout;

    public final ImageButton addButton;

    public final ImageButton listActionButton;

    public final ImageButton closeButton;

    public final FrameLayout adContainer;

    public final AdPlaceholderBinding adPlaceholder;

    public final BottomPanelBinding optionsPanel;

    public final BottomPanelBinding sortPanel;

    public final BottomPanelBinding categoryPanel;

    public final View bottomNavigationShadow;

    public final PromoBannerBinding promoBanner;

    /**
     * Also held as drawerContent.
     */
    public final AvatarPanelBinding avatarPanel;

    /**
     * Also held as bottomSheet.
     */
    public final SignedOutPanelBinding signedOutPanel;

    // The root of the selection bar include, shown instead of the header in selection mode.
    public final View selectionToolbar;

    // Binds the search panel include a second time, for the name searchLayout.searchBar.
    public final SearchLayoutBinding searchLayout;

    // The root of the side panel include, which slides in from the right edge.
    public final View sidePanelContainer;

    // indexList, under the names other callers use (the main list).
    public final IndexFastScrollRecyclerView recyclerView;

    // indexList.
    public final IndexFastScrollRecyclerView itemsList;

    // indexList.
    public final IndexFastScrollRecyclerView mainList;

    // indexList.
    public final IndexFastScrollRecyclerView itemsRecycler;

    // indexList.
    public final IndexFastScrollRecyclerView categoryList;

    // navigationView.
    public final NavigationView navView;

    // searchBar (the search panel of the right drawer), under the names other callers use.
    public final SearchIndexBinding searchPanel;

    // searchBar.
    public final SearchIndexBinding listPanel;

    // searchBar.
    public final SearchIndexBinding articleSearch;

    // searchBar.
    public final SearchIndexBinding content;

    // toolbar (its label shows the number being typed), under the names other callers use.
    public final ButtonBarBinding header;

    // toolbar.
    public final ButtonBarBinding editPanel;

    // iconSecond, the theme decoration.
    public final ImageView themeDecoration;

    // iconThird, the second FAB base.
    public final ImageView secondaryFabBase;

    // iconFourth, the FAB base.
    public final ImageView fabBase;

    // firstFab.
    public final FloatingActionButton addFab;

    // secondFab.
    public final FloatingActionButton playFab;

    // thirdFab.
    public final FloatingActionButton shuffleFab;

    // actionButton4, the toggle whose state is saved under its id.
    public final ImageButton deleteButton;

    // checkBox, the select-all check box.
    public final CheckBox selectCheckBox;

    // checkBox.
    public final CheckBox selectAllCheckBox;

    // searchInput.
    public final EditText searchField;

    // searchInput.
    public final EditText searchText;

    // clearButton, which clears searchInput.
    public final ImageButton clearIcon;

    // headerLayout, hidden in selection mode.
    public final RelativeLayout mainToolbar;

    // scrollBar, the bar that slides to the right edge.
    public final HorizontalScrollView contentPanel;

    // editButton, the filter toggle.
    public final ImageButton filterButton;

    // editButton.
    public final ImageButton editModeButton;

    // shareButton, the order toggle.
    public final ImageButton toggleButton;

    // currentListPanel.
    public final LinearLayout listInfoBar;

    // emptyLayout.
    public final IconTextRowBinding emptyState;

    // avatarPanel.
    public final AvatarPanelBinding drawerContent;

    // signedOutPanel.
    public final SignedOutPanelBinding bottomSheet;

    /**
     * Takes the primary references in the order bind supplies them; the last three are the raw
     * selection bar root, the second search binding and the raw side panel root. It stores each
     * argument and then copies some of them into alias fields. Because each alias is set from the
     * same argument as its primary field, the two always hold the same object.
     */
    private MainActivityBinding(RelativeLayout rootView, ImageButton backButton,
            ImageView iconFirst, ImageView iconSecond, ImageView iconThird, ImageView iconFourth,
            ButtonBarBinding toolbar, ImageButton clearButton, ImageView avatarImage,
            ImageButton actionButton1, ImageButton actionButton2, ImageButton actionButton3,
            ImageButton actionButton4, ImageButton actionButton5, CheckBox checkBox,
            CardView topCard, DrawerLayout drawerLayout, MessageBinding loadingState,
            EditText searchInput, FloatingActionButton firstFab, FloatingActionButton secondFab,
            FloatingActionButton thirdFab, CardView infoCard, SearchIndexBinding searchBar,
            TopBarOptionsBinding navHeader, IconTextRowBinding errorState,
            RelativeLayout headerLayout, ImageButton menuButton, ImageButton optionsButton,
            NavigationView navigationView, NavigationView secondNavigationView,
            BottomNavigationView bottomNavigation, BottomPanelBinding bottomPanel,
            ImageView overlayImage, RelativeLayout contentLayout, SidePanelBinding sidePanel,
            OverlayPanelBinding overlayPanel, RelativeLayout footerLayout,
            RelativeLayout row1Layout, RelativeLayout row2Layout, RelativeLayout row3Layout,
            RelativeLayout row4Layout, RelativeLayout row5Layout, RelativeLayout row6Layout,
            RelativeLayout row7Layout, RelativeLayout row8Layout, RelativeLayout row9Layout,
            RelativeLayout row10Layout, RelativeLayout row11Layout, RelativeLayout row12Layout,
            RelativeLayout row13Layout, RelativeLayout row14Layout, HorizontalScrollView scrollBar,
            RelativeLayout row15Layout, RelativeLayout row16Layout, RelativeLayout row17Layout,
            RelativeLayout row18Layout, IndexFastScrollRecyclerView indexList, TextView countText,
            TextView statusText, TextView hintText, TextView subtitleText, TextView titleText,
            LinearLayout titleBar, LinearLayout categoryBar, TextView categoryTitle,
            ImageButton categoryToggle, LinearLayout headerActions, ImageButton inviteButton,
            View inviteDivider, ImageButton editButton, ImageButton shareButton,
            ImageButton sortButton, ImageButton articlesButton, ImageButton prevButton,
            ImageButton nextButton,
            LinearLayout currentListPanel, LinearLayout defaultInfoBar, TextView durationText,
            ImageButton micButton, ImageButton cameraButton, SelectionBarBinding selectionBar,
            LinearLayout secondaryBar, IconTextRowBinding emptyLayout, ImageButton addButton,
            ImageButton listActionButton, ImageButton closeButton, FrameLayout adContainer,
            AdPlaceholderBinding adPlaceholder, BottomPanelBinding optionsPanel,
            BottomPanelBinding sortPanel, BottomPanelBinding categoryPanel,
            View bottomNavigationShadow, PromoBannerBinding promoBanner,
            AvatarPanelBinding avatarPanel, SignedOutPanelBinding signedOutPanel,
            View selectionToolbar, SearchLayoutBinding searchLayout, View sidePanelContainer) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.iconFirst = iconFirst;
        this.iconSecond = iconSecond;
        this.iconThird = iconThird;
        this.iconFourth = iconFourth;
        this.toolbar = toolbar;
        this.clearButton = clearButton;
        this.avatarImage = avatarImage;
        this.actionButton1 = actionButton1;
        this.actionButton2 = actionButton2;
        this.actionButton3 = actionButton3;
        this.actionButton4 = actionButton4;
        this.actionButton5 = actionButton5;
        this.checkBox = checkBox;
        this.topCard = topCard;
        this.drawerLayout = drawerLayout;
        this.loadingState = loadingState;
        this.searchInput = searchInput;
        this.firstFab = firstFab;
        this.secondFab = secondFab;
        this.thirdFab = thirdFab;
        this.infoCard = infoCard;
        this.searchBar = searchBar;
        this.navHeader = navHeader;
        this.errorState = errorState;
        this.headerLayout = headerLayout;
        this.menuButton = menuButton;
        this.optionsButton = optionsButton;
        this.navigationView = navigationView;
        this.secondNavigationView = secondNavigationView;
        this.bottomNavigation = bottomNavigation;
        this.bottomPanel = bottomPanel;
        this.overlayImage = overlayImage;
        this.contentLayout = contentLayout;
        this.sidePanel = sidePanel;
        this.overlayPanel = overlayPanel;
        this.footerLayout = footerLayout;
        this.row1Layout = row1Layout;
        this.row2Layout = row2Layout;
        this.row3Layout = row3Layout;
        this.row4Layout = row4Layout;
        this.row5Layout = row5Layout;
        this.row6Layout = row6Layout;
        this.row7Layout = row7Layout;
        this.row8Layout = row8Layout;
        this.row9Layout = row9Layout;
        this.row10Layout = row10Layout;
        this.row11Layout = row11Layout;
        this.row12Layout = row12Layout;
        this.row13Layout = row13Layout;
        this.row14Layout = row14Layout;
        this.scrollBar = scrollBar;
        this.row15Layout = row15Layout;
        this.row16Layout = row16Layout;
        this.row17Layout = row17Layout;
        this.row18Layout = row18Layout;
        this.indexList = indexList;
        this.countText = countText;
        this.statusText = statusText;
        this.hintText = hintText;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
        this.titleBar = titleBar;
        this.categoryBar = categoryBar;
        this.categoryTitle = categoryTitle;
        this.categoryToggle = categoryToggle;
        this.headerActions = headerActions;
        this.inviteButton = inviteButton;
        this.inviteDivider = inviteDivider;
        this.editButton = editButton;
        this.shareButton = shareButton;
        this.sortButton = sortButton;
        this.articlesButton = articlesButton;
        this.prevButton = prevButton;
        this.nextButton = nextButton;
        this.currentListPanel = currentListPanel;
        this.defaultInfoBar = defaultInfoBar;
        this.durationText = durationText;
        this.micButton = micButton;
        this.cameraButton = cameraButton;
        this.selectionBar = selectionBar;
        this.secondaryBar = secondaryBar;
        this.emptyLayout = emptyLayout;
        this.addButton = addButton;
        this.listActionButton = listActionButton;
        this.closeButton = closeButton;
        this.adContainer = adContainer;
        this.adPlaceholder = adPlaceholder;
        this.optionsPanel = optionsPanel;
        this.sortPanel = sortPanel;
        this.categoryPanel = categoryPanel;
        this.bottomNavigationShadow = bottomNavigationShadow;
        this.promoBanner = promoBanner;
        this.avatarPanel = avatarPanel;
        this.signedOutPanel = signedOutPanel;
        // These two fields get raw include roots, the same views that bind also wrapped into
        // selectionBar and sidePanel.
        this.selectionToolbar = selectionToolbar;
        this.searchLayout = searchLayout;
        this.sidePanelContainer = sidePanelContainer;
        // From here on only references are copied and no view is added; because the fields are
        // final, a new alias needs both its field and an assignment in this block, and assigning
        // from a parameter keeps it equal to its primary field.
        this.recyclerView = indexList;
        this.itemsList = indexList;
        this.mainList = indexList;
        this.itemsRecycler = indexList;
        this.categoryList = indexList;
        this.navView = navigationView;
        this.searchPanel = searchBar;
        this.listPanel = searchBar;
        this.articleSearch = searchBar;
        this.content = searchBar;
        this.header = toolbar;
        this.editPanel = toolbar;
        this.themeDecoration = iconSecond;
        this.secondaryFabBase = iconThird;
        this.fabBase = iconFourth;
        this.addFab = firstFab;
        this.playFab = secondFab;
        this.shuffleFab = thirdFab;
        this.deleteButton = actionButton4;
        this.selectCheckBox = checkBox;
        this.selectAllCheckBox = checkBox;
        this.searchField = searchInput;
        this.searchText = searchInput;
        this.clearIcon = clearButton;
        this.mainToolbar = headerLayout;
        this.contentPanel = scrollBar;
        this.filterButton = editButton;
        this.editModeButton = editButton;
        this.toggleButton = shareButton;
        this.listInfoBar = currentListPanel;
        this.emptyState = emptyLayout;
        this.drawerContent = avatarPanel;
        this.bottomSheet = signedOutPanel;
    }

    /**
     * Returns the same RelativeLayout on every call.
     */
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent with false, so the root is never attached here and the caller adds
     * getRoot to a hierarchy itself.
     */
    public static MainActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MainActivityBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The layout is always inflated with attachToRoot false and attached afterwards, so bind
        // receives the layout's own root even when a parent is given; passing true to inflate
        // would make it return the parent instead.
        View root = inflater.inflate(2131492898, parent, false);
        // With attachToParent true the parent must not be null, since addView is called on it; the
        // one-argument overload avoids this by passing false.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Builds the binding in one pass. Each required view is looked up in turn, and each include
     * view is wrapped in its binding right after its null check. Only when every lookup has passed
     * is the root cast and the constructor called. No instance is created on failure, so a caller
     * either gets a complete binding or an exception.
     */
    public static MainActivityBinding bind(View rootView) {
        // The id of the lookup in progress; it is read only after a break, to name the view that
        // was not found.
        int id;
        // A break from this labeled block skips the return and lands on the error path below; when
        // every lookup passes, the block ends in the return and that path is never reached.
        missingId: {
            // Lookups run in the order written and the first null stops the rest, so a layout
            // missing several views reports only the earliest one in this sequence. For example,
            // with both the check box and the search input absent, the break comes at the check
            // box with id still 2131296428, and only that name is reported.
            id = 2131296362;
            ImageButton backButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = 2131296369;
            ImageView iconFirst = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (iconFirst == null) {
                break missingId;
            }

            id = 2131296370;
            ImageView iconSecond = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (iconSecond == null) {
                break missingId;
            }

            id = 2131296371;
            ImageView iconThird = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (iconThird == null) {
                break missingId;
            }

            id = 2131296372;
            ImageView iconFourth = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (iconFourth == null) {
                break missingId;
            }

            id = 2131296378;
            // Included layouts are fetched as plain View with no cast and handed to their own
            // binding class; the null check comes first, so a missing include is reported under
            // its own id here.
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // Runs only after the null check; an exception thrown inside ButtonBarBinding.bind
            // leaves this method directly and does not reach the missing-id message, because only
            // a break leads to that path.
            ButtonBarBinding toolbarBinding = ButtonBarBinding.bind(toolbar);

            id = 2131296391;
            ImageButton clearButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (clearButton == null) {
                break missingId;
            }

            id = 2131296393;
            ImageView avatarImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }

            id = 2131296397;
            ImageButton actionButton1 = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (actionButton1 == null) {
                break missingId;
            }

            id = 2131296398;
            ImageButton actionButton2 = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (actionButton2 == null) {
                break missingId;
            }

            id = 2131296399;
            ImageButton actionButton3 = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (actionButton3 == null) {
                break missingId;
            }

            id = 2131296400;
            ImageButton actionButton4 = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (actionButton4 == null) {
                break missingId;
            }

            id = 2131296403;
            ImageButton actionButton5 = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (actionButton5 == null) {
                break missingId;
            }

            id = 2131296428;
            CheckBox checkBox = (CheckBox) ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            id = 2131296486;
            // topCard and infoCard are both CardViews found by separate ids, with no alias for
            // either.
            CardView topCard = (CardView) ViewBindings.findChildViewById(rootView, id);
            if (topCard == null) {
                break missingId;
            }

            id = 2131296528;
            // Cast to DrawerLayout as soon as it is found; a view of another type at this id fails
            // with ClassCastException, not with the missing-view message.
            DrawerLayout drawerLayout = (DrawerLayout) ViewBindings.findChildViewById(rootView, id);
            if (drawerLayout == null) {
                break missingId;
            }

            id = 2131296532;
            View loadingState = ViewBindings.findChildViewById(rootView, id);
            if (loadingState == null) {
                break missingId;
            }
            // Wrapped right after its check, before later lookups; if a later view is missing,
            // this binding is simply dropped along with the other locals.
            MessageBinding loadingStateBinding = MessageBinding.bind(loadingState);

            id = 2131296551;
            EditText searchInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (searchInput == null) {
                break missingId;
            }

            id = 2131296555;
            FloatingActionButton firstFab = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
            if (firstFab == null) {
                break missingId;
            }

            id = 2131296556;
            FloatingActionButton secondFab = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
            if (secondFab == null) {
                break missingId;
            }

            id = 2131296557;
            FloatingActionButton thirdFab = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
            if (thirdFab == null) {
                break missingId;
            }

            id = 2131296559;
            CardView infoCard = (CardView) ViewBindings.findChildViewById(rootView, id);
            if (infoCard == null) {
                break missingId;
            }

            id = 2131296596;
            View searchBar = ViewBindings.findChildViewById(rootView, id);
            if (searchBar == null) {
                break missingId;
            }
            // searchBar, the raw view, stays in scope after this wrap because
            // SearchLayoutBinding.bind uses it again near the end of the method, once every other
            // lookup has passed.
            SearchIndexBinding searchBarBinding = SearchIndexBinding.bind(searchBar);

            id = 2131296597;
            View navHeader = ViewBindings.findChildViewById(rootView, id);
            if (navHeader == null) {
                break missingId;
            }
            // Wrapped by TopBarOptionsBinding.bind and stored only under navHeader.
            TopBarOptionsBinding navHeaderBinding = TopBarOptionsBinding.bind(navHeader);

            id = 2131296598;
            View errorState = ViewBindings.findChildViewById(rootView, id);
            if (errorState == null) {
                break missingId;
            }
            // errorState and, further down, emptyLayout both go through IconTextRowBinding.bind,
            // each on the view found for its own id.
            IconTextRowBinding errorStateBinding = IconTextRowBinding.bind(errorState);

            id = 2131296599;
            RelativeLayout headerLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }

            id = 2131296651;
            ImageButton menuButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (menuButton == null) {
                break missingId;
            }

            id = 2131296708;
            ImageButton optionsButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (optionsButton == null) {
                break missingId;
            }

            id = 2131296775;
            NavigationView navigationView = (NavigationView) ViewBindings.findChildViewById(rootView, id);
            if (navigationView == null) {
                break missingId;
            }

            id = 2131296776;
            NavigationView secondNavigationView = (NavigationView) ViewBindings.findChildViewById(rootView, id);
            if (secondNavigationView == null) {
                break missingId;
            }

            id = 2131296783;
            BottomNavigationView bottomNavigation = (BottomNavigationView) ViewBindings.findChildViewById(rootView, id);
            if (bottomNavigation == null) {
                break missingId;
            }

            id = 2131296794;
            View bottomPanel = ViewBindings.findChildViewById(rootView, id);
            if (bottomPanel == null) {
                break missingId;
            }
            // The first of four BottomPanelBinding instances built in this method, each over a
            // different view found by its own id.
            BottomPanelBinding bottomPanelBinding = BottomPanelBinding.bind(bottomPanel);

            id = 2131296795;
            ImageView overlayImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (overlayImage == null) {
                break missingId;
            }

            id = 2131296817;
            RelativeLayout contentLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = 2131296881;
            View sidePanel = ViewBindings.findChildViewById(rootView, id);
            if (sidePanel == null) {
                break missingId;
            }
            // sidePanel, the raw view, is both wrapped here and passed as the last constructor
            // argument, which stores it uncast as sidePanelContainer.
            SidePanelBinding sidePanelBinding = SidePanelBinding.bind(sidePanel);

            id = 2131296889;
            View overlayPanel = ViewBindings.findChildViewById(rootView, id);
            if (overlayPanel == null) {
                break missingId;
            }
            // Wrapped by OverlayPanelBinding.bind and stored only under overlayPanel.
            OverlayPanelBinding overlayPanelBinding = OverlayPanelBinding.bind(overlayPanel);

            id = 2131296897;
            RelativeLayout footerLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }

            // row1Layout is looked up before row2Layout although its id number is larger than the
            // ids of the rows that follow; the sequence matters only for which view is named when
            // several are missing.
            id = 2131296965;
            RelativeLayout row1Layout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (row1Layout == null) {
                break missingId;
            }

            id = 2131296901;
            RelativeLayout row2Layout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (row2Layout == null) {
                break missingId;
            }

            id = 2131296902;
            RelativeLayout row3Layout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (row3Layout == null) {
                break missingId;
            }

            id = 2131296903;
            RelativeLayout row4Layout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (row4Layout == null) {
                break missingId;
            }

            id = 2131296904;
            RelativeLayout row5Layout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (row5Layout == null) {
                break missingId;
            }

            id = 2131296905;
            RelativeLayout row6Layout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (row6Layout == null) {
                break missingId;
            }

            id = 2131296911;
            RelativeLayout row7Layout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (row7Layout == null) {
                break missingId;
            }

            id = 2131296918;
            RelativeLayout row8Layout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (row8Layout == null) {
                break missingId;
            }

            id = 2131296926;
            RelativeLayout row9Layout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (row9Layout == null) {
                break missingId;
            }

            id = 2131296927;
            RelativeLayout row10Layout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (row10Layout == null) {
                break missingId;
            }

            id = 2131296928;
            RelativeLayout row11Layout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (row11Layout == null) {
                break missingId;
            }

            id = 2131296943;
            RelativeLayout row12Layout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (row12Layout == null) {
                break missingId;
            }

            id = 2131296948;
            RelativeLayout row13Layout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (row13Layout == null) {
                break missingId;
            }

            id = 2131296949;
            RelativeLayout row14Layout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (row14Layout == null) {
                break missingId;
            }

            id = 2131296954;
            HorizontalScrollView scrollBar = (HorizontalScrollView) ViewBindings.findChildViewById(rootView, id);
            if (scrollBar == null) {
                break missingId;
            }

            id = 2131296955;
            RelativeLayout row15Layout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (row15Layout == null) {
                break missingId;
            }

            id = 2131296957;
            RelativeLayout row16Layout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (row16Layout == null) {
                break missingId;
            }

            id = 2131296959;
            RelativeLayout row17Layout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (row17Layout == null) {
                break missingId;
            }

            id = 2131296960;
            RelativeLayout row18Layout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (row18Layout == null) {
                break missingId;
            }

            id = 2131296970;
            // Cast to the library's fast-scroll RecyclerView subclass; a plain RecyclerView at
            // this id would pass the null check and then fail this cast with ClassCastException.
            IndexFastScrollRecyclerView indexList = (IndexFastScrollRecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (indexList == null) {
                break missingId;
            }

            id = 2131297122;
            // countText, statusText, hintText, subtitleText and titleText are looked up in a row,
            // each cast to TextView, and none of them has an alias.
            TextView countText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (countText == null) {
                break missingId;
            }

            id = 2131297127;
            TextView statusText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = 2131297146;
            TextView hintText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            id = 2131297163;
            TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = 2131297175;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // From here the ids come from R.id constants instead of numbers, and the generic
            // return type of findChildViewById is inferred from the variable, so the source has no
            // cast. A view of another type still fails at the assignment with ClassCastException,
            // since erasure leaves a checked cast there.
            id = R.id.title_bar;
            LinearLayout titleBar = ViewBindings.findChildViewById(rootView, id);
            if (titleBar == null) {
                break missingId;
            }

            id = R.id.category_bar;
            LinearLayout categoryBar = ViewBindings.findChildViewById(rootView, id);
            if (categoryBar == null) {
                break missingId;
            }

            id = R.id.category_title;
            TextView categoryTitle = ViewBindings.findChildViewById(rootView, id);
            if (categoryTitle == null) {
                break missingId;
            }

            id = R.id.category_toggle;
            ImageButton categoryToggle = ViewBindings.findChildViewById(rootView, id);
            if (categoryToggle == null) {
                break missingId;
            }

            id = R.id.header_actions;
            LinearLayout headerActions = ViewBindings.findChildViewById(rootView, id);
            if (headerActions == null) {
                break missingId;
            }

            id = R.id.invite_button;
            ImageButton inviteButton = ViewBindings.findChildViewById(rootView, id);
            if (inviteButton == null) {
                break missingId;
            }

            id = R.id.invite_divider;
            // Declared as View, so any view type at this id is accepted; only the null check can
            // fail for it.
            View inviteDivider = ViewBindings.findChildViewById(rootView, id);
            if (inviteDivider == null) {
                break missingId;
            }

            id = R.id.edit_button;
            ImageButton editButton = ViewBindings.findChildViewById(rootView, id);
            if (editButton == null) {
                break missingId;
            }

            id = R.id.share_button;
            ImageButton shareButton = ViewBindings.findChildViewById(rootView, id);
            if (shareButton == null) {
                break missingId;
            }

            id = R.id.sort_button;
            ImageButton sortButton = ViewBindings.findChildViewById(rootView, id);
            if (sortButton == null) {
                break missingId;
            }

            id = R.id.articles_button;
            ImageButton articlesButton = ViewBindings.findChildViewById(rootView, id);
            if (articlesButton == null) {
                break missingId;
            }

            id = R.id.prev_button;
            ImageButton prevButton = ViewBindings.findChildViewById(rootView, id);
            if (prevButton == null) {
                break missingId;
            }

            id = R.id.next_button;
            ImageButton nextButton = ViewBindings.findChildViewById(rootView, id);
            if (nextButton == null) {
                break missingId;
            }

            id = R.id.current_list_panel;
            LinearLayout currentListPanel = ViewBindings.findChildViewById(rootView, id);
            if (currentListPanel == null) {
                break missingId;
            }

            id = R.id.default_info_bar;
            LinearLayout defaultInfoBar = ViewBindings.findChildViewById(rootView, id);
            if (defaultInfoBar == null) {
                break missingId;
            }

            id = R.id.duration_text;
            TextView durationText = ViewBindings.findChildViewById(rootView, id);
            if (durationText == null) {
                break missingId;
            }

            id = R.id.mic_button;
            ImageButton micButton = ViewBindings.findChildViewById(rootView, id);
            if (micButton == null) {
                break missingId;
            }

            id = R.id.camera_button;
            ImageButton cameraButton = ViewBindings.findChildViewById(rootView, id);
            if (cameraButton == null) {
                break missingId;
            }

            id = R.id.selection_bar;
            // Kept as a raw View as well as wrapped below, because the constructor receives both
            // the binding and this view, which becomes selectionToolbar.
            View selectionBar = ViewBindings.findChildViewById(rootView, id);
            if (selectionBar == null) {
                break missingId;
            }
            SelectionBarBinding selectionBarBinding = SelectionBarBinding.bind(selectionBar);

            id = R.id.secondary_bar;
            LinearLayout secondaryBar = ViewBindings.findChildViewById(rootView, id);
            if (secondaryBar == null) {
                break missingId;
            }

            id = R.id.empty_layout;
            // Fetched uncast like the other includes; its binding becomes emptyLayout and, through
            // the constructor, emptyState.
            View emptyLayout = ViewBindings.findChildViewById(rootView, id);
            if (emptyLayout == null) {
                break missingId;
            }
            IconTextRowBinding emptyLayoutBinding = IconTextRowBinding.bind(emptyLayout);

            id = R.id.add_button;
            ImageButton addButton = ViewBindings.findChildViewById(rootView, id);
            if (addButton == null) {
                break missingId;
            }

            id = R.id.list_action_button;
            ImageButton listActionButton = ViewBindings.findChildViewById(rootView, id);
            if (listActionButton == null) {
                break missingId;
            }

            id = R.id.close_button;
            ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.ad_container;
            // A FrameLayout found by id; bind places nothing in it and only checks that it exists.
            FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
            if (adContainer == null) {
                break missingId;
            }

            id = R.id.ad_placeholder;
            // Unlike adContainer, which stays a plain FrameLayout, this view gets its own binding
            // class, AdPlaceholderBinding.
            View adPlaceholder = ViewBindings.findChildViewById(rootView, id);
            if (adPlaceholder == null) {
                break missingId;
            }
            AdPlaceholderBinding adPlaceholderBinding = AdPlaceholderBinding.bind(adPlaceholder);

            id = R.id.options_panel;
            View optionsPanel = ViewBindings.findChildViewById(rootView, id);
            if (optionsPanel == null) {
                break missingId;
            }
            BottomPanelBinding optionsPanelBinding = BottomPanelBinding.bind(optionsPanel);

            id = R.id.sort_panel;
            View sortPanel = ViewBindings.findChildViewById(rootView, id);
            if (sortPanel == null) {
                break missingId;
            }
            BottomPanelBinding sortPanelBinding = BottomPanelBinding.bind(sortPanel);

            id = R.id.category_panel;
            View categoryPanel = ViewBindings.findChildViewById(rootView, id);
            if (categoryPanel == null) {
                break missingId;
            }
            // The last of the four BottomPanelBinding instances; optionsPanel, sortPanel and
            // categoryPanel are wrapped in that order before the remaining includes.
            BottomPanelBinding categoryPanelBinding = BottomPanelBinding.bind(categoryPanel);

            id = R.id.bottom_navigation_shadow;
            View bottomNavigationShadow = ViewBindings.findChildViewById(rootView, id);
            if (bottomNavigationShadow == null) {
                break missingId;
            }

            id = R.id.promo_banner;
            View promoBanner = ViewBindings.findChildViewById(rootView, id);
            if (promoBanner == null) {
                break missingId;
            }
            // promoBanner, avatarPanel and signedOutPanel follow in this order; the last two are
            // the includes also reachable as drawerContent and bottomSheet.
            PromoBannerBinding promoBannerBinding = PromoBannerBinding.bind(promoBanner);

            id = R.id.avatar_panel;
            View avatarPanel = ViewBindings.findChildViewById(rootView, id);
            if (avatarPanel == null) {
                break missingId;
            }
            AvatarPanelBinding avatarPanelBinding = AvatarPanelBinding.bind(avatarPanel);

            id = R.id.signed_out_panel;
            View signedOutPanel = ViewBindings.findChildViewById(rootView, id);
            if (signedOutPanel == null) {
                break missingId;
            }
            // The last required lookup; after it every view has passed its null check and the
            // block has no more breaks.
            SignedOutPanelBinding signedOutPanelBinding = SignedOutPanelBinding.bind(signedOutPanel);

            // A second binding over the same searchBar view, made only after every required lookup
            // has passed; it has no null check of its own because searchBar was checked above, and
            // it is stored apart from searchBarBinding, in searchLayout.
            SearchLayoutBinding searchLayoutBinding = SearchLayoutBinding.bind(searchBar);

            // The root is cast to RelativeLayout only here, so a root of another type passes every
            // lookup and then fails with ClassCastException. selectionBar and sidePanel appear
            // twice in the list, once as bindings and once as raw views at the end.
            return new MainActivityBinding((RelativeLayout) rootView, backButton, iconFirst,
                    iconSecond, iconThird, iconFourth, toolbarBinding, clearButton, avatarImage,
                    actionButton1, actionButton2, actionButton3, actionButton4, actionButton5,
                    checkBox, topCard, drawerLayout, loadingStateBinding, searchInput, firstFab,
                    secondFab, thirdFab, infoCard, searchBarBinding, navHeaderBinding,
                    errorStateBinding, headerLayout, menuButton, optionsButton, navigationView,
                    secondNavigationView, bottomNavigation, bottomPanelBinding, overlayImage,
                    contentLayout, sidePanelBinding, overlayPanelBinding, footerLayout, row1Layout,
                    row2Layout, row3Layout, row4Layout, row5Layout, row6Layout, row7Layout,
                    row8Layout, row9Layout, row10Layout, row11Layout, row12Layout, row13Layout,
                    row14Layout, scrollBar, row15Layout, row16Layout, row17Layout, row18Layout,
                    indexList, countText, statusText, hintText, subtitleText, titleText,
                    titleBar, categoryBar, categoryTitle, categoryToggle, headerActions,
                    inviteButton, inviteDivider, editButton, shareButton, sortButton, articlesButton,
                    prevButton, nextButton, currentListPanel, defaultInfoBar, durationText, micButton,
                    cameraButton, selectionBarBinding, secondaryBar, emptyLayoutBinding, addButton,
                    listActionButton, closeButton, adContainer, adPlaceholderBinding,
                    optionsPanelBinding, sortPanelBinding, categoryPanelBinding,
                    bottomNavigationShadow, promoBannerBinding, avatarPanelBinding,
                    signedOutPanelBinding, selectionBar, searchLayoutBinding, sidePanel);
        }
        // Reached only through a break, so id holds the first view not found; getResourceName
        // turns that number into the full resource name used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        // The failure is a NullPointerException carrying that name, so a caller that wants to
        // handle a missing view has to catch that type.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
