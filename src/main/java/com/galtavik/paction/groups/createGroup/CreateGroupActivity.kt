/*
 * Runs the create-team screen: the user types a team name, taps the create button, and the name
 * plus the current user's id go to the presenter as a CreateGroupModel. The presenter answers
 * through navigateToInvitePage on success or onFailedCreationOfGroup on failure. While a save is
 * in flight the button is disabled and a spinner shows. The empty-name branch and both callbacks
 * each re-enable the button and hide the spinner. A text watcher on the name field keeps the
 * floating label, the error text and the field tint in step with what is typed, undoing what
 * showError sets.
 */
package com.galtavik.paction.groups.createGroup

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.galtavik.paction.R

class CreateGroupActivity : com.galtavik.paction.BaseFragment(),
    CreateGroupContract.View {
    /**
     * Assigned in onViewCreated, so onSaveGroup must not run before the view is set up or this
     * throws.
     */
    private lateinit var createGroupPresenter: CreateGroupContract.Presenter
    /**
     * Set only in navigateToInvitePage; reading it before a successful save throws
     * UninitializedPropertyAccessException.
     */
    lateinit var createdGroup : com.galtavik.paction.dataModel.GroupModel


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_create_groups, container, false)
    }

    /**
     * Filled from UserService in onSaveGroup just before the save request is built.
     */
    var userId: Int = 0
    private val PICK_IMAGE: Int = 100
    var imageString: String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast means this fragment must be hosted by MainActivity, or a ClassCastException is
        // thrown here.
        com.galtavik.paction.analytics.AnalyticsHelper.reportScreen(requireActivity() as com.galtavik.paction.MainActivity, "gbm_create_team")

        requireView().findViewById<android.widget.ImageButton>(R.id.btn_create_team_back_navigation)
            .visibility = android.view.View.VISIBLE
        onCreateGroupTrueNorth()
        requireView().findViewById<android.widget.Button>(R.id.btn_create_group).setOnClickListener {
            onSaveGroup()
        }

        requireView().findViewById<android.widget.ImageButton>(R.id.btn_create_team_back_navigation)
            .setOnClickListener {
                onClickBack()
            }

        // Returning false lets the EditText still handle the touch itself (focus, cursor); only
        // the finger-up event raises the floating label.
        requireView().findViewById<android.widget.EditText>(R.id.groupNameED)
            .setOnTouchListener { _: View, event: MotionEvent ->
                if (MotionEvent.ACTION_UP == event.action) {
                    showFloatingLabel()
                }
                false
            }
        // Created after the listeners are attached, but a click cannot arrive before this method
        // returns, so onSaveGroup always finds it set.
        createGroupPresenter = CreateGroupPresenter(this)
        requireView().findViewById<android.widget.EditText>(R.id.groupNameED)
            .addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Whitespace-only input counts as empty, so typing "  " hides the label rather
                    // than clearing an error.
                    if (s.trim().isNotEmpty()) {
                        val params = requireView().findViewById<android.widget.Button>(R.id.btn_create_group)
                            ?.layoutParams as ViewGroup.MarginLayoutParams
                        // Puts back the 38-pixel margin that showError raises to 80, along with
                        // hiding the error text and restoring the black tint below.
                        params.topMargin = 38
                        requireView().findViewById<android.widget.Button>(R.id.btn_create_group)
                            ?.layoutParams = params
                        requireView().findViewById<android.widget.TextView>(R.id.tv_error_in_create_group).visibility =
                            android.view.View.GONE
                        requireView().findViewById<android.widget.EditText>(R.id.groupNameED).backgroundTintList =
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.black
                                )
                            )
                        showFloatingLabel()
                    } else {
                        hideFloatingLabel()
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence, start: Int,
                    count: Int, after: Int
                ) {
                }

                override fun afterTextChanged(s: Editable) {
                }
            })

        // The French locale gets its own logo drawable; every other locale uses the default frame.
        if (com.galtavik.paction.badges.BadgesUtil.isFrench())
            requireView().findViewById<androidx.appcompat.widget.AppCompatImageView>(R.id.moveLogo)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_great_fall_challenge_fr
                    )
                )
        else
            requireView().findViewById<androidx.appcompat.widget.AppCompatImageView>(R.id.moveLogo)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_great_trail_frame
                    )
                )

        requireView().findViewById<TextView>(R.id.coming_banner_heading).text = getString(R.string.createATeam)
        // Hides the shared fragment heading so only the banner heading set just above is shown.
        requireView().findViewById<RelativeLayout>(R.id.RL_text_heading_common_fragment).visibility =
            View.GONE
        // Both branches set the same content description; only the banner image depends on the
        // language.
        if(com.galtavik.paction.badges.BadgesUtil.isFrench()){
            requireView().findViewById<ImageView>(R.id.commonBannerImage)?.setImageResource(R.drawable.join_create_team_header_fre)
            requireView().findViewById<ImageView>(R.id.commonBannerImage)?.contentDescription = getString(R.string.joinTeamBanner)
        }else{
            requireView().findViewById<ImageView>(R.id.commonBannerImage)?.setImageResource(R.drawable.join_create_team_header_eng)
            requireView().findViewById<ImageView>(R.id.commonBannerImage)?.contentDescription = getString(R.string.joinTeamBanner)
        }
    }

    /**
     * Acts only when the global flag is set. It then swaps the default banner and description for
     * a language-specific animated banner and its own description.
     */
    private fun onCreateGroupTrueNorth() {
        if (com.galtavik.paction.MainActivity.isTrueNorthInfoPageOpened) {
            requireView().findViewById<View>(R.id.bannerContent).visibility = android.view.View.GONE
            requireView().findViewById<android.widget.TextView>(R.id.joining_group_heading_description_tv).visibility =
                android.view.View.GONE
            if (com.galtavik.paction.badges.BadgesUtil.isFrench()) {
                requireView().findViewById<android.view.View>(R.id.bannerContentCreateTrueNorthFr).visibility =
                    android.view.View.VISIBLE
                val animationView: LottieAnimationView = requireView().findViewById(R.id.animationViewFr)
                com.galtavik.paction.badges.BadgesUtil.animate(animationView, "images_banner_fr")
            } else {
                requireView().findViewById<android.view.View>(R.id.bannerContentTrueNorth).visibility =
                    android.view.View.VISIBLE
                val animationView: LottieAnimationView = requireView().findViewById(R.id.animationView)
                com.galtavik.paction.badges.BadgesUtil.animate(animationView, "header_images")
            }
            requireView().findViewById<android.widget.TextView>(R.id.joining_group_heading_true_north_description_tv).visibility =
                android.view.View.VISIBLE
        }
    }

    /**
     * Stops whichever banner animation matches the current language, looked up by the same view
     * ids used in onCreateGroupTrueNorth.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (com.galtavik.paction.badges.BadgesUtil.isFrench()) {
            val view: LottieAnimationView = requireView().findViewById(R.id.animationViewFr)
            com.galtavik.paction.badges.BadgesUtil.stopAnimation(view, "images_banner_fr/")
        } else {
            val view: LottieAnimationView = requireView().findViewById(R.id.animationView)
            com.galtavik.paction.badges.BadgesUtil.stopAnimation(view, "header_images/")
        }
    }

    /**
     * Shows the hint again once the floating label is hidden, so the empty field still tells the
     * user what to enter.
     */
    private fun hideFloatingLabel() {
        requireView().findViewById<android.widget.TextView>(R.id.floating_label_team_name_ET).visibility =
            android.view.View.GONE
        requireView().findViewById<android.widget.EditText>(R.id.groupNameED).hint =
            getString(R.string.enterTeamName)
    }

    /**
     * Clears the hint while the label is visible so the two texts never show at once.
     */
    private fun showFloatingLabel() {
        requireView().findViewById<android.widget.TextView>(R.id.floating_label_team_name_ET).visibility =
            android.view.View.VISIBLE
        requireView().findViewById<android.widget.EditText>(R.id.groupNameED).hint = ""
    }

    private fun onClickBack() {
        // Does nothing if the fragment is no longer attached, since fragmentManager is then null.
        fragmentManager?.popBackStackImmediate()
    }

    /**
     * A name is valid only if something other than whitespace remains, e.g. " A " passes but "   "
     * fails.
     */
    private fun validateGroupObject(name: String): Boolean {
        return name.trim().isNotEmpty()
    }

    private fun showError(errorMessage: String) {
        // Raises the button's top margin to 80 pixels to leave room for the error text, which the
        // text watcher later reverts to 38.
        val params = requireView().findViewById<android.widget.Button>(R.id.btn_create_group)
            ?.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = 80
        requireView().findViewById<android.widget.Button>(R.id.btn_create_group)
            ?.layoutParams = params
        requireView().findViewById<android.widget.TextView>(R.id.tv_error_in_create_group).visibility =
            android.view.View.VISIBLE
        requireView().findViewById<android.widget.TextView>(R.id.tv_error_in_create_group).text =
            errorMessage
        requireView().findViewById<android.widget.EditText>(R.id.groupNameED).backgroundTintList =
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.red
                )
            )
    }

    override fun onSaveGroup() {
        // Disabled before anything else so repeated taps cannot send duplicate save requests while
        // one is pending.
        requireView().findViewById<android.widget.Button>(R.id.btn_create_group).isEnabled = false
        showSpinner()
        val name: String = requireView().findViewById<android.widget.EditText>(R.id.groupNameED).text.toString()
        val validGroupObject: Boolean = validateGroupObject(name)
        // Sent on every tap, whether the name is valid or not, before the outcome is known.
        createTeamErrorAnalyticReport()
        if (validGroupObject) {
            // The creator's id comes from the user held by UserService and travels with the name
            // in the request.
            val userObject = com.galtavik.paction.core.services.UserService.getInstance().getUser()
            userId = userObject.id
            val createGroupObject = CreateGroupModel(name, userId)
            createGroupPresenter.onSaveGroup(createGroupObject)
        } else {
            // Invalid input never reaches the presenter, so the button and spinner must be
            // restored here.
            showError(getString(R.string.emptyGroupNameErrorMessage))
            requireView().findViewById<android.widget.Button>(R.id.btn_create_group).isEnabled = true
            disappearSpinner()
        }
    }

    override fun navigateToInvitePage(groupObjectReceived: com.galtavik.paction.dataModel.GroupModel) {
        // Stored both globally and in the invite fragment's arguments under "groupObject", so it
        // can be read either way.
        com.galtavik.paction.MainActivity.groupObjectGlobal = groupObjectReceived
        val args = android.os.Bundle()
        args.putParcelable("groupObject", groupObjectReceived)
        val invitePage = com.galtavik.paction.groups.groupDetails.InviteMemberActivity()
        invitePage.arguments = args
        createdGroup = groupObjectReceived
        // The transaction begins before the back stack pop, then removes any invite fragment
        // already registered under the same tag, so only one invite screen results.
        val transaction = fragmentManager?.beginTransaction()
        fragmentManager?.popBackStack()
        val destroyFragment = fragmentManager?.findFragmentByTag(com.galtavik.paction.groups.groupDetails.InviteMemberActivity.INVITE_MEMBER_ACTIVITY);
        destroyFragment?.let { transaction?.remove(it)?.commit() };
        (requireActivity() as com.galtavik.paction.MainActivity).mNavigator.replaceForNoStackSaveNeeded(
            invitePage,
            com.galtavik.paction.groups.groupDetails.InviteMemberActivity.INVITE_MEMBER_ACTIVITY
        )
        // Restores the button and spinner in case this view is still shown after navigation.
        requireView().findViewById<android.widget.Button>(R.id.btn_create_group).isEnabled = true
        disappearSpinner()
    }

    override fun onFailedCreationOfGroup(message: String?) {
        // The server message may be null; the dialog then relies on the fixed title alone.
        com.galtavik.paction.Utils.showErrorDialog(
            activity,
            getString(R.string.creationOfGroupFailed),
            message
        )
        requireView().findViewById<android.widget.Button>(R.id.btn_create_group).isEnabled = true
        disappearSpinner()
    }

    private fun createTeamErrorAnalyticReport() {
        // Tags the submit event with the global challenge name, which may be null if none was set.
        val bundle = Bundle().apply { putString("challenge_name", com.galtavik.paction.MainActivity.challengeName) }
        com.galtavik.paction.analytics.AnalyticsHelper.reportAnalytics("challenge_create_team_submit", bundle)
    }

    companion object {
        /**
         * Fragment tag is the fully qualified class name.
         */
        val CREATE_GROUP_ACTIVITY = CreateGroupActivity::class.java.name
        /**
         * Creates the fragment with an empty arguments bundle, since the screen needs no input.
         */
        fun newInstance() = CreateGroupActivity().apply {
            arguments = Bundle().apply {
            }
        }
    }
}
