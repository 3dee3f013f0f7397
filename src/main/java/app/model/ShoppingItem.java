package app.model;

import com.minono.mylist.R;
import com.minono.mylist.activities.AppContext;

import util.RoundingUtil;

import java.util.UUID;

/**
 * A list entry identified by its owner together with its uid. The copy constructor copies each
 * field by hand, so any new field must be added there too.
 */
public class ShoppingItem {

    private long id;
    private Object owner;
    private long timeStamp;
    private long categoryId;
    private int unitId;
    /**
     * Defaults to "" so getUnitLabel falls back to the resource label when no user unit is set.
     */
    private String userUnitName = "";

    private boolean purchased;
    private boolean inCart;
    private boolean hidden;
    private boolean selected;
    private boolean starred;
    private boolean recurring;

    private double lastQuantity;
    private double lastPrice;
    private float salesTax;

    private int orderIndex;
    private long lastUpdate;
    private String uid;
    private String ownerUid;
    private String nameSearch;
    private boolean locked;

    private boolean urgent;
    private int priority;


    private boolean enabled;
    private boolean expanded;
    // Whether the row's check and delete actions are slid into view.
    private boolean actionsShown;


    public boolean isRecurring() {
        return recurring;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public boolean isStarred() {
        return starred;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isUrgent() {
        return urgent;
    }

    public boolean isActionsShown() {
        return actionsShown;
    }

    public void setActionsShown(boolean actionsShown) {
        this.actionsShown = actionsShown;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private boolean visible;

    public String getNameSearch() {
        return nameSearch;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getUnitId() {
        return unitId;
    }

    public boolean isLocked() {
        return locked;
    }

    public Object getOwner() {
        return owner;
    }


    public double getLastPrice() {
        return lastPrice;
    }

    public double getLastQuantity() {
        return lastQuantity;
    }

    public float getSalesTax() {
        return salesTax;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setOwnerUid(String ownerUid) {
        this.ownerUid = ownerUid;
    }

    public void setNameSearch(String nameSearch) {
        this.nameSearch = nameSearch;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public void setInCart(boolean inCart) {
        this.inCart = inCart;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Stored as given, without the capitalization Product, Category and Purchase2 apply.
     */
    public void setName(String name) {
        this.name = name;
    }



    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    public void setFullName(String... fullName) {
        // Joins at most the first two arguments with "&&". ("Milk", "2%") gives "Milk&&2%",
        // ("Milk") gives "Milk", and any third argument is ignored. At least one argument is
        // required: an empty call throws ArrayIndexOutOfBoundsException.
        String fullNameLocal = fullName[0] + (fullName.length > 1 ? "&&" + fullName[1] : "");
        this.fullName = fullNameLocal;
    }

    public void setRecurring(boolean recurring) {
        this.recurring = recurring;
    }

    /**
     * Rounded through RoundingUtil to 2 decimals. Quantity keeps 3 places and sales tax 2.
     */
    public void setLastPrice(double lastPrice) {
        this.lastPrice = RoundingUtil.round(lastPrice, 2);
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public void setLastQuantity(double lastQuantity) {
        this.lastQuantity = RoundingUtil.round(lastQuantity, 3);
    }

    public void setSalesTax(float salesTax) {
        this.salesTax = RoundingUtil.round(salesTax, 2);
    }


    public int getPriority() {
        return priority;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }


    public String getOwnerUid() {
        return ownerUid;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

    private String name;
    private String fullName;
    private boolean archived;
    private String note;

    /**
     * Unlike getFullNameParts, a null name yields three empty strings, so no entry is ever null.
     * Splitting follows the "&&" rules: "a&&b&&c" keeps "a" and "b".
     */
    public String[] getNameParts() {
        String[] nameParts = new String[3];
        nameParts[0] = name;
        if (nameParts[0] == null) {
            nameParts[0] = "";
            nameParts[1] = "";
            nameParts[2] = "";
        } else if (nameParts[0].isEmpty()) {
            nameParts[1] = "";
            nameParts[2] = "";
        } else {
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

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public String getUnitLabel() {
        String s = "";
        // An empty user unit name falls through to the resource label. unitId must index within
        // unit_labels_array, or the lookup throws.
        if (unitId == 0 && userUnitName != null) { // user unit
            s = userUnitName;
        }
        if (s.isEmpty()) {
            // returns the label taken from unit resource
            s = AppContext.getInstance().getResources().getStringArray(R.array.unit_labels_array)[unitId];
        }
        return s;
    }

    public void setUserUnitName(String userUnitName) {
        this.userUnitName = userUnitName;
    }

    public String getUserUnitName() {
        return userUnitName;
    }


    public long getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }


    public boolean isInCart() {
        return inCart;
    }

    public boolean isHidden() {
        return hidden;
    }


    public void setId(long id) {
        this.id = id;
    }

    /**
     * New items get a random UUID, which setUid can later replace.
     */
    public ShoppingItem() {
        this.uid = UUID.randomUUID().toString();

    }

    /**
     * Splits fullName, the value built by setFullName. A null fullName gives null parts 1 and 2,
     * while an empty one gives "".
     */
    public String[] getFullNameParts() {
        String[] nameParts = new String[3];
        nameParts[0] = fullName;
        if (nameParts[0] == null) {
            nameParts[1] = null;
            nameParts[2] = null;
        } else if (nameParts[0].isEmpty()) {
            nameParts[1] = "";
            nameParts[2] = "";
        } else {
            String[] names = fullName.split("&&");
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

    public String getNote() {
        return note;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ShoppingItem) {
            ShoppingItem other = (ShoppingItem) obj;
            if (uid == null || other.uid == null || owner == null || other.owner == null)
                return false;
            return owner.equals(other.owner) && uid.equals(other.uid);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = uid == null ? 0 : uid.hashCode();
        return 31 * result + (owner == null ? 0 : owner.hashCode());
    }

    /**
     * Copies every field, uid included, so the copy equals the original whenever both have an
     * owner. owner refers to the same object rather than a copy.
     */
    public ShoppingItem(ShoppingItem shoppingItem) {
        this.id = shoppingItem.id;
        this.owner = shoppingItem.owner;
        this.timeStamp = shoppingItem.timeStamp;
        this.categoryId = shoppingItem.categoryId;
        this.unitId = shoppingItem.unitId;
        this.userUnitName = shoppingItem.userUnitName;
        this.purchased = shoppingItem.purchased;
        this.inCart = shoppingItem.inCart;
        this.hidden = shoppingItem.hidden;
        this.selected = shoppingItem.selected;
        this.starred = shoppingItem.starred;
        this.lastQuantity = shoppingItem.lastQuantity;
        this.lastPrice = shoppingItem.lastPrice;
        this.salesTax = shoppingItem.salesTax;
        this.orderIndex = shoppingItem.orderIndex;
        this.lastUpdate = shoppingItem.lastUpdate;
        this.uid = shoppingItem.uid;
        this.ownerUid = shoppingItem.ownerUid;
        this.nameSearch = shoppingItem.nameSearch;
        this.name = shoppingItem.name;
        this.fullName = shoppingItem.fullName;
        this.archived = shoppingItem.archived;
        this.recurring = shoppingItem.recurring;
        this.urgent=shoppingItem.urgent;
        this.note=shoppingItem.note;
        this.priority=shoppingItem.priority;
        this.locked = shoppingItem.locked;
        this.enabled = shoppingItem.enabled;
        this.expanded = shoppingItem.expanded;
        this.visible = shoppingItem.visible;
        this.actionsShown = shoppingItem.actionsShown;
    }

    // Another name for setNameSearch, which holds the icon or photo name.
    public void setIcon(String iconName) {
        setNameSearch(iconName);
    }

    // Another name for setNameSearch, which holds the icon or photo name.
    public void setImage(String imageName) {
        setNameSearch(imageName);
    }

    // Another name for getNameSearch, which holds the icon or photo name.
    public String getImage() {
        return getNameSearch();
    }

    // The row's picture: a category's or a list's icon, an item's own icon or photo name
    // (nameSearch), else its product's icon.
    public String getImageName() {
        if (owner instanceof Category) return ((Category) owner).getIconName();
        if (owner instanceof Purchase2) return ((Purchase2) owner).getIconName();
        if ((nameSearch == null || nameSearch.isEmpty()) && owner instanceof Product) return ((Product) owner).getIconName();
        return getNameSearch();
    }

    // Another name for setUrgent, the flag that makes the diff rebind the row once.
    public void setChanged(boolean changed) {
        setUrgent(changed);
    }

    // Another name for getOwner: the product, category or list the row stands for.
    public Object getProduct() {
        return getOwner();
    }

    // Another name for getNameParts: the name split into the name and its description.
    public String[] getNames() {
        return getNameParts();
    }

    // Another name for getLastQuantity: the quantity to buy.
    public double getQuantity() {
        return getLastQuantity();
    }

    // Another name for getLastPrice: the price of one unit.
    public double getPrice() {
        return getLastPrice();
    }

    // Whether the item sits in a shopping list: a row of a list (its list id, -1 for My list, in
    // timeStamp) or a catalogue row whose product is on My list.
    public boolean isListed() {
        return getTimeStamp() != 0 || isInCart();
    }

    // Another name for isHidden, set when the item sits in a shopping list.
    public boolean isDeleted() {
        return isHidden();
    }

    // Another name for getOwnerUid, the uid under which the item is synced.
    public String getSharedItem() {
        return getOwnerUid();
    }

    /**
     * A row of a collapsed section (archived): the row binder shows only its divider.
     */
    public boolean isSeparator() {
        return isArchived();
    }

    /**
     * An item under a name of its own: its first name part is set, so it is not shown under its
     * product's name.
     */
    public boolean isCustom() {
        return !getNameParts()[0].isEmpty();
    }

    /**
     * An item synced under a cloud uid, so its photo is shared with the lists it is in.
     */
    public boolean isShared() {
        return ownerUid != null;
    }
}
