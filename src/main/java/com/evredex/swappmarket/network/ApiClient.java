/*
 * Builds the Retrofit objects the app reaches its server through, with protobuf bodies and RxJava
 * call types. A lazily created singleton holds the shared Retrofit. The useProduction flag picks
 * the production or test base URL. switchEnvironment flips that flag and puts a freshly built
 * Retrofit into the singleton.
 */
package com.evredex.swappmarket.network;

import com.evredex.swappmarket.network.converter.ProtobufConverterFactory;
import com.evredex.swappmarket.utils.ToastUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * 我们的接口信息
 * 1. 接口地址
 */

public class ApiClient {

    // the system properties point the app at another server (the start command and the tests set them)
    public static final String TEST_HTTP_BASE_URL = System.getProperty("swappmarket.server.test", "http://test.a.market-api.example/");
    public static final String PROD_HTTPS_BASE_URL = System.getProperty("swappmarket.server.https", "https://a.market-api.example/");


    /**
     * The holder class is loaded, and the constructor run, on the first getRetrofit or
     * switchEnvironment call, so the flag's value at that moment decides the shared base URL.
     */
    private static final class InstanceHolder {
        public static final ApiClient INSTANCE = new ApiClient();
    }

    public static boolean useProduction = true; //是否使用正式的网络接口

    public static final String TEST_BASE_URL = TEST_HTTP_BASE_URL;
    public static final String PROD_HTTP_BASE_URL = System.getProperty("swappmarket.server.http", "http://a.market-api.example/");

    private Retrofit retrofit = null;

    private ApiClient() {
        retrofit = new Retrofit.Builder()
                .baseUrl(useProduction ? PROD_HTTPS_BASE_URL : TEST_BASE_URL)
                .client(HttpClientFactory.getClient())
                .addConverterFactory(ProtobufConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public static final Retrofit getRetrofit() {
        return ApiClient.InstanceHolder.INSTANCE.retrofit;
    }

    /**
     * Each call builds a new Retrofit, but its client comes from getClientWithTimeout, which
     * reuses the last client while the timeout stays the same.
     */
    public static final Retrofit createRetrofit(int timeoutSecond) {
        return new Retrofit.Builder()
                    .baseUrl(useProduction? PROD_HTTPS_BASE_URL:TEST_BASE_URL)
                    .client(HttpClientFactory.getClientWithTimeout(timeoutSecond))
                    .addConverterFactory(ProtobufConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
    }

    public static String getBaseUrl() {
        // In production this gives the plain HTTP address, unlike getSecureBaseUrl; in test mode
        // both give the test address.
        return useProduction ? PROD_HTTP_BASE_URL : TEST_BASE_URL;
    }

    public static String getSecureBaseUrl() {
        return useProduction ? PROD_HTTPS_BASE_URL : TEST_BASE_URL;
    }

    public static Retrofit switchEnvironment() {
        useProduction = !useProduction;

        if (useProduction) {
            ToastUtils.showToast("选择正式接口");
        } else {
            ToastUtils.showToast("进入测试模式");
        }

        // The new instance uses a 10-second connect timeout; Retrofit objects fetched earlier keep
        // the old base URL.
        ApiClient.InstanceHolder.INSTANCE.retrofit = createRetrofit(10);
        return ApiClient.InstanceHolder.INSTANCE.retrofit;
    }


}
