/*
 * Turns each app event into a flat string map and sends it, without waiting, to the pixel API
 * through Retrofit. Every public report method maps its arguments onto fixed keys and goes through
 * send; the share reports go through reportShare first. Only reportNotification builds its own map
 * and calls a different endpoint. The object keeps no mutable state, so its calls may come in any
 * order.
 */
package com.galtavik.paction.analytics

import android.app.Activity
import android.os.Bundle

import com.galtavik.paction.core.services.PActionAPI
import com.galtavik.paction.core.services.RetrofitUtil
import com.galtavik.paction.dashboard.vh.GraphicVH

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sends analytics to the pixel endpoint. Each report is one GET whose query holds the event name
 * under "event" and the parameters as strings; null values are left out. Results are ignored.
 */
object AnalyticsHelper {

    private const val EVENT = "event"
    private const val INDEX = "index"

    /**
     * One callback instance serves every request because it keeps no state; enqueue runs the call
     * asynchronously, so a report never blocks its caller and no failure reaches it.
     */
    private val ignoreResult = object : Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        }
    }

    /**
     * Asks the pixel Retrofit instance for a new PActionAPI proxy on each report; nothing in this
     * object keeps the proxy.
     */
    private fun pixelApi(): PActionAPI =
        RetrofitUtil.getPixelInstance().create(PActionAPI::class.java)

    private fun send(eventName: String, vararg params: Pair<String, String?>) {
        // LinkedHashMap keeps insertion order, so the query lists the event first and then the
        // parameters as passed; for send("x", "a" to "1", "b" to null) the map is {event=x, a=1}.
        val map = LinkedHashMap<String, String>()
        map[EVENT] = eventName
        // A later pair whose key is already present replaces that value, so a parameter keyed
        // "event" would overwrite the event name.
        params.forEach { (key, value) -> if (value != null) map[key] = value }
        pixelApi().reportPixelLogEvent(map).enqueue(ignoreResult)
    }

    fun reportClick(label: String?) {
        send(AnalyticsConstant.BUTTON_SELECT, AnalyticsConstant.BUTTON_LABEL to label)
    }

    fun reportScreen(activity: Activity?, screenName: String?) {
        send(AnalyticsConstant.SCREEN_VIEW, AnalyticsConstant.SCREEN_NAME to screenName)
    }

    /**
     * Bundle.get(String) is deprecated on newer API levels, hence the suppression.
     */
    @Suppress("DEPRECATION")
    fun reportAnalytics(event: String, params: Bundle) {
        // Each value is turned into its toString form, so an Int 3 is sent as "3"; keys whose
        // value is null pass on a null that send then drops.
        val pairs = params.keySet().map { key -> key to params.get(key)?.toString() }
        send(event, *pairs.toTypedArray())
    }

    fun reportContentClick(id: String?) {
        send(AnalyticsConstant.CONTENT_CLICK, AnalyticsConstant.CONTENT_ID to id)
    }

    fun reportQuizAnswered(questionKey: String?, answerValue: String?) {
        send(
            AnalyticsConstant.QUIZ_ANSWERED,
            AnalyticsConstant.QUESTION_ID to questionKey,
            AnalyticsConstant.ANSWERED to answerValue
        )
    }

    fun reportPercentPlayed(percent: String?, contentId: String?) {
        // PERCENT_PLAYED serves as both the event name and the key of the percentage.
        send(
            AnalyticsConstant.PERCENT_PLAYED,
            AnalyticsConstant.PERCENT_PLAYED to percent,
            AnalyticsConstant.CONTENT_ID to contentId
        )
    }

    fun reportSubmitttedSearch(query: String?) {
        send(AnalyticsConstant.SUBMITTTED_SEARCH, AnalyticsConstant.SEARCH_TERM to query)
    }

    /**
     * Sends the push data with the action ("open" or "sent") to the notification endpoint.
     */
    fun reportNotification(data: Map<String, String?>, action: String) {
        val map = LinkedHashMap<String, String>()
        data.forEach { (key, value) -> if (value != null) map[key] = value }
        // Put after the data, so it overrides a data entry with the same key.
        map[AnalyticsConstant.ACTION] = action
        pixelApi().reportPixelNotification(map).enqueue(ignoreResult)
    }

    /**
     * An article read to the bottom.
     */
    fun reportEngagement(contentId: String?) {
        send(
            AnalyticsConstant.ENGAGEMENT,
            AnalyticsConstant.ACTION to AnalyticsConstant.BOTTOM,
            AnalyticsConstant.CONTENT_ID to contentId
        )
    }

    fun reportArticleShared(contentId: String?) {
        reportShare(AnalyticsConstant.Action.SHARE_CONTENT, AnalyticsConstant.ShareTag.ARTICLE,
            AnalyticsConstant.CONTENT_ID to contentId)
    }

    fun reportGifShared(contentId: String?) {
        reportShare(AnalyticsConstant.Action.SHARE_CONTENT, AnalyticsConstant.ShareTag.GIF,
            AnalyticsConstant.CONTENT_ID to contentId)
    }

    /**
     * Infographics are tagged as such, every other graphic type as an image.
     */
    fun reportGraphicsShared(graphicType: String?, contentId: String?) {
        // Kotlin == compares string content; a null or any other type falls to IMAGE.
        val tag = if (graphicType == GraphicVH.TYPE_INFOGRAPHICS) AnalyticsConstant.ShareTag.INFOGRAPHIC
        else AnalyticsConstant.ShareTag.IMAGE
        reportShare(AnalyticsConstant.Action.SHARE_CONTENT, tag, AnalyticsConstant.CONTENT_ID to contentId)
    }

    fun reportActivityCircleShared(index: String?) {
        reportShare(AnalyticsConstant.Action.SHARE_ACTIVITY_CIRCLE, AnalyticsConstant.ShareTag.ACTIVITY_CIRCLE,
            INDEX to index)
    }

    fun reportSocialBadgeShared() {
        reportShare(AnalyticsConstant.Action.SHARE_SOCIAL_BADGE, AnalyticsConstant.ShareTag.SOCIAL_BADGE)
    }

    private fun reportShare(
        action: AnalyticsConstant.Action,
        tag: AnalyticsConstant.ShareTag,
        vararg params: Pair<String, String?>
    ) {
        // The action and tag label come before the caller's pairs, which follow in the order
        // given.
        send(
            AnalyticsConstant.SOCIAL_SHARE,
            AnalyticsConstant.ACTION to action.value,
            AnalyticsConstant.BUTTON_LABEL to tag.getValue(),
            *params
        )
    }
}
