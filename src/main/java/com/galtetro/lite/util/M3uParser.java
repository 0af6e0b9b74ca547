/*
 * Fetches a playlist URL asynchronously with OkHttp and reports the first line starting with
 * "http" as the stream address, or reports a failure, through a Callback.
 */
package com.galtetro.lite.util;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import okio.BufferedSource;

public class M3uParser {
    private final OkHttpClient mClient = new OkHttpClient();

    /**
     * Callbacks run on OkHttp's background thread, not the caller's, so a receiver that updates
     * the UI must switch threads itself. Reading stops at the first "http" line; if the body ends
     * without one, neither callback method is called.
     */
    public void parse(String url, final Callback callback) {
        Request request = new Request.Builder().url(url).build();
        mClient.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if(callback != null){
                    callback.onParserFailure();
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    BufferedSource source = response.body().source();
                    String line;
                    do {
                        line = source.readUtf8Line();
                        if (line == null) {
                            return;
                        }
                        if(line.startsWith("http")){
                            if(callback != null){
                                callback.onM3uParse(line);
                                return;
                            }
                        }
                    } while (true);
                }else{
                    if(callback != null){
                        callback.onParserFailure();
                    }
                }
            }
        });
    }

    /**
     * Only the end of the URL is tested, case-sensitively, against the two extensions.
     */
    public static boolean isM3u(String url){
        return  url.endsWith(".m3u") || url.endsWith(".m3u8");
    }

    public interface Callback{
        void onM3uParse(String url);
        void onParserFailure();
    }
}
