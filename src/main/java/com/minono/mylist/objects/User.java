package com.minono.mylist.objects;

/**
 * An invited user as stored under users/Info/{uid}/invited_users/{key}, and a row of the local
 * User table. The key is the node's key, set by the reader.
 */
public class User {
    private String key;
    private String uid;
    private String name;
    private String email;
    private String token;
    private boolean editor;

    public User() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isEditor() {
        return editor;
    }

    public void setEditor(boolean editor) {
        this.editor = editor;
    }
}
