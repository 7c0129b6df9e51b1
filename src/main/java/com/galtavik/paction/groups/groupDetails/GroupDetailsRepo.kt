/*
 * Talks to the PAction API's group endpoints through Retrofit for two jobs: leaving a group and
 * loading a user's groups. Both calls are enqueued asynchronously, and their outcome reaches
 * callers only through callbacks. Leaving reports to the presenter given at construction. Loading
 * reports to whichever of the header holder, dashboard fragment or join-group view the caller
 * passes in, and also stores the result in static fields of MainActivity. Each HTTP error or
 * network failure is also passed to Utils under a fixed tag for its endpoint.
 */
package com.galtavik.paction.groups.groupDetails

import com.galtavik.paction.MainActivity
import com.galtavik.paction.MainApplication
import com.galtavik.paction.R
import com.galtavik.paction.Utils
import com.galtavik.paction.core.entities.User
import com.galtavik.paction.core.services.PActionAPI
import com.galtavik.paction.core.services.RetrofitUtil
import com.galtavik.paction.dashboard.DashBoardFragment
import com.galtavik.paction.dashboard.vh.HeaderVH
import com.galtavik.paction.dataModel.GroupModelWithChallengeArray
import com.galtavik.paction.groups.ChallengeService
import com.galtavik.paction.groups.joinGroup.JoinGroupContract
import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GroupDetailsRepo(private val groupDetailPresenter : GroupDetailContract.Presenter) :
    GroupDetailContract.Repo {

    /**
     * Each getGroupByUserId call replaces this with the call it has just enqueued.
     */
    private var mCall: Call<GroupModelWithChallengeArray>? = null
    private  var  mUser: User?= null
    private var userId: Int = 0
    /**
     * JSON content type that createRequestBody puts on the bodies it builds.
     */
    private val JSON = MediaType.parse("application/json; charset=utf-8")

    /**
     * A 2xx response calls onSuccessLeaveGroup. A non-2xx response gives the presenter the HTTP
     * status message and reports the error body. A transport failure gives the presenter the
     * throwable's message instead.
     */
    override fun onLeaveGroup(memberId: String) {
        val pActionAPI = RetrofitUtil.getInstanceForGroups().create(PActionAPI::class.java)
        val call = pActionAPI.leaveGroup(memberId)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                if (response.isSuccessful()) {
                    groupDetailPresenter.onSuccessLeaveGroup()
                } else {
                    groupDetailPresenter.onFailureOfLeavingGroup(response.message())
                    Utils.reportErrorWithErrorBody(
                        response.errorBody(),
                        "API_LEAVE_GROUP"
                    )
                }
            }

            override fun onFailure(
                call: Call<ResponseBody>,
                t: Throwable
            ) {
                groupDetailPresenter.onFailureOfLeavingGroup(t.message)
                Utils.reportExceptionOnFailure(
                    t,
                    "API_LEAVE_GROUP"
                )
            }
        })
    }


    /**
     * isFromJoinGroup picks which listeners hear the result: false means the header holder and
     * dashboard fragment, true means the join-group view. Any listener passed as null is skipped.
     */
    override fun getGroupByUserId(userId:Int,isFromJoinGroup: Boolean,joinGroupActivityInstance: JoinGroupContract.View?, headerVH: HeaderVH?, dashBoardFragment: DashBoardFragment?) {
        mCall =  RetrofitUtil.getInstanceForGroups()
            .create(PActionAPI::class.java).getGroups(userId)
        mCall?.enqueue(object : Callback<GroupModelWithChallengeArray> {
            override fun onResponse(
                call: Call<GroupModelWithChallengeArray>?,
                response: Response<GroupModelWithChallengeArray>?
            ) {
                if (response != null && response.isSuccessful && response.body() != null) {
                    // The current active challenge group is taken from the full body. Both are
                    // kept, because the listeners receive either one or both.
                    val groupModel = ChallengeService.getCurrentActiveChallengeFromGroupObject(
                        response.body()!!
                    )
                    val  groupModelWithChallengeArray= response.body()

                    // These statics are set before any listener is told, so code that reads them
                    // during the callbacks below already sees the new data.
                    MainActivity.isGroupObjectLoaded = true
                    MainActivity.groupObjectGlobal = groupModel
                    MainActivity.groupAnytimeChallengeObject = groupModelWithChallengeArray

                    if (!isFromJoinGroup) {
                        headerVH?.onGroupDetailsLoaded( groupModel)
                        headerVH?.onChallengeGroupsDetailsLoaded(groupModelWithChallengeArray)
                        dashBoardFragment?.onGroupDetailsLoaded(groupModel, groupModelWithChallengeArray)
                    } else {
                        joinGroupActivityInstance?.navigateToChallengeScreen(groupModel)
                        joinGroupActivityInstance?.onChallengeGroupsDetailsLoaded(groupModelWithChallengeArray)
                    }

                } else {
                    // A successful response with no body (the user has no team) is passed to the
                    // dashboard views as null data, and nothing more is done. An unsuccessful one
                    // goes on to the failure message and report below.
                    if (response != null && response.isSuccessful && response.body() == null) {
                        // The empty-body case stops here only when a dashboard listener exists.
                        // From the join-group flow it falls through, so the join-group view gets a
                        // failure message.
                        if (headerVH!=null || dashBoardFragment!=null) {
                            headerVH?.onGroupDetailsLoaded(  null)
                            dashBoardFragment?.onGroupDetailsLoaded(null, null )
                            return
                        }
                    }
                    if (isFromJoinGroup) {
                        // A blank status message falls back to the app's generic API-failure
                        // string. For example, a response with message "" shows that resource text
                        // instead.
                        if (!response?.message()!!.isBlank() && response?.message()!!.length>0) {
                            joinGroupActivityInstance?.onFailedLoadingDetails(response?.message())
                        }
                        else {
                            joinGroupActivityInstance?.onFailedLoadingDetails(MainApplication.getContext().getString(R.string.error_message_for_api_calls_failure))
                        }
                    } else {
                        if (!response?.message()!!.isBlank() && response?.message()!!.length>0) {
                            headerVH?.onFailedGroupLoading(response?.message())
                        }
                        else {
                            headerVH?.onFailedGroupLoading(MainApplication.getContext().getString(R.string.error_message_for_api_calls_failure))
                        }
                    }
                    if (response != null) {
                        Utils.reportErrorWithErrorBody(
                            response.errorBody(),
                            "API_GET_GROUP_DETAIL"
                        )
                    }
                }
            }

            // Reached when no HTTP response arrived at all. Unlike the branch above, no fallback
            // text is used, so t?.message may pass null to the view.
            override fun onFailure(call: Call<GroupModelWithChallengeArray>?, t: Throwable?) {
                if (isFromJoinGroup) {
                    joinGroupActivityInstance?.onFailedLoadingDetails(t?.message)
                } else {
                    headerVH?.onFailedGroupLoading(t?.message)
                }
                Utils.reportExceptionOnFailure(t, "API_GET_GROUP_DETAIL")
            }
        })
    }

    /**
     * Serialises any object to JSON with Gson and wraps it in a request body of the JSON media
     * type.
     */
    private fun createRequestBody(o: Any?): RequestBody {
        val jsonString = Gson().toJson(o)
        return RequestBody.create(JSON, jsonString)
    }


}
