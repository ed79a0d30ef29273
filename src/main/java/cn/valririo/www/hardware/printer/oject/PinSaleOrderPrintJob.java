/*
 * Lays out a wide, column-based sales order slip for one ticket and its products, padding each
 * column with spaces by printed width. The constructor keeps the ticket and deep copies of the
 * products. toPrintStrings stores the printer and a PrintUtil, then buildReceiptLines adds, in
 * order: the title, the header fields, the column heading, one row per product, the totals, the
 * payment and customer lines, the signature line, store info, instructions, the remark, and a
 * final feed line. Column widths depend on whether the barcode and unit columns are switched on.
 * buildPayTypeText supplies the payment text for the amount line.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketPayment;
import app.settings.AppSettings2;
import logging.AppLog;
import res.StringRes2;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 拼搭的销货单
 */
public class PinSaleOrderPrintJob extends PrintJob {

    /**
     * The ticket is kept as passed in, not copied, unlike the products.
     */
    private Ticket ticket;
    private List<Product> products;
    /**
     * Holds the sum of product quantities. It is reset at the start of each product loop, so
     * building the lines again does not double it.
     */
    private BigDecimal totalQty = BigDecimal.ZERO;
    private static final byte[] FEED_BYTES = new byte[]{10, 0x0C};

    /**
     * The products argument is cast to a list of Product, and each element is deep-copied into a
     * new LinkedList.
     */
    public PinSaleOrderPrintJob(Ticket ticket, Object products) {
        this.ticket = ticket;
        List<Product> ps = new LinkedList<>();
        for (Product product : (List<Product>) products) {
            ps.add(product.deepCopy());
        }
        this.products = ps;
    }

    @Override
    public synchronized List<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        printUtil = new PrintUtil(this.printer);
        // 构造打印列表
        ArrayList<String> printStrings = new ArrayList<>();

        // 销货单行
        buildReceiptLines(printStrings);

        return printStrings;
    }

    /**
     * 生成指定数量的空格
     */
    private String spaces(int count) {
        // Returns an empty string for zero or negative counts. A value wider than its column
        // therefore gets no padding, and the columns after it shift right.
        StringBuffer spaceBuffer = new StringBuffer();
        for (int i = 0; i < count; i++) {
            spaceBuffer.append(' ');
        }

        return spaceBuffer.toString();
    }


    private ArrayList<String> buildReceiptLines(ArrayList<String> lines) {
        // A null ticket gives no lines at all, and the list comes back unchanged.
        if (ticket != null) {
            SdkTicket sdkTicket = ticket.getSdkTicket();
            //公司名台头
            String company = "";
            if (AppState.sdkUser != null) {
                company = AppState.sdkUser.getCompany() + "-";
            }
            String title = getResourceString(StringRes2.pin_print_sale_order);
            // A reversed ticket gets the deleted-sale title when refund is 0, and the
            // deleted-return title otherwise. A non-reversed ticket with refund 1 gets the return
            // title, and any other ticket keeps the sales-order title. The company name and a dash
            // go in front only when a user is loaded.
            if (sdkTicket.getReversed() == 1) {

                title = sdkTicket.getRefund() == 0 ? getResourceString(StringRes2.del_sale_receipt) : getResourceString(StringRes2.del_return_receipt);
            } else if (sdkTicket.getRefund() == 1) {

                title = getResourceString(StringRes2.return_receipt);
            }
            lines.addAll(printUtil.centerLines(company + title));

            lines.add(printer.LF);
            // 流水号
            lines.add(getResourceString(StringRes2.pin_print_water_number) + ":" + sdkTicket.getSn() +
                    spaces(7) + getResourceString(StringRes2.pin_print_sale_date) + ":" + sdkTicket.getDatetime() + printer.LF);

            // 导购员和开单人
            SdkGuider guider = ticket.getSdkGuider();
            String guiderStr = getResourceString(StringRes2.pin_print_guider) + ":";
            // A guider with uid 0 counts as no guider, the same as a null guider.
            if (guider != null && guider.getUid() != 0) {
                guiderStr += guider.getName() + "/" + guider.getJobNumber();
            } else {
                guiderStr += getResourceString(StringRes2.guider_null);
            }

            String cashierStr = "";
            if (AppSettings2.isPinPrintCashier()) {
                cashierStr = getResourceString(StringRes2.pin_print_customer_cashier) + ":" + sdkTicket.getSdkCashier().getName();
            }

            lines.add(guiderStr + spaces(10) + cashierStr + printer.LF);

            // 客户信息
            SdkCustomer sdkCustomer = sdkTicket.getSdkCustomer();

            // Customer lines appear only for a real customer, one that is non-null with a non-zero
            // uid. Which fields show is controlled by the settings.
            if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
                // 客户名称/电话
                String custCondition = "";

                if (AppSettings2.isPinPrintCustomerName()) {
                    custCondition += getResourceString(StringRes2.pin_print_customer_name) + ":" + sdkCustomer.getName();
                }
                if (AppSettings2.isPinPrintCustomerPhone()) {
                    // The phone is preceded by ten spaces only when the name already filled the
                    // line.
                    custCondition += indentIfNotBlank(custCondition) + getResourceString(StringRes2.pin_print_customer_phone) + ":" + sdkCustomer.getTel();
                }

                if (!StringUtil.isEmpty(custCondition)) {
                    lines.add(custCondition + printer.LF);
                }


                if (AppSettings2.isPinPrintCustomerAddress()) {
                    lines.add(getResourceString(StringRes2.pin_print_customer_address) + ":" + sdkCustomer.getAddress() + printer.LF);
                }
            }
            // 仓库名称/出单类型
            String stockFlowType = "";
            // Stock flow type 1 and 2 each map to a label. Any other value leaves the label empty.
            if (1 == ticket.getStockFlowType()) {
                stockFlowType = ManagerApp.getInstance().getString(StringRes2.normal_billing);
            } else if (2 == ticket.getStockFlowType()) {
                stockFlowType = ManagerApp.getInstance().getString(StringRes2.picking_billing);
            }

            lines.add(getResourceString(StringRes2.warehouse) + ":" + ticket.getWarehouseUserName() + spaces(10) +
                    getResourceString(StringRes2.stock_flow_type) + ":" + stockFlowType + printer.LF);

            lines.add(printUtil.getDividerLine());

            // 是否打印条码
            boolean hasBarcode = AppSettings2.isPinPrintBarcode();
            // 是否打印单位
            boolean hasUnit = AppSettings2.isPinPrintUnit();

            // Column widths are set here. By default rightOffset is 18 and offset is 26. With both
            // barcode and unit switched on they narrow to 13 and 20. With only one of the two
            // switched on they are 15 and 25.
            int rightOffset = 18;
            int offset = 26;
            if (hasBarcode && hasUnit) {
                rightOffset = 13;
                offset = 20;

            } else if (hasBarcode || hasUnit) {
                rightOffset = 15;
                offset = 25;
            }

            StringBuffer productDescItem = new StringBuffer();
            //序号 商品名称 商品数量 原价 现价 条码 单位 金额
            productDescItem.append(getResourceString(StringRes2.pin_print_num) + spaces(2));
            productDescItem.append(getResourceString(StringRes2.pin_print_product_name) + spaces(offset - 8));
            productDescItem.append(getResourceString(StringRes2.pin_print_product_num) + spaces(rightOffset - 4));
            productDescItem.append(getResourceString(StringRes2.pin_print_orignal_price) + spaces(rightOffset - 4));
            productDescItem.append(getResourceString(StringRes2.pin_print_dst_price) + spaces(rightOffset - 4));



            if (hasBarcode) {
                productDescItem.append(getResourceString(StringRes2.barcode) + spaces(11));
            }

            if (hasUnit) {
                productDescItem.append(getResourceString(StringRes2.unit) + spaces(rightOffset - 4));
            }

            productDescItem.append(getResourceString(StringRes2.pin_print_total_amount) + spaces(rightOffset - 4) + printer.LF);

            AppLog.i("zhangsan......" + productDescItem.toString());
            lines.add(productDescItem.toString());

            //打印商品
            totalQty = BigDecimal.ZERO;
            for (int productIndex = 0; productIndex < products.size(); productIndex++) {
                Product p = products.get(productIndex);
                totalQty = totalQty.add(p.getQty());
                SdkProduct sdkProduct = p.getSdkProduct();
                // The original price comes from the product's sell price. The current price is
                // amount divided by quantity, or "--" for products that have discounts disabled.
                String sellPrice = NumberUtil2.formatAmount(sdkProduct.getSellPrice());

                String saleAmount;
                if (!sdkProduct.isDisableDiscountProduct()) {
                    saleAmount = NumberUtil2.formatAmount(NumberUtil2.divide(p.getAmount(), p.getQty()));
                } else {
                    saleAmount = "--";
                }

                productDescItem = new StringBuffer();
                int k = productIndex + 1;
                productDescItem.append(k);

                // Pads the row number so the number column is six characters wide for rows 1 to
                // 999. For example, row 7 gets 5 spaces and row 42 gets 4. From row 1000 on there
                // is no padding.
                if (k < 10) {
                    productDescItem.append(spaces(5));
                } else if (10 <= k && k < 100) {
                    productDescItem.append(spaces(4));
                } else if (100 <= k && k < 1000) {
                    productDescItem.append(spaces(3));
                }

                String productName = TextUtil.sanitize(sdkProduct.getName());
                int len = StringUtil.getPrintWidth(productName, printer);
                int sPos = 0;
                // A name wider than its column goes on its own line. sPos then indents the
                // quantity by 6 plus offset, for example 32 at the default offset of 26, so it
                // lines up under its heading.
                if (len <= offset) {
                    productDescItem.append(productName + spaces(offset - len));
                } else {
                    productDescItem.append(productName + printer.LF);
                    sPos = 6 + offset;
                }


                //商品数量
                String qty = NumberUtil2.formatDecimal(p.getQty());
                int len1 = StringUtil.getPrintWidth(qty, printer);
                productDescItem.append(spaces(sPos) + qty + spaces(rightOffset - len1));
                // The indent is used once, then cleared, so the price columns follow straight
                // after the quantity.
                sPos = 0;

                //原价
                int len2 = StringUtil.getPrintWidth(sellPrice, printer);
                productDescItem.append(sellPrice + spaces(rightOffset - len2));

                //现价
                int len3 = StringUtil.getPrintWidth(saleAmount, printer);
                productDescItem.append(saleAmount + spaces(rightOffset - len3));

                int posBarcode = 15;
                if (hasBarcode) {
                    String barcode = sdkProduct.getBarcode();
                    int len4 = StringUtil.getPrintWidth(barcode, printer);
                    //条码
                    if (len4 > 15) {
                        productDescItem.append(barcode + printer.LF);
                        sPos = 6 + offset + 3 * rightOffset + posBarcode;
                    } else {
                        productDescItem.append(sdkProduct.getBarcode() + spaces(15 - len4));
                    }
                }
                //单位
                String unit;
                if (hasUnit) {
                    unit = ElectronicInvoiceUtil.getUnitName(this, sdkProduct);
                    productDescItem.append(spaces(sPos) + unit + spaces(rightOffset - StringUtil.getPrintWidth(unit, printer)));
                    sPos = 0;
                }

                //金额
                String totalAmount = NumberUtil2.formatAmount(p.getAmount());
                int len5 = StringUtil.getPrintWidth(totalAmount, printer);
                productDescItem.append(spaces(sPos) + totalAmount + spaces(rightOffset - len5));
                productDescItem.append(printer.LF);

                AppLog.i("printpinjob......" + productDescItem.toString());
                lines.add(productDescItem.toString());
            }
            lines.add(printUtil.getDividerLine());

            //商品总数
            productDescItem = new StringBuffer();
            // The totals line puts totalQty after offset spaces, then pads by 100 minus offset
            // minus rightOffset before the ticket's total amount.
            productDescItem.append(getResourceString(StringRes2.pin_print_all_amount) + ":" + spaces(offset) + totalQty + spaces(100 - offset - rightOffset));
            productDescItem.append("￥" + NumberUtil2.formatAmount(sdkTicket.getTotalAmount()) + printer.LF);
            lines.add(productDescItem.toString());

            lines.add(printUtil.getDividerLine());

            //实收金额
            lines.add(getResourceString(StringRes2.pin_print_take_money) + ":￥" + NumberUtil2.formatAmount(ticket.getTakeMoney())
                    + spaces(7) + getResourceString(StringRes2.pin_print_pay_type) + ":"
                    + buildPayTypeText() + printer.LF);

            //余额
            lines.add(printUtil.getDividerLine());

            //会员充值余额
            String customContent = "";
            if (sdkCustomer != null) {
                if (AppSettings2.isPinPrintCustomerMoney()) {
                    customContent += getResourceString(StringRes2.pin_print_customer_money) + ":￥" + NumberUtil2.formatAmount(sdkCustomer.getMoney());
                }
                //积分
                if (AppSettings2.isPinPrintCustomerPoint()) {
                    // Points print for sales. For refunds they print only when the ticket has no
                    // linked sell ticket (uid 0) and the customer's points are non-null.
                    if (sdkTicket.getRefund() == 0 || (ticket.getSellTicketUid() == 0 && sdkCustomer.getPoint() != null)) {
                        String point = NumberUtil2.formatDecimal(sdkCustomer.getPoint());
                        customContent += indentIfNotBlank(customContent) + getResourceString(StringRes2.pin_print_customer_point) + ":" + point;
                    }
                }

                //累计欠款(欠款+挂账)
                if (AppSettings2.isPinPrintAmountArrear()) {
                    BigDecimal amountInArrear = BigDecimal.ZERO;

                    //消费金额中有使用挂账时挂账金额
                    if (ticket.getSdkTicketpayments() != null && !ticket.getSdkTicketpayments().isEmpty() && ticket.getSdkTicketpayments().get(0).getPayMethodCode().intValue() == -600) {
                        amountInArrear = amountInArrear.add(ticket.getTakeMoney());
                    }

                    amountInArrear = amountInArrear.add(sdkCustomer.getAmountInArrear() == null ? BigDecimal.ZERO : sdkCustomer.getAmountInArrear());
                    customContent += indentIfNotBlank(customContent) + getResourceString(StringRes2.amount_arrear) + "￥" + NumberUtil2.formatDecimal(amountInArrear);
                }
                if (!StringUtil.isEmpty(customContent)) {
                    lines.add(customContent + printer.LF);
                }

            }
            lines.add("开单人：                配货员：              送货员：               收件人签名:                 " + printer.LF);


            // 设置商家地址和电话
            if (AppState.sdkUser != null && AppSettings2.isPinPrintStoreInfo()) {

                lines.add(getResourceString(StringRes2.pin_print_store_phone) + ":" + AppState.sdkUser.getTel()
                        + "    " + getResourceString(StringRes2.pin_print_store_address) + ":" + AppState.sdkUser.getAddress() + printer.LF);

            }
            // 退换货说明
            if (AppSettings2.isPinPrintReturnInstructions()) {
                lines.add(getResourceString(StringRes2.pin_print_return_exchange_instructions) +
                        ":" + AppSettings2.getPinPrintReturnInstructions() + printer.LF);
            }

            // 备注
            String remark = ticket.getRemark();
            if (remark != null && !remark.equals("")) {
                lines.add(getResourceString(StringRes2.remark) + ":" + ticket.getRemark() + printer.LF);
            }

            // The fixed byte pair is added as the slip's last line after all text.
            lines.add(new String(FEED_BYTES));
        }
        return lines;
    }

    private String indentIfNotBlank(String sourceStr) {
        // Gives ten spaces to separate a new field when the line already has text, and nothing
        // when it is empty.
        return StringUtil.isEmpty(sourceStr) ? "" : spaces(10);
    }

    /**
     * ****************************************************************
     * *************************** 工 具 方 法 **************************
     * *****************************************************************
     */

    // 生成支付方式描述文字
    public final String buildPayTypeText() {
        StringBuilder sb = new StringBuilder(32);

        // Expects the ticket's payment list to be non-null, since its size is read directly.
        List<SdkTicketPayment> sdkTicketpayments = ticket.getSdkTicketpayments();
        int payCount = sdkTicketpayments.size();

        BigDecimal payTotal = BigDecimal.ZERO;
        for (int i = 0; i < payCount; i++) {
            SdkTicketPayment payment = sdkTicketpayments.get(i);
            String payMethod = payment.getPayMethod();

            // Four in-store method names map to fixed resource labels. Any other method is looked
            // up by code in AppState's customer pay methods. If several match, the last match
            // wins. If none match, the raw method name is kept.
            if (payMethod.equalsIgnoreCase("alipayInStore")) {
                payMethod = ManagerApp.getInstance().getString(StringRes2.alipay);
            } else if (payMethod.equalsIgnoreCase("wxpayInStore")) {
                payMethod = ManagerApp.getInstance().getString(StringRes2.wxpay);
            } else if (payMethod.equalsIgnoreCase("jdpayInStore")) {
                payMethod = ManagerApp.getInstance().getString(StringRes2.jdpay);
            } else if (payMethod.equalsIgnoreCase("posScanJdPay")) {
                payMethod = ManagerApp.getInstance().getString(StringRes2.jdpay);
            } else {
                Integer code = payment.getPayMethodCode();
                for (SdkCustomerPayMethod customerPayMethod : AppState.sdkCustomerPayMethods) {
                    if (code != null && customerPayMethod.getCode() == code) {
                        payMethod = customerPayMethod.getDisplayName();
                    }
                }
            }

            payTotal = payTotal.add(payment.getAmount());
            // Each entry is written as name, colon, currency symbol, amount, with commas between
            // them. For example, payments of 10 and 5 give "A:symbol10,B:symbol5", using the
            // formatted amounts.
            sb.append(payMethod + ":" + CurrencyConfig.symbol + NumberUtil2.formatAmount(payment.getAmount()));
            if (i != payCount - 1) {
                sb.append(",");
            }
        }

        BigDecimal pointAmount = ticket.getAppliedMoneyFromCustomerPoint();

        // Money taken from customer points is added as one more comma-separated entry, but only
        // when it is above zero.
        if (pointAmount != null && pointAmount.compareTo(BigDecimal.ZERO) > 0) {
            // 用积分时追加积分支付金额
            sb.append(",");
            sb.append(getResourceString(StringRes2.point_ex_money_str)
                    + CurrencyConfig.symbol
                    + pointAmount);
        }

        return sb.toString();
    }

}
