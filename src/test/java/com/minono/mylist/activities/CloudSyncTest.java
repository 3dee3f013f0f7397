/*
 * Robolectric tests that drive the list screen (MainActivity) through its sync switch, drawer,
 * toolbar, title menu and dialogs, then check both the local repository and what the cloud
 * database and storage hold. setUp clears the cloud tree and the sign-in, opens AppStart, answers
 * its first choices and follows every screen it starts until the list screen, which it keeps in
 * main. Each test then signs in through AppHost or the Google answer helper, acts on views and
 * reads paths back with AppHost.read. Other devices are simulated by writing directly into the
 * database, and tearDown closes every opened screen before clearing the cloud again.
 */
package com.minono.mylist.activities;

import static com.minono.mylist.AppHost.idle;
import static com.minono.mylist.AppHost.signIn;
import static com.minono.mylist.AppHost.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.cardlist.SectionedCardAdapter;
import app.model.Product;
import app.model.Purchase2;
import app.model.ShoppingItem;
import app.sheets.PurchaseSheet;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.material.internal.NavigationMenuItemView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.minono.mylist.AppHost;
import com.minono.mylist.R;
import com.minono.mylist.objects.ItemListFirebase;
import com.minono.mylist.objects.UserList;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The list screen's cloud jobs: manual sync of the database, shared lists, sign-out, the rate request. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class CloudSyncTest {

    /**
     * Every controller built by open, in opening order, so tearDown can close them all, the newest
     * first.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * The list screen reached at the end of setUp; nearly every helper and test works through its
     * binding and repository.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The providers are set up before anything asks FirebaseDatabase or FirebaseAuth for an
        // instance.
        AppHost.setUpProviders(RuntimeEnvironment.getApplication());
        idle();
        // The whole tree is removed and the user signed out, so no cloud data or account from an
        // earlier test reaches this one; manualSyncBranches relies on starting signed out.
        FirebaseDatabase.getInstance().getReference().removeValue();
        FirebaseAuth.getInstance().signOut();
        // Runs the work the removal and sign-out queued before the first screen opens.
        idle();
        // AppStart's two clicks answer its opening choice and hide its sheet; follow then opens
        // what it started, and the cast fails unless the last screen opened is MainActivity.
        Activity start = open(AppStart.class, null);
        start.findViewById(R.id.option_two).performClick();
        start.findViewById(R.id.hide_bottom_sheet).performClick();
        main = (MainActivity) follow(start);
    }

    /** Screens are closed, so none stays listening to the cloud or the sign-in the next test changes. */
    @After
    public void tearDown() {
        // Pending work runs while the screens still exist, before they are closed.
        idle();
        // Closing from the end of the list closes later screens before the ones that started them.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).close();
        }
        FirebaseDatabase.getInstance().getReference().removeValue();
        FirebaseAuth.getInstance().signOut();
    }

    private Activity open(Class<? extends Activity> type, Intent intent) {
        // setup runs the activity up to resumed and visible attaches its window, so views get
        // sizes for taps and for the drawing in settle.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup().visible();
        opened.add(controller);
        return controller.get();
    }

    /** As AppHost.follow: opens each screen the app starts, from the given one on; returns the last. */
    private Activity follow(Activity activity) throws Exception {
        Intent next;
        // Each started intent is opened with itself as the activity's intent, so its extras reach
        // the new screen; the loop stops once nextStarted returns null and returns the last screen
        // opened, or the given one if none was started.
        while ((next = AppHost.nextStarted(RuntimeEnvironment.getApplication())) != null) {
            activity = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        return activity;
    }

    /** The sync switch in the drawer's header. */
    private void toggleSync() {
        ((CompoundButton) main.binding.navigationView.getHeaderView(0).findViewById(R.id.enable_auto_sync)).performClick();
        idle();
    }

    private static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null once the latest dialog has been dismissed, so a test can tell a message
        // that is gone from a different one.
        return dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString() : null;
    }

    /** Google's sign-in screen, asked for by the app, answers with Ann's account. */
    private void googleAnswersWithAnn() throws Exception {
        // The request the app started for a result must carry code 101 before the answer is
        // delivered to it.
        ShadowActivity.IntentForResult google = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(101, google.requestCode);
        // The account is built from this JSON by GoogleSignInAccount.zab; its token comes from
        // AppHost.idToken for uid u1, which the callers then assert as the signed-in user.
        String account = "{\"id\":\"1\",\"email\":\"ann@example.com\",\"expirationTime\":4102444800,"
                + "\"obfuscatedIdentifier\":\"1\",\"grantedScopes\":[],\"tokenId\":\""
                + AppHost.idToken("u1", "ann@example.com", "Ann") + "\"}";
        // RESULT_OK with the account in the intent is delivered to the list screen as the answer
        // to the started request; idle lets the sign-in that follows finish.
        shadowOf(main).receiveResult(google.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zab(account)));
        idle();
    }

    /** A finger on the middle of the view, sent to its window. */
    private void tap(View view) {
        // Settling after the tap lets animations and posted work triggered by the touch complete
        // before the caller looks.
        AppHost.tap(view);
        settle();
    }

    /** Lets the drawer's slide and the posted work run, drawing the frames they wait for. */
    private void settle() {
        // Three rounds, each advancing the main looper by 500 ms and drawing the decor view into
        // an off-screen bitmap, give 1.5 s of time and three frames; createBitmap throws if the
        // decor view still has zero width or height.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            View decor = main.getWindow().getDecorView();
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** Opens the drawer with its button and taps the entry. */
    private void drawerEntry(int id) {
        // The drawer's entries are child views of the RecyclerView inside the NavigationView, so
        // only entries laid out as children can be found; an entry not laid out ends in the
        // AssertionError.
        tap(main.binding.nextButton);
        RecyclerView entries = (RecyclerView) main.binding.navigationView.getChildAt(0);
        for (int i = 0; i < entries.getChildCount(); i++) {
            View entry = entries.getChildAt(i);
            if (entry instanceof NavigationMenuItemView && ((NavigationMenuItemView) entry).getItemData().getItemId() == id) {
                tap(entry);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + main.getResources().getResourceEntryName(id));
    }

    /** Taps the toolbar's overflow button, then its entry so titled. */
    private void overflowEntry(int title) {
        // The overflow button is found by its class's simple name in the toolbar's view tree; the
        // popup it opens is then searched by the entry's title.
        tap(find(main.findViewById(R.id.menu_toolbar), "OverflowMenuButton"));
        pickInPopup(main.getString(title));
    }

    private static View find(View view, String className) {
        // Depth-first search returning the first view whose class has that simple name, or null
        // when none matches.
        if (view.getClass().getSimpleName().equals(className)) return view;
        // The instanceof test in the loop condition stops the search from descending into views
        // that are not groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), className);
            if (found != null) return found;
        }
        return null;
    }

    private PurchaseSheet purchaseSheet() {
        // Only a sheet still added to the fragment manager counts; with none, null is returned.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PurchaseSheet && f.isAdded()) return (PurchaseSheet) f;
        }
        return null;
    }

    private String accountEntry() {
        // The tests expect this title to read "Sign in" while signed out and "Exit" while signed
        // in.
        return main.binding.navigationView.getMenu().findItem(R.id.nav_account).getTitle().toString();
    }

    /** The rows of one table in a base's data ("<n>:<Table>:<uid>" keys). */
    private static int count(DataSnapshot data, String table) {
        // Keys look like "<n>:<Table>:<uid>", so the part after the first colon names the table:
        // "4:Article:abc" counts toward "Article"; a key with no colon would throw.
        int n = 0;
        for (DataSnapshot row : data.getChildren()) {
            if (row.getKey().split(":")[1].equals(table)) n++;
        }
        return n;
    }

    /** A product's price changed by the account's other device, written as CloudSyncDatabase does. */
    private static void priceSetOnOtherDevice(String base, String row, String price) {
        // One multi-path update writes price, session and time of the row together under the
        // base's data; timeStamp is filled in with the server's time.
        Map<String, Object> change = new HashMap<>();
        change.put("data/" + row + "/lastPrice", price);
        change.put("data/" + row + "/uidSession", "other-device");
        change.put("data/" + row + "/timeStamp", ServerValue.TIMESTAMP);
        FirebaseDatabase.getInstance().getReference().child("bases/u1").child(base).updateChildren(change);
        idle();
    }

    /** What another member's device writes for an item of the list, as CloudListSync does. */
    private static void writeFromOtherDevice(String list, String key, String name, double quantity, boolean bought) {
        // The default editor is u2, a member other than the list's owner u1.
        writeFromOtherDevice("u2", list, key, name, quantity, bought);
    }

    private static void writeFromOtherDevice(String editor, String list, String key, String name, double quantity, boolean bought) {
        // The item goes to lists/<list>/data/<key> and its presence is marked under
        // existsRecs/<key>; tests delete an item by removing that existsRecs entry.
        ItemListFirebase item = new ItemListFirebase();
        item.setName(name);
        item.setQuantity(quantity);
        item.setPurchased(bought);
        item.setEditor(editor);
        item.setUidSession("bobs-session");
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("lists").child(list);
        ref.child("data").child(key).setValue(item);
        ref.child("existsRecs").child(key).child("timestamp").setValue(ServerValue.TIMESTAMP);
        idle();
    }

    /** Whether a text on screen, once the next frames are drawn, holds the given text. */
    private static boolean shows(View view, String text) {
        // The looper advances 500 ms first so updates posted by cloud listeners reach the views
        // before the search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return holds(view, text);
    }

    private static boolean holds(View view, String text) {
        // A matching TextView counts only while shown, so a hidden row gives false just as a
        // missing one does.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view.isShown();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The list's row of the product so named. */
    private static View row(RecyclerView list, String name) {
        // Rows are matched on the adapter's items, not on child views, and the view holder is then
        // looked up at that position.
        SectionedCardAdapter adapter = (SectionedCardAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItems().size(); i++) {
            ShoppingItem item = (ShoppingItem) adapter.getItems().get(i);
            // Items whose owner is not a Product are skipped; the name is compared with the second
            // of the product's name parts.
            if (item.getOwner() instanceof Product && name.equals(((Product) item.getOwner()).getNameParts()[1])) {
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private Purchase2 newList(String name) {
        // The list is written only to the local repository; the tests read its uid afterwards for
        // the cloud records and intent extras.
        Purchase2 list = new Purchase2();
        list.setName(name);
        list.setNameSearch(name.toLowerCase());
        list.setType(0);
        main.repository.getShoppingLists().insertShoppingList(list);
        return list;
    }

    /** The row of the list so named on the lists tab. */
    private View listRow(String name) {
        SectionedCardAdapter adapter = (SectionedCardAdapter) main.binding.mainList.getAdapter();
        for (int i = 0; i < adapter.getItems().size(); i++) {
            Object owner = ((ShoppingItem) adapter.getItems().get(i)).getOwner();
            if (owner instanceof Purchase2 && name.equals(((Purchase2) owner).getNameParts()[1])) {
                return main.binding.mainList.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no list " + name);
    }

    /** Taps the entry of the menu shown last. */
    private static void pickInPopup(String title) {
        // The latest popup window of the application holds the menu; its ListView is found
        // anywhere in the content.
        ListView list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) list.getAdapter().getItem(i);
            // Titles are compared with contentEquals because menu titles are CharSequences; null
            // items are passed over.
            if (item != null && title.contentEquals(item.getTitle())) {
                // The click is sent to the list by position, with no row view and the position as
                // id.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(title + " not in the menu");
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The rate request the service sends comes up on the next start of the list. */
    private AlertDialog rateRequestOnNextStart() throws Exception {
        // The preference makes the next start show the rate request; the list screen is opened
        // again through AppStart, and the latest dialog is taken to be that request.
        AppContext.Preferences.setBooleanPref(R.string.pref_show_rates_dialog, true);
        follow(open(AppStart.class, null));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theDrawersAccountEntrySignsInWithTheReturnedAccountAndOutAfterAsking() throws Exception {
        // Signed out, the account entry reads "Sign in"; after Ann's account comes back it reads
        // "Exit".
        assertEquals("Sign in", accountEntry());
        drawerEntry(R.id.nav_account);
        // Confirming the first dialog starts the Google sign-in request that googleAnswersWithAnn
        // answers.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.positive_button));
        googleAnswersWithAnn();
        assertEquals("u1", FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("Exit", accountEntry());

        // The second use of the entry only asks: the user stays signed in until the dialog is
        // confirmed.
        drawerEntry(R.id.nav_account);
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.positive_button));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Sign in", accountEntry());
    }

    @Test
    public void removeAdsInTheDrawerAndUpgradeInTheToolbarOpenThePurchaseSheetAndNothingIsPaid() {
        signIn("u1", "ann@example.com", "Ann");
        // Both routes, the drawer's remove-ads entry and the toolbar's upgrade entry, must put a
        // PurchaseSheet on screen.
        drawerEntry(R.id.button_remove_ads);
        assertNotNull(purchaseSheet());
        purchaseSheet().dismiss();
        settle();

        overflowEntry(R.string.upgrade_button_text);
        PurchaseSheet sheet = purchaseSheet();
        // The lifetime option is chosen and bought; the user's info record must still show no ad
        // removal afterwards.
        tap(sheet.getView().findViewById(R.id.cb_life));
        tap(sheet.getView().findViewById(R.id.btn_buy));
        // No Play Store here: the purchase never completes, so the ads stay.
        DataSnapshot info = read("users/Info/u1");
        assertFalse(info.child("RemoveADS").exists());
        assertNotEquals(Boolean.TRUE, info.child("SubRemoveADS").getValue());
    }

    @Test
    public void quitInTheDrawerLeavesTheListScreen() {
        drawerEntry(R.id.nav_quit);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theToolbarsSynchroniseUploadsTheLocalDatabase() {
        signIn("u1", "ann@example.com", "Ann");
        // The number of local articles before the sync is what the cloud base must hold
        // afterwards.
        int articles = main.repository.getArticles().countArticles();
        // Shown only while the database is closed and empty: reached through the toolbar's menu.
        ((Toolbar) main.findViewById(R.id.menu_toolbar)).getMenu().performIdentifierAction(R.id.action_sync, 0);
        idle();

        // The base the device uses is kept in the preference, "0" when none is set; its articles
        // are counted in the cloud.
        String base = AppContext.ThemePrefs.getString(R.string.pref_uid_database, "0");
        assertEquals(articles, count(read("bases/u1/" + base + "/data"), "Article"));
    }

    @Test
    public void manualSyncUploadsTheLocalDatabaseAsTheUsersBase() throws Exception {
        signIn("u1", "ann@example.com", "Ann");
        int articles = main.repository.getArticles().countArticles();
        assertTrue(articles > 0);
        // The apple's picture is a photo taken on the device, in place of its bundled icon.
        Files.write(AppContext.getPhotoFile("apple", "jpg").toPath(), new byte[]{1, 2, 3});
        Product apple = main.repository.getArticles().getArticleByName("apple");
        apple.setIconName("apple");
        main.repository.getArticles().update(apple);

        toggleSync();

        String base = AppContext.ThemePrefs.getString(R.string.pref_uid_database, "0");
        // The account's record of its current base sits under a key named by the preference key's
        // string and must equal the device's base id.
        assertEquals(base, read("bases/u1/" + main.getString(R.string.pref_uid_database)).getValue());
        DataSnapshot data = read("bases/u1/" + base + "/data");
        assertEquals(articles, count(data, "Article"));
        assertEquals(main.getString(R.string.sync_reset_done), shownMessage());
        assertEquals("apple.jpg", read("bases/u1/" + base + "/images/apple/fileName").getValue());
        // Listing storage is asynchronous, so idle runs before the result is read; the first file
        // listed must be the apple's photo.
        Task<ListResult> photos = FirebaseStorage.getInstance().getReference().child("user/u1/images").listAll();
        idle();
        assertEquals("apple.jpg", photos.getResult().getItems().get(0).getName());
    }

    @Test
    public void choosingTheCloudCopyReplacesTheLocalDatabase() {
        signIn("u1", "ann@example.com", "Ann");
        toggleSync();
        String cloudBase = AppContext.ThemePrefs.getString(R.string.pref_uid_database, "0");
        int articles = main.repository.getArticles().countArticles();
        // Sync off, then the device's copy drifts from the cloud's.
        toggleSync();
        // After sync is switched off, deleting the apple leaves the device's copy one article
        // short of the cloud's.
        main.repository.getArticles().deleteArticle(main.repository.getArticles().getArticleByName("apple"), null);
        assertEquals(articles - 1, main.repository.getArticles().countArticles());

        toggleSync();
        // Two copies: keep the device's (0) or take the cloud's (1).
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // With differing copies, switching sync on offers exactly two choices; item 1 takes the
        // cloud's copy.
        assertEquals(2, choice.getListView().getAdapter().getCount());
        choice.getListView().performItemClick(null, 1, 1);
        idle();

        // Taking the cloud's copy makes the device use the cloud's base again and restores the
        // deleted apple.
        assertEquals(cloudBase, AppContext.ThemePrefs.getString(R.string.pref_uid_database, "0"));
        assertEquals(articles, main.repository.getArticles().countArticles());
        assertTrue(main.repository.getArticles().getArticleByName("apple") != null);
        assertEquals(main.getString(R.string.sync_import_done), shownMessage());
    }

    @Test
    public void manualSyncBranches() {
        // Signed out: the sign-in offer, nothing sent.
        toggleSync();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.info_title_cloud),
                ((TextView) offer.findViewById(R.id.alert_message)).getText().toString());
        assertEquals(main.getString(R.string.log_in),
                ((TextView) offer.findViewById(R.id.positive_button)).getText().toString());
        offer.findViewById(R.id.negative_button).performClick();
        idle();
        // Declining the sign-in offer leaves no bases node in the cloud at all.
        assertFalse(read("bases").exists());

        // Two copies, and the device's is kept: it becomes a new base the account points to.
        signIn("u1", "ann@example.com", "Ann");
        // The first switch uploads a base, the second turns sync off and the third finds two
        // copies; item 0 keeps the device's.
        toggleSync();
        String first = AppContext.ThemePrefs.getString(R.string.pref_uid_database, "0");
        toggleSync();
        toggleSync();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        String kept = AppContext.ThemePrefs.getString(R.string.pref_uid_database, "0");
        // The kept copy gets a new base id, which the account then points to and which holds as
        // many articles as the device.
        assertNotEquals(first, kept);
        assertEquals(kept, read("bases/u1/" + main.getString(R.string.pref_uid_database)).getValue());
        assertEquals(main.repository.getArticles().countArticles(), count(read("bases/u1/" + kept + "/data"), "Article"));
        assertEquals(main.getString(R.string.sync_reset_done), shownMessage());
    }

    @Test
    public void whileSyncedChangesFromTheAccountsOtherDeviceReachTheLocalDatabase() {
        signIn("u1", "ann@example.com", "Ann");
        toggleSync();
        String base = AppContext.ThemePrefs.getString(R.string.pref_uid_database, "0");
        // The apple's row key is built in the same "<n>:<Table>:<uid>" form that count reads.
        String apple = "4:Article:" + main.repository.getArticles().getArticleByName("apple").getUid();

        // The price written from the other device must reach the local article while sync is on.
        priceSetOnOtherDevice(base, apple, "2.5");
        assertEquals(2.5, main.repository.getArticles().getArticleByName("apple").getLastPrice(), 0);

        // Removing the row's dataUids entry in the cloud deletes the article on the device.
        FirebaseDatabase.getInstance().getReference().child("bases/u1").child(base).child("dataUids").child(apple).removeValue();
        idle();
        assertNull(main.repository.getArticles().getArticleByName("apple"));
    }

    @Test
    public void changesAnotherMemberMakesToMyListReachItThroughTheCloud() {
        signIn("u1", "ann@example.com", "Ann");

        // Lists are addressed as "<owner uid>/<list>", so this is Ann's own list, edited by member
        // u2.
        writeFromOtherDevice("u1/my_list", "k1", "Bread", 2, false);
        ShoppingItem bread = main.repository.getItems().findItemByUidCloud("k1");
        assertEquals(2.0, bread.getLastQuantity(), 0);
        assertFalse(bread.isPurchased());
        assertTrue(shows(main.binding.mainList, "Bread"));

        writeFromOtherDevice("u1/my_list", "k1", "Bread", 3, true);
        bread = main.repository.getItems().findItemByUidCloud("k1");
        assertEquals(3.0, bread.getLastQuantity(), 0);
        assertTrue(bread.isPurchased());

        // Removing the existsRecs entry removes the item from the local repository and from the
        // screen.
        FirebaseDatabase.getInstance().getReference().child("lists/u1/my_list/existsRecs/k1").removeValue();
        idle();
        assertNull(main.repository.getItems().findItemByUidCloud("k1"));
        assertFalse(shows(main.binding.mainList, "Bread"));
    }

    @Test
    public void aListSharedWithMeIsPickedFromTheTitleAndShowsItsItems() {
        // Bob is signed in; the record under users/Info/u2/lists, keyed by Ann's uid, makes her
        // list show as shared with him.
        signIn("u2", "bob@example.com", "Bob");
        // Ann made Bob an editor of her list: the service records it for Bob, and her list has an item.
        UserList ann = new UserList();
        ann.setOwner_name("Ann");
        ann.setOwner_email("ann@example.com");
        FirebaseDatabase.getInstance().getReference().child("users/Info/u2/lists/u1").setValue(ann);
        writeFromOtherDevice("u1/my_list", "k1", "Bread", 2, false);
        // One item Ann added herself: its row notes her as its owner.
        writeFromOtherDevice("u1", "u1/my_list", "k2", "Juice", 1, false);
        // Ann's items are not on Bob's device until he picks her list.
        assertNull(main.repository.getItems().findItemByUidCloud("k1"));

        // The title opens the lists shared with me: Ann, then her list.
        main.binding.statusText.performClick();
        idle();
        pickInPopup("Ann");
        pickInPopup(main.getString(R.string.My_List));

        ShoppingItem bread = main.repository.getItems().findItemByUidCloud("k1");
        assertEquals(2.0, bread.getLastQuantity(), 0);
        assertTrue(shows(main.binding.mainList, "Bread"));
        // Juice was written with editor u1, so its row must show Ann's name.
        assertTrue(shows(row(main.binding.mainList, "Juice"), "Ann"));

        // Bob marks it bought: Ann's list in the cloud has it bought.
        row(main.binding.mainList, "Bread").findViewById(R.id.linearLayoutCard).performClick();
        idle();
        assertTrue(main.repository.getItems().findItemByUidCloud("k1").isPurchased());
        assertEquals(true, read("lists/u1/my_list/data/k1/purchased").getValue());
        assertTrue(read("lists/u1/my_list/existsRecs/k1/timestamp").getValue() instanceof Long);
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void theHeaderNamesTheOwnerAndTheListSharedWithMe() {
        // Before any shared list is chosen the header shows the app's name; afterwards it shows
        // the owner, a line break and the list's name.
        assertTrue(shows(main.binding.statusText, main.getString(R.string.app_name)));
        signIn("u2", "bob@example.com", "Bob");
        UserList ann = new UserList();
        ann.setOwner_name("Ann");
        FirebaseDatabase.getInstance().getReference().child("users/Info/u2/lists/u1").setValue(ann);
        idle();

        tap(main.binding.statusText);
        pickInPopup("Ann");
        pickInPopup(main.getString(R.string.My_List));
        assertTrue(shows(main.binding.statusText, "Ann:\n" + main.getString(R.string.My_List)));
    }

    @Test
    public void myListsInTheTitleMenuLeadsBackFromAListSharedWithMeToMyOwn() {
        signIn("u2", "bob@example.com", "Bob");
        UserList ann = new UserList();
        ann.setOwner_name("Ann");
        ann.setOwner_email("ann@example.com");
        FirebaseDatabase.getInstance().getReference().child("users/Info/u2/lists/u1").setValue(ann);
        writeFromOtherDevice("u1/my_list", "k1", "Bread", 2, false);
        main.binding.statusText.performClick();
        idle();
        pickInPopup("Ann");
        pickInPopup(main.getString(R.string.My_List));
        assertTrue(shows(main.binding.mainList, "Bread"));

        // Picking My lists in the title menu returns Bob to his own list: his new item shows and
        // Ann's item no longer does.
        main.binding.statusText.performClick();
        idle();
        pickInPopup(main.getString(R.string.my_lists));
        writeFromOtherDevice("u2/my_list", "k2", "Milk", 1, false);

        assertTrue(shows(main.binding.mainList, "Milk"));
        assertFalse(shows(main.binding.mainList, "Bread"));
    }

    @Test
    public void withoutTheSharedListsSubscriptionInvitingOnAListPastTheLimitAsksToSubscribe() throws Exception {
        signIn("u1", "ann@example.com", "Ann");
        // Bob has one of Ann's lists already; no shared-lists subscription is known for Ann.
        Purchase2 weekend = newList("Weekend");
        Purchase2 party = newList("Party");
        DatabaseReference bob = FirebaseDatabase.getInstance().getReference().child("users/Info/u1/invited_users/i1");
        bob.child("email").setValue("bob@example.com");
        bob.child("uid").setValue("u2");
        bob.child("availableLists").child(weekend.getUid()).setValue("Weekend");
        idle();

        // The lists tab is selected and the Party row clicked so the invite button acts on Party.
        main.binding.bottomNavigation.setSelectedItemId(R.id.tab_lists);
        idle();
        listRow("Party").findViewById(R.id.linearLayoutCard).performClick();
        idle();
        main.binding.inviteButton.performClick();
        idle();
        assertEquals(main.getString(R.string.label_no_subscription_limit), shownMessage());
        // Without the subscription only the message shows and no screen is started.
        assertNull(AppHost.nextStarted(RuntimeEnvironment.getApplication()));

        // With the subscription (set by the test: billing here stays unpaid) the invite screen opens.
        ShadowDialog.getLatestDialog().dismiss();
        // Setting limited_shared_lists to false in the cloud lifts the limit for Ann.
        FirebaseDatabase.getInstance().getReference().child("users/Info/u1/limited_shared_lists").setValue(false);
        idle();
        main.binding.inviteButton.performClick();
        Intent users = AppHost.nextStarted(RuntimeEnvironment.getApplication());
        assertEquals(UsersActivity.class.getName(), users.getComponent().getClassName());
        // The invite screen receives the list's uid in the "uid_list" extra.
        assertEquals(party.getUid(), users.getStringExtra("uid_list"));
    }

    @Test
    public void aSignInFromTheListScreenStoresTheUsersRateCounters() throws Exception {
        // The avatar offers sign-in; confirming it starts the Google request that
        // googleAnswersWithAnn answers.
        main.binding.avatarImage.performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        idle();
        googleAnswersWithAnn();

        assertEquals("u1", FirebaseAuth.getInstance().getCurrentUser().getUid());
        DataSnapshot counters = read("users/Info/u1/count_rate_events");
        // A fresh sign-in stores the rate counters at zero requests with no refusal sent.
        assertEquals(0L, counters.child("count_rate_requests").getValue());
        assertEquals(false, counters.child("deny_rate_sent_request").getValue());
    }

    @Test
    public void signingOutFromTheDrawerEndsTheSessionAndTheSync() {
        signIn("u1", "ann@example.com", "Ann");
        toggleSync();
        String base = AppContext.ThemePrefs.getString(R.string.pref_uid_database, "0");
        TextView name = main.binding.navigationView.getHeaderView(0).findViewById(R.id.nav_header_name);
        assertEquals("Ann", name.getText().toString());

        // The sign-out entry is triggered through the menu directly, then confirmed in its dialog.
        main.binding.navigationView.getMenu().performIdentifierAction(R.id.nav_signout, 0);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        idle();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(main.getString(R.string.nav_header_guest), name.getText().toString());
        assertEquals(main.getString(R.string.sign_in_title),
                main.binding.navigationView.getMenu().findItem(R.id.nav_account).getTitle().toString());
        // Signing out resets the device's base id to "0" and the session time to 0.
        assertEquals("0", AppContext.ThemePrefs.getString(R.string.pref_uid_database, ""));
        assertEquals(0L, AppContext.ThemePrefs.getLongPref(R.string.session_time, -1L));

        // What the account's other devices change no longer reaches this one.
        String apple = "4:Article:" + main.repository.getArticles().getArticleByName("apple").getUid();
        // Changes to the old base and to Ann's list after sign-out must leave the local price at
        // 0.0 and add no item.
        priceSetOnOtherDevice(base, apple, "9");
        writeFromOtherDevice("u1/my_list", "k1", "Bread", 2, false);
        assertEquals(0.0, main.repository.getArticles().getArticleByName("apple").getLastPrice(), 0);
        assertNull(main.repository.getItems().findItemByUidCloud("k1"));
    }

    @Test
    public void rateRequestAnsweredLaterIsCountedAndFeedbackEndsTheRequests() throws Exception {
        AlertDialog rate = rateRequestOnNextStart();
        assertEquals(main.getString(R.string.toast_rate_app_message),
                ((TextView) rate.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Answering later counts one response, sends no refusal and turns the request off until
        // set again.
        rate.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(1, AppContext.Preferences.getIntPref(R.string.responses_rate, 0));
        assertFalse(AppContext.getInstance().getRateManager().isDenyRateSent());
        assertFalse(AppContext.Preferences.getBooleanPref(R.string.pref_show_rates_dialog, true));

        rate = rateRequestOnNextStart();
        // Refusing counts a second response, sends the refusal and opens the feedback screen.
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, AppContext.Preferences.getIntPref(R.string.responses_rate, 0));
        assertTrue(AppContext.getInstance().getRateManager().isDenyRateSent());
        assertEquals(FeedbackActivity.class.getName(),
                AppHost.nextStarted(RuntimeEnvironment.getApplication()).getComponent().getClassName());
    }
}
