package cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter;

import android.content.Intent;

import cn.valririo.www.valririo_pos_android_new.activity.comm.SimpleWarningDialogFragmentV2;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

/** The cashier's answer to a delivery downgrade: the negative button cancels the order (action 0), the positive one delivers it from the store (action 1). */
class DowngradeChoiceListener implements BaseDialogFragment.DialogCallback {
    final OrderViewHolder holder;
    final SimpleWarningDialogFragmentV2 dialog;
    final int state;

    DowngradeChoiceListener(OrderViewHolder holder, SimpleWarningDialogFragmentV2 dialog, int state) {
        this.holder = holder;
        this.dialog = dialog;
        this.state = state;
    }

    @Override
    public void onNegative() {
        dialog.dismissAllowingStateLoss();
        holder.handleDowngradeAction(state, 0);
    }

    @Override
    public void onConfirm(Intent data) {
        dialog.dismissAllowingStateLoss();
        holder.handleDowngradeAction(state, 1);
    }
}
