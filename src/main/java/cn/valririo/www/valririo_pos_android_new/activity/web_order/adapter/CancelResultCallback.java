/*
 * Finishes a delivery cancel once the server answers. On success the holder's order gets state -1
 * and logistics order type 1 and is saved through TakeoutOrderDao. With cancelOnly set, the
 * delivery section is hidden and the holder's cancelOrder runs. Otherwise a toast, a button
 * refresh and a state event follow, and the deliver order is queried again. A refused cancel shows
 * the first message in a single-button warning dialog, while a transport error only toasts it.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter;

import android.view.View;

import logging.AppLog;

import app.db.TakeoutOrderDao;

import app.belrero.HangOrderHelper;

import callback.ApiCallback;

import resource.ResourceHelper;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

class CancelResultCallback implements ApiCallback {
    final CancelReasonListener listener;

    @Override
    public void success(ApiRespondData resp) {
        listener.poster.callback.holder.fragment.dismissLoading();

        if (resp.isSuccess()) {
            // The in-memory order is changed before updateOrder, so the stored row and the
            // holder's order agree.
            listener.poster.callback.holder.order.setState(-1);
            listener.poster.callback.holder.order.setLogisticsOrderType(1);
            TakeoutOrderDao.getInstance().updateOrder(listener.poster.callback.holder.order);
            if (listener.poster.callback.cancelOnly) {
                listener.poster.callback.holder.llDeliver.setVisibility(View.GONE);
                listener.poster.callback.holder.cancelOrder();
            } else {
                listener.poster.callback.holder.fragment.showToast(ResourceHelper.getString(R.string.cancel_success));
                // The same -1 written to the order drives both the buttons and the posted event.
                listener.poster.callback.holder.refreshStateButtons(-1);
                listener.poster.callback.holder.postStateEvent(-1);
                // holder.new creates the holder's inner DistributionCallback, bound to this same
                // holder.
                HangOrderHelper.queryDeliverOrder(
                        listener.poster.callback.holder.logisticsOrderUid,
                        102,
                        listener.poster.callback.holder.new DistributionCallback(false)
                );
            }
        } else {
            String[] messages = resp.getMessages();
            AppLog.log("chl", " error message : " + messages);
            // With no messages, nothing is shown beyond the log line.
            if (messages != null && messages.length > 0) {
                WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(
                        ResourceHelper.getString(R.string.title_cancel_deliver_fail),
                        messages[0]);
                warningDialogFragment.setSingleButton(true);
                warningDialogFragment.show(listener.poster.callback.holder.fragment);
            }
        }
    }

    @Override
    public void error(ApiRespondData resp) {
        listener.poster.callback.holder.fragment.dismissLoading();

        String[] messages = resp.getMessages();
        AppLog.log("chl", " error message : " + messages);
        if (messages != null && messages.length > 0) {
            ManagerApp.getInstance().showToast(messages[0]);
        }
    }

    CancelResultCallback(CancelReasonListener listener) {
        this.listener = listener;
    }
}
