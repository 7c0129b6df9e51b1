/*
 * Binds one feed item to a content card and forwards taps to a ContentListener. The constructor
 * looks up every view once. bind stores the item and its data, takes the first tag as a category
 * label, and then handleContentTag picks one of four overlay layouts from the content_tags text.
 * Subclasses call super.bind first and then read mData, mTvMins and mIvCover. Holders are
 * recycled, so each branch sets the visibility of all seven overlay views and bind always sets
 * alpha.
 */
package com.galtavik.paction.dashboard.vh;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.galtavik.paction.R;
import com.galtavik.paction.dashboard.ContentListener;
import com.galtavik.paction.dataModel.ImageBean;
import com.galtavik.paction.dataModel.ResultsBean;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BaseVH extends RecyclerView.ViewHolder implements View.OnClickListener {
    public static final String FEATURED = "featured";
    public static final String BRANDED = "branded";
    private ContentListener mListener;

    private TextView mTvContent;
    public TextView mTvMins;
    public ImageView mIvCover;

    private ResultsBean mBean;
    public ResultsBean.DataBean mData;

    private View mVMask;
    private TextView mTvFeatured;
    public AppCompatImageView mIcPlay;

    //front of mask image
    public ImageView mIvBrand;
    public ImageView mIvBrandBlack;

    /**
     * Set in bind and read by the two showCategory methods; category keeps its earlier value when
     * no tag exists, but it is only shown while isTagExist is true.
     */
    private boolean isTagExist=false;
    private String category="";

    //category text
    private TextView mTvCategory;
    private View mVMaskCategory;

    //branded category text
    private TextView mTvCategoryPurple;

    public BaseVH(View view, ContentListener listener) {
        super(view);
        view.setOnClickListener(this);
        mListener = listener;

        mIcPlay = view.findViewById(R.id.iv_play);
        mTvContent = view.findViewById(R.id.tv_content);
        mTvMins = view.findViewById(R.id.tv_mins);

        mIvCover = view.findViewById(R.id.iv_cover);
        mIvBrand = view.findViewById(R.id.iv_brand);
        mIvBrandBlack = view.findViewById(R.id.iv_brand_black);


        mVMask = view.findViewById(R.id.v_mask);
        mTvFeatured = view.findViewById(R.id.tv_featured);

        //category
        mTvCategory = view.findViewById(R.id.tv_category);
        mVMaskCategory = view.findViewById(R.id.v_mask_category);

        //branded category
        mTvCategoryPurple = view.findViewById(R.id.tv_category_branded);
    }

    /**
     * The item must carry a non-null data object, because title, tags, logos and content_tags are
     * all read from mData.
     */
    public void bind(ResultsBean data) {
        mBean = data;
        mData = data.getData();
        mTvContent.setText(mData.getTitle());

        List tagList = mBean.getTags();
        // The first tag counts only if it is non-null and not empty. For example, tags ["Sleep",
        // "Diet"] give the category "Sleep", while an empty list or [""] hides the category label.
        if(tagList==null || tagList.isEmpty() || tagList.get(0)==null || tagList.get(0).equals("")){
            isTagExist=false;
        }else{
            isTagExist=true;
            category=tagList.get(0).toString();
        }

        handleContentTag(mData.getContent_tags());

        // Viewed items dim to 30% opacity unless they are featured. The else branch restores full
        // opacity because a recycled holder may still carry a dimmed alpha from an earlier item.
        if (mBean.isViewed() && !isFeatured()) {
            itemView.setAlpha(0.3f);
        } else {
            itemView.setAlpha(1f);
        }
    }

    /**
     * Chooses by substring of content_tags: featured without branded, featured with branded,
     * branded only, or anything else, including null or empty. For example, "featured,branded"
     * takes the second branch and shows the mask, the brand logo and the purple category.
     */
    private void handleContentTag(String tag) {

        if(isFeatured() && !tag.contains(BRANDED)){
            mVMask.setVisibility(View.VISIBLE);
            mTvFeatured.setVisibility(View.VISIBLE);
            mIvBrand.setVisibility(View.GONE);
            mTvCategory.setVisibility(View.GONE);
            mVMaskCategory.setVisibility(View.GONE);
            mIvBrandBlack.setVisibility(View.GONE);
            showCategoryPurpleBg();
        }
        else if (isFeatured() && tag.contains(BRANDED)) {
            mVMask.setVisibility(View.VISIBLE);
            mTvFeatured.setVisibility(View.GONE);
            mIvBrand.setVisibility(View.VISIBLE);
            mVMaskCategory.setVisibility(View.GONE);
            mIvBrandBlack.setVisibility(View.GONE);
            mTvCategory.setVisibility(View.GONE);
            showCategoryPurpleBg();
            loadBrand(mIvBrand);
        }
        else if(!TextUtils.isEmpty(tag) && tag.contains(BRANDED)){
            mVMask.setVisibility(View.GONE);
            mTvFeatured.setVisibility(View.GONE);
            mIvBrand.setVisibility(View.GONE);
            mIvBrandBlack.setVisibility(View.VISIBLE);
            mVMaskCategory.setVisibility(View.VISIBLE);
            mTvCategoryPurple.setVisibility(View.GONE);
            showCategoryBlackBg();
            loadBrand(mIvBrandBlack);
        }
        else {
            mVMask.setVisibility(View.GONE);
            mTvFeatured.setVisibility(View.GONE);
            mIvBrand.setVisibility(View.GONE);
            mTvCategoryPurple.setVisibility(View.GONE);
            mIvBrandBlack.setVisibility(View.GONE);
            mVMaskCategory.setVisibility(View.VISIBLE);
            showCategoryBlackBg();
            // With no category tag, the category mask is hidden again, so an untagged plain item
            // shows neither the category text nor its mask.
            if(!isTagExist){
                mVMaskCategory.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Prefers brand_logo and falls back to header_brand_logo; when both are null nothing is loaded
     * into the view.
     */
    private void loadBrand(ImageView imageView) {
        ImageBean brandLogo = mData.getBrand_logo();
        ImageBean headerLogo = mData.getHeader_brand_logo();
        if (brandLogo != null) {
            Picasso.get().load(brandLogo.getUrl()).into(imageView);
        } else if (headerLogo != null) {
            Picasso.get().load(headerLogo.getUrl()).into(imageView);
        }
    }

    private void showCategoryBlackBg() {

       if(isTagExist){
           mTvCategory.setText(category);
           mTvCategory.setVisibility(View.VISIBLE);
       }else{
           mTvCategory.setVisibility(View.GONE);
       }
    }

    private void showCategoryPurpleBg(){
        if(isTagExist){
            mTvCategoryPurple.setText(category);
            mTvCategoryPurple.setVisibility(View.VISIBLE);
        }else{
            mTvCategoryPurple.setVisibility(View.GONE);
        }
    }

    /**
     * Reads content_tags on each call, so the result reflects the item currently bound; null or
     * empty tags count as not featured.
     */
    private boolean isFeatured() {
        String tag = mData.getContent_tags();
        return !TextUtils.isEmpty(tag) && tag.contains(FEATURED);
    }

    @Override
    public void onClick(View v) {
        // Marks the bean viewed before notifying the listener. The dimming is posted 100 ms later
        // and repeats the featured check, so featured cards stay fully opaque.
        mBean.setViewed(true);
        itemView.postDelayed(() -> {
            //no alpha for featured content
            if (!isFeatured()) {
                itemView.setAlpha(0.3f);
            }
        }, 100);

        mListener.onPageClick(mBean, getAdapterPosition());
    }

}
