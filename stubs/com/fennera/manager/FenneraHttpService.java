// Stand-in for the Fennera ad network's SDK class FenneraHttpService (the ad server and its SDK
// can't be had here). get() prepares an OkHttp call that never touches the network: the client's
// interceptor fails every request with an IOException naming the URL, and its dispatcher runs the
// call on the main looper, so enqueue reports Callback.onFailure there.
package com.fennera.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class FenneraHttpService {

    /** A client with no ad server to send requests to. */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .dispatcher(new Dispatcher(new MainLooperExecutor()))
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    throw new IOException("No ad server: " + chain.request().url());
                }
            })
            .build();

    private FenneraHttpService() {
    }

    public static Call get(Context context, String url, Map<String, String> params) {
        return CLIENT.newCall(new Request.Builder().url(url).build());
    }

    /** Runs each call posted to the main looper; it is never shut down. */
    private static final class MainLooperExecutor extends AbstractExecutorService {

        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }

        @Override
        public void shutdown() {
        }

        @Override
        public List<Runnable> shutdownNow() {
            return null;
        }

        @Override
        public boolean isShutdown() {
            return false;
        }

        @Override
        public boolean isTerminated() {
            return false;
        }

        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) {
            return false;
        }
    }
}
