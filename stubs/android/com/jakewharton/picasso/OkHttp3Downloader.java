// Stand-in for the OkHttp 3 downloader for Picasso 2.5 (not served by any registry): only the members this app calls.
package com.jakewharton.picasso;

import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.IOException;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public class OkHttp3Downloader implements Downloader {

    private final OkHttpClient client;

    public OkHttp3Downloader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        Request.Builder request = new Request.Builder().url(uri.toString());
        // Only the offline-only flag is read here; the library also turns NetworkPolicy NO_CACHE
        // and NO_STORE into no-cache and no-store request headers, which this stub ignores.
        if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
            request.cacheControl(CacheControl.FORCE_CACHE);
        }
        okhttp3.Response response = client.newCall(request.build()).execute();
        ResponseBody body = response.body();
        if (!response.isSuccessful()) {
            body.close();
            throw new ResponseException(response.code() + " " + response.message(), networkPolicy, response.code());
        }
        return new Response(body.byteStream(), response.cacheResponse() != null, body.contentLength());
    }

    @Override
    public void shutdown() {
        Cache cache = client.cache();
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException ignored) {
            }
        }
    }
}
