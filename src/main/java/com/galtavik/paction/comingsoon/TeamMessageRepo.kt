/*
 * Sends the leave-group call for a member through a PActionAPI made from RetrofitUtil's groups
 * instance and reports the outcome to the presenter. The call runs asynchronously with enqueue, so
 * onLeaveGroup returns before either callback fires.
 */
package com.galtavik.paction.comingsoon

import com.galtavik.paction.core.services.PActionAPI
import com.galtavik.paction.core.services.RetrofitUtil
import com.google.gson.Gson

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamMessageRepo(private val teamMessagePresenter : TeamMessageContract.Presenter) : TeamMessageContract.Repo {

    private val JSON = MediaType.parse("application/json; charset=utf-8")

    override fun onLeaveGroup(memberId: String) {
        val apiInterface: PActionAPI = RetrofitUtil.getInstanceForGroups().create(
            PActionAPI::class.java
        )
        val leaveGroup = apiInterface.leaveGroup(memberId)
        leaveGroup.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Only a 2xx status counts as success; any other status reports the HTTP reason
                // phrase from response.message().
                if (response.isSuccessful) {
                    teamMessagePresenter.onSuccessLeaveGroup()
                } else{
                    teamMessagePresenter.onFailureOfLeavingGroup(response.message())
                }
            }

            // Network and conversion errors arrive here; t.message can be null, which the
            // presenter's String? parameter allows.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                teamMessagePresenter.onFailureOfLeavingGroup(t.message)
            }
        })
    }

    /**
     * Creates a JSON request body from the given object
     */
    private fun createRequestBody(obj: Any): RequestBody {
        // Serializes obj with a new Gson instance and wraps the text as a UTF-8 JSON body.
        val gson = Gson()
        val jsonStr = gson.toJson(obj)
        return RequestBody.create(JSON, jsonStr)
    }

}
