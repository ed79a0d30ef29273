package command;

import cn.valririo.www.valririo_pos_android_new.activity.main.MainSellFragment;

/** Puts the sale list's selection back after the list was rebuilt. */
public class SelectionUtil {

    public static void update(MainSellFragment fragment) {
        if (fragment.saleLs.getCount() > 0) {
            fragment.restoreSaleListSelection();
        }
    }
}
