package cn.valririo.www.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import cn.valririo.www.vo.SdkTicketPayment;

public class PaymentUtils {

    /** Sets the payment's amount to the cent (half up); a null amount counts as zero. */
    public static void applyAmount(SdkTicketPayment payment, BigDecimal amount) {
        payment.setAmount(amount == null ? BigDecimal.ZERO : amount.setScale(2, RoundingMode.HALF_UP));
    }
}
