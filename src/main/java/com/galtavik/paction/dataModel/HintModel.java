/*
 * Read-only shape of a search answer: a list of results, each wrapping a data object whose only
 * field is search_tag; nothing here sets the fields.
 */
package com.galtavik.paction.dataModel;

import java.util.List;

/**
 * Search result for the search hint documents.
 */
public class HintModel {
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            /**
             * Null when absent; getResults and getData can also return null, so callers check each
             * level.
             */
            private String search_tag;

            public String getSearch_tag() {
                return search_tag;
            }
        }
    }
}
