/*
 * Sits between the search view and SearchRepo: it forwards requests to the repository and passes
 * every result, hint list and failure straight back to the view unchanged. It creates its own
 * repository and starts the hint fetch as soon as it is constructed.
 */
package com.galtavik.paction.search;

import com.galtavik.paction.dataModel.ResultsBean;

import java.util.List;

public class SearchPresenter implements SearchContract.Presenter {
    private SearchRepo mSearchRepo;

    private SearchContract.View view;

    SearchPresenter(SearchContract.View view) {
        this.view = view;
        mSearchRepo = new SearchRepo(this);
        mSearchRepo.getRefForHint();
    }

    @Override
    public void query(String query, boolean isHint) {
        // The hint flag must be set before the request starts, because the repository reads it
        // when it builds the search predicates after the ref arrives.
        mSearchRepo.setIsHint(isHint);
        mSearchRepo.getRefForSearch(query);
    }

    @Override
    public void loadMore() {
        mSearchRepo.loadMore();
    }

    @Override
    public void onQuerySuccess(List<ResultsBean> data, boolean isMore) {
        view.onQuerySuccess(data, isMore);
    }

    @Override
    public void onLoadMoreSuccess(List data, boolean isMore) {
        view.onLoadMoreSuccess(data, isMore);
    }

    @Override
    public void onHintSuccess(List<String> hint) {
        view.onHintSuccess(hint);
    }

    @Override
    public void onFailed(Exception e) {
        view.onFailed(e);
    }

    public void resetRepo() {
        mSearchRepo.resetRepo();
    }
}
