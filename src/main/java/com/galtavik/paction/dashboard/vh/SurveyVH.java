/*
 * Shows a one-question survey card and reports the tapped answer. bind either shows the stored
 * feedback for an answered item, or fills the question and two or three answer views. The layout
 * has separate view groups for the two-answer and three-answer cases. All five answer views share
 * one click handler, which builds a SurveyModel from the item id and the tapped view's text and
 * passes it, with the adapter position, to the ContentListener.
 */
package com.galtavik.paction.dashboard.vh;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.galtavik.paction.R;
import com.galtavik.paction.dashboard.ContentListener;
import com.galtavik.paction.dataModel.ResultsBean;
import com.galtavik.paction.dataModel.SurveyModel;

public class SurveyVH extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView mTvQuestion;
    private TextView mTvSucceed;

    private TextView mTvA1;
    private TextView mTvA2;

    private TextView mTvA3;
    private TextView mTvA4;
    private TextView mTvA5;

    private Group mGroup1;
    private Group mGroup2;

    private String mAnswer1, mAnswer2, mAnswer3;
    private ContentListener mListener;

    /**
     * Item id from the last bind, sent as the question key in onClick.
     */
    private String mId;

    public SurveyVH(View itemView, ContentListener listener) {
        super(itemView);
        mListener = listener;
        initView(itemView);
    }

    private void initView(View itemView) {
        mTvQuestion = itemView.findViewById(R.id.tv_question);
        mTvSucceed = itemView.findViewById(R.id.tv_succeed);

        mTvA1 = itemView.findViewById(R.id.tv_a1);
        mTvA2 = itemView.findViewById(R.id.tv_a2);

        mTvA3 = itemView.findViewById(R.id.tv_a3);
        mTvA4 = itemView.findViewById(R.id.tv_a4);
        mTvA5 = itemView.findViewById(R.id.tv_a5);

        mGroup1 = itemView.findViewById(R.id.group1);
        mGroup2 = itemView.findViewById(R.id.group2);
        initClickListener();
    }

    private void initClickListener() {
        mTvA1.setOnClickListener(this);
        mTvA2.setOnClickListener(this);
        mTvA3.setOnClickListener(this);
        mTvA4.setOnClickListener(this);
        mTvA5.setOnClickListener(this);
    }

    public void bind(ResultsBean data) {
        mId = data.getId();
        boolean answered = data.getAnswered();
        ResultsBean.DataBean dataBean = data.getData();

        // Answered items skip setting the question text, since showSubmittedView hides the
        // question and both answer groups.
        if (answered) {
            showSubmittedView(data.getData().getFeedback());
        } else {
            mTvQuestion.setText(dataBean.getQuestion());
            handleAnswers(dataBean);
        }
    }

    private void handleAnswers(ResultsBean.DataBean data) {
        // Restores views that showSubmittedView may have hidden, because a recycled holder can
        // come from an answered card.
        mTvSucceed.setVisibility(View.INVISIBLE);
        mTvQuestion.setVisibility(View.VISIBLE);
        mAnswer1 = data.getAnswer_1();
        mAnswer2 = data.getAnswer_2();
        mAnswer3 = data.getAnswer_3();
        // An empty third answer selects the two-answer group. For example, answers "Yes", "No" and
        // null fill tv_a1 and tv_a2, while a non-empty third answer fills tv_a3 to tv_a5 in order.
        if (TextUtils.isEmpty(mAnswer3)) {
            mGroup1.setVisibility(View.VISIBLE);
            mGroup2.setVisibility(View.GONE);

            mTvA1.setText(mAnswer1);
            mTvA2.setText(mAnswer2);
        } else {
            mGroup1.setVisibility(View.GONE);
            mGroup2.setVisibility(View.VISIBLE);

            mTvA3.setText(mAnswer1);
            mTvA4.setText(mAnswer2);
            mTvA5.setText(mAnswer3);
        }
    }

    @Override
    public void onClick(View v) {
        SurveyModel model = new SurveyModel();
        model.setQuestionKey(mId);
        // The clicked view is always one of the five answer TextViews, so its displayed text is
        // sent as the answer value.
        String answer = ((TextView) v).getText().toString();
        model.setAnswerValue(answer);
        mListener.onAnswerClick(model, getAdapterPosition());
    }

    public void showSubmittedView(String feedback) {
        // INVISIBLE rather than GONE keeps the layout space of the groups and the question while
        // the feedback text is shown.
        mGroup1.setVisibility(View.INVISIBLE);
        mGroup2.setVisibility(View.INVISIBLE);

        mTvQuestion.setVisibility(View.INVISIBLE);
        mTvSucceed.setText(feedback);
        mTvSucceed.setVisibility(View.VISIBLE);
    }
}
