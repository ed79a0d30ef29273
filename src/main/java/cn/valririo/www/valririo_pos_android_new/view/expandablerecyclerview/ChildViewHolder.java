package cn.valririo.www.valririo_pos_android_new.view.expandablerecyclerview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Holder of a child row of an ExpandableRecyclerAdapter. */
public class ChildViewHolder<C> extends RecyclerView.ViewHolder {

    C child;
    int parentPosition = -1;

    public ChildViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public C getChild() {
        return child;
    }

    /** Position of the group this row was last bound under. */
    public int getParentPosition() {
        return parentPosition;
    }
}
