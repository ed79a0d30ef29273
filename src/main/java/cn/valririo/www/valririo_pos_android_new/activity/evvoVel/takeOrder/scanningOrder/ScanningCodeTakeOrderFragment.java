package cn.valririo.www.valririo_pos_android_new.activity.evvoVel.takeOrder.scanningOrder;

import android.os.Bundle;

import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.vo.SdkRestaurantTable;

/**
 * Scan-code ordering on a table the host has just opened. Its result goes to the opener's listener: 1 when the order
 * was taken, -1 to leave the calling screen.
 */
public class ScanningCodeTakeOrderFragment extends BaseFragment {

    public static ScanningCodeTakeOrderFragment newInstance(SdkRestaurantTable table) {
        ScanningCodeTakeOrderFragment fragment = new ScanningCodeTakeOrderFragment();
        Bundle args = new Bundle();
        args.putSerializable("table", table);
        fragment.setArguments(args);
        return fragment;
    }
}
