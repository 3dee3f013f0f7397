/*
 * Holds one purchase's fields in a plain bean. Each setter stores its argument unchanged, and sku
 * is the only field with a getter.
 */
package com.minono.mylist.dao;

/**
 * A purchase record read back from the cloud (orderId, packageName, sku, purchaseTime,
 * purchaseState, developerPayload, token).
 */
public class BuyingSKU {
    private String orderId;
    private String developerPayload;
    private String packageName;
    private String sku;
    private long purchaseTime;
    private int purchaseState;
    private String token;

    /**
     * The no-argument constructor leaves the strings null and purchaseTime and purchaseState at 0
     * until the setters fill them.
     */
    public BuyingSKU() {
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
