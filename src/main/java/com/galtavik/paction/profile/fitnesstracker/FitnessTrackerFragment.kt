/*
 * Shows three switches that let the user connect one fitness data source at a time: Google Fit,
 * Fitbit or Garmin. Touching a checked switch asks the user to confirm a disconnect and, on
 * confirmation, tells the presenter to change the sync source to None. Touching an unchecked
 * switch either requests Google Fit permissions or asks the presenter for a web link to open for
 * Fitbit or Garmin. The switches are set only from presenter callbacks: onResume fetches the
 * user's current source and onSubSuccess mirrors it, while updateSyncSuccess applies a completed
 * change, and both then ask the activity to sync health data.
 */
package com.galtavik.paction.profile.fitnesstracker

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import com.galtavik.paction.BaseFragment
import com.galtavik.paction.HealthDataUtil
import com.galtavik.paction.MainActivity
import com.galtavik.paction.R
import com.galtavik.paction.Utils
import com.galtavik.paction.core.entities.User
import com.galtavik.paction.trackevent.TrackEventUtil
import com.galtavik.paction.utils.GoogleSignInUtils
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness

class FitnessTrackerFragment : BaseFragment(), FitnessTrackerContract.View {

    /**
     * String values compared against User.syncSource and passed to the presenter as the before and
     * after of a source change.
     */
    companion object {
        const val SOURCE_NONE = "None"
        const val SOURCE_GOOGLEFIT = "GoogleFit"
        const val SOURCE_FITBIT = "Fitbit"
        const val SOURCE_GARMIN = "Garmin"
        const val SOURCE_FITBIT_RENEW = "FitbitRenew"

        fun newInstance(): FitnessTrackerFragment {
            val fragment = FitnessTrackerFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        val FITNESS_TRACKER_FRAGMENT_TAG: String = FitnessTrackerFragment::class.java.name
    }

    /**
     * Request code that links the Google Fit permission request in askForPermission to its result
     * in onActivityResult.
     */
    private val GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 111

    /**
     * Set in onViewCreated, so the touch handlers and onResume depend on the view having been
     * created first.
     */
    private lateinit var mPresenter: FitnessTrackerContract.Presenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_fitness_tracker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPresenter = FitnessTrackerPresenter(this)
        initView()
    }

    private fun initView() {
        setupToolbar()
        // Every touch is consumed so the switches only change state through the sync result
        requireView().findViewById<Switch>(R.id.switch_google).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(switchView: View, event: MotionEvent): Boolean {
                // Acting only on ACTION_DOWN means one tap triggers one handler call, not one call
                // per move or release event.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    handleClickGoogleFit()
                }
                return true
            }
        })

        requireView().findViewById<Switch>(R.id.switch_fitbit).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(switchView: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    handleClickFitbit()
                }
                return true
            }
        })

        requireView().findViewById<Switch>(R.id.switch_garmin).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(switchView: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    handleClickGarmin()
                }
                return true
            }
        })
        // The navigation bar is switched on for this screen when the fragment is attached to an
        // activity.
        if (activity != null) {
            (activity as MainActivity).activateNavBar(true)
        }
    }

    /**
     * The switch's checked state decides the direction. Checked means Google Fit is the current
     * source, so a confirmed tap changes the source from GoogleFit to None and signs out of the
     * Google client. Unchecked means connect: this happens at once if
     * HealthDataUtil.isGoogleFitGranted returns true, and otherwise goes through the permission
     * flow.
     */
    private fun handleClickGoogleFit() {
        val switch: Switch = requireView().findViewById(R.id.switch_google)
        if (switch.isChecked) {
            AlertDialog.Builder(context!!, R.style.alertDialog)
                    .setTitle(resources.getString(R.string.disconnect_google_fit))
                    .setMessage(resources.getString(R.string.disconnect_des))
                    .setCancelable(true)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.yes)) { _, _ ->
                        mPresenter.updateSync(SOURCE_GOOGLEFIT, SOURCE_NONE)
                        context?.let { GoogleSignInUtils.signOutOfClient(it) }
                    }
                    .show()
        } else {
            if (HealthDataUtil.isGoogleFitGranted()) {
                TrackEventUtil.getInstance().sendEvent("HealthData")
                mPresenter.updateSync(SOURCE_NONE, SOURCE_GOOGLEFIT)
            } else {
                // Connection then continues in onActivityResult once the user grants access.
                askForPermission()
            }
        }
    }

    /**
     * Disconnecting Garmin works the same way as Google Fit, but connecting goes through the
     * presenter's goToGarminWeb, whose link arrives in onUrlSuccess and is opened in the browser;
     * the switch itself is not changed here.
     */
    private fun handleClickGarmin() {
        val switch: Switch = requireView().findViewById(R.id.switch_garmin)
        if (switch.isChecked) {
            AlertDialog.Builder(context!!, R.style.alertDialog)
                    .setTitle(resources.getString(R.string.disconnect_garmin))
                    .setMessage(resources.getString(R.string.disconnect_des))
                    .setCancelable(true)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.yes)) { _, _ ->
                        mPresenter.updateSync(SOURCE_GARMIN, SOURCE_NONE)
                    }
                    .show()
        } else {
            mPresenter.goToGarminWeb()
        }
    }

    /**
     * Follows the same pattern as Garmin, with goToFitbitWeb supplying the link to open.
     */
    private fun handleClickFitbit() {
        val switch: Switch = requireView().findViewById(R.id.switch_fitbit)
        if (switch.isChecked) {
            AlertDialog.Builder(context!!, R.style.alertDialog)
                    .setTitle(resources.getString(R.string.disconnect_fitbit))
                    .setMessage(resources.getString(R.string.disconnect_des))
                    .setCancelable(true)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.yes)) { _, _ ->
                        mPresenter.updateSync(SOURCE_FITBIT, SOURCE_NONE)
                    }
                    .show()
        } else {
            mPresenter.goToFitbitWeb()
        }
    }

    /**
     * Requires the host to be a MainActivity so the toolbar can be shown and titled.
     */
    private fun setupToolbar() {
        (activity as MainActivity).updateToolbarVisibility(true)
        (activity as MainActivity).setToolbarTitle(resources.getString(R.string.manage_fitness_tracker))
    }

    /**
     * The source is read again on each resume, so coming back from the browser or the permission
     * screen refreshes the switches.
     */
    override fun onResume() {
        super.onResume()
        mPresenter.getUserSub()
    }

    /**
     * Enabling only the active source's switch keeps one tracker connected at a time; for example,
     * syncSource Fitbit leaves only the Fitbit switch usable and checked. With None all three
     * switches are enabled and their checked states are left as they were. A syncSource matching
     * none of the four names changes nothing. A null user or a detached fragment skips the switch
     * update, but the health sync is still requested.
     */
    override fun onSubSuccess(value: User?) {
        if (value != null && isAdded && activity != null) {
            when (value.syncSource) {
                SOURCE_NONE -> {
                    requireView().findViewById<Switch>(R.id.switch_google)?.isEnabled = true
                    requireView().findViewById<Switch>(R.id.switch_fitbit)?.isEnabled = true
                    requireView().findViewById<Switch>(R.id.switch_garmin)?.isEnabled = true
                }
                SOURCE_GOOGLEFIT -> {
                    requireView().findViewById<Switch>(R.id.switch_google)?.isEnabled = true
                    requireView().findViewById<Switch>(R.id.switch_fitbit)?.isEnabled = false
                    requireView().findViewById<Switch>(R.id.switch_garmin)?.isEnabled = false
                    requireView().findViewById<Switch>(R.id.switch_google)?.isChecked = true
                }
                SOURCE_FITBIT -> {
                    requireView().findViewById<Switch>(R.id.switch_google)?.isEnabled = false
                    requireView().findViewById<Switch>(R.id.switch_fitbit)?.isEnabled = true
                    requireView().findViewById<Switch>(R.id.switch_garmin)?.isEnabled = false

                    requireView().findViewById<Switch>(R.id.switch_fitbit)?.isChecked = true
                }
                SOURCE_GARMIN -> {
                    requireView().findViewById<Switch>(R.id.switch_google)?.isEnabled = false
                    requireView().findViewById<Switch>(R.id.switch_fitbit)?.isEnabled = false
                    requireView().findViewById<Switch>(R.id.switch_garmin)?.isEnabled = true

                    requireView().findViewById<Switch>(R.id.switch_garmin)?.isChecked = true
                }
            }
        }

        (activity as? MainActivity)?.syncHealthData()
    }

    override fun updateSyncSuccess(before: String, after: String) {
        // The reply can arrive after the screen has gone (e.g. the device turned); with no view
        // there is nothing to update, and onResume reads the source afresh on return.
        if (view == null) return
        // The before value is tested first: any change away from a source re-enables all three
        // switches and unchecks that source's switch. The after value matters only when nothing
        // was connected before, and then only GoogleFit is handled, which checks its switch and
        // disables the others. For example, a change from None to GoogleFit made by
        // onActivityResult takes the last branch.
        if (TextUtils.equals(before, SOURCE_FITBIT)) { //was fitbit
            requireView().findViewById<Switch>(R.id.switch_google).isEnabled = true
            requireView().findViewById<Switch>(R.id.switch_fitbit).isEnabled = true
            requireView().findViewById<Switch>(R.id.switch_garmin).isEnabled = true

            requireView().findViewById<Switch>(R.id.switch_fitbit).isChecked = false
        } else if (TextUtils.equals(before, SOURCE_GARMIN)) { //was garmin
            requireView().findViewById<Switch>(R.id.switch_google).isEnabled = true
            requireView().findViewById<Switch>(R.id.switch_fitbit).isEnabled = true
            requireView().findViewById<Switch>(R.id.switch_garmin).isEnabled = true

            requireView().findViewById<Switch>(R.id.switch_garmin).isChecked = false
        } else if (TextUtils.equals(before, SOURCE_GOOGLEFIT)) {
            requireView().findViewById<Switch>(R.id.switch_google).isEnabled = true
            requireView().findViewById<Switch>(R.id.switch_fitbit).isEnabled = true
            requireView().findViewById<Switch>(R.id.switch_garmin).isEnabled = true

            requireView().findViewById<Switch>(R.id.switch_google).isChecked = false
        } else if (TextUtils.equals(after, SOURCE_GOOGLEFIT)) {
            requireView().findViewById<Switch>(R.id.switch_google).isEnabled = true
            requireView().findViewById<Switch>(R.id.switch_fitbit).isEnabled = false
            requireView().findViewById<Switch>(R.id.switch_garmin).isEnabled = false

            requireView().findViewById<Switch>(R.id.switch_google).isChecked = true
        }

        (activity as? MainActivity)?.syncHealthData()
    }

    override fun onUrlSuccess(url: String) {
        Utils.goToChrome(activity, url)
    }

    /**
     * Shows the exception's text with an empty title; a null exception is shown as the string
     * null.
     */
    override fun onFailure(exception: Exception?) {
        showDialog("", exception.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or denied permission request leaves the switch unchecked and sends no
        // update.
        if (requestCode == GOOGLE_FIT_PERMISSIONS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            TrackEventUtil.getInstance().sendEvent("HealthData")
            mPresenter.updateSync(SOURCE_NONE, SOURCE_GOOGLEFIT)
        }
    }

    /**
     * Asks for read access to activity, body, location and nutrition data for the last signed-in
     * Google account; the result comes back to onActivityResult with the request code above.
     */
    private fun askForPermission() {
        GoogleSignIn.requestPermissions(
            this,
            GOOGLE_FIT_PERMISSIONS_REQUEST_CODE,
            GoogleSignIn.getLastSignedInAccount(context),
            Fitness.SCOPE_ACTIVITY_READ,
            Fitness.SCOPE_BODY_READ,
            Fitness.SCOPE_LOCATION_READ,
            Fitness.SCOPE_NUTRITION_READ)
    }
}
