/*
 * Reports an event of a given type to the server for the signed-in user. sendEvent first asks
 * UserService for the current user. Only in that success callback does it create the PActionAPI
 * client, build a JSON EventBean body from the type and enqueue the request with the user's id.
 * All four callbacks are empty, so the caller never learns whether the lookup or the request
 * succeeded.
 */
package com.galtavik.paction.trackevent;

import com.galtavik.paction.core.entities.User;
import com.galtavik.paction.core.services.CallbackResult;
import com.galtavik.paction.core.services.PActionAPI;
import com.galtavik.paction.core.services.RetrofitUtil;
import com.galtavik.paction.core.services.UserService;
import com.galtavik.paction.dataModel.EventBean;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrackEventUtil {

    private static TrackEventUtil mUtil;
    private MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static TrackEventUtil getInstance() {
        if (mUtil == null)
            mUtil = new TrackEventUtil();
        return mUtil;
    }

    public void sendEvent(final String type) {
        UserService.getInstance().getCurrentUser(new CallbackResult<User>() {
            @Override
            public void onSuccess(User user) {
                PActionAPI api = RetrofitUtil.getInstance().create(PActionAPI.class);
                RequestBody body = createRequestBody(type);
                api.sendEvent(user.getId(), body).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
            }

            @Override
            public void onFailure(Exception exception) {

            }
        });
    }

    /**
     * Only the type is set on the bean; Gson serializes it and the body is tagged with the JSON
     * media type above.
     */
    private RequestBody createRequestBody(String type) {
        EventBean bean = new EventBean();
        bean.setType(type);
        String reqBody = new Gson().toJson(bean);
        return RequestBody.create(JSON, reqBody);
    }

}
