/*
 * Tracks a record's id, creation and update times, version number and a random uid assigned on
 * construction. The timestamps and version change only through their setters, since nothing here
 * updates them on its own. Equality and hashing rest on uid alone, so records with equal uid match
 * whatever their times or version.
 */
package app.model;

import java.util.UUID;

public class SyncRecord {
    private long id;
    private long updatedAt;
    private long createdAt;
    private int version;
    private String uid;
    /**
     * uid has no setter, so this constructor is its only source.
     */
    public SyncRecord(){
        this.uid = UUID.randomUUID().toString();
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getVersion() {
        return version;
    }

    public String getUid() {
        return uid;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof SyncRecord) {
            SyncRecord other = (SyncRecord) obj;
            if (uid == null)
                return other.uid == null;
            return uid.equals(other.uid);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return uid == null ? 0 : uid.hashCode();
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setId(long id) {
        this.id = id;
    }
}
