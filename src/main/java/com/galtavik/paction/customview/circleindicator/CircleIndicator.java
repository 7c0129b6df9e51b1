/*
 * Draws a row of fixed-size dot views for a ViewPager and keeps the current page's dot
 * highlighted. setViewPager builds the dots and hooks a page listener. That listener and
 * setSelectedIndicatorBg both repaint through updateDots, which reads the shared mSelectedPosition
 * and mSelectedBg. Until setViewPager runs there are no dots, so the background setter only stores
 * its value.
 */
package com.galtavik.paction.customview.circleindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galtavik.paction.R;

/**
 * One dot per page of a ViewPager. Every dot is drawn with the selected background; the dot of the
 * current page is opaque and the others are faded.
 */
public class CircleIndicator extends LinearLayout {

    private static final float UNSELECTED_ALPHA = 0.3f;

    private final int mDotSize;
    private final int mDotMargin;

    private ViewPager mViewPager;
    private int mSelectedBg = R.drawable.purple_radius;
    private int mSelectedPosition;

    /**
     * Kept in a field so that the same instance can be detached when another pager is set.
     */
    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            mSelectedPosition = position;
            updateDots();
        }
    };

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are dp converted to pixels: at density 2 a dot is 12 px wide with 6 px on each
        // side, which leaves 12 px between dots.
        mDotSize = Math.round(6 * density);
        mDotMargin = Math.round(3 * density);
    }

    /**
     * Builds one dot per page of the pager's current adapter. Call it again after setting a new
     * adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        // Without this, the previous pager would keep changing the selection.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
        // A null pager throws a NullPointerException here.
        mViewPager.addOnPageChangeListener(mPageChangeListener);

        removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        // A pager with no adapter gets no dots.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            LayoutParams params = new LayoutParams(mDotSize, mDotSize);
            params.setMargins(mDotMargin, 0, mDotMargin, 0);
            addView(new View(getContext()), params);
        }
        mSelectedPosition = mViewPager.getCurrentItem();
        updateDots();
    }

    public void setSelectedIndicatorBg(@DrawableRes int selectedBg) {
        mSelectedBg = selectedBg;
        updateDots();
    }

    private void updateDots() {
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            dot.setBackgroundResource(mSelectedBg);
            // A position outside the range of dots leaves every dot faded.
            dot.setAlpha(i == mSelectedPosition ? 1f : UNSELECTED_ALPHA);
        }
    }
}
