/*
 * Shows a list of suppliers, with the current one prefixed "* ". A tap passes that supplier to the
 * listener and pops the back stack. The suppliers and the current one come only through
 * newInstance, and the listener only through setOnSupplierSelected.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.vo.SdkSupplier;

/** The suppliers to pick from for a stock-flow line (the current one marked); the one picked is handed back. */
public class PopupProductSupplierSelector extends BaseFragment {

    public interface OnSupplierSelected {
        void onSelected(SdkSupplier supplier);
    }

    /**
     * Holds only non-null suppliers, so a click position matches an index here.
     */
    private final List<SdkSupplier> suppliers = new ArrayList<>();
    private SdkSupplier current;
    private OnSupplierSelected listener;

    /**
     * Null entries in the array are skipped. A null array itself is not checked.
     */
    public static PopupProductSupplierSelector newInstance(SdkSupplier[] suppliers, SdkSupplier current) {
        PopupProductSupplierSelector selector = new PopupProductSupplierSelector();
        for (SdkSupplier supplier : suppliers) {
            if (supplier != null) {
                selector.suppliers.add(supplier);
            }
        }
        selector.current = current;
        return selector;
    }

    public void setOnSupplierSelected(OnSupplierSelected listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> names = new ArrayList<>();
        for (SdkSupplier supplier : suppliers) {
            // Rows are matched to the current supplier by uid, not by object identity.
            boolean selected = current != null && current.getUid() == supplier.getUid();
            names.add((selected ? "* " : "") + supplier.getName());
        }
        ListView listView = new ListView(inflater.getContext());
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        // With no listener, the tap only closes the list.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onSelected(suppliers.get(position));
            }
            getParentFragmentManager().popBackStack();
        });
        rootView = listView;
        onRootViewInflated();
        return listView;
    }
}
