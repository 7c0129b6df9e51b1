/*
 * Loads profile data and deactivates the current user. refreshUserInfo resolves the current user
 * through UserService, fetches that user's onboarding answers by id and stores them in
 * ProfileUtils; every branch ends in exactly one fetchFinished call on the presenter.
 * deactivateUser resolves the user the same way, then setUserDisabled sends a disabled flag and
 * reports onUserDeactivated or onDeactivateFailed.
 */
package com.galtavik.paction.profile

import com.galtavik.paction.core.entities.User
import com.galtavik.paction.core.services.CallbackResult
import com.galtavik.paction.core.services.PActionAPI
import com.galtavik.paction.core.services.RetrofitUtil
import com.galtavik.paction.core.services.UserService
import com.galtavik.paction.dataModel.BoardingQAModel

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileRepo(val mPresenter: ProfileContract.Presenter) {
    private val pactionAPI : PActionAPI = RetrofitUtil.getInstance().create(PActionAPI::class.java)
    private val JSON = MediaType.parse("application/json; charset=utf-8")

    fun refreshUserInfo() {
        UserService.getInstance().getCurrentUser(object: CallbackResult<User> {
            override fun onSuccess(value: User?) {
                if (value != null) {
                    // The presenter's fetchFinished then comes from getOnboardQA's callbacks, not
                    // from here.
                    getOnboardQA(value.id)
                } else {
                    mPresenter.fetchFinished()
                }
            }

            override fun onFailure(e: Exception?) {
                mPresenter.fetchFinished()
            }

        })
    }

    private fun getOnboardQA(userId: Int) {
         pactionAPI.getBoardingQa(userId).enqueue(object : Callback<List<BoardingQAModel>> {
            override fun onResponse(call: Call<List<BoardingQAModel>>?, response: Response<List<BoardingQAModel>>?) {
                if (response != null && response.isSuccessful && response.body() != null) {
                    // Each returned answer is marked answered because ProfileUtils.setBoardingQA
                    // ignores entries that are not, so without this step none would be applied.
                    for (ans in response.body()!!) {
                        ans.isAnswered = true
                    }
                    ProfileUtils.setBoardingQA(response.body()!!)
                }
                // Called after a success and after an unsuccessful or empty response alike; in
                // those cases the stored profile model keeps its previous values.
                mPresenter.fetchFinished()
            }

            override fun onFailure(call: Call<List<BoardingQAModel>>?, t: Throwable?) {
                mPresenter.fetchFinished()
            }
        })
    }

    /**
     * Only a found user triggers the disable request. A null user or lookup failure is reported
     * as a failed deactivation.
     */
    fun deactivateUser() {
        UserService.getInstance().getCurrentUser(object: CallbackResult<User> {
            override fun onSuccess(value: User?) {
                if (value != null) {
                    setUserDisabled(value.id)
                } else {
                    mPresenter.onDeactivateFailed()
                }
            }

            override fun onFailure(e: Exception?) {
                mPresenter.onDeactivateFailed()
            }

        })

    }

    /**
     * Public, so it can also be called directly with an id, skipping the user lookup in
     * deactivateUser.
     */
    fun setUserDisabled(userId: Int) {

        // Produces the body {"disabled":true}.
        val disabledJson = JSONObject().put("disabled", true).toString()


        // The flag is sent through sendFCMToken for this user id with a JSON content type; the
        // result arrives only through the callback, not as a return value.
        pactionAPI.sendFCMToken(userId, RequestBody.create(JSON, disabledJson)).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                mPresenter.onDeactivateFailed()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Only a 200 counts as deactivated. Other codes fail like a network failure.
                if (response.isSuccessful && response.code() == 200 ) {
                    mPresenter.onUserDeactivated()
                } else {
                    mPresenter.onDeactivateFailed()
                }
            }
        })
    }
}
