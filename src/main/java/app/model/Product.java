/*
 * Holds one product in memory, either new with a random UUID or loaded from the current Cursor
 * row, together with its last used quantity, price, unit and sales tax. The quantity, price and
 * tax setters pass values through RoundingUtil.round before storing them, while the Cursor
 * constructor copies the stored numbers as read. getUnitLabel chooses between a user-typed unit
 * name and an entry of the unit_labels_array resource. Equality and hashing use only uid.
 */
package app.model;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.minono.mylist.R;
import com.minono.mylist.activities.AppContext;

import util.RoundingUtil;

import java.util.UUID;

public class Product {
    private long id;
    private String name;
    private long categoryId;
    private String uid;
    private String uidOwner;
    private String nameSearch;
    private String iconName;
    private long idNameLocale;
    private double lastQuantity;
    private double lastPrice;
    private int lastIdUnit;
    private float salesTax;
    private long rate;
    private int order;
    private String sortName;
    private String description;

    private int defaultQuantity;

    private boolean favorite;

    /**
     * Starts as "" rather than null, so a new product's getUnitLabel falls back to the resource
     * array; the Cursor constructor may replace it with null from the row.
     */
    private String userUnitName = "";

    public Product() {
        uid = UUID.randomUUID().toString();
    }

    public void setLastPrice(double lastPrice) {
        // Stores the result of RoundingUtil.round with precision argument 2, while the quantity
        // setter below uses 3.
        this.lastPrice = RoundingUtil.round(lastPrice, 2);
    }

    public void setLastQuantity(double lastQuantity) {
        this.lastQuantity = RoundingUtil.round(lastQuantity, 3);
    }


    public void setOrder(int order) {
        this.order = order;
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

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public void setRate(long rate) {
        this.rate = rate;
    }

    public void setSalesTax(float salesTax) {
        this.salesTax = RoundingUtil.round(salesTax, 2);
    }

    public void setUidOwner(String uidOwner) {
        this.uidOwner = uidOwner;
    }

    public void setUserUnitName(String userUnitName) {
        this.userUnitName = userUnitName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getDefaultQuantity() {
        return defaultQuantity;
    }

    public String getIconName() {
        return iconName;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public long getIdNameLocale() {
        return idNameLocale;
    }

    public int getLastIdUnit() {
        return lastIdUnit;
    }

    /**
     * Uses userUnitName only when lastIdUnit is 0 and that name is non-null and non-empty;
     * otherwise it indexes unit_labels_array with lastIdUnit, so lastIdUnit must be a valid index
     * of that array. Example: lastIdUnit 0 with userUnitName "" gives the array's entry 0;
     * lastIdUnit 0 with "box" gives "box".
     */
    public String getUnitLabel() {
        String s = "";
        if (lastIdUnit == 0 && userUnitName != null) {
            s = userUnitName;
        }
        if (s.isEmpty()) {
            // returns the label taken from unit resource
            s = AppContext.getInstance().getResources().getStringArray(R.array.unit_labels_array)[lastIdUnit];
        }
        return s;
    }

    public double getLastPrice() {
        return lastPrice;
    }

    /**
     * Always returns 0. getLastQuantity returns the stored value.
     */
    public double resetLastQuantity() {
        // Besides returning 0, this overwrites the stored quantity, so later getLastQuantity calls
        // also see 0.
        lastQuantity = 0;
        return lastQuantity;
    }

    public double getLastQuantity() {
        return lastQuantity;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Splits the name on the "&&" separator: index 0 holds the whole name,
     * indexes 1 and 2 the first two parts (both null when the name is null).
     *
     * @return An array of three entries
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
            // Example: "Tea&&Green&&Loose" gives "Tea" and "Green" in parts 1 and 2, and the third
            // piece is dropped. A name of just "&&" splits into no pieces, so both parts stay
            // empty.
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

    public String getNameSearch() {
        return nameSearch;
    }

    public String getDescription() {
        return description;
    }

    public String getSortName() {
        return sortName;
    }

    public long getRate() {
        return rate;
    }

    public float getSalesTax() {
        return salesTax;
    }

    public String getUid() {
        return uid;
    }

    public String getUidOwner() {
        return uidOwner;
    }

    public String getUserUnitName() {
        return userUnitName;
    }

    public long getId() {
        return id;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setDefaultQuantity(int defaultQuantity) {
        this.defaultQuantity = defaultQuantity;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setIdNameLocale(long idNameLocale) {
        this.idNameLocale = idNameLocale;
    }

    public void setLastIdUnit(int lastIdUnit) {
        this.lastIdUnit = lastIdUnit;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Product) {
            Product other = (Product) obj;
            // Two products with a null uid are equal, matching the hash of 0 both receive.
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


    /**
     * Reads the row the cursor is on. order, sortName, description and defaultQuantity are not
     * loaded and keep their defaults; quantity, price and tax are taken as stored, bypassing the
     * rounding setters.
     */
    public Product(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        // The category link comes from the column idCategory.
        this.categoryId = cursor.getLong(cursor.getColumnIndex("idCategory"));
        this.uid = cursor.getString(cursor.getColumnIndex("uid"));
        this.uidOwner = cursor.getString(cursor.getColumnIndex("uidOwner"));
        this.nameSearch = cursor.getString(cursor.getColumnIndex("nameSearch"));
        this.iconName = cursor.getString(cursor.getColumnIndex("iconName"));
        this.idNameLocale = cursor.getLong(cursor.getColumnIndex("idNameLocale"));
        this.lastQuantity = cursor.getDouble(cursor.getColumnIndex("lastQuantity"));
        this.lastPrice = cursor.getDouble(cursor.getColumnIndex("lastPrice"));
        this.lastIdUnit = cursor.getInt(cursor.getColumnIndex("lastIdUnit"));
        this.userUnitName = cursor.getString(cursor.getColumnIndex("userUnitName"));
        this.salesTax = cursor.getFloat(cursor.getColumnIndex("salesTax"));
        this.rate = cursor.getLong(cursor.getColumnIndex("rate"));
        // Only the stored value 1 marks a favorite; 0 or any other number gives false.
        this.favorite = cursor.getInt(cursor.getColumnIndex("favorite")) == 1;
    }

    // Another name for getNameParts: the name split at "&&" into the name and its description.
    public String[] getNames() {
        return getNameParts();
    }

    // Another name for setIconName: the icon (or photo) shown for the product.
    public void setIcon(String iconName) {
        setIconName(iconName);
    }

    // Another name for getSortName, the owner's name shown on the notes row (description holds the
    // owner's email).
    public String getNotes() {
        return getSortName();
    }
}
