/*
 * Adapts the reader's CardPayListener callbacks to two abstract hooks that a subclass supplies. On
 * success, the code and amount go into a new SdkTicketPayment, which is wrapped with the order and
 * card numbers in a CardPayResult and passed to onSuccess(CardPayResult). A failure message goes
 * unchanged to onError.
 */
package cardpay;

import cn.valririo.www.vo.SdkTicketPayment;
import hardware.CardPayData;
import hardware.CardPayListener;

/**
 * Turns the card reader's answer into a CardPayResult (success) or an error message.
 */
public abstract class PayCallback implements CardPayListener {

    public abstract void onSuccess(CardPayResult result);

    public abstract void onError(String msg);

    @Override
    public void onSuccess(CardPayData payData) {
        SdkTicketPayment payment = new SdkTicketPayment();
        payment.setPayMethodCode(payData.getPayMethodCode());
        payment.setAmount(payData.getAmount());
        // No ticketUid is set, so it stays 0 in the result.
        CardPayResult result = new CardPayResult();
        result.setPayMethod(payment);
        result.setOrderNo(payData.getOrderNo());
        result.setCardNo(payData.getCardNo());
        // Only displayCardNo is masked; cardNo keeps the full number the reader gave.
        result.setDisplayCardNo(maskCardNo(payData.getCardNo()));
        onSuccess(result);
    }

    @Override
    public void onFail(String message) {
        onError(message);
    }

    /** Shows only the last four digits: "6222000011112222" gives "************2222". */
    static String maskCardNo(String cardNo) {
        // A null number, or one of four or fewer characters such as "1234", is returned as it is.
        if (cardNo == null || cardNo.length() <= 4) {
            return cardNo;
        }
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < cardNo.length() - 4; i++) {
            masked.append('*');
        }
        return masked.append(cardNo.substring(cardNo.length() - 4)).toString();
    }
}
