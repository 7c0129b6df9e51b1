/*
 * Asks the server for a Fitbit authorization URL for the given user, passing "profile" as the
 * second argument, then opens the returned URL through Utils.goToChrome with the given activity.
 * The request is enqueued asynchronously. A missing or unsuccessful response and a network failure
 * both end without any effect.
 */
package com.galtavik.paction.utils;

import android.app.Activity;

import com.galtavik.paction.Utils;
import com.galtavik.paction.core.services.PActionAPI;
import com.galtavik.paction.core.services.RetrofitUtil;
import com.galtavik.paction.dataModel.UrlModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FitbitUtils {
    public static void authenticate(final Activity activity, int userId) {
        RetrofitUtil.getInstance().create(PActionAPI.class).getFitbitAuthURL(userId, "profile")
                .enqueue(new Callback<UrlModel>() {
            @Override
            public void onResponse(Call<UrlModel> call, Response<UrlModel> response) {
                // Non-2xx responses stop here, so the URL is only read from a successful response
                // body.
                if (response == null || !response.isSuccessful())
                    return;
                Utils.goToChrome(activity, response.body().getUrl());
            }

            @Override
            public void onFailure(Call<UrlModel> call, Throwable t) {

            }
        });
    }
}
