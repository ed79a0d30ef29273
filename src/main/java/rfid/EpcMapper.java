package rfid;

import java.util.ArrayList;
import java.util.List;

import android.text.TextUtils;

import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.Product;

/** The tags (EPCs) read at the till that belong to a product: the store writes each tag as the product's barcode and a serial. */
public class EpcMapper {

    public static List<String> getEpcs(Product product) {
        List<String> epcs = new ArrayList<>();
        String barcode = product.getSdkProduct().getBarcode();
        if (TextUtils.isEmpty(barcode) || AppState.epcService == null) {
            return epcs;
        }
        for (String epc : AppState.epcService.getRecognizedEpcs()) {
            if (epc.startsWith(barcode)) {
                epcs.add(epc);
            }
        }
        return epcs;
    }
}
