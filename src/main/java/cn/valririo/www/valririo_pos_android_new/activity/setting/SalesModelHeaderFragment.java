/*
 * Adds one check box for each code in OFFERED, labels it from a string array, ticks it from the
 * headers loaded from AppSettings2, and tags it with its code. When invokeCallback runs, it
 * rebuilds the header list from the boxes and saves it. onCreateView must have run first, since
 * until then headers is null and invokeCallback saves nothing.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.settings.AppSettings2;
import cn.valririo.www.mo.SalesModelHeader;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** Which columns the sale list shows (modes 1, 2 and 6): one box a column, stored when the page is left. */
public class SalesModelHeaderFragment extends SettingFragment {

    /** The columns the sale list can show, in the order the page lists them. */
    private static final int[] OFFERED = {
            SalesModelHeader.HeaderItemType.条码.code, SalesModelHeader.HeaderItemType.货号.code,
            SalesModelHeader.HeaderItemType.单价.code, SalesModelHeader.HeaderItemType.折扣.code,
            SalesModelHeader.HeaderItemType.现价.code, SalesModelHeader.HeaderItemType.库存.code,
            SalesModelHeader.HeaderItemType.小计.code, SalesModelHeader.HeaderItemType.序列号.code,
            SalesModelHeader.HeaderItemType.批次.code, SalesModelHeader.HeaderItemType.溯源码.code,
            SalesModelHeader.HeaderItemType.自定义1.code, SalesModelHeader.HeaderItemType.自定义2.code,
            SalesModelHeader.HeaderItemType.自定义3.code};

    private final List<CheckBox> boxes = new ArrayList<>();
    private List<SalesModelHeader> headers;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        myRootView = inflater.inflate(R.layout.fragment_sales_model_header, container, false);
        onViewInflated();
        myRootView.findViewById(R.id.close_iv).setOnClickListener(v -> requireActivity().onBackPressed());
        LinearLayout headerLl = myRootView.findViewById(R.id.header_ll);
        String[] labels = getResources().getStringArray(R.array.sales_model_header_labels);
        headers = AppSettings2.getSalesModelHeaders();
        for (int code : OFFERED) {
            CheckBox box = new CheckBox(requireContext());
            // Labels are indexed by code minus one, so code 3 takes the third string. The array
            // therefore needs at least as many entries as the largest offered code.
            box.setText(labels[code - 1]);
            // The tag holds the code, which lets findBox and invokeCallback map a box back to its
            // column.
            box.setTag(code);
            box.setChecked(isSelected(code));
            headerLl.addView(box);
            boxes.add(box);
        }
        return myRootView;
    }

    /**
     * A code with no stored header starts unticked. If a code is stored twice, the first entry
     * decides.
     */
    private boolean isSelected(int code) {
        for (SalesModelHeader header : headers) {
            if (header.getHeaderItemCode() == code) {
                return header.isSelect();
            }
        }
        return false;
    }

    /** Keeps the stored order of the columns; a column not stored before is added after them. */
    @Override
    public void invokeCallback() {
        if (headers == null) {
            return;
        }
        List<SalesModelHeader> result = new ArrayList<>();
        List<Integer> done = new ArrayList<>();
        for (SalesModelHeader header : headers) {
            CheckBox box = findBox(header.getHeaderItemCode());
            // A stored header whose code has no box is kept as it was; the others take their box's
            // state. Example: stored [3 ticked, X ticked], with box 3 cleared and no box for X,
            // gives [3 unticked, X ticked], then the offered codes that were not stored.
            result.add(box == null ? header : new SalesModelHeader(header.getHeaderItemCode(), box.isChecked()));
            done.add(header.getHeaderItemCode());
        }
        for (CheckBox box : boxes) {
            int code = (Integer) box.getTag();
            // Codes already written from the stored list are skipped, so this loop adds no code
            // twice.
            if (!done.contains(code)) {
                result.add(new SalesModelHeader(code, box.isChecked()));
            }
        }
        AppSettings2.setSalesModelHeaders(result);
        // The new list is saved before the base class's callback runs.
        super.invokeCallback();
    }

    /**
     * Returns null when no box carries the code.
     */
    private CheckBox findBox(int code) {
        for (CheckBox box : boxes) {
            if ((Integer) box.getTag() == code) {
                return box;
            }
        }
        return null;
    }
}
