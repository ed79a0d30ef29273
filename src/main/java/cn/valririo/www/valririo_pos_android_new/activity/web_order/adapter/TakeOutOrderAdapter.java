/*
 * Feeds an expandable list where each OrderGroup is a parent row drawn by OrderViewHolder. Its
 * children are ChildItem product lines or an OrderGroup for the checkout part. The child view type
 * comes from the child's runtime class. Creating and binding holders both rely on that split, so a
 * child that is not a ChildItem must be an OrderGroup. The fragment and its activity are handed to
 * every holder it creates.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.List;

import cn.valririo.www.valririo_pos_android_new.activity.web_order.TakeOutOrderFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.view.expandablerecyclerview.ChildViewHolder;
import cn.valririo.www.valririo_pos_android_new.view.expandablerecyclerview.ExpandableRecyclerAdapter;
import cn.valririo.www.valririo_pos_android_new.view.expandablerecyclerview.ParentViewHolder;
import model.ChildItem;
import orderlist.OrderGroup;

/** The web-order list's groups, one a order, in the order shown: the order's row, opened to its product lines and its checkout part. */
public class TakeOutOrderAdapter extends ExpandableRecyclerAdapter<OrderGroup, Object, ParentViewHolder<OrderGroup, Object>, ChildViewHolder<Object>> {

    /**
     * These values only pass between getChildViewType and onCreateChildViewHolder.
     */
    private static final int TYPE_PRODUCT = 1;
    private static final int TYPE_CHECKOUT = 2;

    private final TakeOutOrderFragment fragment;

    public TakeOutOrderAdapter(List<OrderGroup> items, TakeOutOrderFragment fragment) {
        super(items);
        this.fragment = fragment;
    }

    /**
     * Returns the list the adapter itself reads, not a copy.
     */
    public List<OrderGroup> getItems() {
        return parentList;
    }

    @Override
    public int getChildViewType(int parentPosition, int childPosition) {
        // Children [ChildItem, ChildItem, OrderGroup] give types 1, 1, 2; any non-ChildItem child
        // counts as checkout.
        return parentList.get(parentPosition).getChildList().get(childPosition) instanceof ChildItem ? TYPE_PRODUCT : TYPE_CHECKOUT;
    }

    @Override
    public ParentViewHolder<OrderGroup, Object> onCreateParentViewHolder(@NonNull ViewGroup parentViewGroup, int viewType) {
        // There is one parent layout, so viewType is not read; the holder also gets this adapter.
        return new OrderViewHolder(inflate(parentViewGroup, R.layout.adapter_takeout_order), fragment.getActivity(), fragment, this);
    }

    @Override
    public ChildViewHolder<Object> onCreateChildViewHolder(@NonNull ViewGroup childViewGroup, int viewType) {
        if (viewType == TYPE_PRODUCT) {
            return new OrderDetailProductViewHolder(fragment, inflate(childViewGroup, R.layout.adapter_takeout_order_product));
        }
        // Any type other than TYPE_PRODUCT lands here.
        return new OrderDetailCheckoutViewHolder(fragment.getActivity(), fragment, inflate(childViewGroup, R.layout.adapter_takeout_order_checkout));
    }

    @Override
    public void onBindParentViewHolder(@NonNull ParentViewHolder<OrderGroup, Object> holder, int parentPosition, @NonNull OrderGroup parent) {
        ((OrderViewHolder) holder).bind(parent);
    }

    @Override
    public void onBindChildViewHolder(@NonNull ChildViewHolder<Object> holder, int parentPosition, int childPosition, @NonNull Object child) {
        // Chooses by holder class, not position. The casts hold because only TYPE_PRODUCT
        // children, which are ChildItems, get product holders.
        if (holder instanceof OrderDetailProductViewHolder) {
            ((OrderDetailProductViewHolder) holder).bindItem((ChildItem) child);
        } else {
            ((OrderDetailCheckoutViewHolder) holder).bind((OrderGroup) child);
        }
    }

    private static android.view.View inflate(ViewGroup parent, int layout) {
        // Passing parent gives the view its layout params; attachToRoot is false because the
        // RecyclerView adds the view itself.
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }
}
