/*
 * Robolectric tests of the My list tab of MainActivity, run on a 360×1000 dp screen unless a test
 * sets its own size. Before each test the user is signed out and the cloud tree cleared; the app
 * is then launched through AppHost, its first screen is answered, and the test follows on to
 * MainActivity. The helpers act as the user would: they type into the search panel, tap rows, hold
 * them, swipe them and pick menu entries. Results are read back from the app's repository through
 * item and results, and from the drawn views through row, onScreen and summary. Almost every step
 * ends in settle, so delayed work and animations finish before anything is asserted.
 */
package com.minono.mylist.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.cardlist.SectionedCardAdapter;
import app.model.Category;
import app.model.Product;
import app.model.ShoppingItem;
import app.sheets.EditItemFragment;
import app.sheets.TextEditFragment;
import app.sheets.TextInputFragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.minono.mylist.AppHost;
import com.minono.mylist.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The "My list" tab: adding items from the search panel, marking them bought, editing, totals. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ShoppingListItemsTest {

    /**
     * The MainActivity reached in firstStart; each test gets a new one.
     */
    private MainActivity main;

    @Before
    public void firstStart() throws Exception {
        // Signed out, with an empty cloud tree, whatever tests ran before in this JVM.
        FirebaseAuth.getInstance().signOut();
        // Removing the value at the root reference clears the whole tree; the looper then runs the
        // removal and the sign-out before the app starts.
        FirebaseDatabase.getInstance().getReference().removeValue();
        shadowOf(Looper.getMainLooper()).idle();
        Activity start = AppHost.launch();
        // On the app's first screen option_two is picked and its bottom sheet hidden; follow then
        // opens each screen started after it and returns the last one, the main screen.
        start.findViewById(R.id.option_two).performClick();
        start.findViewById(R.id.hide_bottom_sheet).performClick();
        main = (MainActivity) AppHost.follow(start);
        settle();
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void addsATypedNameAndAFoundProductFromTheSearchPanel() {
        main.binding.addFab.performClick();
        settle();
        // The add button opens the drawer on the end side, which holds the search panel.
        assertTrue(main.binding.drawerLayout.isDrawerOpen(Gravity.END));
        main.findViewById(R.id.gridbutton).performClick();
        settle();

        type("Quinoa bars");
        // The typed-name row reads its name under its label.
        assertTrue(onScreen(main.binding.searchBar.recyclerView,
                main.getString(R.string.new_item_label).toUpperCase() + "\nQuinoa bars"));
        // Tapping the typed-name row adds it; the name is then typed again for the next add.
        tap(main.binding.searchBar.recyclerView, "Quinoa bars");
        type("Milk");
        assertTrue(onScreen(main.binding.searchBar.recyclerView, "Milk"));
        tap(main.binding.searchBar.recyclerView, "Milk");
        // The panel's add button takes the typed name as its row does.
        type("Rye bread");
        main.binding.searchBar.addButton.performClick();
        settle();
        main.onBackPressed();
        settle();

        // The typed names became catalogue products; all are on the list and on screen.
        assertNotNull(main.getRepository().getArticles().getArticleByName("Quinoa bars"));
        assertNotNull(main.getRepository().getArticles().getArticleByName("Rye bread"));
        assertNotNull(item("Quinoa bars"));
        assertNotNull(item("Milk"));
        assertNotNull(item("Rye bread"));
        // List -1 is My list; it holds exactly the three names added.
        assertEquals(3, main.getRepository().getItems().getItems(-1, false).size());
        assertNotNull(row(main.binding.indexList, "Quinoa bars"));
        assertNotNull(row(main.binding.indexList, "Milk"));
    }

    @Test
    public void aCategoryOfTheSearchPanelOpensOnItsProducts() {
        main.binding.addFab.performClick();
        settle();
        assertTrue(onScreen(main.binding.searchBar.recyclerView, "Dairy"));
        // The category row is found by its Category owner and tapped, which opens its products in
        // the same panel.
        tapCategory(main.binding.searchBar.recyclerView, "Dairy");
        assertTrue(onScreen(main.binding.searchBar.recyclerView, "Cheese"));
        tap(main.binding.searchBar.recyclerView, "Cheese");

        assertNotNull(item("Cheese"));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void tappingARowMarksItBoughtAndTappingAgainTakesItBack() {
        addFromSearch("Milk");
        // Two rounds, so marking the row bought again after taking it back is checked too.
        for (int round = 0; round < 2; round++) {
            tap(main.binding.indexList, "Milk");
            assertTrue(item("Milk").isPurchased());
            // Buying the row moves it under a section header that counts it.
            assertTrue(texts(main.binding.indexList).contains("Purchased (1)"));
            assertTrue(onScreen(main.binding.indexList, "Milk"));

            tap(main.binding.indexList, "Milk");
            assertFalse(item("Milk").isPurchased());
            // The row taken back is drawn again, not left slid off the screen.
            assertTrue(onScreen(main.binding.indexList, "Milk"));
        }
    }

    @Test
    public void theEditSheetSavesNamePriceAndTax() {
        addFromSearch("Milk");

        EditItemFragment sheet = openEditSheet("Milk");
        // An item of My list: its quantity and unit are edited here too.
        assertEquals(View.VISIBLE, sheet.getView().findViewById(R.id.layoutQuantity).getVisibility());
        text(sheet, R.id.fieldName, "Oat milk");
        text(sheet, R.id.fieldPrice, "1.25");
        text(sheet, R.id.fieldSalesTax, "8");
        // Kilograms picked, then the own unit, whose name is not given: Kilograms stays.
        pickUnit(sheet, 2);
        pickUnit(sheet, 0);
        // Cancels the text input that picking the own unit opens.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TextInputFragment) fragment.getView().findViewById(R.id.cancel).performClick();
        }
        settle();
        sheet.getView().findViewById(R.id.btnSave).performClick();
        settle();

        ShoppingItem milk = item("Oat milk");
        assertEquals(1.25, milk.getLastPrice(), 0.0);
        assertEquals(8f, milk.getSalesTax(), 0f);
        // The unit id equals the position picked for Kilograms.
        assertEquals(2, milk.getUnitId());
        assertNotNull(row(main.binding.indexList, "Oat milk"));
    }

    @Test
    public void theRowEditorStepsQuantityAndPriceEachInItsOwnField() {
        addFromSearch("Milk");

        // The toggle turns the editor on and opens the search panel to add more; back shows the rows.
        main.findViewById(R.id.refreshbutton).performClick();
        // The toggle opens the search panel as well; back closes it so the rows show.
        settle();
        main.onBackPressed();
        settle();
        EditText quantity = row(main.binding.indexList, "Milk").findViewById(R.id.inputQuantity);
        assertTrue(quantity.isShown());

        // The keys of the header's input bar: one less, one more.
        focus(quantity);
        assertTrue(main.binding.toolbar.inputBar.isShown());
        // The quantity starts at 0: three presses of the third button and one of the second give 0
        // + 3 − 1 = 2.
        main.binding.toolbar.thirdButton.performClick();
        main.binding.toolbar.thirdButton.performClick();
        main.binding.toolbar.thirdButton.performClick();
        main.binding.toolbar.secondButton.performClick();
        // A finger on the price leaves the quantity, which keeps the style the row shows it in.
        finger(row(main.binding.indexList, "Milk").findViewById(R.id.inputPrice));
        assertEquals("2", quantity.getText().toString());
        // Focusing the price and settling saves the quantity, while the price is still 0.
        focus(row(main.binding.indexList, "Milk").findViewById(R.id.inputPrice));
        assertEquals(2.0, item("Milk").getLastQuantity(), 0.0);
        assertEquals(0.0, item("Milk").getLastPrice(), 0.0);

        // The rows were redrawn with the saved quantity: the price field is tapped again.
        EditText price = row(main.binding.indexList, "Milk").findViewById(R.id.inputPrice);
        focus(price);
        price.setText("2.5");
        // On the price the same key adds 1: 2.5 becomes 3.50.
        main.binding.toolbar.thirdButton.performClick();
        assertEquals("3.50", price.getText().toString());
        // Back from the price goes to the quantity beside it.
        main.binding.toolbar.firstButton.performClick();
        assertTrue(row(main.binding.indexList, "Milk").findViewById(R.id.inputQuantity).isFocused());
        assertEquals("3.50", price.getText().toString());
        // The price is saved only once its field loses the focus.
        price.clearFocus();
        settle();
        assertEquals(3.5, item("Milk").getLastPrice(), 0.0);
        assertEquals(2.0, item("Milk").getLastQuantity(), 0.0);

        // The toggle again: the rows show no editor.
        main.findViewById(R.id.refreshbutton).performClick();
        settle();
        main.onBackPressed();
        settle();
        assertFalse(row(main.binding.indexList, "Milk").findViewById(R.id.inputQuantity).isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSelectionBarCountsHeldRowsAndEditsTheOneSelected() {
        addFromSearch("Milk", "Bread");

        // Holding a row starts selection mode with that row selected.
        AppHost.hold(row(main.binding.indexList, "Milk").findViewById(R.id.textview_title));
        settle();
        assertTrue(onScreen(main.binding.selectionToolbar, "Selected: 1"));
        // The count is read whole on a phone's width.
        TextView count = main.binding.titleText;
        // The measured width of the count's text fits inside the view, so it is not cut off.
        assertTrue(count.getPaint().measureText(count.getText().toString()) <= count.getWidth());
        tap(main.binding.indexList, "Bread");
        assertTrue(onScreen(main.binding.selectionToolbar, "Selected: 2"));
        // With two rows selected the edit button is hidden.
        assertFalse(main.binding.prevButton.isShown());

        // A second tap on Bread takes it out of the selection, leaving Milk, whose edit sheet the
        // button then opens.
        tap(main.binding.indexList, "Bread");
        AppHost.tap(main.binding.prevButton);
        settle();
        // The last EditItemFragment among the fragments is kept.
        EditItemFragment sheet = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EditItemFragment) sheet = (EditItemFragment) fragment;
        }
        assertEquals("Milk", ((TextView) sheet.getView().findViewById(R.id.fieldName)).getText().toString());
    }

    @Test
    public void theSwipeMenuDeletesAnItem() {
        addFromSearch("Milk", "Bread");

        // The row's nav_select button deletes its item.
        row(main.binding.indexList, "Milk").findViewById(R.id.nav_select).performClick();
        settle();

        assertNull(item("Milk"));
        assertNotNull(item("Bread"));
        assertEquals("Shopping list: 1 of 1, 0 left", summary());

        // The date button's menu sets the row's date and clears it again.
        row(main.binding.indexList, "Bread").findViewById(R.id.nav_edit).performClick();
        settle();
        clickMenu("Set date");
        ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(item("Bread").getLastUpdate() > 0);
        row(main.binding.indexList, "Bread").findViewById(R.id.nav_edit).performClick();
        settle();
        clickMenu("Clear");
        assertEquals(0, item("Bread").getLastUpdate());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void aRightSwipeOnASwipedRowsMenuBringsItBackAndNoRowIsLeftBlank() {
        addFromSearch("Milk", "Bread");
        for (String name : new String[]{"Milk", "Bread", "Milk"}) {
            // Each left swipe of 300 px opens a row's menu; opening the next row's menu closes the
            // previous one.
            AppHost.swipe(row(main.binding.indexList, name).findViewById(R.id.linearLayoutCard), -300);
        }
        // Bread's row, closed by the next swipe, is whole again.
        assertTrue(title("Bread").getGlobalVisibleRect(new Rect()));
        View menu = row(main.binding.indexList, "Milk").findViewById(R.id.nav_slide);
        assertTrue(menu.getGlobalVisibleRect(new Rect()));
        // A right swipe on the open menu slides it out of view and shows the row's title again.
        AppHost.swipe(menu, 300);
        assertFalse(menu.getGlobalVisibleRect(new Rect()));
        assertTrue(title("Milk").getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void removePurchasedItemsKeepsTheOnesStillToBuy() {
        addFromSearch("Milk", "Bread");
        // Milk is marked bought; Bread stays to buy.
        tap(main.binding.indexList, "Milk");

        // The sorting title opens the options menu; a section is picked first, then its entry.
        main.findViewById(R.id.sortingTitle).performClick();
        settle();
        clickMenu(main.getString(R.string.shopping_list_label));
        clickMenu(main.getString(R.string.menu_remove_purchased));
        assertEquals("Remove purchased items ?", ((TextView) dialog().findViewById(R.id.alert_message)).getText().toString());
        dialog().findViewById(R.id.positive_button).performClick();
        settle();

        assertNull(item("Milk"));
        assertNotNull(item("Bread"));
        assertEquals("Shopping list: 1 of 1, 0 left", summary());
    }

    @Test
    public void theOptionsCheckAndUncheckEveryItemAndClearTheList() {
        addFromSearch("Milk", "Bread");

        main.findViewById(R.id.sortingTitle).performClick();
        settle();
        clickMenu(main.getString(R.string.label_actions));
        clickMenu("Check all");
        assertTrue(item("Milk").isPurchased());
        assertTrue(item("Bread").isPurchased());
        assertTrue(texts(main.binding.indexList).contains("Purchased (2)"));

        main.findViewById(R.id.sortingTitle).performClick();
        settle();
        clickMenu(main.getString(R.string.label_actions));
        clickMenu("Uncheck all");
        assertFalse(item("Milk").isPurchased());
        assertFalse(item("Bread").isPurchased());

        main.findViewById(R.id.sortingTitle).performClick();
        settle();
        // Clear list sits at the menu's top level and asks first.
        clickMenu("Clear list");
        assertEquals("Delete all items of My list?", ((TextView) dialog().findViewById(R.id.alert_message)).getText().toString());
        dialog().findViewById(R.id.positive_button).performClick();
        settle();
        assertEquals(0, main.getRepository().getItems().getItems(-1, false).size());
    }

    @Test
    public void aVoiceResultIsSearchedAndCanBeAdded() {
        // The device's part: a speech recognizer installed.
        ResolveInfo speech = new ResolveInfo();
        speech.activityInfo = new ActivityInfo();
        speech.activityInfo.packageName = "speech";
        speech.activityInfo.name = "Recognizer";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), speech);
        main.binding.addFab.performClick();
        settle();
        main.findViewById(R.id.gridbutton).performClick();
        settle();

        type("Br");
        // The first press asks for recording, which the user allows.
        main.binding.searchBar.voiceButton.performClick();
        // Without the permission, the first press only asks for audio recording.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main.binding.searchBar.voiceButton.performClick();
        settle();
        // The banner shows on top, in the panel the microphone opened, and a finger on it starts.
        assertTrue(onTop(main.binding.errorState.reloadButton));
        tapWithFinger(main.binding.errorState.reloadButton);
        assertEquals("Speak now", main.binding.errorState.message.getText().toString());
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getLastRecognizerIntent().getAction());
        // Nothing heard leaves the search as it is; the first of the results is searched.
        recognizer.triggerOnResults(heard());
        settle();
        assertEquals("Br", main.binding.searchBar.searchEdit.getText().toString());
        // Of several results only the first, "Bread", is put in the search field.
        recognizer.triggerOnResults(heard("Bread", "Red"));
        settle();

        assertEquals("Bread", main.binding.searchBar.searchEdit.getText().toString());
        tap(main.binding.searchBar.recyclerView, "Bread");
        assertNotNull(item("Bread"));
        // The recognizer goes with the screen.
        SpeechRecognizer used = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // Recreating the screen destroys the recognizer the old one used.
        main.recreate();
        settle();
        assertTrue(shadowOf(used).isDestroyed());
    }

    @Test
    public void theTotalsCardCountsItemsAndSumsPrices() {
        addFromSearch("Milk", "Bread");
        EditItemFragment sheet = openEditSheet("Bread");
        text(sheet, R.id.fieldPrice, "2.5");
        sheet.getView().findViewById(R.id.btnSave).performClick();
        settle();
        // A found product tapped again adds one to its quantity.
        addFromSearch("Bread", "Bread");

        // Position 0 of the list is the summary row; two items are counted.
        View label = main.binding.indexList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.summary_text);
        assertEquals("Shopping list: 2 of 2, 0 left", ((TextView) label).getText().toString());
        // Tapping the summary adds the price totals: Bread has 2 at 2.50 = 5.00, and Milk has no
        // price.
        label.performClick();
        settle();
        label = main.binding.indexList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.summary_text);
        assertEquals("Shopping list: 2 of 2, 0 left\nTotal: 5.00 of 5.00, 0.00 left $",
                ((TextView) label).getText().toString());
    }

    @Test
    public void theCatalogueTakesOneOffAProductOnMyList() {
        // The first tap adds Milk with quantity 0, and the next two add one each, giving 2.
        addFromSearch("Milk", "Milk", "Milk");
        assertEquals(2.0, item("Milk").getLastQuantity(), 0.0);

        // The catalogue tab shows categories in the same list view.
        main.binding.bottomNavigation.setSelectedItemId(R.id.tab_catalog);
        settle();
        assertTrue(onScreen(main.binding.indexList, "Dairy"));
        tapCategory(main.binding.indexList, "Dairy");
        assertTrue(onScreen(main.binding.indexList, "Cheese"));
        // The right action button of Milk's catalogue row takes one off the quantity on My list.
        row(main.binding.indexList, "Milk").findViewById(R.id.button_action_right).performClick();
        settle();

        assertEquals(1.0, item("Milk").getLastQuantity(), 0.0);
    }

    @Test
    public void theEmptyNewRowOfTheSearchPanelIsNamedIntoANewProductOnTheList() {
        main.binding.addFab.performClick();
        settle();
        main.findViewById(R.id.gridbutton).performClick();
        settle();

        // Position 0 of the panel is the empty new row; its card opens a sheet for the name.
        main.binding.searchBar.recyclerView.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.linearLayoutCard).performClick();
        settle();
        // Only a TextEditFragment that has a view is filled in and saved.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TextEditFragment && fragment.getView() != null) {
                text(fragment, R.id.fieldName, "Quinoa");
                fragment.getView().findViewById(R.id.btnSave).performClick();
            }
        }
        settle();

        assertNotNull(main.getRepository().getArticles().getArticleByName("Quinoa"));
        // Index 0 is still the empty new row, and the new product follows it.
        assertEquals("Quinoa", results().get(1));
        assertNotNull(item("Quinoa"));
    }

    // --- rules the jobs rest on ---

    @Test
    public void theSearchPutsTheNewRowOrTheExactNameOnTop() {
        // A product made from a typed name is rated above every other one.
        addFromSearch("Milk chocolate");
        main.binding.addFab.performClick();
        settle();
        main.findViewById(R.id.gridbutton).performClick();
        settle();
        List<String> all = results();
        // The empty new row is first, and the product made from a typed name comes second.
        assertEquals("", all.get(0));
        assertEquals("Milk chocolate", all.get(1));
        // The top row's product has the id AppContext.sentinelTime, the same id the typed-text row
        // gets below.
        assertEquals(AppContext.sentinelTime, ((Product) result(0).getOwner()).getId());

        // The exact name, trimmed and in any case, comes first, and no "new" row is offered.
        type("  MILK ");
        // "  MILK " matches Milk once trimmed and compared ignoring case.
        assertEquals(List.of("Milk", "Milk chocolate"), results());
        // Without an exact name, the typed text is offered as a new product on top.
        type("milk c");
        // The typed text is offered with its first letter raised: "milk c" becomes "Milk c".
        assertEquals(List.of("Milk c", "Milk chocolate"), results());
        assertEquals(AppContext.sentinelTime, ((Product) result(0).getOwner()).getId());
    }

    @Test
    public void aNewItemTakesTheProductQuantityOrOneAndATapAgainAddsOne() {
        addFromSearch("Milk");
        // With the automatic quantity off, a new item starts at 0.
        assertEquals(0.0, item("Milk").getLastQuantity(), 0.0);
        addFromSearch("Milk", "Milk");
        assertEquals(2.0, item("Milk").getLastQuantity(), 0.0);

        // With pref_autoqt on, a new item starts at 1.
        AppContext.Preferences.setBooleanPref(R.string.pref_autoqt, true);
        addFromSearch("Bread");
        assertEquals(1.0, item("Bread").getLastQuantity(), 0.0);
    }

    @Test
    public void theEditSheetRefusesANameAnotherProductOrItemHas() {
        addFromSearch("Milk", "Bread");
        // Milk's item is renamed first, so its own name and its product's name differ.
        rename("Milk", "Oat milk");

        // Another product's name, in any case: refused with a message, nothing saved.
        rename("Oat milk", "BREAD");
        // message reads the refusal and dismisses its dialog, so the next rename can go ahead.
        assertEquals(main.getString(R.string.name_already_exists, "BREAD"), message());
        assertNotNull(item("Oat milk"));
        // Another item's own name.
        rename("Bread", "Oat milk");
        assertEquals(main.getString(R.string.name_already_exists, "Oat milk"), message());
        assertNotNull(item("Bread"));
        // The item's own product name is no clash.
        rename("Oat milk", "MILK");
        // Renaming to its product's name in another case is accepted.
        assertNotNull(item("MILK"));
    }

    @Test
    public void theTotalsShowABeforeTaxLineOnlyWhenTaxChangesTheSum() {
        // Milk is tapped three times (quantity 2) and Bread twice (quantity 1).
        addFromSearch("Milk", "Milk", "Milk", "Bread", "Bread");
        EditItemFragment sheet = openEditSheet("Milk");
        text(sheet, R.id.fieldPrice, "1.25");
        text(sheet, R.id.fieldSalesTax, "8");
        sheet.getView().findViewById(R.id.btnSave).performClick();
        settle();
        sheet = openEditSheet("Bread");
        text(sheet, R.id.fieldPrice, "0.335");
        sheet.getView().findViewById(R.id.btnSave).performClick();
        settle();

        // Milk 2 × 1.25 = 2.50, +8 % = 2.70; Bread 1 × 0.34 (the price is kept to 2 places).
        main.binding.indexList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.summary_text).performClick();
        settle();
        // Milk's 2.50 plus Bread's 0.34 gives 2.84 before tax; with the tax it is 2.70 + 0.34 =
        // 3.04.
        assertEquals("Shopping list: 2 of 2, 0 left\n"
                        + "Total before tax: 2.84 of 2.84, 0.00 left $\n"
                        + "Total: 3.04 of 3.04, 0.00 left $",
                ((TextView) main.binding.indexList.findViewHolderForAdapterPosition(0).itemView
                        .findViewById(R.id.summary_text)).getText().toString());
    }

    @Test
    public void theFirstStartSeedsTheCatalogueOnce() throws Exception {
        List<String> categories = new ArrayList<>();
        // Entries wrap Category owners; part 1 of the name parts is the shown name.
        for (Object entry : main.getRepository().getCategories().getCategories(1)) {
            categories.add(((Category) ((ShoppingItem) entry).getOwner()).getNameParts()[1]);
        }
        // Categories are numbered in the order of their names.
        assertEquals(List.of("Bakery", "Dairy", "Fruit", "Vegetables"), categories);
        Product milk = main.getRepository().getArticles().getArticleByName("Milk");
        assertEquals(main.getRepository().getCategories().findCategoryByName("Dairy").getId(), milk.getCategoryId());
        // The seeded rates differ: 5 for Milk, 4 for Cheese.
        assertEquals(5, milk.getRate());
        assertEquals(4, main.getRepository().getArticles().getArticleByName("Cheese").getRate());
        assertEquals("", milk.getUserUnitName());
        assertEquals(7, main.getRepository().getArticles().countArticles());

        // A second app start through AppStart leaves the counts unchanged, so seeding ran only
        // once.
        MainActivity again = (MainActivity) AppHost.follow(
                org.robolectric.Robolectric.buildActivity(AppStart.class).setup().get());
        assertEquals(7, again.getRepository().getArticles().countArticles());
        assertEquals(4, again.getRepository().getCategories().countCategories());
    }

    // --- helpers: what the user does, and what the app shows or stores ---

    private static Bundle heard(String... words) {
        // Puts the words under the key a recognizer's results use; no words gives an empty list.
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(words)));
        return results;
    }

    private void rename(String name, String newName) {
        EditItemFragment sheet = openEditSheet(name);
        text(sheet, R.id.fieldName, newName);
        sheet.getView().findViewById(R.id.btnSave).performClick();
        settle();
    }

    private static Dialog dialog() {
        // The last dialog in the list of shown dialogs.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        return dialogs.get(dialogs.size() - 1);
    }

    /** The message of the dialog on screen, which is then closed. */
    private static String message() {
        // Searched newest first for a dialog still showing that has an alert message; it returns
        // null when there is none.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            TextView message = dialogs.get(i).findViewById(R.id.alert_message);
            if (dialogs.get(i).isShowing() && message != null) {
                dialogs.get(i).dismiss();
                return message.getText().toString();
            }
        }
        return null;
    }

    private ShoppingItem result(int position) {
        // The raw adapter entry at the position, a ShoppingItem.
        return (ShoppingItem) ((SectionedCardAdapter) main.binding.searchBar.recyclerView.getAdapter()).getItems().get(position);
    }

    /** The product names the search panel lists, in order. */
    private List<String> results() {
        List<String> names = new ArrayList<>();
        for (Object entry : ((SectionedCardAdapter) main.binding.searchBar.recyclerView.getAdapter()).getItems()) {
            // Part 1 of the product's name parts is its shown name; the empty new row gives "".
            names.add(((Product) ((ShoppingItem) entry).getOwner()).getNameParts()[1]);
        }
        return names;
    }

    private void addFromSearch(String... names) {
        // Opens the panel through the add button and the grid button; each name is typed, and its
        // row tapped. A name already on the list gets one more on each tap; back then closes the
        // panel.
        main.binding.addFab.performClick();
        settle();
        main.findViewById(R.id.gridbutton).performClick();
        settle();
        for (String name : names) {
            type(name);
            tap(main.binding.searchBar.recyclerView, name);
        }
        main.onBackPressed();
        settle();
    }

    private EditItemFragment openEditSheet(String name) {
        // A long click selects the row, and the menu button opens the edit sheet for it.
        row(main.binding.indexList, name).findViewById(R.id.linearLayoutCard).performLongClick();
        settle();
        // The edit button of the selection sheet.
        main.binding.menuButton.performClick();
        settle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EditItemFragment) {
                return (EditItemFragment) fragment;
            }
        }
        // Fails the test when no edit sheet was opened.
        throw new AssertionError("no edit sheet");
    }

    /** A tap on a field: it takes the focus, which the device reports as the screen's current one. */
    private void focus(View field) {
        field.requestFocus();
        // Robolectric does not report a requested focus as the activity's current focus, so it is
        // set by hand.
        shadowOf(main).setCurrentFocus(field);
        settle();
    }

    private void type(String text) {
        main.binding.searchBar.searchEdit.setText(text);
        settle();
    }

    private void pickUnit(Fragment sheet, int which) {
        sheet.getView().findViewById(R.id.buttonUnit).performClick();
        ((AlertDialog) dialog()).getListView().performItemClick(null, which, which);
        settle();
    }

    private static void text(Fragment sheet, int id, String text) {
        ((TextView) sheet.getView().findViewById(id)).setText(text);
    }

    /** A finger on the row's name: it reaches the row's card. */
    private void tap(RecyclerView list, String name) {
        // The tap goes to the title, which passes it on to the row's card.
        AppHost.tap(row(list, name).findViewById(R.id.textview_title));
        settle();
    }

    private void tapCategory(RecyclerView list, String name) {
        SectionedCardAdapter adapter = (SectionedCardAdapter) list.getAdapter();
        // Only rows owned by a Category are checked; the matching row must be laid out, or its
        // view holder is null.
        for (int i = 0; i < adapter.getItems().size(); i++) {
            Object owner = ((ShoppingItem) adapter.getItems().get(i)).getOwner();
            if (owner instanceof Category && name.equals(((Category) owner).getNameParts()[1])) {
                AppHost.tap(list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textview_title));
                settle();
                return;
            }
        }
        throw new AssertionError("no category row " + name);
    }

    /** The row of a product, by the item's own name or else the product's. */
    private static View row(RecyclerView list, String name) {
        SectionedCardAdapter adapter = (SectionedCardAdapter) list.getAdapter();
        // Only rows owned by a Product match, by the item's name or the product's; an unbound row
        // gives no view holder.
        for (int i = 0; i < adapter.getItems().size(); i++) {
            ShoppingItem item = (ShoppingItem) adapter.getItems().get(i);
            if (item.getOwner() instanceof Product && (name.equals(item.getNameParts()[1])
                    || name.equals(((Product) item.getOwner()).getNameParts()[1]))) {
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private View title(String name) {
        return row(main.binding.indexList, name).findViewById(R.id.textview_title);
    }

    /** The item of "My list" (list -1) named so, read back through the app's DAO. */
    private ShoppingItem item(String name) {
        // A linear scan by the item's shown name; the first match wins, and null means the item is
        // not on My list.
        for (Object entry : main.getRepository().getItems().getItems(-1, false)) {
            ShoppingItem item = (ShoppingItem) entry;
            if (name.equals(item.getNameParts()[1])) {
                return item;
            }
        }
        return null;
    }

    /** Whether a text of the view is drawn within the screen, not hidden or slid off with its row's layer. */
    private static boolean onScreen(View view, String text) {
        // The text must be shown and have a visible rectangle on screen; a row slid fully off
        // gives false.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view.getGlobalVisibleRect(new Rect());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (onScreen(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Whether no other layer of the screen (the content, the side panels) lies over the view's start. */
    private boolean onTop(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        ViewGroup layers = main.binding.drawerLayout;
        Rect layer = new Rect();
        // The drawer's children are checked from last to first, the order in which the later drawn
        // ones lie on top. The first child whose visible area holds the point 1 px inside the
        // view's top-left corner decides. The result is true only when the view lies inside that
        // child.
        for (int i = layers.getChildCount() - 1; i >= 0; i--) {
            if (layers.getChildAt(i).getGlobalVisibleRect(layer) && layer.contains(at[0] + 1, at[1] + 1)) {
                for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                    if (parent == layers.getChildAt(i)) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /** A finger on the first letters of a text on screen: it reaches whatever lies on top there. */
    private void tapWithFinger(TextView view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The touch lands one text size in from the view's left edge, on the first letters,
        // halfway down.
        float x = at[0] + view.getTextSize();
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View decor = main.getWindow().getDecorView();
        // Down and up are sent 50 ms apart through the decor view, so whatever view lies on top at
        // that point receives them.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** A finger on the middle of a view; what it posts is left to run later. */
    private static void finger(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The events go to the root view, and no settle follows, unlike tapWithFinger.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The list's summary row at the top. */
    private String summary() {
        return ((TextView) main.binding.indexList.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.summary_text)).getText().toString();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Shown TextViews only, depth-first, in the order the views are laid out.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Picks an entry of the popup menu on screen, as a finger on it would. */
    private void clickMenu(String title) {
        // Popup menus are separate windows; the windows are searched newest first, each for its
        // first ListView.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
        for (int w = windows.size() - 1; w >= 0; w--) {
            ListView list = find(windows.get(w), ListView.class);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                Object entry = list.getAdapter().getItem(i);
                if (entry instanceof MenuItem && title.contentEquals(((MenuItem) entry).getTitle())) {
                    // Clicks the matching menu entry, passing its position and its id.
                    list.performItemClick(null, i, list.getAdapter().getItemId(i));
                    settle();
                    return;
                }
            }
        }
        // Fails the test when no popup holds the entry.
        throw new AssertionError("no menu entry " + title);
    }

    private static <T> T find(View view, Class<T> type) {
        // Depth-first; returns the first view of the type, the root included, or null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the app's delayed work and draws frames, so the drawer and list animations end. */
    private void settle() {
        // Two rounds of one second of looper time, each followed by a full draw of the window,
        // then one more second; a draw can start frame work that only the next run of the looper
        // finishes.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View decor = main.getWindow().getDecorView();
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
