/*
 * Loads the current user and, once the user is known, sends three independent Retrofit requests
 * for that user id: the badge list, a mark-as-viewed update and the achievements notification.
 * Results and failures go back through the presenter. Only the badge request is kept in mCall, so
 * cancelCall can stop only that one. The chain starts from the constructor, so building the repo
 * is enough to begin loading.
 */
package com.galtavik.paction.badges

import android.util.Log
import com.galtavik.paction.Utils
import com.galtavik.paction.core.entities.User
import com.galtavik.paction.core.services.CallbackResult
import com.galtavik.paction.core.services.PActionAPI
import com.galtavik.paction.core.services.RetrofitUtil
import com.galtavik.paction.core.services.UserService
import com.galtavik.paction.dataModel.BadgeModel
import com.galtavik.paction.dataModel.NotificationModel
import com.galtavik.paction.dataModel.ReadStatusModel
import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BadgesRepo(val mPresenter: BadgesContract.Presenter) : BadgesContract.Repo {

    /**
     * Holds the pending badge request; it stays null until the user has loaded.
     */
    private var mCall: Call<List<BadgeModel>>? = null
    private var mUser: User? = null
    private val mGson = Gson()

    init {
        // loading the user triggers the badge and notification requests
        getUser()
    }

    /* ---- https calls ---- */
    override fun cancelCall() {
        // Cancels only a call that was enqueued and not yet cancelled; a null mCall, before the
        // user loads, makes this a no-op.
        if (mCall != null && mCall!!.isExecuted && !mCall!!.isCanceled) {
            mCall!!.cancel()
        }
    }

    private fun getUser() {
        UserService.getInstance().getCurrentUser(object : CallbackResult<User> {
            override fun onSuccess(value: User?) {
                // A null user stops the chain and hides the spinner.
                if (value != null) {
                    mUser = value
                    getBadges(value.id)
                    setViewedBadges(value.id)
                    requestNotification()
                } else {
                    mPresenter.disappearSpinner()
                }
            }

            override fun onFailure(e: Exception) {
                Utils.reportExceptionOnFailure(e, "API_GET_USER")
                mPresenter.disappearSpinner()
            }
        })
    }

    private fun getBadges(id: Int) {
        val api = RetrofitUtil.getInstance().create(PActionAPI::class.java)

        mCall = api.getUserBadges(id)
        mCall?.enqueue(object : Callback<List<BadgeModel>> {
            override fun onResponse(call: Call<List<BadgeModel>>?, response: Response<List<BadgeModel>>?) {
                // A successful response with a body goes to onBadgesLoaded, and any other response
                // reports its error body and goes to onGetBadgesFailure. A transport failure only
                // goes through disappearSpinner, so the error dialog is not shown in that case.
                if (response != null && response.isSuccessful && response.body() != null) {
                    mPresenter.onBadgesLoaded(response.body()!!)
                } else if (response != null) {
                    Utils.reportErrorWithErrorBody(response.errorBody(), "API_GET_BADGES")
                    mPresenter.onGetBadgesFailure()
                }
            }

            override fun onFailure(call: Call<List<BadgeModel>>?, throwable: Throwable?) {
                mPresenter.disappearSpinner()
                if (mCall != null) {
                    Utils.reportExceptionOnFailure(throwable, "API_GET_BADGES")
                }
            }
        })
    }

    private fun setViewedBadges(id: Int) {
        // Sends a ReadStatusModel(true) serialised as JSON to mark the user's badges as viewed.
        // The outcome is not passed to the presenter, and a failure is only reported.
        val data = ReadStatusModel(true)
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            mGson.toJson(data)
        )
        val api = RetrofitUtil.getInstance().create(PActionAPI::class.java)

        val call = api.setViewedBadges(id, body)
        call.enqueue(object : Callback<Void> {
            override
            fun onResponse(call: Call<Void>, response: Response<Void>?) {
                response?.code()
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                Utils.reportExceptionOnFailure(t, "API_SET_VIEW_BADGES")
            }
        })
    }

    internal fun requestNotification() {
        // Without a cached user this reloads the user instead. That success path runs getBadges,
        // setViewedBadges and requestNotification again, so all three requests are sent, not just
        // the notification.
        if (mUser == null) {
            getUser()
        } else {
            val api = RetrofitUtil.getInstance().create(PActionAPI::class.java)
            val notificationCall = api.getNotifcation(mUser?.id ?: 0,
                "achievements")
            notificationCall.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (response.isSuccessful) {
                        // The body is parsed as a NotificationModel with Gson; a null result, such
                        // as one from an empty body, is dropped without notifying the presenter.
                        val data = mGson.fromJson(response.body().charStream(),
                            NotificationModel::class.java)
                        if (data != null) {
                            mPresenter.receiveNotification(data)
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    // A notification failure is only logged; the view is not told.
                    Log.e(this::class.java.name, t.message ?: t.toString())
                }
            })
        }
    }
}
