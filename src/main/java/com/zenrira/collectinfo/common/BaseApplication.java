/*
 * At startup it stores itself in a static field, plants a debug Timber tree, builds the
 * preferences manager and the Retrofit ApiService, and gives the image picker a Glide loader.
 */
package com.zenrira.collectinfo.common;

import android.app.Application;

import com.lzy.imagepicker.ImagePicker;
import com.zenrira.collectinfo.util.SharedPreferencesManager;
import com.zenrira.collectinfo.util.glid.GlideImageLoader;

import timber.log.Timber;

/**
 * The app's Application: builds the shared ApiService and preferences, and sets up the image
 * picker and logging.
 */
public class BaseApplication extends Application {

    /**
     * Null until onCreate runs.
     */
    public static BaseApplication application;

    private static SharedPreferencesManager sharedPreferencesManager;

    public ApiService apiService;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        Timber.plant(new Timber.DebugTree());

        sharedPreferencesManager = new SharedPreferencesManager(this);
        apiService = RetrofitBuilder.build(this, ApiService.class);

        ImagePicker.getInstance().setImageLoader(new GlideImageLoader());
    }

    /**
     * Reads the instance field through the static reference, so it works only after onCreate has
     * run.
     */
    public static ApiService getApiService() {
        return application.apiService;
    }

    public static SharedPreferencesManager getSharedPreferencesUtils() {
        return sharedPreferencesManager;
    }
}
