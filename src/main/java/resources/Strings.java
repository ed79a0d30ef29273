/*
 * Each field holds the int id of the R.string entry with the same name, so callers pass it to
 * getString for the localized text. The text itself lives in the string resources, not here. A
 * field whose R entry is missing stops the build, and renaming a field breaks the code that reads
 * it by this name.
 */
package resources;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** The app's string ids under the names the stock flow slip reads them by. */
public class Strings {
    /**
     * Ids only: the flow labels and column headings that appear on the slip come from the
     * resources for the device's locale.
     */
    public static final int all_flow_in = R.string.all_flow_in;
    public static final int all_flow_out = R.string.all_flow_out;
    public static final int all_gift_print_count = R.string.all_gift_print_count;
    public static final int cashier_str = R.string.cashier_str;
    public static final int flow_data_done = R.string.flow_data_done;
    public static final int flow_data_undo = R.string.flow_data_undo;
    public static final int flow_in = R.string.flow_in;
    public static final int flow_out = R.string.flow_out;
    public static final int flow_out_1_str = R.string.flow_out_1_str;
    public static final int flow_request_all_buyprice = R.string.flow_request_all_buyprice;
    public static final int flow_request_all_sellingprice = R.string.flow_request_all_sellingprice;
    public static final int flow_request_reject = R.string.flow_request_reject;
    public static final int mark_str = R.string.mark_str;
    public static final int pin_print_total_amount = R.string.pin_print_total_amount;
    public static final int product_name = R.string.product_name;
    public static final int qty = R.string.qty;
    /**
     * The set is listed alphabetically, so a new id keeps that order.
     */
    public static final int time_str = R.string.time_str;
}
