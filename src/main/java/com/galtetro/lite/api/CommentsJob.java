/*
 * Downloads one page of comments for an audio and caches them locally through the GaltetroJob
 * sequence: queryApi, then storeData, then notifyListers. Each comment is stamped with the job's
 * audio id and written with replace on conflict. On page 1, comments of that audio absent from the
 * response are deleted, so the first page acts as a refresh. The comment content URI is then
 * notified, and a Response carrying the list and a status is posted on the EventBus.
 */
package com.galtetro.lite.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.database.DatabaseHelper;
import com.galtetro.lite.model.Comment;
import com.galtetro.lite.model.ResponseStatus;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import retrofit.http.GET;
import retrofit.http.Query;

public class CommentsJob extends GaltetroJob<Comment>{

    private Context mContext;
    private long idAudio;
    private long session;
    /**
     * Page 1 switches storeData into refresh mode.
     */
    private int mPageIndex;

    public CommentsJob(Context context, long session, long idAudio, int pageIndex) {
        super();
        this.mContext = context;
        this.session = session;
        this.idAudio = idAudio;
        this.mPageIndex = pageIndex;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public ArrayList<Comment> queryApi() {
        CommentsService service = this.mAdapter.create(CommentsService.class);
        // The session is sent along with the audio id and page as query parameters.
        return service.getComments(this.idAudio, this.session, this.mPageIndex);
    }

    @Override
    public boolean storeData(ArrayList<Comment> data) {
        DatabaseHelper db = DatabaseHelper.getInstance();
        SQLiteDatabase dbInstance = db.openDatabase();
        dbInstance.beginTransaction();
        try {
            if (data != null) {
                ArrayList<Long> commentIds = new ArrayList<>();
                for (Comment comment : data) {
                    // The audio id comes from the job, not from the response, and it is set before
                    // the content values are built.
                    comment.setAudioId(idAudio);
                    comment.generateContentValues();
                    // Insert the Comment, replacing it if it already exists
                    dbInstance.insertWithOnConflict("comment", null, comment.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
                    // Collected ids feed the page 1 pruning query below.
                    commentIds.add(comment.getId());
                }

                // If the paging index is 1 (it's updating mode) we have to delete the Comments that didn't pull.
                if(mPageIndex == 1) {
                    // If comments 10 and 11 come back for audio 4, every other comment of audio 4
                    // is deleted. Comments of other audios are untouched.
                    String noOrphan = "SELECT _id FROM comment WHERE _id NOT IN (" + TextUtils.join(",", commentIds) + ") AND audioid = " + String.valueOf(idAudio);
                    String deleteOrphans = "_id IN (" + noOrphan + ")";
                    dbInstance.delete("comment", deleteOrphans, null);
                }
            }
            dbInstance.setTransactionSuccessful();
        } finally {
            dbInstance.endTransaction();
        }

        if (mContext != null) {
            mContext.getContentResolver().notifyChange(Provider.COMMENT_CONTENT_URI, null);
        }
        // Returns true on every path that completes. Database errors propagate as exceptions
        // instead.
        return true;
    }

    @Override
    public void notifyListers(ArrayList<Comment> data, boolean success) {
        ResponseStatus status;
        if (success) {
            status = ResponseStatus.SUCCESS;
        } else {
            status = ResponseStatus.ERROR;
        }
        EventBus.getDefault().post(new Response(status, data));
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Returning false ends the job after any thrown error, with no retry.
        return false;
    }

    public static class Response {
        private ResponseStatus status;
        private ArrayList<Comment> data;

        public Response(ResponseStatus status, ArrayList<Comment> data) {
            this.status = status;
            this.data = data;
        }

        public ResponseStatus getStatus() {
            return status;
        }

        public void setStatus(ResponseStatus status) {
            this.status = status;
        }

        public ArrayList<Comment> getData() {
            return data;
        }

        public void setData(ArrayList<Comment> data) {
            this.data = data;
        }
    }


    interface CommentsService {
        @GET("/?function=getComments&format=json")
        ArrayList<Comment> getComments(@Query("idAudio") long idAudio, @Query("session") long session, @Query("page") int page);
    }
}
