package cn.valririo.www.otto;

import java.math.BigDecimal;

/**
 * Result of looking up a customer by a payment code; tag names the screen that asked, type the
 * result (1 found), and the amounts split the payment between the customer's card and online pay.
 */
public class AuthCodeToCustomerResultEvent {

    public int type;
    public String tag;
    public BigDecimal customerPayMoney;
    public BigDecimal onlinePayMoney;
}
