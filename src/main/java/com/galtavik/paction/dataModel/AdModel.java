/*
 * Holds a list of results, each wrapping one data record with the ad's duration, image, campaign
 * name and sponsor name. The classes expose getters only and set nothing themselves, so their
 * values come from whatever fills the fields directly.
 */
package com.galtavik.paction.dataModel;

import java.util.List;

/**
 * Search result for the splash ad documents.
 */
public class AdModel {
    /**
     * Null until filled; the getter returns this list as stored.
     */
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
             * How long the ad stays on screen, in seconds.
             */
            private int ad_duration;
            private ImageBean campaign_image;
            private String campaign_name;
            private String sponsor_name;

            public int getAd_duration() {
                return ad_duration;
            }

            public ImageBean getCampaign_image() {
                return campaign_image;
            }

            public String getCampaign_name() {
                return campaign_name;
            }

            public String getSponsor_name() {
                return sponsor_name;
            }
        }
    }
}
