/*
 * Watches one shared list in the Realtime Database under lists/<owner>/<list> and reports its
 * changes to a ListSyncCallback. subscribe sets settings/isExistsRecs, then attaches a value
 * listener and a child listener to existsRecs and a child listener to images. On each existsRecs
 * pass, every timestamped record at or after lastTimestamp that resolves a list id gets a value
 * listener on the matching data/<key> item, and those references are kept in itemQueries. The same
 * pass moves lastTimestamp past the newest timestamp it accepted and reports local items whose
 * owner uid has no record as stale. removeListeners detaches all of these and clears the ids;
 * release drops the callback before doing the same.
 */
package app.firebase.sync;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.model.ShoppingItem;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.minono.mylist.objects.ItemListFirebase;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemListSync {
    /**
     * ownerId and listId name the subscribed list, and both null means nothing is subscribed.
     * subscribe returns early when they already equal the requested pair, but it updates
     * currentUid on every call, including duplicate ones.
     */
    private String ownerId,
            listId,
            currentUid;
    /**
     * Records older than this value get no item listener. After a pass it becomes the newest
     * accepted timestamp plus one: records at 100 and 250 move it to 251, so a record still at 250
     * is skipped next time.
     */
    private long lastTimestamp;
    private ListSyncCallback callback;
    /**
     * Caller-supplied list of ShoppingItem checked for stale entries and cleared at the end of
     * each existsRecs pass.
     */
    private ArrayList items;
    private StaleItemListener staleListener;
    /**
     * References to data/<key> that have itemsListener attached, walked by removeListeners to
     * detach them.
     */
    private ArrayList<Query> itemQueries = new ArrayList<>();

    /**
     * Handles one item at lists/<owner>/<list>/data/<key> and forwards it with its owner and list
     * ids.
     */
    private ValueEventListener itemsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (!dataSnapshot.exists()) return;
            String uidListOwner, uidList;
            // For a ref lists/o/l/data/k the parent is data, the grandparent is l and the
            // great-grandparent is o, so owner becomes o and list becomes l. A ref fewer than
            // three levels deep leaves both empty.
            if (dataSnapshot.getRef().getParent() != null
                    && dataSnapshot.getRef().getParent().getParent() != null
                    && dataSnapshot.getRef().getParent().getParent().getParent() != null) {
                uidListOwner = dataSnapshot.getRef().getParent().getParent().getParent().getKey();
                uidList = dataSnapshot.getRef().getParent().getParent().getKey();
            } else {
                uidListOwner = "";
                uidList = "";
            }
            // An empty or null list id means the path could not be resolved, so nothing is
            // reported.
            if (uidList == null || uidList.isEmpty()) return;
            ItemListFirebase itemListFirebase = dataSnapshot.getValue(ItemListFirebase.class);
            // The deserialized item takes its key from the snapshot.
            itemListFirebase.setKey(dataSnapshot.getKey());
            // Items whose uidSession equals currentUid are dropped here. A null or empty
            // uidSession is always delivered, with isOnline passed as true.
            if (itemListFirebase.getUidSession() != null
                    && !itemListFirebase.getUidSession().isEmpty()) {
                if (itemListFirebase.getUidSession().equals(currentUid))
                    return;
            }
            if (callback != null)
                callback.onItemChanged(uidListOwner, uidList ,itemListFirebase, true);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {}
    };

    /**
     * Runs a full pass over every existsRecs child on each change, so the existsList it builds
     * reflects the whole node at that moment.
     */
    private ValueEventListener existsRecsValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            ArrayList existsList = new ArrayList();
            long lastExistTime = 0;
            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                // A record without a timestamp is skipped before it is added to existsList, so it
                // does not protect a local item from being reported stale.
                if (!snapshot.child("timestamp").exists()) continue;
                // The key is recorded before the timestamp filter, so older records still count as
                // existing in the stale check below.
                existsList.add(snapshot.getKey());
                if (snapshot.child("timestamp").getValue(Long.class) < lastTimestamp) continue;
                // For an existsRecs child at lists/o/l/existsRecs/k this yields owner o and list
                // l.
                HashMap listKeysMap = readListKeys(snapshot);
                String uidListOwner, uidList;
                if (listKeysMap != null) {
                    uidListOwner = (String)listKeysMap.get("uidOwnerList");
                    uidList = (String)listKeysMap.get("uidList");
                } else uidListOwner = uidList = "";
                if (uidList == null || uidList.isEmpty()) continue;
                // Only records that passed both filters can raise lastExistTime.
                lastExistTime = Math.max(lastExistTime,
                        (Long)snapshot.child("timestamp").getValue(Long.class));
                // The item lives at the sibling path lists/o/l/data/k, under the same key as the
                // record.
                Query item = snapshot.getRef()
                        .getParent()
                        .getParent()
                        .child("data")
                        .child(snapshot.getKey());
                // Removing before adding leaves a single registration of itemsListener on this
                // reference, no matter how many passes include the record.
                item.removeEventListener(itemsListener);
                item.addValueEventListener(itemsListener);
                if (!itemQueries.contains(item)) itemQueries.add(item);
            }
            // When no record passes the filters, or there is no callback, lastTimestamp stays as
            // it was and no update is reported.
            if (lastExistTime > 0 && callback != null) {
                lastTimestamp = lastExistTime + 1;
                callback.onTimestampUpdated(lastTimestamp);
            }
            //check for items need to remove
            for (ShoppingItem item : (ArrayList<ShoppingItem>)items) {
                //if there is no uid in exists recs
                if (existsList.indexOf(item.getOwnerUid()) == -1) {
                    if (staleListener != null)
                        staleListener.onStaleItem(item);
                }
            }
            // Clearing here means a later pass only checks items added to this list after this
            // point.
            items.clear();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    /**
     * Only removals are acted on: a removed record's list ids are forwarded together with its
     * snapshot.
     */
    private ChildEventListener existsRecsChildListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            // For a removed child at lists/o/l/existsRecs/k the ids resolve to o and l.
            HashMap listKeysMap = readListKeys(dataSnapshot);
            String uidListOwner, uidList;
            if (listKeysMap != null) {
                uidListOwner = (String)listKeysMap.get("uidOwnerList");
                uidList = (String)listKeysMap.get("uidList");
            } else uidListOwner = uidList = "";
            if (uidList == null || uidList.isEmpty()) return;
            if (callback != null)
                callback.onExistsRecRemoved(uidListOwner, uidList, dataSnapshot);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    /**
     * Forwards each added, changed or removed child of images with the owner and list ids read
     * from its path, lists/o/l/images/i giving o and l.
     */
    private ChildEventListener imagesChildListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            HashMap listKeysMap = readListKeys(dataSnapshot);
            String uidListOwner, uidList;
            if (listKeysMap != null) {
                uidListOwner = (String)listKeysMap.get("uidOwnerList");
                uidList = (String)listKeysMap.get("uidList");
            } else uidListOwner = uidList = "";
            if (uidList == null || uidList.isEmpty()) return;
            if (callback != null)
                callback.onImageAdded(uidListOwner, uidList, dataSnapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            HashMap listKeysMap = readListKeys(dataSnapshot);
            String uidListOwner, uidList;
            if (listKeysMap != null) {
                uidListOwner = (String)listKeysMap.get("uidOwnerList");
                uidList = (String)listKeysMap.get("uidList");
            } else uidListOwner = uidList = "";
            if (uidList == null || uidList.isEmpty()) return;
            if (callback != null)
                callback.onImageChanged(uidListOwner, uidList, dataSnapshot);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            HashMap listKeysMap = readListKeys(dataSnapshot);
            String uidListOwner, uidList;
            if (listKeysMap != null) {
                uidListOwner = (String)listKeysMap.get("uidOwnerList");
                uidList = (String)listKeysMap.get("uidList");
            } else uidListOwner = uidList = "";
            if (uidList == null || uidList.isEmpty()) return;
            if (callback != null)
                callback.onImageRemoved(uidListOwner, uidList, dataSnapshot);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * Receives every event these listeners produce. Each image or record event carries the owner
     * and list ids taken from the node path.
     */
    public interface ListSyncCallback {
        void onItemChanged(String uidListOwner, String uidList, ItemListFirebase itemFirebase,
                           boolean isOnline);
        void onTimestampUpdated(long newTimestamp);
        void onImageAdded(String uidListOwner, String uidList, DataSnapshot imageData);
        void onImageChanged(String uidListOwner, String uidList, DataSnapshot imageData);
        void onImageRemoved(String uidListOwner, String uidList, DataSnapshot imageData);
        void onExistsRecRemoved(String uidListOwner, String uidList, DataSnapshot dataSnapshot);
    }

    public ItemListSync(ListSyncCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns uidOwnerList as the great-grandparent key and uidList as the grandparent key, or
     * null when the ref has fewer than three ancestors. For /a/b/c the great-grandparent is the
     * root, so uidList is a and uidOwnerList is the root's null key.
     */
    private HashMap readListKeys(DataSnapshot snapshot) {
        HashMap listKeysMap = new HashMap();
        if (snapshot.getRef().getParent() != null
                && snapshot.getRef().getParent().getParent() != null
                && snapshot.getRef().getParent().getParent().getParent() != null) {
            listKeysMap.put("uidOwnerList", snapshot.getRef().getParent().getParent().getParent().getKey());
            listKeysMap.put("uidList", snapshot.getRef().getParent().getParent().getKey());
        } else return null;
        return listKeysMap;
    }

    /**
     * The callback is cleared before detaching, so no event arriving during release is forwarded.
     */
    public void release() {
        callback = null;
        removeListeners();
    }

    /**
     * Detaching happens whether or not a user is signed in. The ids are then cleared, so a later
     * subscribe to the same list attaches again.
     */
    public void removeListeners() {
        // The existsRecs and images listeners are only detached when ownerId is set and listId is
        // non-empty, but the item listeners below are detached in every case.
        if (ownerId != null) {
            if (listId != null && !listId.isEmpty()) {
                FirebaseDatabase.getInstance()
                        .getReference()
                        .child("lists")
                        .child(ownerId)
                        .child(listId)
                        .child("existsRecs")
                        .removeEventListener(existsRecsChildListener);
                FirebaseDatabase.getInstance()
                        .getReference()
                        .child("lists")
                        .child(ownerId)
                        .child(listId)
                        .child("existsRecs")
                        .removeEventListener(existsRecsValueListener);
                FirebaseDatabase.getInstance()
                        .getReference()
                        .child("lists")
                        .child(ownerId)
                        .child(listId)
                        .child("images")
                        .removeEventListener(imagesChildListener);
            }
        }
        for (Query item : itemQueries) item.removeEventListener(itemsListener);
        itemQueries.clear();
        // Clearing both ids lets a later subscribe to the same list pass the duplicate check and
        // attach again.
        ownerId = listId = null;
    }

    /**
     * A repeated call for the current pair only refreshes currentUid. A different pair replaces
     * the stored ids, timestamp, items and stale listener without detaching the listeners on the
     * previous list.
     */
    public void subscribe(long lastTimestamp, String ownerId, String listId,
                          String currentUid, ArrayList items, StaleItemListener staleListener) {
        this.currentUid = currentUid;
        if (this.listId != null && this.ownerId != null
                && this.listId.equals(listId) && this.ownerId.equals(ownerId))
            return;
        this.ownerId = ownerId;
        this.listId = listId;
        this.lastTimestamp = lastTimestamp;
        this.items = items;
        this.staleListener = staleListener;
        // When no user is signed in the ids are still stored but nothing is attached, and a later
        // call with the same pair returns at the duplicate check.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            DatabaseReference ref = FirebaseDatabase.getInstance()
                    .getReference()
                    .child("lists")
                    .child(this.ownerId)
                    .child(this.listId);
            // This flag is written under settings on each attaching subscribe.
            ref.child("settings").child("isExistsRecs").setValue(true);
            ref.child("existsRecs").addValueEventListener(existsRecsValueListener);
            ref.child("existsRecs").addChildEventListener(existsRecsChildListener);
            ref.child("images").addChildEventListener(imagesChildListener);
            // keepSynced keeps the data subtree cached and updated locally even before any item
            // listener is attached.
            ref.child("data").keepSynced(true);
        }
    }

    /**
     * Called once per local item whose owner uid has no timestamped existsRecs record in a pass.
     */
    public interface StaleItemListener {
        void onStaleItem(ShoppingItem item);
    }
}
