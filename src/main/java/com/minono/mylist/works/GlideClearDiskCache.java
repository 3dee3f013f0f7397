package com.minono.mylist.works;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bumptech.glide.Glide;

/**
 * Clears Glide's disk cache off the main thread, so changed photos under the same file name are
 * loaded anew. Enqueued by IconPickerSheet when it closes.
 */
public class GlideClearDiskCache extends Worker {

    public GlideClearDiskCache(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        Glide.get(getApplicationContext()).clearDiskCache();
        return Result.success();
    }
}
