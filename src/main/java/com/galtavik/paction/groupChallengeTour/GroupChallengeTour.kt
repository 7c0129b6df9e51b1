/*
 * Shows a five-page swipeable image carousel introducing group challenges, then leaves it for a
 * join-group or get-started screen when the user taps skip, close or "let's do it". onViewCreated
 * picks French or default slide drawables, sets up the ViewPager2 and one dot indicator per page,
 * and registers a page callback. On each page change the callback updates the active dot, and once
 * scrolling settles it toggles the skip and "let's do it" buttons and reports the screen to
 * analytics. All three buttons log their own event and then call skipNavigation, which chooses the
 * destination from the current user.
 */
package com.galtavik.paction.groupChallengeTour

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.galtavik.paction.BaseFragment
import com.galtavik.paction.GetStartedAnytimeChallenge
import com.galtavik.paction.MainActivity
import com.galtavik.paction.R
import com.galtavik.paction.analytics.AnalyticsHelper
import com.galtavik.paction.badges.BadgesUtil
import com.galtavik.paction.core.services.UserService
import com.galtavik.paction.dataModel.GroupModel
import com.galtavik.paction.groups.joinGroup.JoiningGroupActivity

class GroupChallengeTour : BaseFragment() {

    /**
     * Assigned in onViewCreated to one of two five-slide lists and handed to the adapter.
     */
    private lateinit var sliderItems: MutableList<IntroSlideData>
    private lateinit var viewPager2: ViewPager2
    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that constructs
     * the fragment; onPageSelected removes pending sliderRunnable posts from it.
     */
    private val sliderHandler = Handler()
    /**
     * Read only in skipNavigation; while it is null the safe call yields null, so the join-group
     * branch there depends only on accountConfirmed.
     */
    private var groupObject: GroupModel? = null
    private var prevItem =0

    companion object {
        /**
         * Fully qualified class name, usable as a fragment tag.
         */
        val GROUP_CHALLENGE_TOUR = GroupChallengeTour::class.java.name;
        fun newInstance(): GroupChallengeTour {
            return GroupChallengeTour().apply {
                // An empty Bundle, so arguments is non-null even though nothing is put in it.
                arguments = Bundle()
            }
        }
    }

    // Advances the carousel by one page
    private val sliderRunnable = Runnable {
        viewPager2.setCurrentItem(viewPager2.currentItem + 1, true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_group_challenge_tour, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).updateToolbarVisibility(false)
        MainActivity.mBottomNavigatorView?.visibility = View.GONE
        viewPager2 = requireView().findViewById(R.id.introSliderViewPager)
        // Both branches build five slides, matching the five analytics screen names reported when
        // scrolling settles.
        if(BadgesUtil.isFrench()){
            sliderItems = mutableListOf(
                IntroSlideData(R.drawable.carousel_image_1fr),
                IntroSlideData(R.drawable.ic_carousel_image_2fr),
                IntroSlideData(R.drawable.ic_carousel_image_3fr),
                IntroSlideData(R.drawable.ic_carousel_image_4fr),
                IntroSlideData(R.drawable.ic_carousel_image_5fr))
        }
        else{
            sliderItems = mutableListOf(
                IntroSlideData(R.drawable.carousel_image_1),
                IntroSlideData(R.drawable.ic_carousel_image_2),
                IntroSlideData(R.drawable.ic_carousel_image_3),
                IntroSlideData(R.drawable.ic_carousel_image_4),
                IntroSlideData(R.drawable.ic_carousel_image_5))
        }
        viewPager2.adapter = IntroSliderAdapter(sliderItems, viewPager2)
        // With clipping off, neighbouring pages can draw into the pager's padding;
        // offscreenPageLimit 3 keeps up to three pages on each side of the current one built.
        viewPager2.clipToPadding = false
        viewPager2.clipChildren = false
        viewPager2.offscreenPageLimit = 3
        // Child 0 of a ViewPager2 is its internal RecyclerView; this turns off its overscroll glow
        // at the first and last pages.
        viewPager2.getChildAt(0).overScrollMode = View.OVER_SCROLL_NEVER
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Any pending auto-advance is cancelled whenever a page is selected.
                sliderHandler.removeCallbacks(sliderRunnable)
                setCurrentIndicator(position)
                // Page 0 is reported here on selection as well as when scrolling settles below.
                if (position == 0){
                    AnalyticsHelper.reportScreen((activity as MainActivity), "team_challenge_carousel_1")
                }

            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // Buttons and analytics update only once the pager is idle, not during a drag or
                // settle.
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    // With five slides the last index is 4; only there is "let's do it" shown in
                    // place of skip.
                    if (viewPager2.currentItem == viewPager2.adapter!!.itemCount - 1) {
                        setSkipBtn(true)
                    } else {
                        setSkipBtn(false)
                    }
                    // Report the carousel page the pager settled on
                    if(((viewPager2.currentItem != -1) == (viewPager2.currentItem == 0))){
                        // Page index n reports screen name suffix n+1, so index 0 gives carousel_1
                        // and index 4 gives carousel_5.
                        AnalyticsHelper.reportScreen((activity as MainActivity), "team_challenge_carousel_1")
                    }
                    else if (((viewPager2.currentItem != -1) == (viewPager2.currentItem == 1))){
                        AnalyticsHelper.reportScreen((activity as MainActivity), "team_challenge_carousel_2")
                    }
                    else if (((viewPager2.currentItem != -1) == (viewPager2.currentItem == 2))){
                        AnalyticsHelper.reportScreen((activity as MainActivity), "team_challenge_carousel_3")
                    }
                    else if (((viewPager2.currentItem != -1) == (viewPager2.currentItem == 3))){
                        AnalyticsHelper.reportScreen((activity as MainActivity), "team_challenge_carousel_4")
                    }
                    else if (((viewPager2.currentItem != -1) == (viewPager2.currentItem == 4))){
                        AnalyticsHelper.reportScreen((activity as MainActivity), "team_challenge_carousel_5")
                    }

                }
            }
        })
        // Each button sends an event with an empty bundle before navigating, so the event name
        // alone tells which control was used.
        requireView().findViewById<TextView>(R.id.skip_intro).setOnClickListener(View.OnClickListener {
            val bundle = Bundle()
            AnalyticsHelper.reportAnalytics("challenge_carousel_skip", bundle)
            skipNavigation()
        })
        requireView().findViewById<ImageView>(R.id.closeCarousel)
            .setOnClickListener(View.OnClickListener {
                val bundle = Bundle()
                AnalyticsHelper.reportAnalytics("challenge_carousel_close", bundle)
                skipNavigation()
            })
        requireView().findViewById<TextView>(R.id.letsDoIt).setOnClickListener(View.OnClickListener {
            val bundle = Bundle()
            AnalyticsHelper.reportAnalytics("challenge_carousel_letsdoit", bundle)
            skipNavigation()
        })
        // Order matters: setCurrentIndicator walks the container's children, which exist only
        // after setupIndicators adds them.
        setupIndicators();
        setCurrentIndicator(0);
    }

    /**
     * Keeps exactly one of the two buttons visible.
     */
    public fun setSkipBtn(isLastPage: Boolean) {
        if (isLastPage) {
            requireView().findViewById<TextView>(R.id.skip_intro).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.letsDoIt).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.skip_intro).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.letsDoIt).visibility = View.GONE
        }
    }

    /**
     * Does nothing when there is no current user.
     */
    private fun skipNavigation() {
        val user = UserService.getInstance()?.user
        if (user != null) {
            // A confirmed account with no group challenges goes to the join-group screen; every
            // other case goes to the get-started challenge screen.
            if (groupObject?.group_challenges == null && user.accountConfirmed) {
                // Returns without navigating when the fragment has no fragment manager.
                val fm = fragmentManager ?: return
                val ft = fm.beginTransaction()
                var lastFragment =
                    fm.findFragmentByTag(JoiningGroupActivity.JOINING_GROUP_ACTIVITY)
                if (lastFragment != null) {
                    // Removes any fragment already holding the target tag so the replacement does
                    // not leave two with the same tag.
                    ft.remove(lastFragment).commit()
                }
                val joiningGroupFragment = JoiningGroupActivity()
                // Pops the top back-stack entry before showing the join-group screen.
                fm.popBackStack()
                (activity as MainActivity).mNavigator.replaceForNoStackSaveNeeded(
                    joiningGroupFragment,
                    JoiningGroupActivity.JOINING_GROUP_ACTIVITY
                )
            } else {
                val bundle = Bundle()
                // The flag is added after reportAnalytics, so the same bundle then serves as the
                // new fragment's arguments, carrying challenge_name plus IS_FROM_MAIN_ACTIVITY.
                bundle.putString("challenge_name",MainActivity.challengeName)
                AnalyticsHelper.reportAnalytics("challenge_rewards_get_moving", bundle)
                val fm = fragmentManager ?: return
                val ft = fm.beginTransaction()
                var lastFragment =
                    fm.findFragmentByTag(GetStartedAnytimeChallenge.GET_STARTED_ANYTIME_PAGE)
                if (lastFragment != null) {
                    ft.remove(lastFragment).commit()
                }
                val getStartedFragment = GetStartedAnytimeChallenge()
                bundle.putBoolean("IS_FROM_MAIN_ACTIVITY", true)
                getStartedFragment.arguments = bundle
                disappearSpinner()
                // Navigation happens only while the fragment is still attached to an activity.
                if (activity != null && isAdded) {
                    (activity as MainActivity).mNavigator.replaceForNoStackSaveNeeded(
                        getStartedFragment,
                        GetStartedAnytimeChallenge.GET_STARTED_ANYTIME_PAGE
                    )
                }
            }
        }
    }
    private fun setupIndicators() {
        // Array sized to the page count; it is null when there is no adapter, and then no dots are
        // added.
        val indicators = viewPager2.adapter?.itemCount?.let { arrayOfNulls<ImageView>(it) }
        val layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // setMargins takes pixels, so each dot gets 8 px on its left and right.
        layoutParams.setMargins(8, 0, 8, 0)
        if (indicators != null) {
            for (i in indicators.indices) {
                indicators[i] = ImageView(getContext())
                indicators[i]?.let {
                    it.setImageDrawable(
                        ContextCompat.getDrawable(
                            it.context,
                            R.drawable.ic_carousel_indicator_inactive
                        )
                    )
                    // All dots share this one LayoutParams instance.
                    it.layoutParams = layoutParams
                }
                // Dots are appended in page order, so child i stands for page i.
                requireView().findViewById<LinearLayout>(R.id.indicatorsContainer)
                    .addView(indicators[i])
            }
        }
    }

    private fun setCurrentIndicator(index: Int) {
        val childCount = requireView().findViewById<LinearLayout>(R.id.indicatorsContainer).childCount
        for (i in 0 until childCount) {
            val imageView = requireView().findViewById<LinearLayout>(R.id.indicatorsContainer).getChildAt(i) as ImageView
            // The modulo wraps out-of-range indexes: with 5 dots, index 6 lights dot 1. When there
            // are no children the loop body never runs, so there is no division by zero.
            if (i == index % childCount) {
                imageView.setImageDrawable(
                    context?.let {
                        ContextCompat.getDrawable(
                            it,
                            R.drawable.ic_carousel_indicator_active
                        )
                    }
                )
            } else {
                imageView.setImageDrawable(
                    context?.let {
                        ContextCompat.getDrawable(
                            it,
                            R.drawable.ic_carousel_indicator_inactive
                        )
                    }
                )
            }
        }
    }
}
