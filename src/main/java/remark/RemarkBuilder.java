package remark;

import java.util.List;

import checkout2.PaymentItem;
import cn.valririo.www.util.NumberUtil2;

/** The ticket's remark: the order's remark, then each line of a combined (2-method) payment. */
public class RemarkBuilder {

    public static String build(String remark, List<PaymentItem> payItems) {
        if (payItems == null || payItems.size() < 2) {
            return remark;
        }
        StringBuilder builder = new StringBuilder(remark == null ? "" : remark);
        for (PaymentItem item : payItems) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(item.getPayMethod().getName()).append(':').append(NumberUtil2.formatDecimal(item.getMoney(), "0", 2, true));
        }
        return builder.toString();
    }
}
