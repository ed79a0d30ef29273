/*
 * Copies the images of the SdkProduct argument into a local list and shows their paths, with the
 * cover prefixed "* ". A tap sends that image's uid to ProductSyncApi.deleteProductImages. The row
 * leaves the list only when the server reports success.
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

import app.product.ProductSyncApi;
import callback.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;

/** The pictures of the product being edited (argument "edit_product"); tapping one deletes it on the server. */
public class PopProductImageEditFragment extends BaseFragment {

    /**
     * The working copy that the rows are built from. The product's own list is not touched.
     */
    private final List<SdkProductImage> images = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing product or image list leaves the screen empty.
        SdkProduct product = (SdkProduct) requireArguments().getSerializable("edit_product");
        if (product != null && product.getSdkProductImages() != null) {
            images.addAll(product.getSdkProductImages());
        }
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, paths());
        ListView listView = new ListView(inflater.getContext());
        listView.setAdapter(adapter);
        // The position indexes images, because paths builds rows in the same order.
        listView.setOnItemClickListener((parent, view, position, id) -> delete(images.get(position)));
        rootView = listView;
        onRootViewInflated();
        return listView;
    }

    private List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (SdkProductImage image : images) {
            paths.add((image.getIsCover() == 1 ? "* " : "") + image.getPath());
        }
        return paths;
    }

    private void delete(SdkProductImage image) {
        // The API takes a list, so each deletion sends a list with one uid.
        ArrayList<Long> uids = new ArrayList<>();
        uids.add(image.getUid());
        ProductSyncApi.INSTANCE.deleteProductImages(uids, new ApiCallback() {
            @Override
            public void success(ApiRespondData data) {
                // Only on success is the image removed locally and the rows rebuilt.
                images.remove(image);
                adapter.clear();
                adapter.addAll(paths());
            }

            @Override
            public void error(ApiRespondData data) {
                // On error the list stays as it was and the server's messages are shown.
                showToast(data.getAllErrorMessage());
            }
        });
    }
}
