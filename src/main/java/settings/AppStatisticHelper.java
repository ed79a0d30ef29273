package settings;

import java.math.BigDecimal;
import java.util.List;

import app.db.ProductDao2;
import cn.valririo.www.vo.SdkTicketItem;

/** Stock kept in the local product table as tickets change. */
public class AppStatisticHelper {

    /**
     * The items return to stock (a reversed sale), or with refund set leave it (a reversed refund;
     * a sale as it is saved).
     */
    public static void updateStock(List<SdkTicketItem> items, boolean refund) {
        if (items == null) {
            return;
        }
        ProductDao2 dao = ProductDao2.getInstance();
        for (SdkTicketItem item : items) {
            if (item == null || item.getSdkProduct() == null || item.getQuantity() == null) {
                continue;
            }
            long productUid = item.getSdkProduct().getUid();
            BigDecimal change = refund ? item.getQuantity().negate() : item.getQuantity();
            dao.updateStockValue(productUid, dao.getStock(productUid).add(change));
        }
    }
}
