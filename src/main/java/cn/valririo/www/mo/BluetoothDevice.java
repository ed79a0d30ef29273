package cn.valririo.www.mo;

/** The kinds of Bluetooth device the app pairs with. */
public class BluetoothDevice {
    public enum BluetoothDeviceEnum {
        LABEL_PRINTER, ELE_SCALE
    }
}
