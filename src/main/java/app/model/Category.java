/*
 * Holds one category in memory, built either new with a random UUID or from the current row of a
 * database Cursor, and exposes its fields through getters and setters. Identity rests on uid
 * alone: equals and hashCode both use it, so two objects with the same uid match in sets and maps
 * whatever their other fields hold. getNameParts splits the stored name at the "&&" separator for
 * display.
 */
package app.model;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.minono.mylist.activities.AppContext;

import java.util.UUID;

public class Category {

    private int color;
    /**
     * Not read by the Cursor constructor, like shortName and parentName; it stays 0 until
     * setItemCount is called.
     */
    private int itemCount;
    private String iconName;
    private long idNameLocale;
    private String shortName;

    private long id;
    private String name;
    private String uid;
    private String uidOwner;
    private String nameSearch;
    private String parentName;
    private int userOrder;

    public int getColor() {return color;}
    public int getItemCount() {return itemCount;}
    public String getIconName() {return iconName;}
    public long getIdNameLocale() {return idNameLocale;}

    /**
     * Index 0 is the whole name; 1 and 2 are the first two pieces around "&&". A null name gives
     * null pieces and an empty name gives empty ones. Example: "Fruit&&Fresh" gives
     * {"Fruit&&Fresh", "Fruit", "Fresh"}; "Fruit" gives {"Fruit", "Fruit", ""}.
     */
    public String[] getNameParts() {
        String[] nameParts = new String[3];
        nameParts[0] = name;
        if (nameParts[0] == null) {
            nameParts[1] = null;
            nameParts[2] = null;
        } else if (nameParts[0].isEmpty()) {
            nameParts[1] = "";
            nameParts[2] = "";
        } else {
            String[] names = name.split("&&");
            nameParts[1] = "";
            nameParts[2] = "";
            // split drops trailing empty pieces, so a name of just "&&" yields no pieces and both
            // parts stay empty; any piece after the second is ignored.
            if (names.length > 1) {
                nameParts[1] = names[0];
                nameParts[2] = names[1];
            } else if (names.length > 0) {
                nameParts[1] = names[0];
            }
        }
        return nameParts;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Category) {
            Category other = (Category) obj;
            // Two categories whose uid is null count as equal, which matches hashCode returning 0
            // for both.
            if (uid == null) {
                return other.uid == null;
            }
            return uid.equals(other.uid);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return uid == null ? 0 : uid.hashCode();
    }

    public String getNameSearch() {
        return nameSearch;
    }
    public String getShortName() {
        return shortName;
    }
    public String getParentName() {
        return parentName;
    }
    public String getUid() {
        return uid;
    }
    public String getUidOwner() {
        return uidOwner;
    }
    public int getUserOrder() {
        return userOrder;
    }

    public long getId() {return id;}
    public void setColor(int color) {this.color = color;}
    public void setItemCount(int itemCount) {this.itemCount = itemCount;}
    public void setIconName(String iconName) {this.iconName = iconName;}
    public void setIdNameLocale(long idNameLocale) {this.idNameLocale = idNameLocale;}
    public void setName(String name) {
        // Only an assignment made while the name is still null or empty goes through
        // AppContext.capitalize; later calls store the text unchanged. The Cursor constructor sets
        // the field directly and skips this step.
        if (this.name == null || this.name.isEmpty())
            this.name = AppContext.capitalize(name);
        else
            this.name = name;
    }
    public void setNameSearch(String nameSearch) {this.nameSearch = nameSearch;}
    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
    public void setParentName(String parentName) {
        this.parentName = parentName;
    }
    public void setUidOwner(String uidOwner) {this.uidOwner = uidOwner;}
    public void setUserOrder(int userOrder) {this.userOrder = userOrder;}
    public void setId(long id) {
        this.id = id;
    }

    public Category(){
        // There is no uid setter, so this constructor or the Cursor row is the only source of a
        // category's uid.
        this.uid = UUID.randomUUID().toString();
    }

    /**
     * Reads the row the Cursor is currently on, so the caller must have moved it to a row first.
     * The order column is named user_order.
     */
    public Category(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        this.uid = cursor.getString(cursor.getColumnIndex("uid"));
        this.uidOwner = cursor.getString(cursor.getColumnIndex("uidOwner"));
        this.nameSearch = cursor.getString(cursor.getColumnIndex("nameSearch"));
        this.iconName = cursor.getString(cursor.getColumnIndex("iconName"));
        this.color = cursor.getInt(cursor.getColumnIndex("color"));
        this.idNameLocale = cursor.getLong(cursor.getColumnIndex("idNameLocale"));
        this.userOrder = cursor.getInt(cursor.getColumnIndex("user_order"));
    }


    // Another name for setIconName: the icon (or photo) shown for the category.
    public void setIcon(String iconName) {setIconName(iconName);}

    // Another name for getParentName, the owner's name shown on the notes row (shortName holds the
    // owner's email).
    public String getNotes() {return getParentName();}
}
