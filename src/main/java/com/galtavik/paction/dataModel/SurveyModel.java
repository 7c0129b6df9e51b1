package com.galtavik.paction.dataModel;

/**
 * An answer to a question card: the question's content id and the text of the chosen answer.
 */
public class SurveyModel {
    private String questionKey;
    private String answerValue;

    public String getQuestionKey() {
        return questionKey;
    }

    public void setQuestionKey(String questionKey) {
        this.questionKey = questionKey;
    }

    public String getAnswerValue() {
        return answerValue;
    }

    public void setAnswerValue(String answerValue) {
        this.answerValue = answerValue;
    }
}
