/*
 * Builds the app's single Retrofit instance and OkHttp client and hands out API implementations
 * from it. The first build call fixes the base URL and the Context used for the cache directory,
 * toasts and broadcasts. Later calls reuse both and only create a new proxy for the requested
 * interface. Every request passes through one interceptor that attaches the stored token and logs
 * the status code.
 */
package com.zenrira.collectinfo.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tgcity.utils.ToastUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

public class RetrofitBuilder {
    private final static int TIME_OUT = 15 * 1000;
    /**
     * volatile lets the double-checked locking in build publish a fully built instance to other
     * threads.
     */
    private static volatile Retrofit retrofit = null;

    /**
     * This field is not volatile, but it is only written from getClient, which build calls only
     * inside its synchronized block.
     */
    private static OkHttpClient okHttpClient;

    public static <T> T build(final Context context, Class<T> clazz) {
        if (retrofit == null) {
            synchronized (RetrofitBuilder.class) {
                if (retrofit == null) {
                    retrofit = new Retrofit.Builder()
                            .baseUrl(Urls.getServerAddress())
                            .client(getClient(context))
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
                }
            }
        }
        return retrofit.create(clazz);
    }

    private static OkHttpClient getClient(final Context context) {
        if (okHttpClient == null) {
            OkHttpClient.Builder httpClientBuilder = new OkHttpClient().newBuilder();
            // The cache lives in a RESPONSE_CACHED_FILE folder under the app cache directory and
            // is capped at 10 * 1024 * 1024 = 10,485,760 bytes.
            File cacheDir = new File(context.getCacheDir(), "RESPONSE_CACHED_FILE");
            /* 10 M cache */
            httpClientBuilder.cache(new Cache(cacheDir, 10 * 1024 * 1024)).connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS);
            httpClientBuilder.readTimeout(TIME_OUT, TimeUnit.MILLISECONDS);
            httpClientBuilder.addInterceptor(chain -> {
                // The token is read on every request, so a new login takes effect without
                // rebuilding the client; with no stored token, both token headers are sent empty.
                String token = BaseApplication.getSharedPreferencesUtils().get(Keys.TOKEN);
                Request request = chain.request().newBuilder().addHeader("Content-Type", "application/json; charset=UTF-8")
                        .addHeader("Connection", "keep-alive")
                        .addHeader("Accept", "*/*")
                        .addHeader("Cookie", "setUris cookies here")
                        .addHeader(Keys.TOKEN, token == null ? "" : token)
                        .addHeader("Authorization", token == null ? "" : token)
                        .build();
                try {
                    Response response = chain.proceed(request);
                    // Any status other than exactly 200 is logged as an error, including other 2xx
                    // codes such as 204; only 401 also triggers the broadcast.
                    if (response.code() != 200) {
                        Timber.e("code = %d, url = %s", response.code(), request.url());
                        if (response.code() == 401) {
                            context.sendBroadcast(new Intent(Constants.ACTION_TOKEN_INVALID));
                        }
                    } else {
                        Timber.d("code = %d, url = %s", response.code(), request.url());
                    }
                    return response;
                } catch (Exception e) {
                    // show the toast on the main thread without blocking the network thread
                    new Handler(Looper.getMainLooper()).post(() ->
                            ToastUtils.showShortToast(context, "无法连接到服务器，请稍后再试"));
                    // The error goes on to the caller, so its onError sees the timeout or failure itself.
                    throw e;
                }
            });

            okHttpClient = httpClientBuilder.build();
        }
        return okHttpClient;
    }
}
