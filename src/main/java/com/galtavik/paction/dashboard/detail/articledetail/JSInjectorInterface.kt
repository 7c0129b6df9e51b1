/*
 * Turns a JavaScript call from the article web view into a native detail screen. sendMessage
 * fetches the current Prismic ref, and only after that succeeds does getContent query the document
 * with the given id under that ref. If the document is found, it is opened through
 * NavigationUtils, its click is reported and its id is saved. Both requests are asynchronous
 * Retrofit calls, and failures or unsuccessful responses are dropped without any feedback.
 */
package com.galtavik.paction.dashboard.detail.articledetail

import android.webkit.JavascriptInterface

import com.galtavik.paction.Constants
import com.galtavik.paction.NavigationUtils
import com.galtavik.paction.Utils
import com.galtavik.paction.analytics.AnalyticsHelper
import com.galtavik.paction.core.services.PActionAPI
import com.galtavik.paction.core.services.RetrofitUtil
import com.galtavik.paction.dataModel.ContentModel
import com.galtavik.paction.dataModel.RefModel
import com.galtavik.paction.dataModel.ResultsBean
import com.google.gson.Gson

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Interface used to intercept events in the web view
 */
internal class JSInjectorInterface(activity: ArticleDetailActivity) {

    /**
     * The activity is kept for this object's lifetime and is used to build and start the intent
     * for the fetched document.
     */
    private var currentActivity: ArticleDetailActivity = activity

    private var mGson: Gson = Gson()

    /**
     * Page scripts call this through the web view's JavaScript bridge; it only enqueues the ref
     * request and returns at once.
     */
    @JavascriptInterface
    fun sendMessage(id: String) {
        // The id goes along with each request, so a second message sent before the first ref
        // returns asks for its own document.
        val prismicInstance = RetrofitUtil.getPrismicInstance()
        val service = prismicInstance.create(PActionAPI::class.java)
        service.ref.enqueue(object : Callback<RefModel?> {
            override fun onResponse(call: Call<RefModel?>, response: Response<RefModel?>) {
                if (response.isSuccessful) {
                    // The first entry of refs becomes the ref for the content query.
                    getContent(response.body()!!.refs[0].ref, id)
                }
            }

            override fun onFailure(call: Call<RefModel?>, t: Throwable) {
            }
        })
    }

    private fun createBody(ref: String, id: String): Map<String, String> {
        val local = Utils.getPrismicLocal()
        val map: MutableMap<String, String> = HashMap()
        map["ref"] = ref
        map["lang"] = local
        map["access_token"] = Constants.PRISMIC_ACCESS_TOKEN
        // For an id of abc this produces the predicate [[any(document.id,["abc"])]].
        map["q"] = "[[any(document.id,[\"$id\"])]]"
        return map
    }

    private fun getContent(ref: String, id: String) {
        val prismicInstance = RetrofitUtil.getPrismicInstance()
        val service = prismicInstance.create(PActionAPI::class.java)
        val body = createBody(ref, id)
        service.getContent(body).enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                if (response.isSuccessful) {
                    // The body stream is parsed straight into a ContentModel, and only its first
                    // result is shown; an id that matches no document opens nothing.
                    val contentData: ResultsBean = mGson.fromJson(
                        response.body()!!.charStream(),
                        ContentModel::class.java
                    ).results.firstOrNull() ?: return
                    // When navigateWebViewDetails returns null, nothing is started, reported or
                    // saved.
                    val intent = NavigationUtils.navigateWebViewDetails(
                        contentData,
                        currentActivity
                    ) ?: return
                    currentActivity.startActivity(intent)
                    // The click is reported and the id saved only after the activity has been
                    // started.
                    AnalyticsHelper.reportContentClick(contentData.id)
                    Utils.saveContentId(contentData.id)
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
            }
        })
    }
}
