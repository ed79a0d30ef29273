package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupRemark;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

/** The order's remark on the pay screen. */
final class RemarkHelper {

    /** An order saved again after a cancelled pay carries no next-consumption reminder. */
    private static final int NO_NEXT_CONSUMPTION = 0;

    private RemarkHelper() {
    }

    static int getDefault() {
        return NO_NEXT_CONSUMPTION;
    }

    /** The remark popup (of the given kind) edits the sale's remark. */
    static void showRemarkDialog(PayFragment fragment, int mode, int maxLength) {
        PopupRemark popupRemark = PopupRemark.newInstance(fragment.checkoutState2.remark);
        popupRemark.setMode(mode);
        if (maxLength > 0) {
            popupRemark.setMaxLength(maxLength);
        }
        popupRemark.setRemarkListener(remark -> fragment.checkoutState2.remark = remark);
        ((BaseActivity) fragment.getActivity()).showFragment(popupRemark);
    }
}
