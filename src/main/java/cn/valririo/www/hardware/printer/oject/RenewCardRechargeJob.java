/*
 * Prints a slip for moving a customer's card to another customer. It starts with the shop header
 * lines, then time and cashier, then the old and new customer names with balance, points and
 * coupon count between divider lines. toPrintStrings must set printer and printUtil before either
 * builder runs, since both read them for line feeds and dividers.
 */
package cn.valririo.www.hardware.printer.oject;

import config.AppConfig2;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import res.StringRes;

import java.util.ArrayList;

public class RenewCardRechargeJob extends PrintJob {

    private SdkCashier cashier;
    private SdkCustomer customer;
    private SdkCustomer targetCustomer;
    private int couponCount;
    private String time;

    public RenewCardRechargeJob(SdkCashier cashier, SdkCustomer customer, SdkCustomer targetCustomer,
                                int couponCount, String time) {
        this.cashier = cashier;
        this.customer = customer;
        this.targetCustomer = targetCustomer;
        this.couponCount = couponCount;
        this.time = time;
    }

    /**
     * Balance comes from the original customer, while points come from the target customer.
     */
    private ArrayList<String> buildRechargeLines() {
        ArrayList<String> list = new ArrayList<>();

        // 顾客换卡行：原顾客 -> 新顾客
        list.add(getResourceString(StringRes.customer_str) + customer.getName() + "  " +
                getResourceString(StringRes.renew_card_recharge_str_) + " -> " +
                getResourceString(StringRes.customer_str) + targetCustomer.getName() + printer.LF);
        list.add(printUtil.getDividerLine());

        // 余额
        list.add(getResourceString(StringRes.renew_card_recharge_balance_str) + NumberUtil2.formatAmount(customer.getMoney()) + printer.LF);

        // 积分
        list.add(getResourceString(StringRes.renew_card_recharge_point_str) + NumberUtil2.formatPoint(targetCustomer.getPoint()) + printer.LF);

        // 优惠券数量
        list.add(getResourceString(StringRes.renew_card_recharge_coupon_str) + couponCount + " " + getResourceString(StringRes.unit_zhang) + printer.LF);

        list.add(printUtil.getDividerLine());

        return list;
    }

    /**
     * Public, but it needs printer and printUtil, which only toPrintStrings sets, so calling it
     * earlier fails.
     */
    public ArrayList<String> buildCashierLines() {
        ArrayList<String> list = new ArrayList<>();

        // 时间
        list.add(getResourceString(StringRes.time_str) + "：" + time + printer.LF);

        // 收银员
        String cashierStr = cashier.getName() + "-" + cashier.getJobNumber();
        list.add(getResourceString(StringRes.cashier_str) + cashierStr + printer.LF);

        list.add(printUtil.sectionLine());

        return list;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(AbstractPrinter printer) {
        // The order of the three blocks below is the printed order: shop header, cashier block,
        // then transfer details.
        this.printer = printer;
        this.printUtil = new PrintUtil(printer);
        ArrayList<String> list = new ArrayList<>();

        // 店铺头部信息
        list.addAll(AppConfig2.printerManager.getCompanyLines(printUtil));

        // 收银员头部信息
        list.addAll(buildCashierLines());

        // 入账信息
        list.addAll(buildRechargeLines());

        return list;
    }
}
