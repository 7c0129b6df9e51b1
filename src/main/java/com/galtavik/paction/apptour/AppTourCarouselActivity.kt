/*
 * Runs the onboarding carousel: five pages in a ViewPager2 with a crossfade transformer and dot
 * indicators, nudged forward by a short fake drag every five seconds while the activity is
 * resumed. The last page repeats the first, and the transformer jumps silently back to index 0
 * once that page settles, so auto-advance appears to loop. Two buttons open the login or register
 * screen and pass on this activity's intent extras.
 */
package com.galtavik.paction.apptour

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.widget.Button

import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2

import com.galtavik.paction.R
import com.galtavik.paction.amazonUserPoolRegisterUser.login.SocialLoginActivity
import com.galtavik.paction.amazonUserPoolRegisterUser.register.SocialRegisterActivity
import com.galtavik.paction.analytics.AnalyticsHelper
import com.galtavik.paction.utils.BaseActivity

import kotlin.math.abs

class AppTourCarouselActivity : BaseActivity() {

    private lateinit var adapter: AppTourAdapter

    private lateinit var pref: SharedPreferences

    private val mHandler = Handler()

    private val DELAY: Long = 5000

    /**
     * Reschedules itself after each drag, so the single post in onResume keeps auto-advancing
     * until onPause removes it.
     */
    private val runnable: Runnable = object : Runnable {
        override fun run() {
            performFakeDrag()
            mHandler.postDelayed(this, DELAY)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_boarding_carousel_container)
        updateContent()
        registerViewPager()
        registerOtherViews()
        pref = getSharedPreferences("PACTION_PREFERENCES", MODE_PRIVATE)
    }

    override fun onResume() {
        super.onResume()
        // Posted here and cancelled in onPause, so no fake drags run while the screen is not in
        // the foreground.
        mHandler.postDelayed(runnable, DELAY)
        AnalyticsHelper.reportScreen(this, "onboarding_carousel")
    }

    override fun onPause() {
        super.onPause()
        mHandler.removeCallbacks(runnable)
    }

    private fun updateContent() {
        // Index 4 repeats index 0, and both the page transformer and the indicator decoration rely
        // on that fifth page being a copy of the first.
        val content: ArrayList<AppTourModel> = arrayListOf<AppTourModel>().apply {
            add(AppTourModel(getString(R.string.onboarding_title4), getString(R.string.onboarding_description4), R.drawable.carousel_bg_4))
            add(AppTourModel(getString(R.string.onboarding_title3), getString(R.string.onboarding_description3), R.drawable.carousel_bg_3))
            add(AppTourModel(getString(R.string.onboarding_title2), getString(R.string.onboarding_description2), R.drawable.carousel_bg_2))
            add(AppTourModel(getString(R.string.onboarding_title1), getString(R.string.onboarding_description1), R.drawable.carousel_bg_1))
            add(AppTourModel(getString(R.string.onboarding_title4), getString(R.string.onboarding_description4), R.drawable.carousel_bg_4))
        }

        adapter = AppTourAdapter(content)
        val vp = findViewById<ViewPager2>(R.id.onboard_carousel_viewpager)
        vp.adapter = adapter
    }

    override fun back() { finish() }

    /**
     * Register the [ViewPager2].
     */
    private fun registerViewPager() {
        val orientation = ViewPager2.ORIENTATION_HORIZONTAL
        val vp = findViewById<ViewPager2>(R.id.onboard_carousel_viewpager)

        // Set Scroll Direction.
        vp.orientation = orientation
        vp.setPageTransformer { page, position ->
            if (position <= -1.0f || position >= 1.0f) {
                return@setPageTransformer
            }
            // Pages fully off screen keep their values. For the visible pair, shifting back by
            // position times width cancels the normal slide, so pages overlap and crossfade:
            // position 0.25 moves a page left by a quarter of its width and gives it alpha 0.75.
            page.translationX = -position * page.width
            page.alpha = 1 - abs(position)

            // The last page duplicates the first one, so jump back to the start once it settles.
            if (position == 0f) {
                val vpp = findViewById<ViewPager2>(R.id.onboard_carousel_viewpager)
                // Skipped during a fake drag, so the reset waits until the auto-advance gesture is
                // over. Jumping without smooth scroll swaps to the identical first page with no
                // visible change.
                if (vpp.currentItem == 4 && !vpp.isFakeDragging) {
                    findViewById<ViewPager2>(R.id.onboard_carousel_viewpager).setCurrentItem(0, false)
                }
            }
        }
        vp.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val vp2 = findViewById<ViewPager2>(R.id.onboard_carousel_viewpager)
                if (!vp2.isFakeDragging) {
                    super.onPageSelected(position)
                }
                // Ends the fake drag as soon as a new page is selected, instead of waiting for
                // dragStep's fourth step.
                findViewById<ViewPager2>(R.id.onboard_carousel_viewpager).endFakeDrag()
            }
        })
        // Add the indicators at the bottom of the viewPager position.
        vp.addItemDecoration(
            CirclePageIndicatorDecoration(
                ContextCompat.getColor(this, R.color.purple),
                ContextCompat.getColor(this, R.color.white)
            )
        )
    }

    private fun registerOtherViews() {
        // Both buttons copy this activity's incoming extras into the new intent and set
        // FLAG_ACTIVITY_CLEAR_TOP, so if the target is already in the task, the activities above
        // it are cleared.
        findViewById<Button>(R.id.onboard_carousel_login_btn).setOnClickListener {
            AnalyticsHelper.reportClick("login_from_carousel")
            val intent = Intent(this, SocialLoginActivity::class.java)
            val extras = this@AppTourCarouselActivity.intent.extras
            if (extras != null) {
                intent.putExtras(extras)
            }
            intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP)
            this.startActivity(intent)
            this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }

        findViewById<Button>(R.id.onboard_carousel_register_btn).setOnClickListener {
            AnalyticsHelper.reportClick("register_from_carousel")
            val intent = Intent(this, SocialRegisterActivity::class.java)
            val extras = this@AppTourCarouselActivity.intent.extras
            if (extras != null) {
                intent.putExtras(extras)
            }
            intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP)
            this.startActivity(intent)
            this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
    }

    /**
     * Function to perform fake dragging.
     */
    private fun performFakeDrag() {
        // Integer division comes first. A 1080 px wide pager gives 1080 / 100 = 10, times 7 = 70,
        // so each step drags 70 px to the left.
        val offSet = findViewById<ViewPager2>(R.id.onboard_carousel_viewpager).width / 100 * 7 * -1.0f
        findViewById<ViewPager2>(R.id.onboard_carousel_viewpager).beginFakeDrag()
        // Four steps 15 ms apart drag four offsets, 280 px in the 1080 px example, and then
        // endFakeDrag releases the pager.
        var fakeDragCount = 0

        val dragStep = object : Runnable {
            override fun run() {
                findViewById<ViewPager2>(R.id.onboard_carousel_viewpager).fakeDragBy(offSet)
                fakeDragCount++
                if (fakeDragCount >= 4) {
                    findViewById<ViewPager2>(R.id.onboard_carousel_viewpager).endFakeDrag()
                } else {
                    findViewById<ViewPager2>(R.id.onboard_carousel_viewpager).postDelayed(this, 15)
                }
            }
        }
        // The first step runs on the view's next message-queue pass, and later steps chain
        // themselves through postDelayed.
        findViewById<ViewPager2>(R.id.onboard_carousel_viewpager).post(dragStep)
    }
}
