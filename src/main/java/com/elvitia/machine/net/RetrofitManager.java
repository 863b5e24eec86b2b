/*
 * Builds the back end's Retrofit service once and shares it. The first getInstance call creates an
 * OkHttp client with 15-second connect and read timeouts, and a Retrofit instance with Gson
 * conversion and RxJava2 call adapters. Every later call returns the same service.
 */
package com.elvitia.machine.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the back end's Retrofit service once. The base URL is NetConst.BASE_URL_POST unless the
 * system property "machine.base.url" names another one (it must end with '/').
 */
public class RetrofitManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile RetrofitManager instance;
    private final RetrofitApiService apiService;

    private RetrofitManager() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
        // The base URL is read once here, so setting the system property after the first
        // getInstance call has no effect.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("machine.base.url", NetConst.BASE_URL_POST))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        apiService = retrofit.create(RetrofitApiService.class);
    }

    public static RetrofitManager getInstance() {
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                if (instance == null) {
                    instance = new RetrofitManager();
                }
            }
        }
        return instance;
    }

    public RetrofitApiService getApiService() {
        return apiService;
    }
}
