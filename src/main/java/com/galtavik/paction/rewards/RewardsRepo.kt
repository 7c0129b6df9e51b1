/*
 * Loads the signed-in user's draws and rewards and requests the rewards notification, reporting
 * each result to the presenter. Construction starts the chain. It fetches the current user,
 * enqueues the draw and reward calls side by side, and then requests the notification. The two
 * list calls share a completion counter, so the presenter is told the load finished once both have
 * reported. A failed user lookup or draw call reports it at once instead. cancelCall stops any
 * list call still in flight and also ends the load.
 */
package com.galtavik.paction.rewards

import android.util.Log

import com.galtavik.paction.core.entities.User
import com.galtavik.paction.core.services.CallbackResult
import com.galtavik.paction.core.services.PActionAPI
import com.galtavik.paction.core.services.RetrofitUtil
import com.galtavik.paction.core.services.UserService
import com.galtavik.paction.dataModel.DrawModel
import com.galtavik.paction.dataModel.NotificationModel
import com.galtavik.paction.dataModel.RewardModel
import com.google.gson.Gson

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RewardsRepo internal constructor(private val mPresenter: RewardsContract.Presenter) : RewardsContract.Repo {

    private var mDrawCall: Call<List<DrawModel>>? = null
    private var mRewardCall: Call<List<RewardModel>>? = null
    private val mGson = Gson()
    /**
     * Count of completed list loads for this instance. The presenter is told the load finished
     * when it reaches 2.
     */
    private var numLoad = 0
    private var mUser: User? = null

    override fun cancelCall() {
        // Only calls that were enqueued and not yet canceled are canceled. The presenter is told
        // the load finished either way.
        if (mDrawCall != null && mDrawCall!!.isExecuted)
            if (!mDrawCall!!.isCanceled)
                mDrawCall!!.cancel()

        if (mRewardCall != null && mRewardCall!!.isExecuted)
            if (!mRewardCall!!.isCanceled)
                mRewardCall!!.cancel()

        mPresenter.onLoadFinished()
    }

    init {
        getUser()
    }

    private fun getUser() {
        UserService.getInstance().getCurrentUser(object : CallbackResult<User> {
            override fun onSuccess(value: User?) {
                if (value != null) {
                    getDraws(value.id)
                    getRewards(value.id)
                    // mUser must be set before requestNotification runs. If it were not, that
                    // method would call getUser again and repeat the list loads.
                    mUser = value
                    requestNotification()
                } else
                    mPresenter.onLoadFinished()
            }

            override fun onFailure(e: Exception?) {
                mPresenter.onLoadFinished()
            }
        })
    }

    private fun getDraws(id: Int) {
        val api = RetrofitUtil.getInstance().create(PActionAPI::class.java)
        mDrawCall = api.getUserDraws(id)
        mDrawCall?.enqueue(object : Callback<List<DrawModel>> {
            override fun onResponse(call: Call<List<DrawModel>>, response: Response<List<DrawModel>>) {
                if (response.isSuccessful && response.body() != null) {
                    mPresenter.onDrawsLoaded(response.body()!!)
                    finishLoad()
                } else
                    mPresenter.onLoadFinished()
            }

            override fun onFailure(call: Call<List<DrawModel>>, t: Throwable) {
                mPresenter.onLoadFinished()
            }
        })
    }

    private fun getRewards(id: Int) {
        val api = RetrofitUtil.getInstance().create(PActionAPI::class.java)
        mRewardCall = api.getUserRewards(id)
        mRewardCall?.enqueue(object : Callback<List<RewardModel>> {
            override fun onResponse(call: Call<List<RewardModel>>, response: Response<List<RewardModel>>) {
                if (response.isSuccessful && response.body() != null)
                    mPresenter.onRewardsLoaded(response.body()!!)

                // This is counted whether or not a body arrived, so a failed reward response still
                // lets finishLoad reach 2. For example, draws succeed (count 1) and then rewards
                // return an error (count 2), and the load ends.
                finishLoad()
            }

            override fun onFailure(call: Call<List<RewardModel>>, throwable: Throwable) {
                finishLoad()
            }
        })
    }

    private fun finishLoad() {
        numLoad++
        if (numLoad == 2)
            mPresenter.onLoadFinished()
    }

    internal fun requestNotification() {
        // Without a user, getUser loads the user and the list data and then calls back here.
        if (mUser == null) {
            getUser()
        } else {
            val api = RetrofitUtil.getInstance().create(PActionAPI::class.java)
            api.getNotifcation(mUser?.id ?: 0, "rewards")
                    .enqueue(object : Callback<ResponseBody> {
                        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                            if (response.isSuccessful) {
                                // A successful response is parsed as JSON into a
                                // NotificationModel. An unsuccessful response tells the presenter
                                // nothing, while a network failure passes it null.
                                val model = mGson.fromJson(response.body()!!.charStream(), NotificationModel::class.java)
                                mPresenter.onNotificationReceived(model)
                            }
                        }

                        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                            Log.e(javaClass.name, t.message ?: "")
                            mPresenter.onNotificationReceived(null)
                        }
                    })
        }
    }
}
