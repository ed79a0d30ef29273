package res;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** String ids the printer classes read under this name. */
public class ResIds {
    public static final int printer_name_usb_serial_receipt = R.string.printer_name_usb_serial_receipt;
    public static final int printer_test = R.string.printer_test;
}
