/*
 * Reads four lists and the cover path from the arguments and shows one row per picture, stored
 * pictures first, then added paths. The cover row is prefixed "* ". A tap removes the row's
 * picture from these lists in place, and OK sends all five values back through setResult before
 * popping the back stack.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.vo.SdkProductSpuImage;

/**
 * The pictures of a colour x size style: the stored ones (existSpuImages) and those picked to add (addSpuImagePaths,
 * addSpuImageIds). Tapping a picture takes it out (a stored one goes to delSpuImages); OK hands all five back (the
 * cover, coverSpuImagePath, is cleared when its picture was taken out).
 */
public class PopColorSizeProductSpuImageEditFragment extends BaseFragment {

    /**
     * Pictures already stored. A removed one moves to deletedImages.
     */
    private ArrayList<SdkProductSpuImage> existImages;
    private ArrayList<SdkProductSpuImage> deletedImages;
    /**
     * addedPaths and addedIds are matched by index. addedIds may be the shorter of the two.
     */
    private ArrayList<String> addedPaths;
    private ArrayList<Integer> addedIds;
    /**
     * Compared with added paths to mark and clear the cover, and set to null when that picture is
     * removed.
     */
    private String coverPath;
    private ArrayAdapter<String> adapter;

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // Missing arguments turn into empty lists, so later code never checks for null.
        existImages = listOrEmpty((ArrayList<SdkProductSpuImage>) args.getSerializable("existSpuImages"));
        deletedImages = listOrEmpty((ArrayList<SdkProductSpuImage>) args.getSerializable("delSpuImages"));
        addedPaths = listOrEmpty((ArrayList<String>) args.getSerializable("addSpuImagePaths"));
        addedIds = listOrEmpty((ArrayList<Integer>) args.getSerializable("addSpuImageIds"));
        coverPath = args.getString("coverSpuImagePath");

        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, rows());
        ListView listView = new ListView(inflater.getContext());
        listView.setAdapter(adapter);
        // The row position indexes the joined list built by rows.
        listView.setOnItemClickListener((parent, view, position, id) -> remove(position));
        Button ok = new Button(inflater.getContext());
        ok.setText(R.string.ok);
        ok.setOnClickListener(v -> {
            setResult(Activity.RESULT_OK, new Intent().putExtra("existSpuImages", existImages).putExtra("delSpuImages", deletedImages)
                    .putExtra("addSpuImagePaths", addedPaths).putExtra("addSpuImageIds", addedIds).putExtra("coverSpuImagePath", coverPath));
            getParentFragmentManager().popBackStack();
        });
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(ok);
        // rootView is assigned before onRootViewInflated is called.
        rootView = layout;
        onRootViewInflated();
        return layout;
    }

    private static <T> ArrayList<T> listOrEmpty(ArrayList<T> list) {
        return list == null ? new ArrayList<>() : list;
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (SdkProductSpuImage image : existImages) {
            // A stored picture is marked as cover by its isCover flag of 1.
            rows.add((image.getIsCover() == 1 ? "* " : "") + image.getPath());
        }
        for (String path : addedPaths) {
            // An added picture is marked as cover when its path equals coverPath.
            rows.add((path.equals(coverPath) ? "* " : "") + path);
        }
        return rows;
    }

    private void remove(int position) {
        // Example: with 3 stored and 2 added pictures, position 4 falls past the stored ones and
        // gives added index 1.
        if (position < existImages.size()) {
            deletedImages.add(existImages.remove(position));
        } else {
            int index = position - existImages.size();
            if (addedPaths.remove(index).equals(coverPath)) {
                coverPath = null;
            }
            // The id at that index is removed only if addedIds reaches it.
            if (index < addedIds.size()) {
                addedIds.remove(index);
            }
        }
        // The rows are rebuilt from the lists, because removal shifts every later position.
        adapter.clear();
        adapter.addAll(rows());
    }
}
