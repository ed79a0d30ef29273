package cn.valririo.www.valririo_pos_android_new.activity.evvoVel.takeOrder;

import android.content.Intent;

import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

/** Once a manager authorizes taking a line off, the tap at position runs again without asking. */
public class AuthCallback implements BaseDialogFragment.DialogCallback {
    private final SaleItemActionListener listener;
    private final int position;

    public AuthCallback(SaleItemActionListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onConfirm(Intent data) {
        listener.setPendingAuth(true);
        listener.onItemDel(position);
    }
}
