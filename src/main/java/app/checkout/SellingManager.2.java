package app.checkout;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import cn.leapad.valririo.checkout.vo.BasketItem;
import cn.leapad.valririo.checkout.vo.DiscountType;
import cn.leapad.valririo.sync.entity.SyncCate;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.PrintJobBuilder;
import cn.valririo.www.hardware.printer.oject.ReceiptLabelJobAgent;
import cn.valririo.www.hardware.printer.oject.TicketPrinter;
import cn.valririo.www.hardware.printer.oject.CouponPrintJob3;
import cn.valririo.www.mo.GroupPurchaseOrderDetail;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.PromotionCouponCodeUseByAppointmentLog;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkSchemeCommission;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductBatch;
import cn.valririo.www.vo.SdkTicketItem;

import app.settings.AppSettings2;
import app.settings.OperateLogUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.pendingorder.ChainPrintHelper;
import app.pendingorder.StockChecker;

import cn.valririo.www.app.AppConfig;
import config.AppConfig2;
import cn.valririo.www.app.AppState;
import app.db.ProductAttributeManager;
import app.db.ProductDao2;
import app.db.CategoryDao;
import logger.AppLogger;
import printing.PrinterManager;
import logging.AppLog;
import res.StringRes2;

/**
 * 销售管理器，维护当前选购的商品。
 */
public class SellingManager implements Serializable {
    public static volatile boolean callbacksPending = false;
    static boolean dirty = false;

    public static List<Product> allProducts2 = new ArrayList<>();

    public int saleMode = 1;
    public boolean active = false;
    public SellingData state = new SellingData();
    public HangReceipt hangReceipt;
    public boolean bulkMode = false;

    public boolean enabled = true;
    public boolean isSelfService = false;

    public boolean allowZero = false;

    private StockChecker stockChecker;

    /**
     * 延迟重算任务，新任务开始时取消旧任务。
     */
    transient volatile DiscountRecalcTask cacheStore;
    private long hangUid;
    public Long batchUid;

    /**
     * 拼接商品的规格属性文本，按需附带货号。
     */
    public static String buildAttributeText2(SdkProduct updatedSdkProduct, boolean update) {
        // attr is true when either the selfSale or the selfRetail feature is present. The early
        // return below applies only when it is false.
        boolean attr = (!AppConfig.features.contains("selfSale") && !AppConfig.features.contains("selfRetail")) ? false : true;
        if ((AppConfig.businessType == 0 || AppConfig.businessType == 7 || (AppConfig.compactMode && (FeatureSwitch.hidesProductAttributes() || FeatureSwitch.hidesProductSpecs()))) && !attr) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        String productAttribute1 = updatedSdkProduct.getAttribute1();
        String productAttribute2 = updatedSdkProduct.getAttribute2();

        // The values "y" and "n", in any case, count as absent, the same as null.
        productAttribute1 = productAttribute1 == null || "y".equalsIgnoreCase(productAttribute1) || "n".equalsIgnoreCase(productAttribute1) ? null : productAttribute1;
        productAttribute2 = productAttribute2 == null || "y".equalsIgnoreCase(productAttribute2) || "n".equalsIgnoreCase(productAttribute2) ? null : productAttribute2;

        if (!StringUtil.isBlank(productAttribute1) || !StringUtil.isBlank(productAttribute2)) {
            boolean hadFirstAttribute = false;
            if (!StringUtil.isBlank(productAttribute1)) {
                sb.append(TextUtil.nullToEmpty(productAttribute1));
                hadFirstAttribute = true;
            }
            if (!StringUtil.isBlank(productAttribute2)) {
                if (hadFirstAttribute) {
                    sb.append(",");
                }
                sb.append(TextUtil.nullToEmpty(productAttribute2));
            }
        }

        boolean showArtNo = false;
        if (AppConfig.businessType == 2) {
            showArtNo = true;
        }
        if (AppConfig.compactMode && FeatureSwitch.showsArtNo()) {
            showArtNo = true;
        }

        String attribute4 = updatedSdkProduct.getAttribute4();
        String attribute5 = updatedSdkProduct.getAttribute5();
        // The article number is added only when update is true. attribute5 takes precedence over
        // attribute4. For example, "Red", "L" and attribute5 "A5" produce "Red,L," followed by the
        // art_no label and ": A5".
        if (update && showArtNo && (!TextUtils.isEmpty(attribute5) || !TextUtils.isEmpty(attribute4))) {
            // Both branches write the same label; they differ only in the leading comma.
            if (sb.length() > 0) {
                sb.append(",");
                sb.append(ManagerApp.getInstance().getString(StringRes2.art_no)).append(": ");
            } else {
                sb.append(ManagerApp.getInstance().getString(StringRes2.art_no)).append(": ");
            }

            if (!TextUtils.isEmpty(attribute5)) {
                sb.append(TextUtil.nullToEmpty(attribute5));
            } else {
                sb.append(TextUtil.nullToEmpty(attribute4));
            }
        }

        return sb.toString();
    }

    public static void dispatchPrintJobs(Ticket ticket, List<SdkTicketItem> sdkTicketItems, int printType, boolean singleTicket) {
        PrinterManager pm = AppConfig2.printerManager;
        // Type 4 skips the receipt job, but it still goes through the coupon and item job steps
        // below.
        if (printType != 4) {
            if (AppConfig.ticketPrintMode == 4 && AppSettings2.isCategoryPrinterEnabled()) {
                printByCategoryPrinter(ticket, sdkTicketItems, printType);
            } else if (AppConfig.chainPrintMode == 2) {
                ChainPrintHelper.printChainTicket(ticket, sdkTicketItems, printType);
            } else {
                TicketPrinter ticketPrinter = new TicketPrinter(ticket, sdkTicketItems, printType, null);
                ticketPrinter.setPrintable(needInvoice(ticket.getOrderSource()));
                pm.submit(ticketPrinter);
            }
        }

        // The coupon job is decided independently of the receipt branch above.
        if (needsWebOrderNo(ticket, printType)) {
            pm.submit(new CouponPrintJob3(ticket, sdkTicketItems, printType, null));
        }

        // Any printType not listed keeps configType 0 and delivery 0. For type 6 the config value
        // depends on whether the ticket has a web order number.
        int configType = 0;
        int delivery = 0;
        if (printType == 1) {
            configType = -1;
            delivery = 1;
        } else if (printType == 6) {
            configType = !TextUtils.isEmpty(ticket.getSdkTicket().getWebOrderNo()) ? -164135 : -164134;
            delivery = 1;
        } else if (printType == 9) {
            configType = -164133;
            delivery = 1;
        } else if (printType == 3) {
            delivery = 8;
        }

        // A single ticket bypasses the auto-print switches and the type filters below.
        if (singleTicket) {
            if (AppConfig.chainPrintMode > 0) {
                ChainPrintHelper.printChainItems(ticket, sdkTicketItems);
            } else {
                PrintJobBuilder.buildTicketJobs(ticket, sdkTicketItems, configType, delivery);
            }
        } else {
            if ((printType == 1 || printType == 6 || printType == 9) && !AppConfig.autoPrintOrders) {
                return;
            }
            if (printType == 3 && !AppConfig.autoPrintLabels) {
                return;
            }
            if (printType == 0 || printType == 5) {
                return;
            }
            // A type 6 ticket from a hang receipt prints only when it carries self-service order
            // ids.
            if (printType == 6 && ticket.getIsHangReceipt() == 1) {
                if (ticket.getSelfServiceOrderIds() == null || ticket.getSelfServiceOrderIds().isEmpty()) {
                    return;
                }
            }

            PrintJobBuilder.buildTicketJobs(ticket, sdkTicketItems, configType, delivery);
            // Per-product jobs are built for every type that reaches here, except 1 and 6.
            if (printType != 1 && printType != 6) {
                List<Product> products = new ArrayList<>(sdkTicketItems.size());
                for (SdkTicketItem p : sdkTicketItems) {
                    products.add(fromTicketItem(p));
                }
                PrintJobBuilder.buildProductJobs(ticket, products, delivery);
            }
        }
    }

    private static HashMap<Long, SdkSchemeCommission.CommissionForManual> copyCommissions(HashMap<Long, SdkSchemeCommission.CommissionForManual> commissions) {
        // A null or empty map is returned as the same instance, not a copy.
        if (commissions == null || commissions.isEmpty()) {
            return commissions;
        }
        HashMap<Long, SdkSchemeCommission.CommissionForManual> res = new HashMap<>(commissions.size());
        for (Long key : commissions.keySet()) {
            SdkSchemeCommission.CommissionForManual commission = commissions.get(key);
            // Null entries are dropped, so the copy can have fewer keys than the source.
            if (commission == null) {
                continue;
            }

            // Only these four performance and commission values are carried into the new object.
            SdkSchemeCommission.CommissionForManual newCommission = new SdkSchemeCommission.CommissionForManual();
            newCommission.setPerformancePercent(commission.getPerformancePercent());
            newCommission.setPerformanceAmount(commission.getPerformanceAmount());
            newCommission.setCommionPercent(commission.getCommionPercent());
            newCommission.setCommionAmount(commission.getCommionAmount());

            res.put(key, newCommission);
        }
        return res;
    }

    private static void printByCategoryPrinter(Ticket ticket, List<SdkTicketItem> sdkTicketItems, int printType) {
        CategoryDao categoryDao = CategoryDao.getInstance();

        Map<Long, List<SdkTicketItem>> printerProductsMap = new HashMap<>();

        for (SdkTicketItem sdkTicketItem : sdkTicketItems) {
            // 按商品所在分类绑定的打印机分组
            List<SyncCate> syncCategories = categoryDao.query("productUid=?", new String[]{sdkTicketItem.getSdkProduct().getUid() + ""});
            if (syncCategories.size() > 0) {
                for (SyncCate sc : syncCategories) {
                    String printerUids = sc.getPrinterUids();
                    if (printerUids != null && !printerUids.equals("")) {
                        // Each comma-separated part must parse as a long. An empty or non-numeric
                        // part throws NumberFormatException, and no category printing happens for
                        // the ticket.
                        String[] printerUidArr = printerUids.split(",");
                        for (String puid : printerUidArr) {
                            Long printerUid = Long.parseLong(puid);

                            List<SdkTicketItem> printProducts = printerProductsMap.get(printerUid);
                            if (printProducts == null) {
                                printProducts = new ArrayList<>(5);
                            }

                            // An item is added once per printer binding. It can therefore reach
                            // several printers, or appear more than once for one printer when
                            // several of its categories name that printer. Items with no bound
                            // category or printer are not printed on this path.
                            printProducts.add(sdkTicketItem);

                            printerProductsMap.put(printerUid, printProducts);
                        }
                    }
                }
            }
        }

        for (Long printerUid : printerProductsMap.keySet()) {
            List<SdkTicketItem> printProducts = printerProductsMap.get(printerUid);
            if (printProducts == null || printProducts.size() == 0) {
                continue;
            }

            // A printer uid that is not among the user printers gets no job. Only the first
            // printer with that uid receives the group.
            for (LocalUserPrinter printer : AppConfig2.userPrinters) {
                if (printer.getUserPrinter().getUid() == printerUid) {
                    TicketPrinter ticketPrinter = new TicketPrinter(ticket, printProducts, printType, null, printer.getUserPrinter().getName());
                    ticketPrinter.setPrintable(needInvoice(ticket.getOrderSource()));
                    AppConfig2.printerManager.submit(ticketPrinter);
                    break;
                }
            }
        }
    }

    /**
     * 合并重复的商品
     */
    private void mergeSameProducts() {
        if (!AppConfig.mergeProductsEnabled) {
            return;
        }
        List<Product> newProducts = new LinkedList<>();

        for (Product salingProduct : state.products) {
            AppLog.info("XXXXXX salingPlu = " + salingProduct.getSdkProduct().getName());

            // Items that belong to a group, and items flagged against merge and split, are always
            // kept as separate lines.
            if (salingProduct.getGroupUid() > 0) {
                newProducts.add(salingProduct);
            } else if (salingProduct.getDisableMergeAndSplit() == 1) {
                newProducts.add(salingProduct);
            } else {
                // Matching relies on Product.equals. Quantities are added into the first equal
                // item, which is modified in place. The list keeps the order in which each
                // distinct item first appeared.
                int sameIndex = newProducts.indexOf(salingProduct);
                if (sameIndex > -1) {
                    Product newProduct = newProducts.get(sameIndex);
                    newProduct.setQty(newProduct.getQty().add(salingProduct.getQty()));
                    mergeAiMatchKeys(newProduct, salingProduct);
                } else {
                    newProducts.add(salingProduct);
                }

                // This runs for every mergeable item, whether or not it was folded into an earlier
                // one.
                mergeTraceCodesInto(salingProduct, newProducts);
            }

        }

        state.products = newProducts;
    }

    /**
     * 按商品 uid 汇总数量。
     */
    private static Map<Long, BigDecimal> sumQtyByProduct(List<Product> products) {
        if (products == null) {
            return new LinkedHashMap<>();
        }
        return sumQtyByProductUid(products.toArray(new Product[0]));
    }

    public static void printGroupPurchase(GroupPurchaseOrderDetail order, @Nullable SdkCustomer customer) {
        Ticket ticket = TextUtil.toTicket(order);
        if (customer != null) {
            ticket.getSdkTicket().setSdkCustomer(customer);
        }
        SdkProduct localProduct = ProductDao2.getInstance().findById(order.getProductUid());
        // When the product is not in the local store, one is built from the order fields. The
        // purchase price then serves as the customer price and, below, as the discounted sell
        // price.
        if (localProduct == null) {
            // 本地库没有该商品时，使用订单中的商品字段兜底
            localProduct = new SdkProduct(order.getProductUid());
            localProduct.setName(order.getProductName());
            localProduct.setBarcode(order.getProductBarcode());
            localProduct.setCategoryUid(order.getProductCategoryUid());
            localProduct.setSellPrice(NumberUtil2.toDecimal(order.getSellPrice()));
            localProduct.setCustomerPrice(NumberUtil2.toDecimal(order.getPurchasePrice()));
            AppLogger.getLogger().warn("团购核销打印商品不存在本地库，使用网单商品信息兜底，productUid=" + order.getProductUid());
        }
        Product product = new Product(localProduct, NumberUtil2.toDecimal(order.getQuantity()));
        product.setAmount(NumberUtil2.toDecimal(order.getAmount()));
        product.setDiscountedSellPrice(NumberUtil2.toDecimal(order.getPurchasePrice()));
        ArrayList<Product> products = new ArrayList<>(1);
        products.add(product);

        PrinterManager pm = AppConfig2.printerManager;
        // Both jobs use print type 0. The receipt job is submitted before the label job.
        pm.submit(new TicketPrinter(ticket, products, 0, null));
        pm.submit(new ReceiptLabelJobAgent(ticket, products, 0L));
    }

    /**
     * 对单个金额按舍入模式执行 round。
     */
    public static BigDecimal roundByMode(int roundingMode, BigDecimal amount) {
        // Null counts as zero. For 12.567: mode 2 gives 12.6, mode 3 gives 12.5, mode 4 gives
        // 12.56, mode 5 gives 13, and any other mode gives 12.57. ROUND_DOWN moves toward zero, so
        // mode 3 turns -1.27 into -1.2.
        if (amount == null) {
            return BigDecimal.ZERO;
        }
        switch (roundingMode) {
            case 2:
                return amount.setScale(1, BigDecimal.ROUND_HALF_UP); // 四舍五入到角
            case 3:
                return amount.setScale(1, BigDecimal.ROUND_DOWN); // 舍去到角
            case 4:
                return amount.setScale(2, BigDecimal.ROUND_DOWN); // 舍去到分
            case 5:
                return amount.setScale(0, BigDecimal.ROUND_HALF_UP); // 四舍五入到元
            default:
                return amount.setScale(2, BigDecimal.ROUND_HALF_UP);
        }
    }

    /**
     * 按 productUid 累加商品数量。
     */
    private static Map<Long, BigDecimal> sumQtyByProductUid(Product... products) {
        Map<Long, BigDecimal> productQty = new LinkedHashMap<>();
        if (products == null) {
            return productQty;
        }
        // Null products, and products without an SdkProduct, are skipped. Each remaining product
        // is wrapped in a one-entry map and folded into productQty by
        // PriceAllocator.mergeMapValues.
        for (Product product : products) {
            if (product == null || product.getSdkProduct() == null) {
                continue;
            }
            Map<Long, BigDecimal> qtyMap = new LinkedHashMap<>();
            qtyMap.put(product.getSdkProduct().getUid(), product.getQty());
            PriceAllocator.mergeMapValues(productQty, qtyMap);
        }

        return productQty;
    }

    private BigDecimal getQtyOrStock(long productUid, Map<Long, BigDecimal> productTotalQty) {
        // A uid present in the map wins even when its value is null, which yields zero. Only
        // missing uids fall back to the stock checker, keyed with hangUid.
        if (productTotalQty != null && productTotalQty.containsKey(productUid)) {
            BigDecimal qty = productTotalQty.get(productUid);
            return qty == null ? BigDecimal.ZERO : qty;
        }
        return stockChecker.getQty(productUid, hangUid);
    }

    public static String getDisplayName2(SdkProduct reference, boolean fillAttr2) {
        StringBuilder pn = new StringBuilder(16);
        // A non-empty RShop display name replaces the plain name entirely.
        if (!TextUtils.isEmpty(reference.getRShopDisplayName())) {
            pn.append(reference.getRShopDisplayName());
        } else {
            pn.append(TextUtil.nullToEmpty(reference.getName()));
        }
        if (fillAttr2) {
            pn.append(formatSourceLabel(TextUtil.nullToEmpty(reference.getAttribute6()), TextUtil.nullToEmpty(reference.getAttribute1()), TextUtil.nullToEmpty(reference.getAttribute2())));
        }
        return pn.toString();
    }

    /**
     * 按以下顺序查找购物篮项对应的商品：
     * <ol>
     *   <li>productUid 与 batchAddUid 都匹配的商品</li>
     *   <li>第一个 productUid 匹配的商品</li>
     *   <li>第一个 batchAddUid 匹配的商品</li>
     * </ol>
     */
    private static Product findMatchingProduct(BasketItem bi, List<Product> list) {
        // The search visits the list once. A product with both a matching productUid and a
        // matching batchAddUid returns at once. Otherwise the first productUid match wins over the
        // first batchAddUid match. Null basket items and null products never match, and products
        // with a null batchAddUid are skipped after logging.
        Product productMatch = null;
        Product batchMatch = null;
        long biProductUid = 0;
        long biBatchUid = 0;
        if (bi != null) {
            biProductUid = bi.getProductUid();
            biBatchUid = bi.getBatchUid();
        }
        for (Product wd : list) {
            if (bi == null || wd == null) {
                continue;
            }
            Long batchAddUid = wd.getBatchAddUid();
            if (batchAddUid == null) {
                String name = wd.getSdkProduct().getName();
                String des = name + "的batchAddUid等于null，商品总数：" + list.size() + "，商品序号：" + list.indexOf(wd) + "，isCancelled：" + dirty;
                OperateLogUtil.logOperation(des, "9001", null, null);
                OperateLogUtil.logDebugIfEnabled(ClickGuard.callerTrace());
                continue;
            }

            SdkProduct sdkProduct = wd.getSdkProduct();
            long wdProductUid = sdkProduct != null ? sdkProduct.getUid() : 0;

            if (biProductUid > 0 && biProductUid == wdProductUid) {
                if (productMatch == null) {
                    productMatch = wd;
                }
                // batchAddUid is unboxed for this comparison, which is why null values are
                // filtered out above. With biProductUid 0 only the batch match below can succeed.
                if (biBatchUid == batchAddUid) {
                    return wd;
                }
            }
            if (biBatchUid == batchAddUid && batchMatch == null) {
                batchMatch = wd;
            }
        }
        if (productMatch != null) {
            // 检查 batchUid 匹配的是否是同一个 product
            if (batchMatch != null && productMatch != batchMatch) {
                String logValue = "batchAddUid匹配到不同商品，改用productUid兜底，basketProductUid=" + biProductUid + "，basketBatchUid=" + biBatchUid;
                OperateLogUtil.logOperation(logValue, "9001", null, null);
            }
            return productMatch;
        }
        if (batchMatch != null) {
            // 检查 batchAddUid 匹配到的商品 uid 是否与流水的 productUid 一致，不一致时记录日志但仍返回
            if (biProductUid > 0 && batchMatch.getSdkProduct() != null && batchMatch.getSdkProduct().getUid() != biProductUid) {
                String logValue = "batchAddUid匹配商品uid不一致，使用batch兜底，basketProductUid=" + biProductUid + "，matchProductUid=" + batchMatch.getSdkProduct().getUid();
                OperateLogUtil.logOperation(logValue, "9001", null, null);
            }
            return batchMatch;
        }
        return null;
    }

    /**
     * 预约券抵扣总额与推广返现总额一致时，把返现折扣明细补到目标商品上。
     */
    private static void applyCashBackDiscount(Product noProductOnly, Product moneyToSave, List<Product> products) {

        // This reads the shared AppState.sellingManager instance rather than the instance this class
        // belongs to.
        List<PromotionCouponCodeUseByAppointmentLog> couponLogs = AppState.sellingManager.state.couponLogs;
        if (CollectionUtil.isNotEmpty(couponLogs)
                && CollectionUtil.isNotEmpty(moneyToSave.getDiscountDetails())) {
            BigDecimal discountTotalAmount = BigDecimal.ZERO;
            for (PromotionCouponCodeUseByAppointmentLog couponLog :
                    couponLogs) {
                if (couponLog.getDeductionAmount() != null) {
                    discountTotalAmount = discountTotalAmount.add(couponLog.getDeductionAmount());
                }
            }
            BigDecimal totalCashBackAmout = BigDecimal.ZERO;
            for (Product salingProduct : products) {
                if (CollectionUtil.isNotEmpty(salingProduct.getDiscountDetails())) {
                    for (SdkDiscountDetail detail : salingProduct.getDiscountDetails()) {
                        if (DiscountType.PROMOTION_CASH_BACK.name().equals(detail.getDiscountType()) &&
                                detail.getDiscountTotalAmount() != null) {
                            totalCashBackAmout = totalCashBackAmout.add(detail.getDiscountTotalAmount());
                        }
                    }
                }
            }
            // Cash-back details are copied only when the coupon deductions are positive and
            // exactly equal to the cash-back total across all products. For example, deductions of
            // 10 and 5 against cash-back details totalling 15 pass, and a total of 14 does not.
            if (discountTotalAmount.signum() > 0 && discountTotalAmount.compareTo(totalCashBackAmout) == 0) {
                List<SdkDiscountDetail> discountDetails;
                if (noProductOnly.getDiscountDetails() == null) {
                    discountDetails = new ArrayList<>();
                } else {
                    // The details are copied into a new list, so the list object noProductOnly
                    // held before is not modified.
                    discountDetails = new ArrayList<>(noProductOnly.getDiscountDetails());
                }
                for (SdkDiscountDetail detail : moneyToSave.getDiscountDetails()) {
                    if (DiscountType.PROMOTION_CASH_BACK.name().equals(detail.getDiscountType()) && detail.getDiscountTotalAmount() != null) {
                        boolean exist = false;
                        for (SdkDiscountDetail dd2 : discountDetails) {
                            // A detail already present with the same rule uid and promotion rule
                            // user id is not added again. Its amount is also not subtracted a
                            // second time.
                            if (dd2.getDiscountRuleUid() == detail.getDiscountRuleUid() && dd2.getPromotionRuleUserId() == detail.getPromotionRuleUserId()) {
                                exist = true;
                                break;
                            }
                        }
                        if (!exist) {
                            discountDetails.add(detail);
                            noProductOnly.setAmount(noProductOnly.getAmount().subtract(detail.getDiscountTotalAmount()));
                        }
                    }
                }
                noProductOnly.setDiscountDetails(discountDetails);
            }
        }
    }

    private void restoreOriginalPrices(List<Product> originalProducts) {
        if (CollectionUtil.isEmpty(originalProducts)) {
            return;
        }
        for (Product salingProduct : originalProducts) {
            if (salingProduct != null && salingProduct.getSdkProduct() != null) {
                BigDecimal op = salingProduct.getOriginalSellPrice();
                // A product without an original sell price keeps its current price.
                if (op != null) {
                    salingProduct.getSdkProduct().setSellPrice(op);
                }
            }
        }
    }

    private void delayRecalculate(boolean moveCheckout) {
        if (!this.enabled) return;

        DiscountRecalcTask task;
        AppLog.info("XXXXXX delayRecaculateDiscount");
        // In this mode a recalculation requested while callbacks are pending is dropped, and the
        // previous task keeps running.
        if (!AppConfig.compactMode
                && saleMode == 2
                && FeatureSwitch.isAsyncRecalcEnabled()
                && callbacksPending) return;
        DiscountRecalcTask old;
        // The current task is read and replaced under the lock, so two concurrent calls cannot
        // both keep running tasks. dirty records whether this call displaced an earlier task, and
        // findMatchingProduct includes it in its log line.
        synchronized (this) {
            old = cacheStore;
            // 记录是否有旧任务被取消
            dirty = old != null;
            long targetVersion = nextSequence();
            task = cacheStore = new DiscountRecalcTask(this, moveCheckout, targetVersion);
        }
        // The displaced task is cancelled outside the lock, after the new one is already visible
        // in cacheStore.
        if (old != null) {
            old.cancel(true);
        }
        task.execute();
    }

    public static boolean isRecalcAllowed() {
        return AppState.sellingManager.saleMode == 2
                && FeatureSwitch.isAsyncRecalcEnabled()
                && !AppState.sellingManager.frozen
                && !AppConfig.pricingLocked;
    }

    public static boolean checkBatchStock(Product product, BigDecimal qty) {
        if (AppConfig.batchEnabled && ProductAttributeManager.getInstance().isBatchProduct(product.getSdkProduct().getUid())) {
            // Only the first batch is compared and updated. A quantity above its current stock
            // returns false and leaves the batch untouched.
            if (CollectionUtil.isNotEmpty(product.getProductBatches()) && qty.compareTo(((SdkProductBatch) product.getProductBatches()
                    .get(0)).getProductBatch().getCurrentStock()) > 0) {
                return false;
            }
            ((SdkProductBatch) product.getProductBatches().get(0)).setQty(qty);
        }
        return true;
    }

    private void filterCategoryOptions(List<SdkCategoryOption> sdkCategoryOptions, Map<Long, List<SdkCategoryOption>> sdkNodeOptions) {
        Set<Long> syncRelationCategories = ProductDao2.getInstance().getRelationCategoryUids();
        Set<Long> syncTagsUids = ProductDao2.getInstance().getTagUids();
        boolean hasNoneTagProducts = ProductDao2.getInstance().hasNoneTagProducts();

        Iterator<SdkCategoryOption> it = sdkCategoryOptions.iterator();
        while (it.hasNext()) {
            SdkCategoryOption categories = it.next();
            long categoryUid = categories.getSdkCategory().getUid();
            // Positive uids are kept only when hasSelectedCategory accepts them. The two listed
            // negative uids depend on synced tag data. Any other non-positive uid is always kept.
            // Removal edits the caller's list in place.
            if (categoryUid > 0) {
                if (!hasSelectedCategory(categories, sdkNodeOptions, syncRelationCategories)) {
                    it.remove();
                }
            } else if (categoryUid == -996) {
                if (!syncTagsUids.contains(categories.getSdkCategory().getParentUid())) {
                    it.remove();
                }
            } else if (categoryUid == -994) {
                if (!hasNoneTagProducts) {
                    it.remove();
                }
            }
        }
    }
}
