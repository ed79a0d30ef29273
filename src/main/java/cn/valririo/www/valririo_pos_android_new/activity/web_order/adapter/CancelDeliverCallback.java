/*
 * Handles the server reply to a request for delivery-cancel reasons. A non-empty reason array is
 * copied into a list and handed to a CancelReasonPoster, which is posted on the holder's
 * llDeliverCancel view to start the reason-picking step. A null or empty array only shows a toast.
 * On failure the first server message, if there is one, is toasted. The cancelOnly flag is unused
 * here; CancelResultCallback reads it later through the poster.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter;

import logging.AppLog;

import callback.ApiCallback;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.DeliverOrderCancelReason;

import java.util.ArrayList;
import java.util.Collections;

class CancelDeliverCallback implements ApiCallback {
    final OrderDetailCheckoutViewHolder holder;
    final boolean cancelOnly;

    @Override
    public void success(ApiRespondData resp) {
        // Closes the loading indicator before any branch, so it is gone whether or not reasons
        // arrive.
        holder.fragment.dismissLoading();
        if (resp.isSuccess()) {
            // The cast assumes the result is a DeliverOrderCancelReason array; any other result
            // type throws ClassCastException.
            DeliverOrderCancelReason[] deliverOrderCancelReasons = (DeliverOrderCancelReason[]) resp.getResult();
            if (deliverOrderCancelReasons == null || deliverOrderCancelReasons.length == 0) {
                holder.fragment.showToast(R.string.can_not_get_message);
            } else {
                ArrayList<DeliverOrderCancelReason> add = new ArrayList<>();
                Collections.addAll(add, deliverOrderCancelReasons);
                // View.post queues the poster on the UI thread's message queue, so the dialog step
                // runs there.
                holder.llDeliverCancel.post(new CancelReasonPoster(this, add));
            }
        } else {
            String[] messages = resp.getMessages();
            AppLog.log("chl", " error message : " + messages);
            if (messages != null && messages.length > 0) {
                ManagerApp.getInstance().showToast(messages[0]);
            }
        }
    }

    @Override
    public void error(ApiRespondData resp) {
        holder.fragment.dismissLoading();

        String[] messages = resp.getMessages();
        AppLog.log("chl", " error message : " + messages);
        if (messages != null && messages.length > 0) {
            ManagerApp.getInstance().showToast(messages[0]);
        }
    }

    CancelDeliverCallback(OrderDetailCheckoutViewHolder holder, boolean cancelOnly) {
        this.holder = holder;
        this.cancelOnly = cancelOnly;
    }
}
