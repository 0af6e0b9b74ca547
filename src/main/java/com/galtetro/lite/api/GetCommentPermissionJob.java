/*
 * Asks the web service whether commenting is permitted for an audio in the given session, and
 * posts the parsed Code object on the EventBus. Each onRun builds its own Retrofit service from
 * the static ENDPOINT, with the same isAndroid6 converter choice as the other jobs, and does no
 * database work. A failing call posts nothing and is not retried.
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
import retrofit.http.GET;
import retrofit.http.Query;

public class GetCommentPermissionJob extends Job {

    public static final int PRIORITY = 1;
    /**
     * Public and non-final, so other code can change the endpoint that later runs use.
     */
    public static String ENDPOINT = "http://api.podcastapp.example";

    private Context mContext;
    private long idAudio;
    private long session;

    public GetCommentPermissionJob(Context context, long session, long idAudio) {
        super(new Params(PRIORITY));
        this.mContext = context;
        this.session = session;
        this.idAudio = idAudio;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        PermissionService service;
        if(Utils.isAndroid6()){
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                    .serializeNulls()
                    .create();
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setConverter(new GsonConverter(gson))
                    .setEndpoint(ENDPOINT).setLogLevel(RestAdapter.LogLevel.NONE).build();

            service = restAdapter.create(PermissionService.class);
        }else{
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(ENDPOINT).setLogLevel(RestAdapter.LogLevel.NONE).build();
            service = restAdapter.create(PermissionService.class);
        }
        // The response is posted as is, so subscribers receive a Code and read its code field.
        GetCommentPermissionJob.Code response = service.getPermission(this.idAudio, this.session);
        EventBus.getDefault().post(response);
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Returning false drops the job after any error, and no event is posted.
        return false;
    }

    public class Code{
        /**
         * Filled by Gson from the JSON field of the same name.
         */
        public int code;
    }

    interface PermissionService {
        @GET("/?function=getCommentPermission&format=json")
        GetCommentPermissionJob.Code getPermission(@Query("idAudio") long idAudio, @Query("session") long session);
    }
}
