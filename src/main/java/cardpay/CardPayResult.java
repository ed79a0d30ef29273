package cardpay;

import card.SerialCardPayResult;

/**
 * The card reader's success as the card-pay screen returns it; the pay screen reads it as a
 * SerialCardPayResult.
 */
public class CardPayResult extends SerialCardPayResult {
}
