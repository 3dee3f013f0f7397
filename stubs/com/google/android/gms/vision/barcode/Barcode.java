// Stand-in for the Mobile Vision Barcode value: the format, raw and display value a card scan returns.
package com.google.android.gms.vision.barcode;

import android.os.Parcel;
import android.os.Parcelable;

public class Barcode implements Parcelable {

    public static final int CODE_128 = 1;
    public static final int CODE_39 = 2;
    public static final int CODE_93 = 4;
    public static final int CODABAR = 8;
    public static final int DATA_MATRIX = 16;
    public static final int EAN_13 = 32;
    public static final int EAN_8 = 64;
    public static final int ITF = 128;
    public static final int QR_CODE = 256;
    public static final int UPC_A = 512;
    public static final int UPC_E = 1024;
    public static final int PDF417 = 2048;
    public static final int AZTEC = 4096;

    public static final Parcelable.Creator<Barcode> CREATOR = new Parcelable.Creator<Barcode>() {
        @Override
        public Barcode createFromParcel(Parcel in) {
            Barcode barcode = new Barcode();
            barcode.format = in.readInt();
            barcode.rawValue = in.readString();
            barcode.displayValue = in.readString();
            return barcode;
        }

        @Override
        public Barcode[] newArray(int size) {
            return new Barcode[size];
        }
    };

    public int format;
    public String rawValue;
    public String displayValue;

    public Barcode() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(format);
        out.writeString(rawValue);
        out.writeString(displayValue);
    }
}
