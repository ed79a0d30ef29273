/*
 * Builds a kitchen ticket from a shared template. toPrintStrings fills the ticket-level fields
 * once through buildTicketBody, then emits the template once per item through printProduct or
 * printSdkItem; these fill in the item-specific text and hand it to appendItemBody. With Product
 * entries, delayed items can be filtered out, split mode prints one unit per copy, and output
 * stops after the first printed product when perItemPrint is false. SdkTicketItem entries are
 * never filtered or cut short. printer, printUtil, printSeq and the two mode flags are instance
 * state set during a call, so toPrintStrings is synchronized.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.app.AppConfig;
import data.TagPackageManager;
import logger.AppLogger;
import logging.AppLog;
import res.StringRes2;
import app.settings.AppSettings2;
import app.order.tag.TagUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductTicketPrinter extends TicketPrintJobBase {

    /**
     * Stays true unless toPrintStrings reads the kitchen delay setting; when it is false, products
     * flagged 5 are left out.
     */
    private boolean printDelayedProducts = true;
    /**
     * Set on each call from the ticket type; when it is true, delayed products print whatever
     * printDelayedProducts holds.
     */
    private boolean specialMode = false;

    public ProductTicketPrinter(Ticket ticket, List<Product> products, long index) {
        super(ticket, products, index);
    }

    /**
     * 重录的行数据（有时会有两行、三行等情况）
     */
    private void addReprintHeader(AbstractPrinter printer, ArrayList<String> result) {
        // Only on a retry print, each wrapped line of the reprint message is enclosed in the
        // printer's DHDW_STR and CLR_HW_STR strings. A long message therefore becomes several
        // enclosed lines, all added before the item body.
        if (isRetryPrint()) {
            String errorMsg = ManagerApp.getInstance().getString(StringRes2.error_reprint);
            List<String> errorMsgs = printUtil.wrapLines(errorMsg);
            for (int i = 0; i < errorMsgs.size(); i++) {
                errorMsg = printer.DHDW_STR + errorMsgs.get(i) + printer.CLR_HW_STR;
                errorMsgs.set(i, errorMsg);
            }
            result.addAll(errorMsgs);
        }
    }

    /**
     * 打印SdkTicketItem类型的商品
     *
     * @param result     待打印行集合
     * @param productTpl 分厨打印单模版
     * @param isNotEnd   循环中判断是否为最后一行的标志
     */
    private void printSdkItem(SdkTicketItem sdkTicketItem, ArrayList<String> result, String productTpl, boolean isNotEnd) {
        // The item lines are always built here, unlike printProduct, which builds them only when
        // perItemPrint is set.
        StringBuilder sbItem = new StringBuilder(320);
        printProductItem(sbItem, sdkTicketItem);

        String productItem = sbItem.toString();

        // The retry message is wrapped with wrapText and added without the enclosing strings that
        // addReprintHeader uses.
        if (isRetryPrint()) {
            List<String> errorLines = printUtil.wrapText(ManagerApp.getInstance().getString(StringRes2.error_reprint));
            result.addAll(errorLines);
        }

        List attributeTags = TagUtils.buildTagList(sdkTicketItem.getSdkProductAttributes());
        String electronicBody = ElectronicInvoiceUtil.buildHiddenCode(productTpl, sdkTicketItem.getSdkProduct().getUid(), attributeTags);

        // Placeholders are filled for this single item only, so each call yields the body for one
        // item.
        String productBody = KdsCodeHelper.replaceKdsPlaceholderByItems(productTpl, ticket, Collections.singletonList(sdkTicketItem), getSplitMode());
        appendItemBody(result, productBody, productItem, electronicBody, isNotEnd);
        printSeq = 0;
    }

    /**
     * Fills the template for one product. When perItemPrint is false the product's own lines stay
     * empty, so only the reprint header and the filled template are appended.
     */
    private void printProduct(Product product, AbstractPrinter printer, ArrayList<String> result, String productTpl, boolean isNotEnd) {
        StringBuilder sbItem = new StringBuilder(320);

        if (perItemPrint) {// 单品打印
            appendProduct(sbItem, product);

            Integer type = ticketType;
            // For ticket type 12, a product that carries its old quantity gets an extra line
            // showing the quantity before the order was changed.
            if (type == 12 && product.getOldQty() != null) {
                // 打印改单前数量的逻辑
                sbItem.append(printer.LF);
                sbItem.append("改单前数量:");
                sbItem.append(NumberUtil2.formatAmount(product.getOldQty()));
                sbItem.append(printer.LF);
            }

        }

        String productItem = sbItem.toString();

        // Under print type 6, the product's flag is stored in the inherited productFlag field
        // before the body is built.
        if (AppConfig.printType == 6) {
            productFlag = product.getFlag();
        }

        addReprintHeader(printer, result);

        List attributeTags = TagUtils.buildTagList(product.getTags());
        String electronicBody = ElectronicInvoiceUtil.buildHiddenCode(productTpl, product.getSdkProduct().getUid(), attributeTags);

        String productBody = KdsCodeHelper.replaceKdsPlaceholderByProducts(productTpl, ticket, Collections.singletonList(product), getSplitMode());
        appendItemBody(result, productBody, productItem, electronicBody, isNotEnd);
        printSeq = 0;
    }

    /**
     * 填充小票模版中的桌台、顾客等信息
     */
    public String buildTicketBody(String tpl) {
        // Each step works on the string returned by the previous one, so a placeholder inserted by
        // an earlier fill can still be replaced by a later one; toPrintStrings runs
        // fillCommonFields again on the result.
        tpl = fillBaseFields(tpl);

        tpl = fillTicketFields(tpl);

        tpl = fillExtraFields(tpl);

        // for table info
        String tableNo = ElectronicInvoiceUtil.getTableNumbers(ticket.getSdkRestaurantTables(), "");
        String tableArea = ElectronicInvoiceUtil.getAreaNames(ticket.getSdkRestaurantTables(), "");
        String tableDesc = ElectronicInvoiceUtil.getTableDesc(ticket.getSdkRestaurantTables(), "");
        tpl = fillTableInfo(tpl, tableNo, tableArea, tableDesc);

        String kdsCode = ElectronicInvoiceUtil.getKdsCode(this, ticket);
        tpl = ElectronicInvoiceUtil.buildKdsText(this, ticket, kdsCode, tpl);


        // for customer info
        SdkCustomer sdkCustomer = ticket.getSdkTicket().getSdkCustomer();
        tpl = ElectronicInvoiceUtil.replaceCustomerTags(this, sdkCustomer, tpl, !isAdvancedMode);

        tpl = fillCommonFields(tpl);

        tpl = fillPendingOrderNo(tpl, ticket.getPendingOrderNo());

        return tpl;
    }

    /**
     * 构造分厨小票文件，外层是一格模版包裹起来
     */
    @Override
    public synchronized ArrayList<String> toPrintStrings(AbstractPrinter printer) {
        // printUtil is recreated on each call so that it matches the printer passed in.
        this.printer = printer;
        printUtil = new PrintUtil(printer);

        AppLog.info("XXXXXXX maxLineLen = " + maxLineLen);
        ArrayList<String> result = new ArrayList<>();

        int type = ticketType;

        // 这些单据类型始终打印延迟商品
        specialMode = type == 11 || type == 14 || type == 15;

        // 是否延迟制作
        if (AppConfig.printType == 6 && (type == 0 || type == 9 || type == 10 || type == 14)) {
            // The setting is read only under print type 6 with ticket type 0, 9, 10 or 14; any
            // other combination keeps the current field value. Type 14 also sets specialMode, so
            // for that type the setting has no effect on filtering.
            printDelayedProducts = AppSettings2.isKitchenPrintDelayProduction();
        }

        String ticketHead = getTemplate();
        printUtil.setAdvancedMode(isAdvancedMode);

        // The ticket-level template is filled once here and reused as the starting text for every
        // item printed below.
        String ticketBody = fillCommonFields(buildTicketBody(ElectronicInvoiceUtil.buildTicketTemplate(ticket, ticketHead)));


        if (CollectionUtil.isNotEmpty(products)) {
            AppLog.info("DDDDDDD products != null && products.size() > 0");
            int productCount = products.size();
            List<SdkProductAttribute> attrTags = new ArrayList<SdkProductAttribute>();
            List<SdkProductAttribute> packageTags = new ArrayList<SdkProductAttribute>();
            List<SdkProductAttribute> productTags;
            Product productCopy;
            Product itemCopy;
            SdkProductAttribute attributeTag;

            productLoop:
            for (int i = 0; i < productCount; i++) {
                Product product = products.get(i);
                // 延迟制作和普通打印不打印延迟商品单
                if (!specialMode && !printDelayedProducts && product.getFlag() == 5) {
                    continue;
                }

                attrTags.clear();
                packageTags.clear();
                productTags = product.getTags();
                if (CollectionUtil.isNotEmpty(productTags)) {
                    for (SdkProductAttribute sdkProductAttribute : productTags) {
                        TagPackageManager.getInstance().registerPackageUid(sdkProductAttribute.getPackageUid());
                        packageTags.add(sdkProductAttribute);
                    }
                }

                // Split mode prints one body per whole unit for non-weighted products. The
                // quantity is truncated by intValue, so 2.5 prints 2 units and 0.5 prints none;
                // with no units printed, the loop moves on without reaching the perItemPrint
                // break.
                if (getSplitMode() != 0 && !product.getSdkProduct().isWeighting()) {
                    BigDecimal decimalQty = product.getQty();
                    int qty = decimalQty.intValue();

                    // One deep copy, with quantity 1 and the per-unit amount, is reused for every
                    // unit of this product.
                    itemCopy = product.deepCopy();
                    // Unit amount at scale 9, rounded half-up: 10.00 / 3 = 3.333333333. A zero
                    // quantity keeps the full amount and prints no units.
                    BigDecimal amount = decimalQty.signum() == 0 ? product.getAmount() : product.getAmount().divide(decimalQty, 9, BigDecimal.ROUND_HALF_UP);
                    itemCopy.setQty(BigDecimal.ONE);
                    itemCopy.setAmount(amount);
                    for (int j = 0; j < qty; j++) {
                        if (attrTags.isEmpty()) {
                            // isNotEnd is true for every unit except the last unit of the last
                            // product. With 2 products of quantity 3, only i=1, j=2 gets false. It
                            // is always false when perItemPrint is off.
                            printProduct(itemCopy, printer, result, ticketBody, perItemPrint ? i < productCount - 1 || j < qty - 1 : false);
                        } else {
                            for (int tc = 0; tc < attrTags.size(); tc++) {
                                productCopy = itemCopy.deepCopy();
                                attributeTag = attrTags.get(tc);

                                productCopy.getTags().clear();
                                productCopy.getTags().add(attributeTag);
                                productCopy.getTags().addAll(packageTags);

                                printProduct(productCopy, printer, result, ticketBody, perItemPrint ? i < productCount - 1 || j < qty - 1 || tc < attrTags.size() - 1 : false);
                            }
                        }
                        // Without per-item printing, only the first unit is printed and the whole
                        // product loop ends.
                        if (!perItemPrint) {
                            break productLoop;
                        }
                    }
                    continue;
                } else if (attrTags.isEmpty()) {
                    // Without splitting, the product itself is printed, and isNotEnd is false only
                    // for the last index.
                    printProduct(product, printer, result, ticketBody, perItemPrint ? i < productCount - 1 : false);
                } else {
                    itemCopy = product.deepCopy();
                    for (int tc = 0; tc < attrTags.size(); tc++) {
                        attributeTag = attrTags.get(tc);
                        itemCopy.getTags().clear();
                        itemCopy.getTags().add(attributeTag);
                        itemCopy.getTags().addAll(packageTags);


                        printProduct(itemCopy, printer, result, ticketBody, perItemPrint ? i < productCount - 1 || tc < attrTags.size() - 1 : false);
                    }
                }

                // When perItemPrint is off, the loop ends after the first product that was not
                // skipped.
                if (!perItemPrint) {
                    break;
                }
            }
        } else if (CollectionUtil.isNotEmpty(sdkTicketItems)) {
            AppLog.info("DDDDDDD sdkTicketItems != null && sdkTicketItems.size() > 0");
            int sdkTicketItemCount = sdkTicketItems.size();
            ArrayList<SdkProductAttribute> attrKdsTags;
            ArrayList<SdkProductAttribute> packageKdsTags;
            List<SdkProductAttribute> sdkProductAttributes;
            BigDecimal qty;
            int num;

            // SDK items are not filtered for delay and are not cut short by perItemPrint, and
            // their isNotEnd flags ignore perItemPrint.
            for (int k = 0; k < sdkTicketItemCount; k++) {
                SdkTicketItem sdkTicketItem = sdkTicketItems.get(k);

                attrKdsTags = new ArrayList<>();
                packageKdsTags = new ArrayList<>();
                sdkProductAttributes = sdkTicketItem.getSdkProductAttributes();
                if (CollectionUtil.isNotEmpty(sdkProductAttributes)) {
                    for (SdkProductAttribute sdkProductAttribute : sdkProductAttributes) {
                        TagPackageManager.getInstance().registerPackageUid(sdkProductAttribute.getPackageUid());
                        packageKdsTags.add(sdkProductAttribute);
                    }
                }

                if (getSplitMode() != 0 && !sdkTicketItem.getSdkProduct().isWeighting()) {
                    qty = sdkTicketItem.getQuantity();
                    num = qty.intValue();

                    try {
                        // The clone gets quantity 1 and the per-unit total at scale 9, rounded
                        // half up. A zero quantity keeps the full total but prints nothing, since
                        // the unit loop runs zero times.
                        SdkTicketItem copyItem = (SdkTicketItem) sdkTicketItem.clone();
                        copyItem.setQuantity(BigDecimal.ONE);
                        BigDecimal amount = qty.signum() == 0 ? sdkTicketItem.getTotalAmount() : sdkTicketItem.getTotalAmount().divide(qty, 9, BigDecimal.ROUND_HALF_UP);
                        copyItem.setTotalAmount(amount);
                        for (int l = 0; l < num; l++) {
                            if (attrKdsTags.isEmpty()) {
                                printSdkItem(copyItem, result, ticketBody, k < sdkTicketItemCount - 1 || l < num - 1);
                            } else {
                                for (int tc = 0; tc < attrKdsTags.size(); tc++) {
                                    SdkTicketItem copyTagItem = (SdkTicketItem) copyItem.clone();

                                    SdkProductAttribute tag = attrKdsTags.get(tc);
                                    copyTagItem.getSdkProductAttributes().clear();
                                    copyTagItem.getSdkProductAttributes().add(tag);
                                    copyTagItem.getSdkProductAttributes().addAll(packageKdsTags);

                                    printSdkItem(copyTagItem, result, ticketBody, k < sdkTicketItemCount - 1 || l < num - 1 || tc < attrKdsTags.size() - 1);
                                }
                            }
                        }
                    } catch (CloneNotSupportedException e) {
                        // A failed clone is only logged; that item adds no lines and the loop
                        // continues with the next one.
                        AppLogger.getInstance().error("sdkTicketItem克隆失败：" + sdkTicketItem.getName());
                    }
                } else if (attrKdsTags.isEmpty()) {
                    // A weighted item, or any item when split mode is 0, is printed as it is, not
                    // split by quantity.
                    printSdkItem(sdkTicketItem, result, ticketBody, k < sdkTicketItemCount - 1);
                } else {
                    try {
                        SdkTicketItem copyItem = (SdkTicketItem) sdkTicketItem.clone();
                        for (int tc = 0; tc < attrKdsTags.size(); tc++) {
                            SdkProductAttribute tag = attrKdsTags.get(tc);

                            copyItem.getSdkProductAttributes().clear();
                            copyItem.getSdkProductAttributes().add(tag);
                            copyItem.getSdkProductAttributes().addAll(packageKdsTags);

                            printSdkItem(copyItem, result, ticketBody, k < sdkTicketItemCount - 1 || tc < attrKdsTags.size() - 1);
                        }
                    } catch (CloneNotSupportedException e) {
                        AppLogger.getInstance().error("sdkTicketItem克隆失败：" + sdkTicketItem.getName());
                    }
                }
            }
        }

        // Returning here keeps the beep from being added to a ticket that has no lines.
        if (result.isEmpty()) {// 没有需要打印的内容
            return result;
        }

        // for beep mark
        if (AppConfig.beepEnabled) {
            // The beep goes at index 0 so that it is sent before any ticket line.
            result.add(0, printer.BEEP);
        }
        return result;
    }

    public ProductTicketPrinter(Ticket ticket, List<SdkTicketItem> sdkTicketItems, long index, boolean ticketItemFlag) {
        super(ticket, sdkTicketItems, index, ticketItemFlag);
    }
}
