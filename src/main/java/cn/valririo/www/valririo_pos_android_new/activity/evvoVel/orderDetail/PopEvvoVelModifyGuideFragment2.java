/*
 * Shows each guider in AppState.guiders as a list row and, on a tap, puts that guider on the
 * dishes of the order lines it was given. onCreateView builds a plain ListView whose rows follow
 * the order of AppState.guiders, so a row position indexes that list directly. onGuiderPicked
 * updates the products, returns the lines with RESULT_OK through setResult, and pops the fragment
 * off the back stack.
 */
package cn.valririo.www.valririo_pos_android_new.activity.evvoVel.orderDetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.vo.SdkGuider;

/**
 * Sets the guider of a table order's dishes: the guider picked goes on every dish of the lines, which are handed
 * back as "argu_data" with RESULT_OK.
 */
public class PopEvvoVelModifyGuideFragment2 extends BaseFragment {
    private CopyOnWriteArrayList<GroupProduct> groupProducts;

    public static PopEvvoVelModifyGuideFragment2 newInstance(CopyOnWriteArrayList<GroupProduct> groupProducts) {
        PopEvvoVelModifyGuideFragment2 fragment = new PopEvvoVelModifyGuideFragment2();
        fragment.groupProducts = groupProducts;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> names = new ArrayList<>();
        for (SdkGuider guider : AppState.guiders) {
            names.add(guider.getName());
        }
        ListView listView = new ListView(inflater.getContext());
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        // The position is used as an index into AppState.guiders, so that list must not change
        // while the screen is showing.
        listView.setOnItemClickListener((parent, view, position, id) -> onGuiderPicked(AppState.guiders.get(position)));
        rootView = listView;
        onRootViewInflated();
        return rootView;
    }

    private void onGuiderPicked(SdkGuider guider) {
        // The new list holds the same GroupProduct objects, so the product changes below also
        // appear in the list passed to newInstance.
        CopyOnWriteArrayList<GroupProduct> result = new CopyOnWriteArrayList<>(groupProducts);
        for (GroupProduct groupProduct : result) {
            // A line with a main product changes only that product; otherwise each product of the
            // combo changes. A line with neither is skipped.
            List<Product> products = groupProduct.getMainProduct() != null
                    ? Collections.singletonList(groupProduct.getMainProduct()) : groupProduct.getGroupProducts();
            if (products != null) {
                for (Product product : products) {
                    // Any earlier guiders are replaced, and every product ends with only this
                    // guider, held in a new mutable list.
                    product.setSdkGuiders(new ArrayList<>(Collections.singletonList(guider)));
                }
            }
        }
        Intent data = new Intent();
        data.putExtra("argu_data", result);
        setResult(Activity.RESULT_OK, data);
        getParentFragmentManager().popBackStack();
    }
}
