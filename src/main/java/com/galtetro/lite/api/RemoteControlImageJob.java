/*
 * Loads an artwork bitmap with Picasso and sets it as the artwork in a remote control client's
 * metadata. The source is chosen from the fields: the drawable resource imageRes when image is
 * null, as it is after the int constructor; a local file when image does not start with "http";
 * otherwise a URL. Each load skips Picasso's memory cache and runs synchronously in onRun. An
 * IOException is printed and leaves the metadata untouched.
 */
package com.galtetro.lite.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.RemoteControlClient.MetadataEditor;

import com.galtetro.lite.player.remote.RemoteControlClientCompat;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

public class RemoteControlImageJob extends Job {

    private String image;
    private Context mContext;
    private RemoteControlClientCompat mRemoteControlClientCompat;
    /**
     * Read only when image is null; after the String constructor it keeps its default of 0.
     */
    private int imageRes;

    public RemoteControlImageJob(Context context, RemoteControlClientCompat remoteControlClientCompat, String image) {
        super(new Params(1));
        this.image = image;
        mContext = context;
        mRemoteControlClientCompat = remoteControlClientCompat;
    }

    public RemoteControlImageJob(Context context, RemoteControlClientCompat remoteControlClientCompat, int imageRes) {
        super(new Params(1));
        this.imageRes = imageRes;
        mContext = context;
        mRemoteControlClientCompat = remoteControlClientCompat;
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected void onCancel() {

    }

    @Override
    public void onRun() throws Throwable {
        try {
            Bitmap bitmap = null;
            boolean isDownloaded = false;

            if(image == null){
                // get() loads synchronously on the calling thread and returns the decoded bitmap.
                bitmap = Picasso.with(mContext.getApplicationContext())
                        .load(imageRes)
                        .skipMemoryCache()
                        .get();
            }
            else{
                // Anything not starting with "http" is treated as a local file path
                isDownloaded = (!image.startsWith("http"));
                if (isDownloaded) {
                    File imgFile = new File(image);
                    bitmap = Picasso.with(mContext.getApplicationContext())
                            .load(imgFile)
                            .skipMemoryCache()
                            .get();
                } else {
                    bitmap = Picasso.with(mContext.getApplicationContext())
                            .load(image)
                            .skipMemoryCache()
                            .get();
                }
            }

            // The false argument asks for an editor that does not start empty, so only the artwork
            // key is replaced here.
            mRemoteControlClientCompat.editMetadata(false).putBitmap(MetadataEditor.BITMAP_KEY_ARTWORK, bitmap).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }
}
