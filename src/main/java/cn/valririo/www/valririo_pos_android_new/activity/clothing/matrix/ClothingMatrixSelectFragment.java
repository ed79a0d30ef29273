/*
 * Lists the variants given to newInstance, one row of name and barcode each. A tap builds a
 * Product at the variant's minimum sell quantity, has MainActivity prepare and add it, then goes
 * back. The host activity must be MainActivity, since the tap casts to it.
 */
package cn.valririo.www.valririo_pos_android_new.activity.clothing.matrix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.vo.SdkProduct;

/** The colour × size variants of one style found by a search; the one tapped is sold and the page closes. */
public class ClothingMatrixSelectFragment extends BaseFragment {

    /**
     * Starts empty, so a fragment made without newInstance shows an empty list.
     */
    private List<SdkProduct> products = new ArrayList<>();

    public static ClothingMatrixSelectFragment newInstance(String keyword, List<SdkProduct> products) {
        ClothingMatrixSelectFragment fragment = new ClothingMatrixSelectFragment();
        // Copies the list, so later changes to the caller's list leave the rows unchanged.
        fragment.products = new ArrayList<>(products);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> rows = new ArrayList<>();
        for (SdkProduct product : products) {
            // Rows follow the order of products, so a tapped position indexes products directly.
            rows.add(product.getName() + "  " + product.getBarcode());
        }
        ListView listView = new ListView(requireContext());
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            SdkProduct picked = products.get(position);
            MainActivity activity = (MainActivity) requireActivity();
            Product product = new Product(picked, picked.getSellMiniQty());
            activity.prepareProduct(product);
            // The product is prepared before it is added.
            activity.addProduct(product, true);
            // Closes this page once the product has been added.
            activity.onBackPressed();
        });
        rootView = listView;
        onRootViewInflated();
        return listView;
    }
}
