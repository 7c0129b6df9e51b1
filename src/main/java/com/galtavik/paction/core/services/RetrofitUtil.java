/*
 * Builds Retrofit instances for the backend API, the content service and the tracking pixel,
 * passing each host through `url()` so a system property can redirect it. The two backend getters
 * attach `genericClient()`, whose interceptor adds JSON, locale, time-zone, version and, when a
 * token exists, authorization headers to each request at send time. The other getters set no
 * client, so Retrofit uses a default OkHttp client without those headers. Every getter builds a
 * fresh instance, stores it in the shared field and returns it.
 */
package com.galtavik.paction.core.services;

import com.galtavik.paction.Utils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtil {

    public static final String BASE_URL_LOCAL = "http://10.0.2.2:3000/";

    /**
     * Holds the instance most recently built by any getter; each getter returns its new instance
     * directly rather than reading this back.
     */
    private static Retrofit mRetrofit;

    /**
     * Private so the class is used only through its static methods.
     */
    private RetrofitUtil() {

    }

    /**
     * Points a host URL at the server named by the system property paction.server, when it is set
     * (e.g. http://127.0.0.1:8080 serves https://content.cms.example/ under /content.cms.example/).
     */
    public static String url(String url) {
        // The property is read on every call, so changing it affects only instances built
        // afterwards.
        String server = System.getProperty("paction.server");
        // Expects the URL to contain `://`; everything after the scheme, path included, is kept
        // behind the server prefix.
        return server == null ? url : server + "/" + url.substring(url.indexOf("://") + 3);
    }



    /**
     * `synchronized` serialises writes to the shared field; a new Retrofit and OkHttp client are
     * built on every call.
     */
    public static synchronized Retrofit getInstanceForGroups() {
            mRetrofit = new Retrofit.Builder()

                    .baseUrl(url("https://api.backend.example/v3/"))
                    .client(genericClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

        return mRetrofit;

    }

    public static synchronized Retrofit getInstance() {
            mRetrofit = new Retrofit.Builder()

                    .baseUrl(url("https://api.backend.example/v3/"))
                    .client(genericClient())

                    .addConverterFactory(GsonConverterFactory.create())

                    .build();

        return mRetrofit;
    }

    /**
     * Each call returns a new client whose interceptor rebuilds every outgoing request with extra
     * headers.
     */
    public static OkHttpClient genericClient() {
        return new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request original = chain.request();

                    Request.Builder requestBuilder = original.newBuilder();
                    // `addHeader` appends rather than replaces, so a header the request already
                    // carries gains a second value.
                    requestBuilder.addHeader("Accept", "application/json");
                    requestBuilder.addHeader("Content-Type", "application/json");
                    requestBuilder.addHeader("User-Agent", UserAgentService.getUserAgent());
                    requestBuilder.addHeader("Accept-Language", Utils.getPrismicLocal());
                    // Concatenating with an empty string turns the offset into the header's text
                    // value.
                    requestBuilder.addHeader("User-Timezone", Utils.getTimeZoneOffset() + "");
                    requestBuilder.addHeader("App-Version", "1.7.5");
                    // The token is read at send time, so requests made before sign-in go out
                    // without `Authorization`.
                    if (CognitoService.getJWTToken() != null) {
                        requestBuilder.addHeader("Authorization", CognitoService.getJWTToken());
                    }
                    Request request = requestBuilder.build();
                    // The rebuilt request, not the original, is the one passed on down the chain.
                    return chain.proceed(request);

                }).build();
    }

    public static HttpLoggingInterceptor providesLoggingInterceptor() {
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        logger.setLevel(HttpLoggingInterceptor.Level.BODY);
        return logger;
    }

    /**
     * No client is set, so requests to the content host carry none of the `genericClient` headers.
     */
    public static synchronized Retrofit getPrismicInstance() {
        mRetrofit = new Retrofit.Builder()

                .baseUrl(url("https://content.cms.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return mRetrofit;
    }

    public static synchronized Retrofit getPrismiQAInstance() {
        mRetrofit = new Retrofit.Builder()

                .baseUrl(url("https://qa-content.cms.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return mRetrofit;
    }
    /**
     * No converter factory is added, so APIs built from this instance can only use Retrofit's
     * built-in types such as `ResponseBody` and `Void`.
     */
    public static synchronized Retrofit getPrismicInstanceNew() {
        mRetrofit = new Retrofit.Builder()

                .baseUrl(url("https://content.cms.example/"))

                .build();

        return mRetrofit;
    }

    /**
     * Tracking calls go under the `/px/0.0.1/app/` path of the pixel host and, like the content
     * instances, use a default client.
     */
    public static synchronized Retrofit getPixelInstance() {
        mRetrofit = new Retrofit.Builder()
                .baseUrl(url("https://pixel.tracking.example/px/0.0.1/app/"))
                .addConverterFactory(GsonConverterFactory.create())

                .build();
        return mRetrofit;
    }



}
