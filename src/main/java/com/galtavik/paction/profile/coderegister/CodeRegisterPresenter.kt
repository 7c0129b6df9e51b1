/*
 * Runs the code registration screen. On creation it fetches the current user, then shows the
 * user's business name and code, or resets the page if there is no business name. Submitting or
 * deleting a code sends a JSON body through the API's updateUser for the stored user id. It then
 * fetches the user again, so the view reflects what the server holds.
 */
package com.galtavik.paction.profile.coderegister

import android.util.Log
import com.galtavik.paction.core.entities.User
import com.galtavik.paction.core.services.CallbackResult
import com.galtavik.paction.core.services.PActionAPI
import com.galtavik.paction.core.services.RetrofitUtil
import com.galtavik.paction.core.services.UserService
import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CodeRegisterPresenter(val view: CodeRegisterContract.View): CodeRegisterContract.Presenter {

    private val TAG: String = "CODE_REGISTER"
    /**
     * -1 means the user has not been fetched yet. updateCode() fails submissions until a fetch
     * stores a real id.
     */
    private var userId = -1

    init {
        getCurrentUserBySub(true)
    }

    override fun onSubmitCode(code: String) {
        if (code.isEmpty()) {
            view.onCodeSubmissionFailed()
        } else {
            updateCode(code)
        }
    }

    override fun onDeleteCode() {
        updateCode("")
    }

    /**
     * doReset picks what the view hears when the fetched user has no business name: resetPage when
     * true, onCodeSubmissionFailed otherwise.
     */
    private fun getCurrentUserBySub(doReset: Boolean? = false) {
        UserService.getInstance().getUserBySub(object: CallbackResult<User> {
            override fun onSuccess(value: User?) {
                value?.let {
                    userId = it.id
                    if (it.businessName.isNullOrEmpty()) {
                        if(doReset == true) view.resetPage() else view.onCodeSubmissionFailed()
                    } else {
                        view.onCodeSubmissionSuccess(it.businessName, it.upngoCode ?: "")
                    }
                }
                // Logs only when the fetch returned no user; userId then keeps its old value.
                value ?: Log.e(TAG, "User is not fetched!")
            }

            override fun onFailure(e: Exception?) {
                Log.e(TAG, e?.message)
            }

        })
    }

    private fun updateCode(code: String) {
        val api = RetrofitUtil.getInstance().create(PActionAPI::class.java)
        val jsonString = Gson().toJson(CodeRegisterModel(code))
        val requestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            jsonString
        )

        // An update started before the first fetch has stored an id returns here and never reaches
        // the API.
        if(userId < 0) {
            view.onCodeSubmissionFailed()
            return
        }

        val submitCall = api.updateUser(userId, requestBody)
        submitCall.enqueue(object: Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                response?.let {
                    if(it.isSuccessful) {
                        // Re-fetches so the view shows what the server now holds. After a deletion
                        // (empty code) a missing business name resets the page, while after a
                        // submission it reports failure.
                        getCurrentUserBySub(code.isEmpty())
                    } else {
                        view.onCodeSubmissionFailed()
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                Log.e(TAG, t?.message.toString())
                view.onCodeSubmissionFailed()
            }
        })
    }

}
