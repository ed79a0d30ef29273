package app.settings;

import java.math.BigDecimal;
import java.util.List;

import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.vo.SdkTicketItem;
import data.SaleProductHistoryTable;

/** The shift's product sales summary: each sold or refunded line goes into saleProductHistory. */
public class SaleStatistics {

    /** Adds a ticket's items; refunded items (isSale false) count negative. */
    public static void addTicketItems(List<SdkTicketItem> items, boolean isSale) {
        if (items == null) {
            return;
        }
        String now = DateUtil.getDateTimeStr();
        for (SdkTicketItem item : items) {
            long uid = item.getSdkProduct() == null ? 0 : item.getSdkProduct().getUid();
            add(uid, item.getName(), item.getQuantity(), item.getTotalAmount(), isSale, now);
        }
    }

    /** Adds the products of a re-entered ticket; refunded products (isSale false) count negative. */
    public static void printItems(List<Product> products, boolean isSale) {
        if (products == null) {
            return;
        }
        String now = DateUtil.getDateTimeStr();
        for (Product product : products) {
            if (product != null) {
                add(product.getSdkProduct().getUid(), product.getName(), product.getQty(), product.getAmount(), isSale, now);
            }
        }
    }

    private static void add(long productUid, String name, BigDecimal qty, BigDecimal amount, boolean isSale, String now) {
        qty = qty == null ? BigDecimal.ZERO : qty;
        amount = amount == null ? BigDecimal.ZERO : amount;
        SaleProductHistoryTable.getInstance().add(productUid, name, isSale ? qty : qty.negate(), isSale ? amount : amount.negate(), now);
    }
}
