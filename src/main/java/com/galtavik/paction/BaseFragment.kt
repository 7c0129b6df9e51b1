/*
 * Shared base for fragments shown inside MainActivity. After each view is created, it sets the
 * toolbar title, visibility and up button from the concrete subclass type. It also offers helpers
 * for a loading spinner, alert dialogs, a resend-email dialog and the change-email screen. The
 * Take 10 flow runs through onActivityResult: a mission result from the Take 10 dialog opens the
 * mission dialog, and an OK result from the badge dialog reopens Take 10. Every cast assumes the
 * host is MainActivity and throws otherwise. mContext exists only after onAttach.
 */
package com.galtavik.paction

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.galtavik.paction.badges.BadgeGroupDetailFragment
import com.galtavik.paction.badges.BadgesDialogFragment
import com.galtavik.paction.badges.BadgesFragment
import com.galtavik.paction.changeemail.ChangeEmailActivity
import com.galtavik.paction.comingsoon.TeamMessagePrechallenge
import com.galtavik.paction.core.entities.User
import com.galtavik.paction.core.services.CallbackResult
import com.galtavik.paction.core.services.UserService
import com.galtavik.paction.createanytimechallenge.CreateAnytimeChallenge
import com.galtavik.paction.dashboard.take10.TakeTenDialogFragment
import com.galtavik.paction.dashboard.take10.TakeTenMissionDialogFragment
import com.galtavik.paction.dashboard.take10.TakeTenUtil
import com.galtavik.paction.groups.createGroup.CreateGroupActivity
import com.galtavik.paction.groups.groupDetails.ChallengeDetailFragment
import com.galtavik.paction.groups.groupDetails.GroupDetailActivity
import com.galtavik.paction.groups.groupDetails.InviteMemberActivity
import com.galtavik.paction.groups.joinGroup.JoiningGroupActivity
import com.galtavik.paction.profile.coderegister.CodeRegisterFragment
import com.galtavik.paction.profile.editProfile.EditProfileFragment
import com.galtavik.paction.profile.fitnesstracker.FitnessTrackerFragment
import com.galtavik.paction.rewards.RewardsDetailsFragment
import com.galtavik.paction.rewards.RewardsFragment

abstract class BaseFragment : Fragment() {

    companion object {
        /**
         * Hides the soft keyboard for whichever window holds view, passing no flags; because it
         * lives in the companion, it needs no fragment instance.
         */
        fun hideKeyboardFrom(context: Context, view: View) {
            val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }

        const val EXTRA_TEXT = "extra_text"
    }

    /**
     * Holds the latest dialog from Utils.showLoadingDialog; each showSpinner replaces it, and the
     * old reference stays set after cancel.
     */
    private var mProgressDialog: ProgressDialog? = null
    /**
     * Set in onAttach; being lateinit, reading it earlier throws
     * UninitializedPropertyAccessException, which the spinner methods rely on not happening.
     */
    private lateinit var mContext: Context

    /**
     * Returns the first fragment in the manager's list order whose isVisible is true, or null;
     * fragmentManager!! throws if this fragment has no manager.
     */
    private fun getVisibleFragment(): Fragment? {
        val fragmentManager = fragmentManager!!
        val fragments = fragmentManager.fragments
        for (fragment in fragments) {
            if (fragment != null && fragment.isVisible) return fragment
        }
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Types not matched here leave the current title as it is; only the group branch also
        // forces the toolbar visible.
        activity?.let {
            when (this) {
                is BadgeGroupDetailFragment,
                is BadgesFragment -> {
                    (it as MainActivity).setToolbarTitle(resources.getString(R.string.achievements_toolbar))
                }

                is RewardsFragment -> {
                    (it as MainActivity).setToolbarTitle(resources.getString(R.string.rewards_toolbar))
                }

                is CreateGroupActivity,
                is JoiningGroupActivity,
                is GroupDetailActivity,
                is TeamMessagePrechallenge,
                is GetStartedTrueNorth,
                is GetStartedAnytimeChallenge,
                is InviteMemberActivity,
                is GetStarted -> {
                    (it as MainActivity).updateToolbarVisibility(true)
                    // No second cast is needed, since `it as MainActivity` above smart-casts it
                    // for the rest of the branch.
                    it.setToolbarTitle(resources.getString(R.string.teamChallenges))
                }

                is CodeRegisterFragment -> {
                    (it as MainActivity).setToolbarTitleLowerCase(resources.getString(R.string.up_n_go_heading))
                }
            }
        }

        // The up flag and the show-home flag use different lists: GetStartedAnytimeChallenge and
        // GetStartedTrueNorth get up enabled but show-home disabled. Both flags are recomputed on
        // every onViewCreated, so an unlisted fragment such as RewardsFragment turns them off
        // again.
        activity?.let {
            if ((it as MainActivity).supportActionBar != null) {
                it.supportActionBar!!.setDisplayHomeAsUpEnabled(
                    this is RewardsDetailsFragment
                            || this is EditProfileFragment
                            || this is FitnessTrackerFragment
                            || this is CodeRegisterFragment
                            || this is BadgeGroupDetailFragment
                            || this is ChallengeDetailFragment
                            || this is CreateGroupActivity
                            || this is CreateAnytimeChallenge
                            || this is GroupDetailActivity
                            || this is GetStartedAnytimeChallenge
                            || this is GetStarted
                            || this is GetStartedTrueNorth
                )
                it.supportActionBar!!.setDisplayShowHomeEnabled(
                    this is RewardsDetailsFragment
                            || this is EditProfileFragment
                            || this is FitnessTrackerFragment
                            || this is CodeRegisterFragment
                            || this is BadgeGroupDetailFragment
                            || this is ChallengeDetailFragment
                            || this is CreateGroupActivity
                            || this is CreateAnytimeChallenge
                            || this is GroupDetailActivity
                            || this is GetStarted
                )
                // All three branches apply the same back_button_toolbar indicator and zero left
                // padding, so every fragment reaching this point ends with that setup whatever its
                // type.
                when {
                    this is ChallengeDetailFragment
                            || this is CreateGroupActivity
                            || this is CreateAnytimeChallenge
                            || this is GroupDetailActivity
                            || this is GetStartedAnytimeChallenge -> {
                        it.supportActionBar!!.setHomeAsUpIndicator(R.drawable.back_button_toolbar)
                        it.changeToolbarLeftPadding(0)
                    }
                    this is GetStartedTrueNorth -> {
                        it.supportActionBar!!.setHomeAsUpIndicator(R.drawable.back_button_toolbar)
                        it.changeToolbarLeftPadding(0)
                    }
                    else -> {
                        it.supportActionBar!!.setHomeAsUpIndicator(R.drawable.back_button_toolbar)
                        it.changeToolbarLeftPadding(0)
                    }
                }
            }
        }
    }

    /**
     * Request codes: TAKE_TEN_REQUEST_CODE is the code launchTakeTenDialog gives the Take 10
     * dialog. When the result code is TAKE_TEN_RESULT_CODE_MISSION, the intent must carry the
     * mission string, and the mission dialog follows. On the badge dialog's code with RESULT_OK,
     * the first Take 10 dialog is reopened.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // With the mission result, data!! throws if the dialog returned no intent.
            TakeTenDialogFragment.TAKE_TEN_REQUEST_CODE -> {
                if (resultCode == TakeTenDialogFragment.TAKE_TEN_RESULT_CODE_MISSION) {
                    launchSecondTakeTenDialog(
                        data!!.getStringExtra(
                            TakeTenDialogFragment.TAKE_TEN_MISSION_KEY
                        )
                    )
                }
            }
            BadgesDialogFragment.BADGE_DIALOG_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // alwaysShow stays false here, so TakeTenUtil.canShowTakeTen can still
                    // suppress the reopened dialog.
                    launchTakeTenDialog()
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onDetach() {
        // Cancels a spinner still showing so that it does not stay on screen after the fragment
        // leaves its activity.
        if (mProgressDialog != null && mProgressDialog!!.isShowing) {
            mProgressDialog!!.cancel()
        }
        super.onDetach()
    }

    open fun showSpinner() {
        // Skips when detached, which also keeps the mContext cast below from running before
        // onAttach.
        if (!isAdded || context == null) {
            return
        }

        // Cancels any earlier spinner first so only one is showing; this briefly re-enables the
        // bottom bar before the next line disables it again.
        disappearSpinner()

        (mContext as MainActivity).enableBottomBar(false)
        // The bottom bar stays disabled until disappearSpinner runs.
        mProgressDialog = Utils.showLoadingDialog(context)
    }

    /**
     * Has no attachment check, so it needs onAttach to have set mContext; it re-enables the bottom
     * bar even when no dialog exists.
     */
    open fun disappearSpinner() {
        (mContext as MainActivity).enableBottomBar(true)
        if (mProgressDialog != null) {
            if (mProgressDialog!!.isShowing) {
                mProgressDialog!!.cancel()
            }
        }
    }

    @JvmOverloads
    protected fun showDialog(title: String, body: String, callback: DialogInterface.OnClickListener? = null) {
        if (!isAdded || activity == null) {
            return
        }

        activity?.let {
            val builder = AlertDialog.Builder(it)
            builder.setTitle(title)
            builder.setMessage(body)
            builder.setNeutralButton(android.R.string.ok, callback)
            builder.show()
        }
    }

    /**
     * Loads the current user asynchronously and shows a dialog that puts the user's email in the
     * body; on failure nothing is shown.
     */
    fun showResendEmailDialog() {
        if (!isAdded || activity == null) {
            return
        }

        // Get current user
        val userService = UserService.getInstance()
        // Captured because `this` inside the anonymous callback refers to the callback object, not
        // the fragment.
        val fragment = this
        userService.getCurrentUser(object : CallbackResult<User> {
            override fun onSuccess(user: User) {
                // Checked again because the fragment may have detached while the user was loading.
                if (!fragment.isAdded || fragment.activity == null) {
                    return
                }

                val builder = AlertDialog.Builder(context!!)
                    .setView(R.layout.dialog_resend_email)

                val dialog = builder.show()
                // A transparent window background lets the custom layout supply its own shape and
                // background.
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.window!!.findViewById<View>(R.id.button_continue)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            dialog.dismiss()
                        }
                    })
                val textView =
                    dialog.window!!.findViewById<View>(R.id.body) as TextView
                // register_dialog_desc takes the email as its format argument.
                textView.text = context!!.resources.getString(R.string.register_dialog_desc, user.email)
            }

            override fun onFailure(e: Exception) {
                // Failures are ignored.
            }
        })
    }

    fun goToChangeEmail() {
        if (!isAdded || context == null) {
            return
        }

        val intent = Intent(context, ChangeEmailActivity::class.java)
        startActivity(intent)
    }

    /**
     * alwaysShow is passed through to TakeTenUtil.canShowTakeTen, which decides whether the dialog
     * may appear at all.
     */
    fun launchTakeTenDialog(alwaysShow: Boolean = false) {
        if (context == null || !isAdded) {
            return
        }
        val takeTenUtil = TakeTenUtil(context!!)
        if (!takeTenUtil.canShowTakeTen(alwaysShow)) {
            return
        }

        // The dialog's target is whichever fragment is visible, not this one, so that fragment's
        // onActivityResult gets TAKE_TEN_REQUEST_CODE. If no fragment is visible, nothing is
        // shown.
        getVisibleFragment()?.let { visibleFragment ->
            val fragmentManager = fragmentManager!!
            val ft = fragmentManager.beginTransaction()
            val prev = fragmentManager.findFragmentByTag(TakeTenDialogFragment.TAKE_10_DIALOG_TAG)
            if (prev != null) {
                ft.remove(prev)
            }
            ft.addToBackStack(TakeTenDialogFragment.TAKE_10_DIALOG_TAG)

            val dialogFragment =
                TakeTenDialogFragment.newInstance()
            dialogFragment.setTargetFragment(visibleFragment, TakeTenDialogFragment.TAKE_TEN_REQUEST_CODE)
            fragmentManager
                .beginTransaction()
                .add(dialogFragment, TakeTenDialogFragment.TAKE_10_DIALOG_TAG)
                .commitAllowingStateLoss()
            // Back presses and outside touches cannot dismiss it; only the dialog itself can
            // close.
            dialogFragment.isCancelable = false
        }
    }

    /**
     * Reached from onActivityResult with the mission text; takeTenMission!! throws when the value
     * is null.
     */
    fun launchSecondTakeTenDialog(takeTenMission: String? = "") {
        // DialogFragment.show commits normally, which throws after state is saved, so the dialog
        // is skipped instead.
        if (isStateSaved) {
            return
        }

        val fragmentManager = fragmentManager ?: return
        val ft = fragmentManager.beginTransaction()
        val prev = fragmentManager.findFragmentByTag(TakeTenMissionDialogFragment.TAKE_TEN_MISSION_TAG)
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(TakeTenMissionDialogFragment.TAKE_TEN_MISSION_TAG)

        val dialogFragment =
            TakeTenMissionDialogFragment.newInstance(takeTenMission!!)
        // Results go to this fragment, not to the visible one, under the mission request code.
        dialogFragment.setTargetFragment(this, TakeTenMissionDialogFragment.TAKE_TEN_MISSION_REQUEST_CODE)
        dialogFragment.show(fragmentManager, TakeTenMissionDialogFragment.TAKE_TEN_MISSION_TAG)
        // As with the first dialog, the user cannot cancel it by back press or an outside touch.
        dialogFragment.isCancelable = false
    }
}
