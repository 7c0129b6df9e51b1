/*
 * Shows one article from the parcelable "detail_data" extra. initView picks the toolbar and
 * status-bar colours for featured, branded or plain content, and organizeData turns the same data
 * into an ordered item list for ArticleDetailAdapter. The article body itself is shown in an
 * ArticleWebView. Its URL needs the signed-in user's id, so the page loads only after onResume has
 * fetched the user through UserService. Scrolling near the bottom of the web view fires a read
 * event once, and sharing reuses the title and header image that organizeData stored.
 */
package com.galtavik.paction.dashboard.detail.articledetail;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galtavik.paction.R;
import com.galtavik.paction.Utils;
import com.galtavik.paction.analytics.AnalyticsHelper;
import com.galtavik.paction.core.entities.User;
import com.galtavik.paction.core.services.CallbackResult;
import com.galtavik.paction.core.services.RetrofitUtil;
import com.galtavik.paction.core.services.UserService;
import com.galtavik.paction.dataModel.ArticleBodyBean;
import com.galtavik.paction.dataModel.BodyImageBean;
import com.galtavik.paction.dataModel.HeaderImageBean;
import com.galtavik.paction.dataModel.ImageBean;
import com.galtavik.paction.dataModel.ResultsBean;
import com.galtavik.paction.trackevent.TrackEventUtil;
import com.galtavik.paction.utils.BaseActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ArticleDetailActivity extends BaseActivity {

    /**
     * Header image and title stored by organizeData so that onClickShare can use them; both stay
     * null until onCreate has run it.
     */
    private HeaderImageBean mHeaderImage;
    private String mTitle;
    /**
     * Set on the first read event, so sendEvent reports at most once for each activity instance.
     */
    private boolean isHit = false;
    /**
     * Cached user; while it is null, each onResume fetches it again, so a failed fetch is retried
     * on the next resume.
     */
    private User user = null;
    private int totalItemCount;
    private int lastVisibleItem;

    ArticleWebView webViewArticle;

    JSInjectorInterface jsInjector;

    /**
     * Content id from the intent; used to build the article URL and in both analytics reports.
     */
    private String mContentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);

        Intent intent = getIntent();
        ResultsBean.DataBean dataBean = intent.getParcelableExtra("detail_data");
        mContentId = intent.getStringExtra("content_id");
        // initView and organizeData use dataBean without a null check, so the "detail_data" extra
        // must be present.
        initView(dataBean);

        List list = organizeData(dataBean);

        ArticleDetailAdapter articleDetailAdapter = new ArticleDetailAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        webViewArticle = findViewById(R.id.webview_article);
        webViewArticle.getSettings().setJavaScriptEnabled(true);
        webViewArticle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes any event with more than one pointer, so the web view
                // never receives pinch gestures.
                if (event.getPointerCount() > 1) {
                    return true;
                } else {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Records the x of the finger-down. Later move, up and cancel events
                            // are moved back to that x, so the web view sees only vertical motion.
                            // Returning false then passes the changed event on to the web view.
                            fixedXPosition = event.getX();
                            break;
                        case MotionEvent.ACTION_MOVE:
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            event.setLocation(fixedXPosition, event.getY());
                            break;
                    }
                }
                return false;
            }

            // x of the latest ACTION_DOWN, held by this listener; it stays 0 if a move arrives
            // before any down.
            float fixedXPosition;
        });

        // Runs on every scroll change that ArticleWebView forwards; the isHit flag in sendEvent
        // stops repeated hits near the bottom from reporting twice.
        webViewArticle.setOnScrollChangedCallback(new ArticleWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int l, int t, int ol, int ot) {
                int currentWebViewHeight = webViewArticle.getHeight();
                // The content height is in CSS pixels and t in screen pixels, so the height is
                // scaled by the screen density.
                int contentHeightPx = (int) Math.floor(webViewArticle.getContentHeight() * getResources().getDisplayMetrics().density);

                // The read event fires once the top edge is within 10 px of the bottom. For
                // example, content 1000 × density 2.0 = 2000 and view height 800 give a threshold
                // of 2000 − 800 − 10 = 1190, so any t ≥ 1190 counts.
                if(t >= (contentHeightPx - currentWebViewHeight - 10)) {
                    sendEvent();
                }

            }
        });
        jsInjector = new JSInjectorInterface(this);
        // Page JavaScript can reach the injector under the name messageHandler; the script added
        // in onPageStarted calls its sendMessage.
        webViewArticle.addJavascriptInterface(jsInjector, "messageHandler");

        webViewArticle.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Defines a global openContent(type, id) in the page that passes only id to
                // messageHandler.sendMessage and drops type. It is injected again on each page
                // start.
                webViewArticle.loadUrl("javascript: function openContent(type, id) {" +
                        "messageHandler.sendMessage(id);" +
                        "}");
            }
        });

        articleDetailAdapter.setData(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loadUrl is called only from the success callback, so once a user is cached the page is
        // not loaded again on later resumes.
        if(user == null) {
            loadUser();
        }
    }

    private void loadUser() {

        // On success the user is cached and the page loaded. Failure is ignored, so user stays
        // null, the web view stays empty and the next onResume tries again.
        UserService.getInstance().getUserBySub(new CallbackResult<User>() {
            @Override
            public void onSuccess(User user) {
                ArticleDetailActivity.this.user = user;
                loadUrl(user.getId());
            }

            @Override
            public void onFailure(Exception e) { }
        });

    }

    private void loadUrl(int userId) {
        // The URL is the base passed through RetrofitUtil.url, then the content id, "/article" and
        // the userId query; for example, id "abc" and user 42 give <base>abc/article?userId=42.
        String url = RetrofitUtil.url("https://content-api.example/v3/pages/") +
                mContentId + "/article" + "?userId=" + userId;
        webViewArticle.loadUrl(url);
    }

    private void initView(ResultsBean.DataBean dataBean) {
        AppBarLayout appBar = findViewById(R.id.appbar);
        TextView tvFeatured = findViewById(R.id.tv_featured);
        ImageView ivBranded = findViewById(R.id.iv_brand);
        AppCompatImageView ivClose = findViewById(R.id.iv_back);
        AppCompatImageView ivShare = findViewById(R.id.iv_share);

        String contentTags = dataBean.getContent_tags();
        // Tags are matched by substring and "featured" is tested first, so tags that contain both
        // words get the featured style; null or empty tags fall through to the plain style.
        if(!TextUtils.isEmpty(contentTags) && contentTags.contains("featured")) {
            //featured category
            appBar.setBackgroundColor(getResources().getColor(R.color.purple));

            tvFeatured.setVisibility(View.VISIBLE);
            ivBranded.setVisibility(View.GONE);

            ivClose.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            ivShare.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));

            changeStatusBarColor(R.color.purple);
        } else if(!TextUtils.isEmpty(contentTags) && contentTags.contains("branded")) {
            //branded category
            appBar.setBackgroundColor(getResources().getColor(R.color.black));

            tvFeatured.setVisibility(View.GONE);
            ivBranded.setVisibility(View.VISIBLE);
            ImageBean headerBrandLogo = dataBean.getHeader_brand_logo();
            // Without a header logo, the branded image view is shown but stays empty.
            if(headerBrandLogo != null) {
                Picasso.get().load(headerBrandLogo.getUrl()).into(ivBranded);
            }
            ivClose.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            ivShare.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));

            changeStatusBarColor(R.color.black);

        } else {
            //nonbranded category
            appBar.setBackgroundColor(getResources().getColor(R.color.white));

            tvFeatured.setVisibility(View.GONE);
            ivBranded.setVisibility(View.GONE);

            ivClose.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.black50)));
            ivShare.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.black50)));

            changeStatusBarColor(R.color.white);
            setLightStatusBar();
        }
    }

    /**
     * Builds the list in screen order: header image, category with read length, title, body_1
     * paragraphs, optional body image, body_2 paragraphs, optional footer logo, then a Bottom
     * marker. The adapter picks each row type from the element's class. For example, 2 paragraphs
     * in body_1, a body image with a URL, 3 in body_2 and a logo with an empty URL give
     * 1+1+1+2+1+3+0+1 = 10 items.
     */
    private List organizeData(ResultsBean.DataBean dataBean) {

        List list = new ArrayList();

        mHeaderImage = dataBean.getHeader_image();
        String category = dataBean.getCategory_type();

        ArticleDataWrapper.CategoryText categoryText = new ArticleDataWrapper.CategoryText();
        categoryText.setText(category);
        categoryText.setMins(dataBean.getRead_length());

        mTitle = dataBean.getTitle();

        ArticleDataWrapper.TitleText titleText = new ArticleDataWrapper.TitleText();
        titleText.setText(mTitle);

        ArrayList<ArticleBodyBean> paragraph1List = dataBean.getBody_1();
        BodyImageBean bodyImageBean = dataBean.getBody_image();
        ArrayList<ArticleBodyBean> paragraph2List = dataBean.getBody_2();
        ImageBean logoImageBean = dataBean.getFooter_brand_logo();

        list.add(mHeaderImage);
        list.add(categoryText);
        list.add(titleText);
        // The body lists, body image and footer logo must all be non-null; only an empty image URL
        // causes the image to be left out.
        list.addAll(paragraph1List);
        if(!TextUtils.isEmpty(bodyImageBean.getUrl())) {
            list.add(bodyImageBean);
        }
        list.addAll(paragraph2List);
        if(!TextUtils.isEmpty(logoImageBean.getUrl())) {
            list.add(logoImageBean);
        }
        list.add(new ArticleDataWrapper.Bottom());
        return list;
    }

    public void onClickClose(View view) {
        finish();
    }

    /**
     * Reports the share, then puts the title into the share_more string and shares the header
     * image URL. It depends on mHeaderImage having been set by organizeData.
     */
    public void onClickShare(View view) {
        AnalyticsHelper.INSTANCE.reportArticleShared(mContentId);
        String shareText = getResources().getString(R.string.share_more, mTitle);
        Utils.shareImage(this, mHeaderImage.getUrl(), shareText);
    }

    private void sendEvent() {
        // Only the first call gets past this check, because isHit is set before the events are
        // sent.
        if(isHit == false) {
            isHit = true;
            TrackEventUtil.getInstance().sendEvent("ReadArticle");
            AnalyticsHelper.INSTANCE.reportEngagement(mContentId);
        }
    }

}
