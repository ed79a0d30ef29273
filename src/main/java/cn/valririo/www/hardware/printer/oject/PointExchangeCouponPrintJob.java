/*
 * Prints a receipt for coupons exchanged with member points. toPrintStrings binds the printer and
 * a PrintUtil, then adds the company lines, a header, the member and coupon lines, and the footer.
 * buildHeaderLines and buildCouponLines both read the printer and printUtil fields, so they depend
 * on toPrintStrings setting them first. The coupon block uses the coupon's template, or a built-in
 * default when it has none, filled with the first code.
 */
package cn.valririo.www.hardware.printer.oject;

import config.AppConfig2;
import cn.leapad.valririo.sync.entity.SyncCustomerPointExchangeRule;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.PointExchangeCoupon;
import res.StringRes2;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;

import java.util.ArrayList;

public class PointExchangeCouponPrintJob extends PrintJob {

    private SdkCustomer customer;
    private SdkCashier cashier;
    private SyncCustomerPointExchangeRule rule;
    private PointExchangeCoupon coupon;

    public PointExchangeCouponPrintJob(SdkCashier cashier, SdkCustomer customer, SyncCustomerPointExchangeRule rule, PointExchangeCoupon coupon) {
        this.cashier = cashier;
        this.customer = customer;
        this.rule = rule;
        this.coupon = coupon;
    }

    /**
     * This method needs printer and printUtil already set by toPrintStrings, and non-null customer
     * and rule.
     */
    private ArrayList<String> buildCouponLines() {
        ArrayList<String> couponLines = new ArrayList<String>();
        couponLines.add(getResourceString(StringRes2.car_num_str)
                + customer.getNumber() + printer.LF);
        couponLines.add(getResourceString(StringRes2.customer_str)
                + customer.getName() + printer.LF);
        // The points used come from the rule's exchange cost, and the remaining points come from
        // the customer object as it was passed in.
        couponLines.add(getResourceString(StringRes2.use_point_str)
                + NumberUtil2.formatPoint(rule.getPointToExchange())
                + printer.LF);
        couponLines.add(getResourceString(StringRes2.remainder_point_str)
                + NumberUtil2.formatPoint(customer.getPoint()) + printer.LF);
        // 分割线
        couponLines.add(printUtil.getDividerLine());
        // When a coupon is present, a second divider is added directly after the one above,
        // followed by the coupon title and template.
        if(coupon != null) {
            String template = coupon.getCoupon().getCouponTemplate();
            boolean b1 = template == null;
            String printStr = b1 ? "--------------------------------\r\n" +
                    "请妥善保管、及时使用，遗失不补\r\n" +
                    "#{优惠券条码}\r\n" +
                    "优惠券码：#{优惠券码}\r\n" +
                    "如有任何问题请联系门店服务台\r\n" +
                    "优惠券使用规则：\r\n" +
                    "该券只能在有效期内购买商品时使用\r\n" +
                    "该券不可分次使用" :
                    template;
            couponLines.add(printUtil.getDividerLine());
            couponLines.addAll(printUtil.titleLines(getResourceString(StringRes2.coupon)));
            // Only the first code of the coupon is printed, so the codes array must have at least
            // one entry.
            String couponCode = coupon.getCodes()[0].getCode();
            // Carriage returns are stripped before splitting on "\n", so no line keeps a trailing
            // "\r".
            printStr = printStr.replace("\r", "");
            // The "GSKDL" sentinel keeps trailing blank template lines through String.split and is
            // removed after the loop.
            printStr = printStr +

                    printer.LF + "GSKDL";
            // The barcode placeholder becomes the code between "####ABCD" and "DCBA####" markers;
            // the code placeholder becomes the bare code.
            printStr = printStr.replace("#{优惠券条码}", "####ABCD" + couponCode + "DCBA####");
            printStr = printStr.replace("#{优惠券码}", couponCode);
            String[] lines = printStr.split("\n");
            for (String line : lines) {
                couponLines.add(line + printer.LF);
            }
            couponLines.remove(couponLines.size() - 1);
        }
        return couponLines;
    }

    /**
     * The cashier shows as name-jobNumber, and the time is the current time at print, not when the
     * exchange was made.
     */
    public ArrayList<String> buildHeaderLines() {
        ArrayList<String> headerLines = new ArrayList<String>();
        headerLines
                .addAll(printUtil
                        .titleLines(getResourceString(StringRes2.point_exchange_coupon)));
        String cashName = cashier.getName() + "-" + cashier.getJobNumber();
        headerLines.add(getResourceString(StringRes2.cashier_str) + cashName
                + printer.LF);
        headerLines.add(getResourceString(StringRes2.time_str) + ": "
                + DateUtil.getDateTimeStr() + printer.LF);
        headerLines.add(printUtil.getDividerLine());

        return headerLines;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        printUtil = new PrintUtil(printer);

        ArrayList<String> allLines = new ArrayList<String>();
        allLines.addAll(AppConfig2.printerManager.getCompanyLines(printUtil));

        // 小票要素标题
        allLines.addAll(buildHeaderLines());

        // 小票优惠券信息
        allLines.addAll(buildCouponLines());

        // The footer's count-down flag is false while ClickGuard is active and true otherwise.
        if ( ClickGuard.isActive()) {
            allLines.addAll(AppConfig2.printerManager.getReceiptFooterLines(printUtil,false));
        } else {
            boolean needCountDown = true;
            allLines.addAll(AppConfig2.printerManager.getReceiptFooterLines(printUtil, needCountDown));
        }
        return allLines;
    }
}
