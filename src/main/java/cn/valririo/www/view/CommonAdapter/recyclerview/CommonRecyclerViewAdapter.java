/*
 * Binds each list item to a row of one layout through convert and reports row taps to an optional
 * listener. onCreateViewHolder inflates the layout and sets one click handler per holder. The
 * handler reads the holder's position when the tap happens, so it stays right after items are
 * inserted or removed.
 */
package cn.valririo.www.view.CommonAdapter.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cn.valririo.www.view.CommonAdapter.recyclerview.base.ViewHolder;

/** A RecyclerView adapter over a list, each item of one layout filled by convert(); items are clickable. */
public abstract class CommonRecyclerViewAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, ViewHolder holder, int position);
    }

    protected final Context mContext;
    /**
     * May be null; getItemCount then reports zero, so onBindViewHolder is never called.
     */
    protected List<T> mDatas;
    private final int layoutId;
    private OnItemClickListener onItemClickListener;

    public CommonRecyclerViewAdapter(Context context, List<T> datas, int layoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.layoutId = layoutId;
    }

    protected abstract void convert(ViewHolder holder, T item, int position);

    /**
     * Can be set or replaced after holders exist, since the click handler reads the field at tap
     * time.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
        holder.getConvertView().setOnClickListener(v -> {
            // getAdapterPosition gives the holder's current position, not the one from binding. It
            // is NO_POSITION while the item is being removed or the layout is pending, and such
            // taps are dropped.
            int pos = holder.getAdapterPosition();
            if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(v, holder, pos);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position comes from RecyclerView and lies within getItemCount, so mDatas is non-null
        // here.
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }
}
