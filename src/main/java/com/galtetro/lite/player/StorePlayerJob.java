/*
 * Background job that records the playing audio in the playing table and then launches the
 * orphan-audio cleanup job. The row comes from Playing(1L, id) and is inserted with
 * replace-on-conflict. With deleteAll set, every row whose audioid differs from this id is deleted
 * in the same transaction. After the transaction, observers of the audio content URI are notified.
 */
package com.galtetro.lite.player;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.database.DatabaseHelper;
import com.galtetro.lite.database.jobs.DeleteOrphanAudiosJob;
import com.galtetro.lite.model.Playing;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

/**
 * Implementación de Job para guardar el audio que se está reproduciendo en la tabla Playing
 *
 */
public class StorePlayerJob extends Job {

	public static final int PRIORITY = 1;
	private long mAudioId;
	private Context mContext;
	private boolean mDeleteAll;
	
	public StorePlayerJob(Context context, long audioId, boolean deleteAll) {
		super(new Params(PRIORITY));
		this.mAudioId = audioId;
		mContext = context;
		mDeleteAll = deleteAll;
	}

	@Override
	public void onAdded() {
		// No se usa
	}

	@Override
	public void onRun() throws Throwable {
		storeData(mAudioId);
		DeleteOrphanAudiosJob.launchJob(mContext);
	}

	@Override
	protected void onCancel() {
		//No se usa
	}

	/**
	 * A failure is never retried, and the job is dropped.
	 */
	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}	
	
	private void storeData(long idAudio) {
		DatabaseHelper dbHelper = DatabaseHelper.getInstance();
		SQLiteDatabase db = dbHelper.openDatabase();

		db.beginTransaction();
		try {
			ContentValues values = new Playing(1L, idAudio).getContentValues();
			db.insertWithOnConflict("playing", null, values,
					SQLiteDatabase.CONFLICT_REPLACE);

			if (mDeleteAll) {
				String clause = "audioid != ?";
				String[] args = { String.valueOf(mAudioId) };
				db.delete("playing", clause, args);
			}

			// Without this mark, endTransaction rolls back both the insert and the delete.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		
		if (mContext != null)
			mContext.getContentResolver().notifyChange(Provider.AUDIO_CONTENT_URI, null);
	}
	


}
