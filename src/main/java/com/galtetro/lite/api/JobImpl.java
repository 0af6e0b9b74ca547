package com.galtetro.lite.api;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

/**
 * A job of the app's own queue that only needs onRun: it is not run again when it throws.
 */
public abstract class JobImpl extends Job {

    public JobImpl(int priority) {
        super(new Params(priority));
    }

    @Override
    public void onAdded() {
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }
}
