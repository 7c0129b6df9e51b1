/*
 * Fetches search hints and paged search results over Retrofit, parsing the response bodies with
 * Gson and reporting to the presenter. Each fetch takes two calls: a ref request whose first ref
 * is kept in mRef, then a content request that sends mRef in its parameters. Search keeps state
 * across calls: the current text, the next page number, all results so far, the call in flight,
 * and the load-more and hint flags. Callers set the hint flag before getRefForSearch, and loadMore
 * reruns the last text so that paging continues instead of restarting.
 */
package com.galtavik.paction.search;

import android.text.TextUtils;

import com.galtavik.paction.Constants;
import com.galtavik.paction.Utils;
import com.galtavik.paction.core.services.PActionAPI;
import com.galtavik.paction.core.services.RetrofitUtil;
import com.galtavik.paction.dataModel.ContentModel;
import com.galtavik.paction.dataModel.HintModel;
import com.galtavik.paction.dataModel.RefModel;
import com.galtavik.paction.dataModel.ResultsBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchRepo {
    private Gson mGson = new Gson();
    private SearchContract.Presenter presenter;
    /**
     * Comes from the latest ref response, and every hint and search request sends it.
     */
    private String mRef;
    private Call mCall;
    /**
     * The next page to ask for, starting at 1; it advances only when a page arrives.
     */
    private int page = 1;
    /**
     * Holds every result for the current text so far, in page order; load-more responses deliver a
     * copy of it.
     */
    private ArrayList<ResultsBean> mPrevious = new ArrayList<>();
    private String mQueryText;
    /**
     * Stays true from loadMore until that search ends, so its response goes to onLoadMoreSuccess.
     */
    private boolean isLoadMore;
    private boolean mIsHint;

    SearchRepo(SearchContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public void getRefForHint() {
        RetrofitUtil
                .getPrismicInstance()
                .create(PActionAPI.class)
                .getRef()
                .enqueue(new Callback<RefModel>() {
                    @Override
                    public void onResponse(Call<RefModel> call, Response<RefModel> response) {
                        if (response.isSuccessful()) {
                            RefModel refModel = response.body();
                            // Only the first ref in the list is used, and the hint request waits
                            // for it because the hint parameters carry it.
                            mRef = refModel.getRefs().get(0).getRef();
                            getHints();
                        } else {
                            presenter.onFailed(new Exception("error"));
                        }
                    }

                    @Override
                    public void onFailure(Call<RefModel> call, Throwable t) {
                        presenter.onFailed((Exception) t);
                    }
                });
    }

    private void getHints() {
        RetrofitUtil
                .getPrismicInstanceNew()
                .create(PActionAPI.class)
                .getContent(createHintParams())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            ResponseBody responseBody = response.body();
                            HintModel hintModel = mGson.fromJson(responseBody.charStream(), HintModel.class);
                            List<HintModel.ResultsBean> data = hintModel.getResults();

                            List<String> hints = new ArrayList<>();
                            // Takes one hint per result, its search tag, kept in response order.
                            for (HintModel.ResultsBean bean : data) {
                                hints.add(bean.getData().getSearch_tag());
                            }

                            presenter.onHintSuccess(hints);
                        } else {
                            presenter.onFailed(new Exception("error"));
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        presenter.onFailed((Exception) t);
                    }
                });
    }

    public void getRefForSearch(String queryText) {
        RetrofitUtil
                .getPrismicInstance()
                .create(PActionAPI.class)
                .getRef()
                .enqueue(new Callback<RefModel>() {
                    @Override
                    public void onResponse(Call<RefModel> call, Response<RefModel> response) {
                        if (response.isSuccessful()) {
                            RefModel refModel = response.body();
                            mRef = refModel.getRefs().get(0).getRef();
                            // Each search fetches a fresh ref first, so both new searches and
                            // further pages use the ref that is current at that moment.
                            query(queryText);
                        } else {
                            // The load-more flag is cleared on failure so that the next search is
                            // not taken for a load-more.
                            isLoadMore = false;
                            presenter.onFailed(new Exception("error"));
                        }
                    }

                    @Override
                    public void onFailure(Call<RefModel> call, Throwable t) {
                        isLoadMore = false;
                        presenter.onFailed((Exception) t);
                    }
                });
    }

    private void query(String query) {
        // Reset paging and previous data when the query text changes; such a search is never a
        // load-more
        if (!TextUtils.equals(query, mQueryText)) {
            page = 1;
            mPrevious.clear();
            isLoadMore = false;
        }

        mQueryText = query;
        // The text is stored before this check, so an empty query leaves "" as the last text and
        // sends nothing, and the next non-empty query then counts as a change.
        if (TextUtils.isEmpty(query)) return;

        // Query
        PActionAPI api = RetrofitUtil.getPrismicInstanceNew().create(PActionAPI.class);
        // A newer search cancels the one in flight, and onFailure skips the error and keeps the
        // load-more flag for cancelled calls, which the newer search takes over.
        if (mCall != null) mCall.cancel();
        // page is advanced once its results arrive, so a cancelled or failed page is asked for
        // again. With total_pages 3, page 3 leaves page at 4, and 3 >= 4 reports no more pages.
        mCall = api.getContentNew(createQueryParams(), createQueryPredicates(query), page);
        mCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();

                    ContentModel contentModel =
                            mGson.fromJson(responseBody.charStream(), ContentModel.class);
                    int totalPages = contentModel.total_pages;
                    ArrayList<ResultsBean> resultsBeans = contentModel.results;
                    // Results build up across pages. For example, a first page of 10 and a second
                    // page of 10 leave 20 in mPrevious: the first page goes out alone through
                    // onQuerySuccess, and the second goes out as all 20 through onLoadMoreSuccess.
                    mPrevious.addAll(resultsBeans);
                    page++;
                    if (isLoadMore) {
                        ArrayList<ResultsBean> data = new ArrayList<>(mPrevious);
                        presenter.onLoadMoreSuccess(data, totalPages >= page);
                    } else {
                        // A fresh search receives only this page's results.
                        presenter.onQuerySuccess(resultsBeans, totalPages >= page);
                    }
                } else {
                    presenter.onFailed(new Exception("error"));
                }

                // The flag is cleared whether or not the page succeeded.
                if (isLoadMore) {
                    isLoadMore = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!call.isCanceled()) {
                    presenter.onFailed((Exception) t);
                }
                if (isLoadMore && !call.isCanceled()) {
                    isLoadMore = false;
                }
            }
        });
    }
    private Map<String, String> createHintParams() {
        String localCode = Utils.getPrismicLocal();

        Map<String, String> queryParams = new LinkedHashMap<>();
        // A LinkedHashMap keeps the parameters in insertion order, and the q filter limits results
        // to documents of type mobilesearch.
        queryParams.put("ref", mRef);
        queryParams.put("lang", localCode);
        queryParams.put("access_token", Constants.PRISMIC_ACCESS_TOKEN);
        queryParams.put("q", "[[at(document.type, \"mobilesearch\")]]");

        return queryParams;
    }

    private Map createQueryParams() {
        String localCode = Utils.getPrismicLocal();

        Map queryParams = new LinkedHashMap<>();
        queryParams.put("ref", mRef);
        queryParams.put("access_token", Constants.PRISMIC_ACCESS_TOKEN);
        queryParams.put("lang", localCode);
        // Newest published documents come first, with at most SEARCH_PAGE_SIZE documents per page.
        queryParams.put("pageSize", Constants.SEARCH_PAGE_SIZE);
        queryParams.put("orderings", "[document.last_publication_date desc]");

        return queryParams;
    }

    /**
     * Builds two predicates: one limits the type to article, video, gif or graphic, and the other
     * matches the text. In hint mode the text must equal a document tag; otherwise a full-text
     * search is done. For "sleep" outside hint mode, the second predicate is
     * [[fulltext(document,"sleep")]].
     */
    private List createQueryPredicates(String query) {
        StringBuilder textFilter = new StringBuilder();
        if (mIsHint) {
            textFilter.append("[[at(document.tags,[");
            textFilter.append("\"");
            textFilter.append(query);
            textFilter.append("\"");
            textFilter.append("])]]");
        } else {
            textFilter.append("[[fulltext(document,");
            textFilter.append("\"");
            textFilter.append(query);
            textFilter.append("\"");
            textFilter.append(")]]");
        }

        StringBuilder types = new StringBuilder();
        types.append("[[any(document.type,[");
        types.append("\"");
        types.append("mobile_article");
        types.append("\"");
        types.append(",");
        types.append("\"");
        types.append("mobilevideo");
        types.append("\"");
        types.append(",");
        types.append("\"");
        types.append("mobilegif");
        types.append("\"");
        types.append(",");
        types.append("\"");
        types.append("mobilegraphic");
        types.append("\"");
        types.append("])]]");

        List predicates = new ArrayList<>();
        predicates.add(types.toString());
        predicates.add(textFilter.toString());
        return predicates;
    }

    public void loadMore() {
        // Because the text is unchanged, query keeps page and mPrevious and asks for the next
        // page.
        isLoadMore = true;
        getRefForSearch(mQueryText);
    }

    public void setIsHint(boolean isHint) {
        this.mIsHint = isHint;
    }

    public void resetRepo() {
        // Makes the next query's text differ from the stored one, which resets paging; a request
        // already in flight is not cancelled here.
        mQueryText = "";
    }
}
