/*
 * Presents a list of groups, each with its own child list, as one flat RecyclerView list.
 * expandedParents records which group indices are open. buildRows flattens the groups into rows,
 * adding a group's children right after it only while that group is open. Every change to the list
 * or the open set rebuilds the rows and calls notifyDataSetChanged. A parent holder gets this
 * adapter as its expandListener, so a toggle reported by the holder comes back through
 * onParentToggled. Binding looks up each row to pick the group or child and then calls the
 * subclass's bind methods.
 */
package cn.valririo.www.valririo_pos_android_new.view.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A list of groups whose rows expand to show their children (collapsed at first). */
public abstract class ExpandableRecyclerAdapter<P extends Parent<C>, C, PVH extends ParentViewHolder<P, C>, CVH extends ChildViewHolder<C>>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ParentViewHolder.ExpandListener {

    /**
     * A group row's type is 0, so a child type must never be 0.
     */
    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;

    protected List<P> parentList;
    /**
     * Holds group indices, not the group objects, so open state stays with a position when the
     * list is replaced.
     */
    private final Set<Integer> expandedParents = new HashSet<>();
    /** Rows as shown: {parentPosition, childPosition}, childPosition -1 for a group row. */
    private final List<int[]> rows = new ArrayList<>();

    public ExpandableRecyclerAdapter(@NonNull List<P> parentList) {
        this.parentList = parentList;
        buildRows();
    }

    public abstract PVH onCreateParentViewHolder(@NonNull ViewGroup parentViewGroup, int viewType);

    public abstract CVH onCreateChildViewHolder(@NonNull ViewGroup childViewGroup, int viewType);

    public abstract void onBindParentViewHolder(@NonNull PVH holder, int parentPosition, @NonNull P parent);

    public abstract void onBindChildViewHolder(@NonNull CVH holder, int parentPosition, int childPosition, @NonNull C child);

    /**
     * Example: with groups A (two children, open) and B (closed), rows become [0,−1], [0,0],
     * [0,1], [1,−1]. A null child list adds no child rows.
     */
    private void buildRows() {
        rows.clear();
        for (int p = 0; p < parentList.size(); p++) {
            rows.add(new int[]{p, -1});
            if (expandedParents.contains(p)) {
                List<C> children = parentList.get(p).getChildList();
                for (int c = 0; children != null && c < children.size(); c++) {
                    rows.add(new int[]{p, c});
                }
            }
        }
    }

    public void setParentList(@NonNull List<P> parentList) {
        this.parentList = parentList;
        // Unlike the two-argument overload, this always closes every group.
        expandedParents.clear();
        buildRows();
        notifyDataSetChanged();
    }

    /** With preserveExpansionState the groups at the same positions stay open. */
    public void setParentList(@NonNull List<P> parentList, boolean preserveExpansionState) {
        this.parentList = parentList;
        // Indices that are at or beyond the new size stay in the set. buildRows only walks indices
        // below the list size, so they show nothing.
        if (!preserveExpansionState) {
            expandedParents.clear();
        }
        buildRows();
        notifyDataSetChanged();
    }

    /**
     * Notifies even when every group was already open.
     */
    public void expandAllParents() {
        for (int p = 0; p < parentList.size(); p++) {
            expandedParents.add(p);
        }
        buildRows();
        notifyDataSetChanged();
    }

    public void expandParent(int parentPosition) {
        // add returns false when the group is already open, so a repeat call does no rebuild.
        if (expandedParents.add(parentPosition)) {
            buildRows();
            notifyDataSetChanged();
        }
    }

    public void collapseParent(int parentPosition) {
        if (expandedParents.remove(parentPosition)) {
            buildRows();
            notifyDataSetChanged();
        }
    }

    @Override
    public void onParentToggled(ParentViewHolder<?, ?> holder, boolean expand) {
        // NO_POSITION means the holder has no current adapter position, so the toggle is ignored.
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Maps the holder's flat position to its group index; with the rows above, position 3
        // gives group 1.
        int parentPosition = rows.get(position)[0];
        if (expand) {
            expandParent(parentPosition);
        } else {
            collapseParent(parentPosition);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int[] row = rows.get(position);
        // Child rows take their type from getChildViewType, which a subclass can override for
        // several child layouts.
        return row[1] < 0 ? TYPE_PARENT : getChildViewType(row[0], row[1]);
    }

    /** The view type of a child row (any but 0, the group rows' type); onCreateChildViewHolder gets it. */
    public int getChildViewType(int parentPosition, int childPosition) {
        return TYPE_CHILD;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_PARENT) {
            PVH holder = onCreateParentViewHolder(viewGroup, viewType);
            // Wiring the holder to this adapter is what lets its toggles reach onParentToggled.
            holder.expandListener = this;
            return holder;
        }
        return onCreateChildViewHolder(viewGroup, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] row = rows.get(position);
        P parent = parentList.get(row[0]);
        if (row[1] < 0) {
            PVH parentHolder = (PVH) holder;
            parentHolder.parent = parent;
            parentHolder.parentPosition = row[0];
            // The holder's fields and expand state are set before the subclass bind, so
            // onBindParentViewHolder already sees the current state.
            parentHolder.applyExpandState(expandedParents.contains(row[0]));
            onBindParentViewHolder(parentHolder, row[0], parent);
        } else {
            CVH childHolder = (CVH) holder;
            // Indexes the group's current child list; that group must be open and its list must
            // have that child, since the rows were built from it.
            C child = parent.getChildList().get(row[1]);
            childHolder.child = child;
            childHolder.parentPosition = row[0];
            onBindChildViewHolder(childHolder, row[0], row[1], child);
        }
    }
}
