package res;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** The app's array resource ids under the names the code reads them by. */
public class ArrayRes {
    public static final int printer_speeds = R.array.printer_speeds;
    public static final int baudrate_values = R.array.baudrate_values;
}
