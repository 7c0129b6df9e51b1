/*
 * Declares the two halves of the dashboard's view–presenter pairing. View lists what the screen
 * can be told to show or do, and Presenter lists the requests the screen makes plus the result
 * callbacks its data layer reports back. Many Presenter callbacks share a name and signature with
 * a View method, so DashBoardPresent can relay a result by calling the method of the same name.
 */
package com.galtavik.paction.dashboard;

import com.galtavik.paction.core.entities.User;
import com.galtavik.paction.dataModel.ActiveMinutesWrap;
import com.galtavik.paction.dataModel.BadgeModel;
import com.galtavik.paction.dataModel.NotificationModel;
import com.galtavik.paction.dataModel.ResultsBean;
import com.galtavik.paction.utils.BasePresenter;

import java.util.List;

public class DashBoardContract {

    public interface View {

        void onDataSuccess(List data);

        void onDataFailure();

        /**
         * hasMoreItems false means no further pages remain.
         */
        void onLoadMoreSuccess(List data, boolean hasMoreItems);

        void onSurveySuccess();

        void showEarnedBadge(BadgeModel model);

        void showTakeTenDialog();

        void showBadgesBottomNotification(int count);

        void showRewardsBottomNotification(String rewardKey, int count);

        /**
         * DashBoardPresent passes true here only after a deep-link lookup succeeds.
         */
        void goToDetailPage(boolean isDeepLink, ResultsBean data);

        /**
         * Takes an Exception, so DashBoardPresent wraps the Throwable from a failed deep-link
         * lookup before calling it.
         */
        void onFailed(Exception e);

        void onLogout();

        void updateNotification(NotificationModel notification);

        /**
         * shouldSyncHealthData carries the presenter's one-shot health-sync flag.
         */
        void updateSyncTracker(boolean shouldSyncHealthData);

        /**
         * showSpinner and disappearSpinner are paired by the presenter around requests such as
         * deep links, survey answers and email resends.
         */
        void showSpinner();

        void disappearSpinner();

        void showTrackerConnected();

        void showTrackerDisconnected();

        void showTrackerUpdating();

        void onHealthDataSuccess(ActiveMinutesWrap result);

        void showResendEmailDialog();

        void onDismissEmailVerification();

        void updateEmailVerificationUI(User user);

        void goToChangeEmail();
    }

    public interface Presenter extends BasePresenter {

        /**
         * The flag is passed through to DashBoardRepo unchanged; its meaning is decided there.
         */
        void getAllData(boolean isForce);

        /**
         * From here the methods are the presenter's inbound side; DashBoardPresent hands itself to
         * DashBoardRepo at construction so these can be called back.
         */
        void onDataSuccess(List data);

        void onHealthDataSuccess(ActiveMinutesWrap result);

        void onDataFailure();

        void onLoadMoreSuccess(List data, boolean hasMoreItems);

        void onSurveySuccess();

        void showEarnedBadge(BadgeModel model);

        void showTakeTenDialog();

        void showBadgesBottomNotification(int count);

        void showRewardsBottomNotification(String rewardKey, int count);

        /**
         * Results arrive through onDeepLinkDataSuccess or onDeepLinkDataFailed, and both hide the
         * spinner shown when the request starts.
         */
        void getDeepLinkData(String url);

        void onDeepLinkDataSuccess(ResultsBean data);

        void onDeepLinkDataFailed(Throwable e);

        void onFailed(Exception e);

        void onLogout();

        void requestNotification();

        void receiveNotification(NotificationModel notification);

        /**
         * Lets the data layer hide the spinner without reporting any other result.
         */
        void disappearSpinner();

        void refreshUser();
    }
}
