/*
 * Implements every handler callback as an empty method, so attach, startPayment, finishWithMessage
 * and resume return without touching the activity or the inherited fields.
 */
package app.payment2;

import cn.valririo.www.valririo_pos_android_new.base.BaseExtPayActivity;
import cn.valririo.www.util.ActivityUi;
import cn.valririo.www.hardware.payment_equipment.PayData;
import cn.valririo.www.hardware.payment_equipment.RefundData;
import cn.valririo.www.hardware.payment_equipment.ReprintData;
import cn.valririo.www.hardware.payment_equipment.ReverseData;

/**
 * All inherited fields stay at their defaults, so resolvePayCode on an instance always returns -1.
 */
public class NoOpPaymentHandler extends BasePaymentHandler  {

    @Override
    public void attach(BaseExtPayActivity activity, ActivityUi helper) {

    }

    @Override
    public void startPayment(int payType, PayData posDevice, ReverseData primaryPayment, RefundData secondaryPayment, ReprintData tertiaryPayment) {

    }

    @Override
    public void finishWithMessage(String errorMsg, boolean cancelTransaction) {

    }

    @Override
    public void resume() {

    }
}
