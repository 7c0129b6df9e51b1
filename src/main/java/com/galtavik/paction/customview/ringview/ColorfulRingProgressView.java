package com.galtavik.paction.customview.ringview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with a grey track and, over it, an arc for percent (0..100) that starts at the top and
 * runs clockwise. Going round the ring clockwise from the top, the arc's colour turns from
 * fgColorStart to fgColorEnd.
 */
public class ColorfulRingProgressView extends View {

    private static final int BG_COLOR = 0xFFE1E1E1;

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    private float mPercent;
    private float mStrokeWidth;
    private int mFgColorStart = 0xFFFFE400;
    private int mFgColorEnd = 0xFFFF4800;

    public ColorfulRingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setColor(BG_COLOR);
        mFgPaint.setStyle(Paint.Style.STROKE);
        mFgPaint.setStrokeCap(Paint.Cap.ROUND);
        setStrokeWidthDp(10);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateOval();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(mOval, 0, 360, false, mBgPaint);
        canvas.drawArc(mOval, -90, mPercent * 3.6f, false, mFgPaint);
    }

    /**
     * The ring fits inside the padding, inset by half the stroke so the stroke is not clipped.
     */
    private void updateOval() {
        float half = mStrokeWidth / 2;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(width, height);
        float left = getPaddingLeft() + (width - diameter) / 2;
        float top = getPaddingTop() + (height - diameter) / 2;
        mOval.set(left + half, top + half, left + diameter - half, top + diameter - half);
        updateShader();
    }

    /**
     * The gradient begins half a stroke before the top, so the round cap at the start of the arc
     * is drawn in the start colour too.
     */
    private void updateShader() {
        float cx = mOval.centerX();
        float cy = mOval.centerY();
        SweepGradient shader = new SweepGradient(cx, cy, mFgColorStart, mFgColorEnd);
        float capDegrees = (float) Math.toDegrees(mStrokeWidth / mOval.width());
        Matrix matrix = new Matrix();
        matrix.setRotate(-90 - capDegrees, cx, cy);
        shader.setLocalMatrix(matrix);
        mFgPaint.setShader(shader);
    }

    public void setStrokeWidthDp(float dp) {
        mStrokeWidth = dp * getResources().getDisplayMetrics().density;
        mBgPaint.setStrokeWidth(mStrokeWidth);
        mFgPaint.setStrokeWidth(mStrokeWidth);
        updateOval();
        invalidate();
    }

    public void setFgColorStart(int fgColorStart) {
        mFgColorStart = fgColorStart;
        updateShader();
        invalidate();
    }

    public void setFgColorEnd(int fgColorEnd) {
        mFgColorEnd = fgColorEnd;
        updateShader();
        invalidate();
    }

    public float getPercent() {
        return mPercent;
    }

    /**
     * Public so that ObjectAnimator can animate the "percent" property.
     */
    public void setPercent(float percent) {
        mPercent = percent;
        invalidate();
    }
}
