/*
 * Holds an entry with a sort key, an id and a group id plus checked, selected and enabled flags;
 * only selected can change after construction. equals and hashCode use the id alone, so slots with
 * the same id match regardless of key, group or flags.
 */
package app.model;

public class Slot {

    private int sortKey;
    private int id;
    private int groupId;
    private boolean checked;
    private boolean selected;
    private boolean enabled;

    /**
     * Leaves checked and enabled false.
     */
    public Slot(int sortKey, int id, int groupId) {
        this.sortKey = sortKey;
        this.id = id;
        this.groupId = groupId;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getSortKey() {
        return sortKey;
    }

    public int getId() {
        return id;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof Slot && id == ((Slot) obj).id;
    }

    @Override
    public int hashCode() {
        // The id itself serves as the hash, consistent with equals.
        return id;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Slot(int sortKey, int id, int groupId, boolean checked, boolean enabled) {
        this.sortKey = sortKey;
        this.id = id;
        this.groupId = groupId;
        this.checked = checked;
        this.enabled = enabled;
    }
}
