/*
 * Sends the device's push token to the backend for the current user, but only when needed.
 * sendRegistrationToServerIfNew fetches the current user, then checks two values in default
 * SharedPreferences that MyFirebaseMessagingService sets when a token arrives. If a send is needed
 * it posts the stored token, the device language and the device type as JSON. Only after a
 * successful response does it clear the new-token flag and record which user the token was sent
 * for.
 */
package com.galtavik.paction.fcm;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galtavik.paction.MainApplication;
import com.galtavik.paction.core.entities.User;
import com.galtavik.paction.core.services.CallbackResult;
import com.galtavik.paction.core.services.PActionAPI;
import com.galtavik.paction.core.services.RetrofitUtil;
import com.galtavik.paction.core.services.UserService;
import com.galtavik.paction.dataModel.FCMTokenModel;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FcmHelper {
    private static final String DEVICE_ANDROID = "android";

    /**
     * Fully asynchronous: returns at once, and nothing happens if getting the user fails, since
     * that failure callback is empty.
     */
    public void sendRegistrationToServerIfNew() {
        UserService.getInstance().getCurrentUser(new CallbackResult<User>() {
            @Override
            public void onSuccess(User value) {
                if (isNeedSend(value)) {
                    PActionAPI api = RetrofitUtil.getInstance().create(PActionAPI.class);

                    RequestBody body = createRequestBody();
                    // The user id goes into the call along with the JSON body built from the
                    // current preferences at this moment.
                    Call<ResponseBody> call = api.sendFCMToken(value.getId(), body);
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // Preferences change only on a successful response, so a failed or
                            // rejected send keeps the flag and the stored user as they were, and
                            // the next call sends again.
                            if (response.isSuccessful()) {
                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
                                SharedPreferences.Editor editor = sharedPreferences.edit();

                                // Clears the flag first, then records this user's id, so both
                                // need-to-send conditions in isNeedSend are false afterwards for
                                // the same user.
                                editor.putBoolean(MyFirebaseMessagingService.FCM_TOKEN_NEW, false).apply();
                                editor.putInt(MyFirebaseMessagingService.FCM_TOKEN_USER, value.getId()).apply();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {

                        }
                    });
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    private RequestBody createRequestBody() {
        FCMTokenModel body = prepareData();
        Gson gson = new Gson();
        String jsonString = gson.toJson(body);
        return RequestBody.create(JSON, jsonString);
    }

    /**
     * Instance field initialised when FcmHelper is constructed, so it is ready before
     * createRequestBody runs even though it is declared below it.
     */
    private MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private boolean isNeedSend(User user) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
        boolean isTokenNew = sharedPreferences.getBoolean(MyFirebaseMessagingService.FCM_TOKEN_NEW, false);

        // Defaults to -1 when no user has been recorded yet, so the first check sees a changed
        // user unless the user's id is itself -1. Example: stored 5, current user 7, so the result
        // is true even if the token is not new.
        int previousUserId = sharedPreferences.getInt(MyFirebaseMessagingService.FCM_TOKEN_USER, -1);
        boolean isUserChanged = previousUserId != user.getId();

        return isTokenNew || isUserChanged;
    }

    private FCMTokenModel prepareData() {
        String language = MainApplication.getContext().getResources().getConfiguration().locale.getLanguage();
        // Reads the token saved by onNewToken; if none has been saved yet, an empty string is
        // sent.
        String token = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext()).getString(MyFirebaseMessagingService.FCM_TOKEN, "");
        return new FCMTokenModel(language, DEVICE_ANDROID, token);
    }
}
