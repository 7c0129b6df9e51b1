/*
 * Binds an article card: after the base binding sets title, tag and overlays, it fills the minutes
 * label from read_length through the read_min string and loads the header image, cropped square by
 * CropSquareTransformation, into the cover view.
 */
package com.galtavik.paction.dashboard.vh;

import android.view.View;

import com.galtavik.paction.CropSquareTransformation;
import com.galtavik.paction.MainApplication;
import com.galtavik.paction.R;
import com.galtavik.paction.dashboard.ContentListener;
import com.galtavik.paction.dataModel.ResultsBean;
import com.squareup.picasso.Picasso;

public class ArticleVH extends BaseVH {
    public ArticleVH(View itemView, ContentListener listener) {
        super(itemView, listener);
    }

    @Override
    public void bind(ResultsBean data) {
        super.bind(data);
        String minString = MainApplication.getContext().getString(R.string.read_min, String.valueOf(mData.getRead_length()));
        mTvMins.setText(minString);
        Picasso.get().load(mData.getHeader_image().getUrl()).transform(new CropSquareTransformation()).into(mIvCover);
    }
}
