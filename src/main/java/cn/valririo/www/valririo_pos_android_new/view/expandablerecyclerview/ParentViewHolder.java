package cn.valririo.www.valririo_pos_android_new.view.expandablerecyclerview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Holder of a group row: a tap on the row expands or collapses its children. */
public class ParentViewHolder<P extends Parent<C>, C> extends RecyclerView.ViewHolder implements View.OnClickListener {

    interface ExpandListener {
        void onParentToggled(ParentViewHolder<?, ?> holder, boolean expand);
    }

    ExpandListener expandListener;
    P parent;
    int parentPosition = -1;
    private boolean expanded;

    public ParentViewHolder(@NonNull View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public P getParent() {
        return parent;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** Sets the state the row shows (the adapter calls it on binding and after a toggle). */
    public void applyExpandState(boolean expanded) {
        this.expanded = expanded;
        onExpandStateChanged(expanded);
    }

    /** The row now shows this state. */
    public void onExpandStateChanged(boolean expanded) {
    }

    /** The user toggled the row; the children are shown or hidden after this. */
    public void onExpandToggled(boolean expanded) {
    }

    @Override
    public void onClick(View v) {
        boolean expand = !expanded;
        onExpandToggled(expand);
        if (expandListener != null) {
            expandListener.onParentToggled(this, expand);
        }
    }

    /** Position of the group this row was last bound under. */
    public int getParentPosition() {
        return parentPosition;
    }
}
