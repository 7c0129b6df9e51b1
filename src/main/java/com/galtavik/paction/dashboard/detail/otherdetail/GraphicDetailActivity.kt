package com.galtavik.paction.dashboard.detail.otherdetail

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.galtavik.paction.R
import com.galtavik.paction.Utils
import com.galtavik.paction.analytics.AnalyticsHelper
import com.galtavik.paction.dataModel.ResultsBean
import com.galtavik.paction.utils.BaseActivity
import com.google.android.material.appbar.AppBarLayout

/**
 * [BaseActivity] subclass that is responsible for displaying a graphic details page.
 *
 */
class GraphicDetailActivity : BaseActivity() {
    private lateinit var mContentId: String
    private lateinit var mData: ResultsBean.DataBean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both extras come from the launching intent: "content_id" for analytics, "detail_data"
        // for the image, title and graphic type.
        mContentId = intent.getStringExtra("content_id")!!
        mData = intent.getParcelableExtra("detail_data")!!

        setContentView(R.layout.activity_graphic_detail)
        // Must follow setContentView, since initView looks up views by id.
        initView()

        Glide.with(this)
            .load(mData.body_image.url)
            .into(findViewById<ImageView>(R.id.iv_graphic))
    }

    /**
     * Init and customize view
     */
    private fun initView() {
        // The app bar colour and icon tints are applied in code here, while the GIF screen keeps
        // the layout's own.
        findViewById<AppBarLayout>(R.id.appbar).setBackgroundColor(ContextCompat.getColor(this, R.color.white75))
        findViewById<AppCompatImageView>(R.id.iv_back).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.black50))
        findViewById<AppCompatImageView>(R.id.iv_share).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.black50))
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
        // The graphic type is reported together with the content id.
        AnalyticsHelper.reportGraphicsShared(mData.graphic_type, mContentId)
        Utils.shareImage(this, mData.body_image.url, resources.getString(R.string.share_more, mData.title))
    }
}
