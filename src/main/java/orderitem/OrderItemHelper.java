package orderitem;

import cn.valririo.www.mo.Product;

/** Texts of an order line's state. */
public class OrderItemHelper {

    /** A line marked to be weighed (isWaitWeigh 1) waits for the scale; 2 marks it weighed; others show nothing. */
    public static String getWeighStatusText(Product product, String waitText, String weighedText) {
        Integer state = product.getIsWaitWeigh();
        if (state == null) {
            return "";
        }
        return state == 1 ? waitText : state == 2 ? weighedText : "";
    }
}
