// Stand-in for the Fennera ad network's SDK class FenneraHttpService (the ad server and its SDK
// can't be had here). get() prepares a Call that never touches the network: enqueue reports
// Callback.onFailure with an IOException naming the URL, posted to the main looper.
package com.fennera.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.httpmodule.Call;
import com.httpmodule.Callback;

import java.io.IOException;
import java.util.Map;

public final class FenneraHttpService {

    private FenneraHttpService() {
    }

    public static Call get(Context context, String url, Map<String, String> params) {
        return new OfflineCall(url);
    }

    /** A request that fails, since there is no ad server to send it to. */
    private static final class OfflineCall implements Call {

        private final String url;

        OfflineCall(String url) {
            this.url = url;
        }

        @Override
        public void enqueue(final Callback callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(OfflineCall.this, new IOException("No ad server: " + url));
                }
            });
        }
    }
}
