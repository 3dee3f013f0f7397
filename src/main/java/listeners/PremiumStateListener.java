package listeners;

/**
 * Told whether the signed-in user's shared lists are limited: true while the user holds no
 * shared-lists subscription, false once one is held or when no one is signed in.
 */
public interface PremiumStateListener {
    void onPremiumStateChanged(boolean limited);
}
