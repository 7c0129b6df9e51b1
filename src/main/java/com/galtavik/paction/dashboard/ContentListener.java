/*
 * Callback through which dashboard cards report a tapped item or a chosen survey answer.
 */
package com.galtavik.paction.dashboard;

import com.galtavik.paction.dataModel.ResultsBean;
import com.galtavik.paction.dataModel.SurveyModel;

public interface ContentListener {
    void onPageClick(ResultsBean resultsBean, int pos);

    void onAnswerClick(SurveyModel model, int index);
}
