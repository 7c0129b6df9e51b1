/*
 * Drives the dashboard's header row: a pager of weekly active-minute rings, a seven-day tab strip
 * of daily totals below it, a title banner, and a ticker for the group co-operative challenge.
 * bind hands it a list of weekly models whose last entry is labelled the current week. Each page
 * selection redraws the ring, title, week label, share text and day tabs from the selected model,
 * which is kept in mModel for the tab helpers. Construction starts two challenge fetches through
 * ChallengeService with this holder passed in. The completion handlers fetch the user's group, set
 * up the ticker, and record challenge, group and milestone state in static fields of MainActivity.
 * Taps on labels open explanatory dialogs, and taps on the ticker open the group start screen.
 */
package com.galtavik.paction.dashboard.vh;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galtavik.paction.CommonFragment;
import com.galtavik.paction.GetStartedTrueNorth;
import com.galtavik.paction.LpaDialogFragment;
import com.galtavik.paction.MainActivity;
import com.galtavik.paction.MainApplication;
import com.galtavik.paction.MileStoneEarnedCongratulations;
import com.galtavik.paction.R;
import com.galtavik.paction.SafeClickListener;
import com.galtavik.paction.Utils;
import com.galtavik.paction.analytics.AnalyticsHelper;
import com.galtavik.paction.badges.BadgesDialogFragment;
import com.galtavik.paction.core.entities.User;
import com.galtavik.paction.core.services.UserService;
import com.galtavik.paction.customview.circleindicator.CircleIndicator;
import com.galtavik.paction.customview.ringview.ColorfulRingProgressView;
import com.galtavik.paction.dashboard.DashBoardFragment;
import com.galtavik.paction.dashboard.detail.otherdetail.RingAdapter;
import com.galtavik.paction.dataModel.Achievements;
import com.galtavik.paction.dataModel.ActiveMinutesModel;
import com.galtavik.paction.dataModel.ActiveMinutesWrap;
import com.galtavik.paction.dataModel.GroupModel;
import com.galtavik.paction.dataModel.GroupModelWithChallengeArray;
import com.galtavik.paction.dataModel.LpaTabModel;
import com.galtavik.paction.dataModel.ManualEntryModel;
import com.galtavik.paction.dataModel.Milestone;
import com.galtavik.paction.dataModel.NotificationModel;
import com.galtavik.paction.fragmentnavigator.FragmentAdapter;
import com.galtavik.paction.fragmentnavigator.FragmentNavigator;
import com.galtavik.paction.groups.ChallengeService;
import com.galtavik.paction.groups.groupDetails.GroupDetailActivity;
import com.galtavik.paction.groups.groupDetails.GroupDetailPresenter;
import com.galtavik.paction.profile.ProfileFragment;
import com.galtavik.paction.utils.CustomLetterSpacingSpan;
import com.galtavik.paction.utils.CustomTypefaceSpan;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Serves as its own click listener for the daily-total labels and the ring labels; onClick
 * dispatches by view id to the matching dialog.
 */
public class HeaderVH extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Host fragment. Every use below checks it for null first, whether to hide the groups spinner,
     * load groups or show an error dialog.
     */
    public DashBoardFragment mDashBoardFragment;

    private View mItemView;
    /**
     * Weekly models in pager order. The last element is labelled this week and is the page opened
     * on bind.
     */
    private List<ActiveMinutesModel> mData;
    /**
     * mSize caches mData's size for the edge tests. currentIndex is the page last drawn, used by
     * the arrow buttons and reported when sharing.
     */
    private int mSize, currentIndex;
    private TextView mTvMin, mTvComplete, mTvGoal, mTvWeek;
    /**
     * Both are rewritten on every page draw by showWeekView, so share sends the text for the page
     * last drawn.
     */
    private String mWeek, mShareText;
    private Button mButtonLeft, mButtonRight;
    private Context mContext;
    private ImageButton mSettingsDashboard;
    private AppCompatImageView mIvTrophy, shareBtn, mIvLeft, mIvRight;
    private ImageView mIVTitle;
    private TextView mTvTitle1, mTvTitle2;
    private ConstraintLayout mClTitle, mClRing;
    private ColorfulRingProgressView mPv;
    /**
     * Model of the page on screen. It is set by initRingView and read afterwards by initTab,
     * showWeekView and isDailyEmpty, so it must be assigned before those run.
     */
    private ActiveMinutesModel mModel;
    private ViewPager mVpRing;
    private CircleIndicator mIndicator;
    private User mUser;
    /**
     * Kept so the previous listener can be removed before a new one is added on each tab rebuild;
     * otherwise listeners from earlier pages would keep firing too.
     */
    private TabLayout.OnTabSelectedListener mTabSelectedListener;
    private TextView mTvStepsNum;
    private TextView mTvMoveNum;
    private TextView mTvActiveNum;
    /**
     * Used only by getDefaultTab to count the days left in the week's start year when the week
     * crosses New Year.
     */
    private static final int DAYS_IN_YEAR = 365;
    private static final int DAYS_IN_LEAP_YEAR = 366;

    /**
     * Set by bind. showTitle shows the promo banner only when displayPromo is true and the promo
     * and its icon are non-null.
     */
    private NotificationModel mCurrentPromo;
    private Boolean displayPromo;

    private TextView tvCurrentMilestone;
    private TextView moveMinToGo;
    private TextView challengeStarted;
    private TextView tv_tap_to_create_or_join_group;
    public static boolean isGroupInLastMilestone = false;
    /**
     * Cleared at the start of each getMilestoneDetails run and set there for the last bonus trek;
     * initCurrentMilestoneView reads it to pick its message.
     */
    public static boolean isGroupInLastBonusTrek = false;
    /**
     * Ticker views, looked up by initTicker rather than at construction; hideTicker,
     * setChallengeStartedViewVisible and initCurrentMilestoneView rely on that having run.
     */
    private View currentMilestone;
    private View LL_challengeStarted;
    private View LL_challengeStartedInside;
    private View CL_challengeStarted;
    private View include_up_current_milestone_dashboard;
    /**
     * Public, and null until initTicker assigns it.
     */
    public TextView syncInProgress;


    private String utcDateFormat = "T00:00:00.000Z";


    /**
     * Both challenge fetches start before any views are looked up, each with this holder passed
     * in. The init calls that follow find the title, ring and daily-total views; the ticker views
     * are found later, in initTicker.
     */
    public HeaderVH(View itemView, DashBoardFragment dashBoardFragment) {
        super(itemView);

        mItemView = itemView;
        mDashBoardFragment = dashBoardFragment;
        // Application context, used for resources and strings. Anything that needs a
        // FragmentManager casts mItemView's context to FragmentActivity instead.
        mContext = MainApplication.getContext();
        getChallengesDetails() ;
        getAnytimeChallenges();
        initTitle();
        initRing();
        initLpa();

    }

    public void navigateToGroupPage() {
        MainActivity.isTrueNorthFromNewsTicker = true;


        Bundle analyticBundle = new Bundle();
        analyticBundle.putString("challenge_name", "True_North");
        AnalyticsHelper.INSTANCE.reportAnalytics("challenge_create_join", analyticBundle);

        // The analytics bundle is reused as the fragment's arguments, so the fragment receives
        // challenge_name as well as this flag.
        analyticBundle.putBoolean("IS_FROM_MAIN_ACTIVITY",true);
        // The bottom navigation is switched to the group tab before the fragment is swapped into
        // the container.
        MainActivity.mBottomNavigatorView.setSelectedItemId(R.id.navigation_group);
        Fragment fragment = GetStartedTrueNorth.Companion.newInstance();
        fragment.setArguments(analyticBundle);
        fragmentNavigationNoStackSave(fragment, GetStartedTrueNorth.Companion.getGET_STARTED_TRUE_NORTH());
    }

    /**
     * Any fragment already registered under the tag is removed in its own committed transaction
     * before the navigator places the new fragment under that tag.
     */
    public void fragmentNavigationNoStackSave(Fragment fragment, String tag) {

        FragmentManager fragmentManager = ((FragmentActivity) mItemView.getContext()).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        FragmentNavigator navigator = new FragmentNavigator(fragmentManager, new FragmentAdapter(), R.id.container);

        Fragment prev= fragmentManager.findFragmentByTag(tag);

        if (prev!=null&&transaction!=null)
            transaction.remove(prev).commit();
        navigator.replaceForNoStackSaveNeeded(fragment , tag);
    }

    /**
     * Both the numbers and their captions under the day tabs are clickable; onClick pairs each
     * caption id with its number id so either opens the same explanation.
     */
    private void initLpa() {
        mTvStepsNum = mItemView.findViewById(R.id.tv_steps_num);
        mTvMoveNum = mItemView.findViewById(R.id.tv_move_num);
        mTvActiveNum = mItemView.findViewById(R.id.tv_active_num);

        mTvStepsNum.setOnClickListener(this);
        mTvMoveNum.setOnClickListener(this);
        mTvActiveNum.setOnClickListener(this);

        mItemView.findViewById(R.id.tv_steps).setOnClickListener(this);
        mItemView.findViewById(R.id.tv_move).setOnClickListener(this);
        mItemView.findViewById(R.id.tv_active).setOnClickListener(this);
    }

    /**
     * Shares mShareText as set by showWeekView for the page last drawn. The analytics event
     * carries the page index, where mSize - 1 is the current week.
     */
    private void share(View view) {
        AnalyticsHelper.INSTANCE.reportActivityCircleShared(String.valueOf(currentIndex));
        Utils.shareText(view.getContext(), mShareText);
    }

    /**
     * A single page needs a direct draw, because the pager is already on page 0 and no selection
     * event fires. With more pages, jumping to the last page triggers onPageSelected, which draws
     * the current week; for example, mSize 4 opens on page 3.
     */
    private void initAdapter() {
        RingAdapter adapter = new RingAdapter(mItemView.getContext(), mSize);
        mVpRing.setAdapter(adapter);
        mIndicator.setViewPager(mVpRing);
        if (mSize == 1) {
            initRingView(0);
            initTab(0);
            hideButton();
        } else {
            mVpRing.setCurrentItem(mSize - 1);
        }
    }

    /**
     * Hides only the arrow icons; the left and right buttons keep their listeners, and ViewPager
     * clamps an out-of-range page, so a tap past either end stays on the same page.
     */
    private void hideButton() {
        mIvLeft.setVisibility(View.GONE);
        mIvRight.setVisibility(View.GONE);
    }

    /**
     * Expects a non-null model list. mSize is taken before initAdapter because both the adapter's
     * page count and the page it opens on derive from it.
     */
    public void bind(ActiveMinutesWrap wrap) {
        mData = wrap.getModels();
        mUser = wrap.getUser();
        mSize = mData.size();

        mCurrentPromo = wrap.getPromo();
        displayPromo = wrap.getDisplayPromo();
        initAdapter();
    }

    private void initRing() {
        shareBtn = mItemView.findViewById(R.id.iv_share);

        mButtonLeft = mItemView.findViewById(R.id.btn_left);
        mButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLeft(v);
            }
        });

        mButtonRight = mItemView.findViewById(R.id.btn_right);
        mButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRight(v);
            }
        });
        shareBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void performClick(View v) {
                share(v);
            }
        });

        mIvLeft = mItemView.findViewById(R.id.iv_left);
        mIvRight = mItemView.findViewById(R.id.iv_right);
        mVpRing = mItemView.findViewById(R.id.vp_ring);
        mIndicator = mItemView.findViewById(R.id.indicator);
        mClRing = mItemView.findViewById(R.id.cl_ring);
        mPv = mItemView.findViewById(R.id.pv);
        // Stroke width is set once here; colours and percent change with each page.
        mPv.setStrokeWidthDp(8);

        mTvMin = mItemView.findViewById(R.id.tv_min);
        mTvComplete = mItemView.findViewById(R.id.tv_complete);
        mTvWeek = mItemView.findViewById(R.id.tv_week);
        mTvGoal = mItemView.findViewById(R.id.tv_goal);
        if (Utils.isSmallScreen()) {
            mTvComplete.setTextSize(13);
            mTvGoal.setTextSize(13);
            mTvWeek.setTextSize(13);
        }
        // The ring block stays invisible until showRingView draws the first page, so no empty ring
        // shows before bind.
        mClRing.setVisibility(View.INVISIBLE);

        // All per-week redrawing is driven by page changes through mListener.
        mVpRing.addOnPageChangeListener(mListener);
        initRingClickListener();

    }

    private void initRingClickListener() {
        mTvGoal.setOnClickListener(this);
        mTvWeek.setOnClickListener(this);
        mTvComplete.setOnClickListener(this);
        mTvMin.setOnClickListener(this);
    }

    private void initTitle() {
        mClTitle = mItemView.findViewById(R.id.cl_title);
        mTvTitle1 = mItemView.findViewById(R.id.tv_title1);
        mSettingsDashboard = mItemView.findViewById(R.id.profile_navigator);

        // Profile opens by replacing the container in a transaction that is not added to the back
        // stack.
        mSettingsDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = ((FragmentActivity) mItemView.getContext()).getSupportFragmentManager();
                ProfileFragment profileFragment = new ProfileFragment();
                fragmentManager.beginTransaction().replace(R.id.container, profileFragment).commit();
            }
        });
        mTvTitle2 = mItemView.findViewById(R.id.tv_title2);
        mIvTrophy = mItemView.findViewById(R.id.iv_trophy);
        mIVTitle = mItemView.findViewById(R.id.iv_title);
        if (Utils.isSmallScreen()) {
            mTvTitle1.setTextSize(13);
            mTvTitle2.setTextSize(13);
        }
        // The trophy icon starts hidden, and no method of this class shows it again.
        mIvTrophy.setVisibility(View.GONE);
    }

    /**
     * The order inside onPageSelected matters: initRingView sets mModel, which initTab then reads
     * to build the day tabs.
     */
    ViewPager.OnPageChangeListener mListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // not used
        }

        @Override
        public void onPageSelected(int position) {
            initRingView(position);
            initTab(position);
            changeButtonStatus(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // not used
        }
    };

    /**
     * With mSize 4, page 3 shows only the left arrow, page 0 only the right, and pages 1 and 2
     * both. The last-page test is checked first.
     */
    private void changeButtonStatus(int position) {
        if (position == mSize - 1) {
            mIvRight.setVisibility(View.GONE);
            mIvLeft.setVisibility(View.VISIBLE);
        } else if (position == 0) {
            mIvRight.setVisibility(View.VISIBLE);
            mIvLeft.setVisibility(View.GONE);
        } else {
            mIvRight.setVisibility(View.VISIBLE);
            mIvLeft.setVisibility(View.VISIBLE);
        }
    }

    private void initRingView(int position) {
        // Updated here so the arrow buttons and the share analytics follow the page last drawn.
        currentIndex = position;
        mModel = mData.get(position);
        int goal = mModel.getGoalMinutes();
        int activeMin = mModel.getActiveMinutes();
        // Integer percent of the goal, truncated: 75 active minutes against a goal of 150 gives
        // 50, while 160 against 150 gives 106 and counts as reached. A goal of 0 leaves percent at
        // 0, so that week shows as not reached.
        int percent = 0;
        if (goal != 0) {
            percent = (activeMin * 100) / goal;
        }

        boolean isGoalReached = percent >= 100;
        showAnim(percent);
        showRingView(mModel, isGoalReached, position);
        showRingColor(isGoalReached);
        showTitle(mModel, isGoalReached);
    }

    public void onClickLeft(View v) {
        // change to left page
        mVpRing.setCurrentItem(currentIndex - 1);
    }

    public void onClickRight(View v) {
        // change to right page
        mVpRing.setCurrentItem(currentIndex + 1);
    }

    /**
     * Three title states in priority order: an unshown manual entry, then a promo, then a
     * goal-reached or greeting message chosen by isGoalReached.
     */
    private void showTitle(ActiveMinutesModel model, boolean isGoalReached) {
        ManualEntryModel entryModel = model.getEntryModel();

        if (entryModel != null && !entryModel.isShowed()) {
            // Falls back to the generic other-activity message when the entry has no activity
            // type; the minutes are passed as a string argument.
            String msg = TextUtils.isEmpty(entryModel.getActivtyType()) ? mContext.getResources().getString(R.string.other_activity_added, "" + entryModel.getActivityMins()) :
                mContext.getResources().getString(R.string.activity_added, "" + entryModel.getActivityMins(), entryModel.getActivtyType());
            mClTitle.setBackground(mContext.getDrawable(R.drawable.ic_orange));
            mTvTitle1.setText(msg);
            mTvTitle2.setText("");
            mIVTitle.setVisibility(View.GONE);
            // Marking the entry shown means a later redraw of this model falls through to the
            // promo or goal title.
            entryModel.setShowed(true);

        } else if (displayPromo && mCurrentPromo != null && mCurrentPromo.getIcon() != null) {
            mClTitle.setBackground(mContext.getDrawable(R.drawable.ic_green));
            String text = mCurrentPromo.getTitle();
            String toChangeTheStyle = "";

            // regex for number highlighted
            Pattern pattern = Pattern.compile("[^\\$\\S]\\d*[^\\$\\S]");
            // [^\$\S] matches one whitespace character, so the pattern finds a blank, a run of
            // digits and another blank. Because \d* may be empty, two adjacent blanks also match.
            // The loop keeps only the last match; for example, "Earn 50 points" yields " 50 ".
            Matcher matcher = pattern.matcher(text);

            while (matcher.find()) {
                toChangeTheStyle = matcher.group();
            }

            //if we found the digit in text.
            if (!toChangeTheStyle.isEmpty()) {
                // Any exception while loading the font asset or building the spans is logged, and
                // the plain title is shown instead.
                try {
                    // indexOf finds the first place the matched text occurs. The size, font and
                    // letter-spacing spans all cover it, including its surrounding blanks.
                    int firstIndex = text.indexOf(toChangeTheStyle);
                    int lastIndex = firstIndex + toChangeTheStyle.length();

                    Typeface font = Typeface.createFromAsset(mContext.getAssets(), "cooper_black_pro_poster.otf");

                    SpannableStringBuilder styledText = new SpannableStringBuilder(text);
                    styledText.setSpan (new RelativeSizeSpan(1.6f), firstIndex, lastIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    // apply font for highlight text extracted using regex.
                    styledText.setSpan (new CustomTypefaceSpan("", font), firstIndex, lastIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    // apply letter spacing for highlight text extracted using regex.
                    styledText.setSpan(new CustomLetterSpacingSpan(0.02f), firstIndex, lastIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    mTvTitle1.setText(styledText);
                } catch (Exception e) {
                    Log.e(HeaderVH.this.getClass().getName(), e.getMessage());
                    mTvTitle1.setText(text);
                }
            }
            else {
              mTvTitle1.setText(text);
            }


            mTvTitle2.setText(mCurrentPromo.getSubtitle());
            // The icon is loaded only when its URL is non-empty; the null case was already
            // excluded by the branch test.
            if (!Objects.requireNonNull(mCurrentPromo.getIcon()).isEmpty()) {
                mIVTitle.setVisibility(View.VISIBLE);
                Picasso.get().load(mCurrentPromo.getIcon()).into(mIVTitle);
            }

        } else {
            // Without a pending entry or promo, a reached goal shows the surpassed message on
            // green. Otherwise the title shows a greeting built from the user's first name on
            // orange.
            if (isGoalReached) {
                mClTitle.setBackground(mContext.getDrawable(R.drawable.ic_green));
                mTvTitle1.setText(mContext.getResources().getString(R.string.surpassed_mark));
                mTvTitle2.setText("");
                mIVTitle.setVisibility(View.GONE);
            } else {
                String greeting = Utils.checkGreeting(mUser.getFirstName());
                mClTitle.setBackground(mContext.getDrawable(R.drawable.ic_orange));
                mTvTitle1.setText(greeting);
                mTvTitle2.setText("");
                mIVTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A reached goal draws the ring solid green from start to end and gives the pager's selected
     * dot a green background. Otherwise the ring runs from ring_start to ring_end with a purple
     * dot.
     */
    private void showRingColor(boolean isGoalReached) {
        mPv.setFgColorStart(mContext.getResources().getColor(isGoalReached
                                                             ? R.color.green : R.color.ring_start));
        mPv.setFgColorEnd(mContext.getResources().getColor(!isGoalReached
                                                           ? R.color.ring_end : R.color.green));
        mIndicator.setSelectedIndicatorBg(isGoalReached ? R.drawable.green_radius : R.drawable.purple_radius);
    }

    /**
     * The target percent is set first and read back with getPercent as the animation's end. The
     * ring then animates its percent property from 0 up to that value, linearly over one second,
     * each time a page is drawn.
     */
    private void showAnim(int percent) {
        mPv.setPercent(percent);
        ObjectAnimator animator = ObjectAnimator.ofFloat(mPv, "percent", 0, mPv.getPercent());
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * Makes the ring block visible on the first draw. Minutes, completion and week labels turn
     * green when the goal is reached and purple otherwise.
     */
    private void showRingView(ActiveMinutesModel model, boolean isGoalReached, int position) {
        mClRing.setVisibility(View.VISIBLE);
        mTvMin.setText(model.getActiveMinutes() + "");
        mTvMin.setTextColor(mContext.getResources().getColor(isGoalReached ? R.color.green : R.color.purple));
        mTvComplete.setTextColor(mContext.getResources().getColor(isGoalReached ? R.color.green : R.color.purple));
        mTvWeek.setTextColor(mContext.getResources().getColor(isGoalReached ? R.color.green : R.color.purple));

        showGoalView(position, model.getGoalMinutes());

        showWeekView(position);
    }

    private void showGoalView(int position, int goalMin) {
        // hide the view when there is no goal
        if (goalMin == 0) {
            mTvGoal.setVisibility(View.GONE);
        } else {
            String goal = mContext.getResources().getString(R.string.goal_number, "" + goalMin);
            mTvGoal.setText(goal);
            mTvGoal.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Explains how the weekly goal works; opened by taps on the ring's minutes, goal, week and
     * completion labels.
     */
    private void showDialog() {
        CommonFragment commonFragment = new CommonFragment().newInstance(
            mContext.getString(R.string.how_goal), mContext.getString(R.string.how_detail));
        commonFragment.show(((FragmentActivity) mItemView.getContext()).getSupportFragmentManager(),
                            "");
    }

    /**
     * Labels count back from the last page. With mSize 4, page 3 is this week, 2 is last week, 1
     * is two weeks ago, and page 0 falls to the three-weeks text. Each case also builds the
     * matching share text from mModel's active minutes, so mModel must already hold this page's
     * model.
     */
    private void showWeekView(int position) {
        int weekPos = mSize - 1;
        if (position == weekPos) {
            mWeek = mContext.getResources().getString(R.string.this_week);
            mShareText = mContext.getResources().getString(R.string.share_text_1, String.valueOf(mModel.
                                                                                                getActiveMinutes()));
        } else if (position == weekPos - 1) {
            mWeek = mContext.getResources().getString(R.string.last_week);
            mShareText = mContext.getResources().getString(R.string.share_text_2, String.valueOf(mModel.
                                                                                                getActiveMinutes()));
        } else if (position == weekPos - 2) {
            mWeek = mContext.getResources().getString(R.string.two_weeks);
            mShareText = mContext.getResources().getString(R.string.share_text_3, String.valueOf(mModel.
                                                                                                getActiveMinutes()));
        } else {
            mWeek = mContext.getResources().getString(R.string.three_weeks);
            mShareText = mContext.getResources().getString(R.string.share_text_4, String.valueOf(mModel.
                                                                                                getActiveMinutes()));
        }

        mTvWeek.setText(mWeek);

    }

    /**
     * Rebuilds every day tab for the page's week in a fixed order. First come the labels and a tag
     * holding the day of year. Then disableSpecificDate swaps in tags that carry the matching
     * Daily, and the listener is reset. Last, a tab is selected so the listener shows that day's
     * totals.
     */
    private void initTab(int position) {
        TabLayout tabLayout = mItemView.findViewById(R.id.tabs);
        String weekDate = mModel.getWeekDate();
        // weekDate is parsed as a UTC instant. Tab 0 shows that date, and each later tab adds
        // whole days to it.
        DateTime date = new DateTime(weekDate, DateTimeZone.UTC);


        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(null);
            tab.setCustomView(R.layout.lpa_tab_tem);
            Pair<String, Pair<Integer, Integer>> pair = getDayAndDate(i, date);
            displayDayAndDate(tab, pair);
        }
        disableSpecificDate(tabLayout);
        addOnTabSelectedListener(tabLayout);
        int defPosition = getDefaultTab(position, date);
        // getTabAt returns null for an index outside the tab range, in which case no tab is
        // selected.
        if (tabLayout.getTabAt(defPosition) != null) {
            tabLayout.getTabAt(defPosition).select();
        }

    }

    /**
     * For the current week (the last page), the default tab is today's offset from the week's
     * start date; older weeks open on tab 6, the week's last day. Example within one year: a start
     * on day 100 with today on day 103 gives tab 3.
     */
    private int getDefaultTab(int position, DateTime date) {
        if (position == mSize - 1) {
            DateTime now = new DateTime();
            int currentDayOfYear = now.getDayOfYear();
            int dateOfYear = date.getDayOfYear();
            int defTab;
            if (now.getYear() == date.getYear()) {
                defTab = currentDayOfYear - dateOfYear;
            } else {
                int daysLeftInStartYear = Utils.isLeapYear(date.getYear())
                        ? (DAYS_IN_LEAP_YEAR - dateOfYear)
                        : (DAYS_IN_YEAR - dateOfYear);
                defTab = currentDayOfYear + daysLeftInStartYear;
            }
            return defTab;
        } else {
            return 6;
        }
    }

    /**
     * Reselection also redraws the totals. Calling select() on the tab that is already selected
     * reports a reselection, not a selection, which happens when a rebuilt week opens on the same
     * index.
     */
    private void addOnTabSelectedListener(TabLayout tabLayout) {
        tabLayout.removeOnTabSelectedListener(mTabSelectedListener);
        mTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTabSelected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // not used
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                showTabSelected(tab);
            }
        };
        tabLayout.addOnTabSelectedListener(mTabSelectedListener);
    }

    /**
     * Reads the Daily that isDailyEmpty stored in the tab's tag. A tag without one reaches
     * displayDailyData as null and shows dashes.
     */
    private void showTabSelected(TabLayout.Tab tab) {
        Object tag = tab.getTag();
        if (tag instanceof LpaTabModel) {
            LpaTabModel tabModel = (LpaTabModel) tag;
            ActiveMinutesModel.Daily daily = tabModel.getDaily();
            displayDailyData(daily);
        }
    }

    /**
     * A missing Daily shows "-" in all three fields rather than zeros.
     */
    private void displayDailyData(ActiveMinutesModel.Daily daily) {
        String steps;
        String move;
        String active;
        if (daily != null) {
            steps = daily.getSteps() + "";
            move = daily.getMoveMinutes() + "";
            active = daily.getActiveMinutes() + "";
        } else {
            steps = move = active = "-";
        }

        mTvStepsNum.setText(steps);
        mTvMoveNum.setText(move);
        mTvActiveNum.setText(active);
    }

    /**
     * The top line gets the weekday name and the bottom line the day of month. The new tag holds
     * only the day of year; isDailyEmpty later replaces it with one that also carries the Daily
     * when a match exists.
     */
    private void displayDayAndDate(TabLayout.Tab tab, Pair<String, Pair<Integer, Integer>> pair) {
        TextView topTv = tab.getCustomView().findViewById(R.id.tv_top);
        TextView bottomTv = tab.getCustomView().findViewById(R.id.tv_bottom);

        String date = "" + pair.second.first;
        int dayOfYear = pair.second.second;

        topTv.setText(pair.first);
        bottomTv.setText(date);
        LpaTabModel tabModel = new LpaTabModel();
        tabModel.setDayOfYear(dayOfYear);
        tab.setTag(tabModel);
    }

    /**
     * Takes the TabLayout's first child as the strip holding one view per tab, so child i pairs
     * with tab i. Disabled tabs cannot be tapped and their text turns lpa_grey; enabled ones use
     * badge_text_grey.
     */
    private void disableSpecificDate(TabLayout tabLayout) {
        ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);

        for (int i = 0, n = slidingTabStrip.getChildCount(); i < n; i++) {
            View child = slidingTabStrip.getChildAt(i);
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            boolean enable = shouldEnable(tab);
            child.setEnabled(enable);
            TextView topTv = tab.getCustomView().findViewById(R.id.tv_top);
            TextView bottomTv = tab.getCustomView().findViewById(R.id.tv_bottom);
            topTv.setTextColor(mContext.getResources().getColor(enable ? R.color.badge_text_grey
                                                                : R.color.lpa_grey));
            bottomTv.setTextColor(mContext.getResources().getColor(enable ? R.color
                                                                       .badge_text_grey
                                                                   : R.color.lpa_grey));
        }
    }

    /**
     * Check if the tab should enable. Disable the Daily is not exist or the date is in future
     *
     * @param tab to check tah should show enable or disable
     * @return true if the tab should be Enable,otherwise return false.
     */
    private boolean shouldEnable(TabLayout.Tab tab) {
        // isDailyEmpty has to run first. When it finds a match it stores the Daily in the tag, and
        // isFutureDate reads the date only from that Daily.
        boolean isEmpty = isDailyEmpty(tab);
        boolean isFuture = isFutureDate(tab);

        return !isFuture && !isEmpty;
    }

    /**
     * Matches the tab's day of year against each Daily in mModel, without comparing years. On the
     * first match the tag is replaced with one carrying the Daily and false is returned; with no
     * tag, no dailies or no match, the result is true.
     */
    private boolean isDailyEmpty(TabLayout.Tab tab) {
        Object tag = tab.getTag();
        if (tag instanceof LpaTabModel) {
            LpaTabModel tabModel = (LpaTabModel) tag;
            int dayOfYear = tabModel.getDayOfYear();

            List<ActiveMinutesModel.Daily> dailies = mModel.getDailies();
            if (dailies != null && !dailies.isEmpty()) {
                for (ActiveMinutesModel.Daily daily : dailies) {
                    if (dayOfYear == daily.getDayOfYear()) {
                        LpaTabModel newTag = new LpaTabModel();
                        newTag.setDayOfYear(dayOfYear);
                        newTag.setDaily(daily);
                        tab.setTag(newTag);
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Compares the Daily's calendar date with now. A tab whose tag holds no Daily counts as
     * future, so it ends up disabled either way.
     */
    private boolean isFutureDate(TabLayout.Tab tab) {
        DateTime now = new DateTime();
        Object tag = tab.getTag();
        if (tag instanceof LpaTabModel) {
            LpaTabModel tabModel = (LpaTabModel) tag;
            boolean isFuture;
            if (tabModel.getDaily() != null) {
                isFuture = new DateTime(tabModel.getDaily().getCalendarDate()).isAfter(now);
                return isFuture;
            }
        }
        return true;
    }

    /**
     * Position picks a fixed weekday name and a day offset: 0 is Monday with the start date
     * itself, and 6 and above are Sunday at plus six days. Returns the name paired with the
     * shifted date's day of month and day of year.
     */
    private Pair<String, Pair<Integer, Integer>> getDayAndDate(int position, DateTime date) {
        String day;
        if (position == 0) {
            day = mContext.getResources().getString(R.string.monday);
        } else if (position == 1) {
            day = mContext.getResources().getString(R.string.tuesday);
            date = date.plusDays(1);
        } else if (position == 2) {
            day = mContext.getResources().getString(R.string.wednesday);
            date = date.plusDays(2);
        } else if (position == 3) {
            day = mContext.getResources().getString(R.string.thursday);
            date = date.plusDays(3);
        } else if (position == 4) {
            day = mContext.getResources().getString(R.string.friday);
            date = date.plusDays(4);
        } else if (position == 5) {
            day = mContext.getResources().getString(R.string.saturday);
            date = date.plusDays(5);
        } else {
            day = mContext.getResources().getString(R.string.sunday);
            date = date.plusDays(6);
        }

        int dayOfMonth = date.getDayOfMonth();
        int dayOfYear = date.getDayOfYear();
        return new Pair<>(day, new Pair<>(dayOfMonth, dayOfYear));
    }

    /**
     * Opened by onClick for the steps, move and active daily totals, each with its own title,
     * heading and detail strings.
     */
    public void showDialog(String title, String desc, String detail) {
        LpaDialogFragment dialogFragment = new LpaDialogFragment().newInstance(title, desc, detail);
        dialogFragment.show(
            ((FragmentActivity) mItemView.getContext()).getSupportFragmentManager(), "");
    }

    /**
     * Caption and number ids share a case, so either opens the same dialog. Ids not listed do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_steps:
            case R.id.tv_steps_num:
                showDialog(mContext.getString(R.string.how_daily_totals),
                           mContext.getString(R.string.steps_new),mContext.getString(R.string.your_daily_step_total));
                break;
            case R.id.tv_move:
            case R.id.tv_move_num:
                showDialog(mContext.getString(R.string.get_moving_to_get_active),
                           mContext.getString(R.string.daily_move_minutes), mContext.getString(R.string.your_daily_move_minutes));
                break;
            case R.id.tv_active:
            case R.id.tv_active_num:
                showDialog(mContext.getString(R.string.how_do_we_calculate_your_active_minutes),
                           mContext.getString(R.string.daily_active_minutes), mContext.getString(R.string.your_daily_active_minutes_add_up));
                break;
            case R.id.tv_min:
            case R.id.tv_goal:
            case R.id.tv_week:
            case R.id.tv_complete:
                showDialog();
                break;
        }
    }

    /**
     * Needs initTicker to have found the ticker views, and reads the group, milestone and flags
     * that getMilestoneDetails stored in MainActivity. While bonus treks are not complete, the
     * milestone line shows; once they are, a completion message shows in the challenge-started
     * banner.
     */
    private void initCurrentMilestoneView() {
        include_up_current_milestone_dashboard = mItemView.findViewById(R.id.current_milestone_dashboard);

        // Tapping the milestone view opens the same group page as the banner.
        include_up_current_milestone_dashboard.setOnClickListener(view -> navigateToGroupPage());


        if (!MainActivity.isBonusTreksAchieved) {
            currentMilestone.setVisibility(View.VISIBLE);
            challengeStarted.setVisibility(View.GONE);
            LL_challengeStarted.setVisibility(View.GONE);
            CL_challengeStarted.setVisibility(View.GONE);
            if (MainActivity.currentMilestoneGlobal != null && MainActivity.groupObjectGlobal != null && MainActivity.groupObjectGlobal.getGroup_challenges() != null && MainActivity.groupObjectGlobal.getGroup_challenges().getMove_minutes() != null) {
                int totalMoveMinOfMilestone = 0;
                int moveMinAchieved = 0;

                if (MainActivity.currentMilestoneGlobal.getMilestone_ends_at() != null && MainActivity.currentMilestoneGlobal.getMilestone_begins_at()
                        != null) {
                    // Minutes are counted from the milestone's start. A milestone beginning at 300
                    // and ending at 500, with a group total of 360, gives 200 in the milestone, 60
                    // achieved and 140 remaining. If either bound is missing, all three values
                    // stay 0.
                    totalMoveMinOfMilestone = MainActivity.currentMilestoneGlobal.getMilestone_ends_at() - MainActivity.currentMilestoneGlobal.getMilestone_begins_at();
                    moveMinAchieved = MainActivity.groupObjectGlobal.getGroup_challenges().getMove_minutes() -
                            MainActivity.currentMilestoneGlobal.getMilestone_begins_at();
                }
                int remainingMoveMin = totalMoveMinOfMilestone - moveMinAchieved;
                // Before the challenge target is reached, the line names the current milestone.
                // Afterwards it names the current trek, and on the last bonus trek it shows only
                // the minutes achieved.
                if (!MainActivity.isMilestoneAchievedGlobal) {
                    tvCurrentMilestone.setText(mItemView.getContext().getString(R.string.currentMilestoneDashboard, MainActivity.currentMilestoneGlobal.getCopy().getTitle()));
                    moveMinToGo.setText(mItemView.getContext().getString(R.string.remainingMoveMinutesMilestone, moveMinAchieved, remainingMoveMin));

                } else {
                    tvCurrentMilestone.setText(mItemView.getContext().getString(R.string.currentTrekDashboard, MainActivity.currentMilestoneGlobal.getCopy().getTitle()));
                    if (isGroupInLastBonusTrek) {
                        moveMinToGo.setText(mItemView.getContext().getString(R.string.messageForLastBonusTrek, moveMinAchieved));
                    } else {
                        moveMinToGo.setText(mItemView.getContext().getString(R.string.remainingMoveMinBonusTrek, moveMinAchieved, remainingMoveMin));
                    }
                }
            }
        } else if (MainActivity.isBonusTreksAchieved) {
            challengeStarted.setText(mItemView.getContext().getString(R.string.congratulationsGroup));
            tv_tap_to_create_or_join_group.setText(mItemView.getContext().getString(R.string.challengeCompletionMessage));

            setChallengeStartedViewVisible();
        }

    }

    /**
     * The locale sent is fr when the device locale string contains fr, and en for every other
     * locale.
     */
    public void getChallengesDetails() {
        String locale =  "en";
        if (Utils.getLocal().contains("fr")) locale = "fr";
        else locale = "en";
        new ChallengeService().getChallengesData(locale,this);
    }

    public void getAnytimeChallenges() {
        String locale =  "en";
        if (Utils.getLocal().contains("fr")) locale = "fr";
        else locale = "en";
        new ChallengeService().getAllChallengesData(locale,this , null);
    }

    /**
     * If the group tab was tapped while loading, the spinner is dismissed, the pending-tap flag
     * cleared and the bottom navigation sent back to the logo tab. The error dialog with the
     * message is shown whenever the fragment is set.
     */
    public void onFailedFetchChallenges(String errorMessage) {
        if (MainActivity.immediateClickOfGroup) {
            if (mDashBoardFragment != null) {
                mDashBoardFragment.disappearSpinnerForGroups();
                MainActivity.immediateClickOfGroup = false;
                MainActivity.mBottomNavigatorView.setSelectedItemId(R.id.navigation_logo);
            }
        }
        if (mDashBoardFragment != null)
        this.mDashBoardFragment.showErrorDialogForGroup(mItemView.getContext().getString(R.string.sth_went_wrong), errorMessage);
    }

    /**
     * Requests the user's group first, then sets up the ticker from the challenge timing flags
     * that getGroup has just updated.
     */
    public void onChallengeDetailLoaded() {
        getGroup();
        initTicker();
    }

    /**
     * Same order as onChallengeDetailLoaded: the group request updates the timing flags that
     * initTicker reads.
     */
    public void onAnytimeChallengesLoaded() {
        getGroupForAnytimeChallenge();
        initTicker();
    }


    //Api call to get The details of groups
    public void getGroupForAnytimeChallenge() {
        // Stored in MainActivity so getMilestoneDetails and the ticker read the same challenge.
        MainActivity.challenge = new ChallengeService().getActiveCoOperativeChallenge();

        if (MainActivity.challenge != null && MainActivity.challenge.getCopy() != null && MainActivity.challenge.getCopy().getTitle() != null) {
            MainActivity.challengeName = MainActivity.challenge.getCopy().getTitle();
        }

        if (MainActivity.challenge != null) {
            DateTime localDateTime = DateTime.now();
            // Each timestamp is read whole with its offset, so the challenge starts and ends at
            // those instants, whatever the device's zone.
            String startDate = MainActivity.challenge.getLaunch_at();
            String endDate = MainActivity.challenge.getEnd_at();
            DateTime startedDate = DateTime.parse(startDate);
            DateTime endedDate = DateTime.parse(endDate);
            // Now after the end marks the challenge ended, and now before the launch marks it not
            // started. An instant equal to either bound sets neither flag.
            int res = localDateTime.compareTo(endedDate);
            MainActivity.isChallengeEnded = res > 0;
            res = localDateTime.compareTo(startedDate);
            MainActivity.isChallengeNotStarted = res < 0;
            // Assumes UserService holds a user; its id selects the group whose details are
            // requested.
            int id = UserService.getInstance().getUser().getId();

            GroupDetailPresenter presenter = new GroupDetailPresenter(new GroupDetailActivity());
            presenter.getGroupsDetails(id, false, null, this, null);
        }
    }


    //Api call to get The details of groups
    public void getGroup() {
        // Runs the same steps as getGroupForAnytimeChallenge: store the challenge and name, set
        // the timing flags, then request the user's group.
        MainActivity.challenge = new ChallengeService().getActiveCoOperativeChallenge();

        if (MainActivity.challenge != null && MainActivity.challenge.getCopy() != null && MainActivity.challenge.getCopy().getTitle() != null) {
            MainActivity.challengeName = MainActivity.challenge.getCopy().getTitle();
        }

        if (MainActivity.challenge != null) {
            DateTime localDateTime = DateTime.now();
            String startDate = MainActivity.challenge.getLaunch_at();
            String endDate = MainActivity.challenge.getEnd_at();
            DateTime startedDate = DateTime.parse(startDate);
            DateTime endedDate = DateTime.parse(endDate);
            int res = localDateTime.compareTo(endedDate);
            MainActivity.isChallengeEnded = res > 0;
            res = localDateTime.compareTo(startedDate);
            MainActivity.isChallengeNotStarted = res < 0;
            int id = UserService.getInstance().getUser().getId();

            GroupDetailPresenter presenter = new GroupDetailPresenter(new GroupDetailActivity());
            presenter.getGroupsDetails(id, false, null, this, null);
        }
    }

    /**
     * Stores the group app-wide first, since getMilestoneDetails and initCurrentMilestoneView read
     * it from MainActivity. A pending challenge badge is shown as a dialog that back and outside
     * taps cannot dismiss.
     */
    public void onGroupDetailsLoaded(GroupModel groupModel) {
        MainActivity.groupObjectGlobal = groupModel;
        MainActivity.isGroupObjectLoaded = true;
        if (BadgesDialogFragment.Companion.isChallengeBadgeAchieved()) {
            FragmentManager fragmentManager = ((FragmentActivity) mItemView.getContext()).getSupportFragmentManager();
            DialogFragment badgeDialog =
                    BadgesDialogFragment.Companion.newInstance(Objects.requireNonNull(BadgesDialogFragment.Companion.getChallengeBadge()));
            badgeDialog.show(fragmentManager, BadgesDialogFragment.Companion.getBADGE_DIALOG_TAG());
            badgeDialog.setCancelable(false);
        }

        // A team in the running co-operative challenge sees its milestone in the ticker, and is
        // congratulated once when its total reaches the challenge's target.
        if (groupModel != null && !MainActivity.isChallengeNotStarted && !MainActivity.isChallengeEnded) {
            // The flag is read before getMilestoneDetails can set it, so comparing before and
            // after detects the moment the target is first met.
            boolean wasMilestoneAchieved = MainActivity.isMilestoneAchievedGlobal;
            getMilestoneDetails();
            initCurrentMilestoneView();
            if (!wasMilestoneAchieved && MainActivity.isMilestoneAchievedGlobal) {
                MileStoneEarnedCongratulations congratulations = MileStoneEarnedCongratulations.Companion.newInstance();
                // The group is put into the dialog's arguments bundle, which newInstance has to
                // have created for this call to work.
                congratulations.getArguments().putParcelable("groupObject", groupModel);
                congratulations.show(((FragmentActivity) mItemView.getContext()).getSupportFragmentManager(),
                        MileStoneEarnedCongratulations.Companion.getMileStoneEarnedCongratulations());
            }
        }

        // A group-tab tap made before the data arrived is acted on now by loading groups. The flag
        // is cleared so this runs once.
        if (MainActivity.immediateClickOfGroup) {
            if (mDashBoardFragment != null) {
                mDashBoardFragment.getGroups();
                MainActivity.immediateClickOfGroup = false;

            }
        }
    }

    /**
     * Stores the anytime-challenge result and, as on the co-operative path, completes a pending
     * group-tab tap. It does not touch the ticker.
     */
    public void onChallengeGroupsDetailsLoaded(GroupModelWithChallengeArray groupModel) {
        MainActivity.groupAnytimeChallengeObject = groupModel;
        MainActivity.isGroupObjectLoaded = true;

        if (MainActivity.immediateClickOfGroup) {
            if (mDashBoardFragment != null) {
                mDashBoardFragment.getGroups();
                MainActivity.immediateClickOfGroup = false;

            }
        }
    }

    /**
     * Handles a group fetch failure like a challenge fetch failure, except that the bottom
     * navigation is left where it is.
     */
    public void onFailedGroupLoading(String errorMessage) {
        if (MainActivity.immediateClickOfGroup) {
            if (mDashBoardFragment != null) {
                mDashBoardFragment.disappearSpinnerForGroups();
                MainActivity.immediateClickOfGroup = false;
            }
        }
        if (mDashBoardFragment != null)
        this.mDashBoardFragment.showErrorDialogForGroup(mItemView.getContext().getString(R.string.sth_went_wrong), errorMessage);
    }

    /**
     * Hides every ticker view; initTicker uses it once the challenge has ended.
     */
    public void hideTicker() {
        currentMilestone.setVisibility(View.GONE);
        challengeStarted.setVisibility(View.GONE);
        LL_challengeStarted.setVisibility(View.GONE);
        CL_challengeStarted.setVisibility(View.GONE);
    }

    /**
     * Shows the banner form of the ticker and hides the milestone line. initTicker uses it before
     * a challenge starts, and initCurrentMilestoneView uses it once bonus treks are complete.
     */
    public void setChallengeStartedViewVisible() {
        currentMilestone.setVisibility(View.GONE);
        challengeStarted.setVisibility(View.VISIBLE);
        CL_challengeStarted.setVisibility(View.VISIBLE);
        LL_challengeStarted.setVisibility(View.VISIBLE);

    }

    /**
     * Looks up the ticker views on each call and resets the bonus-trek flag, which
     * getMilestoneDetails may set again when group details arrive. An ended challenge hides the
     * ticker, and one not yet started shows the banner with its start text. A running challenge
     * leaves the views unchanged until initCurrentMilestoneView runs.
     */
    public void initTicker() {
        CL_challengeStarted = mItemView.findViewById(R.id.CL_challenge_started_dashboard);
        LL_challengeStartedInside = mItemView.findViewById(R.id.LL_challenge_started_inside);
        challengeStarted = mItemView.findViewById(R.id.tv_challenge_started);
        currentMilestone = mItemView.findViewById(R.id.current_milestone_dashboard);
        LL_challengeStarted = mItemView.findViewById(R.id.LL_challenge_started);
        tvCurrentMilestone = mItemView.findViewById(R.id.tv_current_milestone_dashboard);
        moveMinToGo = mItemView.findViewById(R.id.tv_remaining_move_min_dashboard);
        syncInProgress = mItemView.findViewById(R.id.sync_in_progress);
        tv_tap_to_create_or_join_group = mItemView.findViewById(R.id.tv_tap_to_create_or_join_group);

        CL_challengeStarted.setOnClickListener(view -> navigateToGroupPage());
        MainActivity.isBonusTreksAchieved = false;

        if (MainActivity.groupObjectGlobal != null) {
            MainActivity.groupObjectGlobal.getGroup_members().size();
        }

        if (MainActivity.isChallengeEnded) {
            hideTicker();
        } else if (MainActivity.isChallengeNotStarted) {
            setChallengeStartedViewVisible();
            if (ChallengeService.Companion.getActiveCoOperativeChallenge() != null) {
                challengeStarted.setText(mItemView.getContext().getString(R.string.challengeStartedDate, ChallengeService.Companion.getActiveCoOperativeChallenge().getCopy().getTitle()));
            }
        }
    }

    /**
     * Static, and works only on MainActivity's shared challenge and group. It needs both set and
     * the group's move-minute total present; otherwise it only clears isGroupInLastBonusTrek.
     */
    public static void getMilestoneDetails() {
        isGroupInLastBonusTrek = false;
        if (MainActivity.challenge != null && MainActivity.groupObjectGlobal != null && MainActivity.groupObjectGlobal.getGroup_challenges() !=
                null && MainActivity.groupObjectGlobal.getGroup_challenges().getMove_minutes() != null) {

            if (MainActivity.challenge.getTarget_value() != null) {
                // The achieved flag is only ever set to true here, never cleared.
                if (MainActivity.groupObjectGlobal.getGroup_challenges().getMove_minutes() >= MainActivity.challenge.getTarget_value()) {
                    MainActivity.isMilestoneAchievedGlobal = true;
                }
            }
            List<Milestone> milestones = MainActivity.challenge.getMilestones();

            //Getting current milestone from challenge copy
            if (MainActivity.challenge.getMilestones() != null) {
                for (Milestone milestone : milestones) {
                    if (Objects.equals(milestone.getId(), MainActivity.groupObjectGlobal.getGroup_challenges().getCurrent_milestone().getId())) {
                        //For current and bonus Milestones
                        MainActivity.currentMilestoneGlobal = MainActivity.groupObjectGlobal.getGroup_challenges().getCurrent_milestone();
                        MainActivity.currentMilestoneGlobal.setCopy(milestone.getCopy());
                    }
                }
            }

            // Finds the achievement whose milestone has the highest sequence number and keeps its
            // end value; sequence numbers of 0 or below never win. Example: sequences 1, 3 and 2
            // ending at 500, 1500 and 1000 leave 3 and 1500.
            int largestMilestoneEndsAt = 0;
            int largestMilestoneSequenceNumber = 0;
            if (MainActivity.groupObjectGlobal.getGroup_challenges().getAchievements() != null) {
                for (Achievements achievement : MainActivity.groupObjectGlobal.getGroup_challenges().getAchievements()) {
                    if (achievement.getMilestone() != null && achievement.getMilestone().getSequence_number() != null &&
                        achievement.getMilestone().getMilestone_ends_at() != null) {
                        if (achievement.getMilestone().getSequence_number() > largestMilestoneSequenceNumber) {
                            largestMilestoneSequenceNumber = achievement.getMilestone().getSequence_number();
                            largestMilestoneEndsAt = achievement.getMilestone().getMilestone_ends_at();
                        }
                    }
                }
            }
            // A current milestone carrying that highest sequence number means the group is on the
            // last bonus trek.
            if (MainActivity.currentMilestoneGlobal != null && MainActivity.currentMilestoneGlobal.getSequence_number() != null && MainActivity.currentMilestoneGlobal.getSequence_number() == largestMilestoneSequenceNumber) {
                isGroupInLastBonusTrek = true;
            }
            // Bonus treks count as complete once the group's minutes reach that last end, 1500 in
            // the example. If no achievement qualified, the end stays 0 and
            // failedAttachingAchievements is set instead.
            if (largestMilestoneEndsAt != 0 && largestMilestoneEndsAt <= MainActivity.groupObjectGlobal.getGroup_challenges().getMove_minutes()) {
                MainActivity.isBonusTreksAchieved = true;
            }
            if (largestMilestoneEndsAt == 0) {
                MainActivity.failedAttachingAchievements = true;
            }
        }

    }
}
