/*
 * Sends the current user's email to the backend, either a new address or the existing one to
 * trigger a resend, and hands the HTTP result to the caller's Retrofit callback. Both send paths
 * first ask UserService for the current user. They then put the email and the user's disabled flag
 * into an UpdateUserModel, turn it into a JSON body with Gson, and enqueue updateUserEmail for the
 * user's id. Only one request is tracked: each send cancels the previous one, and cancel() drops
 * it. If fetching the user fails, nothing is sent and the callback is never called.
 */
package com.galtavik.paction.customview.emailverification

import com.galtavik.paction.core.entities.User
import com.galtavik.paction.core.services.CallbackResult
import com.galtavik.paction.core.services.PActionAPI
import com.galtavik.paction.core.services.RetrofitUtil
import com.galtavik.paction.core.services.UserService
import com.galtavik.paction.dataModel.UpdateUserModel
import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback

class EmailVerificationRepo {
    /**
     * The single in-flight request, shared by both send methods and by cancel.
     */
    private var currentCall: Call<ResponseBody>? = null

    fun postNewEmailAndResend(
        newEmail: String?,
        callback: Callback<ResponseBody>
    ) {
        // A null or empty address returns silently, and the callback is never invoked.
        if (newEmail.isNullOrEmpty()) return

        UserService.getInstance().getCurrentUser(object : CallbackResult<User> {
            override fun onSuccess(value: User) {
                val api = RetrofitUtil.getInstance().create(
                    PActionAPI::class.java
                )

                val gson = Gson()

                // Cancels any earlier send before it is replaced, so only the newest request stays
                // tracked; Retrofit reports the cancelled one to its callback as a failure.
                currentCall?.cancel()

                val updateUserModel = UpdateUserModel().apply {
                    this.email = newEmail
                    // Sends the user's current disabled value along with the email.
                    this.disabled = value.disabled
                }

                val json: String = gson.toJson(updateUserModel)

                val requestBody = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"), json
                )

                currentCall = api.updateUserEmail(value.id, requestBody)
                currentCall?.enqueue(callback)
            }
            // A failed user lookup is swallowed, and the caller hears nothing.
            override fun onFailure(e: Exception) {}
        })
    }

    fun requestResend(callback: Callback<ResponseBody>) {
        UserService.getInstance().getCurrentUser(object : CallbackResult<User> {
            override fun onSuccess(value: User) {
                val api = RetrofitUtil.getInstance().create(
                    PActionAPI::class.java
                )

                val gson = Gson()

                currentCall?.cancel()

                val updateUserModel = UpdateUserModel().apply {
                    // A resend posts the unchanged address through the same update endpoint.
                    this.email = value.email
                    this.disabled = value.disabled
                }

                val json: String = gson.toJson(updateUserModel)

                val requestBody = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"), json
                )

                currentCall = api.updateUserEmail(value.id, requestBody)
                currentCall?.enqueue(callback)
            }

            override fun onFailure(e: Exception) {}
        })
    }

    fun refreshUser(callback: CallbackResult<User>) {
        UserService.getInstance().refreshUser(callback)
    }

    /**
     * Clearing the field after cancelling means a later cancel has nothing to act on.
     */
    fun cancel() {
        currentCall?.cancel()
        currentCall = null
    }
}
