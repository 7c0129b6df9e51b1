/*
 * Runs the dashboard screen: a RecyclerView feed, a collapsible fitness sync bar in the app bar
 * that shows the tracker state, and entry points for Take 10, manual entry, badges and push or
 * deep-link routing. After ButterKnife binds the views, onViewCreated builds the presenter and
 * wires the list and the sync bar. onActivityCreated reads push extras from the activity intent.
 * It then navigates at once, sets flags that onResume or onDataSuccess use later, or starts the
 * chain getAnytimeChallenges, onAnytimeChallengesLoaded, getGroupForAnytimeChallenge,
 * onGroupDetailsLoaded. onResume requests data, and results arrive through the
 * DashBoardContract.View callbacks. State is shared through static flags in Utils and MainActivity
 * and through this class's static push-type Booleans.
 */
package com.galtavik.paction.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.galtavik.paction.ContentBaseFragment;
import com.galtavik.paction.GetStartedAnytimeChallenge;
import com.galtavik.paction.HealthDataUtil;
import com.galtavik.paction.MainActivity;
import com.galtavik.paction.MainApplication;
import com.galtavik.paction.R;
import com.galtavik.paction.SpacesItemDecoration;
import com.galtavik.paction.SyncProgressBar;
import com.galtavik.paction.Utils;
import com.galtavik.paction.analytics.AnalyticsHelper;
import com.galtavik.paction.badges.BadgesDialogFragment;
import com.galtavik.paction.badges.BadgesFragment;
import com.galtavik.paction.comingsoon.TeamMessagePrechallenge;
import com.galtavik.paction.core.entities.User;
import com.galtavik.paction.core.services.CallbackResult;
import com.galtavik.paction.core.services.CognitoService;
import com.galtavik.paction.core.services.UserService;
import com.galtavik.paction.customview.emailverification.EmailVerificationView;
import com.galtavik.paction.dashboard.manualentry.ManualDialog;
import com.galtavik.paction.dashboard.take10.TakeTenDialogFragment;
import com.galtavik.paction.dataModel.ActiveMinutesModel;
import com.galtavik.paction.dataModel.ActiveMinutesWrap;
import com.galtavik.paction.dataModel.BadgeModel;
import com.galtavik.paction.dataModel.GroupModel;
import com.galtavik.paction.dataModel.GroupModelWithChallengeArray;
import com.galtavik.paction.dataModel.ManualEntryModel;
import com.galtavik.paction.dataModel.NotificationModel;
import com.galtavik.paction.dataModel.ResultsBean;
import com.galtavik.paction.dataModel.SurveyModel;
import com.galtavik.paction.groups.ChallengeService;
import com.galtavik.paction.groups.groupDetails.GroupDetailActivity;
import com.galtavik.paction.groups.groupDetails.GroupDetailPresenter;
import com.galtavik.paction.groups.joinGroup.JoiningGroupActivity;
import com.galtavik.paction.profile.ProfileFragment;
import com.galtavik.paction.profile.ProfileUtils;
import com.galtavik.paction.profile.coderegister.CodeRegisterFragment;
import com.galtavik.paction.profile.fitnesstracker.FitnessTrackerFragment;
import com.galtavik.paction.trackevent.TrackEventUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * The class implements several listener interfaces so the adapter, dialogs and SyncProgressBar can
 * call back into this one fragment. Those callbacks update the shared fields below.
 */
public class DashBoardFragment extends ContentBaseFragment implements DashBoardContract.View,
        ContentListener, View.OnClickListener, DashBoardAdapter.LoadMoreListener, SyncProgressBar.SyncProgressListener {

    private static final String LOG_TAG = "panda";

    public static final String TAG = "DashBoardFragment";

    /**
     * Static and boxed, so it stays null until a group section deep link sets it to true in
     * onActivityCreated. No method here sets it back.
     */
    public static Boolean groupDeepLink;   // if group challenge deep link

    /**
     * Each of these four static flags is set to true in onGroupDetailsLoaded for its matching
     * content id. They are null until then and are shared by every instance.
     */
    public static Boolean isTeamChallengePushType;
    public static Boolean isJoinTeamPushType;
    public static Boolean isLearnMorePushType;
    public static Boolean isChallengeDetailPushType;

    public final static String SURVEY_HOLDER = "survey_holder";
    /**
     * Also used as the intent extra key that onActivityCreated reads the deep-link content id
     * from.
     */
    public static final String CONTENT_ID = "content_id";
    public static final String DETAIL_DATA = "detail_data";
    /**
     * These keys are read by createEntryModel from the Intent returned with ACTIVITY_REQUEST.
     */
    public static final String ACTIVITY_TYPE = "activity_type";
    public static final String ACTIVITY_MINS = "activity_mins";

    /**
     * The request codes share one switch in onActivityResult with the badge and Take 10 codes, so
     * their values must all differ; Java rejects duplicate case constants.
     */
    public static final int ACTIVITY_REQUEST = 198;
    public static final int CONTENT_REQUEST = 199;
    public static final int DEEP_LINK_REQUEST = 201;

    @BindView(R.id.spinner)
    ProgressBar mPb;
    @BindView(R.id.rv)
    RecyclerView mRecyclerView;
    /**
     * Always shown and hidden together with mPb in showSpinner and disappearSpinner.
     */
    @BindView(R.id.layer)
    Button mBtnLayer;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;
    @BindView(R.id.dashboard_coordinator_layout)
    View cordinatorView;
    @BindView(R.id.layout_fitness_sync_bar)
    ConstraintLayout layoutFitnessSyncBar;
    @BindView(R.id.ivTake10)
    ImageView take10Icon;

    // fitness sync bar
    @BindView(R.id.iv_fit_device_icon)
    ImageView ivFitnessDeviceIcon;
    @BindView(R.id.iv_sync_wheel)
    ProgressBar ivSyncWheel;
    @BindView(R.id.tv_fit_device_title)
    TextView tvFitnessDeviceTitle;
    @BindView(R.id.tv_last_updated_device)
    TextView tvLastUpdatedDevice;
    @BindView(R.id.tv_fit_device_connect_btn)
    TextView btnConnectFitness;
    @BindView(R.id.tv_no_device_connected)
    TextView tvNoDeviceConnected;
    @BindView(R.id.tv_updating)
    TextView tvUpdating;
    /**
     * Its completion callback is this fragment's onSyncProgressComplete, registered in
     * initFitSyncView.
     */
    @BindView(R.id.pb_sync_progress)
    SyncProgressBar pbSyncProgress;
    /**
     * Holds every view of the sync bar. Each show* method first sets all of them INVISIBLE and
     * then shows only its own subset. The array is built in initFitSyncView, so it is null before
     * onViewCreated.
     */
    private View[] layoutFitSyncViewIds;
    /**
     * True from onPause until the next onResume. While it is true, showEarnedBadge returns early,
     * so no badge dialog transaction starts while the fragment is paused.
     */
    private boolean isStateSaved = false;

    @BindView(R.id.email_verification)
    EmailVerificationView emailVerificationView;

    private DashBoardAdapter mAdapter;
    private DashBoardPresent mPresent;
    private LinearLayoutManager mLayoutManager;

    /**
     * Set by the "take_10" section deep link. The first onDataSuccess opens the Take 10 dialog and
     * clears it, so the dialog opens once, after the feed has loaded.
     */
    private boolean isTake10DeepLink;
    /**
     * Set by a swipe refresh. onDataSuccess and onDataFailure each clear it and stop the refresh
     * indicator.
     */
    private boolean isRefresh;
    /**
     * The last manual entry confirmed through ACTIVITY_REQUEST. insertEntryData attaches it to
     * today's ActiveMinutesModel on every data load.
     */
    private ManualEntryModel mEntryModel;
    /**
     * Row of the survey answered last. onSurveySuccess refreshes this row, and a later answer
     * overwrites it before the earlier one has returned.
     */
    private int mPosition;

    /**
     * Set for content-type pushes. In onResume it replaces the full dashboard load with
     * getDeepLinkData, then it is cleared.
     */
    private boolean isDeepLink;
    private String mContentId;
    private Unbinder unbinder;
    /**
     * Starts true. onActivityResult may set it false to skip the reload in the next onResume, and
     * onResume sets it back to true at its end.
     */
    private boolean shouldRefresh = true;
    private boolean showDialogs = false;

    // health tracker variables
    private TrackerState trackerState = TrackerState.OFF;
    /**
     * Lets the offset listener ignore callbacks that repeat the previous offset.
     */
    private int lastAppBarOffset = 0;
    public String pushType;
    /**
     * Locale read in onResume to choose the Take 10 icon.
     */
    Locale current;

    /**
     * OFF is only the initial value; showTrackerDisconnected, showTrackerUpdating and
     * showTrackerConnected set the other three, and no method here sets OFF again.
     */
    public enum TrackerState {
        OFF, DISCONNECTED, UPDATING, CONNECTED;
    }

    /**
     * Created lazily by collapseFitnessSyncBar. A no-argument Handler binds to the looper of the
     * thread that creates it.
     */
    private Handler toolbarHandler;
    /**
     * Collapses the app bar with animation after the delay. It checks isAdded because it runs
     * later, when the fragment may be detached. Keeping one instance lets removeCallbacks cancel a
     * pending collapse.
     */
    private Runnable closeSyncRunnable = () -> {

        if (!isAdded()) {
            return;
        }

        if (appBarLayout != null) {
            appBarLayout.setExpanded(false, true);
        }
    };

    /**
     * Delay in milliseconds, so the bar collapses 5 seconds after the last collapseFitnessSyncBar
     * call.
     */
    private static final long COLLAPSE_DELAY_DURATION = 5000;

    private static final int GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 111;

    /**
     * Builds the fragment with the given text stored in its arguments under "extra_text".
     */
    public static Fragment newInstance(String text) {
        DashBoardFragment f = new DashBoardFragment();
        Bundle b = new Bundle();
        b.putString("extra_text", text);
        f.setArguments(b);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // Fills the @BindView fields and wires the @OnClick methods. The Unbinder is kept for
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new presenter is made for each view. onDestroyView unsubscribes it, and the email
        // banner shares the same instance.
        mPresent = new DashBoardPresent(this);
        emailVerificationView.setPresenter(mPresent);
        // Must run after binding, since the list and the sync bar setup use bound views.
        initView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Extras come from the hosting activity's intent, not from the fragment arguments.
        Bundle extras = getActivity().getIntent().getExtras();
        Utils.getCurrentLanguageForUser();

        if (extras != null) {

            pushType = extras.getString("push_type");
            mContentId = extras.getString(CONTENT_ID);

            // Routing example: push_type "section" with content_id "upngo" selects the group tab
            // and opens CodeRegisterFragment through the navigator's replace. "tracker" opens
            // FitnessTrackerFragment through the no-stack variant instead.
            if (pushType != null) {
                switch (pushType) {
                    case "badge":
                        if (mContentId != null) {
                            ((MainActivity) getActivity()).getBottomNavigatorView().setSelectedItemId(R.id.navigation_badge);
                            fragmentNavigation(BadgesFragment.Companion.newInstance(mContentId), BadgesFragment.Companion.getBADGES_FRAGMENT_TAG());
                        }
                        break;

                    case "section":
                        if (mContentId != null) {
                            switch (mContentId) {
                                case "tracker":
                                    ((MainActivity) getActivity()).getBottomNavigatorView().setSelectedItemId(R.id.navigation_group);
                                    fragmentNavigationNoStackSave(FitnessTrackerFragment.Companion.newInstance(), FitnessTrackerFragment.Companion.getFITNESS_TRACKER_FRAGMENT_TAG());
                                    break;

                                case "upngo":
                                    ((MainActivity) getActivity()).getBottomNavigatorView().setSelectedItemId(R.id.navigation_group);
                                    fragmentNavigation(CodeRegisterFragment.Companion.newInstance(), CodeRegisterFragment.Companion.getCODE_REGISTER_FRAGMENT_TAG());
                                    break;

                                // Only sets a flag; the dialog opens in onDataSuccess once the
                                // feed data has arrived.
                                case "take_10":
                                    isTake10DeepLink = true;
                                    break;

                                // These four ids start the asynchronous challenge and group load.
                                // onGroupDetailsLoaded later picks the screen from mContentId.
                                case "team_overview":
                                case "learn_more":
                                case "join_team":
                                case "challenge_overview":

                                    groupDeepLink = true;

                                    getAnytimeChallenges();
                                    break;

                                // These ids only switch the bottom navigation tab.
                                case "badges":
                                case "search":
                                case "rewards":
                                    navigateBottomNav(mContentId);
                                    break;

                                // navigateBottomNav selects the group tab for "profile", then
                                // ProfileFragment is opened.
                                case "profile":
                                    navigateBottomNav(mContentId);
                                    profileNavigator();
                                    break;

                                default:
                                    break;
                            }
                        }
                        break;

                    // Content types only set isDeepLink. onResume then loads that one item instead
                    // of the whole dashboard.
                    case "graphic":
                    case "video":
                    case "article":
                    case "gif":
                        isDeepLink = true;
                        break;
                    default:
                        break;
                }
            }
        }

        // Removing the two extras means a later onActivityCreated on the same intent reads null
        // and does not route again.
        getActivity().getIntent().removeExtra("push_type");
        getActivity().getIntent().removeExtra("content_id");
    }

    /**
     * Second step of the group deep-link chain, reached from onAnytimeChallengesLoaded. It
     * requests the current user's group details with this fragment passed along, and
     * onGroupDetailsLoaded handles the group result.
     */
    public void getGroupForAnytimeChallenge() {
        int userId = UserService.getInstance().getUser().getId();

        GroupDetailActivity detailActivity = new GroupDetailActivity();
        GroupDetailPresenter groupDetailPresenter = new GroupDetailPresenter(detailActivity);

        groupDetailPresenter.getGroupsDetails(userId, false,
                null, null, this);
    }

    /**
     * First step of the group deep-link chain. A local string containing "fr" anywhere, such as
     * "fr_CA", requests French; any other, such as "de_DE", requests English.
     */
    public void getAnytimeChallenges() {

        String currentLanguage;
        if (Utils.getLocal().contains("fr")) {
            currentLanguage = "fr";
        } else {
            currentLanguage = "en";
        }

        ChallengeService challengeService = new ChallengeService();
        challengeService.getAllChallengesData(currentLanguage, null, this);
    }

    /**
     * Challenge data is in, so the chain goes on to load the user's group.
     */
    public void onAnytimeChallengesLoaded() {
        getGroupForAnytimeChallenge();
    }

    /**
     * Stores the group data in MainActivity's static fields before any check, so other screens can
     * use it. It then opens the screen for mContentId. The bundle marks the target as a deep link,
     * and team_overview, learn_more and challenge_overview receive it; join_team gets no
     * arguments.
     */
    public void onGroupDetailsLoaded(GroupModel groupModel, GroupModelWithChallengeArray groupModelWithChallengeArray) {
        MainActivity.groupObjectGlobal = groupModel;
        MainActivity.isGroupObjectLoaded = true;
        MainActivity.groupAnytimeChallengeObject = groupModelWithChallengeArray;
        MainActivity.isGroupObjectLoaded = true;

        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_DEEP_LINK", true);
        bundle.putBoolean("IS_FROM_MAIN_ACTIVITY", false);

        // The globals above are stored even when there is no content id; only the navigation is
        // skipped.
        if (mContentId == null) {
            return;
        }

        // An id outside these four cases matches no case and opens nothing.
        switch (mContentId) {
            case "team_overview":
                isTeamChallengePushType = true;
                navigateBottomNav(mContentId);
                TeamMessagePrechallenge teamMessagePrechallenge = TeamMessagePrechallenge.Companion.newInstance();
                teamMessagePrechallenge.setArguments(bundle);
                fragmentNavigationNoStackSave(teamMessagePrechallenge, TeamMessagePrechallenge.Companion.getTEAM_MESSAGE_PRECHALLENGE());
                break;

            case "join_team":
                isJoinTeamPushType = true;
                navigateBottomNav(mContentId);
                fragmentNavigationNoStackSave(JoiningGroupActivity.Companion.newInstance(), JoiningGroupActivity.Companion.getJOINING_GROUP_ACTIVITY());
                break;

            case "learn_more":
                isLearnMorePushType = true;
                navigateBottomNav(mContentId);
                GetStartedAnytimeChallenge getStartedAnytimeChallenge = GetStartedAnytimeChallenge.Companion.newInstance();
                getStartedAnytimeChallenge.setArguments(bundle);
                fragmentNavigationNoStackSave(getStartedAnytimeChallenge, GetStartedAnytimeChallenge.Companion.getGET_STARTED_ANYTIME_PAGE());
                break;

            // Reuses TeamMessagePrechallenge under the same tag as team_overview and adds
            // isChallengeActive true to the arguments.
            case "challenge_overview":
                isChallengeDetailPushType = true;
                bundle.putBoolean("isChallengeActive", true);
                navigateBottomNav(mContentId);
                TeamMessagePrechallenge challengeDetail = TeamMessagePrechallenge.Companion.newInstance();
                challengeDetail.setArguments(bundle);
                fragmentNavigationNoStackSave(challengeDetail, TeamMessagePrechallenge.Companion.getTEAM_MESSAGE_PRECHALLENGE());
                break;
        }
    }

    /**
     * Any fragment already registered under the tag is removed in its own transaction before the
     * navigator's replace, so an earlier instance under that tag is taken out as the new one goes
     * in. It does nothing when the fragment is detached.
     */
    public void fragmentNavigation(Fragment fragment, String tag) {
        if (getActivity() != null && getFragmentManager() != null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment prev = fragmentManager.findFragmentByTag(tag);
            if (prev != null && transaction != null) {
                transaction.remove(prev).commit();
            }
            ((MainActivity) getActivity()).mNavigator.replace(fragment, tag);
        }
    }

    /**
     * Same removal step as fragmentNavigation; the two differ only in the navigator method called,
     * replaceForNoStackSaveNeeded here.
     */
    public void fragmentNavigationNoStackSave(Fragment fragment, String tag) {
        if (getActivity() != null && getFragmentManager() != null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment prev = fragmentManager.findFragmentByTag(tag);
            if (prev != null && transaction != null) {
                transaction.remove(prev).commit();
            }

            ((MainActivity) getActivity()).mNavigator.replaceForNoStackSaveNeeded(fragment, tag);
        }
    }

    public void profileNavigator() {
        fragmentNavigation(ProfileFragment.Companion.newInstance(), ProfileFragment.Companion.getPROFILE_FRAGMENT_TAG());
    }

    /**
     * Maps a content id to a bottom tab. Ids without a case, such as "tracker", leave the tab
     * unchanged. contentId must be non-null, since a switch on a null String throws
     * NullPointerException; the callers pass mContentId only after a null check.
     */
    private void navigateBottomNav(String contentId) {
        if (getActivity() != null) {
            BottomNavigationView bottomNavigationView = ((MainActivity) getActivity()).getBottomNavigatorView();
            switch (contentId) {
                case "badges":
                    bottomNavigationView.setSelectedItemId(R.id.navigation_badge);
                    break;
                case "search":
                    bottomNavigationView.setSelectedItemId(R.id.navigation_search);
                    break;
                case "rewards":
                    bottomNavigationView.setSelectedItemId(R.id.navigation_rewards);
                    break;

                case "team_overview":
                case "join_team":
                case "profile":
                case "learn_more":
                case "challenge_overview":
                    bottomNavigationView.setSelectedItemId(R.id.navigation_group);
                    break;
            }
        }
    }

    @Override
    public void onResume() {

        // The Take 10 icon is picked on every resume. A locale string such as "en_US" contains
        // "en" and gets the white icon; "fr_CA" gets the French one.
        current = getResources().getConfiguration().locale;

        if (current.toString().toLowerCase().contains("en")) {
            take10Icon.
                    setImageDrawable(this.getActivity().getDrawable(R.drawable.take_10_icon_white));
        } else {
            take10Icon.
                    setImageDrawable(this.getActivity().getDrawable(R.drawable.take_10_icon_fr));
        }

        // Clears the flag onPause set, so badge dialogs may show again.
        isStateSaved = false;

        if (showDialogs) {
            launchTakeTenDialog(true);
        }

        super.onResume();

        MainActivity activity = null;

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            activity = (MainActivity) getActivity();
        }

        // Hides MainActivity's toolbar only when the host is a MainActivity and the fragment is
        // attached.
        if (isAdded()) {
            if ((activity != null)) {
                activity.updateToolbarVisibility(false);
            }
        }

        // Full reload unless a result suppressed it or a content deep link replaces it. When a
        // health sync is requested, isSyncProgressComplete is first reset to false, and
        // onSyncProgressComplete sets it back to true when the bar finishes.
        if (mPresent != null && shouldRefresh && !isDeepLink) {
            showSpinner();
            if (Utils.shouldSyncHealthData) {
                Utils.isSyncProgressComplete = false;
            }
            mPresent.getAllData(Utils.shouldSyncHealthData);
        }

        // The deep-linked item is loaded once. Clearing the flag makes the next resume do a normal
        // full reload.
        if (mPresent != null && isDeepLink) {
            mPresent.getDeepLinkData(mContentId);
            isDeepLink = false;
        }

        // User and notification data are refreshed on every resume, even when the feed reload was
        // skipped.
        if (mPresent != null) {
            mPresent.refreshUser();
            mPresent.requestNotification();
        }

        // Reset so a result that skipped the reload affects only this one resume.
        shouldRefresh = true;
    }

    @Override
    public void onDestroyView() {
        // unsubscribeFitnessTracker touches appBarLayout and pbSyncProgress, so it must run before
        // unbind, which clears the bound fields. Clearing shouldShowHealthTracker makes the next
        // updateSyncTracker collapse the bar unless a swipe refresh sets it again.
        super.onDestroyView();
        unsubscribeFitnessTracker();
        unbinder.unbind();
        mPresent.unsubscribe();
        Utils.shouldShowHealthTracker = false;
    }

    private void initView() {
        initRV();
        initFitSyncView();
    }

    private void initFitSyncView() {

        // Registers this fragment for onSyncProgressComplete.
        pbSyncProgress.setListener(this);

        layoutFitSyncViewIds = new View[] {
                ivFitnessDeviceIcon, ivSyncWheel, tvLastUpdatedDevice, tvFitnessDeviceTitle, btnConnectFitness, tvNoDeviceConnected, tvUpdating, pbSyncProgress
        };

        // verticalOffset is 0 when the bar is fully expanded and minus the total scroll range when
        // fully collapsed. With a range of 120 px, an offset of -120 resets the progress bar and
        // refreshes the "last updated" text. An offset of 0 schedules the auto-collapse unless a
        // sync is UPDATING, and other offsets only update lastAppBarOffset.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {

            if (verticalOffset == lastAppBarOffset) {
                return;
            }
            lastAppBarOffset = verticalOffset;

            if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {

                if (getActivity() == null) {
                    return;
                }

                if (pbSyncProgress != null) {
                    pbSyncProgress.resetProgress();
                }
                updateLastQueryTimestamp();

            } else if (verticalOffset == 0) {

                if (trackerState != TrackerState.UPDATING) {
                    collapseFitnessSyncBar();
                }
            }
        });
    }

    /**
     * Shows the banner only when the account is unconfirmed and the banner was not dismissed in
     * this process; onLogout resets that dismissed flag. user must be non-null.
     */
    @Override
    public void updateEmailVerificationUI(User user) {

        if (!isAdded()) {
            return;
        }

        if (!user.getAccountConfirmed() && !Utils.isEmailVerificationDismissed) {
            emailVerificationView.setUser(user);
            emailVerificationView.setVisibility(View.VISIBLE);

        } else {
            emailVerificationView.dismiss();
        }
    }

    @Override
    public void updateNotification(NotificationModel model) {

        // A null model is ignored and the promo cell stays as it is.
        if (model == null) return;

        // add promo cell
        mAdapter.updatePromo(model);
    }

    @Override
    public void showTrackerDisconnected() {

        if (!isAdded()) {
            return;
        }

        // Disconnected state: everything is hidden except the connect button and the "no device"
        // text.
        for (View v : layoutFitSyncViewIds) {
            v.setVisibility(View.INVISIBLE);
        }

        trackerState = TrackerState.DISCONNECTED;

        btnConnectFitness.setVisibility(View.VISIBLE);
        tvNoDeviceConnected.setVisibility(View.VISIBLE);
    }

    @Override
    public void showTrackerUpdating() {

        if (!isAdded()) {
            return;
        }

        // Updating state shows the icon, wheel, "updating" text, title and progress bar; the
        // last-updated text stays hidden.
        for (View v : layoutFitSyncViewIds) {
            v.setVisibility(View.INVISIBLE);
        }
        trackerState = TrackerState.UPDATING;

        ivFitnessDeviceIcon.setVisibility(View.VISIBLE);
        ivSyncWheel.setVisibility(View.VISIBLE);
        tvUpdating.setVisibility(View.VISIBLE);
        tvFitnessDeviceTitle.setVisibility(View.VISIBLE);
        pbSyncProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void showTrackerConnected() {

        if (!isAdded()) {
            return;
        }

        // Connected state refreshes the timestamp text, then shows the icon, last-updated text and
        // title.
        for (View v : layoutFitSyncViewIds) {
            v.setVisibility(View.INVISIBLE);
        }
        trackerState = TrackerState.CONNECTED;
        updateLastQueryTimestamp();

        ivFitnessDeviceIcon.setVisibility(View.VISIBLE);
        tvLastUpdatedDevice.setVisibility(View.VISIBLE);
        tvFitnessDeviceTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the later of MainActivity's last fitness date and HealthDataUtil's last query time.
     * Without the activity date it uses the query time if positive, otherwise now, which reads as
     * 0 minutes ago.
     */
    private void updateLastQueryTimestamp() {

        if (!isAdded() || getContext() == null) {
            return;
        }

        long lastTime = new DateTime().getMillis();
        if (getActivity() != null &&
            ((MainActivity) getActivity()).getLastUpdatedFitnessDate() != null) {

            lastTime = Math.max(((MainActivity) getActivity()).getLastUpdatedFitnessDate().getMillis(), HealthDataUtil.INSTANCE.getLastQueryTime());

        } else if (HealthDataUtil.INSTANCE.getLastQueryTime() > 0) {
            lastTime = HealthDataUtil.INSTANCE.getLastQueryTime();
        }

        DateTime lastSyncTime = new DateTime(lastTime);
        DateTime currTime = new DateTime();

        Duration duration = new Duration(lastSyncTime, currTime);

        String timeText = "";
        // Joda standard units truncate. 59 minutes gives minutes_ago with 59, 90 minutes gives
        // hours_ago with 1, and 30 hours gives days_ago with 1.
        if (duration.getStandardHours() < 1) {
            timeText = String.format(getString(R.string.minutes_ago), duration.getStandardMinutes());
        } else if (duration.getStandardDays() < 1) {
            timeText = String.format(getString(R.string.hours_ago), duration.getStandardHours());
        } else {
            timeText = String.format(getString(R.string.days_ago), duration.getStandardDays());
        }

        // The chosen phrase is inserted into the last_updated_at template.
        String updatedText = String.format(getString(R.string.last_updated_at), timeText);

        tvLastUpdatedDevice.setText(updatedText);
    }

    /**
     * Matches the exact case-sensitive source names "Fitbit", "Garmin" and "GoogleFit".
     * TextUtils.equals treats null as unequal to each. Any other source collapses the bar without
     * animation and clears the title and icon.
     */
    private void setFitnessTrackerDeviceTitle(String deviceTitle) {

        if (TextUtils.equals(deviceTitle, "Fitbit")) {
            tvFitnessDeviceTitle.setText(R.string.fitbit);
            ivFitnessDeviceIcon.setImageResource(R.drawable.ic_fitbit);

        } else if (TextUtils.equals(deviceTitle, "Garmin")) {
            tvFitnessDeviceTitle.setText(R.string.garmin);
            ivFitnessDeviceIcon.setImageResource(R.drawable.ic_garmin);

        } else if (TextUtils.equals(deviceTitle, "GoogleFit")) {
            tvFitnessDeviceTitle.setText(R.string.google_fit);
            ivFitnessDeviceIcon.setImageResource(R.drawable.ic_google_fit_heart);

        } else {

            appBarLayout.setExpanded(false, false);
            tvFitnessDeviceTitle.setText("");
            ivFitnessDeviceIcon.setImageDrawable(null);
        }
    }

    @Override
    public void updateSyncTracker(boolean shouldSyncHealthData) {

        // The user is fetched asynchronously. UI work is posted through runOnUiThread so it runs
        // on the main thread whichever thread the callback arrives on.
        UserService.getInstance().getCurrentUser(new CallbackResult<User>() {
            @Override
            public void onSuccess(User user) {

                MainActivity activity = null;

                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    activity = (MainActivity) getActivity();
                }

                if (!isAdded() || activity == null) {
                    return;
                }

                String deviceTitle = user.getSyncSource();

                activity.runOnUiThread(() -> {

                    // Checked again because the posted runnable runs later, when the fragment may
                    // have been detached.
                    if (!isAdded()) return;

                    // Expands the bar without animation only when shouldShowHealthTracker is set,
                    // as after a swipe refresh.
                    appBarLayout.setExpanded(Utils.shouldShowHealthTracker, false);

                    // A null, empty or "None" sync source shows the disconnected state and stops
                    // here, before any device title is set.
                    if (TextUtils.isEmpty(deviceTitle) || TextUtils.equals(deviceTitle, "None")) {
                        showTrackerDisconnected();
                        return;
                    }

                    setFitnessTrackerDeviceTitle(deviceTitle);
                    // Show updating sprocket
                    if (shouldSyncHealthData) {
                        // The progress is reset before the updating views appear, so the animation
                        // starts from zero. Without a sync, the connected state is shown and the
                        // bar collapses 5 seconds later.
                        pbSyncProgress.resetProgress();
                        showTrackerUpdating();
                        pbSyncProgress.beginAnimation();

                    } else {
                        showTrackerConnected();
                        collapseFitnessSyncBar();
                    }
                });

            }

            @Override
            public void onFailure(Exception e) {

            }
        });


    }

    // called when the progress bar in fitness sync bar finishes
    @Override
    public void onSyncProgressComplete() {

        // The bar collapses only if the health data sync has already finished
        // (Utils.isDoneHealthSyncing). Otherwise it only records in Utils.isSyncProgressComplete
        // that the progress bar has finished.
        if (!isAdded()) {
            return;
        }

        if (getActivity() != null && getActivity() instanceof MainActivity) {

            Utils.isSyncProgressComplete = true;

            if (Utils.isDoneHealthSyncing){
                finishSyncingAndCollapse();
            }
        }
    }

    /**
     * Moves the sync bar to the connected state and schedules the delayed collapse.
     */
    public void finishSyncingAndCollapse() {
        showTrackerConnected();
        collapseFitnessSyncBar();
    }

    // collapses the fitness sync bar
    private void collapseFitnessSyncBar() {

        // Any pending collapse is cancelled and posted again, so repeated calls push the collapse
        // to 5 seconds after the last one. Calls at 0 s and 3 s collapse the bar at 8 s.
        if (!isAdded()) {
            return;
        }

        if (toolbarHandler == null) {
            toolbarHandler = new Handler();
        } else {
            toolbarHandler.removeCallbacks(closeSyncRunnable);
        }

        toolbarHandler.postDelayed(closeSyncRunnable, COLLAPSE_DELAY_DURATION);
    }

    @OnClick(R.id.tv_fit_device_connect_btn)
    public void clickConnectFitDevice() {

        // Reports the banner click before opening the tracker settings screen with the navigator's
        // replace.
        AnalyticsHelper.INSTANCE.reportClick("connect_tracker_from_banner");

        fragmentNavigation(FitnessTrackerFragment.Companion.newInstance(), FitnessTrackerFragment.Companion.getFITNESS_TRACKER_FRAGMENT_TAG());
    }

    public TrackerState getTrackerState() {
        return trackerState;
    }

    /**
     * A failed sync returns the bar to the connected state and schedules its collapse, then shows
     * a dialog whose OK button only dismisses it. The context check after isAdded guards building
     * the dialog.
     */
    public void showSyncFailed() {

        if (!isAdded()) {
            return;
        }

        showTrackerConnected();
        collapseFitnessSyncBar();

        if (getContext() == null) {
            return;
        }

        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.sync_failed_title))
                .setMessage(getString(R.string.please_try_again))
                .setPositiveButton(getString(R.string.ok), null)
                .show();
    }

    /**
     * Collapses the bar, stops the progress animation and cancels any pending collapse, so
     * closeSyncRunnable does not run after the view is gone. The bound views must still be present
     * when it runs.
     */
    private void unsubscribeFitnessTracker() {

        appBarLayout.setExpanded(false);
        pbSyncProgress.cancelAnimation();

        if (toolbarHandler != null) {
            toolbarHandler.removeCallbacks(closeSyncRunnable);
        }
    }

    @Override
    public void showSpinner() {

        // This override uses the fragment's own spinner and layer; the base-class spinner is used
        // only by the group methods below.
        if (!isAdded()) {
            return;
        }

        mPb.setVisibility(View.VISIBLE);
        mBtnLayer.setVisibility(View.VISIBLE);
    }

    @Override
    public void disappearSpinner() {

        if (!isAdded()) {
            return;
        }

        mPb.setVisibility(View.GONE);
        mBtnLayer.setVisibility(View.GONE);
    }

    /**
     * Hides this fragment's spinner and shows the base-class spinner instead, for group loading;
     * disappearSpinnerForGroups hides only the base one.
     */
    public void showSpinnerForGroup() {
        disappearSpinner();
        super.showSpinner();
    }

    public void disappearSpinnerForGroups() {
        super.disappearSpinner();
    }

    public void showErrorDialogForGroup(String title, String message) {
        Utils.showErrorDialog(getActivity(), title,
                message);
    }

    /**
     * Hands the group object stored in MainActivity by onGroupDetailsLoaded to MainActivity's
     * anytime-groups handler.
     */
    public void getGroups() {

        if (getActivity() != null) {
            ((MainActivity) getActivity()).onClickOfAnytimeGroups(MainActivity.groupObjectGlobal);
        }
    }

    public void updateHealthData() {
        mPresent.getHealthData();
    }

    @Override
    public void onHealthDataSuccess(ActiveMinutesWrap model) {
        // The adapter receives the new weekly active-minutes model.
        mAdapter.updateActiveMinutes(model);
    }

    private void initRV() {

        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,
                false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // 8 dp converted to pixels and used as the spacing between feed items.
        int padding= (int) Utils.dpToPx(8);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(padding));

        // Besides the RecyclerView, the adapter receives this fragment three times. The fragment
        // implements ContentListener and LoadMoreListener, whose callbacks onAnswerClick,
        // onPageClick and onLoadMore are below.
        mAdapter = new DashBoardAdapter(DashBoardFragment.this,
                mRecyclerView, DashBoardFragment.this, DashBoardFragment.this);
        mRecyclerView.setAdapter(mAdapter);

        // A swipe refresh sets isRefresh, so the indicator is stopped on success or failure. It
        // also sets shouldShowHealthTracker, so the next updateSyncTracker expands the bar. The
        // reload asks for no health sync.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            isRefresh = true;
            Utils.shouldShowHealthTracker = true;

            if (getActivity() != null &&
                    isAdded()) {

                ((MainActivity) getActivity()).getUserSub();
            }
            mPresent.getAllData(false);
            mPresent.requestNotification();
        });
    }

    @Override
    public void onDataSuccess(List list) {

        if (!isAdded()) {
            return;
        }

        // Opens the Take 10 dialog for a pending take_10 deep link only after data has loaded,
        // then clears the flag.
        if (isTake10DeepLink){
            launchTakeTenDialog(true);
            isTake10DeepLink = false;
        }

        if (isRefresh) {
            isRefresh = false;
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // Runs before setData so the adapter receives today's model with the manual entry already
        // attached. setIsMore(true) lets loading more start again from this fresh list.
        insertEntryData(list);
        mAdapter.setIsMore(true);
        mAdapter.setData(list);
    }

    @Override
    public void onDataFailure() {

        if (getActivity() != null && isAdded()) {
            Utils.showErrorDialog(getActivity(), getResources().getString(R.string.Failed),
                    getString(R.string.error_message_for_api_calls_failure));
            // A failed refresh or load-more gives back the list, its loading bar and the tabs, as
            // their success does, so the user can try again.
            if (isRefresh) {
                isRefresh = false;
                mSwipeRefreshLayout.setRefreshing(false);
            }
            mAdapter.setLoaded();
            getActivity().findViewById(R.id.progress_loading_more_layout).setVisibility(View.GONE);
            ((MainActivity) getActivity()).activateNavBar(true);
        }

        // Hides the base-class group spinner when MainActivity.immediateClickOfGroup is set,
        // whether or not the fragment is attached.
        if (MainActivity.immediateClickOfGroup) {
            disappearSpinnerForGroups();
        }
    }

    /**
     * Uses only the first ActiveMinutesWrap found. For example, a wrap with 7 models gives index
     * 6, and that model gets mEntryModel. A list without a wrap, or a wrap with no models, is left
     * unchanged.
     */
    private void insertEntryData(List list) {

        // 1. find active minutes
        ActiveMinutesWrap model = null;
        for (Object item : list) {
            if (item instanceof ActiveMinutesWrap) {
                model = (ActiveMinutesWrap) item;
                break;
            }
        }

        if (model == null) return;

        List<ActiveMinutesModel> activeWeek = model.getModels();
        int todayIndex = activeWeek.size() - 1;

        if (todayIndex < 0) return;

        // 2. attach the manual entry to the last (today's) model
        ActiveMinutesModel todayModel = activeWeek.get(todayIndex);
        // mEntryModel stays null until a successful ACTIVITY_REQUEST result, so null is attached
        // before that.
        todayModel.setEntryModel(mEntryModel);
    }

    @Override
    public void onFailed(Exception e) {
        // Shows the exception text in the base dialog with an empty title.
        showDialog("", e.toString());
    }

    @Override
    public void onLoadMoreSuccess(List list, boolean hasMoreItems) {

        if (!isAdded()) {
            return;
        }

        // setLoaded ends the adapter's loading state, and hasMoreItems decides whether scrolling
        // may request another page. The loading bar and nav bar are then restored, undoing what
        // onLoadMore did.
        mAdapter.setLoaded();
        mAdapter.setIsMore(hasMoreItems);
        mAdapter.setData(list);

        if (getActivity() != null) {
            LinearLayout progressBar = getActivity().findViewById(R.id.progress_loading_more_layout);
            progressBar.setVisibility(View.GONE);
            Animation slideDownAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
            progressBar.startAnimation(slideDownAnimation);
            ((MainActivity) getActivity()).activateNavBar(true);
        }
    }

    @Override
    public void onSurveySuccess() {

        if (!isAdded()) {
            return;
        }
        // Refreshes the row saved by onAnswerClick.
        mAdapter.refreshItem(mPosition);
    }

    @Override
    public void onAnswerClick(SurveyModel model, int position) {

        // The position is saved before submitting, so onSurveySuccess knows which row to refresh.
        // The answer is also reported to both event trackers.
        mPosition = position;
        mPresent.submitAnswer(model);

        TrackEventUtil.getInstance().sendEvent("AnswerQuestion");

        AnalyticsHelper.INSTANCE.reportQuizAnswered(model.getQuestionKey(), model.getAnswerValue());
    }

    @Override
    public void onPageClick(ResultsBean model, int position) {
        // Opens the detail page for the tapped item through the base class's goToDetailPage.
        goToDetailPage(false, model);
    }

    @Override
    @OnClick({R.id.iv_manual, R.id.ivTake10})
    public void onClick(View view) {

        // Wired by @OnClick to the manual entry and Take 10 icons. Any other view id is ignored.
        switch (view.getId()) {

            case R.id.ivTake10:
                launchTakeTenDialog(true);
                break;

            case R.id.iv_manual:
                AnalyticsHelper.INSTANCE.reportClick("Manual Entry");

                // update data with entry data
                showManualDialog();
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Each request code changes what the next onResume does or opens a follow-up dialog.
        // CONTENT_REQUEST always skips the next reload, so returning from content leaves the feed
        // as it was.
        switch (requestCode) {
            case ACTIVITY_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    mEntryModel = createEntryModel(data);
                    // A confirmed entry is kept and the dashboard reloads on the next resume, with
                    // the active minutes fetched again so the ring counts the entry; a cancelled
                    // one skips that reload.
                    shouldRefresh = true;
                    Utils.shouldSyncHealthData = true;
                } else {
                    shouldRefresh = false;
                }
                break;

            case CONTENT_REQUEST:
                shouldRefresh = false;
                break;

            // badge dialog result
            case BadgesDialogFragment.BADGE_DIALOG_REQUEST_CODE:
                // Only an OK result from the badge dialog continues to the Take 10 dialog.
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }

                launchTakeTenDialog(false);

                break;
            case TakeTenDialogFragment.TAKE_TEN_REQUEST_CODE:

                // Only the mission result code is acted on; data is expected to carry the mission
                // key.
                if (resultCode != TakeTenDialogFragment.TAKE_TEN_RESULT_CODE_MISSION){
                    return;
                }

                launchSecondTakeTenDialog(data.getStringExtra(TakeTenDialogFragment.Companion.getTAKE_TEN_MISSION_KEY()));

                break;

            default:
                break;
        }
    }

    /**
     * Builds the manual entry from the result extras. A missing minutes extra gives 0. data must
     * be non-null; the only caller is the RESULT_OK branch.
     */
    private ManualEntryModel createEntryModel(Intent data) {

        String type = data.getStringExtra(ACTIVITY_TYPE);
        int mins = data.getIntExtra(ACTIVITY_MINS, 0);

        ManualEntryModel model = new ManualEntryModel();
        model.setActivtyType(type);
        model.setActivityMins(mins);

        return model;
    }

    @Override
    public void showEarnedBadge(BadgeModel model) {

        // Skipped while paused or detached, so no dialog transaction starts then.
        if (isStateSaved) {
            return;
        }

        if (!isAdded()) {
            return;
        }

        // "fall2020_challenge_badge" is not shown here; it is stored on the BadgesDialogFragment
        // companion instead. Other badges replace any dialog under the same tag, go on the back
        // stack and cannot be cancelled.
        if (!model.getType().equals("fall2020_challenge_badge")) {
            if (getFragmentManager() != null) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                Fragment prev = getFragmentManager()
                        .findFragmentByTag(BadgesDialogFragment.Companion.getBADGE_DIALOG_TAG());

                if (prev != null) {
                    fragmentTransaction.remove(prev);
                }

                fragmentTransaction.addToBackStack(BadgesDialogFragment.Companion.getBADGE_DIALOG_TAG());
                DialogFragment dialogFragment = BadgesDialogFragment.Companion.newInstance(model);
                // The request comes back through onActivityResult; on RESULT_OK it opens the Take 10
                // dialog.
                dialogFragment.setTargetFragment(this, BadgesDialogFragment.BADGE_DIALOG_REQUEST_CODE);
                dialogFragment.show(fragmentTransaction, BadgesDialogFragment.Companion.getBADGE_DIALOG_TAG());
                dialogFragment.setCancelable(false);
            }
        } else {
            BadgesDialogFragment.Companion.setChallengeBadgeAchieved(true);
            BadgesDialogFragment.Companion.setChallengeBadge(model);
        }
    }

    @Override
    public void showTakeTenDialog() {

        // Opens Take 10 only while the email verification banner is not visible, so the two never
        // show together.
        if (emailVerificationView != null &&
                emailVerificationView.getVisibility() != View.VISIBLE &&
                isAdded()) {
            launchTakeTenDialog(false);
        }
    }

    @Override
    public void showBadgesBottomNotification(int count) {
        // Badge notifications pass a null key, while rewards pass their key so MainActivity can
        // tell them apart.
        if (getActivity() != null && isAdded()) {
            ((MainActivity) getActivity()).showBottomNavNotification(null, count);
        }
    }

    @Override
    public void showRewardsBottomNotification(String rewardKey, int count) {
        if (getActivity() != null && isAdded()) {

            // check if viewed already
            if (!isViewed(rewardKey)) {
                ((MainActivity) getActivity()).showBottomNavNotification(rewardKey, count);
            }
        }
    }

    @Override
    public void onLoadMore() {

        if (!isAdded()) {
            return;
        }

        // Shows the activity's loading bar with a slide-up animation and disables the nav bar.
        // onLoadMoreSuccess or onDataFailure enable it again.
        if (getActivity() != null) {
            LinearLayout progressBar = getActivity().findViewById(R.id.progress_loading_more_layout);
            progressBar.setVisibility(View.VISIBLE);
            Animation slideUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
            progressBar.startAnimation(slideUpAnimation);
            ((MainActivity) getActivity()).activateNavBar(false);
        }
        mPresent.loadMore();
    }

    @Override
    public void onPause() {

        // Set before super.onPause, so showEarnedBadge skips dialogs from here until onResume.
        isStateSaved = true;

        super.onPause();
    }

    private boolean isViewed(String rewardKey) {

        // Reads the app's named preferences. A missing key and a stored false both return false.
        SharedPreferences sPref = getActivity()
                .getSharedPreferences(getString(R.string.main_preferences_name), Context.MODE_PRIVATE);

        if (sPref.contains(rewardKey)) {
            return sPref.getBoolean(rewardKey, false);
        }

        return false;
    }

    public void scrollToTop() {

        // Jumps to the first item without smooth scrolling.
        mRecyclerView.scrollToPosition(0);
    }

    private void showManualDialog() {

        // The dialog gets this fragment and can be cancelled by the user. Its window background is
        // set before show.
        ManualDialog dialog = new ManualDialog(DashBoardFragment.this);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.ic_combined_shape);
        dialog.show();
    }

    @Override
    public void onLogout() {
        // Signs out, then clears the stored push flag and the profile. It resets the banner
        // dismissal so the next user sees the banner. It leaves for the intro screen only when the
        // host is MainActivity.
        CognitoService.signOut();

        clearSPValue();
        ProfileUtils.clearProfile();

        Utils.isEmailVerificationDismissed = false;
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).toIntroActivity();
            getActivity().finish();
        }
    }

    private void clearSPValue() {
        // Removes only the "push_sended" key from the default preferences. apply writes the change
        // to disk asynchronously.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("push_sended");
        editor.apply();
    }

    @Override
    public void onDismissEmailVerification() {

    }
}
