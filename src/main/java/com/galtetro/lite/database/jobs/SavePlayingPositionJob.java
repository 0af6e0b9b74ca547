/*
 * Writes a playback position into the play_position column of one audio row through the content
 * resolver, as a queued job that keeps the context, audio and position it was built with.
 */
package com.galtetro.lite.database.jobs;

import android.content.ContentValues;
import android.content.Context;

import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.database.tables.AudioTable;
import com.galtetro.lite.model.Audio;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

public class SavePlayingPositionJob extends Job {

    /**
     * Higher than the 1 given to the delete and store jobs in this package.
     */
    public final static int PRIORITY = 10;

    private Context mContext;
    private Audio mAudio;
    private int mPosition;

    public SavePlayingPositionJob(Context context, Audio audio, int position) {
        super(new Params(PRIORITY));
        mContext = context;
        mAudio = audio;
        mPosition = position;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        ContentValues contentValues = new ContentValues();
        contentValues.put(AudioTable.PLAY_POSITION, mPosition);

        // The id becomes the single string argument for the _id=? placeholder; an id with no
        // matching row updates nothing.
        String audioId = String.valueOf(mAudio.getId());
        String[] args = { audioId };
        mContext.getContentResolver().update(Provider.AUDIO_CONTENT_URI, contentValues, AudioTable.WHERE_ID_EQUALS, args);
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // No retry on failure, so a position that fails to save is not written.
        return false;
    }
}
