/*
 * Shows the details of either a draw or a reward, depending on which one was placed in the
 * arguments. A draw shows its terms under a rules title. A reward is gated by a skill-testing
 * question until the user answers it correctly. A correct answer is recorded in shared preferences
 * under the reward id, and the card serial, redemption code and instructions are revealed. Later
 * openings skip the question. All cases share one layout, and each branch switches its sections
 * between GONE and VISIBLE.
 */
package com.galtavik.paction.rewards

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.galtavik.paction.BaseFragment
import com.galtavik.paction.MainActivity
import com.galtavik.paction.R
import com.galtavik.paction.dataModel.DrawModel
import com.galtavik.paction.dataModel.RewardModel

class RewardsDetailsFragment : BaseFragment() {

    companion object {
        private const val DRAW_BUNDLE_KEY = "draw_bundle_key"
        private const val REWARD_BUNDLE_KEY = "reward_bundle_key"
        val REWARD_DETAILS_FRAGMENT_TAG: String = RewardsDetailsFragment::class.java.name

        /**
         * Stores only one model. A non-null draw wins, and the reward is stored only when draw is
         * null. If both are null the bundle is empty, so the toolbar title is left unchanged and
         * the layout keeps its default visibility.
         */
        fun newInstance(draw: DrawModel?, reward: RewardModel?): RewardsDetailsFragment {
            return RewardsDetailsFragment().apply {
                arguments = Bundle().apply {
                    if (draw != null) {
                        putParcelable(DRAW_BUNDLE_KEY, draw)
                    } else if (reward != null) {
                        putParcelable(REWARD_BUNDLE_KEY, reward)
                    }
                }
            }
        }
    }

    private var draw: DrawModel? = null
    private var reward: RewardModel? = null
    /**
     * Name of the preferences file that records passed skill tests. Each passed reward id is a
     * key, and only the key's presence is checked, never its value.
     */
    private val SKILLTEST_PREF_KEY = "skilltest_pref_key"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, both fields stay null.
        arguments?.let {
            draw = it.getParcelable(DRAW_BUNDLE_KEY)
            reward = it.getParcelable(REWARD_BUNDLE_KEY)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_rewards_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()

        // Draw takes precedence here, as in newInstance and setupToolbar. This branch hides the
        // card/pin and skill-test sections and shows the rules text.
        if (draw != null) {
            requireView().findViewById<ConstraintLayout>(R.id.rewards_card_pin_layout).visibility = View.GONE
            requireView().findViewById<ScrollView>(R.id.sv_root).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.rewards_details_title).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.rewards_details_text).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rewards_details_skill_test_layout).visibility = View.GONE

            requireView().findViewById<TextView>(R.id.rewards_details_title).text = resources.getText(R.string.rules)
            requireView().findViewById<TextView>(R.id.rewards_details_text).text = draw?.terms
        } else {
            reward?.let {
                // A reward whose id is not yet stored still needs the test. For example, the first
                // opening shows the question; after a correct answer, the next opening goes
                // straight to showPrizeDetails.
                if (showSkilltest(reward?.id)) {
                    requireView().findViewById<ConstraintLayout>(R.id.rewards_card_pin_layout).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.rewards_details_title).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.rewards_details_text).visibility = View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.rewards_details_skill_test_layout).visibility = View.VISIBLE

                    requireView().findViewById<Button>(R.id.rewards_skilltest_button).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The typed answer must equal the string resource exactly. There is no
                            // trimming or case folding, so a trailing space counts as wrong.
                            if (requireView().findViewById<EditText>(R.id.rewards_skilltest_answer).text.toString() == resources.getString(R.string.rewards_skilltest_answer)) {
                                // The pass is recorded before the details are shown, so reopening
                                // this reward skips the question. apply() writes to disk
                                // asynchronously.
                                requireContext().applicationContext.getSharedPreferences(SKILLTEST_PREF_KEY, Context.MODE_PRIVATE)
                                        .edit()
                                        .putString(reward?.id, "")
                                        .apply()

                                showPrizeDetails()
                            } else {
                                // A wrong answer only shows a dismissable message. Nothing is
                                // recorded, so the user can try again.
                                AlertDialog.Builder(context)
                                        .setMessage(resources.getString(R.string.rewards_skilltest_error_message))
                                        .setPositiveButton(android.R.string.yes, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                                        .show()
                            }
                        }
                    })
                } else {
                    showPrizeDetails()
                }
            }
        }
    }

    /**
     * The hosting activity must be a MainActivity, or the cast throws. With neither model present,
     * the title is not touched.
     */
    private fun setupToolbar() {
        if (draw != null) {
            (activity as MainActivity).setToolbarTitle(resources.getString(R.string.contest_rules_toolbar))
        } else if (reward != null) {
            (activity as MainActivity).setToolbarTitle(resources.getString(R.string.prize_details_toolbar))
        }
    }

    private fun showPrizeDetails() {
        // The keyboard is hidden first because this method is also reached from the skill-test
        // button, while the answer field may still have focus.
        hideKeyboardFrom(requireContext(), requireView())

        requireView().findViewById<ScrollView>(R.id.sv_root).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.rewards_card_pin_layout).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.rewards_details_title).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.rewards_details_text).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.rewards_details_skill_test_layout).visibility = View.GONE

        // Reward fields are nullable; when one is null, its text view is set to null.
        requireView().findViewById<TextView>(R.id.rewards_card_number_value).text = reward?.redemptionSerial
        requireView().findViewById<TextView>(R.id.rewards_pin_number_value).text = reward?.redemptionCode
        requireView().findViewById<TextView>(R.id.rewards_details_title).text = resources.getText(R.string.how_to_redeem)
        requireView().findViewById<TextView>(R.id.rewards_details_text).text = reward?.redemptionDetails
    }

    /**
     * Returns true, meaning the test is still required, when the preferences are null or contain
     * no key equal to id. Returns false once a correct answer has stored that id.
     */
    private fun showSkilltest(id: String?): Boolean {
        val prefs = requireContext().applicationContext.getSharedPreferences(SKILLTEST_PREF_KEY, Context.MODE_PRIVATE)

        if (prefs == null || !prefs.contains(id)) {
            return true
        }

        return false
    }
}
