/*
 * Keeps the app's local lists, categories, articles and photos in step with a per-user Firebase
 * Realtime Database tree and a Firebase Storage folder. start attaches baseListener to the user's
 * base pointer. Depending on the initial mode and what the pointer holds, it uploads local data as
 * a new base, adopts the remote base after wiping local data, restores from an archive, asks the
 * user to choose, or calls beginSync directly. beginSync registers value and child listeners on
 * the base's dataUids, data and images nodes, forwards incoming changes to the DataListener, and
 * moves the stored timestamps forward so later passes skip what was already imported. Image
 * transfers run through Operation records in the local settings table: processUploadQueue starts
 * them in batches, and pendingUploads counts the ones still in flight.
 */
package app.firebase.sync;

import app.data.CloudSyncDatabase;
import app.data.DataManager;
import app.model.Operation;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import app.sheets.MessageDialogBuilder;
import app.ui2.ArchiveManager;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.UploadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.minono.mylist.activities.AppContext;
import com.minono.mylist.activities.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * The context is used to build dialogs and is cast to MainActivity in adoptRemoteBase, so an
 * instance that can reach adoption must be built with that activity.
 */
public class SyncManager {

    /**
     * onSyncActiveChanged gets false from detachListeners, and the current syncing flag after a
     * finished data pass or a cancelled conflict choice.
     */
    public interface StateListener {
        /**
         * Called when a progress dialog closes after a data pass, with the data timestamp read at
         * the start of that pass, not the newly advanced one.
         */
        void onTimestampReset(long demo);

        void onSyncActiveChanged(boolean isActive);
    }

    public interface DataListener {
        /**
         * Receives remote data documents in batches of at most 1000. Intermediate batches carry
         * timestamp 0 and replaceStoredData false. The last batch of a pass that found new
         * documents carries the highest timestamp and true.
         */
        void onDataChanged(ArrayList documents, long timestampDataToImport, boolean replaceStoredData);

        /**
         * Receives keys of data entries that disappeared, either from a dataUids comparison
         * (possibly an empty list) or one at a time from a removed child.
         */
        void onUidsRemoved(ArrayList documents);

        /**
         * Receives the file names of images added by other sessions, with the highest image
         * timestamp seen in that pass.
         */
        void onImagesAdded(ArrayList imagesAdded, long timestamp);

        /**
         * Receives the names whose queued transfer finished. They are delivered in bulk at the
         * start of a queue pass, and only while syncing.
         */
        void onItemsDeleted(ArrayList itemsDeleted);

        /**
         * Receives the file name of an images entry that another session removed from the current
         * base.
         */
        void onImageRemoved(String imageRemoved);

    }

    /**
     * Transfers dispatched in the current batch and not yet finished. Success paths decrement it
     * and start the next pass when it reaches zero or below. Failure listeners only decrement it.
     * processUploadQueue will not start a batch while it is positive.
     */
    private int pendingUploads = 0;

    /**
     * Set by start. When true, the next baseListener callback runs the initialMode decision once,
     * and the flag is then cleared.
     */
    private boolean initialSync;
    /**
     * Mode 0 compares the remote pointer with the stored base uid. Mode 1 uploads local data
     * unconditionally. Mode 2 adopts the remote base, or restores from the archive when the
     * pointer is empty.
     */
    private int initialMode;
    /**
     * Shown by adoptRemoteBase and replaceLocalPhotos. dataListener dismisses it with a success
     * message, and the archive failure path dismisses it with the error. Its cancel button calls
     * reset(true).
     */
    private androidx.appcompat.app.AlertDialog uploadDialog;
    /**
     * Shown by uploadLocalData. dataListener dismisses it with its own message. Its cancel button
     * also calls reset(true).
     */
    private androidx.appcompat.app.AlertDialog downloadDialog;
    private Context context;
    private DataListener dataCallback;
    private StateListener stateCallback;
    /**
     * Set by start. While it is null, processUploadQueue, uploadAndRecord and downloadImage return
     * early.
     */
    private DataManager localDb;
    /**
     * True between beginSync and detachListeners. Listeners forward to dataCallback only while it
     * is set. adoptRemoteBase and uploadLocalData do nothing while it is set.
     */
    private boolean syncing;
    /**
     * Names of finished transfers. They are collected here until a processUploadQueue pass made
     * while syncing reports them and clears the list.
     */
    private ArrayList uploadedNames = new ArrayList();

    public SyncManager(Context context,DataListener dataCallback,StateListener stateCallback) {
        this.context=context;
        this.dataCallback=dataCallback;
        this.stateCallback=stateCallback;
        // Both dialogs share one layout and are not cancelable, so back presses and outside
        // touches do not close them. Only their cancel button or the sync code does.
        uploadDialog = new androidx.appcompat.app.AlertDialog.Builder(context)
                .setView(2131493050)
                .setNegativeButton(android.R.string.cancel, (dia,n)->onUploadCancelled(dia,n))
                .setCancelable(false)
                .create();
        downloadDialog = new androidx.appcompat.app.AlertDialog.Builder(context)
                .setView(2131493050)
                .setNegativeButton(android.R.string.cancel, (dia,n)->onDownloadCancelled(dia,n))
                .setCancelable(false)
                .create();
    }

    /**
     * Inserts or updates the transfer record for a file name. type is the code processUploadQueue
     * switches on, and the extension is set to jpg in both branches. An existing record has its
     * type overwritten instead of a second row being added.
     */
    private void saveImageRecord(String name,int type) {
        Operation op = localDb.getSettings().findByName(name);
        if(op == null) {
            op = new Operation();
            op.setName(name);
            op.setExt("jpg");
            op.setOperation(type);
            localDb.getSettings().insert(op);
        } else {
            op.setExt("jpg");
            op.setOperation(type);
            localDb.getSettings().update(op);
        }
    }

    /**
     * Downloads the stored copy at user/<uid>/images/<name> into the given local file, for a type
     * 2 record. A file with no record counts as finished at once, so the batch can still drain to
     * zero. On success onImageUploaded drops the record.
     */
    private void uploadImage(File file) {
        FirebaseUser u = FirebaseAuth.getInstance().getCurrentUser();
        if(u == null) {
            return;
        }

        final String name = file.getName();
        final Operation op = localDb.getSettings().findByName(name);
        if(op == null) {
            if(--pendingUploads <= 0){
                processUploadQueue(MAX_UPLOADS_AT_TIME);
            }
            return;
        }

        FirebaseStorage.getInstance().getReference()
                .child("user/" + u.getUid() + "/images/" + name)
                .getFile(file).addOnSuccessListener((OnSuccessListener<com.google.firebase.storage.FileDownloadTask.TaskSnapshot>) result->onImageUploaded(op,result))
                .addOnFailureListener(e->pendingUploads--);
    }

    /**
     * Moves the photos folder aside to temp and closes the database before the archive download
     * replaces them. On success the parked files are deleted, the database is reloaded and local
     * data is pushed as a new base. On failure temp is renamed back to photos, the database is
     * reloaded and the error is shown.
     */
    private void replaceLocalPhotos() {
        if(!uploadDialog.isShowing()) {
            uploadDialog.show();
        }
        File photosDir = new File(AppContext.getInstance().getFilesDir() + "/photos");
        File tempDir = new File(AppContext.getInstance().getFilesDir() + "/temp");
        photosDir.renameTo(tempDir);
        // The database stays closed until one of the callbacks reloads it. processUploadQueue and
        // the record-delete paths check isOpen before they touch it.
        localDb.close();
        new ArchiveManager().downloadArchive(new ArchiveManager.DownloadCallback() {
            @Override
            public void onDone() {
                File temp = new File(AppContext.getInstance().getFilesDir() + "/temp");
                // listFiles returns null when the folder is missing or unreadable, hence the
                // guard. Only the files directly inside temp are deleted; the folder itself is
                // left in place.
                File[] files = temp.listFiles();
                if(files != null) {
                    for(File fil : files) {
                        fil.delete();
                    }
                }
                localDb.reload();
                // Runs only after reload. uploadLocalData reads every table, so it needs the
                // database reopened with the archive contents.
                uploadLocalData();
            }
            @Override
            public void onFailure(Exception e) {
                File photosDir = new File(AppContext.getInstance().getFilesDir() + "/photos");
                File tempDir = new File(AppContext.getInstance().getFilesDir() + "/temp");
                tempDir.renameTo(photosDir);
                localDb.reload();
                if(uploadDialog.isShowing()){
                    uploadDialog.dismiss();
                }
                new MessageDialogBuilder(context, 2131951934)
                        .setMessage(e.getMessage())
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }

    private void onUploadCancelled(DialogInterface diagInt,int whichButton){
        reset(true);
    }

    private void onDownloadCancelled(DialogInterface diagInt,int whichButton){
        reset(true);
    }

    /**
     * The index follows the item order built in showConflictDialog. Item 0 keeps local data and
     * uploads it as a new base. Item 1 discards local data and adopts baseUid.
     */
    private void onChoiceSelected(String baseUid,DialogInterface diagInt,int itemIndex){
        switch(itemIndex){
            case 0:
                uploadLocalData();
                break;
            case 1:
                adoptRemoteBase(baseUid);
                break;
        }
    }

    /**
     * Only reports the current syncing flag. No listener is attached or removed, and no setting is
     * changed.
     */
    private void onChoiceCancelled(DialogInterface diagInt,int whichButton){
        if(stateCallback != null) {
            stateCallback.onSyncActiveChanged(syncing);
        }
    }

    /**
     * Runs when the listing of user/<uid>/images arrives. A remote file whose photo-file name is
     * not among the names gathered from local data is recorded as type 1, which processUploadQueue
     * turns into a remote delete.
     */
    private void queueMissingImages(ArrayList names,ListResult listResult){
        for(com.google.firebase.storage.StorageReference item : listResult.getItems()){
            File file = AppContext.getPhotoFile(item.getName(),null);
            if(names.indexOf(file.getName()) == -1) {
                saveImageRecord(file.getName(),1);
            }
        }
        // processUploadQueue returns while pendingUploads is positive. These new records therefore
        // wait until the batch already in flight has drained.
        processUploadQueue(MAX_UPLOADS_AT_TIME);
    }

    /**
     * Success handler of the getFile download. The name is queued for the next onItemsDeleted
     * report. The record is removed only while the database is open, because replaceLocalPhotos
     * may have closed it.
     */
    private void onImageUploaded(Operation op,com.google.firebase.storage.FileDownloadTask.TaskSnapshot result){
        uploadedNames.add(op.getName());
        if(localDb.getDatabase().isOpen()) {
            localDb.getSettings().delete(op);
        }
        // The transfer that brings the count to zero or below starts the next batch. The <= also
        // covers a count that reset has already set to 0 before this decrement.
        if(--pendingUploads <= 0) {
            processUploadQueue(MAX_UPLOADS_AT_TIME);
        }
    }

    /**
     * Runs once the local data has reached the new base. Only then is the user's pointer moved to
     * it, and baseListener sees that change.
     */
    private void onSessionPushed(String baseUid,Object r){
        writeBaseUid(baseUid);
    }

    /**
     * Success handler of the remote file delete. Besides dropping the record and advancing the
     * queue, it clears the matching entry under the stored base's images node, keyed by the name
     * with its extension removed. Example: name photo.jpg with ext jpg clears images/photo.
     */
    private void onImageUploadedToDb(Operation op,FirebaseUser u,String name,String ext,Void r){
        if(localDb.getDatabase().isOpen()){
            localDb.getSettings().delete(op);
        }
        if(--pendingUploads <= 0) {
            processUploadQueue(MAX_UPLOADS_AT_TIME);
        }

        final String uidLocalBase = AppContext.ThemePrefs.getString(2131886667,"");
        // When no base uid is stored, the images entry is left as it is.
        if(!uidLocalBase.isEmpty()) {
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference()
                    .child("bases")
                    .child(u.getUid())
                    .child(uidLocalBase)
                    .child("images")
                    .child(name.replace("." + ext,""))
                    .setValue(null);
        }
    }

    /**
     * Deletes the stored copy at user/<uid>/images/<name>, for a type 1 record. ext is used only
     * to build the images entry key in onImageUploadedToDb.
     */
    private void downloadImage(File file,String ext){
        FirebaseUser u = FirebaseAuth.getInstance().getCurrentUser();
        if(localDb == null || u == null) {
            return;
        }

        final String name = file.getName();
        final Operation op = localDb.getSettings().findByName(name);
        // A name with no record still counts against the batch, so pendingUploads can reach zero
        // and the queue keeps moving.
        if(op == null) {
            if(--pendingUploads <= 0) {
                processUploadQueue(MAX_UPLOADS_AT_TIME);
            }
            return;
        }

        FirebaseStorage.getInstance().getReference()
                .child("user/" + u.getUid() + "/images/" + name)
                .delete()
                .addOnSuccessListener(v->onImageUploadedToDb(op,u,name,ext,v))
                .addOnFailureListener(e->pendingUploads--);
    }

    /**
     * Writes baseUid to the pointer node, which is named by the same string resource that start
     * listens on, not by the stored base uid.
     */
    private void writeBaseUid(String baseUid){
        FirebaseUser u = FirebaseAuth.getInstance().getCurrentUser();
        if(u == null) {
            return;
        }

        com.google.firebase.database.FirebaseDatabase.getInstance().getReference()
                .child("bases")
                .child(u.getUid())
                .child(AppContext.getInstance().getString(2131886667))
                .setValue(baseUid);
    }

    /**
     * Builds two list items. Each is a plain first line followed by a second line in holo red. The
     * span starts at the length minus the second part's length, so only the text after the newline
     * is colored.
     */
    private void showConflictDialog(String baseUid){
        SpannableStringBuilder altext1 = new SpannableStringBuilder();
        altext1.append(AppContext.getInstance().getString(2131886262));
        altext1.append("\n");
        String part1 = AppContext.getInstance().getString(2131886263);
        altext1.append(part1);
        altext1.setSpan(
                new ForegroundColorSpan(AppContext.getInstance().getResources().getColor(android.R.color.holo_red_dark)),
                altext1.length() - part1.length(),
                altext1.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder altext2 = new SpannableStringBuilder();
        altext2.append(AppContext.getInstance().getString(2131886303));
        altext2.append("\n");
        String part2 = AppContext.getInstance().getString(2131886304);
        altext2.append(part2);
        altext2.setSpan(
                new ForegroundColorSpan(AppContext.getInstance().getResources().getColor(android.R.color.holo_red_dark)),
                altext2.length() - part2.length(),
                altext2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        CharSequence[] items = {altext1,altext2};
        // Tapping an item passes its index to onChoiceSelected. The cancel button goes to
        // onChoiceCancelled and leaves the conflict unresolved.
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(context)
                .setItems(items,(dia,n)->onChoiceSelected(baseUid,dia,n))
                .setNegativeButton(android.R.string.cancel,(dia,n)->onChoiceCancelled(dia,n))
                .create();
        ListView view = dialog.getListView();
        view.setDivider(new ColorDrawable(Color.GRAY));
        view.setDividerHeight(2);
        dialog.show();
    }

    /**
     * Replaces local data with the remote base baseUid. Both import timestamps are set to 0 and
     * the stored base uid is switched, so beginSync's queries start at 1 and deliver the whole
     * remote base. Articles, categories, lists, photo files and MainActivity's item lists are
     * cleared first.
     */
    private void adoptRemoteBase(String baseUid){
        // Ignored while syncing. beginSync would return at that point anyway, without moving its
        // listeners to the new uid.
        if(syncing)return;
        if(!uploadDialog.isShowing()) {
            uploadDialog.show();
        }

        AppContext.ThemePrefs.putLong(2131886653,0);
        AppContext.ThemePrefs.putLong(2131886654,0);
        AppContext.ThemePrefs.putString(2131886667,baseUid);
        localDb.getArticles().deleteAllArticles(null);
        localDb.getCategories().clearAllCategories();
        localDb.getShoppingLists().deleteAllLists(null);
        File photosDir = new File(AppContext.getInstance().getFilesDir() + "/photos");
        File[] files = photosDir.listFiles();
        if(files != null) {
            for(File fil : files) {
                fil.delete();
            }
        }
        ((MainActivity)context).selectedItems.clear();
        ((MainActivity)context).items.clear();
        // beginSync reads the stored base uid, so the putString above must come before this call.
        beginSync();
    }

    /**
     * Publishes the local database as a new base under a random UUID. Timestamps are reset to 0,
     * every table's rows are gathered into one map, photos named by iconName values are queued as
     * type 0, and the map is written with updateChildren. The pointer moves to the new uid only
     * after that write succeeds.
     */
    private void uploadLocalData(){
        if(syncing)return;
        if(!downloadDialog.isShowing()) {
            downloadDialog.show();
        }

        FirebaseUser u = FirebaseAuth.getInstance().getCurrentUser();
        String newUidBase = UUID.randomUUID().toString();
        AppContext.ThemePrefs.putLong(2131886653,0);
        AppContext.ThemePrefs.putLong(2131886654,0);
        // Stored before the remote write finishes, so the listeners' uidDataBase filters already
        // compare against the new uid.
        AppContext.ThemePrefs.putString(2131886667,newUidBase);

        CloudSyncDatabase db = localDb.getDatabase();
        // Every collectRows call fills this one map, and its keys are passed to updateChildren as
        // child paths, so all tables go out in one combined update.
        final Map map = new HashMap();
        Cursor cursor;

        cursor = db.query("SELECT * FROM NameLocale ",null);
        db.collectRows(cursor,"NameLocale",map);
        cursor.close();

        cursor = db.query("SELECT c.*, nl.uid uidNameLocale FROM Category c, NameLocale nl WHERE c.idNameLocale = nl._id ",null);
        db.collectRows(cursor,"Category",map);
        cursor.close();

        //<!-- Get the articles -->
        cursor = db.query("SELECT nl.uid uidNameLocale, c.uid uidCategory, a.* FROM Article a, Category c, NameLocale nl WHERE a.idNameLocale = nl._id AND a.idCategory = c._id ",null);
        // Articles are gathered in two passes. This join matches only articles that have a
        // category row; the next query covers idCategory 0 and sends 0 as uidCategory.
        db.collectRows(cursor,"Article",map);
        cursor.close();

        //<!-- Get the articles which are not in a category (uncategorized) -->
        cursor = db.query("SELECT nl.uid uidNameLocale, 0 uidCategory, a.* FROM Article a, NameLocale nl WHERE a.idNameLocale = nl._id AND a.idCategory = 0 ",null);
        db.collectRows(cursor,"Article",map);
        cursor.close();

        //<!-- Get the relations between article and rating -->
        cursor = db.query("SELECT a.uid uidArticle, ra.* FROM RateArticle ra, Article a WHERE ra.idArticle = a._id ",null);
        db.collectRows(cursor,"RateArticle",map);
        cursor.close();

        cursor = db.query("SELECT * FROM RecipeLocale ",null);
        db.collectRows(cursor,"RecipeLocale",map);
        cursor.close();

        //<!-- Get the shopping lists -->
        cursor = db.query("SELECT sl.*, rl.uid uidRecipeLocale, nl.uid uidNameLocale FROM ShoppingList sl, NameLocale nl, RecipeLocale rl WHERE sl.idNameLocale = nl._id AND sl.idRecipeLocale = rl._id ",null);
        // The inner joins need both a NameLocale row and a RecipeLocale row, so a list without a
        // matching recipe row is not gathered.
        db.collectRows(cursor,"ShoppingList",map);
        cursor.close();

        //<!-- Get the shopping lists details -->
        cursor = db.query(
                "SELECT a.uid uidArticle, i.*, "
                        + "ifNull(ow.uidOwnerShoppingList, 0) uidOwnerShoppingList, "
                        + "ifNull(ow1.uidShoppingList, 0) uidShoppingList "
                        + "FROM ItemShoppingList i, Article a "

                        + "LEFT JOIN "
                        + "( "
                        + "     SELECT i._id, sl2.uid uidShoppingList "
                        + "     FROM ItemShoppingList i, ShoppingList sl2 "
                        + "     WHERE i.idShoppingList = sl2._id "
                        + "     ) ow1 "
                        + "     ON i._id = ow1._id "

                        + "LEFT JOIN "
                        + "( "
                        + "     SELECT i._id, sl1.uid uidOwnerShoppingList "
                        + "     FROM ItemShoppingList i, ShoppingList sl1 "
                        + "     WHERE i.idOwnerShoppingList = sl1._id "
                        + "     UNION ALL "
                        + "     SELECT i._id, -1 uidOwnerShoppingList "
                        + "     FROM ItemShoppingList i "
                        + "     WHERE i.idOwnerShoppingList = -1 "
                        + "     ) ow "
                        + "     ON i._id = ow._id "

                        + "WHERE i.idShoppingList > 0 "
                        + "AND i.idArticle = a._id",
                null);
        // The query above keeps items with idShoppingList above 0 and resolves both list
        // references to uids through left joins. A missing list becomes 0, and an
        // idOwnerShoppingList of -1 is passed through as -1 by the UNION ALL branch.
        db.collectRows(cursor,"ItemShoppingList",map);
        cursor.close();

        cursor = db.query("SELECT * FROM User ",null);
        db.collectRows(cursor,"User",map);
        cursor.close();

        // The photo names referenced by local data. The listing callback uses them to tell which
        // remote images are still in use.
        final ArrayList names = new ArrayList();
        Iterator<Map.Entry> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = iterator.next();
            // An entry counts as a photo only when its key contains iconName and its value does
            // not contain icon. Each such value is mapped to its jpg photo file and recorded as
            // type 0.
            if(((String) entry.getKey()).contains("iconName") && !String.valueOf(entry.getValue()).contains("icon")) {
                File file = AppContext.getPhotoFile(String.valueOf(entry.getValue()),"jpg");
                names.add(file.getName());
                saveImageRecord(file.getName(),0);
            }
        }

        // The listing completes asynchronously. Remote images missing from names become type 1
        // records, and a queue pass is started once they are saved.
        FirebaseStorage.getInstance().getReference()
                .child("user/" + u.getUid() + "/images")
                .listAll()
                .addOnSuccessListener(listResult->queueMissingImages(names,listResult));

        // Starts the first batch with the type 0 records saved above. The remote listing may add
        // type 1 records later.
        processUploadQueue(MAX_UPLOADS_AT_TIME);

        // An empty map skips the write, and the pointer is then not moved either, because
        // onSessionPushed runs only on success.
        if(map.size() > 0) {
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference()
                    .child("bases")
                    .child(u.getUid())
                    .child(newUidBase)
                    .updateChildren(map)
                    .addOnSuccessListener(v->onSessionPushed(newUidBase,v));
        }
    }

    /**
     * Listens on the user's base pointer. Read errors reach an empty onCancelled and are ignored.
     */
    private ValueEventListener baseListener = new ValueEventListener(){
        @Override
        public void onCancelled(DatabaseError error1) {
        }

        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot docSnapshot) {
            // With no stored base uid this reads 0, which matches only a pointer holding that same
            // text.
            String uidBase = AppContext.ThemePrefs.getString(2131886667, "0");

            // initialSync is cleared first, so later changes go to the else branch. There a
            // matching uid starts syncing and anything else falls back to detachListeners.
            if (initialSync && localDb != null) {
                initialSync = false;
                // Mode 0 example: an empty pointer uploads local data. A pointer X while the
                // stored uid is Y opens the conflict dialog. A pointer equal to the stored uid
                // goes straight to beginSync.
                switch (initialMode) {
                    case 2:
                        if (docSnapshot.getValue() == null) {
                            // Mode 2 with an empty pointer restores from the archive, and that
                            // path then uploads local data as a new base.
                            replaceLocalPhotos();
                        } else {
                            adoptRemoteBase(docSnapshot.getValue(String.class));
                        }
                        break;
                    case 1:
                        uploadLocalData();
                        break;
                    case 0:
                        if (docSnapshot.getValue() == null) {
                            uploadLocalData();
                        } else if (!docSnapshot.getValue(String.class).equals(uidBase)) {
                            showConflictDialog(docSnapshot.getValue(String.class));
                        } else {
                            beginSync();
                        }
                        break;
                }
            } else {
                // beginSync returns at once while syncing, so a pointer that still matches does
                // not register the listeners twice.
                if (docSnapshot.getValue() != null && docSnapshot.getValue(String.class).equals(uidBase)) {
                    beginSync();
                } else {
                    detachListeners();
                }
            }
        }
    };

    /**
     * Keys seen in the last dataUids snapshot. beginSync sets it to null, so the first snapshot
     * only records a baseline and reports nothing.
     */
    private ArrayList knownUids;
    private ValueEventListener dataUidsListener = new ValueEventListener(){
        @Override
        public void onCancelled(DatabaseError error1) {
        }

        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot docList) {

            ArrayList dataUids = new ArrayList();

            //Get all the existing uids
            for (com.google.firebase.database.DataSnapshot docSnapshot : docList.getChildren()) {
                dataUids.add(docSnapshot.getKey());
            }

            //If we have an array, we can compare uids
            if(knownUids != null) {
                //Deleted uids
                ArrayList deletedUids = new ArrayList();
                Iterator<String> iterator = knownUids.iterator();
                while(iterator.hasNext()) {
                    String current = iterator.next();
                    // Example: known [a, b, c] and new [a, c, d] report [b]; added keys are not
                    // reported. The callback gets the list even when it is empty, and it does not
                    // check syncing.
                    if(dataUids.indexOf(current) == -1) {
                        deletedUids.add(current);
                    }
                }

                //Notify the client of the deleted uids
                if(dataCallback != null) {
                    dataCallback.onUidsRemoved(deletedUids);
                }
            }

            //Set the array to the actually known uids
            knownUids = dataUids;
        }
    };

    /**
     * Imports data documents of the stored base from the timestamp query and finishes the progress
     * dialogs once a pass is done.
     */
    private ValueEventListener dataListener = new ValueEventListener(){
        @Override
        public void onCancelled(DatabaseError error1) {
        }

        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot docList) {
            long timeStampDataToImport = AppContext.ThemePrefs.getLong(2131886653, 0);
            ArrayList itemsToImport = new ArrayList();
            // A full batch is flushed when the next document arrives. Example: 2500 new documents
            // give batches of 1000 and 1000, then a final 500 with the top timestamp. When not
            // syncing, the full batches are cleared without delivery.
            final int MAX_RECORDS_AT_TIME = 1000;
            // Example: stored 500, one document at 600 from another session and one at 700 from
            // this session give 600 as the new timestamp.
            long newTimeStampDataToImport = 0;

            //Get all the existing documents
            for (com.google.firebase.database.DataSnapshot document : docList.getChildren()) {
                //Pack the previous documents
                if(itemsToImport.size() >= MAX_RECORDS_AT_TIME) {
                    if (syncing && dataCallback != null) {
                        dataCallback.onDataChanged(itemsToImport, 0, false);
                    }
                    itemsToImport.clear();
                }

                //Check if this row belongs to the current database
                if (!document.child("uidDataBase").exists() || !document.child("uidDataBase").getValue(String.class).equals(AppContext.ThemePrefs.getString(2131886667, "0"))) {
                    // A document from another base ends the whole pass. Nothing more is delivered,
                    // the timestamp does not move and the dialogs stay open.
                    return;
                }

                //If we have already processed this document, no need to process again, continue
                if (timeStampDataToImport > (long) (document.child("timeStamp").getValue(Long.class))) {
                    // Documents older than the stored timestamp are skipped. With the query
                    // starting one past that timestamp, they normally do not arrive at all.
                    continue;
                }

                //If this is of the same session that we are using, no need to process again, continue
                if (document.child("uidSession").exists() && document.child("uidSession").getValue(String.class).equals(localDb.getDatabase().getSessionId())) {
                    // Own-session documents are skipped before the maximum is taken, so they do
                    // not move the data timestamp. The images listener does the opposite.
                    continue;
                }

                //Update timeStamp to import
                newTimeStampDataToImport = Math.max(newTimeStampDataToImport, (long)(document.child("timeStamp").getValue(Long.class)));

                //Pack the current document
                itemsToImport.add(document);

            }

            //Deliver the remaining documents and finish the synchronization
            if (syncing && dataCallback != null) {
                // The timestamp moves only when a document from another session was found.
                // resetDataTimestamp then re-attaches this listener from that value plus one.
                if(newTimeStampDataToImport > 0) {
                    //Pack the last documents
                    dataCallback.onDataChanged(itemsToImport, newTimeStampDataToImport, true);
                    itemsToImport.clear();

                    //Move baseline time to detect the next update
                    resetDataTimestamp(newTimeStampDataToImport);
                }

                // Whichever progress dialog is open is closed with its own message. The value
                // passed on is the timestamp read at the start of the pass.
                if(uploadDialog.isShowing()) {
                    uploadDialog.dismiss();
                    if(stateCallback != null) {
                        stateCallback.onTimestampReset(timeStampDataToImport);
                    }
                    new MessageDialogBuilder(context, 2131951934)
                            .setMessage(2131886302)
                            .setPositiveButton(android.R.string.ok, null).show();
                }

                if(downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                    if(stateCallback != null) {
                        stateCallback.onTimestampReset(timeStampDataToImport);
                    }
                    new MessageDialogBuilder(context, 2131951934)
                            .setMessage(2131886261)
                            .setPositiveButton(android.R.string.ok, null).show();
                }

                if(stateCallback != null) {
                    stateCallback.onSyncActiveChanged(syncing);
                }
            }
        }
    };

    /**
     * Only removals are handled here; added and changed documents reach the client through
     * dataListener.
     */
    private ChildEventListener dataChildListener = new ChildEventListener() {
        @Override
        public void onCancelled(DatabaseError error) {
        }
        @Override
        public void onChildAdded(com.google.firebase.database.DataSnapshot snapshot, String s) {
        }
        @Override
        public void onChildChanged(com.google.firebase.database.DataSnapshot snapshot, String s) {
        }
        @Override
        public void onChildMoved(com.google.firebase.database.DataSnapshot snapshot, String s) {
        }
        @Override
        public void onChildRemoved(com.google.firebase.database.DataSnapshot document) {
            //Check if this row belongs to the current database
            if (!document.child("uidDataBase").exists() || !document.child("uidDataBase").getValue(String.class).equals(AppContext.ThemePrefs.getString(2131886667, "0"))) {
                return;
            }

            //If this was removed by this session, no need to process it
            if (document.child("uidSession").exists() && document.child("uidSession").getValue(String.class).equals(localDb.getDatabase().getSessionId())) {
                return;
            }
            // Each removal is reported on its own, as a list with a single key.
            ArrayList docsRemoved = new ArrayList();
            docsRemoved.add(document.getKey());
            if (syncing && dataCallback != null) {
                dataCallback.onUidsRemoved(docsRemoved);
            }
        }
    };

    /**
     * Reports images that other sessions added to the stored base, from the images timestamp
     * query.
     */
    private ValueEventListener imagesListener = new ValueEventListener(){
        @Override
        public void onCancelled(DatabaseError error) {
        }

        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot docList) {
            long timeStampImagesToImport = AppContext.ThemePrefs.getLong(2131886654,0);
            long timeStampImagesToImport2 = 0;
            ArrayList names = new ArrayList();

            //Get all the existing documents
            for (com.google.firebase.database.DataSnapshot document : docList.getChildren()) {
                //Check if this row belongs to the current database
                if (!document.child("uidDataBase").exists() || !document.child("uidDataBase").getValue(String.class).equals(AppContext.ThemePrefs.getString(2131886667, "0"))) {
                    return;
                }

                //If we have already processed this document, no need to process again, continue
                if (timeStampImagesToImport > (long) (document.child("timeStamp").getValue(Long.class))) {
                    continue;
                }

                //Update timeStamp to import
                timeStampImagesToImport2 = Math.max(timeStampImagesToImport2, (long)(document.child("timeStamp").getValue(Long.class)));

                //If we have added this document, no need to process again, continue
                if (document.child("uidSession").exists() && document.child("uidSession").getValue(String.class).equals(localDb.getDatabase().getSessionId())) {
                    // Here the maximum is taken before the own-session check, so this session's
                    // images move the timestamp without being reported. Example: stored 100, an
                    // own image at 150 and another session's at 120 report only the 120 one, with
                    // timestamp 150.
                    continue;
                }

                names.add(document.child("fileName").getValue(String.class));
            }

            //Notify the client of the added images
            if (syncing && dataCallback != null) {
                // Nothing moves unless at least one name is reported. A pass that sees only this
                // session's images leaves the stored timestamp as it was.
                if(names.size() > 0) {
                    dataCallback.onImagesAdded(names, timeStampImagesToImport2);
                    resetImagesTimestamp(timeStampImagesToImport2);
                }
            }
        }
    };

    private ChildEventListener imagesChildListener = new ChildEventListener() {
        @Override
        public void onCancelled(DatabaseError error) {
        }
        @Override
        public void onChildAdded(com.google.firebase.database.DataSnapshot snapshot, String s) {
        }
        @Override
        public void onChildChanged(com.google.firebase.database.DataSnapshot snapshot, String s) {
        }
        @Override
        public void onChildMoved(com.google.firebase.database.DataSnapshot snapshot, String s) {
        }
        @Override
        public void onChildRemoved(com.google.firebase.database.DataSnapshot document) {
            //Check if this row belongs to the current database
            if (!document.child("uidDataBase").exists() || !document.child("uidDataBase").getValue(String.class).equals(AppContext.ThemePrefs.getString(2131886667, "0"))) {
                return;
            }

            //If this was removed by this session, no need to process it
            if (document.child("uidSession").exists() && document.child("uidSession").getValue(String.class).equals(localDb.getDatabase().getSessionId())) {
                return;
            }
            if(syncing && dataCallback != null) {
                dataCallback.onImageRemoved(document.child("fileName").getValue(String.class));
            }
        }
    };

    /**
     * Clears syncing and removes every listener this class attaches. The pointer path is built
     * from the resource string, as in start, and the other paths from the stored base uid. It
     * needs a signed-in user.
     */
    private void detachListeners() {
        FirebaseUser u = FirebaseAuth.getInstance().getCurrentUser();
        String uidBase = AppContext.ThemePrefs.getString(2131886667,"0");
        // Cleared before the listeners are removed, so any callback still arriving fails the
        // syncing checks and forwards nothing.
        syncing=false;
        if(stateCallback != null) {
            stateCallback.onSyncActiveChanged(false);
        }
        com.google.firebase.database.DatabaseReference baseReference = com.google.firebase.database.FirebaseDatabase.getInstance().getReference()
                .child("bases")
                .child(u.getUid())
                .child(AppContext.getInstance().getString(2131886667));
        baseReference.removeEventListener(baseListener);
        baseReference = com.google.firebase.database.FirebaseDatabase.getInstance().getReference()
                .child("bases")
                .child(u.getUid())
                .child(uidBase)
                .child("dataUids");
        baseReference.removeEventListener(dataUidsListener);
        baseReference = com.google.firebase.database.FirebaseDatabase.getInstance().getReference()
                .child("bases")
                .child(u.getUid())
                .child(uidBase)
                .child("data");
        baseReference.removeEventListener(dataListener);
        baseReference.removeEventListener(dataChildListener);
        baseReference = com.google.firebase.database.FirebaseDatabase.getInstance().getReference()
                .child("bases")
                .child(u.getUid())
                .child(uidBase)
                .child("images");
        baseReference.removeEventListener(imagesListener);
        baseReference.removeEventListener(imagesChildListener);
    }

    /**
     * Attaches the dataUids listener, plus value and child listeners on data and images, under
     * bases/<uid>/<stored base uid>. Each query starts one past its stored timestamp. Example: a
     * stored 650 makes the data queries start at 651.
     */
    private void beginSync(){
        if(syncing) return;

        FirebaseUser u = FirebaseAuth.getInstance().getCurrentUser();
        String uidBase = AppContext.ThemePrefs.getString(2131886667,"0");
        syncing = true;

        //Create the reference to the directory
        com.google.firebase.database.DatabaseReference baseReference = com.google.firebase.database.FirebaseDatabase.getInstance().getReference()
                .child("bases")
                .child(u.getUid())
                .child(uidBase);

        //Get the uids
        knownUids = null;
        baseReference.child("dataUids").addValueEventListener(dataUidsListener);

        //Get the timestamps
        long timeStampDataToImport = AppContext.ThemePrefs.getLong(2131886653, 0);
        long timeStampImagesToImport = AppContext.ThemePrefs.getLong(2131886654, 0);

        //Register the listeners for the data
        baseReference.child("data")
                .orderByChild("timeStamp")
                .startAt(timeStampDataToImport + 1)
                .addValueEventListener(dataListener);
        // The child listener uses the same query, so only entries at or above that start can
        // report a removal.
        baseReference.child("data")
                .orderByChild("timeStamp")
                .startAt(timeStampDataToImport + 1)
                .addChildEventListener(dataChildListener);

        //Register the listeners for the images
        baseReference.child("images")
                .orderByChild("timeStamp")
                .startAt(timeStampImagesToImport + 1)
                .addValueEventListener(imagesListener);
        baseReference.child("images")
                .orderByChild("timeStamp")
                .startAt(timeStampImagesToImport + 1)
                .addChildEventListener(imagesChildListener);
    }

    /**
     * Moves dataListener to a query starting just after newTimestamp, so the next pass receives
     * only newer documents. dataChildListener keeps its original start.
     */
    private void resetDataTimestamp(long newTimestamp){
        FirebaseUser u = FirebaseAuth.getInstance().getCurrentUser();
        String uidBase = AppContext.ThemePrefs.getString(2131886667,"0");

        com.google.firebase.database.DatabaseReference baseReference = com.google.firebase.database.FirebaseDatabase.getInstance().getReference()
                .child("bases")
                .child(u.getUid())
                .child(uidBase)
                .child("data");
        baseReference.removeEventListener(dataListener);
        baseReference.orderByChild("timeStamp").startAt(newTimestamp + 1).addValueEventListener(dataListener);
    }

    /**
     * Moves imagesListener to a query starting just after newTimestamp, as resetDataTimestamp does
     * for data. imagesChildListener keeps its original start.
     */
    private void resetImagesTimestamp(long newTimestamp){
        FirebaseUser u = FirebaseAuth.getInstance().getCurrentUser();
        String uidBase = AppContext.ThemePrefs.getString(2131886667,"0");

        com.google.firebase.database.DatabaseReference baseReference = com.google.firebase.database.FirebaseDatabase.getInstance().getReference()
                .child("bases")
                .child(u.getUid())
                .child(uidBase)
                .child("images");
        baseReference.removeEventListener(imagesListener);
        baseReference.orderByChild("timeStamp").startAt(newTimestamp + 1).addValueEventListener(imagesListener);
    }

    public void release() {
        // Callbacks are dropped first, so the state change that detachListeners announces is not
        // delivered.
        dataCallback = null;
        stateCallback = null;
        reset(false);
    }

    /**
     * The in-flight count is zeroed even when the method returns early. With resetData, the stored
     * base uid becomes 0 and both timestamps become 0, so a later beginSync reads from timestamp
     * 1.
     */
    public void reset(boolean resetData){
        pendingUploads = 0;
        FirebaseUser u = FirebaseAuth.getInstance().getCurrentUser();
        String uidBase = AppContext.ThemePrefs.getString(2131886667,"0");
        if(u == null || uidBase == null || uidBase.isEmpty()) {
            return;
        }

        // detachListeners runs before the stored base uid is cleared, so it still builds its paths
        // from the current uid. Swapping the two steps would point it at "0".
        detachListeners();

        if (resetData) {
            //Reset setting files
            AppContext.ThemePrefs.putLong(2131886653,0);
            AppContext.ThemePrefs.putLong(2131886654,0);
            AppContext.ThemePrefs.putString(2131886667,"0");
        }
    }

    /**
     * Stores the database and initial mode, then listens on the pointer with keepSynced so the
     * pointer stays cached locally. Without a signed-in user nothing is attached.
     */
    public void start(boolean initialSync,DataManager database,int adoptionMode){
        //Set the variables that will be used
        localDb = database;
        this.initialSync = initialSync;
        initialMode = adoptionMode;

        //Set and execute the query that will be used
        FirebaseUser u = FirebaseAuth.getInstance().getCurrentUser();
        if (u != null) {
            com.google.firebase.database.Query query = com.google.firebase.database.FirebaseDatabase.getInstance().getReference()
                    .child("bases")
                    .child(u.getUid())
                    .child(AppContext.getInstance().getString(2131886667));
            query.keepSynced(true);
            query.addValueEventListener(baseListener);
        }
    }

    /**
     * Upper bound on the transfers one queue pass starts.
     */
    private static final int MAX_UPLOADS_AT_TIME = 100;

    /**
     * While syncing, each pass first reports every name collected in uploadedNames since the last report.
     */
    public void processUploadQueue(int MAX_UPLOADS){
        // Finished transfers delete their record, so getAll returns only pending ones and each
        // pass continues where the last one stopped.
        if(localDb == null)return;
        if (syncing && dataCallback != null) {
            if(uploadedNames.size() > 0) {
                dataCallback.onItemsDeleted(new ArrayList(uploadedNames));
                uploadedNames.clear();
            }
        }
        if(!localDb.getDatabase().isOpen()) {
            return;
        }
        ArrayList ops = localDb.getSettings().getAll();
        // A pass never starts while a batch is in flight, which keeps at most MAX_UPLOADS
        // transfers running at once.
        if(ops.size() == 0 || pendingUploads > 0) {
            return;
        }
        // Example: 250 records with MAX_UPLOADS 100 set pendingUploads to 100 and start the first
        // 100. The counter check returns on the 101st record.
        pendingUploads = Math.min(MAX_UPLOADS,ops.size());

        int counter = 0;
        for(Operation op : (ArrayList<Operation>) ops) {
            counter++;
            Operation currentOp = (Operation)ops.get(counter - 1);
            if(counter > MAX_UPLOADS) {
                return;
            }
            File fil = AppContext.getPhotoFile(currentOp.getName(),null);
            switch(currentOp.getOperation()){
                case 0:
                    // A type 0 record whose local file is gone is dropped and counted as finished
                    // at once. If it was the last of the batch, this recurses into a new pass.
                    if(fil.exists()){
                        uploadAndRecord(fil);
                    }
                    else {
                        if(localDb.getDatabase().isOpen()){
                            localDb.getSettings().delete(currentOp);
                        }
                        if(--pendingUploads <= 0){
                            processUploadQueue(MAX_UPLOADS_AT_TIME);
                        }
                    }
                    break;
                // Type 1 deletes the stored copy. Type 2 downloads the stored copy into the local
                // photo file.
                case 1:
                    downloadImage(fil,currentOp.getExt());
                    break;
                case 2:
                    uploadImage(fil);
                    break;
            }
        }
    }

    /**
     * Uploads a local photo to user/<uid>/images/<name> for a queued record. It then records the
     * image under the stored base's images node with this session's id and a server timestamp.
     * Other devices' imagesListener reports the entry, and this device skips it. A file with no
     * record counts as finished at once.
     */
    public void uploadAndRecord(File file) {
        FirebaseUser u = FirebaseAuth.getInstance().getCurrentUser();
        if(localDb == null || u == null) {
            return;
        }

        String name = file.getName();
        Operation op = localDb.getSettings().findByName(name);
        if(op == null) {
            if(--pendingUploads <= 0) {
                processUploadQueue(MAX_UPLOADS_AT_TIME);
            }
            return;
        }

        FirebaseStorage.getInstance().getReference()
                .child("user/" + u.getUid() + "/images/" + name)
                .putFile(Uri.fromFile(file))
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>(){
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // With no metadata or no name, the upload counts as done, but no record is
                        // removed and no next pass is started here.
                        if(taskSnapshot.getMetadata() == null){
                            pendingUploads--;
                            return;
                        }
                        String fileName = taskSnapshot.getMetadata().getName();
                        if(fileName == null || fileName.isEmpty()){
                            pendingUploads--;
                            return;
                        }

                        uploadedNames.add(fileName);
                        Operation op = localDb.getSettings().findByName(fileName);
                        if(op != null) {
                            if (localDb.getDatabase().isOpen()) {
                                localDb.getSettings().delete(op);
                            }
                        }
                        // The queue advances before the images entry is written, and that write is
                        // not awaited.
                        if(--pendingUploads <= 0) {
                            processUploadQueue(MAX_UPLOADS_AT_TIME);
                        }

                        final String uidLocalBase = AppContext.ThemePrefs.getString(2131886667,"");
                        if(!uidLocalBase.isEmpty()) {
                            Map map = new HashMap();
                            map.put("fileName",fileName);
                            map.put("ext","jpg");
                            map.put("uidSession",localDb.getDatabase().getSessionId());
                            map.put("uidDataBase",uidLocalBase);
                            map.put("timeStamp", ServerValue.TIMESTAMP);

                            // The entry key is the name with .jpg removed, the same key
                            // onImageUploadedToDb clears. Example: abc.jpg is stored at
                            // images/abc.
                            com.google.firebase.database.FirebaseDatabase.getInstance().getReference()
                                    .child("bases")
                                    .child(u.getUid())
                                    .child(uidLocalBase)
                                    .child("images")
                                    .child(fileName.replace("." + "jpg",""))
                                    .updateChildren(map);
                        }
                    }
                })
                .addOnFailureListener(e->pendingUploads--);
    }
}
