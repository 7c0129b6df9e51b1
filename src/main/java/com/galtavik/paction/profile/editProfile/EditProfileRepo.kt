/*
 * Sends profile edits and onboarding answers to the server for the profile presenter. On creation
 * it loads the current user to get the id that both update calls pass to the API. Each update
 * serializes its argument to JSON with Gson and enqueues a Retrofit call. It then reports the
 * outcome through the presenter's userUpdated or qaUpdated callback, with no argument on success
 * and an Exception otherwise.
 */
package com.galtavik.paction.profile.editProfile

import com.galtavik.paction.core.entities.User
import com.galtavik.paction.core.services.CallbackResult
import com.galtavik.paction.core.services.PActionAPI
import com.galtavik.paction.core.services.RetrofitUtil
import com.galtavik.paction.core.services.UserService
import com.galtavik.paction.dataModel.BoardingQAModel
import com.galtavik.paction.dataModel.UpdatedUser
import com.galtavik.paction.profile.ProfileContract
import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditProfileRepo(val mPresenter : ProfileContract.EditProfileCallback) {

    /**
     * Media type set on each body that createRequestBody builds, so the body is sent as UTF-8
     * JSON.
     */
    private val JSON =  MediaType.parse("application/json; charset=utf-8")
    /**
     * Stays 0 until getUser's callback sets it, so updateUser and updateQa send 0 as the id if
     * called before then.
     */
    private var userId : Int = 0

    init {
        getUser()
    }

    private fun getUser() {
        UserService.getInstance().getCurrentUser(object : CallbackResult<User> {

            override fun onSuccess(value: User?) {
                value?.let {
                    userId = it.id
                }
            }

            // A failed lookup is ignored and leaves userId at its previous value.
            override fun onFailure(e: Exception?) {
            }
        })
    }

    fun updateUser(user: UpdatedUser) {
        val service = RetrofitUtil.getInstance().create(PActionAPI::class.java)
        val call = service.sendFCMToken(userId, createRequestBody(user))
        call.enqueue(object : Callback<ResponseBody> {

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    mPresenter.userUpdated()
                } else {
                    // A reply outside the 2xx range becomes an Exception carrying the HTTP status
                    // message.
                    mPresenter.userUpdated(Exception(response.message()))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                mPresenter.userUpdated(Exception(t))
            }

        })
    }

    fun updateQa(list: List<BoardingQAModel>) {
        val service = RetrofitUtil.getInstance().create(PActionAPI::class.java)
        val call = service.sendBoardingQuestions(userId, createRequestBody(list))
        call.enqueue(object : Callback<ResponseBody> {

            override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    mPresenter.qaUpdated()
                } else {
                    mPresenter.qaUpdated(Exception(response.message()))
                }
            }

            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                mPresenter.qaUpdated(Exception(t))
            }

        })
    }

    /**
     * Both updates use this, serializing whatever object or list they are given with Gson.
     */
    private fun createRequestBody(obj: Any): RequestBody {
        return RequestBody.create(JSON, Gson().toJson(obj))
    }
}
