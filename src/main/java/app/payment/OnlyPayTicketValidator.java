package app.payment;

import java.math.BigDecimal;

import cn.valririo.www.mo.onlypay.OnlyPayTicketPayment;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/** Which payments a table's pay-only ticket may carry: money actually paid, not coupons, points or debt. */
public class OnlyPayTicketValidator {

    public static boolean isAllowed(SdkCustomerPayMethod payMethod) {
        return payMethod != null && !payMethod.isCouponPay() && !payMethod.isPointPay() && !payMethod.isDebtPay();
    }

    /** A payment (not a refund) of a pay method that was chosen. */
    public static boolean isValid(OnlyPayTicketPayment payment) {
        return payment.getAmount().compareTo(BigDecimal.ZERO) > 0
                && payment.getPayMethodCode() != null && payment.getPayMethodCode() != 0;
    }
}
