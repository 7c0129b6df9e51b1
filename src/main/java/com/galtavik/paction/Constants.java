package com.galtavik.paction;

public class Constants {

    public static final String PRISMIC_ACCESS_TOKEN = "PRISMIC_ACCESS_TOKEN";

    /**
     * Documents per page of search results.
     */
    public static final String SEARCH_PAGE_SIZE = "20";
}
