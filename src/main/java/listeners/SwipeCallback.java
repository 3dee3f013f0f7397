package listeners;

/**
 * Told by the main screen's row swipe listener how a row's left and right drags go.
 */
public interface SwipeCallback {
    void onLeftSwipeCancelled();
    void onLeftSwipeStarted();
    void onLeftSwipeOpened();
    void onRightSwipeStarted();
    void onRightSwipeCancelled();
    void onLeftSwipe(float distance);
    void onRightSwipeCompleted();
    void onSwipeFinished();
    void onRightSwipe(float distance);
    void onSwipedAway();
}
