/*
 * Does the fitness-tracker network work and reports each outcome to the presenter through
 * asynchronous callbacks. getUserSub calls UserService.getUserBySub directly. The other public
 * methods first fetch the current user through UserService, then make a Retrofit call keyed by
 * that user's id: either an authorization URL request for Garmin or Fitbit, or a user update that
 * carries the new sync source. Successes go to onSubSuccess, onUrlSuccess or updateSyncSuccess,
 * and failures go to onFailure. The only state kept is a Gson instance and the latest update call.
 */
package com.galtavik.paction.profile.fitnesstracker

import com.galtavik.paction.core.entities.User
import com.galtavik.paction.core.services.CallbackResult
import com.galtavik.paction.core.services.PActionAPI
import com.galtavik.paction.core.services.RetrofitUtil
import com.galtavik.paction.core.services.UserService
import com.galtavik.paction.dataModel.UpdateUserModel
import com.galtavik.paction.dataModel.UrlModel
import com.google.gson.Gson

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FitnessTrackerRepo(val mPresenter: FitnessTrackerPresenter) {

    private val mGson = Gson()
    /**
     * Set by updateUser to its latest call; each new update replaces the previous reference.
     */
    private var mCall: Call<ResponseBody>? = null

    /**
     * Unlike the other entry points, this does not look up the current user first. Its result,
     * which may be null, goes to onSubSuccess unchanged.
     */
    fun getUserSub() {
        UserService.getInstance().getUserBySub(object : CallbackResult<User> {
            override fun onSuccess(value: User?) {
                mPresenter.onSubSuccess(value)
            }

            override fun onFailure(e: java.lang.Exception?) {
                mPresenter.onFailure(e)
            }
        })
    }

    /**
     * The current user is fetched first because the authorization URL request needs the user's id.
     * A null user requests no URL and is reported as a failure.
     */
    fun goToGarminWeb() {
        UserService.getInstance().getCurrentUser(object : CallbackResult<User> {
            override fun onSuccess(value: User?) {
                value?.let { getGarminUrl(value.id)  } ?: mPresenter.onFailure(Exception("No user for this sign-in"))
            }

            override fun onFailure(e: java.lang.Exception?) {
                mPresenter.onFailure(e)
            }
        })
    }

    /**
     * Same two-step flow as goToGarminWeb, ending in the Fitbit authorization URL request.
     */
    fun goToFitbitWeb() {
        UserService.getInstance().getCurrentUser(object : CallbackResult<User> {
            override fun onSuccess(value: User?) {
                value?.let { getFitbitUrl(value.id)  } ?: mPresenter.onFailure(Exception("No user for this sign-in"))
            }

            override fun onFailure(e: java.lang.Exception?) {
                mPresenter.onFailure(e)
            }
        })
    }

    /**
     * Asks the API for the Garmin authorization URL for the given user id, passing the fixed
     * "profile" argument. On a successful HTTP status, the body's url goes to onUrlSuccess;
     * otherwise the error body text becomes the exception message.
     */
    private fun getGarminUrl(id: Int) {
        RetrofitUtil.getInstance()
            .create(PActionAPI::class.java)
            .getGarminAuthURL(id, "profile")
            .enqueue(object : Callback<UrlModel?> {
                override fun onResponse(call: Call<UrlModel?>?, response: Response<UrlModel?>?) {
                    if (response != null && response.isSuccessful) {
                        val url = response.body()!!.url

                        mPresenter.onUrlSuccess(url)
                    } else {
                        // If the response or its error body is null, the exception is built with a
                        // null message.
                        mPresenter.onFailure(Exception(response?.errorBody()?.string()))
                    }
                }

                override fun onFailure(call: Call<UrlModel?>?, t: Throwable?) {
                    // Transport-level failures arrive as a Throwable and are wrapped, so the
                    // presenter only ever receives an Exception.
                    mPresenter.onFailure(Exception(t))
                }
            })
    }

    /**
     * Mirrors getGarminUrl, but calls the Fitbit endpoint.
     */
    private fun getFitbitUrl(id: Int) {
        RetrofitUtil.getInstance()
            .create(PActionAPI::class.java)
            .getFitbitAuthURL(id, "profile")
            .enqueue(object : Callback<UrlModel?> {
                override fun onResponse(call: Call<UrlModel?>?, response: Response<UrlModel?>?) {
                    if (response != null && response.isSuccessful) {
                        val url = response.body()!!.url

                        mPresenter.onUrlSuccess(url)
                    } else {
                        mPresenter.onFailure(Exception(response?.errorBody()?.string()))
                    }
                }

                override fun onFailure(call: Call<UrlModel?>?, t: Throwable?) {
                    mPresenter.onFailure(Exception(t))
                }
            })
    }

    /**
     * Only after is sent to the server. before is carried through the callbacks, so on success the
     * view receives both the previous and the new source.
     */
    fun updateSync(before: String, after: String) {
        UserService.getInstance().getCurrentUser(object : CallbackResult<User> {
            override fun onSuccess(value: User?) {
                value?.let { updateUser(value.id, before, after) } ?: mPresenter.onFailure(Exception("No user for this sign-in"))
            }

            override fun onFailure(e: java.lang.Exception?) {
                mPresenter.onFailure(e)
            }
        })
    }

    /**
     * Builds an UpdateUserModel and sets only its syncSource. It then serializes the model with
     * Gson and sends it as a UTF-8 JSON body for the given user id.
     */
    private fun updateUser(id: Int, before: String, after: String) {
        val request = UpdateUserModel()
        request.syncSource = after
        mCall = RetrofitUtil.getInstance()
                .create(PActionAPI::class.java)
                .updateUser(id, RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    mGson.toJson(request)))

        mCall?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                if (response != null && response.isSuccessful) {
                    // Success depends only on the HTTP status; the response body is never read.
                    mPresenter.updateSyncSuccess(before, after)
                } else {
                    mPresenter.onFailure(Exception(response?.errorBody()?.string()))
                }
            }

            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                mPresenter.onFailure(Exception(t))
            }
        })
    }
}
