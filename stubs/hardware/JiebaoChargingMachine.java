// Stand-in for the serial card-reader driver (hardware.JiebaoChargingMachine): the reader that takes amounts above the int range.
package hardware;

public class JiebaoChargingMachine extends SerialChargingMachine {

    public void payWithLongAmount(Object config, Object payMethod, long amountInCents, CardPayData payData, CardPayListener listener) {
        listener.onFail("card reader not connected");
    }
}
