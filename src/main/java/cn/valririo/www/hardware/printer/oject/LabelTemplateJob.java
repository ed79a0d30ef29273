/*
 * Builds label print lines, either for each product of a ticket or for each item of an online
 * order, by filling placeholders in one configured label template. The constructor picks the mode.
 * prepare() then loads and normalizes the template, and must run first because printGoods reads
 * it. toPrintStrings(printer) sets the printer, fills ticket-wide and shop fields into the shared
 * template, and hands over to printGoods. printGoods copies that template per product or item,
 * fills its fields, and sends it through printLabelCopies, which sets the copy count and the
 * per-copy QR code. appendLines then flattens each copy into lines ending with a "finish" marker.
 * Page numbers are filled last, once the total label count is known.
 */
package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductNutrient;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.AddressUtil;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.ProductOrderItem;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import app.db.NutrientRepository;
import app.db.ProductDao2;
import logger.AppLogger;
import helper.QrCodeHelper;
import app.belrero.HangOrderHelper;
import res.StringRes;
import app.order.tag.TagUtils;

/**
 * 标签模板打印任务
 */

public class LabelTemplateJob extends FatherLabelJob {
    /**
     * Set by prepare, then filled with ticket-wide and shop fields in toPrintStrings; every
     * product or item label starts from this shared text.
     */
    private String template;
    private Ticket ticket;
    /**
     * Set through setReceiptStatus and read only in product mode: 1 adds a return heading and 8 a
     * reprint heading before each copy when printType is not 1.
     */
    private int receiptStatus = 0;
    private List<Product> products;
    private List<Item> items;
    /**
     * Chooses which list printGoods walks: items for the online-order constructor, products for
     * the ticket constructor.
     */
    private boolean isOrderMode;
    /**
     * Only stored and shown by toString; printGoods counts labels in a local variable of the same
     * name.
     */
    private long index;
    private String sendWord;
    private String datetime; // 下单日期时间
    private String daySeq; // 订单编号
    /**
     * Resolved from sub source, platform type and business type; allOrderSource keeps the raw
     * value, which with daySeq builds the production code for the scan QR.
     */
    private String orderSource;
    private String allOrderSource;
    private String deliveryTime; // 预计送达时间
    private String comment; // 订单备注
    private String reservationTime; // 预约送达时间
    private long id; // 线上订单ID


    /**
     * Ticket mode: labels come from the products list, and the order-only fields stay unset. A
     * null send word becomes "" so the #{寄语} replacement in printGoods never receives null.
     */
    public LabelTemplateJob(Ticket ticket, List<Product> products, long index) {
        this.ticket = ticket;
        this.products = products;
        isOrderMode = false;
        this.index = index;

        this.sendWord = ticket.getSendWord() == null ? "" : ticket.getSendWord();

        setMaxLineLen();
    }

    //打印标签，支持分批次打印
    private int printLabelCopies(String content, List<String> prefixLines, ArrayList<String> outputList, int productQty, boolean weighting, String codePrefix, long sdkTicketId, long ticketItemId, boolean skipRemoteQrCode) {
        // Returns the number of labels emitted, so printGoods can total them for page numbers.
        // Copies are split per unit only for a non-weighed product when per-unit printing is off
        // or a per-item QR must be generated. For example, qty 3, not weighed, perUnitPrint off
        // gives three labels with QR indexes 1, 2, 3. With perUnitPrint on and no QR placeholder
        // it gives one. A qty of 0 or less still prints once.
        boolean qrCodeEnabled = QrCodeHelper.isEnabled();
        //是否需要生成单品叫号二维码
        boolean isUseCode = qrCodeEnabled && !skipRemoteQrCode && hasQrPlaceholder(content);
        //称重商品不拆分
        int printCount = (!weighting && (!AppConfig.perUnitPrint || isUseCode)) ? Math.max(1, productQty) : 1;
        for (int i = 1; i <= printCount; ++i) {
            // Passes the copy number i as the QR index, so each copy asks buildQrCode for its own
            // code.
            String contentBatch = fillQrCode(content, codePrefix, sdkTicketId, ticketItemId, i, skipRemoteQrCode);
            // A fresh list per copy, because appendLines adds the label lines and the finish
            // marker to the list it is given; without the copy, prefix lines of later copies would
            // carry earlier copies.
            List<String> tempValList = new LinkedList<>(prefixLines);
            appendLines(contentBatch, tempValList, outputList, 1, weighting);
        }
        return printCount;
    }

    /**
     * 生成打印内容
     *
     * @param lables 前置
     */
    private synchronized void appendLines(String content, List<String> lables, ArrayList<String> outputList, int count, boolean weighting) {
        // Date offsets and hardware empty lines are resolved per copy, after the QR code has been
        // filled in.
        content = LabelPlaceholderFormatter.resolveDateOffsets(content);
        content = removeHwEmptyLine(content);
        int specType = getPrintType();

        // Print type 1 or single-line content stays one entry; otherwise each non-empty line
        // becomes its own entry, so blank template lines are dropped.
        if (specType == 1 || !content.contains("\n")) {
            lables.add(content);
        } else {
            String[] lines = content.split("\\n");
            boolean isdhdw = false, isDH = false;
            for (String line : lines) {
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                if (!isdhdw && line.startsWith(printer.DHDW_STR)) {
                    isdhdw = true;
                }
                if (!isDH && line.startsWith(printer.DH_STR)) {
                    isDH = true;
                }
                line.endsWith(printer.CLR_HW_STR);
                lables.add(line);
            }
        }
        // Marks where one label ends in the flat output list; the repeat loop below stops copying
        // at it.
        lables.add("finish");
        outputList.addAll(lables);
        //称重商品或按单品打印时不重复输出
        if (weighting || AppConfig.perUnitPrint) {
            return;
        }
        // Adds count - 1 extra copies; the only caller passes 1, so the body does not run there.
        for (int i = 0, length = count - 1; i < length; i++) {
            List<String> thisType = new LinkedList<>();
            for (String line : lables) {
                thisType.add(line);
                if (line.equals("finish")) {
                    break;
                }
            }
            outputList.addAll(thisType);
        }
    }

    /**
     * 输出日志
     */
    private static void logLabelContent(List<String> contentList) {
        // One entry per line, so the debug log shows the label as it is sent.
        StringBuilder stringBuilder = new StringBuilder(512);
        for (String item : contentList) {
            stringBuilder.append(item).append("\n");
        }
        AppLogger.getInstance().debug("标签模板打印内容:" + stringBuilder);
    }


    /**
     * 记录商品数量修改日志
     */
    private static void logQuantityChange(List<Item> changedItems, ProductOrderAndItems productOrderAndItems) {
        StringBuilder stringBuilder = new StringBuilder(256);
        // When the order's item count differs from the given items, logs the old items, "->", then
        // the new ones, e.g. "Milk teax2,Cakex1->Milk teax3"; otherwise it logs just the given
        // items.
        if (productOrderAndItems.getOrderItems().size() != changedItems.size()) {
            //修改的商品项数量变了
            //记录原先的商品
            for (ProductOrderItem tikcetItem : productOrderAndItems.getOrderItems()) {
                stringBuilder.append(tikcetItem.getProductName())
                        .append('x')
                        .append(tikcetItem.getProductQuantity().toPlainString())
                        .append(",");
            }
            // Drops the trailing comma left by the loop; the length check covers an empty list.
            if (stringBuilder.length() > 0 && stringBuilder.charAt(stringBuilder.length() - 1) == ',') {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            stringBuilder.append("->");
            //记录改变之后的商品
            for (ProductOrderItem tikcetItem : changedItems) {
                stringBuilder.append(tikcetItem.getProductName())
                        .append('x')
                        .append(tikcetItem.getProductQuantity().toPlainString())
                        .append(",");
            }
            if (stringBuilder.length() > 0 && stringBuilder.charAt(stringBuilder.length() - 1) == ',') {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            AppLogger.getInstance().debug("标签模板商品数量改变:" + stringBuilder);
        } else {
            //修改的商品项数量不变，记录商品项的名称和数量
            for (ProductOrderItem tikcetItem : changedItems) {
                stringBuilder.append(tikcetItem.getProductName())
                        .append('x')
                        .append(tikcetItem.getProductQuantity().toPlainString())
                        .append(",");
            }
            if (stringBuilder.length() > 0 && stringBuilder.charAt(stringBuilder.length() - 1) == ',') {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            AppLogger.getInstance().debug("标签模板商品:" + stringBuilder);
        }
    }

    /**
     * 生成二维码
     */
    private String fillQrCode(String content, String codePrefix, long sdkTicketId, long ticketItemId, int index, boolean skipRemoteQrCode) {
        // Returns content untouched without a QR placeholder. The placeholder is blanked when QR
        // is disabled, when skipRemoteQrCode is set, or when buildQrCode returns empty. Otherwise
        // print type 1 gets the bare code and other types get it wrapped as #QRC{...} so it prints
        // as a QR image.
        if (TextUtils.isEmpty(content) || !hasQrPlaceholder(content)) {
            return content;
        }
        if (!QrCodeHelper.isEnabled()) {
            return replaceQrPlaceholder(content, "");
        }
        String qrCode = skipRemoteQrCode ? "" : QrCodeHelper.buildQrCode(codePrefix, sdkTicketId, ticketItemId, index);
        if (TextUtils.isEmpty(qrCode)) {
            return replaceQrPlaceholder(content, "");
        }
        if (getPrintType() == 1) {
            return replaceQrPlaceholder(content, qrCode);
        }
        return replaceQrPlaceholder(content, "#QRC{" + qrCode + "}");
    }

    /**
     * 判断是否有二维码
     */
    private boolean hasQrPlaceholder(String content) {
        // Both the plain and the #QRC-wrapped spelling count, since a template may carry either.
        return content.contains("#{单品叫号二维码}") || content.contains("#QRC{单品叫号二维码}");
    }

    /**
     * 二维码内容替换
     */
    private String replaceQrPlaceholder(String content, String qrCode) {
        return content.replace("#{单品叫号二维码}", qrCode).replace("#QRC{单品叫号二维码}", qrCode);
    }

    /**
     * 替换KDS二维码
     */
    private String replaceKdsQrCode(String content, String productionDeliveryCode) {
        // 处理 #{扫码划菜二维码} 标签
        if (template != null && template.contains("#{扫码划菜二维码}")) {
            // The check reads the shared template, not content, so a placeholder is replaced only
            // when the template held it; an empty production code blanks the placeholder instead
            // of printing a QR of the bare prefix.
            if (!TextUtils.isEmpty(productionDeliveryCode)) {
                String kdsQrCode = "kds://huacai?p=" + productionDeliveryCode;
                content = content.replace("#{扫码划菜二维码}", "#QRC{" + kdsQrCode + "}");
            } else {
                content = content.replace("#{扫码划菜二维码}", "");
            }
        }

        // 处理 #{KDS识别码} 标签
        if (template != null && template.contains("#{KDS识别码}")) {
            // Same handling as above, under the second placeholder name.
            if (!TextUtils.isEmpty(productionDeliveryCode)) {
                String kdsQrCode = "kds://huacai?p=" + productionDeliveryCode;
                content = content.replace("#{KDS识别码}", "#QRC{" + kdsQrCode + "}");
            } else {
                content = content.replace("#{KDS识别码}", "");
            }
        }

        return content;
    }

    /**
     * 商品订单备注替换
     */
    private String replaceOrderRemark(String content) {
        // A null or empty remark leaves #{订单备注} unchanged here.
        String remark = ticket.getRemark();
        if (!TextUtils.isEmpty(remark)) {
            content = content.replace("#{订单备注}", remark).replace("#{订单备注}\n", remark + "\n");
        }
        return content;
    }

    /**
     * Fills one label per item or product from the shared template and expands it into copies
     * through printLabelCopies. The copy counts are summed into the local index; skipped entries
     * add nothing to that total, which becomes the page-number denominator.
     */
    private List<String> printGoods() {
        ArrayList<String> outputList = new ArrayList<>();
        boolean weighting = false;
        int index = 0;
        if (isOrderMode) {
            if (CollectionUtil.isNotEmpty(items)) {
                for (int i = 0, size = items.size(); i < size; i++) {
                    // Every item starts from the same template, already holding ticket-wide and
                    // shop fields from toPrintStrings.
                    String thisTemplate = template;
                    List<String> prefixLines = new LinkedList<>();
                    final Item item = items.get(i);
                    //模板替换
                    BigDecimal itemQty = item.getProductQuantity(); /// 当前商品数量
                    String thisProdBarcode = item.getProductBarcode();
                    String itemName = item.getProductName();
                    String label;
                    String normalizedTemplate = ElectronicInvoiceUtil.normalizeTemplate(thisTemplate);
                    // Order date, sequence, source, reservation time, comment and send word come
                    // from the order constructor.
                    label = ElectronicInvoiceUtil.fillOrderFields(datetime, daySeq, orderSource, reservationTime, comment, sendWord, normalizedTemplate);
                    label = labelTailReplace(ElectronicInvoiceUtil.fillTicketFields(this, ticket, ElectronicInvoiceUtil.buildTicketInfo(ticket), label));
                    label = ElectronicInvoiceUtil.fillExtraFields(this, ElectronicInvoiceUtil.replaceCustomerTags(this, ticket.getSdkTicket().getSdkCustomer(), label));
                    String tagStr = AppState.getTagPrintStr(TagUtils.fromAttributes(item.getAttributes()), false).toString();
                    // With a comment or tags present, #{口味} becomes "comment，tags", e.g. comment
                    // "no straw" and tags "less ice" give "no straw，less ice"; with only tags,
                    // just the tags; with neither, the placeholder is removed.
                    if (!TextUtils.isEmpty(item.getComment()) || !TextUtils.isEmpty(tagStr)) {
                        String comment = item.getComment();
                        label = label.replace("#{口味}", (TextUtils.isEmpty(comment) ? "" : comment + "，") + tagStr);
                    } else {
                        label = ElectronicInvoiceUtil.removePlaceholder(this, label, "#{口味}");
                    }

                    // With exactly one unit and per-unit printing off, #{数量} becomes "1" before
                    // fillItemFields runs.
                    if (!AppConfig.perUnitPrint && NumberUtil2.isOne(itemQty)) {
                        if (label.contains("#{数量}")) {
                            label = label.replace("#{数量}", "1");
                        }
                    }

                    label = ElectronicInvoiceUtil.fillItemFields(this, item, label);
                    // An empty tea maker code, as when the item has no barcode, blanks the
                    // placeholder instead of printing an empty QR.
                    if (label.contains("#{制茶机二维码}")) {
                        String qrCode = generateTeaMakerCode(item, ticket);
                        if (!qrCode.isEmpty()) {
                            label = label.replace("#{制茶机二维码}", "#QRC{" + qrCode + "}");
                        } else {
                            label = label.replace("#{制茶机二维码}", "");
                        }
                    }
                    // The production code for the scan QR is built from the raw order source and
                    // the day sequence.
                    label = replaceKdsQrCode(label, HangOrderHelper.buildNumberName(allOrderSource, daySeq));
                    // The local product found by barcode decides whether and how the item prints.
                    SdkProduct sdkProduct = ProductDao2.getInstance().findOne("barcode=?", new String[]{thisProdBarcode});
                    // The quantity is truncated to int, and a result of 0 prints once: 2.5 gives 2
                    // copies, 0.5 gives 1.
                    int printNumber = itemQty.intValue() == 0 ? 1 : itemQty.intValue();
                    if (sdkProduct != null) {
                        //attribute1 不为 y 的商品不打印
                        String isCustom = sdkProduct.getAttribute1();
                        // Only attribute1 equal to "y", ignoring case, prints; null or any other
                        // value skips the item without counting it.
                        if (isCustom == null || !isCustom.equalsIgnoreCase("y")) {
                            continue;
                        }
                        String secretCode = ElectronicInvoiceUtil.buildHiddenCode(label, sdkProduct.getUid(), TagUtils.fromAttributes(item.getAttributes()));
                        label = label.replace("#{制作暗码}", secretCode);
                        label = ProductTemplateFields.fillProductFields(this, sdkProduct, label);
                        label = ProductTemplateFields.replaceMemberPriceTags(this, ticket.getSdkTicket().getSdkCustomer(), sdkProduct, label);
                        label = replaceLabelProductNutrient(label, sdkProduct.getUid(), itemQty);
                        boolean productWeighting = sdkProduct.isWeighting();
                        // The "w" prefix, the online order id and the item id feed the per-copy
                        // QR; a null item id becomes 0.
                        index += printLabelCopies(label, prefixLines, outputList, printNumber, productWeighting, "w", this.id, item.getId() == null ? 0 : item.getId(), QrCodeHelper.hasQr(sdkProduct.getUid()));
                    } else if (AppConfig.printWithoutProduct) {
                        label = label.replace("#{商品名称}", itemName == null ? "" : itemName);
                        label = label.replace("#{条码}", thisProdBarcode == null ? "" : thisProdBarcode);
                        label = label.replace("#{商品条码}", thisProdBarcode == null ? "" : thisProdBarcode);
                        label = label.replace("#{商品规格}", "");
                        index += printLabelCopies(label, prefixLines, outputList, printNumber, false, "w", this.id, item.getId() == null ? 0 : item.getId(), false);
                    }
                }

            }
        } else {
            if (CollectionUtil.isNotEmpty(products)) {
                for (Product curProduct : products) {
                    String thisTemplate = template;
                    List<String> prefixLines = new LinkedList<>();

                    BigDecimal itemQty = curProduct.getQty(); /// 当前商品数量
                    SdkProduct sdkProduct = curProduct.getSdkProduct();
                    // sdkProduct is read without a null check, so every product in this mode must
                    // carry one.
                    String isCustom = sdkProduct.getAttribute1();
                    weighting = sdkProduct.isWeighting();
                    //attribute1 不为 y 的商品不打印
                    if (isCustom == null || !isCustom.equalsIgnoreCase("y")) {
                        continue;
                    }
                    String label;
                    //模板替换
                    String normalizedTemplate = ElectronicInvoiceUtil.normalizeTemplate(thisTemplate);
                    // The order remark is filled only in product mode; order mode passes its
                    // comment to fillOrderFields instead.
                    normalizedTemplate = replaceOrderRemark(normalizedTemplate);
                    label = labelTailReplace(ElectronicInvoiceUtil.fillTicketFields(this, ticket, ElectronicInvoiceUtil.buildTicketInfo(ticket), normalizedTemplate));
                    // Unlike order mode, weighed products are excluded here, so their #{数量} is not
                    // forced to "1".
                    if (!weighting && !AppConfig.perUnitPrint && NumberUtil2.isOne(curProduct.getQty())) {
                        if (label.contains("#{数量}")) {
                            label = label.replace("#{数量}", "1");
                        }
                    }

                    label = ElectronicInvoiceUtil.replaceCustomerTags(this, ticket.getSdkTicket().getSdkCustomer(), label);
                    label = ProductTemplateFields.fillProductInfo(this, curProduct, label);
                    label = ProductTemplateFields.fillProductFields(this, sdkProduct, label);
                    label = ProductTemplateFields.replaceMemberPriceTags(this, ticket.getSdkTicket().getSdkCustomer(), sdkProduct, label);
                    label = replaceLabelProductNutrient(label, curProduct);
                    label = ElectronicInvoiceUtil.fillExtraFields(this, label);
                    label = label.replace("#{寄语}", sendWord);
                    if (label.contains("#{制茶机二维码}")) {
                        String qrCode = generateTeaMakerCode(curProduct, ticket);
                        if (!qrCode.isEmpty()) {
                            label = label.replace("#{制茶机二维码}", "#QRC{" + qrCode + "}");
                        } else {
                            label = label.replace("#{制茶机二维码}", "");
                        }
                    }
                    // Product mode uses the ticket's mark number as the production code.
                    label = replaceKdsQrCode(label, ticket.getMarkNO());
                    // The return (1) or reprint (8) heading goes into prefixLines, which
                    // printLabelCopies copies for each label, so every copy carries it.
                    if (printType != 1) {
                        if (receiptStatus == 1) {
                            prefixLines.add(getResourceString(StringRes.kitchen_receipt_return));
                        } else if (receiptStatus == 8) {
                            prefixLines.add(getResourceString(StringRes.kitchen_receipt_reprint));
                        }
                    }
                    // Product mode uses prefix "p" with the ticket uid and ticket item uid for the
                    // per-copy QR.
                    index += printLabelCopies(label, prefixLines, outputList, itemQty.intValue() == 0 ? 1 : itemQty.intValue(), weighting, "p", ticket.getSdkTicket().getUid(), curProduct.getTicketItemUid(), QrCodeHelper.hasQr(sdkProduct.getUid()));
                }

            }
        }
        // Numbers each output entry still holding #{页码} in order as n/total, where total is the
        // label count: two products printing 2 and 1 copies give 1/3, 2/3, 3/3.
        if (template.contains("#{页码}")) {
            int total = index;
            if (outputList.size() > 0) {
                int thisIndex = 1;
                for (int i = 0, size = outputList.size(); i < size; i++) {
                    String opStr = outputList.get(i);
                    if (opStr != null && opStr.contains("#{页码}")) {
                        String temp_str = opStr.replace("#{页码}", thisIndex + "/" + total);
                        outputList.set(i, temp_str);
                        ++thisIndex;
                    }
                }
            }
        }
        return outputList;
    }

    /**
     * Fills shop address and phone from AppState.sdkUser, or "" when the user or the value is
     * missing.
     */
    protected String replaceShopInfo(String content) {
        if (content.contains("#{店址}")) {
            content = content.replace("#{店址}", AppState.sdkUser != null && AppState.sdkUser.getAddress() != null
                    ? AddressUtil.format(AppState.sdkUser.getAddress()) // 地址
                    : "");
        }
        if (content.contains("#{商家联系电话}")) {
            content = content.replace("#{商家联系电话}", AppState.sdkUser != null && !TextUtils.isEmpty(AppState.sdkUser.getTel()) ? AppState.sdkUser.getTel() : ""); // 电话
        }
        return content;
    }

    /**
     * 准备打印任务
     */

    @Override
    public void prepare() {
        // Spec type 10000 reads the JSON template and sets print type 1 when it is empty; any
        // other spec type reads the plain template. Both paths then go through normalize and
        // placeholder replacement.
        if (AppConfig.receiptLabelTemplate.getSpecType() == 10000) {
            this.template = AppConfig.receiptLabelTemplate.getTemplateJson();
            if (!StringUtil.isNotEmpty(template)) {
                this.printType = 1;
            }
        } else {
            this.template = AppConfig.receiptLabelTemplate.getTemplate();
        }
        template = TextUtil.normalize(template);
        template = LabelPlaceholderFormatter.replacePlaceholders(template);
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        // printer and printUtil must be set before any line building, because appendLines reads
        // printer constants.
        this.printer = printer;
        this.printUtil = new PrintUtil(printer);

        //模板替换
        template = ElectronicInvoiceUtil.fillTicketTemplate(ticket, template);
        template = replaceShopInfo(template);
        List<String> outputList = printGoods();
        //输出日志
        if (AppConfig.debugLog) {
            logLabelContent(outputList);
        }

        return new ArrayList<>(outputList);
    }


    /**
     * Order mode: dates become text, sources are resolved, and id, day sequence, comment and send
     * word fall back to 0 or "" when null, so later replacements do not receive null for them.
     */
    public LabelTemplateJob(Ticket ticket, List<Item> items, ProductOrderAndItems productOrderAndItems, long index) {
        this.ticket = ticket;
        this.items = items;
        isOrderMode = true;
        // Delivery time is formatted with this pattern, while order and reservation times go
        // through DateUtil.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.deliveryTime = productOrderAndItems.getDeliveryTime() != null
                ? productOrderAndItems.getDeliveryTimeStr(df)
                : "";
        this.datetime = productOrderAndItems.getDatetime() != null
                ? DateUtil.formatDateTime(productOrderAndItems.getDatetime())
                : "";
        this.reservationTime = productOrderAndItems.getReservationTime() != null
                ? DateUtil.formatDateTime(productOrderAndItems.getReservationTime())
                : "";
        this.daySeq = productOrderAndItems.getDaySeq() == null ? "" : productOrderAndItems.getDaySeq();
        this.orderSource = HangOrderHelper.resolveOrderSource(
                productOrderAndItems.getSubOrderSource(),
                productOrderAndItems.getPlatType(),
                productOrderAndItems.getBusinessType()
        );
        this.allOrderSource = productOrderAndItems.getAllOrderSource();
        this.comment = productOrderAndItems.getComment() == null ? "" : productOrderAndItems.getComment();
        this.id = productOrderAndItems.getId() == null ? 0 : productOrderAndItems.getId();


        this.sendWord = (productOrderAndItems.getSendWord() != null) ? productOrderAndItems.getSendWord() : "";

        this.index = index;

        setMaxLineLen();

        // Quantity logging runs only with debug logging on, since it walks both item lists.
        if (AppConfig.debugLog) {
            logQuantityChange(items, productOrderAndItems);
        }
    }

    /** The tea maker's QR code of a drink: ticket number, barcode, quantity and flavours, e.g. "T001|6901|1|少冰,半糖"; "" without a barcode. */
    private String generateTeaMakerCode(Item item, Ticket ticket) {
        return teaMakerCode(ticket, item.getProductBarcode(), item.getProductQuantity(),
                AppState.getTagPrintStr(TagUtils.fromAttributes(item.getAttributes())).toString());
    }

    /**
     * Product-mode variant: the barcode comes from the local product and the flavours from the
     * product's own tag list.
     */
    private String generateTeaMakerCode(Product product, Ticket ticket) {
        return teaMakerCode(ticket, product.getSdkProduct().getBarcode(), product.getQty(), AppState.getTagPrintStr(product.getTags()).toString());
    }

    /**
     * A null quantity counts as 1 and a missing ticket serial becomes "", so only an empty barcode
     * suppresses the code.
     */
    private static String teaMakerCode(Ticket ticket, String barcode, BigDecimal qty, String tags) {
        if (TextUtils.isEmpty(barcode)) {
            return "";
        }
        String sn = ticket.getSdkTicket() == null || ticket.getSdkTicket().getSn() == null ? "" : ticket.getSdkTicket().getSn();
        return sn + "|" + barcode + "|" + NumberUtil2.formatNumber(qty == null ? BigDecimal.ONE : qty) + "|" + tags;
    }

    /**
     * Read only in product mode; see receiptStatus for the values.
     */
    public void setReceiptStatus(int status) {
        this.receiptStatus = status;
    }

    @NonNull
    @Override
    public String toString() {
        // Reports only the product count, so order mode shows 0; it requires the ticket to carry
        // an SdkTicket.
        return "ReceiptLabelJobTemplate{" +
                "products=" + (products == null ? 0 : products.size()) +
                ", ticket=" + ticket.getSdkTicket().getSn() +
                ", index=" + index +
                '}';
    }
}
