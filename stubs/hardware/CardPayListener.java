// Stand-in for the serial card-reader driver (hardware.CardPayListener): told how a card payment ended.
package hardware;

public interface CardPayListener {
    /** The reader took the card: payData carries the card number and the reader's order number. */
    void onSuccess(CardPayData payData);

    void onFail(String message);
}
