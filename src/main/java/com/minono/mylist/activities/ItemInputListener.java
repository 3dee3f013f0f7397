/*
 * Applies a unit name typed by the user to one ShoppingItem in MainActivity. On the catalog tab
 * the name goes to the item's owning Product and is saved through the article store. Otherwise it
 * goes to the item itself, is saved and synced as a shared item. Either way, a visible item is
 * re-submitted.
 */
package com.minono.mylist.activities;

import app.sheets.TextInputFragment;

import app.model.Product;
import app.model.ShoppingItem;

import com.minono.mylist.R;

class ItemInputListener implements TextInputFragment.TextInputListener {
    final MainActivity mainActivity;
    final ShoppingItem item;

    ItemInputListener(MainActivity ownerActivity, ShoppingItem item) {
        this.mainActivity = ownerActivity;
        this.item=item;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSubmit(String value) {

        if (mainActivity.binding.bottomNavigation.getSelectedItemId() == R.id.tab_catalog) {
            ((Product) item.getOwner()).setUserUnitName(value);
            mainActivity.repository.getArticles().updateArticle((Product) item.getOwner());
        } else {
            item.setUserUnitName(value);
            mainActivity.repository.getItems().update(item);
            // history is filled only for this sync and cleared after it. A null owner uid is
            // skipped, but the sync still runs.
            if (item.getOwnerUid() != null)
                mainActivity.history.add(item.getOwnerUid());
            mainActivity.syncSharedItems(mainActivity.history);
            mainActivity.history.clear();
        }
        int index = mainActivity.visibleItems.indexOf(item);
        if (index>=0) {
            mainActivity.visibleItems.set(index, item);
            mainActivity.submitItems(mainActivity.visibleItems, false);
        }
    }
}
