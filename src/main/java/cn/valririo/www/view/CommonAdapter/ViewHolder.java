/*
 * Caches a ListView row and its child views by id. The holder is stored as the row's tag, which is
 * how get finds it again when the list hands the row back for reuse.
 */
package cn.valririo.www.view.CommonAdapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Row holder of CommonAdapter: the inflated row, its views found once by id. */
public class ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        // The parent supplies layout params, but the row is not attached (false) because the
        // ListView adds it itself.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get depends on this tag to reuse the holder.
        convertView.setTag(this);
    }

    /** The holder of a recycled row, or a new row of layoutId. */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // A recycled view whose tag is not a ViewHolder is not reused; a new row is inflated
        // instead.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            return (ViewHolder) convertView.getTag();
        }
        return new ViewHolder(context, parent, layoutId);
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // Each id is searched with findViewById only on its first lookup; later calls come from
        // the cache. An id that is not found caches null, so it is searched again on the next
        // call.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked: if T does not match the view, the ClassCastException appears
        // where the caller assigns it.
        return (T) view;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        // viewId must name a TextView in the row.
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder setVisible(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public View getUIView(int viewId) {
        return getView(viewId);
    }
}
