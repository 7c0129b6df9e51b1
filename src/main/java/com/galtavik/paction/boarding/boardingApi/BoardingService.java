/*
 * Decides which screen follows the splash for a user by chaining two remote calls. It first
 * fetches the user's boarding answers and caches them in ProfileUtils. An empty list reports
 * QUESTION. Otherwise it looks up the signed-in user and reports FITNESS or MAIN from the sync
 * source. Every outcome reaches the caller through the BoardingInterface listener, and the
 * QUESTION result and network failures are posted to the UI thread.
 */
package com.galtavik.paction.boarding.boardingApi;

import android.text.TextUtils;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.galtavik.paction.core.entities.User;
import com.galtavik.paction.core.services.CallbackResult;
import com.galtavik.paction.core.services.PActionAPI;
import com.galtavik.paction.core.services.RetrofitUtil;
import com.galtavik.paction.core.services.UserService;
import com.galtavik.paction.dataModel.BoardingQAModel;
import com.galtavik.paction.profile.ProfileUtils;
import com.galtavik.paction.splash.SplashActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BoardingService {



    public static void checkBoarding(final User user, final BoardingInterface listener) {

        // A new API proxy is built on each call from the shared Retrofit instance.
        PActionAPI api = RetrofitUtil.getInstance().create(PActionAPI.class);
        api.getBoardingQa(user.getId()).enqueue(new Callback<List<BoardingQAModel>>() {
            @Override
            public void onResponse(Call<List<BoardingQAModel>> call, Response<List<BoardingQAModel>> response) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    final List<BoardingQAModel> model = response.body();
                    // The answers are cached before branching, so the cache holds the latest list
                    // whether it is empty or not.
                    ProfileUtils.Companion.setBoardingQA(model);

                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Zero answers go straight to QUESTION with no second call; any
                            // answer, even one, starts the user lookup that chooses between
                            // FITNESS and MAIN.
                            if (model.isEmpty()) {
                                listener.onNeedBoarding(SplashActivity.NEXT.QUESTION);
                            } else {
                                getUserSub(listener);
                            }
                        }
                    });

                } else if (response != null) {
                    // An error status or a missing body reports the HTTP reason phrase from the
                    // response.
                    listener.onQAFailed(response.message());
                }
            }

            @Override
            public void onFailure(Call<List<BoardingQAModel>> call, final Throwable t) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQAFailed((Exception)t);
                    }
                });
            }
        });
    }

    /**
     * A null or empty sync source leads to FITNESS. Any other value leads to MAIN. No user is a
     * failure.
     */
    private static void getUserSub(final BoardingInterface listener) {
        // The lookup relies on UserService's own signed-in user; the User given to checkBoarding
        // is used only for its id.
        UserService.getInstance().getUserBySub(new CallbackResult<User>() {
            @Override
            public void onSuccess(User result) {
                // get the user's info
                if (result != null) {
                    String src = result.getSyncSource();
                    if (TextUtils.isEmpty(src)) {
                        listener.onNeedBoarding(SplashActivity.NEXT.FITNESS);
                    } else {
                        listener.onNeedBoarding(SplashActivity.NEXT.MAIN);
                    }
                } else {
                    listener.onQAFailed(new Exception("No user for this sign-in"));
                }
            }

            @Override
            public void onFailure(Exception e) {
                listener.onQAFailed(e);
            }
        });
    }

}
