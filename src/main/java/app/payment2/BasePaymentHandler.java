/*
 * Defines the shared state and entry points for a payment handler tied to a payment activity:
 * attach receives the activity and its UI helper, startPayment receives the pay type and request
 * objects, resume runs the work, and finishWithMessage ends it with an error or a cancel. The
 * protected fields hold that state for subclasses, and resolvePayCode derives a pay method code
 * from it.
 */
package app.payment2;

import cn.valririo.www.valririo_pos_android_new.base.BaseExtPayActivity;
import cn.valririo.www.util.ActivityUi;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.hardware.payment_equipment.PayData;
import cn.valririo.www.hardware.payment_equipment.RefundData;
import cn.valririo.www.hardware.payment_equipment.ReprintData;
import cn.valririo.www.hardware.payment_equipment.ReverseData;

public abstract class BasePaymentHandler {

    protected int payType;
    protected BaseExtPayActivity activity;
    protected PayData posDevice;
    protected ActivityUi pageHelper;
    protected ReverseData primaryPayment;
    protected RefundData secondaryPayment;
    protected ReprintData tertiaryPayment;

    public abstract void attach(BaseExtPayActivity activity, ActivityUi helper);

    public abstract void startPayment(
            int payType,
            PayData posDevice,
            ReverseData primaryPayment,
            RefundData secondaryPayment,
            ReprintData tertiaryPayment);

    public abstract void finishWithMessage(String errorMsg, boolean cancelTransaction);

    public abstract void resume();

    /**
     * Looks first at posDevice's first pay method, then its second, and returns the code of the
     * first one whose isPaxPosLink is true. Failing that, it takes the pay code of the first
     * third-party payment in primaryPayment, then secondaryPayment, then tertiaryPayment, skipping
     * any that is null or has an empty list. It returns -1 when nothing matches, for example when
     * all four inputs are null.
     */
    protected int resolvePayCode() {
        if (this.posDevice != null) {
            if (this.posDevice.getPayMethod() != null && this.posDevice.getPayMethod().isPaxPosLink()) {
                return this.posDevice.getPayMethod().getCode();
            } else if (this.posDevice.getSecondPayMethod() != null && this.posDevice.getSecondPayMethod().isPaxPosLink()) {
                return this.posDevice.getSecondPayMethod().getCode();
            }
        }
        if (this.primaryPayment != null && CollectionUtil.isNotEmpty(this.primaryPayment.getThirdPartyPayments())) {
            return this.primaryPayment.getThirdPartyPayments().get(0).getPayCode();
        } else if (this.secondaryPayment != null && CollectionUtil.isNotEmpty(this.secondaryPayment.getThirdPartyPayments())) {
            return this.secondaryPayment.getThirdPartyPayments().get(0).getPayCode();
        } else if (this.tertiaryPayment != null && CollectionUtil.isNotEmpty(this.tertiaryPayment.getThirdPartyPayments())) {
            return this.tertiaryPayment.getThirdPartyPayments().get(0).getPayCode();
        } else {
            return -1;
        }
    }
}
