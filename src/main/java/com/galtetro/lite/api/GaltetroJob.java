/*
 * Base for jobs that fetch a list from the web service, store it and announce the result. onRun
 * calls queryApi, and only for non-null data does it call storeData and then notifyListers with
 * storeData's result. The RestAdapter built in the constructor sends Retrofit errors to
 * handleError. handleError posts ResponseStatus.ERROR and calls notifyListers with null data
 * before the error is thrown back.
 */
package com.galtetro.lite.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galtetro.lite.model.ResponseStatus;
import com.galtetro.lite.util.Utils;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Modifier;
import java.util.ArrayList;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;

public abstract class GaltetroJob<T> extends Job implements ErrorHandler {
    public static final int PRIORITY = 1;

    /**
     * Built in the base constructor, before any subclass constructor body runs, so queryApi can
     * use it.
     */
    protected RestAdapter mAdapter;

    public GaltetroJob() {
        super(new Params(PRIORITY));
        // When Utils.isAndroid6 is true, a Gson converter is used that skips final, transient and
        // static fields and serializes nulls. Otherwise Retrofit's default converter is used.
        if(Utils.isAndroid6()){
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                    .serializeNulls()
                    .create();
            mAdapter = new RestAdapter.Builder()
                    .setConverter(new GsonConverter(gson))
                    .setEndpoint("http://api.podcastapp.example")
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setErrorHandler(this)
                    .build();
        }else{
            mAdapter = new RestAdapter.Builder()
                    .setEndpoint("http://api.podcastapp.example")
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setErrorHandler(this)
                    .build();

        }

    }

    protected void notifyError() {
        EventBus.getDefault().post(ResponseStatus.ERROR);
        notifyListers(null, false);
    }

    public void onRun() throws Throwable {
        ArrayList<T> data = queryApi();
        // A null result ends the run with nothing stored or posted.
        if (data != null) {
            boolean success = storeData(data);
            notifyListers(data, success);
        }
    }

    @Override
    protected void onCancel() {
        // Cancellation reports a failure with null data unless a subclass overrides this.
        notifyListers(null, false);
    }

    @Override
    public Throwable handleError(RetrofitError error) {
        notifyError();
        // Returning the error makes Retrofit throw it from the service call, so onRun stops before
        // storeData.
        return error;
    }

    public abstract ArrayList<T> queryApi();

    public abstract boolean storeData(ArrayList<T> data);

    public abstract void notifyListers(ArrayList<T> data, boolean success);
}
