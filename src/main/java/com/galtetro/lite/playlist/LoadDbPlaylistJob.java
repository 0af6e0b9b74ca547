/*
 * Rebuilds the in-memory playlist from the database as a background job. It empties the callback's
 * list, then queries the audio rows whose ids appear in the playing table and passes each row to
 * the callback as an Audio. Finally it asks the callback to fill in download state.
 */
package com.galtetro.lite.playlist;

import android.content.Context;
import android.database.Cursor;

import com.galtetro.lite.api.JobImpl;
import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.database.tables.AudioTable;
import com.galtetro.lite.model.Audio;
import com.galtetro.lite.util.Log;

public class LoadDbPlaylistJob extends JobImpl {

    //region Fields
    private Context mContext;
    private PlayListCallback mCallback;
    //endregion

    //region Constructor

    public LoadDbPlaylistJob(Context context, PlayListCallback callback) {
        super(1);
        mContext = context;
        mCallback = callback;
    }
    //endregion

    //region Methods
    @Override
    public void onRun() throws Throwable {
        Log.d("LOAD PLAYLIST FROM DATABASE");
        // Clearing first means the rebuilt list holds only rows returned by this query, not
        // entries left from an earlier load.
        mCallback.clearPlayListMemory();
        Cursor c = mContext.getContentResolver().query(Provider.AUDIO_CONTENT_URI, AudioTable.ALL_COLUMNS, "_id IN (SELECT audioid FROM playing ORDER BY position ASC)", null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    Audio audio = new Audio(c);
                    mCallback.putAudio(audio);
                }
            } finally {
                // Closing in finally releases the cursor even if building an Audio from a row
                // throws.
                c.close();
            }
        }
        // Runs even when the cursor is null or empty, so the download sync step is always queued
        // after a load.
        mCallback.syncPlaylistDownloaded();
    }
    //endregion
}
