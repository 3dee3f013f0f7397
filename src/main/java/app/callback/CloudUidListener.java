package app.callback;

import java.util.ArrayList;

/**
 * Given the cloud uids of the rows a DAO changed or deleted.
 */
public interface CloudUidListener {
    void onUidsDeleted(ArrayList uids);
}
