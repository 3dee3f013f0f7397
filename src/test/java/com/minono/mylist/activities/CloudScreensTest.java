/*
 * Runs the signed-in cloud screens under Robolectric against the Firebase database and auth
 * instances: feedback chat, loyalty cards, collaborators, the ad banner and the theme store. Each
 * test checks what a screen writes under user-keyed database paths and what it shows once database
 * changes arrive. setUp and tearDown wipe the database root and sign out around every test. Each
 * activity opened through open is recorded so tearDown can close it; a screen left open would keep
 * listening and react to the next test's writes. Static helpers lay views out at a fixed 480 by
 * 800, search view trees for recyclers or text, and draw barcodes with ZXing in place of the
 * camera.
 */
package com.minono.mylist.activities;

import static com.minono.mylist.AppHost.idle;
import static com.minono.mylist.AppHost.signIn;
import static com.minono.mylist.AppHost.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.data.DataManager;
import app.model.Product;
import app.model.Purchase2;
import app.model.ShoppingItem;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.minono.mylist.AppHost;
import com.minono.mylist.R;
import com.minono.mylist.utils.scanner.BarcodeCaptureActivity;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The screens of a signed-in user's cloud jobs: feedback, cards, collaborators, ads and themes bought. */
@RunWith(RobolectricTestRunner.class)
public class CloudScreensTest {

    /**
     * Controllers of the activities opened in the current test, in the order they were opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        AppHost.setUpProviders(RuntimeEnvironment.getApplication());
        // Whatever the start began for an earlier test's user ends first.
        idle();
        // Clearing the root removes every node an earlier test wrote. Signing out lets each test
        // pick its own user with signIn.
        FirebaseDatabase.getInstance().getReference().removeValue();
        FirebaseAuth.getInstance().signOut();
        idle();
    }

    /** Screens are closed, so none stays listening to the cloud or the sign-in the next test changes. */
    @After
    public void tearDown() {
        idle();
        // Closed newest first, so for example the scanner closes before the cards screen and the
        // cards screen before MainActivity.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).close();
        }
        // Cleared again after the screens close, so nothing written while they shut down carries
        // into the next test.
        FirebaseDatabase.getInstance().getReference().removeValue();
        FirebaseAuth.getInstance().signOut();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Registered before returning, so tearDown closes the activity even when a later assertion
        // fails.
        opened.add(controller);
        return controller.get();
    }

    static void layout(View view) {
        // A RecyclerView creates its row views only after a measure and layout pass. This forces
        // one at exactly 480×800 pixels so getChildAt finds the visible rows; tests call it again
        // after data changes.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    static RecyclerView findRecycler(View view) {
        // Depth-first: returns the first recycler found in child order, or null.
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        // contentEquals compares characters, so a styled CharSequence still matches the plain
        // String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list's row (the recycler's child) that shows the text. */
    private static View rowWith(RecyclerView list, String text) {
        View view = withText(list, text);
        // Rows off screen are not laid out, so one retry is made after scrolling to the last item.
        if (view == null) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            idle();
            layout(list);
            view = withText(list, text);
        }
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** A photo of a card's barcode, as the camera app would return it. */
    static Bitmap barcodePhoto(String code, BarcodeFormat format) throws Exception {
        // A 400×160 matrix: set modules become black pixels, all others white.
        BitMatrix matrix = new MultiFormatWriter().encode(code, format, 400, 160);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /** The add button, the address typed, then OK. */
    private static void invite(UsersActivity users, String typed) {
        users.findViewById(R.id.add_button).performClick();
        idle();
        List<Fragment> shown = users.getSupportFragmentManager().getFragments();
        // The add tap put the input dialog on last, so the newest fragment is taken.
        DialogFragment input = (DialogFragment) shown.get(shown.size() - 1);
        ((EditText) input.getDialog().findViewById(R.id.edit_text)).setText(typed);
        input.getDialog().findViewById(R.id.ok).performClick();
        idle();
    }

    @Test
    public void feedbackIsSentUnderTheUserAndShownInTheChat() {
        signIn("u1", "ann@example.com", "Ann");
        FeedbackActivity feedback = open(FeedbackActivity.class, null);
        idle();

        ((EditText) feedback.findViewById(R.id.msgField)).setText("Please add dark mode");
        feedback.findViewById(R.id.sendButton).performClick();
        idle();

        // Each message is pushed as its own child under feedback/<uid>.
        DataSnapshot sent = read("feedback/u1");
        assertEquals(1, sent.getChildrenCount());
        DataSnapshot message = sent.getChildren().iterator().next();
        assertEquals("Please add dark mode", message.child("text").getValue());
        assertEquals(true, message.child("outbox").getValue());
        assertEquals(true, message.child("sent").getValue());
        assertTrue(message.child("date_time").getValue() instanceof Long);
        // After a send, the field is cleared.
        assertEquals("", ((EditText) feedback.findViewById(R.id.msgField)).getText().toString());

        RecyclerView list = feedback.findViewById(R.id.messageList);
        layout(list);
        assertEquals("Please add dark mode",
                ((TextView) list.getChildAt(0).findViewById(R.id.item_text)).getText().toString());
        // A visible sentHolder marks an outgoing message.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.sentHolder).getVisibility());

        // The developer's answer comes in under the same node and is shown as received.
        DatabaseReference answer = FirebaseDatabase.getInstance().getReference().child("feedback/u1").push();
        Map<String, Object> reply = new HashMap<>();
        reply.put("text", "Coming soon");
        reply.put("inbox", true);
        reply.put("date_time", 1000L);
        // Written straight to the database; the open screen's listener adds it as the second row.
        answer.setValue(reply);
        idle();
        layout(list);
        assertEquals("Coming soon", ((TextView) list.getChildAt(1).findViewById(R.id.item_text)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.sentHolder).getVisibility());
        // Incoming rows hide sentHolder, and the app adds no sent flag to the reply.
        assertFalse(read("feedback/u1/" + answer.getKey() + "/sent").exists());
    }

    @Test
    public void feedbackIsNotSentWhenEmptyOrSignedOut() {
        // Not signed in yet.
        FeedbackActivity feedback = open(FeedbackActivity.class, null);
        idle();
        EditText field = feedback.findViewById(R.id.msgField);

        field.setText("Hello");
        feedback.findViewById(R.id.sendButton).performClick();
        idle();
        assertEquals(feedback.getString(R.string.sign_in_required),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message)).getText().toString());
        // The typed text survives the refusal, and nothing is written.
        assertEquals("Hello", field.getText().toString());
        assertFalse(read("feedback").exists());

        signIn("u1", "ann@example.com", "Ann");
        // Clears the latest dialog, so the null check below proves the empty send showed none.
        ShadowDialog.reset();
        field.setText("");
        // An empty field sends nothing, even when signed in.
        feedback.findViewById(R.id.sendButton).performClick();
        idle();
        assertFalse(read("feedback").exists());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void scannedBarcodeBecomesANamedCard() throws Exception {
        // The cards open from the list screen's cards button.
        Activity start = open(AppStart.class, null);
        start.findViewById(R.id.option_two).performClick();
        start.findViewById(R.id.hide_bottom_sheet).performClick();
        // nextStarted gives the intent AppStart launched, so MainActivity opens as it would in
        // use.
        MainActivity main = open(MainActivity.class, AppHost.nextStarted(RuntimeEnvironment.getApplication()));
        // Signed out, the button asks for a sign-in first.
        main.findViewById(R.id.btnUserLists).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The prompt's title names the feature asked for.
        assertEquals(main.getString(R.string.loyalty_cards), ((TextView) ask.findViewById(R.id.alert_title)).getText().toString());
        ask.dismiss();
        signIn("u1", "ann@example.com", "Ann");
        main.findViewById(R.id.btnUserLists).performClick();
        Intent cardsScreen = AppHost.nextStarted(RuntimeEnvironment.getApplication());
        assertEquals(CardsActivity.class.getName(), cardsScreen.getComponent().getClassName());
        CardsActivity cards = open(CardsActivity.class, cardsScreen);
        idle();

        // The scan tile, then the scanner, which asks the camera app for a picture.
        RecyclerView list = findRecycler(cards.getWindow().getDecorView());
        layout(list);
        // The first tap asks for the camera, which the user allows.
        list.getChildAt(0).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(cards).getLastRequestedPermission().requestedPermissions[0]);
        // Granted on the application's shadow, so the second tap goes on to the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(cards).getNextStartedActivityForResult();
        assertEquals(BarcodeCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Opening the scanner immediately asks the camera app for a picture.
        BarcodeCaptureActivity scanner = open(BarcodeCaptureActivity.class, scan.intent);
        ShadowActivity.IntentForResult camera = shadowOf(scanner).getNextStartedActivityForResult();
        // The bitmap goes in the "data" extra, where the capture intent returns its thumbnail; the
        // scanner decodes it and finishes with its result.
        shadowOf(scanner).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", barcodePhoto("4006381333931", BarcodeFormat.EAN_13)));
        assertTrue(scanner.isFinishing());
        // The scanner's result is handed to the cards screen by hand, as the request's answer.
        shadowOf(cards).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();

        // The name asked for the new card.
        DialogFragment nameDialog = (DialogFragment) cards.getSupportFragmentManager().getFragments().get(0);
        ((EditText) nameDialog.getDialog().findViewById(R.id.fieldName)).setText("Grocer");
        nameDialog.getDialog().findViewById(R.id.btnSave).performClick();
        idle();

        // Cards are stored under cards/<uid>, one child each.
        DataSnapshot stored = read("cards/u1");
        assertEquals(1, stored.getChildrenCount());
        DataSnapshot card = stored.getChildren().iterator().next();
        assertEquals("Grocer", card.child("name").getValue());
        assertEquals("4006381333931", card.child("barcode").getValue());
        assertEquals(32L, card.child("formatBarcode").getValue()); // EAN-13
        // On screen: the card before the scan tile.
        layout(list);
        // Two items: the new card and the scan tile.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Grocer", ((TextView) list.getChildAt(0).findViewById(R.id.card_title_tv)).getText().toString());

        // Shown at the till: the code drawn again, with its number.
        list.getChildAt(0).performClick();
        idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("4006381333931", ((TextView) shown.findViewById(R.id.barcode_number)).getText().toString());
        // The image view is checked only for having a drawable.
        assertNotNull(((ImageView) shown.findViewById(R.id.barcode_image)).getDrawable());
        shown.dismiss();

        // Deleted from its menu.
        list.getChildAt(0).findViewById(R.id.card_menu_iv).performClick();
        idle();
        // Deleting asks for confirmation, and the positive button carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        idle();
        // The database drops a node once its last child is removed, so cards/u1 is gone.
        assertFalse(read("cards/u1").exists());
        layout(list);
        // Only the scan tile is left.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void invitedUserBecomesEditorOfMyListAndIsRevokedByATap() {
        signIn("u1", "ann@example.com", "Ann");
        // As MainActivity opens it with no list chosen: the user's own list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UsersActivity.class)
                .putExtra("uid_list", "my_list").putExtra("id_list", -1L).putExtra("name_list", "my_list");
        UsersActivity users = open(UsersActivity.class, intent);
        idle();

        // Typed with spaces and capitals and without a domain.
        invite(users, " Bob.Smith ");

        DataSnapshot invited = read("users/Info/u1/invited_users");
        assertEquals(1, invited.getChildrenCount());
        DataSnapshot invite = invited.getChildren().iterator().next();
        // Stored trimmed, lower-cased and with a default domain added.
        assertEquals("bob.smith@gmail.com", invite.child("email").getValue());
        RecyclerView list = findRecycler(users.getWindow().getDecorView());
        layout(list);
        assertEquals("bob.smith@gmail.com",
                ((TextView) list.getChildAt(0).findViewById(R.id.textProductCaptionItem)).getText().toString());

        // Bob signs in and accepts: the service fills in his account on the invite.
        invite.getRef().child("uid").setValue("u2");
        invite.getRef().child("name").setValue("Bob");
        invite.getRef().child("token").setValue("t2");
        idle();
        layout(list);
        // Advances the looper's clock three seconds so posted delayed tasks run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The invite just sent turns into an editor of the list by itself.
        assertEquals("editor", read("lists/u1/my_list/members/u2").getValue());
        assertEquals(true, read("users/Info/u1/invited_users/" + invite.getKey() + "/editor").getValue());
        // The editor's row still shows the address and the name.
        layout(list);
        assertTrue(list.getChildAt(0).findViewById(R.id.textProductCaptionItem).isShown());
        assertEquals("Bob", ((TextView) list.getChildAt(0).findViewById(R.id.textNoteItem)).getText().toString());
        assertTrue(list.getChildAt(0).findViewById(R.id.textNoteItem).isShown());

        // Tapping the editor's row revokes access: the membership and the editor flag are removed,
        // but the email stays, so the invite remains.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(read("lists/u1/my_list/members/u2").exists());
        assertFalse(read("users/Info/u1/invited_users/" + invite.getKey() + "/editor").exists());
        assertEquals("bob.smith@gmail.com", read("users/Info/u1/invited_users/" + invite.getKey() + "/email").getValue());
    }

    @Test
    public void invitesAreStoredOnceEachAndCanBeRemoved() {
        signIn("u1", "ann@example.com", "Ann");
        // Opened without extras.
        UsersActivity users = open(UsersActivity.class, null);
        idle();

        // The first two name the same address in different forms. The third is wrapped in
        // parentheses. The fourth holds nothing once the brackets and spaces are stripped.
        invite(users, "Bob.Smith");
        invite(users, "bob.smith@GMAIL.com");
        invite(users, "(Carol@Example.com)");
        invite(users, " [ ] ");
        DataSnapshot invited = read("users/Info/u1/invited_users");
        // Two entries: the duplicate matched after normalising, and the blank input was dropped.
        assertEquals(2, invited.getChildrenCount());
        List<Object> emails = new ArrayList<>();
        for (DataSnapshot entry : invited.getChildren()) emails.add(entry.child("email").getValue());
        assertTrue(emails.contains("bob.smith@gmail.com"));
        assertTrue(emails.contains("carol@example.com"));

        // A pending invite shows as invited; its remove button deletes it.
        RecyclerView list = findRecycler(users.getWindow().getDecorView());
        layout(list);
        // rowWith scrolls once if the row is off screen.
        View bob = rowWith(list, "bob.smith@gmail.com");
        assertTrue(((TextView) bob.findViewById(R.id.textNoteItem)).getText().toString()
                .startsWith(users.getString(R.string.text_user_invited)));
        bob.findViewById(R.id.removeButton).performClick();
        idle();
        assertEquals(1, read("users/Info/u1/invited_users").getChildrenCount());
        layout(list);
        // Removing the invite also removes its row.
        assertEquals(null, withText(list, "bob.smith@gmail.com"));
    }

    @Test
    public void sharingAListWithAnEditorPutsItsItemsInTheCloud() {
        signIn("u1", "ann@example.com", "Ann");
        // A DataManager built on the application reaches the same local data the screen reads.
        DataManager data = new DataManager(RuntimeEnvironment.getApplication());
        Purchase2 weekend = new Purchase2();
        weekend.setName("Weekend");
        weekend.setNameSearch("weekend");
        weekend.setType(0);
        data.getShoppingLists().insertShoppingList(weekend);
        Product product = new Product();
        product.setName("Apple");
        product.setNameSearch("apple");
        data.getArticles().insertArticle(product);
        ShoppingItem apple = new ShoppingItem();
        apple.setOwner(product);
        apple.setName("");
        apple.setFullName("");
        // Set to the list's id, not to a time.
        apple.setTimeStamp(weekend.getId());
        // Quantity 3 is read back from the cloud as 3L.
        apple.setLastQuantity(3);
        data.getItems().insert(apple);
        // Bob, invited before, has signed in.
        DatabaseReference bob = FirebaseDatabase.getInstance().getReference()
                .child("users/Info/u1/invited_users/i1");
        bob.child("email").setValue("bob@example.com");
        bob.child("uid").setValue("u2");
        bob.child("name").setValue("Bob");
        bob.child("token").setValue("t2");
        idle();

        // As MainActivity opens it for the list shown.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UsersActivity.class)
                .putExtra("uid_list", weekend.getUid()).putExtra("id_list", weekend.getId())
                .putExtra("name_list", "Weekend");
        UsersActivity users = open(UsersActivity.class, intent);
        idle();
        RecyclerView list = findRecycler(users.getWindow().getDecorView());
        layout(list);
        // Tapping the invitee's row shares the shown list with them.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The invite's availableLists maps the list uid to its name, and share_list/members holds
        // the invitee's uid.
        assertEquals("Weekend", read("users/Info/u1/invited_users/i1/availableLists/" + weekend.getUid()).getValue());
        assertEquals("u2", read("lists/u1/share_list/members").getValue());
        // Items go under lists/<uid>/<list uid>/data, one child each.
        DataSnapshot items = read("lists/u1/" + weekend.getUid() + "/data");
        assertEquals(1, items.getChildrenCount());
        DataSnapshot shared = items.getChildren().iterator().next();
        assertEquals("Apple", shared.child("name").getValue());
        assertEquals(3L, shared.child("quantity").getValue());
        // Each shared item also gets an existsRecs entry under its key, with a Long timestamp.
        assertTrue(read("lists/u1/" + weekend.getUid() + "/existsRecs/" + shared.getKey() + "/timestamp").getValue() instanceof Long);
    }

    @Test
    public void adsFlagAndOwnedThemesStoredForTheUserAreHonoured() {
        signIn("u1", "ann@example.com", "Ann");
        FeedbackActivity feedback = open(FeedbackActivity.class, null);
        idle();
        ViewGroup banner = feedback.findViewById(R.id.adView);
        // One child in adView means the banner is shown.
        assertEquals(1, banner.getChildCount());

        DatabaseReference info = FirebaseDatabase.getInstance().getReference().child("users/Info/u1");
        // The subscription, then the one-time purchase, each take the banner away while set.
        info.child("SubRemoveADS").setValue(true);
        idle();
        // Each ad flag is toggled back off, showing the banner returns once the flag is false.
        assertEquals(0, banner.getChildCount());
        info.child("SubRemoveADS").setValue(false);
        idle();
        assertEquals(1, banner.getChildCount());
        info.child("RemoveADS").setValue(true);
        idle();
        assertEquals(0, banner.getChildCount());
        info.child("RemoveADS").setValue(false);
        idle();
        assertEquals(1, banner.getChildCount());

        // A bought theme shows as owned in the store; one not bought keeps its price mark.
        info.child("Themes").child(AppContext.sha256(feedback.getResources().getResourceName(R.style.TwitterTheme))).setValue(true);
        info.child("Themes").child(AppContext.sha256(feedback.getResources().getResourceName(R.style.FacebookTheme))).setValue(false);
        // The store is opened as if from MainActivity, passing that activity's canonical name as
        // the origin.
        Intent store = new Intent(RuntimeEnvironment.getApplication(), ThemesActivity.class)
                .putExtra("activity_name_from", MainActivity.class.getCanonicalName());
        ThemesActivity themes = open(ThemesActivity.class, store);
        idle();
        RecyclerView grid = themes.findViewById(R.id.theme_recycler);
        layout(grid);
        // Each theme's card is found by its shown name; card_selected is the view compared.
        assertEquals(View.GONE, rowWith(grid, themes.getString(R.string.theme_twitter)).findViewById(R.id.card_selected).getVisibility());
        assertEquals(View.VISIBLE, rowWith(grid, themes.getString(R.string.theme_facebook)).findViewById(R.id.card_selected).getVisibility());
    }
}
