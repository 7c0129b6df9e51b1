package com.galtavik.paction

import com.galtavik.paction.analytics.AnalyticsHelper
import com.galtavik.paction.dataModel.ResultsBean

abstract class ContentBaseFragment : BaseFragment() {
    fun goToDetailPage(isDeepLink: Boolean, bean: ResultsBean) {
        // Skipped when detached, because activity!! and startActivityForResult both need an
        // attached host.
        if (this.isAdded) {
            val intent = NavigationUtils.navigateWebViewDetails(bean, activity!!) ?: return
            // Request code 201 for deep-link content, 199 otherwise
            startActivityForResult(
                intent, if (isDeepLink) 201
                else 199
            )
            val id = bean.id
            AnalyticsHelper.reportContentClick(id)
            Utils.saveContentId(bean.id)
        }
    }
}
