/*
 * Builds the user's lists from users/Info/<uid> and passes them to a UserListsCallback on every
 * change. attachListener registers listsListener while signed in, and detachListener removes it
 * and always reports an empty list. Each pass first takes entries from the lists child, each with
 * a single my_list label. It then merges entries from owner_lists, adding their inner lists map to
 * a matching entry or appending a new one. A cancelled read also reports an empty list.
 */
package app.firebase.sync;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.minono.mylist.R;
import com.minono.mylist.activities.AppContext;
import com.minono.mylist.objects.UserList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class UserListsLoader {
    private UserListsCallback callback;
    private ValueEventListener listsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // A new list is built on every change, so the callback gets a fresh object each time.
            ArrayList<UserList> userLists = new ArrayList<>();
            //first step - add my_lists from "lists" node
            for (DataSnapshot listSnapshot : dataSnapshot.child("lists").getChildren()) {
                UserList listMap = listSnapshot.getValue(UserList.class);
                if (listMap == null) continue;
                listMap.setUid(listSnapshot.getKey());
                // Entries from the lists child start with exactly one label, my_list, set to the
                // localized My_List string.
                LinkedHashMap uidLists = new LinkedHashMap();
                uidLists.put("my_list", AppContext.getInstance()
                        .getString(R.string.My_List));
                listMap.setUidLists(uidLists);
                userLists.add(listMap);
            }
            //chain step - add mixed lists from "owner_lists" node
            for (DataSnapshot listSnapshot : dataSnapshot.child("owner_lists").getChildren()) {
                UserList listMap = listSnapshot.getValue(UserList.class);
                if (listMap == null) continue;
                listMap.setUid(listSnapshot.getKey());
                // indexOf relies on UserList.equals to find an entry already added. A match reuses
                // that object, so its my_list label is kept. Otherwise the new entry is appended
                // with an empty map.
                int idx = userLists.indexOf(listMap);
                if (idx == -1) {
                    listMap.setUidLists(new LinkedHashMap());
                    userLists.add(listMap);
                } else {
                    listMap = userLists.get(idx);
                }
                HashMap uidLists = listMap.getUidLists();
                for (DataSnapshot inList : listSnapshot.child("lists").getChildren()) {
                    // Entries under this owner_lists child's lists are merged in, and a repeated
                    // key overwrites the earlier value. For example, A in lists plus
                    // owner_lists/A/lists {x: "Home"} gives A the labels my_list and x.
                    uidLists.put(inList.getKey(), inList.getValue(String.class));
                }
            }
            if (callback != null)
                callback.onUserListsLoaded(userLists);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // A cancelled read is reported as no lists.
            notifyEmpty();
        }
    };

    public UserListsLoader(UserListsCallback callback) {
        this.callback = callback;
    }

    public void notifyEmpty() {
        if (callback != null)
            callback.onUserListsLoaded(new ArrayList<>());
    }

    /**
     * The callback is cleared first, so the empty notification from detachListener is not
     * delivered.
     */
    public void release() {
        callback = null;
        detachListener();
    }

    /**
     * Reports an empty list even when no user is signed in and nothing was detached.
     */
    public void detachListener() {
        FirebaseUser auth = FirebaseAuth.getInstance().getCurrentUser();
        if (auth != null) {
            FirebaseDatabase.getInstance().getReference()
                    .child("users")
                    .child("Info")
                    .child(auth.getUid())
                    .removeEventListener(listsListener);
        }
        notifyEmpty();
    }

    public void attachListener() {
        FirebaseUser auth = FirebaseAuth.getInstance().getCurrentUser();
        if (auth != null) {
            FirebaseDatabase.getInstance().getReference()
                    .child("users")
                    .child("Info")
                    .child(auth.getUid())
                    .addValueEventListener(listsListener);
        }
    }

    public interface UserListsCallback {
        void onUserListsLoaded(ArrayList lists);
    }
}
