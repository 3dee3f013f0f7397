/*
 * Pushes shopping items and deletions from the local store to the Firebase Realtime Database under
 * lists/<userUid>/<list uid>, where each list has data, existsRecs and images children keyed by
 * item uid. The upload methods look up each item and its owning Product through DataManager, build
 * an ItemListFirebase per item, stamp an existsRecs entry with the server time and write the three
 * maps with updateChildren. Every method writes only while a Firebase user is signed in; otherwise
 * it returns without writing anything.
 */
package app.data;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.minono.mylist.R;
import com.minono.mylist.activities.AppContext;
import com.minono.mylist.objects.ItemListFirebase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.google.firebase.database.ServerValue;
import app.model.Category;
import app.model.Product;
import app.model.ShoppingItem;

public class CloudListSync {
    private DataManager repository;

    public CloudListSync(DataManager repository) {
        this.repository = repository;
    }

    /**
     * Clears the three children with three separate setValue(null) writes, so they are removed one
     * by one rather than as one atomic update.
     */
    public void deleteList(String userUid, String listUid) {

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null) {
            return;
        }

        FirebaseDatabase.getInstance()
                .getReference()
                .child("lists")
                .child(userUid)
                .child(listUid)
                .child("data")
                .setValue(null);

        FirebaseDatabase.getInstance()
                .getReference()
                .child("lists")
                .child(userUid)
                .child(listUid)
                .child("existsRecs")
                .setValue(null);

        FirebaseDatabase.getInstance()
                .getReference()
                .child("lists")
                .child(userUid)
                .child(listUid)
                .child("images")
                .setValue(null);
    }

    /**
     * Here listUid holds the item uids and listUid2 names the list; null or empty uids are skipped
     * so no path ends at a bare "/data/".
     */
    public void deleteItems(ArrayList listUid, String userUid, String listUid2) {

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null) {
            return;
        }

        Map<String, Object> map = new HashMap<String, Object>();
        for (String itemUid : (ArrayList<String>) listUid) {

            if (itemUid == null || itemUid.isEmpty()) {
                continue;
            }


            // A null value in an updateChildren map deletes that path, so every item's data and
            // images entries are removed in one multi-path write.
            map.put("/data/" + itemUid, null);
            map.put("/images/" + itemUid, null);

        }

        // Nothing to write when every uid was null or empty.
        if (map.isEmpty()) {
            return;
        }

        FirebaseDatabase.getInstance()
                .getReference()
                .child("lists")
                .child(userUid)
                .child(listUid2)
                .updateChildren(map);
    }
    /**
     * listUid holds the item uids to upload and listUid2 the target list; unlike uploadList, this
     * method also sends icon photos as base64 images.
     */
    public void uploadItems(ArrayList listUid, String userUid, String listUid2) {

        if (listUid == null || listUid.isEmpty()) {
            return;
        }

        FirebaseUser firebaseUserData = FirebaseAuth.getInstance().getCurrentUser();
        // The loop below walks this copy of the input.
        ArrayList<String> listItemsId = new ArrayList<String>();
        for (String itemUid : (ArrayList<String>) listUid) {
            listItemsId.add(itemUid);
        }

        if (firebaseUserData != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            Map<String, Object> mapExists = new HashMap<String, Object>();
            HashMap<String, Object> base64Images = new HashMap<String, Object>();

            // Holds the last category looked up, carried across loop iterations.
            Category category = null;
            for (String itemId : (ArrayList<String>) listItemsId) {

                if (itemId == null || itemId.isEmpty()) {
                    continue;
                }

                ShoppingItem item = repository.getItems().findItemByUidCloud(itemId);
                Product productData = (Product) item.getOwner();
                ItemListFirebase newItemFirebase = new ItemListFirebase();
                // custom icons are uploaded as base64 images
                if (item.getNameSearch() == null || item.getNameSearch().isEmpty()) {
                    // With no search name on the item the product icon decides: an empty name or
                    // one containing "icon" is sent as is, any other name is encoded as a photo
                    // under the item uid, and the item uid becomes the icon name.
                    if (productData.getIconName() == null || productData.getIconName().isEmpty() || productData.getIconName().contains("icon")) {
                        newItemFirebase.setIconName(productData.getIconName());
                    }
                    else {
                        newItemFirebase.setIconName(itemId);
                        base64Images.put(itemId, AppContext.getInstance().encodePhotoBase64(productData.getIconName()));
                    }
                }
                else {
                    // An item search name is always sent as the icon name; it is also encoded as
                    // an image, keyed by item uid, only when it does not contain "icon".
                    newItemFirebase.setIconName(item.getNameSearch());
                    if (!item.getNameSearch().contains("icon")) {
                        base64Images.put(itemId, AppContext.getInstance().encodePhotoBase64(item.getNameSearch()));
                    }
                }

                // Falls back to the product's name parts when the item's first name part is empty.
                String[] nameParts = (item.getNameParts()[0].isEmpty() ? productData.getNameParts() : item.getNameParts());
                newItemFirebase.setName(nameParts[0]);
                newItemFirebase.setNameOwnerList(item.getFullNameParts()[0]);
                newItemFirebase.setPrice(item.getLastPrice());
                newItemFirebase.setSalesTax(item.getSalesTax());
                newItemFirebase.setQuantity(item.getLastQuantity());
                newItemFirebase.setPurchased(item.isPurchased());
                // Uses getUid() of the signed-in user when the product has no owner uid.
                newItemFirebase.setEditor(productData.getUidOwner() == null ? firebaseUserData.getUid() : productData.getUidOwner());
                newItemFirebase.setDatePurchase(item.getLastUpdate());
                newItemFirebase.setIdUnit(item.getUnitId());
                newItemFirebase.setUserNameUnit(item.getUserUnitName());

                newItemFirebase.setUidSession(repository.getDatabase().getSessionId());

                // Refetches only when the product's category id differs from the cached one; items
                // in categories 3, 3, 5 trigger lookups for the first and third only.
                if (category == null || productData.getCategoryId() != category.getId()) {
                    category = repository.getCategories().getCategory(productData.getCategoryId());
                }
                // A missing category becomes a placeholder with id 0, which stays cached for later
                // items with category id 0 and gives an empty category name below.
                if (category == null) {
                    category = new Category();
                    category.setId(0);
                    category.setName(AppContext.getInstance().getString(R.string.MyList_bottom_list_uncategory));
                }
                newItemFirebase.setNameCategory(category.getId() == 0 ? "" : category.getNameParts()[0]);
                map.put(itemId, newItemFirebase);

                // ServerValue.TIMESTAMP is filled in by the server when the write lands, so each
                // entry records server time, not device time.
                mapExists.put(itemId + "/timestamp", ServerValue.TIMESTAMP);
            }

            // Three separate updateChildren writes; each merges into its child and leaves entries
            // for items not in the map untouched.
            FirebaseDatabase.getInstance()
                    .getReference()
                    .child("lists")
                    .child(userUid)
                    .child(listUid2)
                    .child("data")
                    .updateChildren(map);

            FirebaseDatabase.getInstance()
                    .getReference()
                    .child("lists")
                    .child(userUid)
                    .child(listUid2)
                    .child("existsRecs")
                    .updateChildren(mapExists);

            FirebaseDatabase.getInstance()
                    .getReference()
                    .child("lists")
                    .child(userUid)
                    .child(listUid2)
                    .child("images")
                    .updateChildren(base64Images);
        }

    }

    /**
     * Builds the same records as uploadItems, except that the item's search name is always sent as
     * the icon name and nothing is ever added to base64Images.
     */
    public void uploadList(ArrayList listId, String userUid, String listUid) {

        if (listId == null || listId.isEmpty()) {
            return;
        }

        FirebaseUser firebaseUserData = FirebaseAuth.getInstance().getCurrentUser();
        ArrayList<String> listItemsId = new ArrayList<String>();
        for (String itemId : (ArrayList<String>) listId) {
            listItemsId.add(itemId);
        }

        if (firebaseUserData != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            Map<String, Object> mapExists = new HashMap<String, Object>();
            HashMap<String, Object> base64Images = new HashMap<String, Object>();

            Category category = null;
            for (String itemId: (ArrayList<String>) listItemsId) {

                if (itemId == null || itemId.isEmpty()) {
                    continue;
                }

                ShoppingItem item = repository.getItems().findItemByUidCloud(itemId);
                Product productData = (Product) item.getOwner();
                ItemListFirebase newItemFirebase = new ItemListFirebase();
                // No base64 encoding here, even for names that do not contain "icon".
                newItemFirebase.setIconName(item.getNameSearch());
                String[] nameParts = (item.getNameParts()[0].isEmpty() ? productData.getNameParts() : item.getNameParts());
                newItemFirebase.setName(nameParts[0]);
                newItemFirebase.setNameOwnerList(item.getFullNameParts()[0]);
                newItemFirebase.setPrice(item.getLastPrice());
                newItemFirebase.setSalesTax(item.getSalesTax());
                newItemFirebase.setQuantity(item.getLastQuantity());
                newItemFirebase.setPurchased(item.isPurchased());
                newItemFirebase.setEditor(productData.getUidOwner() == null ? firebaseUserData.getUid() : productData.getUidOwner());
                newItemFirebase.setDatePurchase(item.getLastUpdate());
                newItemFirebase.setIdUnit(item.getUnitId());
                newItemFirebase.setUserNameUnit(item.getUserUnitName());

                newItemFirebase.setUidSession(repository.getDatabase().getSessionId());

                // Same category caching and id-0 placeholder as in uploadItems.
                if (category == null || productData.getCategoryId() != category.getId()) {
                    category = repository.getCategories().getCategory(productData.getCategoryId());
                }
                if (category == null) {
                    category = new Category();
                    category.setId(0);
                    category.setName(AppContext.getInstance().getString(R.string.MyList_bottom_list_uncategory));
                }
                newItemFirebase.setNameCategory(category.getId() == 0 ? "" : category.getNameParts()[0]);
                map.put(itemId, newItemFirebase);

                mapExists.put(itemId + "/timestamp", ServerValue.TIMESTAMP);
            }

            FirebaseDatabase.getInstance()
                    .getReference()
                    .child("lists")
                    .child(userUid)
                    .child(listUid)
                    .child("data")
                    .updateChildren(map);

            FirebaseDatabase.getInstance()
                    .getReference()
                    .child("lists")
                    .child(userUid)
                    .child(listUid)
                    .child("existsRecs")
                    .updateChildren(mapExists);

            FirebaseDatabase.getInstance()
                    .getReference()
                    .child("lists")
                    .child(userUid)
                    .child(listUid)
                    .child("images")
                    .updateChildren(base64Images);
        }

    }
}
