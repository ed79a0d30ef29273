// Stand-in for the serial card-reader driver (hardware.ChargingMachineInterface): a card reader on a serial port.
package hardware;

public interface ChargingMachineInterface<T> {
    void open(T config);

    void close();

    void pay(T config, Object payMethod, int amountInCents, CardPayData payData, CardPayListener listener);

    /** A payment was sent to the reader and it has not answered yet. */
    boolean isPending();

    /** The reader answered the last payment with success. */
    boolean isConfirmed();
}
