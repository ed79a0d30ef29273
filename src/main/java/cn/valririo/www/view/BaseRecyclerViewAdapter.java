/*
 * Adds an optional footer row after the data rows and tracks paging in three flags, showFooter,
 * loading and noMore. A scroll listener set up in the constructor fires the load-more callback.
 * loadMoreStart, loadMoreSuccess and loadMoreEnd change the flags and redraw only the footer row.
 * Subclasses give view types, holders and binding for data positions only; the footer is built and
 * bound here.
 */
package cn.valririo.www.view;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter that pages: with the footer shown, scrolling to the last row calls
 * OnLoadMoreListener.onLoadMore(); the caller then reports loadMoreSuccess() or loadMoreEnd().
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Integer.MIN_VALUE marks the footer, so a subclass's getViewType must not return it or that
     * row would be built as a footer.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    /**
     * May be null; dataCount then counts it as empty.
     */
    protected List<T> mDataList;
    private boolean showFooter;
    private boolean loading;
    private boolean noMore;
    private OnLoadMoreListener onLoadMoreListener;

    public BaseRecyclerViewAdapter(List<T> dataList, RecyclerView recyclerView) {
        this.mDataList = dataList;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Nothing is requested unless the footer shows, no load runs, more pages may
                // exist, a listener is set and the scroll moves down (dy > 0).
                if (!showFooter || loading || noMore || onLoadMoreListener == null || dy <= 0) {
                    return;
                }
                RecyclerView.LayoutManager lm = rv.getLayoutManager();
                // Only a LinearLayoutManager or a subclass of it can trigger a load. Example: 20
                // rows plus the footer give a count of 21, so the call fires once position 20, the
                // footer, is visible.
                if (lm instanceof LinearLayoutManager
                        && ((LinearLayoutManager) lm).findLastVisibleItemPosition() >= getItemCount() - 1) {
                    // loading is not set here; loadMoreStart sets it, and until then every further
                    // downward scroll with the footer visible calls onLoadMore again.
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    protected abstract int getViewType(int position);

    protected abstract RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType);

    protected abstract void bindHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * Showing or hiding the footer changes getItemCount, so the whole list is refreshed.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    /**
     * Clears noMore, so a list that reached its end can page again, e.g. after a reload.
     */
    public void loadMoreStart() {
        loading = true;
        noMore = false;
        notifyFooter();
    }

    /** A page arrived and more may follow. */
    public void loadMoreSuccess() {
        loading = false;
        notifyFooter();
    }

    /** The last page arrived. */
    public void loadMoreEnd() {
        loading = false;
        noMore = true;
        notifyFooter();
    }

    /**
     * The footer is always the last position; while it is hidden there is no footer row to notify.
     */
    private void notifyFooter() {
        if (showFooter) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    private int dataCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public int getItemCount() {
        return dataCount() + (showFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at index dataCount(): with 5 data rows it is position 5, and getViewType
        // only ever sees positions 0 to 4.
        return showFooter && position == dataCount() ? TYPE_FOOTER : getViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            TextView footer = new TextView(parent.getContext());
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.setGravity(Gravity.CENTER);
            // 12dp converted to pixels: at density 2.0 the padding is 24px.
            int pad = Math.round(12 * parent.getResources().getDisplayMetrics().density);
            footer.setPadding(pad, pad, pad, pad);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the footer
            // view.
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer is bound here, not in bindHolder: it shows "…" while loading, "—" once the
        // end is reached, and blank otherwise.
        if (getItemViewType(position) == TYPE_FOOTER) {
            ((TextView) holder.itemView).setText(loading ? "…" : noMore ? "—" : "");
            return;
        }
        bindHolder(holder, position);
    }
}
