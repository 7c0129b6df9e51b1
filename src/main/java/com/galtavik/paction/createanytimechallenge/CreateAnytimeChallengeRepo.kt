/*
 * Makes the screen's two network calls through a Retrofit PActionAPI and reports each result to
 * the presenter. createChallenge turns the body into JSON with Gson and enqueues it.
 * getGroupByUserId enqueues a group lookup. Both are asynchronous, so results arrive later in the
 * Callback objects. A failed transport or a non-success response goes to the error-reporting
 * helpers in Utils and to the presenter's onFailedCreationOfChallenge.
 */
package com.galtavik.paction.createanytimechallenge

import com.galtavik.paction.Utils
import com.galtavik.paction.core.services.PActionAPI
import com.galtavik.paction.core.services.RetrofitUtil
import com.galtavik.paction.dataModel.AnytimeChallengeBody
import com.galtavik.paction.dataModel.AnytimeChallenges
import com.galtavik.paction.dataModel.GroupModelWithChallengeArray
import com.google.gson.Gson

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateAnytimeChallengeRepo(private val createAnytimeChallengePresenter: CreateAnytimeChallengeContract.Presenter) :
    CreateAnytimeChallengeContract.Repo {

    /**
     * Holds the latest group call. Each getGroupByUserId replaces it.
     */
    private var mCall: Call<GroupModelWithChallengeArray>? = null
    private val JSON: MediaType? = MediaType.parse("application/json; charset=utf-8")
    private val pactionAPI =
        RetrofitUtil.getInstanceForGroups().create(PActionAPI::class.java)

    override fun createChallenge(challengeBody: AnytimeChallengeBody) {
        val body = createRequestBody(challengeBody)
        pactionAPI.createChallenge(body)
            .enqueue(object : Callback<AnytimeChallenges> {

                // Covers transport failures and response conversion errors. t.message may be null,
                // and it is passed on as the view's nullable errMsg.
                override fun onFailure(call: Call<AnytimeChallenges>, t: Throwable) {
                    createAnytimeChallengePresenter.onFailedCreationOfChallenge(t.message)
                    Utils.reportExceptionOnFailure(t, "API_CREATE_ANYTIME_CHALLENGE")
                }

                override fun onResponse(
                    call: Call<AnytimeChallenges>,
                    response: Response<AnytimeChallenges>
                ) {
                    // A success status with an empty body counts as a failure, so the non-null
                    // assertion below cannot throw.
                    if (response.isSuccessful && response.body() != null) {
                        createAnytimeChallengePresenter.createdAnytimeChallenge(response.body()!!)
                    } else {
                        Utils.reportErrorWithErrorBody(response.errorBody(), "API_CREATE_ANYTIME_CHALLENGE")
                        // The view gets this fixed text, not the server's error body.
                        createAnytimeChallengePresenter.onFailedCreationOfChallenge("Something went wrong!!")
                    }
                }
            })

    }

    override fun getGroupByUserId(userId: Int?) {
        val pactionAPI = RetrofitUtil.getInstanceForGroups().create(PActionAPI::class.java)
        // A null userId leaves mCall null, so no request is enqueued and the presenter is never
        // called back.
        mCall = userId?.let { pactionAPI.getGroups(it) }
        mCall?.enqueue(object : Callback<GroupModelWithChallengeArray> {
            override fun onFailure(call: Call<GroupModelWithChallengeArray>?, t: Throwable?) {
                // Group-load failures reuse the creation-failure callback, with their own message.
                createAnytimeChallengePresenter.onFailedCreationOfChallenge("Failed to fetch group details")
                Utils.reportExceptionOnFailure(t, "API_GET_GROUP_DETAIL")
            }

            override fun onResponse(
                call: Call<GroupModelWithChallengeArray>?,
                response: Response<GroupModelWithChallengeArray>?
            ) {
                if (response != null && response.isSuccessful && null != response.body()) {
                    val groupsObject = response.body()
                    groupsObject?.let { createAnytimeChallengePresenter.onGroupDetailsLoaded(it) }
                } else {
                    createAnytimeChallengePresenter.onFailedCreationOfChallenge("Failed to fetch group details")
                    Utils.reportErrorWithErrorBody(response?.errorBody(), "API_GET_GROUP_DETAIL")
                }
            }
        })
    }

    /**
     * Gson serializes the object's fields by reflection and, by default, leaves out fields that
     * are null.
     */
    private fun createRequestBody(obj: Any): RequestBody {
        val json = Gson().toJson(obj)
        return RequestBody.create(JSON, json)
    }

}
