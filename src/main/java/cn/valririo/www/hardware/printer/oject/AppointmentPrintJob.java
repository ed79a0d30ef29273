/*
 * Builds the text lines for an appointment slip from an Appointment, its product list and global
 * AppState data. The constructor stores the inputs, reads the logged-in cashier's name and sets
 * column widths. toPrintStrings then sets the printer and PrintUtil and emits the lines in order:
 * title, store and staff lines, time lines, then a framed product table whose rows
 * appendProductRow writes. After the table come amounts, payment method from getPayMethodText,
 * customer details and, when setTicketExt supplied a qualifying TicketExt, invoice lines. Business
 * mode 6 adds order number, pickup type and pickup store or delivery address lines.
 */
package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import app.checkout.SellingManager;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.TicketExt;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.PayMethodUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkTicketItem;
import res.StringRes;
import app.order.tag.TagUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AppointmentPrintJob extends PrintJob {
    private List<Product> products;
    private Appointment appointment;
    private TicketExt ticketExt;
    /**
     * 0 is the default from the two-argument constructor; 1 appends a return marker to the mode 6
     * title.
     */
    private int printType;

    /**
     * Defaults used when maxLineLen is neither 32 nor 48, since initWidths only overrides those
     * two cases.
     */
    private int qtyWidth = 4;
    private int nameWidth = 13;
    private int priceWidth = 6;
    private String headerText;
    private String itemTemplate;

    /**
     * Stays empty when AppState.cashierData is null, so the cashier line then prints only its
     * label.
     */
    private String cashierName = "";

    public AppointmentPrintJob(List<Product> products, Appointment appointment) {
        this(products, appointment, 0);
    }

    public AppointmentPrintJob(List<Product> products, Appointment appointment, int printType) {
        this.products = products;
        this.appointment = appointment;
        this.printType = printType;

        CashierData cashierData = AppState.cashierData;
        if (cashierData != null) {
            cashierName = cashierData.getLoginCashier().getName();
        }
        // Runs at construction time, so the widths follow whatever maxLineLen holds before
        // toPrintStrings assigns the printer.
        initWidths();
    }

    // Fills the row template; a name wider than its column wraps onto further lines.
    private void appendProductRow(StringBuilder builder, String price, String qty, String name, String remark) {
        // Picks the template from maxLineLen on every call; toPrintStrings picks headerText the same
        // way. At 32 columns the widths plus template spacing fill the line exactly:
        // 14 + 4 + 6 + 2 + 6 = 32.
        if (maxLineLen <= 32) {
            itemTemplate = "#{商品名称}    #{单价}  #{数量}";
        } else {
            itemTemplate = "#{商品名称}           #{单价}    #{数量}";
        }
        // Price and quantity are right-aligned into their widths first; the name placeholder is
        // filled last because wrapping decides its text.
        String line = itemTemplate.replace("#{单价}", StringUtil.flushRight(' ', priceWidth, price, printer))
                .replace("#{数量}", StringUtil.flushRight(' ', qtyWidth, qty, printer));

        if (StringUtil.getDisplayWidth(name, printer) > nameWidth) {
            // Each wrapped piece fits nameWidth; only the first piece goes into the row template,
            // beside the price and quantity.
            List<String> nameLines = printUtil.wrapText(name, nameWidth);
            for (int i = 0; i < nameLines.size(); i++) {
                if (i == 0) {
                    String first = nameLines.get(0);
                    // A first piece narrower than the column gets one trailing space before
                    // fitWidth pads or trims it to nameWidth.
                    if (StringUtil.getDisplayWidth(first, printer) < nameWidth) {
                        first = first + " ";
                    }
                    line = line.replace("#{商品名称}", StringUtil.fitWidth(nameWidth, first, printer));
                    builder.append(printer.DH_STR);
                    builder.append(line);
                    builder.append(printer.CLR_H_STR);
                    builder.append(printer.LF);
                } else {
                    // Continuation pieces print alone on their own lines, fitted to two columns
                    // less than the full line width.
                    String next = StringUtil.fitWidth(maxLineLen - 2, nameLines.get(i), printer);
                    builder.append(printer.DH_STR + next + printer.CLR_H_STR);
                    builder.append(printer.LF);
                }
            }
        } else {
            line = line.replace("#{商品名称}", StringUtil.fitWidth(nameWidth, name, printer));
            builder.append(printer.DH_STR);
            builder.append(line);
            builder.append(printer.CLR_H_STR);
            builder.append(printer.LF);
        }

        if (!TextUtils.isEmpty(remark)) {
            // Remarks wrap at the full line width, not the name column, and each piece is wrapped
            // in the same DH_STR and CLR_H_STR pair as the row.
            List<String> remarkLines = printUtil.wrapText(remark, maxLineLen);
            for (String part : remarkLines) {
                builder.append(printer.DH_STR);
                builder.append(part);
                builder.append(printer.CLR_H_STR);
                builder.append(printer.LF);
            }
        }
    }

    /**
     * Uses only the first payment, so a split payment prints just one method name; an empty
     * payment list returns an empty string.
     */
    private String getPayMethodText(Appointment appointment) {
        String result = "";
        if (!CollectionUtil.isNotEmpty(appointment.getPayments())) {
            return result;
        }
        // A special pay method skips the lookup below and takes PayMethodUtil's name directly.
        if (PayMethodUtil.isSpecialPayMethod(appointment.getPayments().get(0).getPayMethod()))
            return PayMethodUtil.getPayMethodName(appointment.getPayments().get(0), AppState.sdkCustomerPayMethods);
        // Finds the first configured method whose code equals the payment's code and maps its
        // apiName, ignoring case, to a localized label; unmatched apiNames use the method's
        // display name.
        for (SdkCustomerPayMethod payMethod : AppState.sdkCustomerPayMethods) {
            if (payMethod.getCode() == appointment.getPayments().get(0).getPayMethod()) {
                String apiName = payMethod.getApiName();
                if (apiName.equalsIgnoreCase("Cash"))
                    result = getResourceString(StringRes.pay_face);
                else if (apiName.equalsIgnoreCase("CustomerBalance")) {
                    result = getResourceString(StringRes.balance_pay);
                } else if (apiName.equalsIgnoreCase("AliPay") || apiName.equalsIgnoreCase("FastAliPay") || apiName.equalsIgnoreCase("alipayInStore")) {
                    result = getResourceString(StringRes.alipay);
                } else if (apiName.equalsIgnoreCase("Wxpay") || apiName.equalsIgnoreCase("wxpayInStore")) {
                    result = getResourceString(StringRes.wxpay);
                } else if (apiName.equalsIgnoreCase("jdpayInStore") || apiName.equalsIgnoreCase("posScanJdPay")) {
                    result = getResourceString(StringRes.jdpay);
                } else {
                    result = payMethod.getDisplayName();
                }
                break;
            }
        }

        // Falls back to PayMethodUtil when no configured method matched or the matched display
        // name was empty.
        if (TextUtils.isEmpty(result)) {
            result = PayMethodUtil.getPayMethodName(appointment.getPayments().get(0), AppState.sdkCustomerPayMethods);
        }
        return result;
    }

    /**
     * Keeps the first 16 characters of begin and characters 11 through 15 of end; either string
     * shorter than 16 characters throws StringIndexOutOfBoundsException.
     */
    private String formatTimeRange(String begin, String end) {
        return begin.substring(0, 16) + "-" + end.substring(11, 16);
    }

    /**
     * At 32 columns: 14 + 6 + 6 plus the template's 4 + 2 spaces fill the line. At 48: 24 + 6 + 6
     * leaves 12 columns for the wider template's spacing.
     */
    private void initWidths() {
        if (maxLineLen == 32) {
            nameWidth = 14;
            priceWidth = 6;
            qtyWidth = 6;
        } else if (maxLineLen == 48) {
            nameWidth = 24;
            priceWidth = 6;
            qtyWidth = 6;
        }
    }

    @Override
    public synchronized List<String> toPrintStrings(AbstractPrinter outPrinter) {
        // printer and printUtil must be set before any row is built, because appendProductRow and
        // the width checks read them.
        printer = outPrinter;
        printUtil = new PrintUtil(printer);
        List<String> strings = new ArrayList<>();

        if (6 == AppConfig.bizMode) {
            if (printType == 1) {
                strings.addAll(printUtil.titleLines(getResourceString(StringRes.menu_appointment_bake) + "（退）" + printer.LF));
            } else {
                strings.addAll(printUtil.titleLines(getResourceString(StringRes.menu_appointment_bake) + printer.LF));
            }
        } else {
            strings.addAll(printUtil.titleLines(getResourceString(StringRes.menu_appointment) + printer.LF));
        }

        String storeName = appointment.getStoreName();
        if (TextUtils.isEmpty(storeName)) {
            // An empty store name on the appointment falls back to the company name, and stays
            // empty when no user is loaded.
            if (AppState.sdkUser != null) {
                storeName = AppState.sdkUser.getCompany();
            }
        }
        strings.add(getResourceString(StringRes.store_name_str, storeName) + printer.LF);
        if (6 == AppConfig.bizMode) {
            String orderNo = TextUtils.isEmpty(appointment.getAppointmentNo()) ? getResourceString(StringRes.null_str) : appointment.getAppointmentNo();
            strings.add(getResourceString(StringRes.store_hand_order_no, orderNo) + printer.LF);
        }
        strings.add(getResourceString(StringRes.cashier_str) + cashierName + printer.LF);
        String guiderName = "";
        // A uid of 0 means nobody was reserved; a uid with no matching guider also leaves the name
        // blank, but the label line still prints.
        if (appointment.getBeReservedorUid() != 0) {
            for (SdkGuider guider : AppState.guiders) {
                if (guider.getUid() == appointment.getBeReservedorUid()) {
                    guiderName = guider.getName();
                    break;
                }
            }
        }
        strings.add(getResourceString(StringRes.guider) + "：" + guiderName + printer.LF);
        if (6 == AppConfig.bizMode) {
            String pickupType = getResourceString(StringRes.appointment_pickup_self);
            // Any pickup type other than 2 prints as self pickup here, while the address block
            // below treats only type 1 as store pickup.
            if (appointment.getPickupType() == 2)
                pickupType = getResourceString(StringRes.appointment_pickup_send);
            strings.add(getResourceString(StringRes.appointment_pickup_type) + pickupType + printer.LF);
        }
        if (6 == AppConfig.bizMode) {
            strings.add(getResourceString(StringRes.buy_time) + appointment.getCreatedDatetime() + printer.LF);
        } else {
            strings.add(getResourceString(StringRes.created_datetime) + appointment.getCreatedDatetime() + printer.LF);
        }
        String timeRange = formatTimeRange(appointment.getBeginDateTime(), appointment.getEndDateTime());
        if (FeatureSwitch.isAppointmentTimeMode()) {
            strings.add(getResourceString(StringRes.appointment_time) + timeRange + printer.LF);
        } else {
            strings.add(getResourceString(StringRes.appointment_pickup_time) + timeRange + printer.LF);
        }
        if (6 == AppConfig.bizMode) {
            if (appointment.getPickupType() == 1) {
                String pickupStoreName = "";
                if (!TextUtils.isEmpty(appointment.getPickupStoreName())) {
                    pickupStoreName = appointment.getPickupStoreName();
                }
                strings.add(getResourceString(StringRes.appointment_pickup_store) + pickupStoreName + printer.LF);
            } else {
                String address = "";
                if (!TextUtils.isEmpty(appointment.getCustomerAddress())) {
                    address = appointment.getCustomerAddress();
                }
                strings.add(getResourceString(StringRes.appointment_delivery_address) + address + printer.LF);
            }
        }
        StringBuilder listBuilder = new StringBuilder(320);
        // Each product's remark line joins the short price text, the product remarks and the tag
        // text with commas, skipping empty parts. For example, empty price text, remarks "less
        // ice" and tags "hot" give "less ice,hot".
        for (Product product : products) {
            String price = NumberUtil2.formatNumber(product.getSdkProduct().getSellPrice());
            String qty = NumberUtil2.formatNumber(product.getQty());
            String productStr = SellingManager.formatPriceShort(product.getSdkProduct());
            StringBuilder tagStr = AppState.getTagPrintStr(TagUtils.getTags(product.getTags()));
            String remarks = product.getRemarks();
            if (remarks != null && !remarks.equals("")) {
                if (productStr.equals("")) {
                    productStr = remarks;
                } else {
                    productStr += "," + remarks;
                }
            }
            if (tagStr.length() > 0) {
                if (productStr.length() > 0) {
                    productStr += "," + tagStr;
                } else {
                    productStr = tagStr.toString();
                }
            }

            // Rows accumulate in one builder so the whole table, header and dividers go into the
            // list as a single string.
            appendProductRow(listBuilder, price, qty, product.getSdkProduct().getName(), productStr);
        }
        // headerText follows maxLineLen, as the row template does; an empty list still has it.
        if (maxLineLen <= 32) {
            headerText = getResourceString(StringRes.pin_print_product_name) + "          " + getResourceString(StringRes.price) + "    " + getResourceString(StringRes.qty) + "\n";
        } else {
            headerText = getResourceString(StringRes.pin_print_product_name) + "                      " + getResourceString(StringRes.price) + "      " + getResourceString(StringRes.qty) + "\n";
        }
        strings.add(printUtil.getDividerLine() + headerText + listBuilder.toString() + printUtil.getDividerLine());
        strings.add(getResourceString(StringRes.prepay_amount) + "：" + NumberUtil2.formatNumber(appointment.getPrepayAount()) + printer.LF);
        BigDecimal restAmount = appointment.getRestAmount();
        // Status 1 forces the remaining amount to print as zero, whatever getRestAmount returns.
        if (appointment.getStatus() == 1) {
            restAmount = BigDecimal.ZERO;
        }
        strings.add(getResourceString(StringRes.appointment_rest_amount) + NumberUtil2.formatNumber(restAmount) + printer.LF);
        String payMethodStr = getPayMethodText(appointment);
        strings.add(getResourceString(StringRes.pay_type_str) + payMethodStr + printer.LF);
        strings.add(getResourceString(StringRes.appointment_customer_name) + appointment.getCustomerName() + printer.LF);
        strings.add(getResourceString(StringRes.appointment_customer_phone) + appointment.getCustomerTel() + printer.LF);

        if (!StringUtil.isBlank(appointment.getRemarks())) {
            strings.add(getResourceString(StringRes.mark_str) + appointment.getRemarks() + printer.LF);
        }
        // Invoice lines are printed only for an uploaded or issued invoice without a vehicle code.
        if (ticketExt != null && ((!TextUtils.isEmpty(ticketExt.getTwInvoiceNo()) && ticketExt.getIsTwInvoiceUploadSuccess() == 1)
                || !TextUtils.isEmpty(ticketExt.getMiRleInvoiceNo()))
                && TextUtils.isEmpty(ticketExt.getTwVehicleCode())) {
            // The prepaid amount, not the product total, is passed as the invoice amount.
            BigDecimal smallBalanceAmount = appointment.getPrepayAount();
            List<SdkTicketItem> ticketItems = new ArrayList<>();
            for (Product product : products) {
                SdkTicketItem ticketItem = new SdkTicketItem();
                ticketItem.setName(product.getSdkProduct().getName());
                ticketItem.setQuantity(product.getQty());
                // A product without a stored amount falls back to quantity times sell price, so
                // each invoice item has a total.
                ticketItem.setTotalAmount(product.getAmount() != null ? product.getAmount() : product.getQty().multiply(product.getSdkProduct().getSellPrice()));
                ticketItem.setSdkProduct(product.getSdkProduct());
                ticketItems.add(ticketItem);
            }
            strings.addAll(InvoicePrintHelper.buildInvoiceLines(this, ticketExt, smallBalanceAmount, ticketItems, payMethodStr, 0));
        }

        return strings;
    }

    /**
     * Must be called before toPrintStrings for invoice lines to appear; without it ticketExt stays
     * null and the invoice block is skipped.
     */
    public void setTicketExt(TicketExt ticketExt) {
        this.ticketExt = ticketExt;
    }
}
