package check;

import app.db.DatabaseHelper;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;

/** The stock-take (check mode) list. */
public class CheckModeHelper {

    /** A product taken out of the check list loses its stored count (the rows this device counted). */
    public static void onProductRemoved(MainActivity activity, Product product) {
        DatabaseHelper.getDatabase().delete("product_ck", "(syncUid IS NULL OR syncUid=-1) AND barcode=?",
                new String[]{product.getSdkProduct().getBarcode()});
    }
}
