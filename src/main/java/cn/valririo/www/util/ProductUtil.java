package cn.valririo.www.util;

import java.util.List;

import cn.leapad.valririo.checkout.domain.CustomerPointExchangeProduct;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

public class ProductUtil {

    /** Whether any of the products may be exchanged for points. */
    public static boolean hasPointExchangeProduct(List<Product> products) {
        if (products == null) {
            return false;
        }
        for (Product product : products) {
            for (CustomerPointExchangeProduct exchange : AppState.pointExchangeProducts) {
                if (exchange.getProductUid() == product.getSdkProduct().getUid()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The QR text of a product: the setting's placeholders filled with its name, barcode, quantity and amount. */
    public static String getQrCodeText(Product product, String qrSetting) {
        SdkProduct sdkProduct = product.getSdkProduct();
        return qrSetting
                .replace("#{\u540d\u79f0}", StringUtil.isEmpty(sdkProduct.getName()) ? "" : sdkProduct.getName())
                .replace("#{\u6761\u7801}", StringUtil.isEmpty(sdkProduct.getBarcode()) ? "" : sdkProduct.getBarcode())
                .replace("#{\u6570\u91cf}", product.getQty().stripTrailingZeros().toPlainString())
                .replace("#{\u91d1\u989d}", product.getAmount().toPlainString());
    }
}
