/*
 * Loads the dashboard feed for the current user and turns it into the list the presenter shows. A
 * full load resolves the user and may fetch active minutes in parallel. It then chains feed ids, a
 * content-service ref and a content query, sorts the content into feed order, and reports once
 * both branches have finished. Load-more reuses the same chain and appends to the pages already
 * shown. Between calls the instance keeps the user, feed ids, ref, page counter, join flags and
 * shown beans, while the active-minutes wrapper is static and so shared by every instance. It also
 * submits survey answers, resolves deep-linked content, checks badges and rewards after a full
 * load, and fetches dashboard notifications.
 */
package com.galtavik.paction.dashboard;

import android.util.Log;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.galtavik.paction.Constants;
import com.galtavik.paction.MainActivity;
import com.galtavik.paction.Utils;
import com.galtavik.paction.badges.BadgesUtil;
import com.galtavik.paction.core.entities.User;
import com.galtavik.paction.core.services.CallbackResult;
import com.galtavik.paction.core.services.PActionAPI;
import com.galtavik.paction.core.services.RetrofitUtil;
import com.galtavik.paction.core.services.UserService;
import com.galtavik.paction.dataModel.ActiveMinutesModel;
import com.galtavik.paction.dataModel.ActiveMinutesWrap;
import com.galtavik.paction.dataModel.BadgeModel;
import com.galtavik.paction.dataModel.ContentModel;
import com.galtavik.paction.dataModel.FeedModel;
import com.galtavik.paction.dataModel.NotificationModel;
import com.galtavik.paction.dataModel.ReadStatusModel;
import com.galtavik.paction.dataModel.RefModel;
import com.galtavik.paction.dataModel.ResultsBean;
import com.galtavik.paction.dataModel.RewardModel;
import com.galtavik.paction.dataModel.SurveyModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashBoardRepo {
    /**
     * These five type names are the only document types createQueryPredicates lets through the
     * content query's type filter.
     */
    public static final String MOBILE_ARTICLE = "mobile_article";
    public static final String MOBILE_VIDEO = "mobilevideo";
    public static final String MOBILE_GIF = "mobilegif";
    public static final String MOBILE_SURVEY = "mobilequestions";
    public static final String MOBILE_GRAPHIC = "mobilegraphic";
    /**
     * Static, so a wrapper stored by one instance is what every instance puts at the head of its
     * result list; it stays null until an active-minutes response succeeds.
     */
    private static ActiveMinutesWrap mWrap;
    private final DashBoardContract.Presenter mPresenter;
    private User mUser;
    private int mTotalPages;
    /**
     * Ids of the current feed page in feed order; they feed both the content query and
     * sortResults.
     */
    private List<String> mFeedIds;
    private ArrayList<ResultsBean> mDataBeans;
    private String mRef;
    private boolean isContentDone, isActiveMinDone, isLoadMore;
    /**
     * Beans of every page delivered so far; a full load replaces it and each load-more appends to
     * it.
     */
    private ArrayList<ResultsBean> mPrevious = new ArrayList<>();
    /**
     * Number of the next feed page to request; getAllData resets it to 1 and each successful
     * content response raises it by one.
     */
    private int page = 1;
    private final Gson mGson = new Gson();

    public DashBoardRepo(DashBoardContract.Presenter presenter) {
        mPresenter = presenter;
        // The user is fetched asynchronously, so until onSuccess runs, mUser is null and getFeed
        // fails fast without a request.
        if (mUser == null) {
            UserService.getInstance().getCurrentUser(new CallbackResult<User>() {
                @Override
                public void onSuccess(User result) {
                    setUser(result);
                }

                @Override
                public void onFailure(Exception exception) {
                    Utils.reportExceptionOnFailure(exception, "API_GET_USER");
                }
            });
        }
    }

    public void setUser(User user) {
        mUser = user;
    }

    /**
     * First link of the feed chain: on success it stores the page's ids and page count and
     * continues with getRef; every failure ends in onDataFailure.
     */
    private void getFeed() {
        final PActionAPI pActionAPI = RetrofitUtil.getInstance().create(PActionAPI.class);
        // Without a user there is no id to query, so the load is reported as failed rather than
        // sent.
        if (mUser == null) {
            onDataFailure();
            return;
        }
        // page is advanced only once the page's content has arrived, so a failed request asks for
        // the same page again. After page 1 is shown, page is 2; onLoadMoreSuccess compares this
        // value with mTotalPages.
        pActionAPI.getFeedNew(mUser.getId(), page).enqueue(new Callback<FeedModel>() {
            @Override
            public void onResponse(Call<FeedModel> call, Response<FeedModel> response) {
                if (response.isSuccessful()) {
                    //prepare for getting content
                    FeedModel feedModel = response.body();
                    mFeedIds = feedModel.getResults();
                    mTotalPages = feedModel.getTotalPages();
                    getRef();
                } else {
                    Utils.reportErrorWithErrorBody(response.errorBody(), "API_GET_FEED");
                    onDataFailure();
                }
            }

            @Override
            public void onFailure(Call<FeedModel> call, Throwable t) {
                Utils.reportExceptionOnFailure(t, "API_GET_FEED");
                onDataFailure();
            }
        });
    }

    /**
     * Second link of the chain: the first entry of the returned refs list becomes mRef, which
     * createQueryParams sends with the content query before getContent runs.
     */
    private void getRef() {
        RetrofitUtil.getPrismicInstance().create(PActionAPI.class).getRef().enqueue(new Callback<RefModel>() {
            @Override
            public void onResponse(Call<RefModel> call, Response<RefModel> response) {
                if (response.isSuccessful()) {
                    RefModel result = response.body();
                    mRef = result.getRefs().get(0).getRef();
                    getContent();
                } else if (response != null) {
                    Utils.reportErrorWithErrorBody(response.errorBody(), "API_GET_REFERENCE");
                    onDataFailure();
                }
            }

            @Override
            public void onFailure(Call<RefModel> call, Throwable t) {
                Utils.reportExceptionOnFailure(t, "API_GET_REFERENCE");
                onDataFailure();
            }
        });
    }

    /**
     * Last link of the chain: queries the content service for the stored feed ids, restricted to
     * the five mobile types. The response is parsed with Gson from the raw body, sorted into feed
     * order, and then routed to either the load-more path or the full-load join.
     */
    private void getContent() {
        final PActionAPI pActionAPI = RetrofitUtil.getPrismicInstanceNew().create(PActionAPI.class);
        pActionAPI.getContentFilter(createQueryParams(), createQueryPredicates(mFeedIds)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    ContentModel contentModel = mGson.fromJson(response.body().charStream(), ContentModel.class);
                    // Marks this half of the full-load join; the active-minutes callback in
                    // getAllData checks the same flag.
                    isContentDone = true;

                    ArrayList<ResultsBean> results = contentModel.results;

                    mDataBeans = sortResults(results, mFeedIds);
                    // Raised only after content arrives, so onLoadMoreSuccess sees the number of
                    // the page after the one just delivered.
                    page++;
                    // Load-more skips the join with active minutes and reuses the wrapper already
                    // held in mWrap.
                    if (isLoadMore) {
                        onLoadMoreSuccess();
                    } else {
                        if (isContentDone && isActiveMinDone) {
                            onDataSuccess();
                        }
                    }
                } else {
                    if (response != null) {
                        Utils.reportErrorWithErrorBody(response.errorBody(), "API_GET_CONTENT");
                    }
                    onDataFailure();
                }
                // The flag is cleared on every outcome of the content request; getAllData clears
                // it too, for a load-more that failed before this request.
                if (isLoadMore)
                    isLoadMore = false;

            }

            @Override
            public void onFailure(Call call, Throwable t) {

                if (isLoadMore)
                    isLoadMore = false;
                Utils.reportExceptionOnFailure(t, "API_GET_CONTENT");
                onDataFailure();

            }
        });
    }

    /**
     * Reorders content to match the feed. Each id looks up its bean with indexOf, that is,
     * ResultsBean.equals against a probe that carries only that id. A match is removed from data,
     * so the caller's list shrinks and a repeated id finds nothing the second time. Ids with no
     * bean, and beans whose id is not listed, are dropped. Each match is flagged viewed when
     * Utils.isIdViewd says so.
     */
    public static ArrayList<ResultsBean> sortResults(ArrayList<ResultsBean> data, List<String> sortedIds) {
        ArrayList<ResultsBean> sortedList = new ArrayList<>();
        for (String id : sortedIds) {

            ResultsBean probe = new ResultsBean();
            probe.setId(id);
            int index = data.indexOf(probe);
            if (index != -1) {
                ResultsBean match = data.remove(index);
                if (Utils.isIdViewd(id)) {
                    match.setViewed(true);
                }
                // Inserting at the front builds the list backwards; the reverse below restores
                // feed order. For ids [a,b,c] and data [c,a], a gives [a], b is skipped, c gives
                // [c,a], and the reverse returns [a,c].
                sortedList.add(0, match);
            }

        }
        Collections.reverse(sortedList);
        return sortedList;
    }

    /**
     * Publishes the wrapper followed by all pages so far, appending the new page to mPrevious
     * first.
     */
    private void onLoadMoreSuccess() {
        List<Object> result = new ArrayList<>();
        result.add(mWrap);

        mPrevious.addAll(mDataBeans);
        result.addAll(mPrevious);
        // The second argument tells whether more pages remain. page was already raised, so with 3
        // total pages, delivering page 2 leaves page at 3 and 3 >= 3 is true, while delivering
        // page 3 leaves page at 4 and the result is false.
        mPresenter.onLoadMoreSuccess(result, mTotalPages >= page);
        mPrevious = new ArrayList<>(mPrevious);
        isLoadMore = false;
        // Global flag shared with MainActivity: cleared on each successful publish and set by
        // onDataFailure.
        MainActivity.dashboardDataFetchedFailed = false;
    }

    /**
     * Publishes the wrapper first and then the page's beans. It seeds mPrevious so a later
     * load-more appends to this page, then starts the badge and reward checks, which only a full
     * load triggers.
     */
    private void onDataSuccess() {
        List<Object> result = new ArrayList<>();
        result.add(mWrap);

        result.addAll(mDataBeans);
        mPresenter.onDataSuccess(result);
        mPrevious = new ArrayList<>(mDataBeans);
        MainActivity.dashboardDataFetchedFailed = false;
        checkBadges();
        checkRewards();
    }


    /**
     * Shared failure sink for the feed chain, active minutes, user lookups and survey HTTP errors;
     * the presenter gets no detail, only the call.
     */
    private void onDataFailure() {
        mPresenter.onDataFailure();
        MainActivity.dashboardDataFetchedFailed = true;
    }

    /**
     * The LinkedHashMap keeps the keys in insertion order: ref, access_token, lang. mRef must
     * already hold the value from getRef or getDeepLinkData, or the ref entry is null.
     */
    private Map createQueryParams() {
        String locale = Utils.getPrismicLocal();
        final Map<String, String> queryParams = new LinkedHashMap<>();

        // Add ref
        queryParams.put("ref", mRef);
        queryParams.put("access_token", Constants.PRISMIC_ACCESS_TOKEN);
        // Add a language (locale) parameter to return the right language
        queryParams.put("lang", locale);
        return queryParams;
    }


    /**
     * Returns two predicate strings, the type filter first and then the id filter. For ids
     * ["x","y"] the id filter is [[any(document.id,["x","y"])]]. An empty list gives
     * [[any(document.id,[])]].
     */
    private List createQueryPredicates(List<String> ids) {
        // Construct a list of ids. Every ID should have a leading and trailing double quotation
        StringBuilder idFilter = new StringBuilder();
        idFilter.append("[[any(document.id,[");

        int size = ids.size();
        for (int i = 0; i < size; i++) {
            String id = ids.get(i);
            idFilter.append("\"");
            idFilter.append(id);
            idFilter.append("\"");
            if (i != size - 1) { //add comma for all but the last one
                idFilter.append(",");
            }
        }
        idFilter.append("])]]");
        StringBuilder typeFilter = new StringBuilder();
        typeFilter.append("[[any(document.type,[");
        typeFilter.append("\"");
        typeFilter.append(MOBILE_ARTICLE);
        typeFilter.append("\"");
        typeFilter.append(",");
        typeFilter.append("\"");
        typeFilter.append(MOBILE_VIDEO);
        typeFilter.append("\"");
        typeFilter.append(",");
        typeFilter.append("\"");
        typeFilter.append(MOBILE_GIF);
        typeFilter.append("\"");
        typeFilter.append(",");
        typeFilter.append("\"");
        typeFilter.append(MOBILE_SURVEY);
        typeFilter.append("\"");
        typeFilter.append(",");
        typeFilter.append("\"");
        typeFilter.append(MOBILE_GRAPHIC);
        typeFilter.append("\"");
        typeFilter.append("])]]");
        List<String> params = new ArrayList<>();
        params.add(typeFilter.toString());
        params.add(idFilter.toString());
        return params;
    }

    /**
     * The two flags work as a join. When health data is not synced, isActiveMinDone starts as
     * true, so content completion alone triggers onDataSuccess. Otherwise whichever of the two
     * calls finishes last triggers it. page resets so the feed starts again at page 1, and a full
     * load is never a load-more.
     */
    void getAllData(final boolean shouldSyncHealthData) {
        isContentDone = false;
        isActiveMinDone = !shouldSyncHealthData;
        page = 1;
        isLoadMore = false;
        // The user is looked up again on every full load, so mUser reflects the current account
        // before any request uses its id.
        UserService.getInstance().getCurrentUser(new CallbackResult<User>() {
            @Override
            public void onSuccess(User result) {
                setUser(result);
                if (shouldSyncHealthData) {
                    // The active-minutes request and the feed chain run in parallel; this callback
                    // runs on the UI thread and fires onDataSuccess only if content is already
                    // done.
                    callActiveMinsApi(new ResultCallback() {
                        @Override
                        public void onFinish() {
                            isActiveMinDone = true;
                            if (isContentDone && isActiveMinDone) {
                                onDataSuccess();
                            }
                        }
                    });
                }
                getFeed();
            }

            @Override
            public void onFailure(Exception exception) {
                exception.printStackTrace();
                onDataFailure();
            }
        });
    }

    /**
     * Refreshes only the active-minutes wrapper and hands it to the presenter, independent of the
     * feed.
     */
    void getHealthData() {
        callActiveMinsApi(()-> mPresenter.onHealthDataSuccess(mWrap));
    }

    /**
     * Used when callActiveMinsApi finds no cached user: it loads the user, retries the request and
     * reports through onHealthDataSuccess rather than through any callback given to the first
     * call.
     */
    private void getUserForActiveMin() {
        UserService.getInstance().getCurrentUser(new CallbackResult<User>() {
            @Override
            public void onSuccess(User result) {
                setUser(result);
                callActiveMinsApi(()-> mPresenter.onHealthDataSuccess(mWrap));
            }

            @Override
            public void onFailure(Exception exception) {
                Utils.reportExceptionOnFailure(exception, "API_GET_USER");
                onDataFailure();
            }
        });
    }

    /**
     * Requests the user's active minutes and stores them in the shared static wrapper before
     * calling back.
     */
    private void callActiveMinsApi(ResultCallback callback) {
        if (mUser == null) {
            getUserForActiveMin();
            return;
        }
        final PActionAPI pActionAPI = RetrofitUtil.getInstance().create(PActionAPI.class);
        pActionAPI.getActiveMinutes(mUser.getId()).enqueue(new Callback<List<ActiveMinutesModel>>() {
            @Override
            public void onResponse(Call<List<ActiveMinutesModel>> call, final Response<List<ActiveMinutesModel>> response) {
                // The response is handled on the UI thread, so the wrapper is replaced and the
                // callback runs there, not on Retrofit's callback thread.
                ThreadUtils.runOnUiThread(() -> {
                    if (response.isSuccessful()) {

                        List<ActiveMinutesModel> model = response.body();
                        // Reverses the response list in place before wrapping it, so the wrapper
                        // holds the entries in the opposite order from the server's.
                        Collections.reverse(model);
                        mWrap = new ActiveMinutesWrap();
                        mWrap.setUser(mUser);
                        mWrap.setModels(model);
                        callback.onFinish();
                    } else {
                        if (response != null) {
                            Utils.reportErrorWithErrorBody(response.errorBody(), "API_CALL_ACTIVE_MIN");
                        }
                        onDataFailure();
                    }
                });
            }

            @Override
            public void onFailure(Call<List<ActiveMinutesModel>> call, Throwable t) {
                Utils.reportExceptionOnFailure(t, "API_CALL_ACTIVE_MIN");

                onDataFailure();
                ThreadUtils.runOnUiThread(() -> {

                });

            }
        });
    }


    /**
     * The flag set here sends the next content response to onLoadMoreSuccess; page keeps the value
     * left by the last successful load.
     */
    void loadMore() {
        isLoadMore = true;

        UserService.getInstance().getCurrentUser(new CallbackResult<User>() {
            @Override
            public void onSuccess(User result) {
                setUser(result);
                getFeed();
            }

            @Override
            public void onFailure(Exception exception) {
                Utils.reportExceptionOnFailure(exception, "API_LOAD_MORE");
                onDataFailure();
            }
        });
    }

    /**
     * Resolves the current user first because the survey endpoint is keyed by user id.
     */
    void submitAnswer(SurveyModel answer) {
        UserService.getInstance().getCurrentUser(new CallbackResult<User>() {
            @Override
            public void onSuccess(User result) {
                setUser(result);
                submitAnswerApi(answer);
            }

            @Override
            public void onFailure(Exception exception) {
                Utils.reportExceptionOnFailure(exception, "API_SUBMIT_ANSWER");
                onDataFailure();
            }
        });
    }

    /**
     * Posts the answer as a Gson-serialised JSON body. An HTTP error goes through onDataFailure,
     * while a transport failure goes to onFailed with the throwable cast to Exception.
     */
    private void submitAnswerApi(SurveyModel answer) {
        PActionAPI pActionAPI = RetrofitUtil.getInstance().create(PActionAPI.class);
        String json = mGson.toJson(answer);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        pActionAPI.submitSurvey(mUser.getId(), requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    mPresenter.onSurveySuccess();
                } else {
                    if (response != null) {
                        Utils.reportErrorWithErrorBody(response.errorBody(), "SUBMIT_ANSER_API");
                    }
                    onDataFailure();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Utils.reportExceptionOnFailure(t, "SUBMIT_ANSER_API");
                mPresenter.onFailed((Exception) t);
            }
        });

    }

    /**
     * Runs after each full load. When the latest earned badge exists it is shown with a badge
     * count of 3 in the bottom notification and the badges are marked viewed; otherwise the
     * presenter shows the take-ten dialog. Failures are only reported, never shown.
     */
    private void checkBadges() {
        if (mUser == null) {
            return;
        }
        RetrofitUtil.getInstance().create(PActionAPI.class).getUserBadges(mUser.getId()).enqueue(new Callback<List<BadgeModel>>() {
            @Override
            public void onResponse(Call<List<BadgeModel>> call, Response<List<BadgeModel>> response) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    // Get the latest earned badge.
                    BadgeModel latestEarnedBadge = BadgesUtil.Companion.getLatestEarnedBadge(response.body());
                    if (latestEarnedBadge != null) {
                        mPresenter.showEarnedBadge(latestEarnedBadge);
                        mPresenter.showBadgesBottomNotification(3);
                        setViewedBadges();
                    } // no latest earned badge was found.
                    else {
                        mPresenter.showTakeTenDialog();
                    }
                } else if (response != null) {
                    Utils.reportErrorWithErrorBody(response.errorBody(), "API_CHECK_BADGES");
                }
            }

            @Override
            public void onFailure(Call<List<BadgeModel>> call, Throwable t) {
                Utils.reportExceptionOnFailure(t, "API_CHECK_BADGES");

            }
        });
    }

    /**
     * Shows a bottom notification for the first reward's id with a count of 1; an empty list shows
     * nothing, and failures are only reported.
     */
    private void checkRewards() {
        PActionAPI pActionAPI = RetrofitUtil.getInstance().create(PActionAPI.class);
        if (mUser == null) {
            return;
        }
        pActionAPI.getUserRewards(mUser.getId()).enqueue(new Callback<List<RewardModel>>() {
            @Override
            public void onResponse(Call<List<RewardModel>> call, Response<List<RewardModel>> response) {
                if (response != null && response.isSuccessful() && response.body() != null && response.body().size() > 0) {
                    mPresenter.showRewardsBottomNotification(response.body().get(0).getId(), 1);
                } else if (response != null && !response.isSuccessful()) {
                    Utils.reportErrorWithErrorBody(response.errorBody(), "API_CHECK_REWARDS");
                }
            }

            @Override
            public void onFailure(Call<List<RewardModel>> call, Throwable t) {
                Utils.reportExceptionOnFailure(t, "API_CHECK_REWARDS");

            }
        });
    }

    /**
     * Marks the user's badges as read by sending a ReadStatusModel(true) body; the response
     * content is not used.
     */
    private void setViewedBadges() {
        String json = mGson.toJson(new ReadStatusModel(true));
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        PActionAPI pActionAPI = RetrofitUtil.getInstance().create(PActionAPI.class);
        if (mUser == null) {
            return;
        }
        pActionAPI.setViewedBadges(mUser.getId(), requestBody).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response != null) {
                    response.code();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Utils.reportExceptionOnFailure(t, "API_SET_VIEW_BADGES");
            }
        });
    }

    /**
     * Resolves a single deep-linked document. It fetches a fresh ref into mRef, shared with the
     * feed chain, then queries by that one id. Failures at the ref step go through onDataFailure,
     * while those at the content step go to onDeepLinkDataFailed.
     */
    public void getDeepLinkData(String contentId) {
        RetrofitUtil.getPrismicInstance().create(PActionAPI.class).getRef().enqueue(new Callback<RefModel>() {
            @Override
            public void onResponse(Call<RefModel> call, Response<RefModel> response) {
                if (response.isSuccessful()) {
                    RefModel result = response.body();
                    mRef = result.getRefs().get(0).getRef();
                    getContentById(contentId);
                } else {
                    if (response != null) {
                        Utils.reportErrorWithErrorBody(response.errorBody(), "API_GET_DEEP_LINK_DATA");
                    }
                    onDataFailure();
                }
            }

            @Override
            public void onFailure(Call<RefModel> call, Throwable t) {
                Utils.reportExceptionOnFailure(t, "API_GET_DEEP_LINK_DATA");
                onDataFailure();
            }
        });
    }

    /**
     * Reuses the feed query builders with a one-id list, so the id must also be one of the five
     * mobile types to be returned.
     */
    private void getContentById(String contentId) {
        final PActionAPI pActionAPI = RetrofitUtil.getPrismicInstanceNew().create(PActionAPI.class);
        List<String> ids = new ArrayList<>();
        ids.add(contentId);
        pActionAPI.getContentFilter(createQueryParams(), createQueryPredicates(ids)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    ContentModel contentModel = mGson.fromJson(response.body().charStream(), ContentModel.class);
                    // An id the CMS does not serve is reported as a failure.
                    if (contentModel.results.size() > 0) {
                        ResultsBean dataFromPrismic = contentModel.results.get(0);
                        mPresenter.onDeepLinkDataSuccess(dataFromPrismic);
                    } else {
                        mPresenter.onDeepLinkDataFailed(new Exception("no content " + contentId));
                    }


                } else {
                    if (response != null) {
                        Utils.reportErrorWithErrorBody(response.errorBody(), "API_CONTENT_BY_ID");
                    }
                    mPresenter.onDeepLinkDataFailed(new Exception(response.message()));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                Utils.reportExceptionOnFailure(t, "API_CONTENT_BY_ID");
                mPresenter.onDeepLinkDataFailed(t);

            }
        });
    }

    /**
     * With no cached user it fetches one, then calls itself again so the request runs with the
     * user set. A user lookup failure is only reported.
     */
    void requestNotification() {

        if (mUser == null) {
            UserService.getInstance().getCurrentUser(new CallbackResult<User>() {
                @Override
                public void onSuccess(User result) {
                    setUser(result);
                    requestNotification();
                }

                @Override
                public void onFailure(Exception exception) {
                    Utils.reportExceptionOnFailure(exception, "API_GET_USER");
                }
            });
            return;
        }

        // The second argument selects the dashboard notification; a body that parses to null is
        // ignored.
        RetrofitUtil.getInstance().create(PActionAPI.class).getNotifcation(mUser.getId(), "dashboard").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    NotificationModel model = mGson.fromJson(response.body().charStream(), NotificationModel.class);
                    if (model != null) {
                        mPresenter.receiveNotification(model);
                    }
                } else if (response != null) {
                    Utils.reportErrorWithErrorBody(response.errorBody(), "API_REQUEST_NOTIFICATION");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Utils.reportExceptionOnFailure(t, "API_REQUEST_NOTIFICATION");
                Log.e(this.getClass().getName(), t.getMessage());
            }
        });
    }

    /**
     * Completion hook for callActiveMinsApi; onFinish runs on the UI thread after mWrap has been
     * replaced.
     */
    private interface ResultCallback {
        void onFinish();
    }


}
