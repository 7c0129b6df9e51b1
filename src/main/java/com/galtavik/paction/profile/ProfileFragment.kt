/*
 * Shows the signed-in user's profile screen and its account actions, with ProfilePresenter loading
 * data and calling back through ProfileContract.View (loadUserInfo, onUserDeactivated,
 * onDeactivateFailed, the spinner methods). onViewCreated wires each row to a private handler, and
 * onStart asks the presenter to refresh, which ends in loadUserInfo reading the shared
 * ProfileUtils.model. Sub-screens open through MainActivity's navigator after any copy with the
 * same tag is removed, and info rows launch ACTION_VIEW intents. Deactivation runs as a chain: a
 * dialog targets this fragment, onActivityResult asks the presenter to deactivate, and success
 * ends in logout, which clears global state and moves to the intro screen after a delay.
 */
package com.galtavik.paction.profile

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat

import com.galtavik.paction.BaseFragment
import com.galtavik.paction.MainActivity
import com.galtavik.paction.MainApplication
import com.galtavik.paction.R
import com.galtavik.paction.Utils
import com.galtavik.paction.badges.BadgesUtil
import com.galtavik.paction.core.services.CognitoService
import com.galtavik.paction.core.services.UserService
import com.galtavik.paction.profile.coderegister.CodeRegisterFragment
import com.galtavik.paction.profile.editProfile.EditProfileFragment
import com.galtavik.paction.profile.fitnesstracker.FitnessTrackerFragment
import com.galtavik.paction.utils.GoogleSignInUtils
import com.facebook.FacebookSdk

import java.util.Locale

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * Acts as the View half of the profile contract: the presenter never touches widgets directly, it
 * only calls the overridden methods here.
 */
class ProfileFragment : BaseFragment(), ProfileContract.View {

    /**
     * Created in onViewCreated, which the fragment lifecycle runs before onStart, so the refresh
     * call in onStart always finds it set.
     */
    private lateinit var mPresenter: ProfilePresenter
    var userId: Int = 0


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    /**
     * The presenter is built first so the handlers wired below and the later onStart refresh all
     * share this one instance.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPresenter = ProfilePresenter(this)
        if ("1.7.5".isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.profile_version)
                .text = resources.getString(R.string.profile_version, "1.7.5")

        } else {
            requireView().findViewById<TextView>(R.id.profile_version).visibility =
                View.INVISIBLE
        }
        // Returning true consumes the long press, so Android does not also deliver a normal click
        // for the same touch.
        requireView().findViewById<TextView>(R.id.profile_version)
            .setOnLongClickListener {
                onVersionNumClicked()
                return@setOnLongClickListener true
            }
        requireView().findViewById<TextView>(R.id.profile_version).setOnClickListener {

        }
        requireView().findViewById<LinearLayout>(R.id.profile_edit)
            .setOnClickListener {
                onEditClicked()
            }
        requireView().findViewById<ConstraintLayout>(R.id.profile_manage_fitness_button)
            .setOnClickListener {
                onManageFitnessClicked()
            }
        requireView().findViewById<ConstraintLayout>(R.id.profile_code_register_button)
            .setOnClickListener {
                onCodeRegisterClicked()
            }
        requireView().findViewById<TextView>(R.id.profile_privacy_policy).setOnClickListener {
            onPolicyClicked()
        }
        requireView().findViewById<TextView>(R.id.profile_faq).setOnClickListener {
            onFaqClicked()
        }
        requireView().findViewById<TextView>(R.id.profile_terms).setOnClickListener {
            onTermsClicked()
        }
        requireView().findViewById<TextView>(R.id.profile_log_out).setOnClickListener {
            onLogoutClicked()
        }
        requireView().findViewById<TextView>(R.id.profile_deactivate).setOnClickListener {
            onDeactivateClicked()
        }
        requireView().findViewById<TextView>(R.id.profile_tech_support)
            .setOnClickListener { onTechSupportClicked() }
        requireView().findViewById<TextView>(R.id.profile_about_us)
            .setOnClickListener { onAboutUsClicked() }
        requireView().findViewById<TextView>(R.id.profile_rules)
            .setOnClickListener { onContestRuleClicked() }
        // Sets the notification label at creation; onResume repeats this because the user can flip
        // the setting in the system screen and come back.
        initNotiButtonStatus()
        setNotiClickListener()
        if (activity != null) {
            (activity as MainActivity).activateNavBar(true)
        }
        // Casts the host to MainActivity without a check, so this fragment must only ever be
        // hosted by MainActivity.
        setupToolbar()
    }

    /**
     * Opens the system notification settings page for this app; the extras carry the package both
     * under the legacy "app_package"/"app_uid" keys and under the
     * android.provider.extra.APP_PACKAGE key that newer Android releases read.
     */
    private fun setNotiClickListener() {
        requireView().findViewById<TextView>(R.id.profile_noti_setting_button).setOnClickListener {
            val intent = Intent()
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", context?.packageName)
            intent.putExtra("app_uid", context?.applicationInfo?.uid)
            intent.putExtra("android.provider.extra.APP_PACKAGE", context?.packageName)
            startActivity(intent)
        }
    }

    private fun setupToolbar() {
        (activity as MainActivity).updateToolbarVisibility(true)
        (activity as MainActivity).setToolbarTitle(resources.getString(R.string.profile_toolbar))
    }

    /**
     * Called back by the presenter once user data is ready; every value comes from
     * ProfileUtils.model, not from an argument, so the model must be filled before this runs.
     */
    override fun loadUserInfo() {
        requireView().findViewById<TextView>(R.id.profile_name)?.text =
            resources.getString(R.string.profile_user_name, ProfileUtils.model.firstName)
        // Rows with no data use GONE rather than INVISIBLE so the remaining rows close up with no
        // blank gap.
        if (ProfileUtils.model.zip != null) {
            requireView().findViewById<TextView>(R.id.profile_zip)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.profile_zip_img)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.profile_zip)?.text =
                ProfileUtils.model.zip
        } else {
            requireView().findViewById<TextView>(R.id.profile_zip)?.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.profile_zip_img)?.visibility = View.GONE
        }
        if (ProfileUtils.model.activity_level != null) {

        }
        // The goal rows are always shown; only their minutes value varies, taken from
        // getGoalMins().
        requireView().findViewById<TextView>(R.id.profile_goal)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.profile_goal_min)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.profile_goal_img)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.profile_goal)?.text =
            resources.getString(R.string.profile_activity_goal)
        requireView().findViewById<TextView>(R.id.profile_goal_min)?.text =
            resources.getString(R.string.profile_activity_goal_min, ProfileUtils.model.getGoalMins())
        // Runs after the goal texts are set, since the shrink reads the current size of the goal
        // minutes view.
        adjustTextSize(shrinkTextPixel)
        // The row shows only when BadgesUtil can format the value to a non-empty string, while the
        // text itself uses this class's own formatDate, so the two formatters must agree on which
        // inputs are usable.
        if (ProfileUtils.model.member_since != null && BadgesUtil.formatDate(
                ProfileUtils.model.member_since, true
            ).isNotEmpty()
        ) {
            requireView().findViewById<TextView>(R.id.profile_member_date)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.profile_member_date_img)?.visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.profile_member_date)?.text =
                resources
                    .getString(
                        R.string.profile_member_since,
                        formatDate(ProfileUtils.model.member_since)
                    )
        } else {
            requireView().findViewById<TextView>(R.id.profile_member_date)?.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.profile_member_date_img)?.visibility =
                View.GONE
        }
    }

    /**
     * Refreshes the notification label each time the screen returns to the foreground, e.g. back
     * from the settings page opened by setNotiClickListener.
     */
    override fun onResume() {
        super.onResume()
        initNotiButtonStatus()
    }

    /**
     * The presenter reloads on every start, so loadUserInfo may run several times for one view;
     * adjustTextSize guards against shrinking more than once.
     */
    override fun onStart() {
        super.onStart()
        mPresenter.refreshUserInfo()
    }

    /**
     * isTextSizeAdjusted lives in the companion and is shared by all instances; resetting it here
     * lets the next ProfileFragment shrink its own freshly inflated text again.
     */
    override fun onDestroy() {
        super.onDestroy()
        isTextSizeAdjusted = false
    }

    /**
     * Uses the application context from FacebookSdk to ask whether notifications are enabled, and
     * labels the button with the opposite action.
     */
    private fun initNotiButtonStatus() {
        if (NotificationManagerCompat.from(FacebookSdk.getApplicationContext())
                .areNotificationsEnabled()
        ) {
            requireView().findViewById<TextView>(R.id.profile_noti_setting_button)
                .text = getString(R.string.turn_off_notifications)
        } else {
            requireView().findViewById<TextView>(R.id.profile_noti_setting_button)
                .text = getString(R.string.turn_on_notifications)
        }
    }



    /**
     * Only the deactivation request code with RESULT_OK starts deactivation; a cancel or any other
     * request code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ProfileDeactivateDialog.CONFIRM_DEACTIVATION_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                mPresenter.deactivateUser()
            }
        }
    }


    /**
     * A successful deactivation reuses the normal logout path so the same local state is cleared.
     */
    override fun onUserDeactivated() {
        logout()
    }

    override fun onDeactivateFailed() {
        // getString needs the fragment attached; showDialog would drop the message otherwise.
        if (isAdded) showDialog("", getString(R.string.please_try_again))
    }

    override fun showLoadingSpinner() {
        showSpinner()
    }

    override fun hideLoadingSpinner() {
        disappearSpinner()
    }

    /**
     * Any existing edit fragment with the same tag is removed first, then a fresh instance is
     * pushed, so the screen always opens with new state.
     */
    private fun onEditClicked() {
        val transaction = fragmentManager?.beginTransaction()
        var fragment = fragmentManager?.findFragmentByTag(
            EditProfileFragment.EDIT_PROFILE_FRAGMENT_TAG
        )
        if (fragment != null && transaction != null) {
            transaction.remove(fragment).commit()
        }
        fragment = EditProfileFragment.newInstance()
        (activity as MainActivity).mNavigator.replace(
            fragment, EditProfileFragment.EDIT_PROFILE_FRAGMENT_TAG
        )
    }

    /**
     * Shows a small info modal inflated without a parent, holding the build number and the API
     * base address.
     */
    private fun onVersionNumClicked() {
        val view: View = LayoutInflater.from(context).inflate(R.layout.app_info_modal, null)
        val build = AlertDialog.Builder(context).setView(view)
        val buildNumber = 468.toString()
        if (buildNumber.isNotEmpty()) {
            view.findViewById<TextView>(R.id.build_number).text = buildNumber
        } else {
            view.findViewById<TextView>(R.id.build_number).visibility = View.INVISIBLE
        }
        val baseURL = "https://api.service.example/v3/"
        if (baseURL.isNotEmpty()) {
            view.findViewById<TextView>(R.id.base_url).text = baseURL
        } else {
            view.findViewById<TextView>(R.id.base_url).visibility = View.INVISIBLE
        }
        // show() returns the dialog, which the cancel button needs in order to dismiss it.
        val dialog = build.show()
        view.findViewById<Button>(R.id.cancel_dialog).setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Same remove-then-replace pattern as onEditClicked, for the fitness tracker screen.
     */
    private fun onManageFitnessClicked() {
        val transaction = fragmentManager?.beginTransaction()
        var fragment = fragmentManager?.findFragmentByTag(
            FitnessTrackerFragment.FITNESS_TRACKER_FRAGMENT_TAG
        )
        if (fragment != null && transaction != null) {
            transaction.remove(fragment).commit()
        }
        fragment = FitnessTrackerFragment.newInstance()
        (activity as MainActivity).mNavigator.replace(
            fragment, FitnessTrackerFragment.FITNESS_TRACKER_FRAGMENT_TAG)
    }

    /**
     * Same remove-then-replace pattern as onEditClicked, for the code register screen.
     */
    private fun onCodeRegisterClicked() {
        val transaction = fragmentManager?.beginTransaction()
        var fragment = fragmentManager?.findFragmentByTag(
            CodeRegisterFragment.CODE_REGISTER_FRAGMENT_TAG
        )
        if (fragment != null && transaction != null) {
            transaction.remove(fragment).commit()
        }
        fragment = CodeRegisterFragment.newInstance()
        (activity as MainActivity).mNavigator.replace(
            fragment, CodeRegisterFragment.CODE_REGISTER_FRAGMENT_TAG)
    }

    /**
     * Each link row opens its URL from string resources with ACTION_VIEW, leaving the choice of
     * app to the system.
     */
    private fun onPolicyClicked() {
        startActivity(Intent(Intent.ACTION_VIEW,
            Uri.parse(resources.getString(R.string.profile_privacy_policy_link))))
    }

    private fun onFaqClicked() {
        startActivity(Intent(Intent.ACTION_VIEW,
            Uri.parse(resources.getString(R.string.profile_faq_link))))
    }

    private fun onTermsClicked() {
        startActivity(Intent(Intent.ACTION_VIEW,
            Uri.parse(resources.getString(R.string.profile_terms_link))))
    }

    /**
     * The ACTION_SEND intent carries recipient, subject and body, while the mailto selector limits
     * the chooser to apps that handle email.
     */
    private fun onTechSupportClicked() {
        // Create two distinct Intents, including a blank one for picking the email app later.
        val selectorIntent = Intent(Intent.ACTION_SENDTO)
        selectorIntent.data = Uri.parse("mailto:")

        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.putExtra(
            Intent.EXTRA_EMAIL, arrayOf(
                resources.getString(R.string.profile_technical_support_email_recipient)
            )
        )
        emailIntent.putExtra(
            Intent.EXTRA_SUBJECT, resources.getString(
                R.string.profile_technical_support_email_subject)
        )
        emailIntent.putExtra(
            Intent.EXTRA_TEXT, resources.getString(
                R.string.profile_technical_support_email_body)
        )
        emailIntent.selector = selectorIntent
        startActivity(Intent.createChooser(emailIntent,
            resources.getString(R.string.profile_send_email)))
    }

    private fun onAboutUsClicked() {
        startActivity(Intent(Intent.ACTION_VIEW,
            Uri.parse(resources.getString(R.string.profile_about_us_link))))
    }

    private fun onContestRuleClicked() {
        startActivity(Intent(Intent.ACTION_VIEW,
            Uri.parse(resources.getString(R.string.profile_rules_link))))
    }

    private fun onLogoutClicked() {
        logout()
    }

    /**
     * Builds one transaction that drops any existing deactivate dialog and records a back stack
     * entry under the dialog tag; DialogFragment.show commits it.
     */
    private fun onDeactivateClicked() {
        val transaction = fragmentManager?.beginTransaction()
        var fragment = fragmentManager?.findFragmentByTag(ProfileDeactivateDialog.PROFILE_DIALOG_TAG)
        if (fragment != null && transaction != null) {
            transaction.remove(fragment)
        }
        if (transaction != null) {
            transaction.addToBackStack(ProfileDeactivateDialog.PROFILE_DIALOG_TAG)
        }
        val dialog = ProfileDeactivateDialog.newInstance()
        if (transaction != null) {
            // Routes the dialog's result back to onActivityResult with
            // CONFIRM_DEACTIVATION_REQUEST_CODE.
            dialog.setTargetFragment(this@ProfileFragment, ProfileDeactivateDialog.CONFIRM_DEACTIVATION_REQUEST_CODE)
            dialog.show(transaction, ProfileDeactivateDialog.PROFILE_DIALOG_TAG)
            // Set after show so Back and outside taps cannot dismiss the dialog; the user must
            // answer through its buttons, which report to onActivityResult.
            dialog.isCancelable = false
        }
    }

    /**
     * Order: spinner, Cognito sign-out, stored flag removal, profile reset, Google sign-out, then
     * every static cache in Utils and MainActivity and the UserService user are cleared, so the
     * next sign-in starts empty.
     */
    private fun logout() {
        showLoadingSpinner()
        CognitoService.signOut()
        clearSPValue()
        ProfileUtils.clearProfile()
        context?.let { GoogleSignInUtils.signOutOfClient(it) }
        Utils.isEmailVerificationDismissed = false
        MainActivity.isGroupObjectLoaded = false
        MainActivity.groupObjectGlobal = null
        MainActivity.groupAnytimeChallengeObject = null
        MainActivity.allChallenges = null

        val userService = UserService.getInstance()
        userService?.setPactionCoreCustomer(null)
        userService?.setUser(null)
        // Posting on a view of this screen delays the move to the intro screen by 2000 ms while
        // the spinner shows; the host activity is finished so Back cannot return to the signed-in
        // screen.
        requireView().findViewById<TextView>(R.id.profile_goal).postDelayed({
            (activity as MainActivity).toIntroActivity()
            (activity as MainActivity).finish()
        }, 2000L)
    }

    /**
     * Removes only the "push_sended" key and leaves other default preferences alone; apply()
     * writes in the background.
     */
    private fun clearSPValue() {
        val editor = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext()).edit()
        editor.remove("push_sended")
        editor.apply()
    }

    /**
     * Null or empty input gives "" without parsing; otherwise Joda's DateTime(String) parses the
     * ISO text and the pattern is chosen by language, day first for French and month first for
     * others.
     */
    private fun formatDate(date: String?): String {
        if (TextUtils.isEmpty(date)) {
            return ""
        }
        val joinDate = DateTime(date)
        val formatter = if (isFrench()) DateTimeFormat.forPattern(frenchDateFormat) else
            DateTimeFormat.forPattern(englishDateFormat)
        return formatter.print(joinDate)
    }

    /**
     * Shrinks both goal labels once, in French only, and only while attached. Example: a 42 px
     * goal minutes size minus shrinkTextPixel 5 gives 37 px, applied in pixel units to both
     * labels. A missing view or zero size returns without setting the flag.
     */
    private fun adjustTextSize(pix: Int) {
        if (isFrench() && (!isTextSizeAdjusted) && isAdded) {
            var textSize = requireView().findViewById<TextView>(R.id.profile_goal_min)?.textSize ?:0f
            if (textSize == 0f) {
                return
            }
            textSize -= pix
            requireView().findViewById<TextView>(R.id.profile_goal)?.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, textSize)
            requireView().findViewById<TextView>(R.id.profile_goal_min)?.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, textSize)
            isTextSizeAdjusted = true
        }
    }

    /**
     * Compares only the two-letter language code, so any French region counts.
     */
    private fun isFrench(): Boolean {
        val locale = Locale.getDefault()
        return locale.language != null && "fr" == locale.language
    }

    companion object {
        /**
         * The class name serves as a unique fragment tag for lookups.
         */
        val PROFILE_FRAGMENT_TAG: String = ProfileFragment::class.java.name

        /**
         * Shared by every instance; set by adjustTextSize and reset in onDestroy.
         */
        private var isTextSizeAdjusted = false
        private const val shrinkTextPixel = 5
        /**
         * Joda patterns: MMMM is the full month name, dd a two-digit day, yyyy a four-digit year.
         */
        private const val frenchDateFormat = "dd MMMM yyyy"
        private const val englishDateFormat = "MMMM dd, yyyy"

        /**
         * Attaches an empty arguments bundle, so the fragment needs no input to be built.
         */
        fun newInstance(): ProfileFragment {
            val fragment = ProfileFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
