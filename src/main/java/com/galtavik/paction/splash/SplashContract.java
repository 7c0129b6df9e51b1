/*
 * Binds the splash presenter, which adds a user check to the base lifecycle, to the view it drives
 * with navigation, failure and ad callbacks.
 */
package com.galtavik.paction.splash;

import com.galtavik.paction.dataModel.AdModel;
import com.galtavik.paction.utils.BasePresenter;
import com.galtavik.paction.utils.BaseView;

public class SplashContract {

    interface Presenter extends BasePresenter {
        void checkUser();
    }

    interface View extends BaseView<Presenter> {
        void goToNextPage(SplashActivity.NEXT next);

        void onFailed(Exception e);

        void onFailed(String failureMessage);

        void showAd(AdModel.ResultsBean.DataBean data);
    }
}
