package com.galtetro.lite.api;

import android.content.Context;

import com.path.android.jobqueue.JobManager;

/**
 * Holds the app's one job queue; every job is added through it.
 */
public class GaltetroJobManager {

    private static JobManager sInstance;

    private GaltetroJobManager() {
    }

    public static synchronized JobManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new JobManager(context.getApplicationContext());
        }
        return sInstance;
    }
}
