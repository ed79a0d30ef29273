package sellview;

import cn.valririo.www.valririo_pos_android_new.activity.main.MainSellFragment;

/** Brings the sale screen's total in line with the sale after its lines were refreshed. */
public class SellViewUpdater {

    public static void update(MainSellFragment fragment) {
        fragment.updateAmount();
    }
}
