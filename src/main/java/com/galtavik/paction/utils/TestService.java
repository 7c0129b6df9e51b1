/*
 * Retrofit interface with one GET of index.html, relative to the base URL, returned as a String.
 */
package com.galtavik.paction.utils;

import retrofit2.Call;
import retrofit2.http.GET;

public interface TestService {
    @GET("index.html")
    Call<String> index();
}
