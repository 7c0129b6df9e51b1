/*
 * Binds a video card: the base binding runs first, then the minutes label is formatted from
 * play_length with the video_min string, and the item's image is loaded, square-cropped, into the
 * cover view through Picasso.
 */
package com.galtavik.paction.dashboard.vh;

import android.view.View;

import com.galtavik.paction.CropSquareTransformation;
import com.galtavik.paction.MainApplication;
import com.galtavik.paction.R;
import com.galtavik.paction.dashboard.ContentListener;
import com.galtavik.paction.dataModel.ResultsBean;
import com.squareup.picasso.Picasso;

public class VideoVH extends BaseVH {

    public VideoVH(View itemView, ContentListener listener) {
        super(itemView, listener);
    }

    @Override
    public void bind(ResultsBean data) {
        super.bind(data);

        String minString = MainApplication.getContext().getString(R.string.video_min, String.valueOf(mData.getPlay_length()));

        mTvMins.setText(minString);

       Picasso.get().load(mData.getImage().getUrl()).transform(new CropSquareTransformation()).into(mIvCover);
    }
}
