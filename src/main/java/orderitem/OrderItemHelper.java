package orderitem;

import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.TextUtil;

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

    /** The same weigh sign for an ordered dish. */
    public static String getSignText(PendingOrderItem item, String waitText, String weighedText) {
        return item.getIsWaitWeigh() == 1 ? waitText : item.getIsWaitWeigh() == 2 ? weighedText : "";
    }

    /** A dish still to be weighed has no quantity or amount yet, so it counts in no total. */
    public static boolean isExcludedFromTotal(PendingOrderItem item) {
        return item.getIsWaitWeigh() == 1;
    }

    /** "×2" for an ordered dish; "--" while it waits for the scale. */
    public static String getQuantityText(PendingOrderItem item) {
        return isExcludedFromTotal(item) ? "--" : "×" + TextUtil.formatNumber(item.getQuantity());
    }

    /** A weighed dish (isWaitWeigh 2): its amount comes from the scale. */
    public static boolean isWeighed(PendingOrderItem item) {
        return item.getIsWaitWeigh() == 2;
    }

    /** The weighed dish's amount: its subtotal, "--" until there is one. */
    public static String getWeighedSubtotal(PendingOrderItem item) {
        return item.getSubTotal() == null ? "--" : NumberUtil2.format(item.getSubTotal());
    }
}
