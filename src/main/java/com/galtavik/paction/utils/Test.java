/*
 * Builds a Retrofit TestService client for a server on localhost port 3030. getInstance is the
 * only entry point, since the constructor throws. It pairs a default OkHttpClient with scalar and
 * Gson converters.
 */
package com.galtavik.paction.utils;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class Test {

    private Test() {
        throw new UnsupportedOperationException("Don't create this class, use getInstance instead");
    }

    public static final String BASE_URL = "http:/localhost:3030";

    private static OkHttpClient createClient(final String sharedSecret) {
        return new OkHttpClient.Builder()
                .build();
    }

    /**
     * Every call builds a new client and Retrofit instance. String bodies are read as they are,
     * anything else through Gson.
     */
    public static TestService getInstance(final String sharedSecret) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(createClient(sharedSecret))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(TestService.class);
    }
}
