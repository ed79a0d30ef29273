// Stand-in for the serial card-reader driver (hardware.CardPayListener): told how a card payment ended.
package hardware;

public interface CardPayListener {
    void onFail(String message);
}
