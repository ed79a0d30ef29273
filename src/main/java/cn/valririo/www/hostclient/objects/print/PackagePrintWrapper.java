package cn.valririo.www.hostclient.objects.print;

import java.math.BigDecimal;

import cn.valririo.www.hardware.printer.parser.TemplateBuildArgs;
import cn.valririo.www.vo.TicketItemPackage;

/** The set menu (package) a product line belongs to, as its print lines show it; empty when none. */
public class PackagePrintWrapper {
    private String uid;
    private String name;
    private BigDecimal itemPrice;
    private BigDecimal promotionPrice;
    private BigDecimal qty;

    /** Takes uid, name, list price, package price and quantity from the package; null leaves it empty. */
    public void initByPackage(TicketItemPackage ticketItemPackage) {
        if (ticketItemPackage == null) {
            return;
        }
        uid = ticketItemPackage.getUid();
        name = ticketItemPackage.getName();
        itemPrice = ticketItemPackage.getSellPrice();
        promotionPrice = ticketItemPackage.getPrice();
        qty = ticketItemPackage.getQty();
    }

    /**
     * The pocket (cart) title, printed once per consecutive run of lines with the same cart id: the
     * cart id of a line that starts a run, null for the following lines and for lines without one.
     */
    public static String formatPocketTitle(TemplateBuildArgs args, String cartId) {
        if (cartId == null || cartId.isEmpty()) {
            args.setCacheValue("PocketCartId", null);
            return null;
        }
        if (cartId.equals(args.getCacheValue("PocketCartId"))) {
            return null;
        }
        args.setCacheValue("PocketCartId", cartId);
        return cartId;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getItemPrice() {
        return itemPrice;
    }

    public BigDecimal getPromotionPrice() {
        return promotionPrice;
    }

    public BigDecimal getQty() {
        return qty;
    }
}
