/*
 * Supplies a ViewPager with a fixed number of blank pages. Each page is a new empty View that is
 * added to the container when the pager asks for it and removed when the pager destroys it, and
 * that same view is the key returned to the pager, so the view-to-key match is an identity check.
 */
package com.galtavik.paction.dashboard.detail.otherdetail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

public class RingAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Page count passed by the caller; getCount returns it unchanged, so zero gives an empty
     * pager.
     */
    private final int mSize;

    public RingAdapter(Context context, int size) {
        mContext = context;
        mSize = size;
    }

    @Override
    public int getCount() {
        return mSize;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = new View(mContext);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }
}
