/*
 * Holds the MainActivity it was given at construction; each deletion callback's list goes to it
 * unchanged.
 */
package com.minono.mylist.activities;

import app.callback.CloudUidListener;

import java.util.ArrayList;

/**
 * Passes the uids of deleted items straight to MainActivity.pushOwnedItems.
 */
class PhotoUrlsListener implements CloudUidListener {
    final MainActivity mainActivity;

    PhotoUrlsListener(MainActivity ownerActivity) {
        this.mainActivity = ownerActivity;
    }

    @Override
    public void onUidsDeleted(ArrayList result) {
        mainActivity.pushOwnedItems(result);
    }
}
