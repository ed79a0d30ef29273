package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

/** The online-cancel warning: "cancel" cancels the waiting online pay, "continue" keeps waiting. */
class OnlinePayCancelListener implements BaseDialogFragment.DialogCallback {

    private final PayFragment fragment;

    OnlinePayCancelListener(PayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNegative() {
        fragment.showOnlinePayCancelDialog();
    }

    @Override
    public void onConfirm() {
        fragment.warningDialog = null;
    }
}
