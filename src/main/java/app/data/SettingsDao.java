/*
 * Reads and writes rows of the UploadFile table through CloudSyncDatabase. Each cursor row becomes
 * an Operation, and each Operation becomes the name, ext and operation columns. Rows are keyed by
 * _id: insert copies the new id into the Operation, and update and delete match on that id. An
 * Operation must therefore come from insert or a read before it is updated or deleted.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import app.model.Operation;

/**
 * Keeps the pending image transfers in UploadFile, one row per file name.
 */
public class SettingsDao
{
    private final CloudSyncDatabase database;

    SettingsDao(CloudSyncDatabase database) {
        this.database = database;
    }

    /**
     * Returns the first row with this file name, or null when there is none.
     */
    public Operation findByName(String name) {
        // The name goes in as a bound argument. When several rows match, only the row the cursor
        // yields first is read.
        Cursor cursor = database.query("SELECT * FROM UploadFile WHERE name = ?", new String[]{name});
        Operation operation = null;
        if (cursor.moveToFirst()) {
            operation = new Operation(cursor);
        }
        cursor.close();
        return operation;
    }

    /**
     * Returns every row as an Operation, in _id order. An empty table gives an empty list, because
     * moveToFirst fails and the loop never runs.
     */
    public ArrayList getAll() {
        ArrayList operations = new ArrayList();
        Cursor cursor = database.query("SELECT * FROM UploadFile ORDER BY _id", null);
        if (cursor.moveToFirst()) {
            do {
                operations.add(new Operation(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return operations;
    }

    /**
     * Stores the new row's id in the operation.
     */
    public void insert(Operation operation) {
        ContentValues cv = new ContentValues();
        cv.put("name", operation.getName());
        cv.put("ext", operation.getExt());
        cv.put("operation", operation.getOperation());
        operation.setId(database.insertRow("UploadFile", cv));
    }

    public void update(Operation operation) {
        ContentValues cv = new ContentValues();
        cv.put("name", operation.getName());
        cv.put("ext", operation.getExt());
        cv.put("operation", operation.getOperation());
        // Rewrites all three columns of the row whose _id matches. The id itself is not written.
        database.updateRows("UploadFile", cv, "_id = ?", new String[]{String.valueOf(operation.getId())});
    }

    public void delete(Operation operation) {
        database.deleteRows("UploadFile", "_id = ?", new String[]{String.valueOf(operation.getId())});
    }

    public void clearAll() {
        // No where clause and no arguments, so the delete is not limited to any row.
        database.deleteRows("UploadFile", null, null);
    }

    // Another name for findByName.
    public Operation find(String name) {
        return findByName(name);
    }
}
