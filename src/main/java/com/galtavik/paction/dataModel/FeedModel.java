package com.galtavik.paction.dataModel;

import java.util.List;

/**
 * One page of the user's feed: content ids in display order, and the number of pages.
 */
public class FeedModel {
    private List<String> results;
    private int totalPages;

    public List<String> getResults() {
        return results;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
