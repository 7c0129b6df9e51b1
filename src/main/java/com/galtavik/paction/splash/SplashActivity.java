/*
 * Shows the start screen while it sets up the AWS mobile client and the platform security
 * provider, then hands control to a SplashPresenter that reports back through the view methods.
 * The presenter may first call showAd, which displays an image and sets how long the ad must stay
 * up. goToNextPage later waits out whatever remains of that time, then starts the chosen screen
 * and closes this one. The launching intent's extras are copied to the next screen, and push
 * notification extras on it are reported as an open event.
 */
package com.galtavik.paction.splash;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;
import com.galtavik.paction.MainActivity;
import com.galtavik.paction.R;
import com.galtavik.paction.analytics.AnalyticsHelper;
import com.galtavik.paction.apptour.AppTourCarouselActivity;
import com.galtavik.paction.boarding.BoardingFlowActivity;
import com.galtavik.paction.dataModel.AdModel;
import com.galtavik.paction.utils.BaseActivity;
import com.google.android.gms.security.ProviderInstaller;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class SplashActivity extends BaseActivity  implements SplashContract.View {

    public static final int SPLASH_TIME_MIN = 2000;
    public static final String PACTION_PREFERENCES = "PACTION_PREFERENCES";
    public static final String NEED_BOARDING = "need_boarding";

    protected SplashContract.Presenter presenter;
    private Handler mHandler;
    /**
     * Wall-clock time in milliseconds until which the ad stays on screen; it stays 0 unless showAd
     * runs, so goToNextPage then leaves at once.
     */
    private long mDisapearTime;

    private ConstraintLayout mRootView;
    private boolean firstInstall = true;
    private ImageView mImageView;
    private ProgressBar mPb;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialize AWSMobileClient
        AWSMobileClient.getInstance().initialize(
                getApplicationContext(),
                new Callback<UserStateDetails>() {
                    @Override
                    public void onResult(final UserStateDetails userStateDetails) {
                        // Apart from a log line for states other than signed in or out, neither
                        // the result nor an error changes what this screen does.
                        switch (userStateDetails.getUserState()){
                            case SIGNED_IN:
                                break;
                            case SIGNED_OUT:
                                break;
                            default:
                                Log.w("SPLASH", "Unhandled state see UserState for a list of states");
                                break;
                        }
                    }
                    @Override
                    public void onError(final Exception e) {

                    }
                }
        );


        // Created on the main thread here, so the delayed start in goToNextPage runs on it.
        mHandler = new Handler();
        preferences = getSharedPreferences(PACTION_PREFERENCES, Context.MODE_PRIVATE);
        // A failure to install the provider is only printed, and startup goes on.
        try {
            ProviderInstaller.installIfNeeded(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.splash_screen);
        // Views are looked up before the presenter exists, since its constructor starts the
        // requests whose replies call showAd.
        initView();
        presenter = new SplashPresenter(this);
        presenter.subscribe();
        reportNotification();
    }

    private void initView() {
        mRootView = findViewById(R.id.root);
        mImageView = findViewById(R.id.iv_ad);
        mPb = findViewById(R.id.pb);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.unsubscribe();
        presenter = null;
    }

    @Override
    public void setPresenter(SplashContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void goToNextPage(final NEXT next) {
        final Intent finalIntent = createIntent(next);
        // Clearing the task, together with finish, leaves no screen behind the next one.
        finalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);


        // Example: showAd with ad_duration 3 at time 1000 sets 4000; a call at 2500 waits 1500 ms,
        // while a call at 4200 gets -200 and starts at once.
        long duration = mDisapearTime - System.currentTimeMillis();

        if (duration <= 0) {
            startActivity(finalIntent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        } else {
            mHandler.postDelayed(() -> {
                startActivity(finalIntent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }, duration);
        }
    }


    @Override
    public void onFailed(Exception e) {
        // Both failure overloads ignore their argument and show the same retry message.
        showDialog("failed", getString(R.string.please_try_again));
    }

    @Override
    public void onFailed(String failureMessage) {
        showDialog("failed", getString(R.string.please_try_again));
    }

    @Override
    public void showAd(AdModel.ResultsBean.DataBean data) {
        int time = data.getAd_duration();
        // ad_duration is taken as seconds and turned into milliseconds.
        mDisapearTime = System.currentTimeMillis() + time * 1000;
        mPb.setVisibility(View.GONE);
        Picasso.get().load(data.getCampaign_image().getUrl()).into(mImageView);
    }

    /**
     * Maps each destination to a screen: QUESTION and FITNESS open the boarding flow at pageKey 0
     * or 2, MAIN opens the main screen, and INTRO or any other value opens the app tour.
     */
    private Intent createIntent(NEXT next) {
        Intent intent;

        switch (next) {
            case QUESTION:
                intent = new Intent(
                        this,
                        BoardingFlowActivity.class
                );
                intent.putExtra("pageKey", 0);
                break;
            case FITNESS:
                intent = new Intent(
                        this,
                        BoardingFlowActivity.class
                );
                intent.putExtra("pageKey", 2);
                break;

            case MAIN:
                intent = new Intent(
                        this,
                        MainActivity.class
                );
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                break;
            case INTRO:
            default:
                intent = new Intent(
                        this,
                        AppTourCarouselActivity.class
                );
                break;
        }
        // Copying the launch extras passes any push extras on to the next screen.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /**
     * Reports a notification open: a serialized push_data map is used when present, else one is
     * built from the single extras if push_id is set; nothing is sent unless the map holds a
     * non-empty push_id.
     */
    private void reportNotification() {
        Intent intent = getIntent();
        String id = intent.getStringExtra("push_id");
        String push_type = getIntent().getStringExtra("push_type");
        String campaign_id = getIntent().getStringExtra("campaign_id");
        String segment_id = getIntent().getStringExtra("segment_id");
        String award_id = getIntent().getStringExtra("award_id");
        String trigger_id = getIntent().getStringExtra("trigger_id");

        HashMap<String, String> pushData = (HashMap<String, String>) getIntent().getSerializableExtra("push_data");

        if (pushData == null && !TextUtils.isEmpty(id)){
            pushData = new HashMap<>();
            pushData.put("push_id", id);
            pushData.put("push_type", push_type);
            pushData.put("campaign_id", campaign_id);
            pushData.put("segment_id", segment_id);
            pushData.put("award_id", award_id);
            pushData.put("trigger_id", trigger_id);
        }

        if (pushData!=null && !TextUtils.isEmpty(pushData.get("push_id"))){
            AnalyticsHelper.INSTANCE.reportNotification(pushData, "open");
        }
    }

    /**
     * Destinations goToNextPage can open; the presenter sends INTRO itself and passes on whatever
     * its boarding listener is given.
     */
    public enum NEXT {
        INTRO, QUESTION, MAIN, FITNESS
    }

}
