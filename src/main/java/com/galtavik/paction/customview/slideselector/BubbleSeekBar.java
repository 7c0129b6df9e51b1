/*
 * Maps progress to a thumb position when drawing and maps a touch position back to progress while
 * dragging, both over the same span between getTrackLeft and getTrackRight. Settings change only
 * through a ConfigBuilder, which copies the current values and writes them all back in build.
 * During a drag the listener gets onProgressChanged on each move. On release it gets
 * getProgressOnActionUp with the raw value, then getProgressOnFinally with the value after any
 * snapping.
 */
package com.galtavik.paction.customview.slideselector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal seek bar from min to max: a track, the part up to the thumb drawn in the second
 * track colour, and a round thumb. It is configured through {@link #getConfigBuilder()}.
 */
public class BubbleSeekBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Fixed pixel sizes from dp: at density 2 the track is 4 px, the filled part 8 px, the thumb
     * radius 16 px, and 22 px while dragged.
     */
    private final float mTrackSize;
    private final float mSecondTrackSize;
    private final float mThumbRadius;
    private final float mThumbRadiusOnDragging;

    private float mMin = 0;
    private float mMax = 100;
    private float mProgress = 0;
    private int mSectionCount = 10;
    private int mTrackColor = 0xFFD7D7D7;
    private int mSecondTrackColor = 0xFF8E44AD;
    private int mThumbColor = 0xFF8E44AD;
    private boolean mTouchToSeek;
    private boolean mSeekBySection;
    private boolean mAutoAdjustSectionMark;

    /**
     * True only from an accepted ACTION_DOWN until the next up or cancel; it also selects the
     * larger thumb radius.
     */
    private boolean mIsDragging;
    private OnProgressChangedListener mProgressListener;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTrackSize = 2 * density;
        mSecondTrackSize = 4 * density;
        mThumbRadius = 8 * density;
        mThumbRadiusOnDragging = 11 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultWidth = (int) (180 * getResources().getDisplayMetrics().density);
        // The height leaves room for the enlarged thumb, 22 dp across, plus vertical padding; the
        // width defaults to 180 dp when the spec allows.
        int height = (int) (2 * mThumbRadiusOnDragging) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(defaultWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float getTrackLeft() {
        // Both track ends are inset by the dragged thumb radius, so the thumb stays inside the
        // view at min and at max.
        return getPaddingLeft() + mThumbRadiusOnDragging;
    }

    private float getTrackRight() {
        return getWidth() - getPaddingRight() - mThumbRadiusOnDragging;
    }

    private float getThumbX() {
        // Linear map from progress to x: a width of 400 with no padding at density 2 puts the
        // track at 22..378, so progress 25 in 0..100 sits at 22 + 356 × 0.25 = 111.
        return getTrackLeft() + (getTrackRight() - getTrackLeft()) * (mProgress - mMin) / (mMax - mMin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float thumbX = getThumbX();

        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(mTrackColor);
        mPaint.setStrokeWidth(mTrackSize);
        // The grey part runs from the thumb to the right end; the filled part is drawn next and
        // the thumb last, each over the one before.
        canvas.drawLine(thumbX, centerY, getTrackRight(), centerY, mPaint);

        mPaint.setColor(mSecondTrackColor);
        mPaint.setStrokeWidth(mSecondTrackSize);
        canvas.drawLine(getTrackLeft(), centerY, thumbX, centerY, mPaint);

        mPaint.setColor(mThumbColor);
        canvas.drawCircle(thumbX, centerY, mIsDragging ? mThumbRadiusOnDragging : mThumbRadius, mPaint);
    }

    /**
     * A touch starts on the thumb, or anywhere on the bar when touchToSeek is set. While it lasts
     * the thumb follows the finger and every move is reported through onProgressChanged; on release
     * the thumb settles on the nearest section mark when autoAdjustSectionMark is set.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the horizontal distance counts: the touch must land within twice the
                // dragged radius, 22 dp, of the thumb centre, and the y coordinate is ignored.
                mIsDragging = mTouchToSeek || Math.abs(event.getX() - getThumbX()) <= mThumbRadiusOnDragging * 2;
                if (!mIsDragging) {
                    return false;
                }
                // Stops an enclosing scroller from taking over the gesture while the thumb is
                // dragged; this is undone on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveThumbTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mIsDragging) {
                    moveThumbTo(event.getX());
                }
                return mIsDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mIsDragging) {
                    return false;
                }
                mIsDragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                if (mProgressListener != null) {
                    mProgressListener.getProgressOnActionUp(this, getProgressInt(), mProgress);
                }
                if (mAutoAdjustSectionMark) {
                    // Snapping on release depends on autoAdjustSectionMark alone, whether or not
                    // seekBySection is set.
                    mProgress = getNearestSectionValue(mProgress);
                }
                invalidate();
                if (mProgressListener != null) {
                    mProgressListener.getProgressOnFinally(this, getProgressInt(), mProgress, true);
                }
                return true;
            default:
                return mIsDragging;
        }
    }

    private void moveThumbTo(float x) {
        float left = getTrackLeft();
        float right = getTrackRight();
        // Touches beyond the track ends clamp to min or max; on the example track, x 200 gives
        // (200 − 22) / 356 × 100 = 50.
        float clampedX = Math.max(left, Math.min(right, x));
        float progress = mMin + (mMax - mMin) * (clampedX - left) / (right - left);
        mProgress = mSeekBySection ? getNearestSectionValue(progress) : progress;
        invalidate();
        if (mProgressListener != null) {
            mProgressListener.onProgressChanged(this, getProgressInt(), mProgress, true);
        }
    }

    private float getNearestSectionValue(float progress) {
        float sectionValue = (mMax - mMin) / mSectionCount;
        // Rounds to the nearest multiple of the section size above min: 0..100 with 10 sections
        // gives steps of 10, so 37 becomes 40 and 34 becomes 30.
        return mMin + Math.round((progress - mMin) / sectionValue) * sectionValue;
    }

    private int getProgressInt() {
        // Math.round rounds halves up, so 12.5 reports 13 and −12.5 reports −12.
        return Math.round(mProgress);
    }

    public ConfigBuilder getConfigBuilder() {
        // Each call returns a new builder seeded from the current values; nothing changes until
        // its build runs.
        return new ConfigBuilder();
    }

    public OnProgressChangedListener getOnProgressChangedListener() {
        return mProgressListener;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        mProgressListener = onProgressChangedListener;
    }

    /**
     * Starts from the bar's current settings; {@link #build()} applies the result and redraws.
     */
    public class ConfigBuilder {
        /**
         * These initializers read the bar's fields when the builder is created, so a builder made
         * before another build keeps the older values.
         */
        private float min = mMin;
        private float max = mMax;
        private float progress = mProgress;
        private int sectionCount = mSectionCount;
        private int trackColor = mTrackColor;
        private int secondTrackColor = mSecondTrackColor;
        private int thumbColor = mThumbColor;
        private boolean touchToSeek = mTouchToSeek;
        private boolean seekBySection = mSeekBySection;
        private boolean autoAdjustSectionMark = mAutoAdjustSectionMark;

        public ConfigBuilder min(float min) {
            this.min = min;
            return this;
        }

        public ConfigBuilder max(float max) {
            this.max = max;
            return this;
        }

        public ConfigBuilder progress(float progress) {
            this.progress = progress;
            return this;
        }

        public ConfigBuilder progress(int progress) {
            this.progress = progress;
            return this;
        }

        public ConfigBuilder sectionCount(int sectionCount) {
            this.sectionCount = sectionCount;
            return this;
        }

        public ConfigBuilder trackColor(int color) {
            trackColor = color;
            return this;
        }

        public ConfigBuilder secondTrackColor(int color) {
            secondTrackColor = color;
            return this;
        }

        public ConfigBuilder thumbColor(int color) {
            thumbColor = color;
            return this;
        }

        /**
         * This bar draws no bubble, so there is nothing to hide.
         */
        public ConfigBuilder hideBubble() {
            return this;
        }

        /**
         * These flags can only be switched on here; a builder seeded from a bar where a flag is on
         * keeps it on.
         */
        public ConfigBuilder touchToSeek() {
            touchToSeek = true;
            return this;
        }

        public ConfigBuilder seekBySection() {
            seekBySection = true;
            return this;
        }

        public ConfigBuilder autoAdjustSectionMark() {
            autoAdjustSectionMark = true;
            return this;
        }

        /**
         * The progress is clamped to min..max and, when seeking by section, set on the nearest
         * section mark.
         */
        public void build() {
            mMin = min;
            mMax = max;
            mSectionCount = sectionCount;
            mTrackColor = trackColor;
            mSecondTrackColor = secondTrackColor;
            mThumbColor = thumbColor;
            mTouchToSeek = touchToSeek;
            mSeekBySection = seekBySection;
            mAutoAdjustSectionMark = autoAdjustSectionMark;
            // Clamping uses the builder's own min and max, so progress 150 with max 100 becomes
            // 100 before any snapping.
            float clamped = Math.max(min, Math.min(max, progress));
            mProgress = seekBySection ? getNearestSectionValue(clamped) : clamped;
            requestLayout();
            invalidate();
        }
    }

    public interface OnProgressChangedListener {

        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }
}
