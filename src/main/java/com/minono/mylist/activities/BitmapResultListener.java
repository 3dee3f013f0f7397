/*
 * Turns an image that Glide has finished loading into the photo picker's result. onResourceReady
 * passes the drawable to saveDrawableAndFinish, which redraws it onto a bitmap and has
 * InternetPhotoActivity write it to a file Uri. It then sets RESULT_OK with that Uri and closes
 * the activity. A failed load changes nothing, so the grid stays open.
 */
package com.minono.mylist.activities;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

class BitmapResultListener implements RequestListener {
        final InternetPhotoActivity activity;

        BitmapResultListener(InternetPhotoActivity ownerActivity) {
            this.activity = ownerActivity;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            return saveDrawableAndFinish((Drawable) resource, model, target,
                    dataSource, isFirstResource);
        }

        public boolean saveDrawableAndFinish(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            // The bitmap takes the drawable's intrinsic size, so the drawable must report a
            // positive width and height; Bitmap.createBitmap rejects zero or negative sizes.
            Bitmap bitmap = Bitmap.createBitmap(resource.getIntrinsicWidth(),
                    resource.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The file is saved as JPEG, which keeps no alpha channel, so the canvas is filled
            // white first and transparent parts of the image come out white.
            canvas.drawColor(Color.WHITE);
            resource.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            resource.draw(canvas);
            Intent result = new Intent();
            result.setData(activity.saveBitmapToUri(bitmap));
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
            // Returning true tells Glide the event is handled, so the resource is not delivered on
            // to the target.
            return true;
        }
    }
