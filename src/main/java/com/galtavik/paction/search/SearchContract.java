/*
 * Declares the callbacks that link the search screen, its presenter and its data layer: the
 * presenter takes query and load-more requests, and both presenter and view receive results, hints
 * and failures through the same listener methods.
 */
package com.galtavik.paction.search;

import com.galtavik.paction.dataModel.ResultsBean;

import java.util.List;

public class SearchContract {
    public interface Presenter extends DataListener {
        void query(String query, boolean isHint);
        void loadMore();
    }

    public interface View extends DataListener {
    }

    public interface HintClickListener {
        void onClickHint(String hint);
    }

    public interface DataListener {
        void onQuerySuccess(List<ResultsBean> data, boolean isMore);

        void onLoadMoreSuccess(List data, boolean isMore);

        void onHintSuccess(List<String> hint);

        void onFailed(Exception e);
    }
}
