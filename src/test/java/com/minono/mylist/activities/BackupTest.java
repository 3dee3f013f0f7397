/*
 * Exercises backup and restore from MainActivity's navigation drawer under Robolectric. Before
 * each test it reaches MainActivity from the launch screen by choosing the second option and
 * closing the bottom sheet. The tests play the system file picker's part by answering the document
 * request with a file in the app's own files directory. One test checks that the export puts the
 * database and the photos folder into the zip, and that a restore undoes lists and photos changed
 * afterwards. The other checks that a file that is not an archive leaves both untouched. Lists are
 * inserted and looked up through the activity's repository.
 */
package com.minono.mylist.activities;

import static com.minono.mylist.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.model.Purchase2;

import com.minono.mylist.AppHost;
import com.minono.mylist.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Backing the data up into a zip the user picks, and restoring it from one. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private MainActivity main;

    @Before
    public void openMainScreen() throws Exception {
        Activity start = AppHost.launch();
        start.findViewById(R.id.option_two).performClick();
        start.findViewById(R.id.hide_bottom_sheet).performClick();
        // follow returns the activity that the launch screen started next.
        main = (MainActivity) AppHost.follow(start);
    }

    @Test
    public void aBackupOnTheDeviceRestoresTheListsAndPhotosItHeld() throws Exception {
        newList("Weekend");
        // Photos live under files/photos; the backup is expected to carry this folder.
        File photos = new File(main.getFilesDir(), "photos");
        photos.mkdirs();
        writeFile(new File(photos, "weekend.jpg"), "picture");
        File zip = new File(main.getFilesDir(), "backup.zip");

        // The drawer entry shows a choice, and index 1 selects its second line.
        drawerChoice(R.id.nav_backup, 1);
        ShadowActivity.IntentForResult create = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        assertEquals(201, create.requestCode);
        // The suggested name is "mylist_", four digits, five groups of underscore and two digits,
        // then ".zip".
        assertTrue(create.intent.getStringExtra(Intent.EXTRA_TITLE).matches("mylist_\\d{4}(_\\d\\d){5}\\.zip"));
        pickFile(create, zip);

        assertEquals(main.getString(R.string.export_complete), dialogMessage());
        ArrayList<String> entries = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(file.entries())) {
                entries.add(entry.getName());
            }
        }
        // The entry list goes into the failure message so a miss shows what the archive held.
        // Photos are stored by their path relative to the files directory.
        assertTrue(entries.toString(), entries.contains("mydb"));
        assertTrue(entries.toString(), entries.contains("photos/weekend.jpg"));

        // Changes made after the backup are undone by the restore.
        newList("Party");
        // Removed through the repository directly, with null passed as its second argument.
        main.repository.getShoppingLists().deleteShoppingList(list("Weekend"), null);
        new File(photos, "weekend.jpg").delete();
        writeFile(new File(photos, "later.jpg"), "later");

        drawerChoice(R.id.nav_restore, 1);
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.getAction());
        assertEquals(202, open.requestCode);
        pickFile(open, zip);
        // The restore asks for confirmation first; only the positive button starts it, and idle
        // lets it finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        idle();

        assertEquals(main.getString(R.string.archive_imported), dialogMessage());
        assertNotNull(list("Weekend"));
        assertNull(findList("Party"));
        // The deleted photo comes back and the later photo is gone, so the photos folder is
        // replaced rather than merged.
        assertTrue(new File(photos, "weekend.jpg").exists());
        assertFalse(new File(photos, "later.jpg").exists());
    }

    @Test
    public void aFileThatIsNoBackupLeavesTheDataAndPhotosAsTheyWere() throws Exception {
        newList("Weekend");
        File photos = new File(main.getFilesDir(), "photos");
        photos.mkdirs();
        writeFile(new File(photos, "weekend.jpg"), "picture");
        File notZip = new File(main.getFilesDir(), "notes.zip");
        // Text content makes the file invalid as a zip despite its name.
        writeFile(notZip, "not a zip");

        drawerChoice(R.id.nav_restore, 1);
        pickFile(shadowOf(main).getNextStartedActivityForResult(), notZip);
        // Confirmed the same way as a real restore, so an unchanged result comes from reading the
        // file and not from cancelling.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        idle();

        assertNotNull(list("Weekend"));
        assertTrue(new File(photos, "weekend.jpg").exists());
    }

    /** Opens the drawer entry and picks the given line of the choice it shows. */
    private void drawerChoice(int menuId, int which) {
        // Fires the menu item as a tap would, without opening the drawer.
        main.binding.navigationView.getMenu().performIdentifierAction(menuId, 0);
        idle();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position and id are both passed as the chosen index.
        choice.getListView().performItemClick(null, which, which);
        idle();
    }

    /** The system file picker's part: it hands back the chosen file. */
    private void pickFile(ShadowActivity.IntentForResult request, File file) {
        // Delivers RESULT_OK for the original request, with a file URI as the data the picker
        // would return.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the message view of the app's own alert layout, so it works only for dialogs that
        // use that layout.
        return ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString();
    }

    private static void writeFile(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    private void newList(String name) {
        // Only the name and its lower-cased search form are set before the insert.
        Purchase2 list = new Purchase2();
        list.setName(name);
        list.setNameSearch(name.toLowerCase());
        main.repository.getShoppingLists().insertShoppingList(list);
    }

    private Purchase2 findList(String name) {
        for (Object row : main.repository.getShoppingLists().getAllLists()) {
            // Each row is an item whose owner is its list; only the second of the list's name
            // parts is compared.
            Purchase2 list = (Purchase2) ((app.model.ShoppingItem) row).getOwner();
            if (name.equals(list.getNameParts()[1])) {
                return list;
            }
        }
        // null means no list has that name, which the restore test uses to prove a list is gone.
        return null;
    }

    private Purchase2 list(String name) {
        Purchase2 list = findList(name);
        assertNotNull("no list " + name, list);
        return list;
    }
}
