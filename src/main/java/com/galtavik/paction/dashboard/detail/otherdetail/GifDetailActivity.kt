package com.galtavik.paction.dashboard.detail.otherdetail

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.galtavik.paction.R
import com.galtavik.paction.Utils
import com.galtavik.paction.analytics.AnalyticsHelper
import com.galtavik.paction.dataModel.ResultsBean
import com.galtavik.paction.utils.BaseActivity

/**
 * [BaseActivity] subclass that is responsible for displaying a GIF details page.
 */
class GifDetailActivity : BaseActivity() {
    private lateinit var mData: ResultsBean.DataBean
    private lateinit var mContentId: String

    /**
     * Override [BaseActivity.onCreate] to receive the content id and detail data from the intent extras
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both extras come from the launching intent: "content_id" for analytics, "detail_data"
        // for the image and title.
        mContentId = intent.getStringExtra("content_id")!!
        mData = intent.getParcelableExtra("detail_data")!!

        // Set after reading the extras and before Glide looks up iv_gif.
        setContentView(R.layout.activity_gif_detail)

        Glide.with(this)
            .load(mData.body_image.url)
            .into(findViewById<ImageView>(R.id.iv_gif))
    }

    /**
     * Called when clicked at close icon.
     *
     * @param view current view of this layout.
     */
    fun onClickClose(view: View) {
        finish()
    }

    /**
     * Called when clicked at share icon.
     *
     * @param view current view of this layout.
     */
    fun onClickShare(view: View) {
        // The share is reported before the share sheet opens.
        AnalyticsHelper.reportGifShared(mContentId)
        Utils.shareGif(this, mData.body_image.url, resources.getString(R.string.share_more, mData.title))
    }

    /**
     * Called when clicked at the GIF
     *
     * @param view Current view of this layout.
     */
    fun onClickGif(view: View) {
        // Tapping the GIF toggles both icons together, with iv_share deciding the direction so
        // back and share stay in step. INVISIBLE keeps their space in the layout.
        if (findViewById<AppCompatImageView>(R.id.iv_share).visibility == View.VISIBLE) {
            findViewById<AppCompatImageView>(R.id.iv_share).visibility = View.INVISIBLE
            findViewById<AppCompatImageView>(R.id.iv_back).visibility = View.INVISIBLE
        } else {
            findViewById<AppCompatImageView>(R.id.iv_share).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.iv_back).visibility = View.VISIBLE
        }
    }
}
