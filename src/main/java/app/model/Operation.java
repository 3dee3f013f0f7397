/*
 * Carries one operation record, its id, name, an integer operation code and an extension, loaded
 * from the current row of a database Cursor or filled through setters. It does not override equals
 * or hashCode, so two instances compare by reference even when their fields match.
 */
package app.model;

import android.database.Cursor;

public class Operation {

    private long id;
    private String name;
    private int operation;
    private String ext;

    public String getExt() {
        return ext;
    }

    public String getName() {
        return name;
    }

    public int getOperation() {
        return operation;
    }

    public long getId() {
        return id;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }


    public void setName(String name) {
        this.name = name;
    }


    public void setOperation(int operation) {
        this.operation = operation;
    }


    public void setId(long id) {
        this.id = id;
    }

    public Operation(){
    }

    /**
     * The id is read from the literal column "_id"; the cursor must already sit on a row.
     */
    public Operation(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        this.operation = cursor.getInt(cursor.getColumnIndex("operation"));
        this.ext = cursor.getString(cursor.getColumnIndex("ext"));
    }


    // Another name for setExt: the file extension the operation's file takes.
    public void setExtension(String ext) {
        setExt(ext);
    }

    // Another name for setOperation: the id of the operation this record stands for.
    public void setDefaultId(int operation) {
        setOperation(operation);
    }
}
