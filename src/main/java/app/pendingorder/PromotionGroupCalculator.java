package app.pendingorder;

import java.math.BigDecimal;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import res.R;
import cn.valririo.www.vo.TicketItemStandardPackage;

/** A promotion group (standard package) put back on its lines, as ManagerHangReceipt builds one from a group's result. */
public class PromotionGroupCalculator {

    /** The line joins the group activityId: a standard package of qty priced at the group's total. */
    public void applyToProduct(Product product, BigDecimal groupTotal, BigDecimal qty, long activityId) {
        TicketItemStandardPackage standardPackage = new TicketItemStandardPackage();
        standardPackage.setName(ManagerApp.getInstance().getString(R.string.standard_package_combo));
        standardPackage.setQty(qty);
        standardPackage.setUid(activityId);
        standardPackage.setGroupBatchUId(activityId);
        standardPackage.setPrice(groupTotal);
        standardPackage.setSellPrice(groupTotal);
        product.setGroupBatchUId(activityId);
        product.setTicketItemStandardPackage(standardPackage);
    }
}
