/*
 * Callbacks for the boarding check: the next screen to open, or a failure.
 */
package com.galtavik.paction.boarding.boardingApi;

import com.galtavik.paction.splash.SplashActivity;

public interface BoardingInterface {

    void onNeedBoarding(SplashActivity.NEXT next);

    void onQAFailed(Exception e);

    void onQAFailed(String message);

}
