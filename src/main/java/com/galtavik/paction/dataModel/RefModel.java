package com.galtavik.paction.dataModel;

import java.util.List;

/**
 * The content API's entry point; a ref names the content version that searches run against.
 */
public class RefModel {
    private List<RefsBean> refs;

    public List<RefsBean> getRefs() {
        return refs;
    }

    public static class RefsBean {
        private String ref;

        public String getRef() {
            return ref;
        }
    }
}
