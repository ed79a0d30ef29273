/*
 * Loads the stored web orders that the query returns, with their lines, when the view is made, and
 * shows them in a vertical list through TakeOutOrderAdapter. Each order becomes an OrderGroup
 * whose children are its product lines followed by the group itself. The fragment is handed to the
 * adapter so its holders can reach getRecyclerView.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.db.TakeoutOrderDao;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter.TakeOutOrderAdapter;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import model.ChildItem;
import orderlist.OrderGroup;

/** The web-order list: one expandable group a order; its holders scroll the list to show a popup. */
public class TakeOutOrderFragment extends BaseFragment {

    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // The orders are loaded on the main thread when the view is created, so the list shows
        // them as they were then; nothing here refreshes it.
        recyclerView.setAdapter(new TakeOutOrderAdapter(loadGroups(), this));
        return recyclerView;
    }

    /** The stored web orders, newest first: each with its product lines and, last, its checkout part (the group itself). */
    private static List<OrderGroup> loadGroups() {
        List<OrderGroup> groups = new ArrayList<>();
        for (ProductOrderAndItems order : TakeoutOrderDao.getInstance().queryOrdersFull(null, null, 0, false, "id DESC")) {
            List<Object> children = new ArrayList<>();
            OrderGroup group = new OrderGroup(order, children);
            // An order with no item list gets no product rows, only its checkout part.
            for (Item item : order.getOrderItems() == null ? new ArrayList<Item>() : order.getOrderItems()) {
                children.add(new ChildItem(order.getOrderSource(), item));
            }
            // Added last so the checkout part comes after all the product lines.
            children.add(group);
            groups.add(group);
        }
        return groups;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
