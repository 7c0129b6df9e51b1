/*
 * Shows the rewards screen: the next draw, upcoming draws and past top rewards as tappable rows,
 * plus an email verification banner and a total reward count banner. onViewCreated creates a
 * RewardsPresenter and hands the same object to the embedded EmailVerificationView. It also
 * disables the activity nav bar, which showDraws, showRewards or onLoadFinished turn back on.
 * onResume asks the presenter to refresh the user, and the result returns through
 * updateEmailVerificationUI. Tapping a row opens RewardsDetailsFragment through the activity's
 * navigator, passing either the draw or the reward with the other left null.
 */
package com.galtavik.paction.rewards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.galtavik.paction.BaseFragment
import com.galtavik.paction.MainActivity
import com.galtavik.paction.R
import com.galtavik.paction.badges.BadgesUtil
import com.galtavik.paction.core.entities.User
import com.galtavik.paction.customview.emailverification.EmailVerificationView
import com.galtavik.paction.customview.emailverification.EmailVerificationViewPresenter
import com.galtavik.paction.dataModel.DrawModel
import com.galtavik.paction.dataModel.NotificationModel
import com.galtavik.paction.dataModel.RewardModel

import java.text.NumberFormat

class RewardsFragment : BaseFragment(), RewardsContract.View{

    /**
     * Assigned in onViewCreated; onResume and onDestroyView read it, which works only because the
     * fragment lifecycle runs onViewCreated before either of them.
     */
    private lateinit var mPresenter: RewardsContract.Presenter
    
    companion object {
        const val EXTRA_TEXT: String = "extra_text"

        /**
         * Stores text in the arguments bundle under EXTRA_TEXT; no method in this class reads it
         * back.
         */
        fun newInstance(text: String): RewardsFragment {
            val fragment: RewardsFragment = RewardsFragment()
            val args: Bundle = Bundle()
            args.putString(EXTRA_TEXT, text)
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_rewards, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each created view gets a fresh presenter, and its init calls showSpinner on this
        // fragment straight away.
        mPresenter = RewardsPresenter(this)
        if(mPresenter is RewardsPresenter) {
            // The verification view's callbacks reach the same presenter object that drives the
            // rest of this screen.
            view.findViewById<EmailVerificationView>(R.id.email_verification)?.setPresenter(mPresenter as EmailVerificationViewPresenter)
        }
        // The nav bar stays disabled while loading; showDraws, showRewards and onLoadFinished
        // re-enable it.
        if(getActivity() != null) {
            (getActivity() as MainActivity).activateNavBar(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Asks both repos held by the presenter to cancel their pending requests once the view is
        // torn down.
        mPresenter.unsubscribe()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this screen re-checks account confirmation.
        mPresenter.refreshUser()
    }

    override fun showDraws(draws: List<DrawModel>) {
        // Results can arrive after the fragment is detached, when requireView and resources would
        // throw, so they are dropped then.
        if(getActivity() != null && isAdded())
        {
            //UI not finished loading, but switched to other page. So we should stop
            if(requireView().findViewById<ScrollView>(R.id.rewards_layout) == null)
                return;

            // The scroll view is made visible even when draws is empty.
            val layout: ScrollView = requireView().findViewById(R.id.rewards_layout)
            layout.setVisibility(View.VISIBLE)
            // Index 0 is treated as the next draw and gets its own section; with three draws,
            // index 0 fills rewards_next_draw_layout and indices 1 and 2 fill the upcoming list.
            if(draws.isNotEmpty())
            {
                // A throwaway LinearLayout is passed as parent only so the row's layout params get
                // resolved; the row is attached later by addView.
                val nextDrawView: View =
                    layoutInflater.inflate(R.layout.item_regular_reward, LinearLayout(requireContext()), false)
                val title: TextView = nextDrawView.findViewById(R.id.regular_reward_title)
                title.setText(draws[0].title)
                val ballots: TextView = nextDrawView.findViewById(R.id.regular_reward_ballots)
                // The ballot count is turned into a string to fill the your_ballot_entries format
                // resource.
                ballots.setText(resources.getString(R.string.your_ballot_entries, draws[0].ballots.toString()))
                val prize: TextView = nextDrawView.findViewById(R.id.regular_reward_prize)
                prize.setText(resources.getString(R.string.prize, draws[0].prizeTitle))
                val date: TextView = nextDrawView.findViewById(R.id.regular_reward_date)
                date.setText(BadgesUtil.formatDate(draws[0].endDate, false))
                var nextLayout: LinearLayout = requireView().findViewById(R.id.rewards_next_draw_layout)
                // Rows are appended, never cleared, so a repeated call adds a second set of rows
                // to the same section.
                nextLayout.addView(nextDrawView)

                nextDrawView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        showDetails(draws[0], null)
                    }
                })

            }

            if(draws.size > 1) {
                // Starts at 1 because index 0 was already shown as the next draw.
                for (i in 1 until draws.size)
                {
                    val upcomingDrawView: View =
                        layoutInflater.inflate(R.layout.item_regular_reward, LinearLayout(requireContext()), false)
                    val title: TextView = upcomingDrawView.findViewById(R.id.regular_reward_title)
                    title.setText(draws[i].title)
                    val ballots: TextView = upcomingDrawView.findViewById(R.id.regular_reward_ballots)
                    ballots.setText(resources.getString(R.string.your_ballot_entries, draws[i].ballots.toString()))
                    val prize: TextView = upcomingDrawView.findViewById(R.id.regular_reward_prize)
                    prize.setText(resources.getString(R.string.prize, draws[i].prizeTitle))
                    val date: TextView = upcomingDrawView.findViewById(R.id.regular_reward_date)
                    date.setText(BadgesUtil.formatDate(draws[i].endDate, false))
                    var upcomingLayout: LinearLayout = requireView().findViewById(R.id.rewards_upcoming_draws_layout)
                    upcomingLayout.addView(upcomingDrawView)

                    upcomingDrawView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // The loop variable i is a new value on each pass, so each listener
                            // opens its own draw.
                            showDetails(draws[i], null)
                        }
                    })

                }
            }

            (getActivity() as MainActivity).activateNavBar(true)
        }
    }

    override fun showRewards(rewards: List<RewardModel>) {
        if(getActivity() != null && isAdded())
        {

            //UI not finished loading, but switched to other page. So we should stop
            if(requireView().findViewById<LinearLayout>(R.id.top_rewards_layout) == null)
                return;


            // With an empty list the top rewards section keeps its initial visibility, and no rows
            // are added.
            if(rewards.isNotEmpty())
            {
                val layout: LinearLayout = requireView().findViewById(R.id.top_rewards_layout)
                layout.setVisibility(View.VISIBLE)

                for (i in rewards.indices )
                {
                    val topPrizeView: View =
                        layoutInflater.inflate(R.layout.item_top_reward, LinearLayout(requireContext()), false)
                    val title: TextView = topPrizeView.findViewById(R.id.top_prize_title)
                    title.setText(rewards[i].drawTitle)
                    val desc: TextView = topPrizeView.findViewById(R.id.top_prize_description)
                    desc.setText(rewards[i].title)
                    val date: TextView = topPrizeView.findViewById(R.id.top_prize_date)
                    date.setText(BadgesUtil.formatDate(rewards[i].winningDate, false))
                    var prizeLayout: LinearLayout = requireView().findViewById(R.id.top_rewards_layout)
                    prizeLayout.addView(topPrizeView)

                    topPrizeView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // Details for a past reward are opened with no draw.
                            showDetails(null, rewards[i])
                        }
                    })
                }

            }
            (getActivity() as MainActivity).activateNavBar(true)
        }
    }

    private fun showDetails(draw: DrawModel?, reward: RewardModel?) {
        val fragmentManager = getFragmentManager()
        val ft = fragmentManager?.beginTransaction()
        // Looks up a details fragment shown earlier under the same tag, and queues its removal on
        // ft if one exists.
        val rewardsDetailsFragment: Fragment? = fragmentManager?.findFragmentByTag(RewardsDetailsFragment.REWARD_DETAILS_FRAGMENT_TAG)
        if (rewardsDetailsFragment != null) {
            ft?.remove(rewardsDetailsFragment)
        }
        // The new fragment is registered under that same tag, so the next lookup finds it.
        val newFragment: Fragment = RewardsDetailsFragment.newInstance(draw, reward)
        (getActivity() as MainActivity).mNavigator.replace(newFragment, RewardsDetailsFragment.REWARD_DETAILS_FRAGMENT_TAG)
    }

    override fun updateEmailVerificationUI(user: User) {
        // The refreshUser callback can arrive after the fragment has been detached, when
        // requireView would throw.
        if(!isAdded)
            return
        // A confirmed account has the banner dismissed; otherwise the banner becomes
        // non-cancellable with a background, receives the user and is then shown.
        if(user.accountConfirmed) {
            requireView().findViewById<EmailVerificationView>(R.id.email_verification)?.dismiss()
        } else {
            requireView().findViewById<EmailVerificationView>(R.id.email_verification)?.cancellable = false
            requireView().findViewById<EmailVerificationView>(R.id.email_verification)?.showBackground = true

            requireView().findViewById<EmailVerificationView>(R.id.email_verification)?.setUser(user)
            requireView().findViewById<EmailVerificationView>(R.id.email_verification)?.visibility = View.VISIBLE
        }
    }

    override fun updateNotification(data: NotificationModel?) {
        // A null notification hides the total count banner entirely.
        if(data == null) {
            requireView().findViewById<ConstraintLayout>(R.id.rewards_total_reward_count_banner)?.visibility = ConstraintLayout.GONE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.rewards_total_reward_count_banner)?.visibility = ConstraintLayout.VISIBLE

            // The title carries the count as text; in an English locale "1234" shows as 1,234, and
            // a non-numeric title shows as 0.
            val count: Int? = data.title!!.toIntOrNull()
            requireView().findViewById<TextView>(R.id.rewards_total_reward_counts)?.text = NumberFormat.getInstance().format(count ?: 0)
            requireView().findViewById<TextView>(R.id.rewards_total_reward_desc_text)?.text = data.subtitle


        }

    }

    override fun onLoadFinished() {

        // Re-enables the nav bar when loading ends, even if neither list callback ran.
        if(getActivity() != null && isAdded())
        {
            (getActivity() as MainActivity).activateNavBar(true)
        }


    }
}
