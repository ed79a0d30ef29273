package app.pendingorder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

/** Stock checks for the sale: what other hung orders already hold of a product, and whether stock runs short. */
public class StockChecker {

    /** Quantity of the product held by the hung orders other than the one with hangUid. */
    public BigDecimal getQty(long productUid, long hangUid) {
        BigDecimal qty = BigDecimal.ZERO;
        for (HangReceipt receipt : new ArrayList<>(AppState.hangReceipts)) {
            if (receipt == null || receipt.getUid() == hangUid) {
                continue;
            }
            List<Product> products = receipt.getProducts();
            if (products == null) {
                continue;
            }
            for (Product product : products) {
                if (product != null && product.getSdkProduct() != null
                        && product.getSdkProduct().getUid() == productUid && product.getQty() != null) {
                    qty = qty.add(product.getQty());
                }
            }
        }
        return qty;
    }

    /** True when the product's stock can't cover what hung orders hold plus extraQty. */
    public boolean isStockShort(SdkProduct sdkProduct, BigDecimal extraQty) {
        if (sdkProduct == null || sdkProduct.getStock() == null) {
            return false;
        }
        BigDecimal need = getQty(sdkProduct.getUid(), 0L).add(extraQty == null ? BigDecimal.ZERO : extraQty);
        return sdkProduct.getStock().compareTo(need) < 0 || sdkProduct.getStock().signum() <= 0;
    }
}
