package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupRemark;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

/** The order's remark on the pay screen. */
final class RemarkHelper {

    private RemarkHelper() {
    }

    /** An order starts with no next-consumption reminder (0 days). */
    static int getDefault() {
        return 0;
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
