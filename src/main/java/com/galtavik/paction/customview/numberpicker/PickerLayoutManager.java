/*
 * Applies a distance-based scale to every laid-out child after each layout pass and each scroll
 * step, so visible items grow toward the centre and shrink toward the ends. When scrolling
 * settles, findCentredChild picks the child whose middle lies nearest the list's middle and hands
 * it to the listener. The tuning fields take effect on the next layout or scroll, not at once.
 */
package com.galtavik.paction.customview.numberpicker;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager for pickers: items shrink (and optionally fade) with their distance from
 * the centre of the list, and when a scroll stops the listener gets the item nearest the centre.
 */
public class PickerLayoutManager extends LinearLayoutManager {

    private float scaleDownBy = 0.66f;
    private float scaleDownDistance = 0.9f;
    private boolean changeAlpha = true;

    private onScrollStopListener scrollStopListener;

    public PickerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        scaleDownView();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Scaling runs after super so it uses the positions this scroll produced; the scrolled
        // distance is passed back unchanged.
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        scaleDownView();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        scaleDownView();
        return scrolled;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Only the change to idle reports; drags and flings still in motion do not.
        if (state == RecyclerView.SCROLL_STATE_IDLE && scrollStopListener != null) {
            View centred = findCentredChild();
            if (centred != null) {
                scrollStopListener.selectedView(centred);
            }
        }
    }

    /**
     * A child at the centre keeps scale 1. Scale falls linearly to 1 - scaleDownBy at
     * scaleDownDistance times half the list's length from the centre, and stays there beyond it.
     */
    private void scaleDownView() {
        // Example: a height of 300 gives mid 150 and a cutoff of 0.9 × 150 = 135; a child centred
        // at 60 is 90 away, so its scale is 1 − 0.66 × 90 / 135 = 0.56, and any child 135 or more
        // away sits at 0.34.
        float mid = getListLength() / 2.0f;
        float unitScaleDownDist = scaleDownDistance * mid;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.min(unitScaleDownDist, Math.abs(mid - getChildMid(child)));
            float scale = 1.0f - scaleDownBy * distance / unitScaleDownDist;
            child.setScaleX(scale);
            child.setScaleY(scale);
            if (changeAlpha) {
                // Alpha takes the same value, so with the default settings an item at the cutoff
                // is 34% opaque.
                child.setAlpha(scale);
            }
        }
    }

    private View findCentredChild() {
        float mid = getListLength() / 2.0f;
        View centred = null;
        float minDistance = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs(mid - getChildMid(child));
            // The strict comparison keeps the earlier child when two are equally near; with no
            // children the result stays null.
            if (distance < minDistance) {
                minDistance = distance;
                centred = child;
            }
        }
        return centred;
    }

    private float getListLength() {
        // Mid is half the full width or height; padding is not subtracted.
        return getOrientation() == HORIZONTAL ? getWidth() : getHeight();
    }

    private float getChildMid(View child) {
        return getOrientation() == HORIZONTAL
               ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2.0f
               : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2.0f;
    }

    public void setScaleDownBy(float scaleDownBy) {
        this.scaleDownBy = scaleDownBy;
    }

    public void setScaleDownDistance(float scaleDownDistance) {
        this.scaleDownDistance = scaleDownDistance;
    }

    public void setChangeAlpha(boolean changeAlpha) {
        this.changeAlpha = changeAlpha;
    }

    public void setOnScrollStopListener(onScrollStopListener listener) {
        scrollStopListener = listener;
    }

    public interface onScrollStopListener {
        void selectedView(View view);
    }
}
