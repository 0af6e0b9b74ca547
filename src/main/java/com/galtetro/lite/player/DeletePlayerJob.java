/*
 * A background job that removes one audio's rows from the playing table and then launches the job
 * that deletes orphaned audios. Observers of the playing content URI are notified once the delete
 * has finished.
 */
package com.galtetro.lite.player;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.database.DatabaseHelper;
import com.galtetro.lite.database.jobs.DeleteOrphanAudiosJob;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

public class DeletePlayerJob extends Job {

  public static final int PRIORITY = 1;
  private long mAudioId;
  private Context mContext;

  public DeletePlayerJob(Context context, long audioId) {
    // Every job of this type is queued with the same priority, 1.
    super(new Params(PRIORITY));
    mAudioId = audioId;
    mContext = context;
  }

  @Override
  public void onAdded() {

  }

  @Override
  public void onRun() throws Throwable {
    deleteData(mAudioId);
    // Runs only after deleteData returns, so the orphan cleanup sees the playing rows already
    // gone.
    DeleteOrphanAudiosJob.launchJob(mContext);
  }

  private void deleteData(long id) {
    DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
    SQLiteDatabase db = databaseHelper.openDatabase();
    // The delete is committed only if setTransactionSuccessful is reached. endTransaction in
    // finally rolls back if delete throws.
    db.beginTransaction();

    try {
      String[] whereArgs = new String[]{String.valueOf(id)};
      db.delete("playing", "audioid=?", whereArgs);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }

    // Notifies only after the transaction ends, so listeners that re-query see the committed
    // state.
    if (mContext != null) {
      mContext.getContentResolver().notifyChange(Provider.PLAYING_CONTENT_URI, null);
    }
  }

  @Override
  protected void onCancel() {

  }

  @Override
  protected boolean shouldReRunOnThrowable(Throwable throwable) {
    // A failed run is dropped rather than retried.
    return false;
  }
}
