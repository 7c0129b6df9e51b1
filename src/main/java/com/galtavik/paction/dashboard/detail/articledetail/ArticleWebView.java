/*
 * WebView that passes every change of scroll position to a single registered
 * OnScrollChangedCallback, so ArticleDetailActivity can watch the vertical offset for its
 * read-to-end check.
 */
package com.galtavik.paction.dashboard.detail.articledetail;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ArticleWebView extends WebView {

    /**
     * Only one listener is held: setting a new one replaces the old one, and null turns forwarding
     * off.
     */
    private OnScrollChangedCallback mOnScrollChangedCallback;

    public ArticleWebView(Context context) {
        super(context);
    }

    public ArticleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first, so the view's own scroll handling has finished before the callback
        // sees the new offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if(mOnScrollChangedCallback != null) mOnScrollChangedCallback.onScroll(l, t, oldl, oldt);
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return mOnScrollChangedCallback;
    }

    public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    public static interface OnScrollChangedCallback {
        /**
         * l and t are the new horizontal and vertical scroll offsets, and ol and ot the old ones,
         * in the same order that onScrollChanged receives them.
         */
        public void onScroll(int l, int t, int ol, int ot);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

}
