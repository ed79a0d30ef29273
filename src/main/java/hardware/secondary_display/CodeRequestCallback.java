/*
 * Handles the reply to a receive click's code request. On success it parses an
 * AlliancePromotionCode from the data field and queues an AlliancePromotionPrintJob on the shared
 * printer manager; both outcomes clear the view's requesting flag.
 */
package hardware.secondary_display;

import android.widget.Toast;

import cn.valririo.www.hardware.printer.oject.AlliancePromotionPrintJob;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.vo.AlliancePromotionCode;

import json.JsonParser;

import config.AppConfig2;

import callback.ApiCallback;

class CodeRequestCallback implements ApiCallback {

    final ReceiveClickListener listener;

    @Override
    public void error(ApiRespondData data) {
        if (data.getAllErrorMessage() != null) {
            Toast.makeText(listener.couponView.context, data.getAllErrorMessage(), Toast.LENGTH_LONG).show();
        }
        // Clearing requesting lets the next receive click send a request.
        listener.couponView.requesting = false;

    }

    @Override
    public void success(ApiRespondData data) {

        AlliancePromotionCode code = JsonParser.parseObject(data.getRaw(), "data", AlliancePromotionCode.class);
        if (code != null) {

            AlliancePromotionPrintJob couponPrintJob = new AlliancePromotionPrintJob(code, listener.coupon, listener.dateRange);
            AppConfig2.printerManager.addJob(couponPrintJob);

            // With fewer than two coupons in the listener's list, the auto-hide is scheduled after
            // the job is queued.
            if (listener.coupons.size() < 2) {
                listener.couponView.scheduleHide();
            }
        }

        listener.couponView.requesting = false;

    }

    CodeRequestCallback(ReceiveClickListener coo) {
        listener = coo;
    }
}
