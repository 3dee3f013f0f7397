/*
 * Holds one suggestion entry, a label, a description, an icon name and a count, set once in the
 * constructor and only readable afterward; it has no setters and no equality override.
 */
package app.model;

public class Suggestion {

    private String label;
    private String description;
    private String iconName;
    private int count;

    public Suggestion(String label, String description, String iconName, int count) {
        this.label = label;
        this.description = description;
        this.iconName = iconName;
        this.count = count;
    }

    public String getIconName() {
        return iconName;
    }

    public String getDescription() {
        return description;
    }

    public int getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }
}
