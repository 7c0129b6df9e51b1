/*
 * Feeds a RecyclerView from a mixed list in which an ActiveMinutesWrap row becomes the header and
 * each ResultsBean row becomes an article, video, gif, graphic or survey card, chosen by its type
 * string. getItemViewType returns a layout resource id, which onCreateViewHolder both inflates and
 * switches on to build the holder, and onBindViewHolder casts the row to match. A scroll listener
 * set up in the constructor asks the LoadMoreListener for the next page near the end of the list.
 * The caller must call setLoaded after each page arrives and setIsMore(false) once none remain. A
 * promo notification is kept across setData calls and attached to the header row.
 */
package com.galtavik.paction.dashboard;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtavik.paction.R;
import com.galtavik.paction.dashboard.vh.ArticleVH;
import com.galtavik.paction.dashboard.vh.GifVH;
import com.galtavik.paction.dashboard.vh.GraphicVH;
import com.galtavik.paction.dashboard.vh.HeaderVH;
import com.galtavik.paction.dashboard.vh.SurveyVH;
import com.galtavik.paction.dashboard.vh.VideoVH;
import com.galtavik.paction.dataModel.ActiveMinutesWrap;
import com.galtavik.paction.dataModel.NotificationModel;
import com.galtavik.paction.dataModel.ResultsBean;

import java.util.ArrayList;
import java.util.List;

public class DashBoardAdapter extends RecyclerView.Adapter {

    /**
     * Rows are ActiveMinutesWrap or ResultsBean objects; getItemViewType casts every row that is
     * not an ActiveMinutesWrap to ResultsBean, so other types must not be added.
     */
    private List mData = new ArrayList();

    /**
     * Last notification given to updatePromo; setData reapplies it to the new header row so the
     * promo survives a data reload.
     */
    private NotificationModel promoData = null;

    private ContentListener mListener;

    /**
     * Refreshed from the layout manager on every scroll event and read only by the load-more
     * check.
     */
    private int lastVisibleItem, totalItemCount;

    // how many item under bottom before start load more data
    private int visibleThreshold = 5;

    /**
     * Set when a load is requested and cleared only by setLoaded, so at most one load-more request
     * is outstanding.
     */
    private boolean isLoading = false;

    private boolean mIsMore = true;

    /**
     * Handed to HeaderVH in place of mListener, because the header talks to the fragment directly.
     */
    private DashBoardFragment mDashBoardFragment;

    public DashBoardAdapter(ContentListener listener, RecyclerView recyclerView, final LoadMoreListener loadMoreListener, DashBoardFragment dashBoardFragment) {
        this.mListener = listener;
        this.mDashBoardFragment = dashBoardFragment;

        // The scroll listener is attached only for a non-null RecyclerView whose layout manager is
        // a LinearLayoutManager; with any other setup, load-more never fires.
        if (recyclerView != null) {
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                        // This fires once the last visible position is within visibleThreshold of
                        // the end. For example, 20 items with position 15 visible gives 20 <= 20.
                        // isLoading then blocks repeat calls until setLoaded(). After
                        // setIsMore(false) it fires again only once setIsMore(true) is called.
                        if (mIsMore && !isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            if (loadMoreListener != null) {
                                loadMoreListener.onLoadMore();
                            }
                            // Set even when loadMoreListener is null, so without a listener no
                            // second trigger happens until setLoaded.
                            isLoading = true;
                        }
                    }
                });
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // viewType is itself the layout id from getItemViewType, so it can be inflated without a
        // lookup table.
        View view = inflater.inflate(viewType, parent, false);

        switch (viewType) {
            case R.layout.vh_dashboard_article:
                return new ArticleVH(view, mListener);
            case R.layout.vh_dashboard_video:
                return new VideoVH(view, mListener);
            case R.layout.vh_dashboard_gif:
                return new GifVH(view, mListener);
            case R.layout.vh_dashboard_graphic:
                return new GraphicVH(view, mListener);
            case R.layout.vh_dashboard_header:
                return new HeaderVH(view, mDashBoardFragment);
            case R.layout.vh_dashboard_survey:
                return new SurveyVH(view, mListener);
            // getItemViewType returns only the six layouts above, so this adapter's own types
            // never reach this branch.
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object obj = mData.get(position);
        // A header holder is bound only when its row is an ActiveMinutesWrap; any other row leaves
        // it showing its previous content.
        if (holder instanceof HeaderVH) {
            if (obj instanceof ActiveMinutesWrap) {
                ((HeaderVH) holder).bind((ActiveMinutesWrap) obj);
            }
        } else {
            if (obj instanceof ResultsBean) {
                ResultsBean itemBean = (ResultsBean) obj;

                // Any card holder that is not one of the first four kinds is treated as SurveyVH,
                // which matches the survey fallback in getItemViewType.
                if (holder instanceof ArticleVH) {
                    ((ArticleVH) holder).bind(itemBean);
                } else if (holder instanceof VideoVH) {
                    ((VideoVH) holder).bind(itemBean);
                } else if (holder instanceof GifVH) {
                    ((GifVH) holder).bind(itemBean);
                } else if (holder instanceof GraphicVH) {
                    ((GraphicVH) holder).bind(itemBean);
                } else {
                    ((SurveyVH) holder).bind(itemBean);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A header row is recognised by its class, not its position, though updateActiveMinutes
        // looks for it only at index 0.
        if (mData.get(position) instanceof ActiveMinutesWrap) {
            return R.layout.vh_dashboard_header;
        }
        ResultsBean itemBean = (ResultsBean) mData.get(position);
        final String type = itemBean.getType();
        // TextUtils.equals tolerates a null type; a null or unrecognised type, such as
        // "mobile_quiz", falls through to the survey layout.
        if (TextUtils.equals(type, "mobile_article")) {
            return R.layout.vh_dashboard_article;
        } else if (TextUtils.equals(type, "mobilevideo")) {
            return R.layout.vh_dashboard_video;
        } else if (TextUtils.equals(type, "mobilegif")) {
            return R.layout.vh_dashboard_gif;
        } else if (TextUtils.equals(type, "mobilegraphic")) {
            return R.layout.vh_dashboard_graphic;
        } else {
            return R.layout.vh_dashboard_survey;
        }
    }

    /**
     * Must be called once each requested page has been handled; otherwise isLoading stays true and
     * scrolling never loads again.
     */
    public void setLoaded() {
        isLoading = false;
    }

    public void setIsMore(boolean more) {
        mIsMore = more;
    }

    /**
     * Replaces every row. When a promo is stored, updatePromo attaches it and issues the single
     * full refresh; otherwise the refresh happens here.
     */
    public void setData(List dataList) {
        mData.clear();
        mData.addAll(dataList);
        if (promoData != null) {
            updatePromo(promoData);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Only the first ActiveMinutesWrap in the list gets the promo. With no header row the
     * notification is only stored and is applied at the next setData.
     */
    public void updatePromo(NotificationModel notification) {
        promoData = notification;
        if (mData != null && !mData.isEmpty()) {
            for (Object obj : mData) {
                if (obj instanceof ActiveMinutesWrap) {
                    ActiveMinutesWrap activeMinutesWrap = (ActiveMinutesWrap) obj;
                    activeMinutesWrap.setDisplayPromo(true);
                    activeMinutesWrap.setPromo(notification);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The row at position must be a ResultsBean. It is marked answered and only that row is
     * redrawn.
     */
    public void refreshItem(int position) {
        ResultsBean bean = (ResultsBean) mData.get(position);
        bean.setAnswered(true);
        notifyItemChanged(position);
    }

    /**
     * The wrap replaces row 0 only when row 0 is already a header; otherwise it is dropped. Promo
     * fields set by updatePromo are not copied onto the new wrap.
     */
    public void updateActiveMinutes(ActiveMinutesWrap wrap) {
        if (mData.size() > 0) {
            if (mData.get(0) instanceof ActiveMinutesWrap) {
                mData.set(0, wrap);
                notifyItemChanged(0);
            }
        }
    }

    /**
     * Called from the scroll listener when the list nears its end and more pages are allowed.
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }
}
