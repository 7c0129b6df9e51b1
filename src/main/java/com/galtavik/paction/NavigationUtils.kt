/*
 * Maps a content result to the detail screen that shows it. The single companion method picks the
 * target activity from the result's type string and fills the intent extras. Callers must handle a
 * null return for unmatched types.
 */
package com.galtavik.paction

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.galtavik.paction.dashboard.detail.articledetail.ArticleDetailActivity
import com.galtavik.paction.dashboard.detail.otherdetail.GifDetailActivity
import com.galtavik.paction.dashboard.detail.otherdetail.GraphicDetailActivity
import com.galtavik.paction.dashboard.detail.videodetail.VideoDetailActivity
import com.galtavik.paction.dataModel.ResultsBean

class NavigationUtils {
    companion object {
        /**
         * Builds the detail-screen intent for a result by its exact type string, or null for any
         * other type. Article, gif and graphic screens get the whole data object under
         * "detail_data". Every intent carries "content_id".
         */
        fun navigateWebViewDetails(bean: ResultsBean, activity: Activity): Intent? {
            // Stays null unless one of the branches below matches.
            var intent: Intent? = null
            val type = bean.type
            val data = bean.data
            // TextUtils.equals tolerates null and compares exactly, so a null type or a variant
            // such as "mobileArticle" falls through every branch and returns null.
            if (TextUtils.equals(type, "mobile_article")) {
                intent = Intent(activity, ArticleDetailActivity::class.java)
                intent.putExtra("detail_data", data)
                intent.putExtra("content_id", bean.id)
            } else if (TextUtils.equals(type, "mobilegif")) {
                intent = Intent(activity, GifDetailActivity::class.java)
                intent.putExtra("detail_data", data)
                intent.putExtra("content_id", bean.id)
            } else if (TextUtils.equals(type, "mobilegraphic")) {
                intent = Intent(activity, GraphicDetailActivity::class.java)
                intent.putExtra("detail_data", data)
                intent.putExtra("content_id", bean.id)
            } else if (TextUtils.equals(type, "mobilevideo")) {
                val video = data.video_url
                val url = video.url
                val ratio = data.aspect_ratio
                intent = Intent(activity, VideoDetailActivity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("ratio", ratio)
                intent.putExtra("content_id", bean.id)
            }
            return intent
        }
    }
}
