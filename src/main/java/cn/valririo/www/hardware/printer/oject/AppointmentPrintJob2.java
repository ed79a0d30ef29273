/*
 * Turns an appointment and its products into printable receipt lines by filling a text template
 * chosen by line width. toPrintStrings drives the whole run. It picks the template and builds a
 * Ticket from the appointment. It then replaces placeholders in stages: ticket fields, prepaid
 * card costs, product rows, customer, appointment, payment, totals and coupons, each stage taking
 * the string the previous one returned. The total placeholders read totalAmount and totalQuantity
 * only after the product loop has run. The filled text is split into lines under a subtitle, and
 * invoice lines are appended when the optional TicketExt meets the invoice condition. The setters
 * take effect only if called before toPrintStrings.
 */
package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import cn.valririo.www.app.AppConfig;
import config.AppConfig2;
import cn.valririo.www.app.AppState;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketExt;
import cn.valririo.www.mo.TicketUsedCoupon;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.PayMethodUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.AppointmentPayment;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import logging.AppLog;
import res.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AppointmentPrintJob2 extends ComboItemPrinter {
    /**
     * Login cashier captured once at construction; stays null when AppState.cashierData is null,
     * and is put into the ticket built by buildTicket.
     */
    private SdkCashier cashier;
    private Appointment appointment;
    private SdkCustomer customer;
    /**
     * 0 by default; 1 and 2 each add a different resource suffix to the subtitle, and any other
     * value prints the subtitle alone.
     */
    private int printType;
    /**
     * Passed inverted to replaceCustomerTags.
     */
    private boolean advancedMode;
    /**
     * Read by replacePrepaidCardTemplate right after the ticket fields are filled; stays null
     * unless the setter is called.
     */
    private List<PrepaidCardCost> prepaidCardCosts;
    /**
     * Optional; when set and it meets the invoice condition in toPrintStrings, invoice lines are
     * appended after the receipt lines.
     */
    private TicketExt ticketExt;
    /**
     * Listed in place of the coupon placeholder; null or empty just clears that placeholder.
     */
    private ArrayList<TicketUsedCoupon> usedCoupons;

    public AppointmentPrintJob2(List<Product> products, Appointment appointment, SdkCustomer customer) {
        this(products, appointment, customer, 0);
    }

    /**
     * Reads the login cashier from AppState here, once, so a later change of login does not affect
     * this job.
     */
    public AppointmentPrintJob2(List<Product> products, Appointment appointment, SdkCustomer customer, int printType) {
        this.products = products;
        this.appointment = appointment;
        this.customer = customer;
        this.printType = printType;
        CashierData cashierData = AppState.cashierData;
        if (cashierData != null) {
            cashier = cashierData.getLoginCashier();
        }
    }

    public void setAdvancedMode(boolean advancedMode) {
        this.advancedMode = advancedMode;
    }

    public void setPrepaidCardCosts(List<PrepaidCardCost> prepaidCardCosts) {
        this.prepaidCardCosts = prepaidCardCosts;
    }

    public void setTicketExt(TicketExt ticketExt) {
        this.ticketExt = ticketExt;
    }

    public void setUsedCoupons(ArrayList<TicketUsedCoupon> usedCoupons) {
        this.usedCoupons = usedCoupons;
    }

    @Override
    public int getPrintTimes() {
        // Read from the shared static config on each call.
        return AppConfig2.printTimes;
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        // A fresh PrintUtil is bound to the printer given for this call; wrapLines and wrapText
        // below depend on it.
        printUtil = new PrintUtil(this.printer);
        // As TicketPrinter does: the items below add up into it.
        totalAmount = BigDecimal.ZERO;

        initTemplate();

        buildTicket();

        // Carriage returns are stripped so the later split on \n yields lines without stray \r
        // characters.
        String templateString = replacePlaceholders(template).replace("\r", "");
        templateString = ElectronicInvoiceUtil.normalizeTemplate(templateString);
        templateString = ElectronicInvoiceUtil.replaceDeliveryCode(this, templateString);

        // From here the result string is threaded through every later replacement step in order.
        String ticketInfoString = ElectronicInvoiceUtil.fillTicketTemplate(ticket, templateString);
        ticketInfoString = replacePrepaidCardTemplate(ticketInfoString, prepaidCardCosts);

        printContent(ticketInfoString);

        // Sorting and moving special items happen before the loop so product rows are appended in
        // that order.
        sortItems(0);

        moveSpecialItemsToEnd(0);
        StringBuilder itemStr = new StringBuilder(320);
        for (Product p : products) {
            appendProduct(itemStr, p);
        }
        // All rows are built first and inserted into the template in a single fillItems call.
        ticketInfoString = fillItems(itemStr.toString(), ticketInfoString);

        if (ticketInfoString.contains("#{品类}")) {
            ticketInfoString = ElectronicInvoiceUtil.removePlaceholder(this, ticketInfoString, "#{品类}");
        }
        ticketInfoString = ElectronicInvoiceUtil.replaceCustomerTags(this, customer, ticketInfoString, !advancedMode);
        ticketInfoString = ElectronicInvoiceUtil.replaceTicketTitles(ticket, ticketInfoString);
        ticketInfoString = replaceAppointmentTags(ticketInfoString);
        ticketInfoString = ElectronicInvoiceUtil.replacePaymentTags(this, ticket, ticketInfoString, false);
        ticketInfoString = ticketInfoString.replace("#{预定金}", NumberUtil.formatNumber(appointment.getPrepayAount()));
        BigDecimal restAmount = appointment.getRestAmount();
        // Status 1 forces the remaining amount to zero whatever getRestAmount returns; any other
        // status prints the stored value.
        if (appointment.getStatus() == 1) {
            restAmount = BigDecimal.ZERO;
        }

        ticketInfoString = ticketInfoString.replace("#{本单剩余金额}", NumberUtil.formatNumber(restAmount));

        // These totals read fields filled while the product rows were built, so this must follow
        // the loop; the amount uses formatMoney and the quantity formatNumber.
        String totalAmountStr = NumberUtil.formatMoney(this.totalAmount);
        String totalQuantityStr = NumberUtil.formatNumber(totalQuantity);

        // Each total fills two placeholders; the appointment amount goes through formatMoney for
        // #{应收} but through formatNumber for the other placeholder.
        ticketInfoString = ticketInfoString
                .replace("#{总计}", totalAmountStr)
                .replace("#{原价}", totalAmountStr)
                .replace("#{总数}", totalQuantityStr)
                .replace("#{总数量}", totalQuantityStr)
                .replace("#{应收}", NumberUtil.formatMoney(appointment.getAppointAmount()))
                .replace("#{合计金额=总金额}", NumberUtil.formatNumber(appointment.getAppointAmount()));

        ticketInfoString = replaceCouponTags(ticketInfoString);

        List<String> result = new ArrayList<>();

        //打印副标题
        if (printType == 1) {
            result.addAll(printUtil.wrapLines(getResourceString(R.string.menu_appointment_bake) + getResourceString(R.string.kitchen_receipt_return) + printer.LF));
        } else if (printType == 2) {
            result.addAll(printUtil.wrapLines(getResourceString(R.string.menu_appointment_bake) + getResourceString(R.string.kitchen_receipt_reprint) + printer.LF));
        } else {
            result.addAll(printUtil.wrapLines(getResourceString(R.string.menu_appointment_bake) + printer.LF));
        }

        // String.split drops trailing empty strings, so a non-empty sentinel line is added to keep
        // any blank lines at the end of the text.
        ticketInfoString += "\nGSKDL";
        String[] strArray = ticketInfoString.split("\\n");
        for (String string : strArray) {
            if (string != null) {
                result.add(string + printer.LF);
            }
        }

        // Drops the sentinel added above, which is always the last entry because it was split off
        // last.
        result.remove(result.size() - 1);

        // 添加发票打印内容
        if (ticketExt != null && (!TextUtils.isEmpty(ticketExt.getTwInvoiceNo())
                && ticketExt.getIsTwInvoiceUploadSuccess() == 1 || !TextUtils
                .isEmpty(ticketExt.getMiRleInvoiceNo()))
                && TextUtils.isEmpty(ticketExt.getTwVehicleCode())) {
            // Reached only with a TicketExt that has a TW invoice number with upload flag 1 or an
            // MiRle invoice number, and no TW vehicle code, since && binds tighter than ||. The
            // invoice total here is the prepay amount, not the summed item total.
            BigDecimal totalAmount = appointment.getPrepayAount();
            List<SdkTicketItem> sdkTicketItems = new ArrayList<>();
            SdkTicketItem ticketItem;
            // Each product becomes an invoice item whose total is its stored amount when set, else
            // qty times sell price, e.g. qty 2 at 3.50 gives 7.00.
            for (Product product : products) {
                ticketItem = new SdkTicketItem();
                ticketItem.setName(product.getSdkProduct().getName());
                ticketItem.setQuantity(product.getQty());
                if (product.getAmount() != null) {
                    ticketItem.setTotalAmount(product.getAmount());
                } else {
                    ticketItem.setTotalAmount(product.getQty().multiply(product.getSdkProduct().getSellPrice()));
                }

                ticketItem.setSdkProduct(product.getSdkProduct());

                sdkTicketItems.add(ticketItem);
            }

            // The payment name printed on the invoice comes from the first appointment payment
            // only.
            List<String> printInfoByTicketExt = InvoicePrintHelper.buildInvoiceLines(this, ticketExt, totalAmount, sdkTicketItems, getPaymentName(appointment), 0);
            result.addAll(printInfoByTicketExt);
        }

        return result;
    }

    /**
     * Returns the empty string when there are no payments. Only the first payment is named.
     * Special methods go straight to PayMethodUtil; others are matched by code against
     * AppState.sdkCustomerPayMethods, known API names are mapped case-insensitively to resource
     * strings, and any other matched method gives its display name.
     */
    private String getPaymentName(Appointment appointment) {
        String payMethod = "";
        if (CollectionUtil.isNotEmpty(appointment.getPayments())) {
            AppointmentPayment aPayment = appointment.getPayments().get(0);
            if (PayMethodUtil.isSpecialPayMethod(aPayment.getPayMethod())) {
                payMethod = PayMethodUtil.getPayMethodName(aPayment, AppState.sdkCustomerPayMethods);
            } else {
                for (SdkCustomerPayMethod tmpPayMethod : AppState.sdkCustomerPayMethods) {
                    if (tmpPayMethod.getCode() == aPayment.getPayMethod()) {
                        String apiName = tmpPayMethod.getApiName();
                        if (apiName.equalsIgnoreCase("Cash")) {
                            payMethod = getResourceString(R.string.pay_face);
                        } else if (apiName.equalsIgnoreCase("CustomerBalance")) {
                            payMethod = getResourceString(R.string.balance_pay);
                        } else if (apiName.equalsIgnoreCase("AliPay") || apiName.equalsIgnoreCase("FastAliPay") || apiName.equalsIgnoreCase("alipayInStore")) {
                            payMethod = getResourceString(R.string.alipay);
                        } else if (apiName.equalsIgnoreCase("Wxpay") || apiName.equalsIgnoreCase("wxpayInStore")) {
                            payMethod = getResourceString(R.string.wxpay);
                        } else if (apiName.equalsIgnoreCase("jdpayInStore") || apiName.equalsIgnoreCase("posScanJdPay")) {
                            payMethod = getResourceString(R.string.jdpay);
                        } else {
                            payMethod = tmpPayMethod.getDisplayName();
                        }

                        // Stops at the first method whose code matches.
                        break;
                    }
                }

                // No matching code, or an empty display name, falls back to PayMethodUtil's
                // naming.
                if (TextUtils.isEmpty(payMethod)) {
                    payMethod = PayMethodUtil.getPayMethodName(aPayment, AppState.sdkCustomerPayMethods);
                }
            }
        }

        return payMethod;
    }


    /**
     * 初始化模板
     */
    private void initTemplate() {
        AppLog.info("DDDDDD maxLineLen:" + maxLineLen);
        // Any width other than 48 uses the narrow template.
        if (maxLineLen != 48) {
            template = AppConfig.templateNarrow;
        } else {
            template = AppConfig.templateWide;
        }

        template = TextUtil.normalize(template);

        configureColumnWidths();
    }

    /**
     * Builds the Ticket that the template filling reads. It is a new SdkTicket with a generated
     * id, the appointment amount as total and the creation time, plus the job's cashier and
     * customer, either of which may be null.
     */
    private void buildTicket() {
        SdkTicket sdkTicket = new SdkTicket(NumberUtil.generateId());
        sdkTicket.setTotalAmount(appointment.getAppointAmount());
        sdkTicket.setSdkCashier(cashier);
        sdkTicket.setDatetime(appointment.getCreatedDatetime());
        sdkTicket.setSdkCustomer(customer);
        SdkGuider sdkGuider = null;
        // A uid of 0 skips the guider lookup; a uid with no match in AppState.guiders also leaves
        // the guider null.
        if (appointment.getBeReservedorUid() != 0) {
            for (SdkGuider g : AppState.guiders) {
                if (g.getUid() == appointment.getBeReservedorUid()) {
                    sdkGuider = g;
                    break;
                }
            }
        }

        ticket = new Ticket(sdkTicket, sdkTicket.getTotalAmount(), new BigDecimal(0), new BigDecimal(0), new BigDecimal(0), 1, -999);
        ticket.setSdkGuider(sdkGuider);
        // Each appointment payment is copied with its amount, code and a name resolved by
        // PayMethodUtil; null payments leave the ticket without payment entries.
        if (appointment.getPayments() != null) {
            List<SdkTicketPayment> payments = new ArrayList<>(appointment.getPayments().size());
            SdkTicketPayment payment;
            for (AppointmentPayment aPayment : appointment.getPayments()) {
                payment = new SdkTicketPayment();
                payment.setAmount(aPayment.getAmount());
                payment.setPayMethod(PayMethodUtil.getPayMethodName(aPayment, AppState.sdkCustomerPayMethods));
                payment.setPayMethodCode(aPayment.getPayMethod());

                payments.add(payment);
            }

            ticket.setSdkTicketpayments(payments);
        }

    }

    /**
     * Does nothing unless the coupon placeholder is present. Builds the label, then name*count
     * entries separated by commas, trims the final comma, wraps to maxLineLen and joins the
     * wrapped lines with \n. For example, coupons A with count 1 and B with count 2 give the label
     * followed by ": A*1,B*2".
     */
    private String replaceCouponTags(String ticketInfoString) {
        if (ticketInfoString.contains("#{优惠券}")) {
            if (CollectionUtil.isNotEmpty(usedCoupons)) {
                StringBuilder sb = new StringBuilder(256);
                sb.append(getResourceString(R.string.coupon)).append(": ");
                String itemString;
                for (TicketUsedCoupon sdkCoupon : usedCoupons) {
                    sb.append(sdkCoupon.getName())
                            .append("*")
                            .append(sdkCoupon.getCount() + "")
                            .append(",");
                }
                itemString = sb.substring(0, sb.length() - 1);
                itemString = TextUtils.join("\n", printUtil.wrapText(itemString, maxLineLen));
                ticketInfoString = ticketInfoString.replace("#{优惠券}", itemString);
            } else {
                ticketInfoString = ticketInfoString.replace("#{优惠券}", "");
            }
        }
        return ticketInfoString;
    }

    /**
     * Customer name and tel go straight into String.replace, which throws on a null replacement,
     * so both must be set.
     */
    private String replaceAppointmentTags(String ticketInfoString) {
        String orderNumber = appointment.getSysAppointmentNo();
        ticketInfoString = ticketInfoString
                .replace("#{系统预订单号}", orderNumber == null ? "" : appointment.getSysAppointmentNo())
                .replace("#{手工单号}", appointment.getAppointmentNo() == null ? "" : appointment.getAppointmentNo())
                .replace("#{预订人}", appointment.getCustomerName())
                .replace("#{预订人电话}", appointment.getCustomerTel());


        // Pickup type 2 selects the send wording; any other type selects the self-pickup wording.
        // The pickup time drops the last three characters of the begin datetime, which must
        // therefore be at least three characters long. Remarks are prefixed with the mark label
        // only when non-null.
        String selfPickup = getResourceString(R.string.appointment_pickup_self);

        // 提货方式
        ticketInfoString = ticketInfoString
                .replace("#{提货方式}", appointment.getPickupType() == 2 ? getResourceString(R.string.appointment_pickup_send) : selfPickup)
                .replace("#{取货时间}", appointment.getBeginDateTime().substring(0, appointment.getBeginDateTime().length() - 3))
                .replace("#{备注}", appointment.getRemarks() == null ? "" : getResourceString(R.string.mark_str) + appointment.getRemarks())
                .replace("#{下单时间}", appointment.getCreatedDatetime());

        // Without a system number the barcode placeholder becomes empty; otherwise the number is
        // wrapped in ##BARCODE markers.
        if (orderNumber == null) {
            ticketInfoString = ticketInfoString.replace("#{系统预订单号（含条形码）}", "");
        } else {
            ticketInfoString = ticketInfoString.replace("#{系统预订单号（含条形码）}", "##BARCODE" + orderNumber + "BARCODE##");
        }

        String address = appointment.getCustomerAddress();
        String pickupStoreAddress = appointment.getPickupStoreName();

        // Pickup type 2 fills the delivery address with the customer address; other types fill it
        // with the pickup store name.
        ticketInfoString = appointment.getPickupType() == 2 ?
                ticketInfoString.replace("#{配送地址}", (address == null ? "" : address)) :
                ticketInfoString.replace("#{配送地址}", (pickupStoreAddress == null ? "" : pickupStoreAddress));

        // The pickup address placeholder always gets the pickup store name, whatever the pickup
        // type.
        return ticketInfoString.replace("#{取货地址}", (pickupStoreAddress == null ? "" : pickupStoreAddress));
    }
}
