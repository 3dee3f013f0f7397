package com.minono.mylist.objects;

/**
 * A loyalty card stored under cards/{uid}/{key}. The key is the node key, set by the reader; the
 * scan tile uses key "0".
 */
public class Card {
    private String key;
    private String name;
    private String barcode;
    private int formatBarcode;
    private String imageBase64;

    public Card() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public int getFormatBarcode() {
        return formatBarcode;
    }

    public void setFormatBarcode(int formatBarcode) {
        this.formatBarcode = formatBarcode;
    }

    public String getImageBase64() {
        return imageBase64;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }

    /**
     * Returns [whole name, part 1, part 2], split on "&&" as the product names are. A null name
     * gives null parts and an empty one empty parts.
     */
    public String[] getNames() {
        String[] names = new String[3];
        names[0] = name;
        if (name == null) {
            names[1] = null;
            names[2] = null;
        } else {
            String[] parts = name.split("&&");
            names[1] = parts.length > 0 ? parts[0] : "";
            names[2] = parts.length > 1 ? parts[1] : "";
        }
        return names;
    }
}
