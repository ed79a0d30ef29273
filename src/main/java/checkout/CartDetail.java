package checkout;

import java.math.BigDecimal;

import cn.valririo.www.vo.SdkProduct;

/** Stock rules of the product picker's rows. */
public class CartDetail {

    /** Outbound (flow-out) picking checks each product's stock. */
    public static boolean isOutboundCheck(boolean outboundMode) {
        return outboundMode;
    }

    public static boolean hasStock(SdkProduct product) {
        return product.getStock() != null && product.getStock().compareTo(BigDecimal.ZERO) > 0;
    }
}
