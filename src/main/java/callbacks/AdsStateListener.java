package callbacks;

import java.util.ArrayList;

/**
 * Given the keys of the themes the signed-in user owns.
 */
public interface AdsStateListener {
    void onThemesLoaded(ArrayList themes);
}
