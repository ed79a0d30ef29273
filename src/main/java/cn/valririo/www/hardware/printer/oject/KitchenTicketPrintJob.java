/*
 * Turns an order ticket into kitchen print lines by choosing a print type and visibility for the
 * target printer, then handing the formatting to another print job. toPrintStrings first builds
 * the header, then sets the print type from the printer uid range, the app config, or a
 * per-printer JSON rule keyed by an order-type code, and may sort or reverse the items before
 * delegating. Whether the header text is empty and whether the print type is 0 or 2 pick one of
 * four delegate jobs. Each delegate gets this job's status, sequence number and line width, with
 * its own header and footer turned off. The remaining getters report table, order, printer,
 * product and hang-order identifiers, returning null rather than empty values.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.ProductListUtil;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.OrderPrintTypeRule;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.web_order.Productorder;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import config.AppConfig2;

import app.db.TakeoutOrderDao;

import printlog.HangOrderSource;

import action.PrintAction;

import logger.AppLogger;

/**
 * 下单小票(不同的打印机都有自己的格式)
 *
 */

public class KitchenTicketPrintJob extends PrintJob implements HangOrderSource {

    private Ticket ticket;
    /**
     * Copied onto the delegate job; a value of 11 also makes an order without a stored web order
     * count as order type 11 instead of 8.
     */
    private int receiptStatus = 0;
    /**
     * 0 means the default printer, 1 to 4 a preset printer, and 5 or more a user printer looked up
     * in the configured lists.
     */
    private long printerUid;
    /**
     * Deep copies owned by this job, so sorting or reversing them never touches the caller's
     * products; null when an empty list was passed.
     */
    private List<Product> products;

    /**
     * Holds the caller's list reference, unlike products; null when an empty list was passed.
     */
    private List<SdkTicketItem> sdkTicketItems;

    /**
     * Picks which list, ticket items or products, the delegate job is built from.
     */
    private boolean useTicketItems;
    private Integer seqNo;

    /**
     * Copies each product through deepCopy; an empty or null list is only logged and leaves
     * products null.
     */
    public KitchenTicketPrintJob(Ticket ticket, List<Product> products, long printerUid) {
        this.ticket = ticket;
        this.printerUid = printerUid;
        setProducts(products);
    }

    /**
     * With useTicketItems false, delegates are built from products, which this constructor leaves
     * null.
     */
    public KitchenTicketPrintJob(Ticket ticket, List<SdkTicketItem> sdkTicketItems, long printerUid, boolean useTicketItems) {
        this.ticket = ticket;
        this.printerUid = printerUid;
        this.useTicketItems = useTicketItems;
        setTicketItems(sdkTicketItems);
    }

    @Override
    public PrintAction getPrintAction() {
        return PrintAction.KitchenTicket;
    }

    public void setSeqNo(Integer seqNo) {
        this.seqNo = seqNo;
    }

    public void setReceiptStatus(int receiptStatus) {
        this.receiptStatus = receiptStatus;
    }

    /**
     * Returns null when the printer's rule hides this order; otherwise returns whatever the chosen
     * delegate job produces.
     */
    @Override
    public List<String> toPrintStrings(AbstractPrinter basePrinter) {
        //重新设置打印文本行的最大长度
        setMaxLineLen(basePrinter.getLineWidth());
        // Captured after the line width is reset, so each delegate gets the same maximum length as
        // this job.
        int oldMaxLineLen = maxLineLen;

        // Built before the printer branch; whether it is empty later decides which family of
        // delegate job prints.
        String title = buildHeader(basePrinter);
        boolean needPrint = true;
        // Defaults to 1, which stays when a uid of 5 or more matches no configured printer or when
        // the uid is negative.
        int printType = 1;

        // The default printer and the presets follow an app-wide switch: type 0 when it is set,
        // otherwise 1.
        if (printerUid == 0) {
            if (AppConfig.defaultPrinterPrintsBoth) {
                printType = 0;
            } else {
                printType = 1;
            }
        } else if (printerUid > 0 && printerUid < 5) {
            if (AppConfig.presetPrinterPrintsBoth) {
                printType = 0;
            } else {
                printType = 1;
            }
        } else if (printerUid >= 5) {
            LocalUserPrinter userPrinter = findPrinterByUid(printerUid);

            if (userPrinter != null) {
                printType = userPrinter.getUserPrinter().getPrintType();

                // A rule found for this order type overrides visibility, and also the print type
                // except on the printer with uid 10000, which keeps its own configured type.
                PrintRule printRule = resolvePrintRule(userPrinter);
                if (printRule != null) {
                    needPrint = printRule.visible;
                    if (userPrinter.getUserPrinter().getUid() != 10000L) {
                        printType = printRule.printType;
                    }
                }

                // Runs before the delegate is built, so the delegate receives the sorted or
                // reversed list.
                applyPrintSort(userPrinter);
            }
        }

        if (!needPrint) {
            return null;
        }

        // An empty header selects the item or product-summary jobs; a non-empty one selects the
        // receipt jobs.
        if (StringUtil.isEmpty(title)) {
            // Types 0 and 2 pass the print type on to the delegate; other types use a delegate
            // that is not told a print type.
            if (printType == 0 || printType == 2) {
                TicketItemsPrintJob ticketItemsPrintJob;
                if (useTicketItems) {
                    ticketItemsPrintJob = new TicketItemsPrintJob(ticket, sdkTicketItems, printerUid, useTicketItems);
                } else {
                    ticketItemsPrintJob = new TicketItemsPrintJob(ticket, products, printerUid);
                }
                ticketItemsPrintJob.receiptStatus = receiptStatus;
                ticketItemsPrintJob.seqNo = seqNo;
                ticketItemsPrintJob.showHeader = false;
                ticketItemsPrintJob.showFooter = false;
                ticketItemsPrintJob.setMaxLineLen(oldMaxLineLen);
                ticketItemsPrintJob.setPrintType(printType);

                return ticketItemsPrintJob.toPrintStrings(basePrinter);
            } else {
                ProductSummaryPrinter productsPrintJob;
                if (useTicketItems) {
                    productsPrintJob = new ProductSummaryPrinter(ticket, sdkTicketItems, printerUid, useTicketItems);
                } else {
                    productsPrintJob = new ProductSummaryPrinter(ticket, products, printerUid);
                }
                productsPrintJob.receiptStatus = receiptStatus;
                productsPrintJob.seqNo = seqNo;
                productsPrintJob.setMaxLineLen(oldMaxLineLen);
                productsPrintJob.showHeader = false;
                productsPrintJob.showFooter = false;

                return productsPrintJob.toPrintStrings(basePrinter);
            }
        } else {
            if (printType == 0 || printType == 2) {
                ReceiptTicketPrintJob receiptTicketPrintJob;
                if (useTicketItems) {
                    receiptTicketPrintJob = new ReceiptTicketPrintJob(ticket, sdkTicketItems, printerUid, useTicketItems);
                } else {
                    receiptTicketPrintJob = new ReceiptTicketPrintJob(ticket, products, printerUid);
                }
                receiptTicketPrintJob.receiptStatus = receiptStatus;
                receiptTicketPrintJob.seqNo = seqNo;
                receiptTicketPrintJob.showHeader = false;
                receiptTicketPrintJob.showFooter = false;
                receiptTicketPrintJob.setMaxLineLen(oldMaxLineLen);
                receiptTicketPrintJob.setPrintType(printType);
                // Only this delegate gets the kitchen display option from the app config.
                receiptTicketPrintJob.setDisplayOption(AppConfig.kitchenDisplayOption);
                return receiptTicketPrintJob.toPrintStrings(basePrinter);
            } else {
                ReceiptPrintJob receiptPrintJob;
                if (useTicketItems) {
                    receiptPrintJob = new ReceiptPrintJob(ticket, sdkTicketItems, printerUid, useTicketItems);
                } else {
                    receiptPrintJob = new ReceiptPrintJob(ticket, products, printerUid);
                }
                receiptPrintJob.receiptStatus = receiptStatus;
                receiptPrintJob.seqNo = seqNo;
                receiptPrintJob.showHeader = false;
                receiptPrintJob.showFooter = false;
                receiptPrintJob.setMaxLineLen(oldMaxLineLen);
                return receiptPrintJob.toPrintStrings(basePrinter);
            }
        }
    }

    /**
     * Parses the printer's JSON rule list and takes the first rule whose order type equals this
     * order's code; returns null if the rule text or the parsed list is empty.
     */
    private PrintRule resolvePrintRule(LocalUserPrinter printer) {
        String rule = printer.getUserPrinter().getOrderPrintTypeRule();
        if (StringUtil.isEmpty(rule)) {
            return null;
        }
        Type type = new TypeToken<List<OrderPrintTypeRule>>() {
        }.getType();
        List<OrderPrintTypeRule> rules = JsonUtil.getGson().fromJson(rule, type);
        if (CollectionUtil.isEmpty(rules)) {
            return null;
        }

        // Computed once here; it may query the takeout order store by web order number.
        int orderType = getOrderTypeCode();
        OrderPrintTypeRule match = null;
        for (OrderPrintTypeRule item : rules) {
            if (orderType == item.getOrderType()) {
                match = item;
                break;
            }
        }

        // 类型 11 没有单独的规则时，沿用类型 8 的规则
        if (match == null && orderType == 11) {
            for (OrderPrintTypeRule item : rules) {
                if (item.getOrderType() == 8) {
                    match = item;
                    break;
                }
            }
        }

        // With no match and an order type other than 8 or 11, the fields keep their defaults:
        // invisible, type 0, so the order is not printed here.
        PrintRule result = new PrintRule();
        if (match != null) {
            // Only an explicit false hides the order: a null flag gives true, and a false flag
            // gives false.
            result.visible = !(match.getVisible() != null && !match.getVisible());
            result.printType = match.getPrintType();
        } else if (orderType == 8 || orderType == 11) {
            result.visible = true;
            // Types 8 and 11 without a rule print with the printer's configured type.
            result.printType = printer.getUserPrinter().getPrintType();
        }
        return result;
    }

    /**
     * Sort flag 1 sorts the ticket items when present, otherwise the products, and returns without
     * reversing; any other flag reverses products only when both the feature switch and the
     * reverse setting are on.
     */
    private void applyPrintSort(LocalUserPrinter printer) {
        Integer sort = printer.getUserPrinter().getPrintSort();
        if (sort != null && sort == 1) {
            if (CollectionUtil.isNotEmpty(sdkTicketItems)) {
                sdkTicketItems = ProductListUtil.sortTicketItems(sdkTicketItems);
            } else if (CollectionUtil.isNotEmpty(products)) {
                products = ProductListUtil.sortProducts(products);
            }
            return;
        }

        if (FeatureSwitch.isEnabled() && AppConfig.reverseKitchenProducts) {
            if (CollectionUtil.isNotEmpty(products)) {
                // Reverses in place, which affects only this job's deep copy.
                Collections.reverse(products);
            }
        }
    }

    /**
     * Maps the order to the code used for rule lookup: a web order found in the takeout store is
     * coded by its source, or by delivery type for other sources; anything else is 8, or 11 when
     * receiptStatus is 11.
     */
    private int getOrderTypeCode() {
        String webOrderNo = ticket.getSdkTicket().getWebOrderNo();
        if (StringUtil.isNotNullOrEmpty(webOrderNo)) {
            Productorder order = TakeoutOrderDao.getInstance().findReservationByOrderNo(webOrderNo);
            if (order != null) {
                String source = order.getOrderSource();
                switch (source) {
                    case "ELEME_WAIMAI":
                        return 1;
                    case "MEITUAN_WAIMAI":
                        return 2;
                    case "BAIDU_WAIMAI":
                        return 3;
                    case "ZIYING_PLATFORM":
                        return 6;
                    case "DOUYIN_HOUR":
                        return 9;
                    case "JDDJ_MIAOSONG":
                        return 10;
                    default:
                        // Delivery type 1 gives 4, type 2 gives 7, type 3 gives 7 only with a
                        // reservation time, and anything else gives 5; for example, type 3 without
                        // a reservation time gives 5.
                        int deliveryType = order.getDeliveryType();
                        if (deliveryType == 1) {
                            return 4;
                        } else if (deliveryType == 2) {
                            return 7;
                        } else if (deliveryType == 3 && order.getReservationTime() != null) {
                            return 7;
                        }
                        return 5;
                }
            }
        }

        // Also reached when a web order number is set but no matching order is stored.
        return receiptStatus != 11 ? 8 : 11;
    }

    /**
     * The default user printer, when set, is checked before the local printers, so it wins if uids
     * repeat; null when nothing matches.
     */
    private LocalUserPrinter findPrinterByUid(long uid) {
        List<LocalUserPrinter> printers = new ArrayList<>();
        LocalUserPrinter midConnect = AppConfig2.defaultUserPrinter;
        if (midConnect != null) {
            printers.add(midConnect);
        }
        printers.addAll(AppConfig2.localUserPrinters);

        for (LocalUserPrinter item : printers) {
            if (item.getUserPrinter().getUid() == uid) {
                return item;
            }
        }
        return null;
    }

    /**
     * Tries the advanced template first and marks the job as advanced mode when it yields text.
     * Otherwise it picks the narrow title for a 32-character line width and the wide title for any
     * other width, then formats the result.
     */
    private String buildHeader(AbstractPrinter basePrinter) {
        String headStr = ElectronicInvoiceUtil.loadAdvancedTemplate(this, 2, s -> null);
        if (StringUtil.isEmpty(headStr)) {
            headStr = basePrinter.getLineWidth() == 32 ? AppConfig.narrowKitchenTitle : AppConfig.wideKitchenTitle;
        } else {
            isAdvancedMode = true;
        }
        headStr = TextUtil.format(headStr);
        return headStr;
    }

    /**
     * Resolved visibility and print type; unset fields mean hidden and type 0.
     */
    private static class PrintRule {
        boolean visible;
        int printType;
    }

    private void setProducts(List<Product> products) {
        if (CollectionUtil.isEmpty(products)) {
            AppLogger.getInstance().log("厨打小票商品列表（products）为空");
        } else {
            //深拷贝一份
            this.products = new ArrayList<>(products.size());
            for (Product product : products) {
                this.products.add(product.deepCopy());
            }
        }
    }

    private void setTicketItems(List<SdkTicketItem> ticketItems) {
        if (CollectionUtil.isEmpty(ticketItems)) {
            AppLogger.getInstance().log("厨打小票商品列表（sdkTicketItems）为空");
        } else {
            this.sdkTicketItems = ticketItems;
        }
    }

    @Override
    public boolean allowUploadHistory() {
        return true;
    }

    /**
     * Builds "area-table1,table2" from the first table's area and all table names; for example,
     * area Hall with tables 1 and 2 gives Hall-1,2. Returns an empty string when there are no
     * tables and null when no restaurant areas are loaded.
     */
    @Override
    public String getPrintAbstract() {
        if (AppState.restaurantAreas.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder(32);
            List<SdkRestaurantTable> sdkRestaurantTables = ticket.getSdkRestaurantTables();
            if (sdkRestaurantTables == null || sdkRestaurantTables.size() <= 0) {
                return stringBuilder.toString();
            }
            stringBuilder.append(sdkRestaurantTables.get(0).getRestaurantAreaName());
            stringBuilder.append("-");
            for (SdkRestaurantTable table : sdkRestaurantTables) {
                stringBuilder.append(table.getName());
                stringBuilder.append(",");
            }
            // Drops the comma after the last table name.
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            return stringBuilder.toString();

        } else {
            return null;
        }
    }

    @Override
    public String getWebOrderNo() {
        return (ticket != null && ticket.getSdkTicket() != null && !StringUtil.isEmpty(ticket.getSdkTicket().getWebOrderNo())) ? ticket.getSdkTicket().getWebOrderNo() : null;
    }

    @Override
    public Long getTableUid() {
        // Uid of the first table when positive; null for no ticket, no tables or a non-positive
        // uid.
        return ticket != null && !CollectionUtil.isEmpty(ticket.getSdkRestaurantTables()) ? ticket.getSdkRestaurantTables().get(0).getUid() > 0 ? ticket.getSdkRestaurantTables().get(0).getUid() : null : null;
    }

    @Override
    public String getSn() {
        return (ticket != null && ticket.getSdkTicket() != null && !StringUtil.isEmpty(ticket.getSdkTicket().getSn())) ? ticket.getSdkTicket().getSn() : null;
    }

    /**
     * Collects distinct non-empty names from products and ticket items in first-seen order and
     * joins them with CRLF; null when none are found.
     */
    @Override
    public String getProductDesc() {
        LinkedHashSet<String> nameStringSet = new LinkedHashSet<>();

        if (CollectionUtil.isNotEmpty(this.products)) {
            for (Product p : products) {
                if (p == null || p.getSdkProduct() == null) {
                    continue;
                }

                String nameStr = p.getSdkProduct().getName(false);
                if (!StringUtil.isEmpty(nameStr)) {
                    nameStringSet.add(nameStr);
                }
            }
        }
        if (CollectionUtil.isNotEmpty(this.sdkTicketItems)) {
            for (SdkTicketItem sti : sdkTicketItems) {
                String nameStr = sti == null ? null : sti.getName();
                if (!StringUtil.isEmpty(nameStr)) {
                    nameStringSet.add(nameStr);
                }
            }
        }

        if (!nameStringSet.isEmpty()) {
            StringBuilder nameBuilder = new StringBuilder();
            for (String nameStr : nameStringSet) {
                if (nameBuilder.length() > 0) {
                    nameBuilder.append("\r\n");
                }
                nameBuilder.append(nameStr);
            }
            return nameBuilder.toString();

        } else {
            return null;
        }
    }

    @Override
    public Long getPrinterUid() {
        // The job index wins when positive, otherwise the constructor's printer uid; a result of 0
        // or less becomes null.
        long uid = getIndex() > 0 ? getIndex() : printerUid;
        return uid > 0 ? uid : null;
    }

    /**
     * Keeps each positive hang-order uid once, in original order; null when none remain.
     */
    @Override
    public List<Long> getHangOrderUids() {
        List<Long> result = null;
        if (ticket != null && !CollectionUtil.isEmpty(ticket.getHangOrderTempUids())) {
            Set<Long> uniqueUids = new LinkedHashSet<>();
            for (Long uid : ticket.getHangOrderTempUids()) {
                if (uid != null && uid > 0) {
                    uniqueUids.add(uid);
                }
            }
            if (!uniqueUids.isEmpty()) {
                result = new ArrayList<>(uniqueUids);
            }
        }
        return result;
    }

    /**
     * Positive product uids from both lists, kept once each in first-seen order; null when none
     * are found.
     */
    @Override
    public List<Long> getProductUids() {
        Set<Long> productUidSet = new LinkedHashSet<>();

        if (CollectionUtil.isNotEmpty(products)) {
            for (Product product : products) {
                if (product == null || product.getSdkProduct() == null) {
                    continue;
                }
                long uid = product.getSdkProduct().getUid();
                if (uid > 0) {
                    productUidSet.add(uid);
                }
            }
        }

        if (CollectionUtil.isNotEmpty(sdkTicketItems)) {
            for (SdkTicketItem sti : sdkTicketItems) {
                if (sti == null || sti.getSdkProduct() == null) {
                    continue;
                }
                long uid = sti.getSdkProduct().getUid();
                if (uid > 0) {
                    productUidSet.add(uid);
                }
            }
        }

        return productUidSet.isEmpty() ? null : new ArrayList<>(productUidSet);
    }
}
