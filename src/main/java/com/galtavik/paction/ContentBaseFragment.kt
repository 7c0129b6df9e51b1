/*
 * Opens a content item's detail page from the item's bean, using a request code that tells deep
 * links from ordinary taps, then reports the click and saves the id.
 */
package com.galtavik.paction

import com.galtavik.paction.analytics.AnalyticsHelper
import com.galtavik.paction.dashboard.DashBoardFragment
import com.galtavik.paction.dataModel.ResultsBean

abstract class ContentBaseFragment : BaseFragment() {
    fun goToDetailPage(isDeepLink: Boolean, bean: ResultsBean) {
        // Nothing happens when detached, so activity!! is not reached then; a null intent also
        // ends the method before reporting.
        if (this.isAdded) {
            val intent = NavigationUtils.navigateWebViewDetails(bean, activity!!) ?: return
            startActivityForResult(
                intent, if (isDeepLink) DashBoardFragment.DEEP_LINK_REQUEST
                else DashBoardFragment.CONTENT_REQUEST
            )
            AnalyticsHelper.reportContentClick(bean.id)
            Utils.saveContentId(bean.id)
        }
    }
}
