/*
 * Converts table orders between their stored form (PendingOrder and its PendingOrderItem lines)
 * and the till's working forms: cart Products, hang receipts and SellingData.
 * buildPendingOrderExtend turns a cart into an order, building one line per product through
 * createPendingOrderItem. toHangReceipt and toSellingData go the other way through toProducts and
 * toProductFromPendingItem, which look each product up in the local database. A line and its
 * Product stay linked through the hang item uid, which is copied in both directions. Sale guiders
 * travel as a JSON list and are read back by parseSaleGuiders and parseGuider; the class holds no
 * state of its own.
 */
package app.pendingorder;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.checkout.SellingData;
import app.db.ProductDao2;
import app.guider.GuiderConverter;
import app.order.tag.TagUtils;
import cn.valririo.www.hostclient.objects.DishesStatus;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.hostclient.objects.PendingOrderRefundItem;
import cn.valririo.www.hostclient.objects.PendingOrderSourceType;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.TicketItemStandardPackage;
import cn.valririo.www.vo.SdkRestaurantTable;

/** Converts pending (table) orders and their lines to the cart's products, hang receipts and selling data, and back. */
public class PendingItemConverter implements PendingOrderConverter {

    /** The first of the sale guiders stored as JSON, as the order's guider; null when there is none. */
    @Override
    public SdkGuider parseGuider(String guiders) {
        List<SdkSaleGuider> saleGuiders = TextUtils.isEmpty(guiders) ? null : parseSaleGuiders(guiders);
        // An empty JSON list gives null too, the same as no text at all; only the first guider is
        // ever returned.
        return saleGuiders == null || saleGuiders.isEmpty() ? null : GuiderConverter.toGuider(saleGuiders.get(0));
    }

    @Override
    public List<SdkSaleGuider> parseSaleGuiders(String guiders) {
        List<SdkSaleGuider> list = TextUtils.isEmpty(guiders) ? null
                : JsonUtil.getGson().fromJson(guiders, new TypeToken<List<SdkSaleGuider>>() {}.getType());
        // Callers get an empty list instead of null, so toProductFromPendingItem can loop over the
        // result without a check.
        return list == null ? new ArrayList<>() : list;
    }

    @Override
    public PendingOrderItem createPendingOrderItem(Product product, long pendingOrderUid, long cashierUid, long orderBatchUid,
                                                   boolean isDishesPrepare, String dateTime, PendingOrderExtend oldPendingOrderExtend) {
        PendingOrderItem item = new PendingOrderItem();
        item.setPendingOrderUid(pendingOrderUid);
        item.setOrderBatchUid(orderBatchUid);
        item.setCreatedDateTime(dateTime);
        item.setUpdatedDateTime(dateTime);
        // Batch, times and dish status are set before the null check, so even a line with no
        // product carries them.
        item.setDishesStatus(isDishesPrepare ? DishesStatus.InProduction : DishesStatus.Normal);
        // A null product gives a bare line with a fresh uid and no product, price or quantity
        // fields.
        if (product == null) {
            item.setUid(NumberUtil2.generateUid());
            return item;
        }
        // A Product read back from an existing line reuses that line's uid; a hang item uid of 0
        // gets a new one.
        long uid = product.getHangItemUid() != 0 ? product.getHangItemUid() : NumberUtil2.generateUid();
        item.setUid(uid);
        // A line that was already on the order keeps the time it was first ordered.
        for (PendingOrderItem old : oldPendingOrderExtend == null || oldPendingOrderExtend.getOrderItems() == null
                ? new ArrayList<PendingOrderItem>() : oldPendingOrderExtend.getOrderItems()) {
            // Besides the first-ordered time, the old line's originalUid carries over; a newly
            // generated uid never matches, so new lines keep dateTime.
            if (old.getUid() == uid) {
                item.setCreatedDateTime(old.getCreatedDateTime());
                item.setOriginalUid(old.getOriginalUid());
                break;
            }
        }
        SdkProduct sdkProduct = product.getSdkProduct();
        item.setProductUid(sdkProduct.getUid());
        item.setProductName(sdkProduct.getName());
        item.setBarcode(sdkProduct.getBarcode());
        item.setBuyPrice(sdkProduct.getBuyPrice());
        item.setSellPrice(sdkProduct.getSellPrice());
        item.setCustomerPrice(sdkProduct.getCustomerPrice());
        item.setQuantity(product.getQty());
        item.setSubTotal(product.getAmount());
        item.setManualDiscount(product.getManualDiscount());
        item.setPromotionDiscount(product.getPromotionDiscount());
        item.setTaxFee(product.getTaxFee());
        item.setProductAttributes(product.getTags());
        item.setRemark(product.getRemarks());
        item.setPacked(product.isPacked());
        item.setAuxiliaryQuantity(product.getAuxiliaryQuantity());
        item.setHotpotType(product.getHotpotType());
        item.setIsHotpotBaseProduct(product.getIsHotpotBase());
        // A null wait-weigh flag is stored as 0.
        item.setIsWaitWeigh(product.getIsWaitWeigh() == null ? 0 : product.getIsWaitWeigh());
        // With no guiders the field stays unset, which parseGuider later reads back as no guider.
        if (product.getSdkGuiders() != null && !product.getSdkGuiders().isEmpty()) {
            item.setGuiders(JsonUtil.getGson().toJson(GuiderConverter.toSaleGuiders(product.getSdkGuiders())));
        }
        // a line of a promotion group (standard package) carries the group and its price
        TicketItemStandardPackage standardPackage = product.getTicketItemStandardPackage();
        if (standardPackage != null) {
            // The group batch uid is stored as text, and the whole package is also kept as JSON
            // next to its separate fields.
            item.setPromotionComboGroupBatchNo(String.valueOf(standardPackage.getGroupBatchUId()));
            item.setPromotionComboGroupUid(standardPackage.getUid());
            item.setPromotionComboGroupRuleUid(standardPackage.getPromotionRuleUid());
            item.setPromotionComboGroupName(standardPackage.getName());
            item.setPromotionComboGroupQuantity(standardPackage.getQty());
            item.setPromotionComboGroupSystemPrice(standardPackage.getPrice());
            item.setPromotionComboGroupSellPrice(standardPackage.getSellPrice());
            item.setStandardPackage(JsonUtil.getGson().toJson(standardPackage));
        }
        return item;
    }

    @Override
    public PendingOrderItem clonePendingOrderItem(Product product, PendingOrderItem originalPendingOrderItem) throws CloneNotSupportedException {
        // The clone keeps the original's uid, batch, prices, status and times; only quantity,
        // subtotal, remark and attributes come from the product, and a null product gives a plain
        // copy.
        PendingOrderItem copy = originalPendingOrderItem.clone();
        if (product != null) {
            copy.setQuantity(product.getQty());
            copy.setSubTotal(product.getAmount());
            copy.setRemark(product.getRemarks());
            copy.setProductAttributes(product.getTags());
        }
        return copy;
    }

    /** A one-off line of the given amount (a product with no uid, sold once at that price). */
    @Override
    public Product createAmountProduct(BigDecimal amount) {
        // Uid 0, cost zero and quantity one, so the line's amount equals its price: an amount of
        // 12.50 gives sell price 12.50, qty 1, amount 12.50.
        SdkProduct sdkProduct = new SdkProduct(0L);
        sdkProduct.setSellPrice(amount);
        sdkProduct.setBuyPrice(BigDecimal.ZERO);
        Product product = new Product(sdkProduct, BigDecimal.ONE);
        product.setAmount(amount);
        return product;
    }

    @Override
    public PendingOrderExtend buildPendingOrderExtend(SellingData sellingData, long orderUid, long orderBatchUid, TableStatus tableStatus,
                                                      PendingOrderSourceType pendingOrderSourceType, long sourceUid, String sourceNumber,
                                                      BigDecimal deposit, PendingOrderExtend oldPendingOrderExtend) {
        // oldPendingOrderExtend must not be null. Its order object is reused and changed in place,
        // so fields not set here (cashier, order number, created time) keep their old values.
        PendingOrder order = oldPendingOrderExtend.getOrder() != null ? oldPendingOrderExtend.getOrder() : new PendingOrder();
        order.setUid(orderUid);
        order.setSourceType(pendingOrderSourceType);
        order.setSourceUid(sourceUid);
        order.setSourceNumber(sourceNumber);
        order.setDeposit(deposit);
        // The table's people count comes first; a positive count in the cart overrides it. With 4
        // at the table and 6 in the cart the order gets 6; with 0 in the cart it keeps 4.
        if (tableStatus != null) {
            order.setTableUid(tableStatus.getTableUid());
            order.setTableStatusUid(tableStatus.getUid());
            order.setPeopleCount(tableStatus.getPeopleCount());
        }
        if (sellingData != null && sellingData.peopleCnt > 0) {
            order.setPeopleCount(sellingData.peopleCnt);
        }
        List<PendingOrderItem> items = new ArrayList<>();
        // Without selling data the order gets no lines, and its remark and total stay as they
        // were.
        if (sellingData != null) {
            order.setRemark(sellingData.remark);
            if (sellingData.customer != null) {
                order.setCustomerUid(sellingData.customer.getUid());
            }
            if (sellingData.sdkGuider != null) {
                order.setGuiders(JsonUtil.getGson().toJson(GuiderConverter.toSaleGuiderList(sellingData.sdkGuider)));
            }
            // For example, two lines of group batch 7 priced 30 (amounts 18 and 15) plus a loose
            // line of 10 give a total of 30 + 10 = 40.
            BigDecimal total = BigDecimal.ZERO;
            Set<Long> groups = new HashSet<>();
            for (Product product : sellingData.products) {
                // Each line is stamped with the time at which it is built and starts with dish
                // status Normal; the cashier uid passed on is the order's current one.
                items.add(createPendingOrderItem(product, orderUid, order.getCashierUid(), orderBatchUid, false,
                        DateUtil.getDateTimeStr(), oldPendingOrderExtend));
                TicketItemStandardPackage standardPackage = product.getTicketItemStandardPackage();
                // A group line with no group price falls through and counts its own amount.
                if (standardPackage != null && standardPackage.getPrice() != null) {
                    // a group's lines count once, at the group's price
                    if (groups.add(standardPackage.getGroupBatchUId())) {
                        total = total.add(standardPackage.getPrice());
                    }
                    continue;
                }
                // A product with a null amount adds nothing to the total.
                total = total.add(product.getAmount() == null ? BigDecimal.ZERO : product.getAmount());
            }
            order.setTotalAmount(total);
        }
        return new PendingOrderExtend(order, items);
    }

    @Override
    public HangReceipt toHangReceipt(PendingOrderExtend pendingOrderExtend) {
        PendingOrder order = pendingOrderExtend.getOrder();
        HangReceipt hangReceipt = new HangReceipt();
        hangReceipt.setUid(order.getUid());
        // Lines whose products cannot be found are left out, while the amount stays the order's
        // stored total.
        hangReceipt.setProducts(toProducts(pendingOrderExtend.getOrderItems()));
        hangReceipt.setAmount(order.getTotalAmount());
        hangReceipt.setCnt(order.getPeopleCount());
        hangReceipt.setRemark(order.getRemark());
        hangReceipt.setDatetime(order.getCreatedDateTime());
        hangReceipt.setMarkNO(order.getSourceNumber());
        hangReceipt.setPendingOrderNo(order.getOrderNo());
        hangReceipt.setCashierUid(order.getCashierUid());
        hangReceipt.setDishDelReason(order.getDishDelReason());
        // The single guider and the full guider list are parsed separately from the same JSON.
        hangReceipt.setSdkGuider(parseGuider(order.getGuiders()));
        hangReceipt.setSaleGuiderList(parseSaleGuiders(order.getGuiders()));
        return hangReceipt;
    }

    @Override
    public SellingData toSellingData(PendingOrderExtend pendingOrderExtend, SdkRestaurantTable table, SdkCustomer sdkCustomer) {
        PendingOrder order = pendingOrderExtend.getOrder();
        SellingData sellingData = new SellingData();
        // The customer is the one passed in, not looked up from the order's customer uid; people
        // count is not copied.
        sellingData.products = new ArrayList<>(toProducts(pendingOrderExtend.getOrderItems()));
        sellingData.sdkCustomer = sdkCustomer;
        sellingData.sdkGuider = parseGuider(order.getGuiders());
        sellingData.remark = order.getRemark();
        return sellingData;
    }

    @Override
    public List<Product> toProducts(List<? extends PendingOrderItem> pendingOrderItems) {
        // The result keeps the input order but can be shorter, because lines that
        // toProductFromPendingItem cannot resolve are dropped.
        List<Product> products = new ArrayList<>(pendingOrderItems.size());
        for (PendingOrderItem item : pendingOrderItems) {
            Product product = toProductFromPendingItem(item);
            if (product != null) {
                products.add(product);
            }
        }
        return products;
    }

    /** Null when the line's product is neither in the local database nor a no-code product. */
    @Override
    public Product toProductFromPendingItem(PendingOrderItem item) {
        // The lookup is by product uid in the local database; a no-code line is rebuilt from its
        // own name, barcode and prices instead.
        SdkProduct sdkProduct = ProductDao2.getInstance().findByUid(item.getProductUid());
        if (sdkProduct == null) {
            if (!item.isNullCodeProduct()) {
                return null;
            }
            sdkProduct = placeholder(item.getProductUid(), item.getProductName(), item.getBarcode(), item.getBuyPrice(), item.getSellPrice());
        }
        Product product = new Product(sdkProduct, item.getQuantity());
        product.setHangItemUid(item.getUid());
        product.setOrderBatchUid(item.getOrderBatchUid());
        product.setAmount(item.getSubTotal());
        product.setManualDiscount(item.getManualDiscount());
        product.setPromotionDiscount(item.getPromotionDiscount());
        product.setTaxFee(item.getTaxFee());
        product.setRemarks(item.getRemark());
        product.setTags(TagUtils.convert(item.getProductAttributes()));
        product.setPacked(item.isPacked());
        product.setAuxiliaryQuantity(item.getAuxiliaryQuantity());
        product.setHotpotType(item.getHotpotType());
        product.setIsHotpotBase(item.getIsHotpotBaseProduct());
        product.setIsWaitWeigh(item.getIsWaitWeigh());
        // The first guider only decides whether any exist; all of them are then parsed into the
        // product's list.
        SdkGuider guider = parseGuider(item.getGuiders());
        if (guider != null) {
            List<SdkGuider> guiders = new ArrayList<>();
            for (SdkSaleGuider saleGuider : parseSaleGuiders(item.getGuiders())) {
                guiders.add(GuiderConverter.toGuider(saleGuider));
            }
            product.setSdkGuiders(guiders);
        }
        return product;
    }

    @Override
    public Product toProductFromRefundItem(PendingOrderRefundItem item) {
        // Unlike a pending line, a refund line whose product is missing always gets a placeholder,
        // whether or not it is a no-code product.
        SdkProduct sdkProduct = ProductDao2.getInstance().findByUid(item.getProductUid());
        if (sdkProduct == null) {
            sdkProduct = placeholder(item.getProductUid(), item.getProductName(), item.getBarcode(), item.getBuyPrice(), item.getSellPrice());
        }
        // A null refund quantity counts as 0.
        BigDecimal qty = item.getRefundQuantity() == null ? BigDecimal.ZERO : item.getRefundQuantity();
        Product product = new Product(sdkProduct, qty);
        product.setHangItemUid(item.getPendingOrderItemUid());
        product.setRemarks(item.getRemark());
        product.setTags(TagUtils.convert(item.getProductAttributes()));
        // The amount is sell price times refund quantity, with no discounts: 8.00 × 2 gives 16.00,
        // and a null price gives 0.
        product.setAmount(item.getSellPrice() == null ? BigDecimal.ZERO : item.getSellPrice().multiply(qty));
        return product;
    }

    /**
     * Only uid, name, barcode and the two prices are set; every other product field keeps its
     * default.
     */
    private static SdkProduct placeholder(long uid, String name, String barcode, BigDecimal buyPrice, BigDecimal sellPrice) {
        SdkProduct sdkProduct = new SdkProduct(uid);
        sdkProduct.setName(name);
        sdkProduct.setBarcode(barcode);
        sdkProduct.setBuyPrice(buyPrice);
        sdkProduct.setSellPrice(sellPrice);
        return sdkProduct;
    }
}
