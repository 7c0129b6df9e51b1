/*
 * Sends a cancel request for one challenge through the groups Retrofit instance and reports the
 * result to the presenter given at construction. The request is queued, so callers return at once,
 * and the outcome comes back through onSuccessCancelChallenge or onFailureOfCancelChallenge.
 * Failures are also reported through Utils under the API_CANCEL_CHALLENGE tag.
 */
package com.galtavik.paction.groups.ChallengeDetails

import com.galtavik.paction.Utils
import com.galtavik.paction.core.services.PActionAPI
import com.galtavik.paction.core.services.RetrofitUtil
import com.galtavik.paction.dataModel.GroupModelWithChallengeArray

import okhttp3.MediaType
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChallengeDetailRepo(private val challengeDetailsPresenter : ChallengeDetailsContract.Presenter) : ChallengeDetailsContract.Repo {
    private val JSON: MediaType? = MediaType.parse("application/json; charset=utf-8")
    private val pactionAPI = RetrofitUtil.getInstanceForGroups().create(PActionAPI::class.java)
    private var mCall : Call<GroupModelWithChallengeArray>? = null
    override fun cancelChallenge(challengeId: String) {
        // Because enqueue does not block, no presenter callback has run by the time this method
        // returns.
        RetrofitUtil.getInstanceForGroups().create(PActionAPI::class.java).cancelChallenge(challengeId).enqueue(object: Callback<ResponseBody>{
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // isSuccessful covers HTTP codes 200 to 299. Any other status, for example 404, is
                // passed to the presenter as the response's status message.
                if(response.isSuccessful){
                    challengeDetailsPresenter.onSuccessCancelChallenge()
                }else{
                    challengeDetailsPresenter.onFailureOfCancelChallenge(response.message())
                    Utils.reportErrorWithErrorBody(response.errorBody(), "API_CANCEL_CHALLENGE")
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // When the throwable has no message, the presenter gets no callback at all and
                // only the report below is made.
                t.message?.let { challengeDetailsPresenter.onFailureOfCancelChallenge(it) }
                Utils.reportExceptionOnFailure(t, "API_CANCEL_CHALLENGE")
            }

        })
    }

}
