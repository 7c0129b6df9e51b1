/*
 * Runs the search screen: a SearchView whose submits go to a SearchPresenter, a hint list shown
 * while the box is empty, and a paged result list fed by DashBoardAdapter. Submits flow from
 * fragment to presenter to repository, and results come back through the SearchContract.View
 * callbacks. Those callbacks switch which of the hint list, the result list and the no-result text
 * is visible. A search string passed to the constructor is submitted as soon as the view exists,
 * and it also keeps the hint list hidden. Tapping a hint sets a one-shot flag so that the next
 * submit searches by tag instead of by full text.
 */
package com.galtavik.paction.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtavik.paction.ContentBaseFragment;
import com.galtavik.paction.MainActivity;
import com.galtavik.paction.R;
import com.galtavik.paction.SpacesItemDecoration;
import com.galtavik.paction.Utils;
import com.galtavik.paction.analytics.AnalyticsHelper;
import com.galtavik.paction.dashboard.ContentListener;
import com.galtavik.paction.dashboard.DashBoardAdapter;
import com.galtavik.paction.dataModel.ResultsBean;
import com.galtavik.paction.dataModel.SurveyModel;

import java.util.List;

public class SearchFragment extends ContentBaseFragment
        implements SearchView.OnQueryTextListener, SearchContract.View,
        ContentListener, SearchContract.HintClickListener, DashBoardAdapter.LoadMoreListener {
    private SearchPresenter mSearchPresenter;
    private DashBoardAdapter mAdapter;
    private SearchView mSearchView;
    private RecyclerView mRvSearch, mRvHint;
    private TextView mTvNoResult;
    private boolean mIsHint;
    private String searchString;
    /**
     * Static, so it is shared by every instance; it is set to true whenever a fragment built with
     * a search string submits that string, and nothing in this class sets it back to false.
     */
    public static boolean isSearchInvokedFromTeamChallenge = false;

    /**
     * Stores defaultSearchText in the arguments under "extra_text" and passes searchString to the
     * constructor, which keeps it only in a field.
     */
    public static Fragment newInstance(String defaultSearchText, String searchString) {
        Fragment fragment = new SearchFragment(searchString);
        Bundle bundle = new Bundle();
        bundle.putString("extra_text", defaultSearchText);
        fragment.setArguments(bundle);
        return fragment;
    }

    public SearchFragment(String searchString) {
        this.searchString = searchString;
    }

    public SearchFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Casts the host to MainActivity and hides its action bar while this screen is created.
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).
                    getSupportActionBar() != null) {
                ((MainActivity) getActivity()).
                        getSupportActionBar().hide();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created first because its constructor starts the hint request, and
        // initView must run before the preset search so that the query listener is already
        // attached.
        mSearchPresenter = new SearchPresenter(this);
        initView(view);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).activateNavBar(true);
            ((MainActivity) getActivity()).enableBottomBar(true);
        }
        // setQuery with submit set to true calls onQueryTextSubmit, so a preset string runs a
        // normal full-text search right away; clearing focus afterwards leaves the box unfocused.
        if(searchString != null && !searchString.isEmpty()) {
            mSearchView.setQuery(searchString, true);
            mSearchView.clearFocus();
            isSearchInvokedFromTeamChallenge = true;
        }
    }

    private void initView(View view) {
        mSearchView = view.findViewById(R.id.sv);
        mRvSearch = view.findViewById(R.id.rv_search);
        mRvHint = view.findViewById(R.id.rv_hint);
        mTvNoResult = view.findViewById(R.id.tv_no_result);

        initSearchView();

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRvSearch.addItemDecoration(new SpacesItemDecoration((int) Utils.dpToPx(8)));
        mRvSearch.setLayoutManager(layoutManager);

        // The fragment serves as both the item click listener and the load-more listener of the
        // results adapter.
        mAdapter = new DashBoardAdapter(this, mRvSearch,
                this, null);
        mRvSearch.setAdapter(mAdapter);
    }

    private void initSearchView() {
        mSearchView.setQueryHint(getResources().getString(R.string.search));
        EditText searchEditText = mSearchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.purple));
        mSearchView.setOnQueryTextListener(this);
        // Tapping the collapsed view expands it, and onClickHint relies on this through
        // performClick.
        mSearchView.setOnClickListener(view -> mSearchView.setIconified(false));
        ImageView closeButton = mSearchView.findViewById(R.id.search_close_btn);
        closeButton.setContentDescription(getString(R.string.cancel));
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (TextUtils.isEmpty(query)) {
            showHintView();
        } else {
            // Report to Analytics.
            AnalyticsHelper.INSTANCE.reportSubmitttedSearch(query);
        }
        // An empty query still goes to the presenter; the repository records it as the last text
        // and sends no request.
        mSearchPresenter.query(query, mIsHint);
        // mIsHint applies to one submit only: a hint tap sets it, and any later typed search is
        // full text again.
        mIsHint = false;
        // Returning false leaves the SearchView's default submit handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Clearing the box shows the hints and blanks the repository's last query, so resubmitting
        // the same text starts again at page 1 instead of adding pages. For example, after
        // searching "sleep", clearing the box and searching "sleep" again, the stored text is ""
        // and paging resets.
        if (TextUtils.isEmpty(newText)) {
            showHintView();
            mSearchPresenter.resetRepo();
        }
        return false;
    }

    private void showHintView() {
        // A screen opened with a preset search string never shows the hint list.
        if (searchString == null || searchString.isEmpty()) {
            mRvHint.setVisibility(View.VISIBLE);
            mRvSearch.setVisibility(View.GONE);
            mTvNoResult.setVisibility(View.GONE);
        }
    }

    @Override
    public void onQuerySuccess(List<ResultsBean> data, boolean isMore) {
        mRvHint.setVisibility(View.GONE);
        // Only the first page of a search arrives here; an empty list shows the no-result text in
        // place of the list.
        if (data.isEmpty()) {
            mTvNoResult.setVisibility(View.VISIBLE);
            mRvSearch.setVisibility(View.GONE);
        } else {
            mTvNoResult.setVisibility(View.GONE);
            mRvSearch.setVisibility(View.VISIBLE);
        }
        mAdapter.setData(data);
        mAdapter.setIsMore(isMore);
    }

    @Override
    public void onHintSuccess(List<String> hint) {
        // Builds a fresh hint adapter each time hints arrive, under the same preset-string check
        // as showHintView.
        if (searchString == null || searchString.isEmpty()) {
            mRvHint.setVisibility(View.VISIBLE);
            mRvSearch.setVisibility(View.GONE);

            SearchHintAdapter hintAdapter = new SearchHintAdapter(this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            mRvHint.setLayoutManager(linearLayoutManager);
            mRvHint.setAdapter(hintAdapter);
            hintAdapter.setData(hint);
        }
    }

    @Override
    public void onFailed(Exception e) {
        // Every failure, including a non-success HTTP reply, shows a dialog titled "failed" with
        // the exception text.
        showDialog("failed", e.toString());
    }

    @Override
    public void onPageClick(ResultsBean resultsBean, int position) {
        mSearchView.clearFocus();
        goToDetailPage(false, resultsBean);
    }

    @Override
    public void onAnswerClick(SurveyModel model, int position) {
        // Nothing
    }

    @Override
    public void onClickHint(String hint) {
        // performClick expands the search view through the click listener set in initSearchView.
        // mIsHint must be set before setQuery, because the submit that setQuery triggers reads the
        // flag and then clears it.
        mSearchView.performClick();
        mIsHint = true;
        mSearchView.setQuery(hint, true);
        mSearchView.clearFocus();
    }

    @Override
    public void onLoadMore() {
        // The progress bar lives in the activity's layout, not in this fragment's.
        if(getActivity() != null){
            LinearLayout progress = getActivity().findViewById(R.id.progress_loading_more_layout);
            progress.setVisibility(View.VISIBLE);
            progress.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_up));
        }
        mSearchPresenter.loadMore();
    }

    @Override
    public void onLoadMoreSuccess(List data, boolean isMore) {
        // The repository sends every result gathered so far, so setData receives the full set, not
        // only the new page.
        mAdapter.setLoaded();
        mAdapter.setIsMore(isMore);
        mAdapter.setData(data);

        // Hide the loading-more progress
        if (getActivity() != null) {
            LinearLayout progress = getActivity().findViewById(R.id.progress_loading_more_layout);
            progress.setVisibility(View.GONE);
            progress.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_down));
        }
    }
}
