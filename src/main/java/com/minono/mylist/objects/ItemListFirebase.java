/*
 * Holds one list item's fields as a plain bean of private fields, each with a getter and setter.
 * They cover the name, icon, owner list and category names, price, sales tax, quantity, purchased
 * flag with its date, editor, unit and session uid. Nothing is checked or derived: each setter
 * stores its argument and each getter returns it unchanged.
 */
package com.minono.mylist.objects;

/**
 * The cloud form of a list item, stored under lists/{owner}/{list}/data/{itemUid}. The key is the
 * item uid, set by the reader.
 */
public class ItemListFirebase {
    private String key;
    private String iconName;
    private String name;
    private String nameOwnerList;
    private String nameCategory;
    private double price;
    /**
     * salesTax is a float while price is a double, so the tax keeps less precision than the price.
     */
    private float salesTax;
    /**
     * A double, so a quantity can be fractional, such as 1.5.
     */
    private double quantity;
    private boolean purchased;
    private String editor;
    /**
     * Stays 0 until set, whatever purchased holds.
     */
    private long datePurchase;
    private int idUnit;
    private String userNameUnit;
    private String uidSession;

    /**
     * The no-argument constructor leaves every field at its default (null, 0, 0.0 or false) until
     * the setters fill it.
     */
    public ItemListFirebase() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameOwnerList() {
        return nameOwnerList;
    }

    public void setNameOwnerList(String nameOwnerList) {
        this.nameOwnerList = nameOwnerList;
    }

    public String getNameCategory() {
        return nameCategory;
    }

    public void setNameCategory(String nameCategory) {
        this.nameCategory = nameCategory;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public float getSalesTax() {
        return salesTax;
    }

    public void setSalesTax(float salesTax) {
        this.salesTax = salesTax;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public String getEditor() {
        return editor;
    }

    public void setEditor(String editor) {
        this.editor = editor;
    }

    public long getDatePurchase() {
        return datePurchase;
    }

    public void setDatePurchase(long datePurchase) {
        this.datePurchase = datePurchase;
    }

    public int getIdUnit() {
        return idUnit;
    }

    public void setIdUnit(int idUnit) {
        this.idUnit = idUnit;
    }

    public String getUserNameUnit() {
        return userNameUnit;
    }

    public void setUserNameUnit(String userNameUnit) {
        this.userNameUnit = userNameUnit;
    }

    public String getUidSession() {
        return uidSession;
    }

    public void setUidSession(String uidSession) {
        this.uidSession = uidSession;
    }
}
