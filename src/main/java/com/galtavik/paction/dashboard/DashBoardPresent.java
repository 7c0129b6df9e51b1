/*
 * Mediates between the dashboard screen and its data layer. Requests from the screen go to
 * DashBoardRepo or EmailVerificationRepo, and results come back through the Contract callbacks,
 * which mostly hide the spinner and forward to the view. DashBoardRepo is created with this
 * presenter so it can report through those callbacks. Calls that show a spinner (deep link, survey
 * answer, resend email) rely on a later result callback to hide it. After each full data load the
 * shared Utils.shouldSyncHealthData flag is passed to the view once and then reset.
 */
package com.galtavik.paction.dashboard;

import com.galtavik.paction.Utils;
import com.galtavik.paction.core.entities.User;
import com.galtavik.paction.core.services.CallbackResult;
import com.galtavik.paction.customview.emailverification.EmailVerificationRepo;
import com.galtavik.paction.customview.emailverification.EmailVerificationViewPresenter;
import com.galtavik.paction.dataModel.ActiveMinutesWrap;
import com.galtavik.paction.dataModel.BadgeModel;
import com.galtavik.paction.dataModel.NotificationModel;
import com.galtavik.paction.dataModel.ResultsBean;
import com.galtavik.paction.dataModel.SurveyModel;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashBoardPresent implements DashBoardContract.Presenter, EmailVerificationViewPresenter {

    /**
     * Set once in the constructor and never cleared, so callbacks arriving after the screen is
     * gone still reach it.
     */
    private DashBoardContract.View mView;

    private final DashBoardRepo mRepo;
    private final EmailVerificationRepo emailRepo;

    public DashBoardPresent(DashBoardContract.View view) {
        mView = view;
        mRepo = new DashBoardRepo(this);
        emailRepo = new EmailVerificationRepo();
    }

    public void getAllData(boolean isForce) {
        mRepo.getAllData(isForce);
    }

    /**
     * Not part of the Presenter interface, so callers need the concrete type; the result comes
     * back through onHealthDataSuccess.
     */
    public void getHealthData() {
        mRepo.getHealthData();
    }

    @Override
    public void onHealthDataSuccess(ActiveMinutesWrap result) {
        mView.onHealthDataSuccess(result);
    }

    @Override
    public void refreshUser() {
        // A failed refresh is ignored, so the email-verification UI keeps whatever it last showed.
        emailRepo.refreshUser(new CallbackResult<User>() {
            @Override
            public void onSuccess(User result) {
                mView.updateEmailVerificationUI(result);
            }

            @Override
            public void onFailure(Exception e) {
                //Unable to refresh
            }
        });
    }

    /**
     * Cancels only email-repository requests; DashBoardRepo calls are not cancelled here.
     */
    @Override
    public void unsubscribe() {
        emailRepo.cancel();
    }

    @Override
    public void onDataSuccess(List data) {
        mView.disappearSpinner();
        mView.onDataSuccess(data);
        // The flag is read before it is reset; if it was true the view gets true on this load and
        // false on later loads until it is set again.
        mView.updateSyncTracker(Utils.shouldSyncHealthData);
        Utils.shouldSyncHealthData = false;
    }

    @Override
    public void onDataFailure() {
        mView.disappearSpinner();
        mView.onDataFailure();
    }

    /**
     * No spinner is hidden here, since loadMore never shows one.
     */
    @Override
    public void onLoadMoreSuccess(List data, boolean hasMoreItems) {
        mView.onLoadMoreSuccess(data, hasMoreItems);
    }

    @Override
    public void onSurveySuccess() {
        mView.disappearSpinner();
        mView.onSurveySuccess();
    }

    @Override
    public void showEarnedBadge(BadgeModel model) {
        mView.showEarnedBadge(model);
    }

    @Override
    public void showTakeTenDialog() {
        mView.showTakeTenDialog();
    }

    @Override
    public void showBadgesBottomNotification(int count) {
        mView.showBadgesBottomNotification(count);
    }

    @Override
    public void showRewardsBottomNotification(String rewardKey, int count) {
        mView.showRewardsBottomNotification(rewardKey, count);
    }

    @Override
    public void getDeepLinkData(String url) {
        // Hidden again by onDeepLinkDataSuccess or onDeepLinkDataFailed.
        mView.showSpinner();
        mRepo.getDeepLinkData(url);
    }

    @Override
    public void onDeepLinkDataSuccess(ResultsBean data) {
        mView.disappearSpinner();
        mView.goToDetailPage(true, data);
    }

    @Override
    public void onDeepLinkDataFailed(Throwable e) {
        mView.disappearSpinner();
        // The Throwable is wrapped because the view's onFailed accepts only an Exception.
        mView.onFailed(new Exception(e));
    }

    @Override
    public void onFailed(Exception e) {
        mView.disappearSpinner();
        mView.onFailed(e);
    }

    @Override
    public void onResendEmail() {
        mView.showSpinner();
        emailRepo.requestResend(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The spinner is hidden on both the response and failure paths; the dialog says
                // the email was sent only when the server took the request.
                mView.disappearSpinner();
                if (response.isSuccessful()) {
                    mView.showResendEmailDialog();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mView.disappearSpinner();
                // A transport failure is only logged; the user sees the spinner disappear and
                // nothing else.
                t.printStackTrace();
            }
        });
    }

    @Override
    public void onChangeEmail() {
        mView.goToChangeEmail();
    }

    @Override
    public void onDismissVerification() {
        mView.onDismissEmailVerification();
    }

    public void loadMore() {
        mRepo.loadMore();
    }

    /**
     * The spinner stays up until a callback such as onSurveySuccess or onFailed hides it.
     */
    public void submitAnswer(SurveyModel model) {
        mView.showSpinner();
        mRepo.submitAnswer(model);
    }

    /**
     * Nothing starts on subscribe; data is fetched only when the screen calls getAllData or
     * another request method.
     */
    @Override
    public void subscribe() {

    }

    @Override
    public void onLogout() {
        mView.onLogout();
    }

    @Override
    public void requestNotification() {
        // The result comes back through receiveNotification, which passes it straight to the view.
        mRepo.requestNotification();
    }

    @Override
    public void receiveNotification(NotificationModel notification) {
        mView.updateNotification(notification);
    }

    @Override
    public void disappearSpinner() {
        mView.disappearSpinner();
    }
}
