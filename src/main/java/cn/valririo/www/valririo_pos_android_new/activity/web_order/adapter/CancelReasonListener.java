/*
 * Takes the reason chosen in the cancel-reason dialog and sends the logistics cancel request for
 * the holder's logisticsOrderUid, with CancelResultCallback handling the reply. Cancelling or
 * dismissing the dialog sends nothing.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter;

import android.content.Intent;

import app.belrero.HangOrderHelper;

import resource.ResourceHelper;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

class CancelReasonListener implements BaseDialogFragment.DialogCallback {
    final CancelReasonPoster poster;

    @Override
    public void onCancel() {

    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onResult(Intent data) {
        // A missing reason_id extra yields -1, which is passed on unchanged.
        int reasonId = data.getIntExtra("reason_id", -1);
        String reasonStr = data.getStringExtra("reason");
        // Shown before the request; CancelResultCallback dismisses it on every reply path.
        poster.callback.holder.fragment.showLoading(ResourceHelper.getString(R.string.deliver_canceling));
        HangOrderHelper.cancelLogisticsOrder(poster.callback.holder.logisticsOrderUid
                , reasonId
                , reasonStr
                , 3
                , new CancelResultCallback(this));
    }

    CancelReasonListener(CancelReasonPoster poster) {
        this.poster = poster;
    }
}
