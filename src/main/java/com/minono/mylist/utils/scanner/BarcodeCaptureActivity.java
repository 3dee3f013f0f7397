package com.minono.mylist.utils.scanner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a card: takes a picture through the device's camera app and reads the barcode in it. A
 * code that was read is returned as a Barcode in the extra "Barcode" with result code
 * CommonStatusCodes.SUCCESS; otherwise the activity finishes without data.
 */
public class BarcodeCaptureActivity extends Activity {
    private static final int REQUEST_IMAGE_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the camera app is already open and its result comes to
        // onActivityResult.
        if (savedInstanceState != null) return;
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
        } catch (ActivityNotFoundException e) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK && data != null) {
            // Without an output uri the camera app returns a thumbnail in the "data" extra.
            Bitmap photo = data.getParcelableExtra("data");
            Barcode barcode = photo == null ? null : readBarcode(photo);
            if (barcode != null) {
                Intent result = new Intent();
                result.putExtra("Barcode", barcode);
                setResult(CommonStatusCodes.SUCCESS, result);
            }
        }
        finish();
    }

    /**
     * Returns null when no code is found or its format is one the cards screen cannot draw.
     */
    private static Barcode readBarcode(Bitmap photo) {
        int width = photo.getWidth();
        int height = photo.getHeight();
        int[] pixels = new int[width * height];
        photo.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Result result;
        try {
            result = new MultiFormatReader().decode(bitmap, hints);
        } catch (NotFoundException e) {
            return null;
        }
        int format = toBarcodeFormat(result.getBarcodeFormat());
        if (format == 0) return null;
        Barcode barcode = new Barcode();
        barcode.rawValue = result.getText();
        barcode.displayValue = result.getText();
        barcode.format = format;
        return barcode;
    }

    /**
     * The Barcode format codes, the same numbers CardsActivity draws from; 0 for any other format.
     */
    private static int toBarcodeFormat(BarcodeFormat format) {
        switch (format) {
            case CODE_128: return 1;
            case CODE_39: return 2;
            case CODE_93: return 4;
            case CODABAR: return 8;
            case DATA_MATRIX: return 16;
            case EAN_13: return 32;
            case EAN_8: return 64;
            case ITF: return 128;
            case QR_CODE: return 256;
            case UPC_A: return 512;
            case UPC_E: return 1024;
            case PDF_417: return 2048;
            case AZTEC: return 4096;
            default: return 0;
        }
    }
}
