/*
 * Builds the receipt lines for a member level change: an upgrade, a renewal or an upgrade refund,
 * chosen by type. toPrintStrings binds the printer and a fresh PrintUtil, then adds company lines,
 * title lines, customer lines and footer lines in that order. The builders read printer and
 * printUtil, so toPrintStrings must set them before they run. The first constructor serves upgrade
 * and renewal, which read the next category; the second serves refunds, which read the two level
 * names and the refund amount. setPayType records the payment method and also decides whether the
 * cash drawer opens.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;

import java.math.BigDecimal;
import java.util.ArrayList;

import cn.valririo.www.app.AppConfig;
import config.AppConfig2;
import res.StringRes;

public class CustomerUpgradePrintJob extends PrintJob {
    /**
     * Read only when type is 2; a null amount prints as zero.
     */
    private BigDecimal refundAmount;
    // 会员
    private SdkCustomer customer;
    // 升级前会员等级
    private String beforeLevelName;
    // 升级后会员等级
    private String afterLevelName;
    // 操作方式：升级，续费
    private int type;
    // 付款方式
    private String payType;
    // 会员等级分类 新
    private SdkCustomerCategory nextCustomerCategory;
    // 操作员
    private SdkCashier cashier;

    /**
     * For types other than 2; nextCustomerCategory must be non-null because buildCustomerLines
     * reads its name and purchase amount for every type except 2.
     */
    public CustomerUpgradePrintJob(int type, SdkCashier cashier, SdkCustomer customer, SdkCustomerCategory nextCustomerCategory) {
        this.type = type;
        this.cashier = cashier;
        this.customer = customer;
        this.nextCustomerCategory = nextCustomerCategory;
    }

    /**
     * For type 2 refunds; nextCustomerCategory stays null, which works only while type is 2
     * because only the refund branch skips it.
     */
    public CustomerUpgradePrintJob(int type, SdkCashier cashier, SdkCustomer customer, String beforeLevelName, String afterLevelName, BigDecimal refundAmount) {
        this.type = type;
        this.cashier = cashier;
        this.customer = customer;
        this.beforeLevelName = beforeLevelName;
        this.afterLevelName = afterLevelName;
        this.refundAmount = refundAmount;
    }

    public void setPayType(String payType) {
        this.payType = payType;
        // The drawer opens only when payType exactly equals the localized cash label; null or any
        // other method leaves it closed.
        this.needOpenDrawer = getResourceString(StringRes.pay_type_cash).equals(payType);
    }

    /**
     * Swaps null or zero-length level names for the localized null placeholder so a refund line is
     * never left blank.
     */
    private String defaultIfEmpty(String str) {
        if ((str == null) || (str.length() == 0)) {
            return getResourceString(StringRes.null_str);
        }
        return str;
    }


    @Override
    public synchronized ArrayList<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        printUtil = new PrintUtil(printer);
        ArrayList<String> result = new ArrayList<>();

        result.addAll(AppConfig2.printerManager.getCompanyLines(printUtil));

        result.addAll(buildTitleLines());

        result.addAll(buildCustomerLines());

        // The footer's last argument is false when cutting is disabled and true otherwise.
        if (ClickGuard.isCutDisabled()) {
            result.addAll(AppConfig2.printerManager.getReceiptFooterLines(printUtil, false));
        } else {
            result.addAll(AppConfig2.printerManager.getReceiptFooterLines(printUtil, true));
        }

        return result;
    }

    public ArrayList<String> buildTitleLines() {
        ArrayList<String> result = new ArrayList<>();

        String title = getResourceString(StringRes.customer_pay_upgrade);
        // Type 1 gives the renewal title and 2 the refund title; any other value keeps the upgrade
        // title. Case 2 has no break, but it is the last case, so nothing falls through.
        switch (type) {
            case 1:
                title = getResourceString(StringRes.customer_pay_to_renew);
                break;
            case 2:
                title = getResourceString(StringRes.customer_pay_upgrade_refund);
        }
        result.addAll(printUtil.titleLines(title));

        // Reads the cashier directly, so cashier must not be null.
        String cashierName = cashier.getName() + "-" + cashier.getJobNumber();
        result.add(getResourceString(StringRes.cashier_str) + cashierName + printer.LF);
        result.add(getResourceString(StringRes.num_str) + DateUtil.getSerialNumber() + printer.LF);
        result.add(getResourceString(StringRes.time_str) + ": " + DateUtil.getDateTimeStr() + printer.LF);
        result.add(printUtil.getDividerLine());
        return result;
    }

    private ArrayList<String> buildCustomerLines() {
        ArrayList<String> result = new ArrayList<>();

        result.add(getResourceString(StringRes.car_num_str) + customer.getNumber() + printer.LF);
        result.add(getResourceString(StringRes.customer_str) + customer.getName() + printer.LF);

        // The refund layout ends here with its own divider and returns early, so the
        // category-based lines below, which need nextCustomerCategory, are never reached.
        if (type == 2) {
            result.add(getResourceString(StringRes.refund_before_level_name) + defaultIfEmpty(beforeLevelName) + printer.LF);
            result.add(getResourceString(StringRes.refund_after_level_name) + defaultIfEmpty(afterLevelName) + printer.LF);
            result.add(getResourceString(StringRes.refund_pay_amount) + NumberUtil.format(refundAmount == null ? BigDecimal.ZERO : refundAmount) + printer.LF);
            result.add(getResourceString(StringRes.refund_pay_method) + payType + printer.LF);
            result.add(printUtil.getDividerLine());
            return result;
        }

        SdkCustomerCategory beforeCustomerCategory = customer.getSdkCustomerCategory();
        // A customer with no current category prints 无 as the previous level.
        result.add(getResourceString(StringRes.before_level_name) + (beforeCustomerCategory != null ? beforeCustomerCategory.getName() : "无") + printer.LF);
        result.add(getResourceString(StringRes.after_level_name) + nextCustomerCategory.getName() + printer.LF);
        result.add(getResourceString(StringRes.money_to_upgrade) + NumberUtil.format(nextCustomerCategory.getPurchaseAmount()) + printer.LF);
        result.add(getResourceString(StringRes.recharge_type_str) + payType + printer.LF);
        result.add(printUtil.getDividerLine());

        return result;
    }

    @Override
    public int getPrintTimes() {//回调打印：返回打印次数
        // The copy count follows the global receipt setting at the moment of the call.
        return AppConfig.receiptPrintTimes;
    }
}
