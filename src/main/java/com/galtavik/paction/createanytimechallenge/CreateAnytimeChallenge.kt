/*
 * Shows a screen where the user picks one "anytime" challenge and a start date, then asks the
 * presenter to create it for the group passed in the fragment arguments. Tapping a row runs
 * onItemClick, which stores challengeid and the shared challengeType. The date picker fills
 * launchAt. The create button checks its inputs and only then calls the presenter and shows a
 * spinner. On success the group is reloaded by user id, and onGroupDetailsLoaded publishes it to
 * MainActivity and replaces this screen with TeamMessagePrechallenge; on failure the spinner is
 * hidden and an error dialog is shown.
 */
package com.galtavik.paction.createanytimechallenge

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galtavik.paction.BaseFragment
import com.galtavik.paction.MainActivity
import com.galtavik.paction.R
import com.galtavik.paction.Utils
import com.galtavik.paction.analytics.AnalyticsHelper
import com.galtavik.paction.badges.BadgesUtil
import com.galtavik.paction.comingsoon.TeamMessagePrechallenge
import com.galtavik.paction.core.services.UserService
import com.galtavik.paction.dataModel.AnytimeChallengeBody
import com.galtavik.paction.dataModel.AnytimeChallenges
import com.galtavik.paction.dataModel.Challenges
import com.galtavik.paction.dataModel.GroupModel
import com.galtavik.paction.dataModel.GroupModelWithChallengeArray
import com.galtavik.paction.dataModel.MobileAppLogger
import com.galtavik.paction.groups.ChallengeService
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CreateAnytimeChallenge : BaseFragment(), OnChallengeNameClickListener, CreateAnytimeChallengeContract.View {
    /**
     * Text shown in the date field: two-digit day, full month name in the device locale and
     * four-digit year.
     */
    private val formatDate = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())
    /**
     * Year-month-day pattern used only to build launchAt for the request.
     */
    private val formatDateForSelection = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    /**
     * Row view currently drawn as selected, or null when nothing is selected; onItemClick uses it
     * to reset the previous row's radio icon.
     */
    private var lastView: View? = null
    private lateinit var createAnytimeChallengePresenter: CreateAnytimeChallengeContract.Presenter
    private var anytimeChallengeObject: List<Challenges>? = null
    private var customerid: String? = null
    private var challengeid: String? = null
    private var groupid: String? = null
    /**
     * Start date sent to the server; it stays null until a date is picked, and while null the
     * create button only reveals the calendar error.
     */
    private var launchAt: String? = null
    /**
     * Read from the arguments in onViewCreated and replaced with the reloaded group in
     * onGroupDetailsLoaded.
     */
    private lateinit var groupObject: GroupModel
    private var appUserId: String? = ""


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            : View? {
        return inflater.inflate(R.layout.fragment_create_anytime_challenge,
                container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableNavBar()
        (activity as MainActivity).updateToolbarVisibility(true)
        MainActivity.mBottomNavigatorView?.visibility = View.VISIBLE

        // Callers must put a GroupModel under "groupObject"; if it is absent, the !! throws a
        // NullPointerException when the view is created.
        groupObject = arguments?.getParcelable<GroupModel>("groupObject")!!

        createAnytimeChallengePresenter = CreateAnytimeChallengePresenter(this)

        view.findViewById<EditText>(R.id.chooseStartDate).setOnClickListener {
            chooseChallengeDate()
        }
        view.findViewById<ImageView>(R.id.calendar_icon).setOnClickListener {
            chooseChallengeDate()
        }

        // Must run after inflation, because getChallengeDetailsOnType reads the list through
        // view!!.
        getChallengeDetailsOnType()

        view.findViewById<Button>(R.id.btn_create_challenge_now).setOnClickListener {
            onClickOfCreateChallenge()
        }

        if (BadgesUtil.isFrench()) {
            view?.findViewById<ImageView>(R.id.commonBannerImage)?.setImageResource(R.drawable.create_team_challenge_header_fre)
            view?.findViewById<ImageView>(R.id.commonBannerImage)?.contentDescription = getString(R.string.createChallengeBanner)
        } else {
            view?.findViewById<ImageView>(R.id.commonBannerImage)?.setImageResource(R.drawable.create_team_challenge_header_eng)
            view?.findViewById<ImageView>(R.id.commonBannerImage)?.contentDescription = getString(R.string.createChallengeBanner)
        }
        val textheading = view.findViewById<RelativeLayout>(R.id.RL_text_heading_common_fragment)
        textheading.visibility = View.GONE

    }

    private fun getChallengeDetailsOnType() {
        val challengesObject = ChallengeService.allChallenges
        // Keeps only challenges whose cadence is exactly "anytime"; if allChallenges is null, the
        // list and the adapter stay null and no rows appear.
        anytimeChallengeObject = challengesObject?.filter { it.challenge_cadence == "anytime" }
        val challengeList = view!!.findViewById<RecyclerView>(R.id.anytime_challenges)
        challengeList.layoutManager = LinearLayoutManager(challengeList.context)
        // Passing this as the listener routes each row tap to onItemClick.
        challengeList.adapter = anytimeChallengeObject?.let {
            CreateAnytimeChallengeAdapter(
                    it, this)
        }
    }

    fun enableNavBar() {
        // To avoid null object, check whether fragment attached to activity or not.
        if (activity != null && isAdded)
            (activity as MainActivity?)?.activateNavBar(true)
    }

    private fun chooseChallengeDate() {
        val mCalendar = Calendar.getInstance()
        val mYear = mCalendar.get(Calendar.YEAR)
        val mMonth = mCalendar.get(Calendar.MONTH)
        val mDay = mCalendar.get(Calendar.DAY_OF_MONTH)
        context?.let {
            DatePickerDialog(it, DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                val mCal = Calendar.getInstance()
                mCal.set(Calendar.YEAR, year)
                mCal.set(Calendar.MONTH, monthOfYear)
                mCal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                val currentMonthName = formatDate.format(mCal.time)
                val currentMonthNameForSelection = formatDateForSelection.format(mCal.time)
                // Appends midnight at offset zero to the picked day, whatever the device time
                // zone.
                launchAt = "${currentMonthNameForSelection}T00:00:00+00:00"
                view?.findViewById<EditText>(R.id.chooseStartDate)?.setText(currentMonthName)
                Utils.mobileAppLogger(MobileAppLogger("DateIssue: Challenge Start Date (Create Challenge Date Picker) - $currentMonthName, Challenge Start Date for selection - $currentMonthNameForSelection "))
            }, mYear, mMonth, mDay).apply {
                // minDate is now plus one day, so today and earlier days are disabled and tomorrow
                // is the earliest choice.
                val newCalendar = Calendar.getInstance()
                newCalendar.add(Calendar.DAY_OF_YEAR, 1)
                datePicker.minDate = newCalendar.timeInMillis
            }.show()

        }
    }

    fun showErrorMessage() {
        // Reveals the calendar error; nothing in this fragment hides it again after a date is
        // picked.
        view!!.findViewById<TextView>(R.id.calendar_error).visibility = View.VISIBLE
    }

    //method to show error message while click on create challenge button without selecting challenge type
    private fun showDialogForCreateChallengeError() {
        // To avoid null object, check whether fragment attached to activity or not.
        if (activity != null && isAdded) {
            val builder = AlertDialog.Builder(context!!)
            val alertDialog: AlertDialog

            builder.setMessage(R.string.selectAChallenge)

            // A null listener lets the negative button simply close the dialog.
            builder.setNegativeButton(R.string.cancelLeave, null)

            builder.setPositiveButton(R.string.goBack, null)

            alertDialog = builder.create()
            alertDialog.show()
            // Keep the button labels in their original case
            val btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            btnPositive.isAllCaps = false
            val btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            btnNegative.isAllCaps = false
            // Set after show(), so it replaces the default close behaviour: it pops the back stack
            // immediately, which leaves this screen, and then dismisses.
            btnPositive.setOnClickListener {
                fragmentManager?.popBackStackImmediate()
                alertDialog.dismiss()
            }
        }
    }

    private fun onClickOfCreateChallenge() {
        // get customer id
        customerid = UserService.getInstance()?.pactionCoreCustomer?._uid
        appUserId = UserService.getInstance()?.user?.id?.toString()
        //Group id
        groupid = groupObject.id
        // The first failed check wins; for example, with no challenge and no date selected, only
        // the select-a-challenge dialog appears.
        if (customerid.isNullOrBlank()) {
            Utils.showErrorDialog(activity, activity?.getString(R.string.creationOfAnytimeChallengeFailed), "Customer id is null")
        } else if (groupid.isNullOrBlank()) {
            Utils.showErrorDialog(activity, activity?.getString(R.string.creationOfAnytimeChallengeFailed), "Group id is null")
        } else if (challengeid.isNullOrBlank()) {
            showDialogForCreateChallengeError()
        } else if (launchAt.isNullOrBlank()) {
            showErrorMessage()
        } else if (appUserId.isNullOrBlank()) {
            Utils.showErrorDialog(activity, activity?.getString(R.string.creationOfAnytimeChallengeFailed), "Invalid app user id")
        } else {
            val challengeBody = AnytimeChallengeBody(groupid, customerid, challengeid,
                    launchAt, appUserId)
            // Create challenge(Anytime)
            createAnytimeChallengePresenter.createChallenge(challengeBody)
            // The spinner is hidden again in onFailedCreationOfChallenge or onGroupDetailsLoaded.
            showSpinner()
            Utils.mobileAppLogger(MobileAppLogger("DateIssue: Challenge Start Date (Create Challenge) - $launchAt"))
        }
    }

    /**
     * Reports the creation of a new anytime challenge to analytics.
     * @param start_date
     * @param challenge_name
     * @param challenge_type
     */
    private fun anytimeCreateNewChallenge(start_date: String?, challenge_name: String?, challenge_type: String?) {
        // Bundle keys are the event parameter names reported under "challenge_create_new".
        val params = Bundle()
        params.putString("start_date", start_date)
        params.putString("challenge_name", challenge_name)
        params.putString("challenge_type", challenge_type)
        AnalyticsHelper.reportAnalytics("challenge_create_new", params)
    }


    /**
     * Toggles the single selection. Tap A: A is filled and lastView is A. Tap B: B is filled, A is
     * reset and lastView is B. Tap B again: B is filled, then reset because it is lastView, and
     * the selection is cleared.
     */
    override fun onItemClick(item: Challenges, position: Int, view: View) {
        view.findViewById<ImageView>(R.id.challengeRadioBtn).setImageDrawable(context?.let { ContextCompat.getDrawable(it, R.drawable.ic_radio_button_filled) })
        if (lastView != null) {
            lastView?.findViewById<ImageView>(R.id.challengeRadioBtn)?.setImageDrawable(context?.let { ContextCompat.getDrawable(it, R.drawable.ic_radio_btn_round) })
        }
        if (lastView == view) {
            lastView = null
            challengeid = null
            // challengeType lives in the companion object, so it is shared by every instance of
            // this fragment.
            challengeType = null
        } else {
            lastView = view
            challengeid = item.id
            challengeType = item.challenge_type
        }
    }

    override fun createdAnytimeChallenge(challengeObject: AnytimeChallenges) {
        // appUserId was set and checked in onClickOfCreateChallenge before the request, so it
        // still holds that value; the reloaded group arrives in onGroupDetailsLoaded.
        createAnytimeChallengePresenter.getGroupByUserId(appUserId?.toInt())
        // The analytics event uses the literal "anytime" as challenge_name and the type returned
        // by the server.
        anytimeCreateNewChallenge(launchAt, "anytime", challengeObject.challenge_type)
    }

    /**
     * Hides the spinner first, then shows the server's message under the failure title.
     */
    override fun onFailedCreationOfChallenge(errMsg: String?) {
        disappearSpinner()
        Utils.showErrorDialog(activity, activity?.getString(R.string.creationOfAnytimeChallengeFailed), errMsg)

    }

    override fun onGroupDetailsLoaded(groupObjectWithChallengeArray: GroupModelWithChallengeArray) {
        // Narrows the reloaded group to its current active challenge and stores it, with the full
        // group, in MainActivity's static fields.
        groupObject = ChallengeService.getCurrentActiveChallengeFromGroupObject(groupObjectWithChallengeArray)
        MainActivity.groupObjectGlobal = groupObject
        MainActivity.groupAnytimeChallengeObject = groupObjectWithChallengeArray
        val userPrechallenge = TeamMessagePrechallenge()
        val bundle = Bundle()
        bundle.putParcelable("groupObject", groupObject)
        userPrechallenge.arguments = bundle
        val fm = fragmentManager
        val fragmentTransaction = fm?.beginTransaction()
        // Remove previously added fragments if any before adding new one
        val prevFragment = fm?.findFragmentByTag(TeamMessagePrechallenge.TEAM_MESSAGE_PRECHALLENGE)
        if (prevFragment != null && fragmentTransaction != null)
            fragmentTransaction.remove(prevFragment).commit()
        // Navigation is skipped when the fragment is detached, but the spinner is hidden either
        // way.
        if (activity != null) {
            (activity as MainActivity).mNavigator.replaceForNoStackSaveNeeded(userPrechallenge, TeamMessagePrechallenge.TEAM_MESSAGE_PRECHALLENGE)
        }
        disappearSpinner()
    }

    companion object {
        /**
         * Fully qualified class name, usable as a fragment tag.
         */
        val CREATE_ANYTIME_CHALLENGE = CreateAnytimeChallenge::class.java.name
        var challengeType: String? = null

        /**
         * Returns the fragment with an empty argument bundle; the caller must still add
         * "groupObject" before the view is created.
         */
        fun newInstance(): CreateAnytimeChallenge {
            val args = Bundle()

            val fragment = CreateAnytimeChallenge()
            fragment.arguments = args
            return fragment
        }
    }
}
