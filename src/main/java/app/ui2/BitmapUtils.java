/*
 * Builds circular images by cropping a bitmap to its centered square, scaling it so its shorter
 * side equals twice the size, and drawing it through a circular clip into a new ARGB bitmap. The
 * size argument is used directly as a pixel count, with no density conversion.
 */
package app.ui2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public abstract class BitmapUtils {

    /**
     * Cuts the centered square with the shorter side as its edge. For example, 400x300 gives an x
     * offset of 200-150=50 and a 300x300 result.
     */
    private static Bitmap cropToSquare(Bitmap srcBmp){
        Bitmap dstBmp;
        if (srcBmp.getWidth() >= srcBmp.getHeight()){
            dstBmp = Bitmap.createBitmap(
                    srcBmp,
                    srcBmp.getWidth()/2 - srcBmp.getHeight()/2,
                    0,
                    srcBmp.getHeight(),
                    srcBmp.getHeight()
            );
        }else{
            dstBmp = Bitmap.createBitmap(
                    srcBmp,
                    0,
                    srcBmp.getHeight()/2 - srcBmp.getWidth()/2,
                    srcBmp.getWidth(),
                    srcBmp.getWidth()
            );
        }
        return dstBmp;
    }

    public static Bitmap toCircle(Bitmap input, int sizeDp) {
        if (input == null) return null;

        Bitmap resizedSquareInput = scaleToMinSize(
                cropToSquare(input),
                sizeDp * 2
        );

        Path path = new Path();
        // A circle centered at (sizeDp, sizeDp) with radius sizeDp fills the 2*sizeDp square
        // output exactly, and anything outside it stays transparent.
        path.addCircle(sizeDp, sizeDp, sizeDp, Path.Direction.CCW);
        Bitmap out = Bitmap.createBitmap(sizeDp * 2, sizeDp * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.clipPath(path);
        canvas.drawBitmap(resizedSquareInput, 0.f, 0.f, new Paint(Paint.ANTI_ALIAS_FLAG));

        return out;
    }

    /**
     * Makes the width sizeDp, or, when that leaves the height shorter, makes the height sizeDp and
     * widens the width in proportion. For example, 200x100 with sizeDp 100 first gives height 50,
     * then width 100*100/50=200 with height 100.
     */
    public static Bitmap scaleToMinSize(Bitmap input, int sizeDp){
        int height = sizeDp * input.getHeight() / input.getWidth();
        int width = sizeDp;
        if (height < sizeDp) {
            width = sizeDp * sizeDp / height;
            height = sizeDp;
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(
                input,
                new Rect(0,0,input.getWidth(), input.getHeight()),
                new Rect(0,0,width, height),
                new Paint(Paint.ANTI_ALIAS_FLAG)
        );

        return result;
    }
}
