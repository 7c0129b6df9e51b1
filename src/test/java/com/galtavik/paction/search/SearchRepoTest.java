package com.galtavik.paction.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtavik.paction.AppTest;
import com.galtavik.paction.dataModel.ResultsBean;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search asks the CMS for card types ANDed with a tag or a full-text match, in the device's language. */
@RunWith(RobolectricTestRunner.class)
public class SearchRepoTest extends AppTest {

    private final List<ResultsBean> found = new ArrayList<>();
    private boolean answered;

    private final SearchContract.Presenter presenter = new SearchContract.Presenter() {
        @Override public void query(String query, boolean isHint) { }
        @Override public void loadMore() { }
        @Override public void onQuerySuccess(List<ResultsBean> data, boolean isMore) { found.addAll(data); answered = true; }
        @Override public void onLoadMoreSuccess(List data, boolean isMore) { }
        @Override public void onHintSuccess(List<String> hint) { }
        @Override public void onFailed(Exception e) { throw new AssertionError(e); }
    };

    private List<String> search(String text, boolean isHint) throws InterruptedException {
        found.clear();
        answered = false;
        SearchRepo repo = new SearchRepo(presenter);
        repo.setIsHint(isHint);
        repo.getRefForSearch(text);
        waitFor(() -> answered);
        return found.stream().map(ResultsBean::getId).sorted().collect(Collectors.toList());
    }

    @Test
    public void hintFindsTheCardsCarryingItsTagButNoQuizzes() throws Exception {
        assertEquals(List.of("article-sleep-en", "gif-sleep-en", "graphic-sleep-en", "video-sleep-en"),
                search("Sleep", true));
    }

    @Test
    public void keywordFindsTheCardsWhoseTextHasIt() throws Exception {
        List<String> ids = search("bedtime", false);
        assertTrue(ids.toString(), ids.contains("article-sleep-en"));
        assertTrue(ids.toString(), ids.stream().allMatch(id -> id.endsWith("-en") && !id.startsWith("question")));
        assertTrue(search("zzzz-no-such-word", false).isEmpty());
    }
}
