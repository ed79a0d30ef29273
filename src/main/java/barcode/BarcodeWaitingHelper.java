package barcode;

import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainSellFragment;

/** Codes scanned while the sale was being worked out wait in SellingManager.pendingMessages; the next one goes on once the result is in. */
public class BarcodeWaitingHelper {

    public static void processWaiting(MainSellFragment fragment) {
        if (fragment.getActivity() instanceof MainActivity) {
            ((MainActivity) fragment.getActivity()).handleNextBarcode();
        }
    }
}
