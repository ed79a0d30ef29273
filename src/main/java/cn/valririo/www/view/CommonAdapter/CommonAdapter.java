/*
 * Backs a ListView with a list. Each row comes from ViewHolder.get, which reuses a recycled row's
 * holder or inflates layoutId. Subclasses fill the row in convert.
 */
package cn.valririo.www.view.CommonAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** A ListView adapter over a list, each row of one layout filled by convert(). */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected final Context mContext;
    /**
     * May be null, which getCount treats as empty.
     */
    protected List<T> mDatas;
    private final int layoutId;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.layoutId = layoutId;
    }

    public abstract void convert(ViewHolder helper, T item, int position);

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not stay with an item when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The ListView may pass a recycled row as convertView; a new row is inflated only when
        // none is usable.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, layoutId);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }
}
