/*
 * Sends a like for one audio as a queued background job. onRun builds a Retrofit service and posts
 * the session and audio id. When the server answers OK, it raises the audio's recommend count in
 * the local database and notifies the audio content URI. After a completed call the server's
 * Response is posted on the EventBus; a thrown error instead posts a Response marked
 * CONNECTION_ERROR, and the job is not retried.
 */
package com.galtetro.lite.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.database.DatabaseHelper;
import com.galtetro.lite.model.Audio;
import com.galtetro.lite.model.Stat;
import com.galtetro.lite.util.Utils;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Modifier;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public class AddToLikeJob extends Job {
	public static final int PRIORITY = 1;
	private Audio mAudio;
	private long mSession;
	/**
	 * Used only to notify the content resolver after the local update. It may be null, and then no
	 * notification is sent.
	 */
	private Context mContext;

	public AddToLikeJob(Context context, long session, Audio audio) {
		super(new Params(PRIORITY));
		mContext = context;
		mSession = session;
		mAudio = audio;
	}

	@Override
	public void onAdded() {

	}

	@Override
	public void onRun() throws Throwable {
        Service service;
        // When Utils.isAndroid6 is true, responses go through a Gson that skips final, transient
        // and static fields and serializes nulls. Otherwise Retrofit's default converter is used.
        if(Utils.isAndroid6()){
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                    .serializeNulls()
                    .create();
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setConverter(new GsonConverter(gson))
                    .setEndpoint("http://api.podcastapp.example").setLogLevel(RestAdapter.LogLevel.NONE).build();

            service = restAdapter.create(Service.class);
        }else{
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint("http://api.podcastapp.example").setLogLevel(RestAdapter.LogLevel.NONE).build();
            service = restAdapter.create(Service.class);
        }
		Response response = service.addToLike(mSession, mAudio.getId());
		// Only an OK stat touches the local database. Every other stat is still forwarded to
		// listeners below.
		if (response.stat == Stat.OK) {
			updateLikeAudio(mAudio);
		}
		EventBus.getDefault().post(response);
	}

	@Override
	protected void onCancel() {

	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		// Any throwable from onRun lands here. Returning false drops the job, so listeners learn
		// of the failure only from this posted Response.
		Response errorResponse = new Response();
		errorResponse.setStat(Stat.CONNECTION_ERROR);
		EventBus.getDefault().post(errorResponse);
		return false;
	}

	public interface Service {
		@POST("/?function=addToLike&format=json")
		@FormUrlEncoded
		Response addToLike(@Field("session") long session,
				@Field("audiolist") long audio);
	}

	public static class Response {
		Stat stat;
		String errorcode;

		public Stat getStat() {
			return stat;
		}

		public void setStat(Stat stat) {
			this.stat = stat;
		}

		public String getErrorcode() {
			return errorcode;
		}

		public void setErrorcode(String errorcode) {
			this.errorcode = errorcode;
		}
	}

	private void updateLikeAudio(Audio audio) {
		DatabaseHelper db = DatabaseHelper.getInstance();
		SQLiteDatabase dbInstance = db.openDatabase();
		dbInstance.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			// The new count is the in-memory audio's value plus one, not a read of the stored row,
			// so an Audio loaded with 4 writes 5.
			values.put("numrecommends", audio.getNumrecommends() + 1);
			dbInstance.update("audio", values, "_id=?",
					new String[] { String.valueOf(audio.getId()) });
			dbInstance.setTransactionSuccessful();
		} finally {
			dbInstance.endTransaction();
		}
		// Observers are notified only after the transaction has ended, so they read the committed
		// count.
		if (mContext != null) {
			mContext.getContentResolver().notifyChange(
					Provider.AUDIO_CONTENT_URI, null);
		}
	}

}
