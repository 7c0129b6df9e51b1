/*
 * Drives the onboarding flow: it supplies the gender and age choices, submits the profile answers
 * and first name, and starts tracker connections. On creation it loads the current user
 * asynchronously, and the user's id and email feed the submit, tracker-URL and sync-source
 * requests. onSubmit starts two repository updates at once; their callbacks, qaUpdated and
 * userUpdated, each bump a shared counter, and the view moves to page 2 only after both succeed.
 * Fitbit and Garmin fetch an auth URL that the view opens in a browser, Google Fit is handed to
 * the view, and updateUser stores the sync source before moving to page 3.
 */
package com.galtavik.paction.boarding

import android.content.Context
import com.galtavik.paction.R
import com.galtavik.paction.analytics.AnalyticsHelper
import com.galtavik.paction.core.entities.User
import com.galtavik.paction.core.services.CallbackResult
import com.galtavik.paction.core.services.PActionAPI
import com.galtavik.paction.core.services.RetrofitUtil
import com.galtavik.paction.core.services.UserService
import com.galtavik.paction.dataModel.BoardingQAModel
import com.galtavik.paction.dataModel.UpdateUserModel
import com.galtavik.paction.dataModel.UpdatedUser
import com.galtavik.paction.dataModel.UrlModel
import com.galtavik.paction.profile.ProfileContract
import com.galtavik.paction.profile.editProfile.EditProfileRepo
import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

class BoardingFlowPresenter(val view: BoardingFlowContract.View) : BoardingFlowContract.Presenter, ProfileContract.EditProfileCallback{

    /**
     * Sent as the second argument to both the Fitbit and the Garmin auth-URL requests.
     */
    private val onboardignKey = "onboarding"
    private val JSON = "application/json; charset=utf-8"
    /**
     * The repository reports results back through this presenter's qaUpdated and userUpdated.
     */
    private var mRepo = EditProfileRepo(this)
    /**
     * Holds the most recent sync-source request started by updateUser.
     */
    private var mCall: Call<ResponseBody>? = null
    private val mGson = Gson()
    /**
     * Counts the successful updates for the current submit; onSubmit resets it and tryNavigate
     * compares it against 2.
     */
    private var submitTaskCount = 0
    /**
     * Stays null until getUser's callback returns a non-null user, and it also stays null after a
     * failed lookup.
     */
    private var user: User? = null


    init {
        getUser()
    }

    override fun getGenderData(context: Context): Array<String> {
        return arrayOf(
            context.getString(R.string.male),
            context.getString(R.string.female),
            context.getString(R.string.gender_diverse),
            context.getString(R.string.prefer_not)
        )
    }

    /**
     * The range includes both ends, so 16 and 18 give "16", "17", "18"; if minAge is greater than
     * maxAge the list is empty.
     */
    override fun getAgeData(minAge: Int, maxAge: Int): List<String> {
        val ages = arrayListOf<String>()
        (minAge..maxAge).forEach {
            ages.add(it.toString())
        }

        return ages
    }

    override fun onSubmit(userInput: UserInputModel){
        // Resetting here keeps successes from an earlier submit from triggering navigation early;
        // both updates then run without waiting on each other, in any completion order.
        submitTaskCount = 0
        mRepo.updateQa(prepareData(userInput))
        // If the user hasn't loaded yet, an empty string is sent as the email.
        mRepo.updateUser(UpdatedUser(userInput.firstName, this.user?.email ?: ""))
    }

    /**
     * Builds four entries in a fixed order, each flagged true; the numeric activity level and age
     * are sent as text.
     */
    fun prepareData(userInput: UserInputModel): List<BoardingQAModel> {
        val updateQaList = ArrayList<BoardingQAModel>()

        updateQaList.add(BoardingQAModel("activityLevel", userInput.activityLevel.toString(), true))
        updateQaList.add(BoardingQAModel("gender", userInput.gender, true))
        updateQaList.add(BoardingQAModel("age", userInput.age.toString(), true))
        updateQaList.add(BoardingQAModel("postalCode", userInput.postalCode, true))

        return updateQaList

    }

    // Connector codes: 1 = Google Fit, 2 = Fitbit, 3 = Garmin, anything else = skip
    override fun onConnectorConnect(connectorCode: Int) {
        // The code is matched against BoardingFlowActivity's constants; any unmatched code is
        // reported as a "remind me later" click and opens the skip dialog.
        when(connectorCode) {
            BoardingFlowActivity.CONNECT_FIT_BIT -> {
                AnalyticsHelper.reportClick("fitbit")
                getFitbitUrl()
            }
            BoardingFlowActivity.CONNECT_GAMIN -> {
                AnalyticsHelper.reportClick("garmin")
                getGarminUrl()
            }

            BoardingFlowActivity.CONNECT_GOOGLE_FIT ->{
                AnalyticsHelper.reportClick("google_fit")
                view.connectGoogleFit()
            }
            else -> {
                AnalyticsHelper.reportClick("remind_me_later_tracker")
                view.showSkipDialog()
            }
        }

    }

    /**
     * A success adds one to the shared counter; a failure forwards the error and leaves the
     * counter alone, so this submit never reaches 2.
     */
    override fun qaUpdated(error: Exception?) {
        if(error == null) {
            submitTaskCount ++
            tryNavigate()
        } else {
            view.onFailure(error)
        }
    }

    /**
     * Mirrors qaUpdated for the name/email update; it shares the same counter, so navigation waits
     * for whichever finishes second.
     */
    override fun userUpdated(error: Exception?) {
        if(error == null) {
            submitTaskCount ++
            tryNavigate()
        } else {
            view.onFailure(error)
        }
    }

    // Navigates once both the QA update and the user update have succeeded
    private fun tryNavigate() {
        if(submitTaskCount >= 2) {
            view.navPage(2)
        }
    }

    /**
     * If the user isn't loaded yet, this returns without feedback while getUserId triggers a
     * reload, so the tap has to be repeated.
     */
    private fun getFitbitUrl() {
        val id = getUserId()
        if (id < 0) {
            return
        }

        val mAPI = RetrofitUtil.getInstance().create(PActionAPI::class.java)
        mAPI.getFitbitAuthURL(id, onboardignKey).enqueue(object : retrofit2.Callback<UrlModel> {
            override fun onFailure(call: Call<UrlModel>?, t: Throwable?) {
                view.onFailure(t.toString())
            }

            override fun onResponse(call: Call<UrlModel>?, data: Response<UrlModel>?) {
                if (data != null && data.isSuccessful) {
                    view.goToChrome(data.body().url)
                } else {
                    // Passes the server's error body text, or null when no response object
                    // arrived.
                    view.onFailure(data?.errorBody()?.string())
                }
            }
        })
    }
    /**
     * Same flow as getFitbitUrl, but it calls the Garmin auth endpoint.
     */
    private fun getGarminUrl() {
        val id = getUserId()
        if(id < 0) {
            return
        }

        val mAPI = RetrofitUtil.getInstance().create(PActionAPI::class.java)
        mAPI.getGarminAuthURL(id, onboardignKey).enqueue(object : retrofit2.Callback<UrlModel> {
            override fun onFailure(call: Call<UrlModel>?, t: Throwable?) {
                view.onFailure(t.toString())
            }

            override fun onResponse(call: Call<UrlModel>?, data: Response<UrlModel>?) {
                if (data != null && data.isSuccessful) {
                    view.goToChrome(data.body().url)
                } else {
                    view.onFailure(data?.errorBody()?.string())
                }
            }
        })
    }

    /**
     * Sends a JSON body in which only syncSource is set; success moves the view to page 3, and any
     * failure shows the generic retry message.
     */
    override fun updateUser(context: Context, source: String) {
        val id = getUserId()
        if(id < 0) {
            return
        }

        val model = UpdateUserModel()
        model.syncSource = source

        val mAPI = RetrofitUtil.getInstance().create(PActionAPI::class.java)
        mCall = mAPI.updateUser(id,
            RequestBody.create(
                MediaType.parse(JSON),
                mGson.toJson(model)))


        mCall?.enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                view.onFailure(context.getString(R.string.please_try_again))
            }

            override fun onResponse(call: Call<ResponseBody>?, data: Response<ResponseBody>?) {
                if(data != null && data.isSuccessful) {
                    view.navPage(3)
                } else {
                    view.onFailure(context.getString(R.string.please_try_again))
                }
            }
        })
    }

    /**
     * Only a non-null result replaces the stored user; the view then shows its first name, or an
     * empty string when that name is missing.
     */
    private fun getUser() {
        UserService.getInstance().getUserBySub(object: CallbackResult<User?>{
            override fun onSuccess(result: User?) {
                if(result != null) {
                    user = result
                    this@BoardingFlowPresenter.view.updateUserName(user?.firstName?:"")
                }
            }

            override fun onFailure(error: Exception?) {
                this@BoardingFlowPresenter.view.onFailure(error)
            }
        })
    }

    // Returns -1 and requests the user again when it hasn't been loaded yet
    private fun getUserId(): Int{
        user?.let {
            return it.id
        }
        getUser()
        return -1
    }

}
