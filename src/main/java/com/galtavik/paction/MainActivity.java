package com.galtavik.paction;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentManager;

import com.galtavik.paction.analytics.AnalyticsConstant;
import com.galtavik.paction.analytics.AnalyticsHelper;
import com.galtavik.paction.apptour.AppTourCarouselActivity;
import com.galtavik.paction.comingsoon.TeamMessagePrechallenge;
import com.galtavik.paction.core.entities.User;
import com.galtavik.paction.core.services.CallbackResult;
import com.galtavik.paction.core.services.CognitoService;
import com.galtavik.paction.core.services.UserService;
import com.galtavik.paction.dashboard.DashBoardFragment;
import com.galtavik.paction.dataModel.Achievements;
import com.galtavik.paction.dataModel.Challenges;
import com.galtavik.paction.dataModel.GroupModel;
import com.galtavik.paction.dataModel.GroupModelWithChallengeArray;
import com.galtavik.paction.dataModel.Milestone;
import com.galtavik.paction.fcm.FcmHelper;
import com.galtavik.paction.fragmentnavigator.FragmentAdapter;
import com.galtavik.paction.fragmentnavigator.FragmentNavigator;
import com.galtavik.paction.groupChallengeTour.GroupChallengeTour;
import com.galtavik.paction.profile.fitnesstracker.FitnessTrackerFragment;
import com.galtavik.paction.trackevent.TrackEventUtil;
import com.galtavik.paction.utils.BaseActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Main screen: a toolbar, the fragment container and the bottom navigation between Search,
 * Rewards, Home, Badges and the team challenge screens. The static fields hold state that the
 * hosted screens share, mostly about the user's team and the current challenge.
 */
public class MainActivity extends BaseActivity implements HealthDataUtil.UploadListener {

    /**
     * Tab positions in FragmentAdapter.
     */
    private static final int SEARCH = 0;
    private static final int REWARDS = 1;
    private static final int HOME = 2;
    private static final int BADGES = 3;

    private static final String PUSH_SENDED = "push_sended";

    public static BottomNavigationView mBottomNavigatorView;

    public static Challenges challenge;
    public static String challengeName;
    public static List<Challenges> allChallenges;
    public static GroupModel groupObjectGlobal;
    public static GroupModelWithChallengeArray groupAnytimeChallengeObject;
    public static Milestone currentMilestoneGlobal;
    public static Achievements upNextMilestoneGlobal;

    public static boolean isChallengeEnded;
    public static boolean isChallengeNotStarted;
    public static boolean isBonusTreksAchieved;
    public static boolean isMilestoneAchievedGlobal;
    public static boolean failedAttachingAchievements;
    /**
     * True once the user's group has been requested and answered, even when there is no group.
     */
    public static boolean isGroupObjectLoaded;
    /**
     * Set when the team tab is tapped before the group has loaded. The dashboard header then
     * opens the team screen once the group arrives.
     */
    public static boolean immediateClickOfGroup;
    public static boolean isTrueNorthInfoPageOpened;
    public static boolean isTrueNorthFromAchievementsPage;
    public static boolean isTrueNorthFromNewsTicker;
    public static boolean isChallengePageOpened;
    public static boolean isChallengeFetchingFailed;
    public static boolean dashboardDataFetchedFailed;
    public static boolean isUsersEmailVerified;

    public FragmentNavigator mNavigator;

    private final FragmentAdapter mFragmentAdapter = new FragmentAdapter();
    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    /**
     * Reward shown with a dot on the rewards tab; stored as viewed when that tab is opened.
     */
    private String mRewardKey;
    private DateTime mLastUpdatedFitnessDate;

    /**
     * Sends the push-enabled event once, if notifications are on. Logging out removes the stored
     * flag, so the next user sends it again.
     */
    public static void sendPushEvent(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (!prefs.getBoolean(PUSH_SENDED, false)
                && NotificationManagerCompat.from(ctx).areNotificationsEnabled()) {
            TrackEventUtil.getInstance().sendEvent("PushNotification");
            prefs.edit().putBoolean(PUSH_SENDED, true).apply();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mToolbar = findViewById(R.id.toolbar_main_activity);
        mToolbarTitle = findViewById(R.id.toolbar_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mBottomNavigatorView = findViewById(R.id.bottom_navigation);
        // Each tab keeps its own icon colour; the label's colour marks the selected tab.
        mBottomNavigatorView.setItemIconTintList(null);

        mNavigator = new FragmentNavigator(getSupportFragmentManager(), mFragmentAdapter, R.id.container);
        mNavigator.setDefaultPosition(HOME);
        mNavigator.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Selected before the listener is set, so this does not navigate.
            mBottomNavigatorView.setSelectedItemId(R.id.navigation_logo);
            mNavigator.showFragment(mNavigator.getCurrentPosition());
        }
        mBottomNavigatorView.setOnItemSelectedListener(this::onNavigationItemSelected);

        new FcmHelper().sendRegistrationToServerIfNew();
        loadPactionCoreCustomer();
        syncHealthData();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mNavigator.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Content opened from a push or deep link returns to Home.
        if (requestCode == DashBoardFragment.DEEP_LINK_REQUEST) {
            mBottomNavigatorView.setSelectedItemId(R.id.navigation_logo);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The Google Fit fetch stopped to ask for this permission, so it starts again once granted.
        if (requestCode == HealthDataUtil.ACTIVITY_RECOGNITION_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                HealthDataUtil.INSTANCE.getGoogleFitData(this);
            } else {
                onUploadFailed();
            }
        }
    }

    private boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.navigation_search:
                AnalyticsHelper.INSTANCE.reportClick(AnalyticsConstant.EVENT_NAVBAR_SEARCH);
                updateToolbarVisibility(false);
                mNavigator.showFragment(SEARCH);
                break;

            case R.id.navigation_rewards:
                AnalyticsHelper.INSTANCE.reportClick(AnalyticsConstant.EVENT_NAVBAR_REWARDS);
                mBottomNavigatorView.removeBadge(R.id.navigation_rewards);
                if (mRewardKey != null) {
                    getSharedPreferences(getString(R.string.main_preferences_name), MODE_PRIVATE)
                            .edit().putBoolean(mRewardKey, true).apply();
                    mRewardKey = null;
                }
                updateToolbarVisibility(true);
                mNavigator.showFragment(REWARDS);
                break;

            case R.id.navigation_logo:
                AnalyticsHelper.INSTANCE.reportClick(AnalyticsConstant.EVENT_NAVBAR_HOME);
                mNavigator.showFragment(HOME);
                break;

            case R.id.navigation_badge:
                AnalyticsHelper.INSTANCE.reportClick(AnalyticsConstant.EVENT_NAVBAR_BADGES);
                mBottomNavigatorView.removeBadge(R.id.navigation_badge);
                updateToolbarVisibility(true);
                mNavigator.showFragment(BADGES);
                break;

            case R.id.navigation_group:
                AnalyticsHelper.INSTANCE.reportClick(AnalyticsConstant.EVENT_NAVBAR_TEAM);
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                openTeams();
                break;
        }
        return true;
    }

    /**
     * The news ticker opens its own screen right after selecting the tab, and so does the dashboard
     * for a push or deep link: a team link (groupDeepLink) or a section it opens while it is being
     * created, before it resumes. Nothing is opened here for those. The achievements page asks for
     * the True North page. Otherwise the team screen follows from the user's group, waiting on the
     * dashboard while the group is still loading.
     */
    private void openTeams() {
        if (isTrueNorthFromNewsTicker) {
            isTrueNorthFromNewsTicker = false;
            return;
        }

        DashBoardFragment dashboard = getDashboard();
        if (Boolean.TRUE.equals(DashBoardFragment.groupDeepLink)) {
            DashBoardFragment.groupDeepLink = false;
            return;
        }
        if (dashboard != null && !dashboard.isResumed()) {
            return;
        }

        if (isTrueNorthFromAchievementsPage) {
            isTrueNorthFromAchievementsPage = false;
            GetStartedTrueNorth trueNorth = GetStartedTrueNorth.Companion.newInstance();
            Bundle args = new Bundle();
            args.putBoolean("IS_FROM_MAIN_ACTIVITY", true);
            trueNorth.setArguments(args);
            mNavigator.replaceForNoStackSaveNeeded(trueNorth, GetStartedTrueNorth.Companion.getGET_STARTED_TRUE_NORTH());
            return;
        }

        if (!isGroupObjectLoaded && dashboard != null) {
            immediateClickOfGroup = true;
            dashboard.showSpinnerForGroup();
        } else {
            onClickOfAnytimeGroups(groupObjectGlobal);
        }
    }

    /**
     * A user in a team gets the team screen; a user without one gets the team challenge tour,
     * which leads on to joining or creating a team.
     */
    public void onClickOfAnytimeGroups(GroupModel group) {
        if (group != null) {
            TeamMessagePrechallenge teamMessagePrechallenge = TeamMessagePrechallenge.Companion.newInstance();
            Bundle args = new Bundle();
            args.putBoolean("IS_FROM_MAIN_ACTIVITY", true);
            teamMessagePrechallenge.setArguments(args);
            mNavigator.replaceForNoStackSaveNeeded(teamMessagePrechallenge,
                    TeamMessagePrechallenge.Companion.getTEAM_MESSAGE_PRECHALLENGE());
        } else {
            mNavigator.replaceForNoStackSaveNeeded(GroupChallengeTour.Companion.newInstance(),
                    GroupChallengeTour.Companion.getGROUP_CHALLENGE_TOUR());
        }
    }

    private DashBoardFragment getDashboard() {
        return (DashBoardFragment) getSupportFragmentManager().findFragmentByTag(mFragmentAdapter.getTag(HOME));
    }

    public BottomNavigationView getBottomNavigatorView() {
        return mBottomNavigatorView;
    }

    public void updateToolbarVisibility(boolean visible) {
        if (visible) {
            getSupportActionBar().show();
        } else {
            getSupportActionBar().hide();
        }
    }

    /**
     * Shown in capitals.
     */
    public void setToolbarTitle(String title) {
        mToolbarTitle.setAllCaps(true);
        mToolbarTitle.setText(title);
    }

    /**
     * Shown as given, without capitals.
     */
    public void setToolbarTitleLowerCase(String title) {
        mToolbarTitle.setAllCaps(false);
        mToolbarTitle.setText(title);
    }

    public void setToolBarBackButtonVisibilty(boolean visible) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(visible);
    }

    /**
     * Space between the back button and the title, in pixels.
     */
    public void changeToolbarLeftPadding(int padding) {
        mToolbar.setContentInsetStartWithNavigation(padding);
    }

    /**
     * Disabled tabs ignore taps while a screen loads its content.
     */
    public void activateNavBar(boolean activate) {
        Menu menu = mBottomNavigatorView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setEnabled(activate);
        }
    }

    public void enableBottomBar(boolean enable) {
        activateNavBar(enable);
    }

    /**
     * Puts a dot on the tab at position in the bottom navigation. A reward key is kept until the
     * rewards tab is opened, which stores it as viewed.
     */
    public void showBottomNavNotification(String rewardKey, int position) {
        if (rewardKey != null) {
            mRewardKey = rewardKey;
        }
        int itemId = mBottomNavigatorView.getMenu().getItem(position).getItemId();
        mBottomNavigatorView.getOrCreateBadge(itemId).setVisible(true);
    }

    /**
     * Time of the last successful health data upload in this session, or null if there was none.
     */
    public DateTime getLastUpdatedFitnessDate() {
        return mLastUpdatedFitnessDate;
    }

    public String getUserSub() {
        return CognitoService.getSub();
    }

    public void toIntroActivity() {
        startActivity(new Intent(this, AppTourCarouselActivity.class));
    }

    public void performSessionOut() {
        CognitoService.signOut();
        toIntroActivity();
        finish();
    }

    private void loadPactionCoreCustomer() {
        UserService.getInstance().getCurrentUser(new CallbackResult<User>() {
            @Override
            public void onSuccess(User user) {
                UserService.getInstance().getPactionCoreCustomer(user.getId(), MainActivity.this,
                        null, null, null, null, null);
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    public void onFailedFetchPactionCustomer(String message) {
        Utils.showErrorDialog(this, getString(R.string.failedFetchCustomer), message);
    }

    /**
     * Asks the dashboard to show the tracker sync on its next load. With Google Fit as the sync
     * source the device data is read and uploaded now; other sources sync on the server, so
     * there is nothing left to wait for.
     */
    public void syncHealthData() {
        Utils.shouldSyncHealthData = true;
        Utils.isDoneHealthSyncing = false;

        UserService.getInstance().getCurrentUser(new CallbackResult<User>() {
            @Override
            public void onSuccess(User user) {
                if (TextUtils.equals(user.getSyncSource(), FitnessTrackerFragment.SOURCE_GOOGLEFIT)
                        && HealthDataUtil.INSTANCE.isGoogleFitGranted()) {
                    runOnUiThread(() -> {
                        HealthDataUtil.INSTANCE.saveFirstLaunchTime();
                        HealthDataUtil.INSTANCE.getGoogleFitData(MainActivity.this);
                    });
                } else {
                    Utils.isDoneHealthSyncing = true;
                }
            }

            @Override
            public void onFailure(Exception e) {
                Utils.isDoneHealthSyncing = true;
            }
        });
    }

    @Override
    public void onUploadSuccess(boolean hasNewData) {
        mLastUpdatedFitnessDate = new DateTime();
        Utils.isDoneHealthSyncing = true;

        DashBoardFragment dashboard = getDashboard();
        if (dashboard == null) {
            return;
        }
        if (hasNewData) {
            dashboard.updateHealthData();
        }
        // If the sync bar's progress is still running, its end collapses the bar instead.
        if (Utils.isSyncProgressComplete) {
            dashboard.finishSyncingAndCollapse();
        }
    }

    @Override
    public void onUploadFailed() {
        Utils.isDoneHealthSyncing = true;

        DashBoardFragment dashboard = getDashboard();
        if (dashboard != null) {
            dashboard.showSyncFailed();
        }
    }
}
