/*
 * Runs the splash start chain as soon as it is built: fetch a content ref, use it to query for
 * splash ad documents, show and report the first ad if any, then check the sign-in. A signed-in
 * user is loaded and passed to the boarding check, whose listener forwards the next screen or a
 * failure to the view. A signed-out user, or a failed check, is logged out and sent to INTRO. A
 * failed ref or content request only reports onFailed to the view, and the chain stops there
 * without navigation.
 */
package com.galtavik.paction.splash;

import android.os.Bundle;

import com.galtavik.paction.Constants;
import com.galtavik.paction.Utils;
import com.galtavik.paction.analytics.AnalyticsHelper;
import com.galtavik.paction.boarding.boardingApi.BoardingInterface;
import com.galtavik.paction.boarding.boardingApi.BoardingService;
import com.galtavik.paction.core.entities.User;
import com.galtavik.paction.core.services.CallbackResult;
import com.galtavik.paction.core.services.CognitoService;
import com.galtavik.paction.core.services.PActionAPI;
import com.galtavik.paction.core.services.RetrofitUtil;
import com.galtavik.paction.core.services.UserService;
import com.galtavik.paction.dataModel.AdModel;
import com.galtavik.paction.dataModel.RefModel;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashPresenter implements SplashContract.Presenter {

    /**
     * Receives the loaded current user from checkUser and hands it to the boarding check with
     * mListener.
     */
    CallbackResult<User> mResult = new CallbackResult<User>() {
        @Override
        public void onSuccess(User result) {
            BoardingService.checkBoarding(result, mListener);
        }

        @Override
        public void onFailure(Exception e) {
            view.onFailed(e);
        }
    };

    /**
     * Forwards boarding outcomes unchanged to the view: either kind of failure, or the screen to
     * open next.
     */
    BoardingInterface mListener = new BoardingInterface() {
        @Override
        public void onQAFailed(Exception exception) {
            view.onFailed(exception);
        }

        @Override
        public void onQAFailed(String message) {
            view.onFailed(message);
        }


        @Override
        public void onNeedBoarding(SplashActivity.NEXT nextIntent) {
            view.goToNextPage(nextIntent);
        }
    };


    private final String TAG = this.getClass().getName();

    protected SplashContract.View view;
    /**
     * Null until getRef's reply sets it; getPrimic only runs after that, so createParams always
     * sends a ref.
     */
    private String mRef;
    private Gson mGson = new Gson();

    SplashPresenter(SplashContract.View view) {
        this.view = view;
        // The chain starts here, so subscribe, which is empty, is not needed to begin it.
        getRef();
    }

    public void getRef () {
        Call<RefModel> call = RetrofitUtil.getPrismicInstance().create(PActionAPI.class).getRef();
        call.enqueue(new Callback<RefModel>() {
            @Override
            public void onResponse(Call<RefModel> call, Response<RefModel> response) {
                if (response.isSuccessful()) {
                    RefModel refsBean = response.body();
                    // Only the first ref of the reply is used.
                    mRef = refsBean.getRefs().get(0).getRef();
                    getPrimic();
                } else {
                    view.onFailed(new Exception());
                }
            }

            @Override
            public void onFailure(Call<RefModel> call, Throwable t) {
                view.onFailed(new Exception(t));
            }
        });
    }

    private Map<String, String> createParams (){
        String locale = Utils.getPrismicLocal();
        // A LinkedHashMap keeps the parameters in the order they are put.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("ref", mRef);
        params.put("lang",locale);
        params.put("access_token", Constants.PRISMIC_ACCESS_TOKEN);
        // Predicate that matches documents whose type is mobilesplashad.
        params.put("q", "[[at(document.type, \"mobilesplashad\")]]");
        return params;
    }

    private void getPrimic (){
        Call<ResponseBody> responseBodyCall = RetrofitUtil.getPrismicInstance().create(PActionAPI.class).getContent(createParams());
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // The body is parsed from its character stream into AdModel with the shared
                    // Gson instance.
                    AdModel adModel = mGson.fromJson(response.body().charStream(), AdModel.class);
                    // Only the first matching document is shown; with none, the start goes on
                    // without an ad.
                    if (!adModel.getResults().isEmpty()) {
                        AdModel.ResultsBean resultsBean = adModel.getResults().get(0);
                        AdModel.ResultsBean.DataBean dataBean = resultsBean.getData();
                        view.showAd(dataBean);
                        reportSplashAd(dataBean);
                    }

                    // Reached on any successful content reply, with or without an ad; the failure
                    // branches never get here.
                    checkUser();

                } else {
                    view.onFailed(new Exception());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                view.onFailed((Exception) t);
            }
        });
    }

    /**
     * Sends a splash_ad event carrying the ad's campaign and sponsor names.
     */
    private void reportSplashAd (AdModel.ResultsBean.DataBean dataBean) {
        Bundle bundle = new Bundle();
        bundle.putString("campaign_name", dataBean.getCampaign_name());
        bundle.putString("sponsor_name", dataBean.getSponsor_name());
        AnalyticsHelper.INSTANCE.reportAnalytics("splash_ad", bundle);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        // No need to unsubscribe
    }

    @Override
    public void checkUser (){
        // A true result loads the current user into mResult; false or an error logs out and goes
        // to INTRO.
        CognitoService.userLoggedIn(new CallbackResult<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result){
                    UserService.getInstance().getCurrentUser(mResult);
                } else {
                    UserService.getInstance().logout();
                    view.goToNextPage(SplashActivity.NEXT.INTRO);
                }

            }

            @Override
            public void onFailure(Exception e) {
                UserService.getInstance().logout();
                view.goToNextPage(SplashActivity.NEXT.INTRO);
            }
        });

    }


}
