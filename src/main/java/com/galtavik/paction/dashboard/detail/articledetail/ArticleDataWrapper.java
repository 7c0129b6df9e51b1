package com.galtavik.paction.dashboard.detail.articledetail;

/**
 * Row types of the article detail list that are not content beans.
 */
public class ArticleDataWrapper {

    public static class CategoryText {
        private String text;
        private int mins;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getMins() {
            return mins;
        }

        public void setMins(int mins) {
            this.mins = mins;
        }
    }

    public static class TitleText {
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Marks the footer row at the end of the list.
     */
    public static class Bottom {
    }
}
