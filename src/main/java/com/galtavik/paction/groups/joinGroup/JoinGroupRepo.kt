/*
 * Sends a join-group request as JSON and turns the HTTP result into presenter callbacks.
 * onJoinGroup serialises the model with Gson through createRequestBody, enqueues the call
 * asynchronously and maps the outcome to one of three kinds: success, a known rejection carrying a
 * string resource id, or a free-text error. Network failures and unsuccessful statuses are also
 * reported under the tag API_JOIN_GROUP.
 */
package com.galtavik.paction.groups.joinGroup

import com.galtavik.paction.MainApplication
import com.galtavik.paction.R
import com.galtavik.paction.Utils
import com.galtavik.paction.core.services.PActionAPI
import com.galtavik.paction.core.services.RetrofitUtil
import com.galtavik.paction.dataModel.JoinGroupModel
import com.google.gson.Gson

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class JoinGroupRepo(val joinGroupPresenter: JoinGroupContract.Presenter) : JoinGroupContract.Repo
{
  private var mCall: Call<ResponseBody>? = null
  private val JSON = MediaType.parse("application/json; charset=utf-8")
  private val pactionAPI: PActionAPI = RetrofitUtil.getInstanceForGroups().create(PActionAPI::class.java)


  override fun onJoinGroup(joinGroupObject: JoinGroupModel)
  {
    val requestBody: RequestBody = createRequestBody(joinGroupObject)
    // A null call skips the request entirely, so no presenter callback fires.
    val call: Call<ResponseBody>? = pactionAPI.joinGroup(requestBody)
    mCall = call
    if (call != null)
    {
      call.enqueue(object : Callback<ResponseBody>
      {
        override fun onFailure(call: Call<ResponseBody>, t: Throwable)
        {
          // t.message may be null; it is passed on unchanged.
          joinGroupPresenter.onExceptionJoiningGroup(t.message)
          Utils.reportExceptionOnFailure(t, "API_JOIN_GROUP")
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>)
        {
          if (response.isSuccessful)
          {
            joinGroupPresenter.onJoiningGroup()
          } else
          {
            // Status 400 and 412 map to fixed string resources. Any other status, for example 404
            // with reason "Not Found", reaches the presenter as the raw reason text, or as a
            // generic failure message when that text is blank.
            if (response.code() == 400)
            {
              joinGroupPresenter.onFailedJoining(R.string.invalidTeamCode)
            }
            else if (response.code() == 412)
            {
              joinGroupPresenter.onFailedJoining(R.string.teamFullErrorMessage)
            }
            else if (response.message().isBlank() || !(response.message().length > 0))
            {
              joinGroupPresenter.onExceptionJoiningGroup(MainApplication.getContext().getString(R.string.error_message_for_api_calls_failure))
            } else
            {
              joinGroupPresenter.onExceptionJoiningGroup(response.message())
            }
            // Runs after whichever branch above was taken, so every unsuccessful status is
            // reported.
            Utils.reportErrorWithErrorBody(response.errorBody(), "API_JOIN_GROUP")

          }
        }
      })
    }
  }

  private fun createRequestBody(obj: Any): RequestBody
  {
    val gson = Gson()
    val jsonValue = gson.toJson(obj)
    return RequestBody.create(JSON, jsonValue)
  }
}
