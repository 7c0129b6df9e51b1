/*
 * A VideoView that always reports the size its parent offers instead of the size fitted to the
 * video, so the video is stretched to fill that space.
 */
package com.galtavik.paction.dashboard.detail.videodetail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FullScreenVideoView extends VideoView {
    public FullScreenVideoView(Context context) {
        super(context);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The aspect-fitted size measured here is replaced on the next line; with an UNSPECIFIED
        // spec, whatever size that spec carries is used as it is.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Fill the whole space offered by the parent, ignoring the video's aspect ratio
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }
}
