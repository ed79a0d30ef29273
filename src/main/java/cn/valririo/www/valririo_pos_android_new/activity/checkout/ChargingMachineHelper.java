package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import app.settings.AppSettings2;

/** Whether the checkout drives a card reader (charging machine) on a serial port. */
public class ChargingMachineHelper {

    /** On once a serial port for the reader is set in the settings. */
    public static boolean isEnabled() {
        return AppSettings2.hasSerialChargingMachinePort();
    }
}
