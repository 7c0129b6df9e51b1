/*
 * Edits the user's first name, activity level and postal code, with each field prefilled from
 * ProfileUtils.model. A save click first validates a changed postal code. It then sends a name and
 * email update, a question-answer update, or both, through EditProfilePresenter. The presenter
 * counts these requests and calls onUserUpdated once every reply has succeeded. That call copies
 * the new values into ProfileUtils.model and returns to the previous screen, while a failed reply
 * leads to onUpdateFailed's dialog instead.
 */
package com.galtavik.paction.profile.editProfile

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.galtavik.paction.BaseFragment
import com.galtavik.paction.MainActivity
import com.galtavik.paction.R
import com.galtavik.paction.Utils
import com.galtavik.paction.core.services.UserService
import com.galtavik.paction.customview.slideselector.BubbleSeekBar
import com.galtavik.paction.dataModel.BoardingQAModel
import com.galtavik.paction.dataModel.UpdatedUser
import com.galtavik.paction.profile.ProfileContract
import com.galtavik.paction.profile.ProfileUtils

class EditProfileFragment : BaseFragment(), ProfileContract.EditProfileView {

    private lateinit var mPresenter: ProfileContract.EditProfilePresenter

    private var genders : Array<String>? = null
    /**
     * Once set, these save flags stay true for the life of the fragment, as nothing here resets
     * them.
     */
    private var mIsQAChanged = false
    private var mIsUserChanged = false
    private var mIsZipChanged = false
    /**
     * Last settled seek bar value; 0 means the bar was not moved, since its range starts at 1.
     */
    private var mActivityLevel = 0

    companion object {
        val EDIT_PROFILE_FRAGMENT_TAG : String = EditProfileFragment::class.java.name
        fun newInstance(): EditProfileFragment {
            // Arguments start as an empty bundle; nothing is read from them here.
            val fragment = EditProfileFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPresenter = EditProfilePresenter(this)

        genders = arrayOf(
            getString(R.string.male),
            getString(R.string.female),
            getString(R.string.gender_diverse),
            getString(R.string.prefer_not)
        )

        requireView().findViewById<EditText>(R.id.profile_edit_first_name).setText(ProfileUtils.model.firstName)
        requireView().findViewById<EditText>(R.id.profile_edit_email).setText(ProfileUtils.model.email)
        requireView().findViewById<TextView>(R.id.profile_edit_activity_goal_min).setText(resources.getString(R.string.profile_activity_goal_min, ProfileUtils.model.getGoalMins()))

        updateUserProgressText(ProfileUtils.model.activity_level)

        // An empty stored zip shows the postal-code hint instead of empty text.
        if (ProfileUtils.model.zip.isNotEmpty()) {
            requireView().findViewById<EditText>(R.id.profile_edit_zip).setText(ProfileUtils.model.zip)
        } else {
            requireView().findViewById<EditText>(R.id.profile_edit_zip).hint = resources.getString(R.string.your_postal_code)
        }

        // A range of 1 to 8 in 7 sections gives one section per whole level, and seekBySection
        // snaps to them, so progress matches the cases in updateUserProgressText.
        requireView().findViewById<BubbleSeekBar>(R.id.profile_edit_seek_bar).configBuilder
            .min(1f)
            .max(8f)
            .progress(ProfileUtils.model.activity_level)
            .sectionCount(7)
            .trackColor(ContextCompat.getColor(requireContext(), R.color.grey2_seek_bar))
            .secondTrackColor(ContextCompat.getColor(requireContext(), R.color.grey1_seek_bar))
            .thumbColor(ContextCompat.getColor(requireContext(), R.color.purple))
            .hideBubble()
            .touchToSeek()
            .seekBySection()
            .autoAdjustSectionMark()
            .build()

        requireView().findViewById<BubbleSeekBar>(R.id.profile_edit_seek_bar).onProgressChangedListener = object : BubbleSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {
                // Live preview while dragging: the goal minutes and the label follow the bar, but
                // the model is not touched.
                requireView().findViewById<TextView>(R.id.profile_edit_activity_goal_min).text = resources.getString(R.string.profile_activity_goal_min, ProfileUtils.model.getGoalMins(progress))
                updateUserProgressText(progress)
            }

            override fun getProgressOnFinally(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {
                // Only the settled value is kept for saving.
                mActivityLevel = progress
            }

            override fun getProgressOnActionUp(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float) {
            }
        }

        requireView().findViewById<Button>(R.id.profile_edit_save_button).setOnClickListener{
            onSaveClicked()
        }

        setupToolbar()
    }

    private fun setupToolbar() {
        (activity as MainActivity).updateToolbarVisibility(true)
        (activity as MainActivity).setToolbarTitle(resources.getString(R.string.profile_edit))
    }

    override fun onUserUpdated() {
        ProfileUtils.model.firstName = requireView().findViewById<EditText>(R.id.profile_edit_first_name).text.toString()
        // Called by the presenter once its count of successful replies matches the requests
        // started; an untouched bar keeps the stored level.
        if (mActivityLevel != 0) ProfileUtils.model.activity_level = mActivityLevel
        // A changed zip stores the same value that was sent in the question-answer list, so the
        // model matches what was sent.
        if (mIsZipChanged) ProfileUtils.model.zip = Utils.getValidPostalCode() else ProfileUtils.model.zip = requireView().findViewById<EditText>(R.id.profile_edit_zip).text.toString()

        // Clears UserService's saved user after the changes were accepted, then leaves the screen.
        UserService.getInstance().removeSavedUser()
        (activity as MainActivity).onBackPressed()
    }

    override fun onUpdateFailed() {
        val alertDialog = AlertDialog.Builder(requireContext())
            .setMessage(resources.getString(R.string.profile_error_message))
            .setCancelable(false)
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
        // The dialog's buttons exist only after show(), so the colour is set here rather than on
        // the builder.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(requireContext(), R.color.purple1))
    }

    override fun showLoadingSpinner() {
        showSpinner()
    }

    override fun hideLoadingSpinner() {
        disappearSpinner()
    }

    private fun onSaveClicked() {
        // checks if the values are valid
        if (requireView().findViewById<EditText>(R.id.profile_edit_zip).text.toString() != ProfileUtils.model.zip && !Utils.isValidPostalCode(requireView().findViewById<EditText>(R.id.profile_edit_zip).text.toString())) {
            showDialog(getString(R.string.submit_failed), getString(R.string.enter_valid_postal_code))
            return
        }

        // checks if the user inputs are changed
        if (requireView().findViewById<EditText>(R.id.profile_edit_first_name).text.toString() != ProfileUtils.model.firstName) {
            mIsUserChanged = true
        }

        // Either change marks the question-answer list as changed; the list below checks each one
        // again to pick its entries.
        if (mActivityLevel != 0 && mActivityLevel != ProfileUtils.model.activity_level) {
            mIsQAChanged = true
        } else if (requireView().findViewById<EditText>(R.id.profile_edit_zip).text.toString() != ProfileUtils.model.zip) {
            mIsQAChanged = true
        }

        // we may or maynot need to update the user object
        if (mIsUserChanged) {
            val updatedUser = UpdatedUser(
                requireView().findViewById<EditText>(R.id.profile_edit_first_name).text.toString(),
                requireView().findViewById<EditText>(R.id.profile_edit_email).text.toString()
            )
            // May run together with updateOnboardQA below; the presenter counts both requests and
            // calls onUserUpdated only when both succeed.
            mPresenter.updateUser(updatedUser)
        }

        // we may or maynot need to update the user qa list
        if (mIsQAChanged) {
            val list = ArrayList<BoardingQAModel>()
            if (mActivityLevel != 0 && mActivityLevel != ProfileUtils.model.activity_level) {
                list.add(
                    BoardingQAModel(ProfileUtils.ACTIVITY_LEVEL_KEY,
                        mActivityLevel.toString(),
                        true
                    )
                )
            }
            if (requireView().findViewById<EditText>(R.id.profile_edit_zip).text.toString() != ProfileUtils.model.zip) {
                // Set before the request is sent, so onUserUpdated, which runs after the reply,
                // knows to store the validated code.
                mIsZipChanged = true
                list.add(
                    BoardingQAModel(ProfileUtils.POSTAL_KEY,
                        Utils.getValidPostalCode(),
                        true
                    )
                )
            }
            // mIsQAChanged may still be true from an earlier save with nothing new to send, so an
            // empty list is not sent.
            if (list.isNotEmpty()) {
                mPresenter.updateOnboardQA(list)
            }
        }
    }

    private fun updateUserProgressText(progress: Int) {
        var textRes = R.string.never
        when (progress) {
            // 0 covers a stored level of 0; values outside 0 to 8 also keep the never text set
            // above.
            0, 1 -> textRes = R.string.never
            2 -> textRes = R.string.rarely
            3 -> textRes = R.string.once_per_week
            4 -> textRes = R.string.twice_per_week
            5 -> textRes = R.string.every_other_day
            6 -> textRes = R.string.every_single_day
            7 -> textRes = R.string.multiple_times_day
            8 -> textRes = R.string.never_stop
        }

        requireView().findViewById<TextView>(R.id.activity_user_desc)?.text = resources.getString(textRes)
    }
}
