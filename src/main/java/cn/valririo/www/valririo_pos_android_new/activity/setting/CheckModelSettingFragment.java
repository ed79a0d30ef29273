/*
 * Loads and saves two stock-check options: the add mode, shown as a pair of radio buttons, and a
 * split-same-product flag. onCreateView reads AppConfig.stockCheckAddMode and AppSettings2 into
 * the views. invokeCallback maps them back before SettingFragment's own callback runs.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import app.settings.AppSettings2;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** Stock-take (check mode) settings: how a scanned item is counted, and whether equal products share a line. */
public class CheckModelSettingFragment extends SettingFragment {

    private RadioGroup addModeRg;
    private CheckBox splitSameProductCb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myRootView = inflater.inflate(R.layout.fragment_check_model_setting, container, false);
        onViewInflated();
        // The close icon and the empty area on the left both go back, the same as the back key.
        View.OnClickListener close = v -> requireActivity().onBackPressed();
        myRootView.findViewById(R.id.close_iv).setOnClickListener(close);
        myRootView.findViewById(R.id.left_empty_ll).setOnClickListener(close);
        addModeRg = myRootView.findViewById(R.id.check_add_mode_rg);
        // Only mode 1 ticks the add-at-once button; 0 or any other stored value ticks the
        // edit-quantity button.
        addModeRg.check(AppConfig.stockCheckAddMode == 1 ? R.id.check_add_at_once_rb : R.id.check_add_edit_qty_rb);
        splitSameProductCb = myRootView.findViewById(R.id.check_split_same_product_cb);
        splitSameProductCb.setChecked(AppSettings2.isCheckListSplitSameProduct());
        return myRootView;
    }

    /** Add mode 1 adds a scanned item to the count at once; 0 opens its quantity first. */
    @Override
    public void invokeCallback() {
        // Skipped when the view was never built, which leaves both settings as they were.
        if (addModeRg != null) {
            // The mode goes to both AppConfig and AppSettings2, so the two hold the same number.
            AppConfig.stockCheckAddMode = addModeRg.getCheckedRadioButtonId() == R.id.check_add_at_once_rb ? 1 : 0;
            AppSettings2.setCheckMode(AppConfig.stockCheckAddMode);
            AppSettings2.setCheckListSplitSameProduct(splitSameProductCb.isChecked());
        }
        super.invokeCallback();
    }
}
