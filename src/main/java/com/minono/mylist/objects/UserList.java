package com.minono.mylist.objects;

import java.util.HashMap;

/**
 * A list owner whose lists the signed-in user may see, read from users/Info/{uid}/lists and
 * owner_lists. uid is the owner's uid (the node key), uidLists maps list uid to list name, and
 * checkedUidList is the list currently chosen from uidLists.
 */
public class UserList {
    private String uid;
    private String owner_name;
    private String owner_email;
    private HashMap<String, String> uidLists = new HashMap<>();
    private String checkedUidList;

    public UserList() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public void setOwner_name(String owner_name) {
        this.owner_name = owner_name;
    }

    public String getOwner_email() {
        return owner_email;
    }

    public void setOwner_email(String owner_email) {
        this.owner_email = owner_email;
    }

    public HashMap<String, String> getUidLists() {
        return uidLists;
    }

    public void setUidLists(HashMap<String, String> uidLists) {
        this.uidLists = uidLists;
    }

    public String getCheckedUidList() {
        return checkedUidList;
    }

    public void setCheckedUidList(String checkedUidList) {
        this.checkedUidList = checkedUidList;
    }

    /**
     * Two entries are the same owner when their uids are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserList)) return false;
        return uid != null && uid.equals(((UserList) o).uid);
    }

    @Override
    public int hashCode() {
        return uid != null ? uid.hashCode() : 0;
    }
}
