/*
 * One page of content results with its paging counters; results holds the items that the dashboard
 * holders bind.
 */
package com.galtavik.paction.dataModel;

import java.util.ArrayList;

public class ContentModel {

    private String license;
    private String version;

    public int page;
    public int results_per_page;
    public int results_size;
    public int total_pages;
    public int total_results_size;

    public ArrayList<ResultsBean> results;

}
