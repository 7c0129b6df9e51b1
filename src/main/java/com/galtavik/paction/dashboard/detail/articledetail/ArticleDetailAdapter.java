/*
 * Renders a list of mixed article parts in a RecyclerView. getItemViewType maps each element's
 * class to one of seven view-type ids. onCreateViewHolder inflates the matching layout and holder,
 * and onBindViewHolder runs the same class tests to cast the holder and bind the element. The
 * three methods must stay in step, because a class that one recognises and another does not leads
 * to a mismatched cast. setData swaps in the caller's list and redraws every row.
 */
package com.galtavik.paction.dashboard.detail.articledetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galtavik.paction.R;
import com.galtavik.paction.dataModel.ArticleBodyBean;
import com.galtavik.paction.dataModel.BodyImageBean;
import com.galtavik.paction.dataModel.HeaderImageBean;
import com.galtavik.paction.dataModel.ImageBean;

import java.util.ArrayList;
import java.util.List;

public class ArticleDetailAdapter extends RecyclerView.Adapter {

    /**
     * Untyped list of mixed elements; an element's class alone decides its row type.
     */
    private List mData = new ArrayList<>();

    /**
     * View-type ids shared by getItemViewType and onCreateViewHolder; the values only need to be
     * distinct.
     */
    private static final int TYPE_HEADER_IMAGE = 0;
    private static final int TYPE_CATEGORY = 1;
    private static final int TYPE_TITLE = 2;
    private static final int TYPE_PARAGRAPH = 3;
    private static final int TYPE_BODY_IMAGE = 4;
    private static final int TYPE_LOGO = 5;
    private static final int TYPE_BOTTOM = 6;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Would stay null only for a view type outside the seven constants, which getItemViewType
        // never returns.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (viewType) {
            case TYPE_HEADER_IMAGE:
                View view_header_image = layoutInflater.inflate(R.layout.vh_article_header_image, parent, false);
                viewHolder = new HeaderImageVH(view_header_image);
                break;
            case TYPE_CATEGORY:
                View view_category = layoutInflater.inflate(R.layout.vh_article_category, parent, false);
                viewHolder = new CategoryVH(view_category);
                break;
            case TYPE_TITLE:
                View view_title = layoutInflater.inflate(R.layout.vh_article_title, parent, false);
                viewHolder = new TitleVH(view_title);
                break;
            case TYPE_PARAGRAPH:
                View view_paragraph = layoutInflater.inflate(R.layout.vh_article_paragraph, parent, false);
                viewHolder = new ParagraphVH(view_paragraph);
                break;
            case TYPE_BODY_IMAGE:
                View view_body_image = layoutInflater.inflate(R.layout.vh_article_body_image, parent, false);
                viewHolder = new BodyImageVH(view_body_image);
                break;
            case TYPE_LOGO:
                View view_logo = layoutInflater.inflate(R.layout.vh_article_logo_image, parent, false);
                viewHolder = new LogoVH(view_logo);
                break;
            case TYPE_BOTTOM:
                View view_bottom = layoutInflater.inflate(R.layout.vh_article_bottom, parent, false);
                viewHolder = new BottomVH(view_bottom);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Tests run in the same order as in getItemViewType, so each object reaches the holder
        // created for it. Bottom markers match no branch and are not bound.
        Object object = mData.get(position);
        if(object instanceof HeaderImageBean) {
            HeaderImageVH viewHolder = (HeaderImageVH) holder;
            viewHolder.bind((HeaderImageBean) object);
        } else if(object instanceof ArticleDataWrapper.CategoryText) {
            CategoryVH viewHolder = (CategoryVH) holder;
            viewHolder.bind((ArticleDataWrapper.CategoryText) object);
        } else if(object instanceof ArticleDataWrapper.TitleText) {
            TitleVH viewHolder = (TitleVH) holder;
            viewHolder.bind((ArticleDataWrapper.TitleText) object);
        } else if(object instanceof ArticleBodyBean) {
            ParagraphVH viewHolder = (ParagraphVH) holder;
            viewHolder.bind((ArticleBodyBean) object);
        } else if(object instanceof BodyImageBean) {
            BodyImageVH viewHolder = (BodyImageVH) holder;
            viewHolder.bind((BodyImageBean) object);
        } else if(object instanceof ImageBean) {
            LogoVH viewHolder = (LogoVH) holder;
            viewHolder.bind((ImageBean) object);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object object = mData.get(position);

        if(object instanceof HeaderImageBean) {
            return TYPE_HEADER_IMAGE;
        } else if(object instanceof ArticleDataWrapper.CategoryText) {
            return TYPE_CATEGORY;
        } else if( object instanceof ArticleDataWrapper.TitleText) {
            return TYPE_TITLE;
        } else if(object instanceof ArticleBodyBean) {
            return TYPE_PARAGRAPH;
        } else if(object instanceof BodyImageBean) {
            return TYPE_BODY_IMAGE;
        } else if(object instanceof ImageBean) {
            return TYPE_LOGO;
        }

        // Anything not matched above, including ArticleDataWrapper.Bottom, gets the bottom row.
        return TYPE_BOTTOM;
    }

    /**
     * Clears the old list object and then keeps the caller's list itself rather than a copy, so
     * the caller and the adapter share it afterwards. notifyDataSetChanged then rebinds every row.
     */
    public void setData(List list) {
        mData.clear();
        mData = list;
        notifyDataSetChanged();
    }
}
