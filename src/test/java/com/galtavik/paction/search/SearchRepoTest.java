package com.galtavik.paction.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
    private final List<List> loadedMore = new ArrayList<>();
    private Exception failed;
    private boolean answered;

    private final SearchContract.Presenter presenter = new SearchContract.Presenter() {
        @Override public void query(String query, boolean isHint) { }
        @Override public void loadMore() { }
        @Override public void onQuerySuccess(List<ResultsBean> data, boolean isMore) { found.addAll(data); answered = true; }
        @Override public void onLoadMoreSuccess(List data, boolean isMore) { loadedMore.add(data); }
        @Override public void onHintSuccess(List<String> hint) { }
        @Override public void onFailed(Exception e) { failed = e; }
    };

    private List<String> search(String text, boolean isHint) throws InterruptedException {
        return search(new SearchRepo(presenter), text, isHint);
    }

    private List<String> search(SearchRepo repo, String text, boolean isHint) throws InterruptedException {
        found.clear();
        answered = false;
        repo.setIsHint(isHint);
        repo.getRefForSearch(text);
        waitFor(() -> answered || failed != null);
        assertNull(failed);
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

    /** A load-more whose ref cannot be had is reported, and the next search is a search of its own. */
    @Test
    public void aLoadMoreThatCannotReachTheCmsIsReportedAndTheNextSearchStandsAlone() throws Exception {
        SearchRepo repo = new SearchRepo(presenter);
        assertEquals(20, search(repo, "Walking", true).size());

        servers.stop();
        repo.loadMore();
        waitFor(() -> failed != null);
        restartServers();
        failed = null;
        assertEquals(List.of("article-sleep-en"), search(repo, "bedtime", false));
        assertTrue(loadedMore.isEmpty());
    }

    /** A second load-more sent before the first has answered brings the next page once, after the first. */
    @Test
    public void aSecondLoadMoreTakesOverThePageOfTheFirst() throws Exception {
        SearchRepo repo = new SearchRepo(presenter);
        assertEquals(20, search(repo, "Walking", true).size());

        repo.loadMore();
        repo.loadMore();
        // Both refs answer before the app asks for a page, as when the user is quicker than the CMS.
        while (!servers.quietFor(300)) {
            Thread.sleep(20);
        }
        waitFor(() -> !loadedMore.isEmpty());
        letCallsAnswer();
        assertEquals(1, loadedMore.size());
        assertEquals(21, loadedMore.get(0).size());
        assertNull(failed);
    }
}
