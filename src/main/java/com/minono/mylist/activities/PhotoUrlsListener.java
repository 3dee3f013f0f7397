package com.minono.mylist.activities;

import app.callback.CloudUidListener;

import java.util.ArrayList;

/**
 * Passes loaded uids straight to MainActivity.onUidsLoaded.
 */
class PhotoUrlsListener implements CloudUidListener {
    final MainActivity mainActivity;

    PhotoUrlsListener(MainActivity ownerActivity) {
        this.mainActivity = ownerActivity;
    }

    @Override
    public void onUidsDeleted(ArrayList result) {
        mainActivity.onUidsLoaded(result);
    }
}
