/*
 * Robolectric tests that drive the main screen as a user would, through AppHost taps, popup menus,
 * sheets and dialogs, and then check both the views and the repository behind them. Each test
 * starts from the @Before step, which signs out, empties the Firebase tree and walks from the
 * start activity to MainActivity in the third mode, and @After empties the cloud tree again before
 * signing out. The helpers at the end are of two kinds: user steps (tab, open, rowMenu, pickPopup,
 * confirm, saveName) that act and then let queued work run, and data helpers (newList, put) that
 * write straight into main.repository so a test can set up state without the UI. Row lookups only
 * search shown children of indexList by text, so a null row means nothing on screen carries that
 * text, not that nothing is stored.
 */
package com.minono.mylist.activities;

import static com.minono.mylist.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.cardlist.SectionedCardAdapter;
import app.model.Product;
import app.model.Purchase2;
import app.model.ShoppingItem;
import app.sheets.ChoiceSheet;
import app.sheets.ColorPickerSheet;
import app.sheets.IconPickerSheet;
import app.sheets.ItemListSheet;
import app.sheets.TextEditFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.minono.mylist.AppHost;
import com.minono.mylist.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The list-level jobs of the main screen: lists and templates, their rows and menus. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ShoppingListsTest {

    /**
     * The screen every helper acts on; a test that restarts the app assigns the new instance here
     * so the later steps reach it.
     */
    private MainActivity main;

    @Before
    public void openMainScreen() throws Exception {
        // Auth and the database root are cleared before the launch so the app starts with no user
        // and no cloud data from an earlier test.
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().removeValue();
        idle();
        // The third mode: lists and templates (the second one has no templates tab).
        Activity start = AppHost.launch();
        // The option is clicked on the start screen itself, and follow() is cast to MainActivity,
        // so the setup fails here if that start leads anywhere else.
        start.findViewById(R.id.option_three).performClick();
        start.findViewById(R.id.hide_bottom_sheet).performClick();
        main = (MainActivity) AppHost.follow(start);
    }

    @Test
    public void newListAndNewTemplateAreSavedWithTheirTypeAndShownOnTheirTab() throws Exception {
        // On each tab the same add button opens a name sheet, and saveName returns that sheet's
        // title, so the two assertions tell which kind of entry each press makes.
        tab(R.id.tab_lists);
        main.binding.addFab.performClick();
        idle();
        assertEquals(main.getString(R.string.add_list), saveName("Weekend"));

        tab(R.id.tab_templates);
        main.binding.addFab.performClick();
        idle();
        assertEquals(main.getString(R.string.add_template), saveName("Party"));

        // Type 0 is what a press on Lists stores and type 1 what a press on Templates stores;
        // newList uses the same two values for its fixtures.
        assertEquals(0, list("Weekend").getType());
        assertEquals(1, list("Party").getType());
        // Checked while still on Templates, so only the template's row may be shown there.
        assertNotNull(row("Party"));
        assertNull(row("Weekend"));
        tab(R.id.tab_lists);
        assertTrue(onScreen(row("Weekend"), "Weekend"));
        assertNull(row("Party"));

        // Left on the Lists tab, the app comes back to it.
        new Instrumentation().callActivityOnPause(main);
        // A new AppStart is built and followed to a separate MainActivity instance, and that
        // instance must come up on the Lists tab.
        MainActivity again = (MainActivity) AppHost.follow(Robolectric.buildActivity(AppStart.class).setup().get());
        assertEquals(R.id.tab_lists, again.binding.bottomNavigation.getSelectedItemId());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void tappingAListOpensItsItemsUnderItsNameAndSwitchingTabLeavesIt() {
        // Milk goes to my list (-1) rather than to Weekend, so its absence after opening Weekend
        // shows the rows are filtered by list id.
        Purchase2 weekend = newList("Weekend", 0);
        put("Apple", weekend.getId());
        put("Milk", -1);
        tab(R.id.tab_lists);

        // The tap lands on the shown text inside the row, where a finger would touch it, not on
        // the row container.
        AppHost.tap(findText(row("Weekend"), "Weekend"));

        assertEquals("Weekend", main.binding.statusText.getText().toString());
        assertTrue(onScreen(row("Apple"), "Apple"));
        assertNull(row("Milk"));
        // The date filter's label shows inside the open list too.
        assertTrue(main.binding.durationText.isShown());

        // A round trip through another tab closes the open list: the list rows come back and the
        // item rows go.
        tab(R.id.tab_templates);
        tab(R.id.tab_lists);
        assertNotNull(row("Weekend"));
        assertNull(row("Apple"));
    }

    @Test
    public void deletingAListRemovesItAndItsItems() {
        Purchase2 weekend = newList("Weekend", 0);
        put("Apple", weekend.getId());
        tab(R.id.tab_lists);

        // Entry 0 of the row's menu must carry this title; the deletion only happens after
        // confirm() presses the dialog's positive button.
        assertEquals("Delete list", rowMenu("Weekend", 0));
        confirm();

        // Both the list and the items stored under its id are checked in the repository, not just
        // the missing row.
        assertNull(main.repository.getShoppingLists().getShoppingListById(weekend.getId()));
        assertEquals(0, main.repository.getItems().getItems(weekend.getId(), false).size());
        assertNull(row("Weekend"));
        // No list is open, so no recipe panel is left to tap.
        assertFalse(main.findViewById(R.id.recipe_text).isShown());
    }

    @Test
    public void deleteListsOnTheTemplatesTabDeletesTheTemplatesAndKeepsTheLists() {
        // One list of each type, so the check afterwards can tell that only type 1 was removed.
        newList("Weekend", 0);
        newList("Party", 1);
        tab(R.id.tab_templates);

        AppHost.tap(main.findViewById(R.id.sortingTitle));
        // Entry 11 of the sorting title's popup must be titled "Delete lists", and on this tab its
        // dialog must ask about templates only.
        assertEquals("Delete lists", pickPopup(11));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Delete all templates?", ((TextView) ask.findViewById(R.id.alert_message)).getText().toString());
        AppHost.tap(ask.findViewById(R.id.positive_button));

        assertNull(findList("Party"));
        assertNotNull(findList("Weekend"));
        assertNull(row("Party"));
    }

    @Test
    public void aTemplatePutIntoMyListAddsItsProductsThereAndShowsMyList() {
        Purchase2 party = newList("Party", 1);
        put("Cheese", party.getId());
        put("Bread", party.getId());
        tab(R.id.tab_templates);

        // Entry 5 of the template row's menu asks first; confirm() accepts.
        rowMenu("Party", 5);
        confirm();

        assertEquals(R.id.tab_my_list, main.binding.bottomNavigation.getSelectedItemId());
        // My list (-1) gets two items while the template still holds its own two, so the products
        // are copied, not moved.
        assertEquals(2, main.repository.getItems().getItems(-1, false).size());
        assertEquals(2, main.repository.getItems().getItems(party.getId(), false).size());
        assertNotNull(row("Cheese"));
        assertNotNull(row("Bread"));
    }

    @Test
    public void aTemplatesSwipeMenuPutsItIntoMyList() {
        Purchase2 party = newList("Party", 1);
        put("Cheese", party.getId());
        tab(R.id.tab_templates);

        // The row's swipe button is clicked directly, without a swipe, and entry 2 of the popup it
        // opens must have the same effect as the row menu.
        row("Party").findViewById(R.id.nav_settings).performClick();
        idle();
        pickPopup(2);

        assertEquals(R.id.tab_my_list, main.binding.bottomNavigation.getSelectedItemId());
        assertEquals(1, main.repository.getItems().getItems(-1, false).size());
        assertNotNull(row("Cheese"));
    }

    @Test
    public void selectedItemsAreCopiedIntoTheListOpenedNext() {
        Purchase2 weekend = newList("Weekend", 0);
        Purchase2 camping = newList("Camping", 0);
        put("Apple", weekend.getId());
        put("Milk", weekend.getId());
        open("Weekend");
        // A long click starts the selection with Apple; the copy button then keeps that selection
        // to be copied into a list opened later.
        row("Apple").findViewById(R.id.linearLayoutCard).performLongClick();
        idle();
        main.binding.selectionBar.copyButton.performClick();
        idle();

        open("Camping");
        // In the next open list this control asks for the copy, and both the dialog's message and
        // its button text name the action.
        main.findViewById(R.id.edit_icon_text).performClick();
        idle();
        Dialog copy = ShadowDialog.getLatestDialog();
        assertEquals("Copy the checked products into Camping?", ((TextView) copy.findViewById(R.id.alert_message)).getText().toString());
        assertEquals("Copy", ((TextView) copy.findViewById(R.id.positive_button)).getText().toString());
        confirm();

        // Only the selected Apple arrives in Camping, and Weekend still holds both of its items.
        ArrayList<ShoppingItem> copied = main.repository.getItems().getItems(camping.getId(), false);
        assertEquals(1, copied.size());
        assertEquals("Apple", ((Product) copied.get(0).getOwner()).getNameParts()[1]);
        assertEquals(2, main.repository.getItems().getItems(weekend.getId(), false).size());
        assertNotNull(row("Apple"));
    }

    @Test
    public void theListHeaderSharesTheListAsText() {
        Purchase2 weekend = newList("Weekend", 0);
        // Apple's quantity is changed after insert and written back with update(); Bread keeps the
        // quantity 1 that put() gives, so the text must show 2.5 and 1.
        ShoppingItem apple = put("Apple", weekend.getId());
        apple.setLastQuantity(2.5);
        main.repository.getItems().update(apple);
        put("Bread", weekend.getId());
        open("Weekend");

        // Child 0 of indexList is taken as the list's header, whose show-items control starts the
        // share.
        main.binding.indexList.getChildAt(0).findViewById(R.id.list_option_show_items).performClick();
        idle();

        String text = sharedText();
        assertTrue(text, text.startsWith("List created by My List:\n\n"));
        assertTrue(text, text.contains(". Apple - 2.5"));
        assertTrue(text, text.contains(". Bread - 1"));
        // No item here has a price, so the shared text must not carry a total.
        assertFalse(text, text.contains("Total"));

        // The row's swipe button so titled shares it too.
        tab(R.id.tab_lists);
        // sharedText() takes the next started activity off the queue, so this second share is read
        // on its own and must match the header's text.
        assertEquals("Share", swipeTitle(row("Weekend"), R.id.nav_settings));
        row("Weekend").findViewById(R.id.nav_settings).performClick();
        idle();
        assertEquals(text, sharedText());
    }

    @Test
    public void theDateFilterKeepsItemsDueByThenAndSwitchingTabClearsIt() {
        // Apple is due today, Bread in ten days and Milk has a last update of 0.
        long today = midnight(0);
        put("Apple", -1, today);
        put("Bread", -1, midnight(10));
        put("Milk", -1, 0);
        tab(R.id.tab_my_list);

        main.binding.durationText.performClick();
        idle();
        // With entry 1 the label reads "Today": Apple and the zero-dated Milk stay, and Bread, ten
        // days away, goes.
        pickPopup(1);

        assertEquals(main.getString(R.string.today), main.binding.durationText.getText().toString());
        assertNotNull(row("Apple"));
        assertNotNull(row("Milk"));
        assertNull(row("Bread"));

        // Due within two days: the menu's entry and the toolbar then say the same.
        put("Cheese", -1, midnight(2));
        main.binding.durationText.performClick();
        idle();
        // The title of entry 2 is kept so the toolbar label can be compared with it; Cheese, due
        // in two days, must then show, while Bread still stays out.
        CharSequence twoDays = pickPopup(2);
        assertEquals(twoDays.toString(), main.binding.durationText.getText().toString());
        assertNotNull(row("Cheese"));
        assertNull(row("Bread"));

        main.binding.durationText.performClick();
        idle();
        // Entry 4 opens a date picker instead of filtering at once.
        pickPopup(4);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        java.util.Calendar day = new java.util.GregorianCalendar();
        day.setTimeInMillis(midnight(10));
        // Calendar.MONTH is zero-based, as updateDate expects, so the month goes across unchanged.
        picker.updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After a picked date the label is the id_105 string filled with that date in the short
        // local format, and only Bread, dated that day, is shown, while Apple and Milk are hidden.
        assertEquals(main.getString(R.string.id_105, java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT)
                .format(new java.util.Date(midnight(10)))), main.binding.durationText.getText().toString());
        assertNotNull(row("Bread"));
        assertNull(row("Apple"));
        assertNull(row("Milk"));

        // A round trip through another tab resets the filter to all dates and brings every item
        // back.
        tab(R.id.tab_lists);
        tab(R.id.tab_my_list);
        assertEquals(main.getString(R.string.filter_all_dates), main.binding.durationText.getText().toString());
        assertNotNull(row("Apple"));
        assertNotNull(row("Bread"));
    }

    @Test
    public void tappingACategorySectionCollapsesAndReopensItsItems() {
        // With this preference on, categories show as divider rows whose text carries the item
        // count, here two Fruit items.
        AppContext.Preferences.setBooleanPref(R.string.pref_category_as_dividers, true);
        Purchase2 weekend = newList("Weekend", 0);
        put("Apple", weekend.getId());
        put("Banana", weekend.getId());
        put("Milk", weekend.getId());
        open("Weekend");
        assertNotNull(row("Fruit (2)"));

        // A click on the divider hides only its own items: Milk, outside Fruit, stays.
        row("Fruit (2)").performClick();
        idle();
        assertNull(row("Apple"));
        assertNull(row("Banana"));
        assertNotNull(row("Milk"));

        row("Fruit (2)").performClick();
        idle();
        assertNotNull(row("Apple"));
        assertNotNull(row("Banana"));
    }

    @Test
    public void theOrderButtonTogglesTheOrderMode() {
        Purchase2 weekend = newList("Weekend", 0);
        put("Apple", weekend.getId());
        put("Milk", weekend.getId());
        open("Weekend");
        assertTrue(main.binding.shareButton.isShown());

        // Each click flips the button's selected state, and the rows stay on screen while it is
        // selected.
        main.binding.shareButton.performClick();
        idle();
        assertTrue(main.binding.shareButton.isSelected());
        assertNotNull(row("Apple"));

        main.binding.shareButton.performClick();
        idle();
        assertFalse(main.binding.shareButton.isSelected());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void theNameSortToggleIsOnScreenAndOrdersTheRowsByName() {
        Purchase2 weekend = newList("Weekend", 0);
        put("Milk", weekend.getId());
        put("Apple", weekend.getId());
        put("Bread", weekend.getId());
        open("Weekend");
        // By category (Bakery, Dairy, Fruit) until the toggle sorts by name.
        assertNotEquals(List.of("Apple", "Bread", "Milk"), names());
        // The toggle must be shown and also fall inside the visible window, not only be set to
        // visible.
        assertTrue(main.binding.deleteButton.isShown() && main.binding.deleteButton.getGlobalVisibleRect(new Rect()));

        AppHost.tap(main.binding.deleteButton);
        // names() reads the adapter, so the order checked is the full order of the rows, including
        // any not laid out.
        assertEquals(List.of("Apple", "Bread", "Milk"), names());
        AppHost.tap(main.binding.deleteButton);
        assertNotEquals(List.of("Apple", "Bread", "Milk"), names());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSimpleTextTilesShowTheirTitlesAndTakeAFingersTap() {
        newList("Weekend", 0);
        tab(R.id.tab_lists);
        // The same entry 15 that the catalogue test picks, here taken from the Lists tab's sorting
        // popup before any row is looked at.
        AppHost.tap(main.findViewById(R.id.sortingTitle));
        pickPopup(15);

        assertTrue(onScreen(row("Weekend"), "Weekend"));
        tab(R.id.tab_catalog);
        assertTrue(onScreen(row("Apple"), "Apple"));
        // NATIVE graphics mode gives real pixels, so drawn() can find the label's ink on the
        // rendered screen.
        assertTrue(drawn(findText(row("Apple"), "Apple")));
        // A finger on a product's tile adds it to my list; on my list's tile, marks it.
        AppHost.tap(findText(row("Apple"), "Apple"));
        settle();
        tab(R.id.tab_my_list);
        AppHost.tap(findText(row("Apple"), "Apple"));
        settle();
        // get(0) relies on my list holding only the Apple the catalogue tap added, since the setup
        // left it empty.
        assertTrue(((ShoppingItem) main.repository.getItems().getItems(-1, false).get(0)).isPurchased());
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onAPhonesWidthTheHeaderShowsTheListsWholeNameAndEachOfItsControls() {
        newList("Weekend", 0);
        open("Weekend");
        settle();
        assertEquals("Weekend", main.binding.statusText.getText().toString());
        TextView title = main.binding.statusText;
        // The title's measured text width must fit its view, so the name is shown whole and not
        // cut short.
        assertTrue(title.getPaint().measureText("Weekend") <= title.getWidth());
        int width = main.getWindow().getDecorView().getWidth();
        // The failure message is the resource entry name, so a failing run names the control that
        // is hidden or lies partly off screen.
        for (int id : new int[] {R.id.back_button, R.id.avatar_image, R.id.menu_toolbar, R.id.invite_button,
                R.id.edit_button, R.id.share_button, R.id.sort_button, R.id.articles_button, R.id.next_button}) {
            View control = main.findViewById(id);
            int[] at = new int[2];
            // Each control's left edge must be at least 0 and its right edge within the decor
            // width; on a 360dp screen a control pushed past the edge fails here.
            control.getLocationInWindow(at);
            assertTrue(main.getResources().getResourceEntryName(id),
                    control.isShown() && at[0] >= 0 && at[0] + control.getWidth() <= width);
        }
        AppHost.tap(main.binding.nextButton);
        settle();
        // The next button opens the drawer from the start side; settle() first lets its animation
        // run.
        assertTrue(main.binding.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void aLongPressSelectsItemsThatCanBeSharedWithTotalsAndDeleted() {
        Purchase2 weekend = newList("Weekend", 0);
        ShoppingItem apple = put("Apple", weekend.getId());
        // Quantity 1.5, price 2.99 and a 10 % tax are stored on Apple so the shared text has a
        // line total, a subtotal and a taxed total to show.
        apple.setLastQuantity(1.5);
        apple.setLastPrice(2.99);
        apple.setSalesTax(10);
        main.repository.getItems().update(apple);
        put("Milk", weekend.getId());
        open("Weekend");

        // A finger held on the row selects it; the sheet's cancel ends the selection.
        AppHost.hold(findText(row("Apple"), "Apple"));
        main.binding.hintText.performClick();
        settle();
        assertFalse(main.binding.selectionToolbar.isShown());

        AppHost.hold(findText(row("Apple"), "Apple"));
        // A second hold starts a new selection and the selection toolbar must show.
        assertTrue(main.binding.selectionToolbar.isShown());

        main.binding.selectionBar.shareButton.performClick();
        idle();
        String text = sharedText();
        // 1.5 x 2.99 is 4.485, rounded half up to 4.49 (not 4.48 as the binary double would);
        // 10 % tax on it gives 4.94, and the total before tax is shown as well.
        assertTrue(text, text.contains("1. Apple - 1.5"));
        assertTrue(text, text.contains("= 4.49"));
        assertTrue(text, text.contains(": 4.49"));
        assertTrue(text, text.contains(": 4.94"));
        // Only the selected Apple is shared; Milk, not selected, must be absent.
        assertFalse(text, text.contains("Milk"));

        main.binding.selectionBar.deleteButton.performClick();
        idle();
        // The selection bar's delete asks first; after confirm only Milk is left under Weekend,
        // which the repository check below shows.
        confirm();
        ArrayList<ShoppingItem> left = main.repository.getItems().getItems(weekend.getId(), false);
        assertEquals(1, left.size());
        assertEquals("Milk", ((Product) left.get(0).getOwner()).getNameParts()[1]);
        assertNull(row("Apple"));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void aSwatchPickedInTheRowsColourSheetColoursTheItem() {
        // Milk is put into my list through the repository, and the tabs are switched before its
        // row is looked for.
        put("Milk", -1);
        tab(R.id.tab_lists);
        tab(R.id.tab_my_list);

        // Entry 4 of Milk's row menu opens the colour sheet, which is found among the fragments by
        // its type.
        rowMenu("Milk", 4);
        settle();
        ColorPickerSheet sheet = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ColorPickerSheet) sheet = (ColorPickerSheet) f;
        }
        GridView swatches = sheet.getView().findViewById(R.id.swatches);
        // Swatch 1 is tapped, so the colour expected below is built from index 1 of the red, green
        // and blue arrays.
        AppHost.tap(swatches.getChildAt(1));
        settle();
        AppHost.tap(sheet.getView().findViewById(R.id.confirm_button));

        // Color.rgb packs the three parts with full alpha: for example 255, 0 and 0 give
        // 0xFFFF0000.
        int color = Color.rgb(main.getResources().getIntArray(R.array.swatch_red_colors)[1],
                main.getResources().getIntArray(R.array.swatch_green_colors)[1],
                main.getResources().getIntArray(R.array.swatch_blue_colors)[1]);
        Product milk = main.repository.getArticles().findByName("Milk");
        // The colour is checked on Milk's category, not on the product.
        assertEquals(color, main.repository.getCategories().getCategory(milk.getCategoryId()).getColor());
    }

    @Test
    public void theCatalogueMovesAProductToAnotherCategoryAndDeletesIt() {
        Purchase2 weekend = newList("Weekend", 0);
        put("Milk", weekend.getId());
        tab(R.id.tab_catalog);
        main.findViewById(R.id.sortingTitle).performClick();
        idle();
        // Entry 15 of the catalogue's sorting popup is picked before the product rows are used.
        pickPopup(15);

        // Entry 1 of Milk's menu opens a category sheet whose rows name the categories.
        rowMenu("Milk", 1);
        ItemListSheet sheet = (ItemListSheet) main.getSupportFragmentManager().findFragmentByTag("ItemListSheet");
        View bakery = findText(sheet.getView(), "Bakery");
        // The found label sits inside a row, so the loop climbs its parents until the view placed
        // directly in the sheet's recycler is reached, and that view takes the click.
        while (bakery.getParent() != sheet.getView().findViewById(R.id.listRecyclerView)) {
            bakery = (View) bakery.getParent();
        }
        bakery.performClick();
        idle();
        assertEquals(main.repository.getCategories().findByName("Bakery").getId(),
                main.repository.getArticles().findByName("Milk").getCategoryId());

        // Entry 0 opens a choice sheet; picking its secondary option and confirming deletes the
        // product.
        rowMenu("Milk", 0);
        ChoiceSheet choice = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChoiceSheet) {
                choice = (ChoiceSheet) f;
            }
        }
        choice.getView().findViewById(R.id.layout_secondary).performClick();
        choice.getView().findViewById(R.id.button_confirm).performClick();
        idle();
        // Deleting the product also removes the item that held it in Weekend.
        assertNull(main.repository.getArticles().findByName("Milk"));
        assertEquals(0, main.repository.getItems().getItems(weekend.getId(), false).size());
        assertNull(row("Milk"));
        assertNotNull(row("Apple"));

        // A long press deletes a product too.
        row("Apple").findViewById(R.id.linearLayoutCard).performLongClick();
        idle();
        assertNull(main.repository.getArticles().findByName("Apple"));
        assertNull(row("Apple"));
    }

    @Test
    public void theRecipeOfATemplateIsEditedOnItsScreenAndSavedWithTheTemplate() {
        Purchase2 party = newList("Party", 1);
        put("Cheese", party.getId());
        tab(R.id.tab_templates);
        // Opening the template shows its recipe panel, which the test then clicks.
        row("Party").findViewById(R.id.linearLayoutCard).performClick();
        idle();
        TextView recipe = main.findViewById(R.id.recipe_text);
        assertTrue(recipe.isShown());

        recipe.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The recipe screen must be started for a result with request code 102 and the template's
        // name as its recipe_name extra.
        assertEquals(102, started.requestCode);
        assertEquals(RecipeActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("Party", started.intent.getStringExtra("recipe_name"));

        // The recipe screen is built from the very intent main started, so it sees the same
        // extras.
        RecipeActivity screen = Robolectric.buildActivity(RecipeActivity.class, started.intent).setup().get();
        ((EditText) screen.findViewById(R.id.recipe)).setText("Slice and serve");
        screen.findViewById(R.id.save).performClick();
        assertTrue(screen.isFinishing());
        // Saving finishes the screen; its result code and result intent are then handed back to
        // main as if the system returned them.
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();

        assertEquals("Slice and serve", main.repository.getShoppingLists().getShoppingListById(party.getId()).getRecipe());
        // The recipe is stored on the template and shown in the panel right away.
        assertTrue(recipe.getText().toString().startsWith("Slice and serve"));
    }

    @Test
    public void aNewListMadeFromARowCopiesItsProductsAndPhotoAndInTheThirdModeCanBeATemplate() throws Exception {
        Purchase2 weekend = newList("Weekend", 0);
        // The icon name is set and saved before the photo file is written under that name, so the
        // copy has a file to find.
        weekend.setIconName("weekendphoto");
        main.repository.getShoppingLists().updateShoppingList(weekend);
        File photo = AppContext.getPhotoFile("weekendphoto", "jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // One byte is enough: only the file's presence is checked on the copy.
            out.write(1);
        }
        put("Apple", weekend.getId());
        put("Bread", weekend.getId());
        tab(R.id.tab_lists);

        AppContext.Preferences.setIntPref(R.string.pref_interaction_mode, 2);
        // With the mode preference at 2, entry 8 of the row menu must be titled "New list from
        // this", and its name sheet the new-list title.
        assertEquals("New list from this", rowMenu("Weekend", 8));
        assertEquals(main.getString(R.string.new_list_name), saveName("Camping"));
        Purchase2 camping = list("Camping");
        assertEquals(0, camping.getType());
        // The new list gets both items of Weekend, and Weekend keeps its own two.
        assertEquals(2, main.repository.getItems().getItems(camping.getId(), false).size());
        assertEquals(2, main.repository.getItems().getItems(weekend.getId(), false).size());
        assertNotNull(row("Camping"));
        // A photo icon is copied under the new list's own uid.
        assertEquals(camping.getUid(), camping.getIconName());
        assertTrue(AppContext.getPhotoFile(camping.getUid(), "jpg").exists());

        // The third mode offers list or template; the row's swipe button so titled does the same.
        AppContext.Preferences.setIntPref(R.string.pref_interaction_mode, 3);
        assertEquals("New list", swipeTitle(row("Weekend"), R.id.nav_share_list));
        row("Weekend").findViewById(R.id.nav_share_list).performClick();
        idle();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 1 of the dialog's choice list is clicked; the template title and type checked next
        // show which entry that row is.
        choice.getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals(main.getString(R.string.new_template_name), saveName("Picnic"));

        Purchase2 picnic = list("Picnic");
        assertEquals(1, picnic.getType());
        assertEquals(2, main.repository.getItems().getItems(picnic.getId(), false).size());
        // Making a template switches the screen to the Templates tab, where the new row shows.
        assertEquals(R.id.tab_templates, main.binding.bottomNavigation.getSelectedItemId());
        assertNotNull(row("Picnic"));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void aBundledIconPickedForAnItemShowsInItsRow() throws Exception {
        Purchase2 weekend = newList("Weekend", 0);
        put("Apple", weekend.getId());
        open("Weekend");

        // An item row and a list row take the same icon steps through pickBundledIcon.
        pickBundledIcon(row("Apple"));
        assertTrue(hasPicture(row("Apple")));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void aListsPictureStaysWhenDrawnAgainAndAfterARestartAndTheCatalogueShowsItsIcons() throws Exception {
        newList("Weekend", 0);
        tab(R.id.tab_lists);
        pickBundledIcon(row("Weekend"));
        tab(R.id.tab_catalog);
        // The catalogue shows an icon on its Bakery row without any icon being picked for it.
        assertTrue(hasPicture(row("Bakery")));

        new Instrumentation().callActivityOnPause(main);
        // Started activities queued before the restart are dropped, so only the new start's
        // intents are left to follow.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // visible() attaches and lays out the window, so the icon is loaded into a shown row after
        // the restart.
        main = (MainActivity) AppHost.follow(Robolectric.buildActivity(AppStart.class).setup().visible().get());
        tab(R.id.tab_lists);
        settle();
        assertTrue(hasPicture(row("Weekend")));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void aLeftSwipeOnAListRowLeavesItsMenuOnScreenForAFinger() {
        newList("Weekend", 0);
        newList("Camping", 0);
        tab(R.id.tab_lists);

        // A left swipe of 300 pixels on the card uncovers the row's buttons.
        AppHost.swipe(row("Weekend").findViewById(R.id.linearLayoutCard), -300);
        settle();
        // The button must lie inside the visible window after the swipe; tapping it and confirming
        // deletes Weekend while Camping stays on screen.
        View delete = row("Weekend").findViewById(R.id.nav_order_list);
        assertTrue(delete.getGlobalVisibleRect(new Rect()));
        AppHost.tap(delete);
        confirm();
        assertNull(findList("Weekend"));
        assertTrue(onScreen(row("Camping"), "Camping"));
    }

    @Test
    public void aTemplatePutTwiceIntoMyListAddsUpTheQuantities() {
        Purchase2 party = newList("Party", 1);
        ShoppingItem cheese = put("Cheese", party.getId());
        // Cheese is stored with quantity 2 so the sum after two uses is 4.
        cheese.setLastQuantity(2);
        main.repository.getItems().update(cheese);
        tab(R.id.tab_templates);
        rowMenu("Party", 5);
        confirm();
        // Using a template switches to my list, so the Templates tab is selected again before the
        // second use.
        tab(R.id.tab_templates);
        rowMenu("Party", 5);
        confirm();

        ArrayList<ShoppingItem> myList = main.repository.getItems().getItems(-1, false);
        // The second use adds to the existing item instead of adding a second one: one item with 2
        // + 2 = 4.
        assertEquals(1, myList.size());
        assertEquals(4.0, myList.get(0).getLastQuantity(), 0.0);
    }

    @Test
    public void theHeadersDeleteEmptiesTheOpenListButKeepsIt() {
        Purchase2 weekend = newList("Weekend", 0);
        put("Apple", weekend.getId());
        put("Bread", weekend.getId());
        open("Weekend");

        // The header's delete control empties the list after confirm, but the list row itself
        // stays in the repository.
        main.binding.indexList.getChildAt(0).findViewById(R.id.list_option_delete).performClick();
        idle();
        confirm();

        assertEquals(0, main.repository.getItems().getItems(weekend.getId(), false).size());
        assertNotNull(main.repository.getShoppingLists().getShoppingListById(weekend.getId()));
        assertNull(row("Apple"));
    }

    @Test
    public void deletingAListWhileSignedInAlsoRemovesItsCloudCopy() {
        // The fake token carries "u1" as its subject, which is why the cloud paths below sit under
        // lists/u1.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(
                "x." + Base64.encodeToString("{\"sub\":\"u1\",\"email\":\"ann@example.com\",\"name\":\"Ann\"}"
                        .getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".y", null));
        idle();
        Purchase2 weekend = newList("Weekend", 0);
        Purchase2 party = newList("Party", 0);
        DatabaseReference lists = FirebaseDatabase.getInstance().getReference().child("lists").child("u1");
        // Both lists get a cloud entry keyed by their uid, so the check can tell that only the
        // deleted one was removed.
        lists.child(weekend.getUid()).child("name").setValue("Weekend");
        lists.child(party.getUid()).child("name").setValue("Party");
        idle();
        tab(R.id.tab_lists);

        rowMenu("Weekend", 0);
        confirm();

        // An array of one holds the snapshot, because the anonymous listener can only write to an
        // effectively final variable.
        final DataSnapshot[] cloud = new DataSnapshot[1];
        lists.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                cloud[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // idle() lets the single read deliver before the snapshot is checked.
        idle();
        assertFalse(cloud[0].hasChild(weekend.getUid()));
        assertTrue(cloud[0].hasChild(party.getUid()));
    }

    @After
    public void signOut() {
        // Listeners the signed-in app left in the cloud tree answer while the user is still known.
        FirebaseDatabase.getInstance().getReference().removeValue();
        // The tree is cleared and drained before sign-out, and sign-out is drained as well, so the
        // next test starts with no user and no cloud data.
        idle();
        FirebaseAuth.getInstance().signOut();
        idle();
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void aProductMarkedFavouriteInTheSearchPanelIsListedAmongTheFavourites() {
        // The add button opens the search panel, and gridbutton switches it to its grid before the
        // row's control is tapped.
        main.binding.addFab.performClick();
        settle();
        main.findViewById(R.id.gridbutton).performClick();
        settle();

        // The row's popup opens from its own control.
        AppHost.tap(searchRow("Apple").findViewById(R.id.linearlayout0));
        // Entry 5 of the product's popup sets it as a favourite in the repository.
        pickPopup(5);
        settle();
        assertTrue(main.repository.getArticles().findByName("Apple").isFavorite());

        // After switching back with listbutton, Apple must still be found in the panel.
        main.findViewById(R.id.listbutton).performClick();
        settle();
        assertNotNull(searchRow("Apple"));
    }

    // --- the user's steps ---

    /** A finger on the row's picture opens its icon sheet; the first bundled icon is picked and saved. */
    private void pickBundledIcon(View row) {
        // The loop keeps the last IconPickerSheet among the fragments.
        AppHost.tap(row.findViewById(R.id.row_item_view));
        IconPickerSheet sheet = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof IconPickerSheet) {
                sheet = (IconPickerSheet) f;
            }
        }
        sheet.getView().findViewById(R.id.item_icons).performClick();
        // The icons button starts the gallery for a result, and the gallery is built from that
        // same intent.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        GalleryIconActivity gallery = Robolectric.buildActivity(GalleryIconActivity.class, request.intent).setup().visible().get();
        RecyclerView grid = gallery.findViewById(R.id.gallery_grid);
        // A click on the first grid cell gives the gallery its result intent; main then receives
        // it with RESULT_OK before the sheet saves.
        grid.getChildAt(0).performClick();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        idle();
        sheet.getView().findViewById(R.id.button_save).performClick();
        settle();
    }

    /** Whether the row shows a picture itself, not the tinted placeholder of a missing one; Glide decodes off the main thread. */
    private static boolean hasPicture(View row) throws InterruptedException {
        ImageView image = row.findViewById(R.id.row_icon);
        // Polls up to 40 times, 50 ms apart, so a picture decoded off the main thread has about 2
        // seconds to arrive.
        for (int i = 0; i < 40 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            idle();
        }
        // A bitmap alone is not enough: a colour filter on it means the tinted placeholder, which
        // counts as no picture.
        return image.getDrawable() instanceof BitmapDrawable && image.getColorFilter() == null;
    }

    /** Whether the text's ink shows on the drawn screen where the view lies, not a layer drawn over it. */
    private boolean drawn(View text) {
        View decor = main.getWindow().getDecorView();
        // The whole decor is drawn into an ARGB bitmap, and only the pixels inside the text's
        // visible rectangle are read.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        Rect at = new Rect();
        text.getGlobalVisibleRect(at);
        for (int x = at.left; x < at.right; x++) {
            for (int y = at.top; y < at.bottom; y++) {
                // Any pixel darker than 0.3 luminance counts as ink (black is 0, white 1); an
                // empty rectangle skips both loops and returns false.
                if (Color.luminance(screen.getPixel(x, y)) < 0.3f) return true;
            }
        }
        return false;
    }

    /** Lets animations (the side panel's drawer) run to their end. */
    private void settle() {
        // Three rounds of one second each advance the looper 3 seconds in total, and each round
        // draws the decor so pending layout and drawing run with the clock.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View decor = main.getWindow().getDecorView();
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** The search panel's row of the given product. */
    private View searchRow(String product) {
        // The search panel's adapter is walked by position; the row returned is the view holder's
        // item view at the matching product's position, and null if no product matches.
        SectionedCardAdapter adapter = (SectionedCardAdapter) main.binding.searchBar.recyclerView.getAdapter();
        for (int i = 0; i < adapter.getItems().size(); i++) {
            Object owner = ((ShoppingItem) adapter.getItems().get(i)).getOwner();
            if (owner instanceof Product && product.equals(((Product) owner).getNameParts()[1])) {
                return main.binding.searchBar.recyclerView.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        return null;
    }

    private void tab(int id) {
        // Selecting the item id goes through the bottom bar the same way a tap on it would, and
        // idle() lets the tab switch complete.
        main.binding.bottomNavigation.setSelectedItemId(id);
        idle();
    }

    /** Types the name into the open name sheet, saves it and returns the sheet's title. */
    private String saveName(String name) {
        // Only a TextEditFragment that has a view counts, so the sheet on screen is the one used.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TextEditFragment && f.getView() != null) {
                // The title is read before the save click, so the returned value is what the sheet
                // showed while the name was typed.
                String title = ((TextView) f.getView().findViewById(R.id.textTitle)).getText().toString();
                ((EditText) f.getView().findViewById(R.id.fieldName)).setText(name);
                f.getView().findViewById(R.id.btnSave).performClick();
                idle();
                return title;
            }
        }
        // Failing here means no press opened a name sheet, rather than a null pointer further on.
        throw new AssertionError("no name sheet shown");
    }

    /** The shown row whose text contains the given text, or null. */
    private View row(String text) {
        // Only children of indexList that are shown count, so rows that are hidden or not laid out
        // are never found.
        for (int i = 0; i < main.binding.indexList.getChildCount(); i++) {
            View child = main.binding.indexList.getChildAt(i);
            if (child.isShown() && findText(child, text) != null) {
                return child;
            }
        }
        return null;
    }

    /** The products of the rows, in their order on screen. */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Entries whose owner is not a Product are skipped, so only product names are listed, in
        // adapter order.
        for (Object entry : ((SectionedCardAdapter) main.binding.indexList.getAdapter()).getItems()) {
            if (((ShoppingItem) entry).getOwner() instanceof Product) {
                names.add(((Product) ((ShoppingItem) entry).getOwner()).getNameParts()[1]);
            }
        }
        return names;
    }

    /** Whether the row's text is drawn within the screen, not slid off with a layer of the row. */
    private static boolean onScreen(View row, String text) {
        // getGlobalVisibleRect is false when the text is wholly clipped, such as when a swiped
        // layer has moved it out of view.
        return findText(row, text).getGlobalVisibleRect(new Rect());
    }

    private static View findText(View view, String text) {
        // Depth first, the first shown TextView whose text contains the string wins, so "Fruit
        // (2)" matches a divider label and "Apple" would also match a longer name holding it.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void open(String listName) {
        // The Lists tab is selected first, so the list row can be found whichever tab was shown.
        tab(R.id.tab_lists);
        AppHost.tap(findText(row(listName), listName));
    }

    /** The text the app last handed to a share target. */
    private String sharedText() {
        // The next started activity is taken off the queue, so each call reads one share; it must
        // be a chooser whose inner intent is ACTION_SEND, and its text extra is returned.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The title of the row's swipe button with the given id. */
    private static CharSequence swipeTitle(View row, int id) {
        View bar = row.findViewById(id);
        // Climbs from the button to the enclosing BottomNavigationView, whose menu item with the
        // same id carries the title.
        while (!(bar instanceof BottomNavigationView)) {
            bar = (View) bar.getParent();
        }
        return ((BottomNavigationView) bar).getMenu().findItem(id).getTitle();
    }

    /** Opens the row's menu button with a finger, picks the entry with the given id and returns its title. */
    private CharSequence rowMenu(String text, int itemId) {
        // The row's delete_button view is the control that opens the row's popup menu.
        AppHost.tap(row(text).findViewById(R.id.delete_button));
        return pickPopup(itemId);
    }

    /** Picks the entry with the given id in the popup menu shown last, or in its submenu. */
    private CharSequence pickPopup(int itemId) {
        // The latest popup window's content is searched for its ListView, whose adapter items are
        // the menu entries.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = findList(window.getContentView());
        ListAdapter adapter = menu.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            android.view.MenuItem item = (android.view.MenuItem) adapter.getItem(i);
            // An entry matches by its own id or by holding the id in its submenu; clicking a
            // submenu entry opens a new popup, and the recursive call then picks the id there and
            // returns that entry's title.
            if (item != null && (item.getItemId() == itemId
                    || item.hasSubMenu() && item.getSubMenu().findItem(itemId) != null)) {
                menu.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return item.hasSubMenu() ? pickPopup(itemId) : item.getTitle();
            }
        }
        throw new AssertionError("no popup entry " + itemId);
    }

    private static ListView findList(View view) {
        // Depth first, the first ListView found is returned, or null if the tree has none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses the positive button of the message dialog shown last. */
    private void confirm() {
        // The positive_button id belongs to the app's dialog layout, so this works on the app's
        // own message dialogs.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positive_button).performClick();
        idle();
    }

    // --- data the steps work on ---

    private Purchase2 newList(String name, int type) {
        Purchase2 list = new Purchase2();
        list.setName(name);
        // The search name is stored in lower case beside the display name.
        list.setNameSearch(name.toLowerCase());
        list.setType(type);
        // The list is inserted straight into the repository, with no UI step, and the same object
        // is returned to the test.
        main.repository.getShoppingLists().insertShoppingList(list);
        return list;
    }

    private Purchase2 list(String name) {
        Purchase2 list = findList(name);
        // An absent list fails with its name, unlike findList, which returns null for the tests
        // that expect deletion.
        if (list == null) {
            throw new AssertionError("no list " + name);
        }
        return list;
    }

    private Purchase2 findList(String name) {
        // Each row of getAllLists is a ShoppingItem whose owner is the list; index 1 of its name
        // parts is compared, the same index used for products elsewhere.
        for (Object row : main.repository.getShoppingLists().getAllLists()) {
            Purchase2 list = (Purchase2) ((ShoppingItem) row).getOwner();
            if (name.equals(list.getNameParts()[1])) {
                return list;
            }
        }
        return null;
    }

    private ShoppingItem put(String product, long listId, long date) {
        // The item is inserted first and then updated, so the date ends up in its last-update
        // field, which the date filter test relies on.
        ShoppingItem item = put(product, listId);
        item.setLastUpdate(date);
        main.repository.getItems().update(item);
        return item;
    }

    /** Local midnight, days from today. */
    private static long midnight(int days) {
        java.util.Calendar now = new java.util.GregorianCalendar();
        // Building from year, month and day leaves the time at midnight in the local zone.
        java.util.Calendar day = new java.util.GregorianCalendar(now.get(java.util.Calendar.YEAR),
                now.get(java.util.Calendar.MONTH), now.get(java.util.Calendar.DAY_OF_MONTH));
        // Adding days rolls across month ends: 28 January plus 10 gives 7 February.
        day.add(java.util.Calendar.DAY_OF_MONTH, days);
        return day.getTimeInMillis();
    }

    /** A catalogue product in the given list (-1: my list), as the item rows store it. */
    private ShoppingItem put(String product, long listId) {
        ShoppingItem item = new ShoppingItem();
        // The product must already exist in the catalogue, since the owner is looked up by name.
        item.setOwner(main.repository.getArticles().findByName(product));
        item.setName("");
        item.setFullName("");
        // The timestamp field holds the list id, with -1 for my list, and the quantity starts at
        // 1.
        item.setTimeStamp(listId);
        item.setLastQuantity(1);
        main.repository.getItems().insert(item);
        return item;
    }
}
