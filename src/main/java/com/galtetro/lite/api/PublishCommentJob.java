/*
 * Sends a comment on an audio through a form-encoded Retrofit POST and forwards the parsed reply
 * to the default EventBus. The session, audio id and text are fixed by the constructor. onRun
 * builds a RestAdapter for ENDPOINT, sends the three values as form fields, and posts the
 * resulting Response object. A failed run is not retried.
 */
package com.galtetro.lite.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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

public class PublishCommentJob extends Job {

    public static final int PRIORITY = 1;
    /**
     * Not final, so it can be reassigned; each run reads whatever value it holds when onRun builds
     * the adapter.
     */
    public static String ENDPOINT = "http://api.galtetro.com";
    private Context mContext;
    private long session;
    private long idAudio;
    private String text;


    public PublishCommentJob(Context context, long session,long idAudio,String text) {
        super(new Params(PRIORITY));
        mContext = context;
        this.session = session;
        this.idAudio = idAudio;
        this.text = text;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        RestAdapter restAdapter;
        // When Utils.isAndroid6() is true, Gson skips final, transient and static fields and
        // writes nulls. Otherwise Retrofit's default converter is used.
        if (Utils.isAndroid6()) {
            Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                    .serializeNulls().create();

            restAdapter = new RestAdapter.Builder().setConverter(new GsonConverter(gson))
                    .setEndpoint(ENDPOINT)
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .build();

        } else {
            restAdapter = new RestAdapter.Builder().setEndpoint(ENDPOINT).setLogLevel(RestAdapter.LogLevel.NONE).build();
        }
        PublishCommentsService service = restAdapter.create(PublishCommentsService.class);
        // Synchronous call: a network or HTTP error throws out of onRun, and because
        // shouldReRunOnThrowable returns false the job then ends.
        Response stat = service.setComment(session,idAudio,text);
        // Subscribers listen for PublishCommentJob.Response, whose stat field holds the status
        // string the converter read from the reply.
        EventBus.getDefault().post(stat);
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    /************************************************************
     * API INTERFACES
     ***********************************************************/

    interface PublishCommentsService {
        @FormUrlEncoded
        @POST("/?function=commentAudio&format=json")
        Response setComment(
                @Field("session") long session,
                @Field("idAudio") long idAudio,
                @Field("text") String text
        );
    }

    /**
     * Its only field, stat, is filled by the Gson converter from the JSON reply.
     */
    public class Response {
        public String stat;
    }
}
