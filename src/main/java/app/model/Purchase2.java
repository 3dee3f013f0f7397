/*
 * Holds one list record in memory, its date, type, name, icon, locale ids, recipe text and user
 * order, either new with a random UUID or loaded from the current Cursor row. uid has a public
 * setter, so a caller can replace the generated one. equals and hashCode use only uid, so changing
 * it while the object sits in a HashSet or as a HashMap key leaves it unfindable there.
 */
package app.model;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.minono.mylist.activities.AppContext;

import java.util.UUID;

public class Purchase2 {

    private long id;
    private long datePurchase;
    private int type;
    private String name;
    private String uid;
    private String nameSearch;
    private String iconName;
    private long timeStampList;
    private long idNameLocale;
    private long idRecipeLocale;
    private String recipe;
    private int userOrder;

    public long getDatePurchase() {
        return datePurchase;
    }

    public String getIconName() {
        return iconName;
    }

    public long getIdNameLocale() {
        return idNameLocale;
    }

    public long getIdRecipeLocale() {
        return idRecipeLocale;
    }

    /**
     * A null name gives null in slots 1 and 2, an empty name gives "", and otherwise the first two
     * "&&" pieces fill them. Example: "Party&&Saturday" gives "Party" and "Saturday".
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
            // split removes trailing empty pieces: "Party&&" yields only "Party", so slot 2 stays
            // "".
            String[] names = name.split("&&");
            nameParts[1] = "";
            nameParts[2] = "";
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
        if (obj instanceof Purchase2) {
            Purchase2 other = (Purchase2) obj;
            // Two lists with a null uid are equal, matching the hash of 0 both receive.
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

    public String getRecipe() {
        return recipe;
    }

    public long getTimeStampList() {
        return timeStampList;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public int getUserOrder() {
        return userOrder;
    }

    public long getId() {
        return id;
    }

    public void setDatePurchase(long datePurchase) {
        this.datePurchase = datePurchase;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setIdNameLocale(long idNameLocale) {
        this.idNameLocale = idNameLocale;
    }

    public void setIdRecipeLocale(long idRecipeLocale) {
        this.idRecipeLocale = idRecipeLocale;
    }

    /**
     * Only an assignment made while the name is still null or empty goes through
     * AppContext.capitalize; later calls keep the text as given.
     */
    public void setName(String name) {
        if (this.name == null || this.name.isEmpty())
            this.name = AppContext.capitalize(name);
        else
            this.name = name;
    }

    public void setNameSearch(String nameSearch) {
        this.nameSearch = nameSearch;
    }

    public void setRecipe(String recipe) {
        this.recipe = recipe;
    }

    public void setTimeStampList(long timeStampList) {
        this.timeStampList = timeStampList;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Replacing uid changes both equality and hash, so it should happen before the object enters a
     * hash-based collection.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserOrder(int userOrder) {
        this.userOrder = userOrder;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Purchase2(){
        // New lists get a fresh random uid; loading from a Cursor takes the stored one instead.
        this.uid = UUID.randomUUID().toString();
    }

    /**
     * Reads the current cursor row; groupId is not among the columns read and stays 0. The order
     * column is user_order.
     */
    public Purchase2(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        this.datePurchase = cursor.getLong(cursor.getColumnIndex("datePurchase"));
        this.type = cursor.getInt(cursor.getColumnIndex("type"));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        this.uid = cursor.getString(cursor.getColumnIndex("uid"));
        this.nameSearch = cursor.getString(cursor.getColumnIndex("nameSearch"));
        this.iconName = cursor.getString(cursor.getColumnIndex("iconName"));
        this.timeStampList = cursor.getLong(cursor.getColumnIndex("timeStampList"));
        this.idNameLocale = cursor.getLong(cursor.getColumnIndex("idNameLocale"));
        this.idRecipeLocale = cursor.getLong(cursor.getColumnIndex("idRecipeLocale"));
        this.recipe = cursor.getString(cursor.getColumnIndex("recipe"));
        this.userOrder = cursor.getInt(cursor.getColumnIndex("user_order"));

    }


    // Another name for setIconName: the icon (or photo) shown for the list.
    public void setIcon(String iconName) {
        setIconName(iconName);
    }

    /**
     * The group a list belongs to, carried from a source list to a list made from it. It is held
     * only in memory; no table stores it.
     */
    private long groupId;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }
}
