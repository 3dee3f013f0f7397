package callbacks;

/**
 * Told whether ads are removed for the signed-in user (true removes the banner).
 */
public interface OwnedProductsListener {
    void onRemoveAdsChanged(boolean removed);
}
