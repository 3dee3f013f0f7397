package listeners;

/**
 * The host of the start-mode sheet; told when the sheet is closed.
 */
public interface ListFragmentListener {
    void hideBottomSheet();
}
