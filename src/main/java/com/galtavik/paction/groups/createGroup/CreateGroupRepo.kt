/*
 * Sends a new group to the server as JSON and reports the outcome to the create-group presenter.
 * saveGroup turns the model into a request body with createRequestBody and enqueues the
 * createGroup call, so the result arrives later in the callback. A successful response with a body
 * is stored on MainActivity, and the presenter is told to navigate to the invite page when an
 * active challenge can be found in it. Any other response, and any transport failure, becomes a
 * message passed to onFailedCreationOfGroup.
 */
package com.galtavik.paction.groups.createGroup

import com.galtavik.paction.MainActivity
import com.galtavik.paction.MainApplication
import com.galtavik.paction.R
import com.galtavik.paction.core.services.PActionAPI
import com.galtavik.paction.core.services.RetrofitUtil
import com.galtavik.paction.dataModel.GroupModelWithChallengeArray
import com.galtavik.paction.groups.ChallengeService
import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateGroupRepo(private val createGroupPresenter: CreateGroupContract.Presenter) :
    CreateGroupContract.Repo {
    private val JSON = MediaType.parse("application/json; charset=utf-8")
    private val pactionAPI = RetrofitUtil.getInstanceForGroups().create(PActionAPI::class.java)

    override fun saveGroup(groupObject: CreateGroupModel) {
        val request: RequestBody = createRequestBody(groupObject)

        pactionAPI.createGroup(request)?.enqueue(object : Callback<GroupModelWithChallengeArray>{
            override fun onResponse(
                call: Call<GroupModelWithChallengeArray>,
                response: Response<GroupModelWithChallengeArray>
            ) {
                 if(response.isSuccessful && response.body()!=null){

                     // The body is stored globally even when no active challenge is found; in that
                     // case the presenter receives neither navigation nor a failure call.
                     val groupChallengeData = ChallengeService.getCurrentActiveChallengeFromGroupObject(response.body()!!)
                     MainActivity.groupAnytimeChallengeObject = response.body()
                     if (groupChallengeData != null) {

                         createGroupPresenter.navigateToInvitePage(groupChallengeData)
                     }

                 }else{
                     // A blank server message is replaced by the localized "please try again"
                     // text, so the presenter always gets something to show for an HTTP error.
                     if(response.message().isNullOrBlank() || response.message().length<=0) {
                         createGroupPresenter.onFailedCreationOfGroup(
                             MainApplication.getContext().getString(R.string.please_try_again)
                         )
                     }else{
                         createGroupPresenter.onFailedCreationOfGroup(response.message())
                     }

                 }

            }

            override fun onFailure(call: Call<GroupModelWithChallengeArray>, t: Throwable) {
                // The throwable's message is passed as is and may be null.
                createGroupPresenter.onFailedCreationOfGroup(t.message)
            }

        })

    }

    /**
     * Any object is serialized with a new Gson instance and sent with the UTF-8 JSON media type
     * held in JSON.
     */
    private fun createRequestBody(obj: Any): RequestBody {
        val objAsString = Gson().toJson(obj)
        return RequestBody.create(JSON, objAsString)
    }

}
