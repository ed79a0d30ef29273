package cn.valririo.www.valririo_pos_android_new.activity.main;

import cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment;
import cn.valririo.www.vo.SdkCashier;

/** Once a cashier with the right authorises it, the sale-list row delete goes on for that row. */
class SaleItemDelAuthCallback implements AuthDialogFragment.AuthListener {

    private final SaleItemDelListener listener;
    private final int position;

    SaleItemDelAuthCallback(SaleItemDelListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onAuthSuccess(SdkCashier cashier) {
        listener.authPending = true;
        listener.onItemDel(position);
    }
}
