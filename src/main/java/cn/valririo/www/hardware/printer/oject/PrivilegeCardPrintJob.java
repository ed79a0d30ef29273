/*
 * Builds the receipt for buying a privilege card: company lines, then a title, the logged-in
 * cashier if any, purchase time, the first guider, the card with quantity 1, its sell price, the
 * payment method and masked member details. toPrintStrings must run before buildCardLines, which
 * reads the printer and printUtil it sets. The cash drawer opens only for a payment method whose
 * code is 1.
 */
package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import cn.leapad.valririo.sync.entity.SyncCustomerPrivilegeCardRule;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.app.AppState;
import config.AppConfig2;
import res.StringRes;

public class PrivilegeCardPrintJob extends PrintJob {
    private final SyncCustomerPrivilegeCardRule rule;
    private final SdkCustomer customer;
    private final SdkCustomerPayMethod payMethod;
    private final List<SdkGuider> guiders;

    public PrivilegeCardPrintJob(SyncCustomerPrivilegeCardRule rule, SdkCustomer customer, SdkCustomerPayMethod payMethod, List<SdkGuider> guiders) {
        this.rule = rule;
        this.customer = customer;
        this.payMethod = payMethod;
        this.guiders = guiders;
        // A null payMethod leaves the drawer closed.
        this.needOpenDrawer = payMethod != null && payMethod.getCode() == 1;
    }

    private ArrayList<String> buildCardLines() {
        ArrayList<String> result = new ArrayList<>();
        result.addAll(printUtil.titleLines("购买权益卡"));
        if (AppState.cashierData.getLoginCashier() != null) {
            result.add(getResourceString(StringRes.cashier_str) + AppState.cashierData.getLoginCashier().getName() + "-" + AppState.cashierData.getLoginCashier().getJobNumber() + printer.LF);
        }
        result.add(getResourceString(StringRes.buy_time) + DateUtil.getDateTimeStr() + printer.LF);

        // Only the first guider is printed, even when several are passed.
        if(guiders != null && guiders.size() > 0) {
            SdkGuider guider = guiders.get(0);
            result.add("导购员：" + guider.getName() + printer.LF);
        }

        // The quantity is fixed at one; rule must be non-null because its name and price are read
        // without checks.
        result.add(rule.getName() + " x 1" + printer.LF);
        result.add(getResourceString(StringRes.amount) + ": " + NumberUtil.format(rule.getSellPrice()) + printer.LF);
        if (payMethod != null) {
            result.add(getResourceString(StringRes.pin_print_pay_type) + ": " + payMethod.getDisplayName() + printer.LF);
        }

        if (customer != null) {
            result.add("会员信息" + printer.LF);
            result.add(getResourceString(StringRes.customer_name_str) + customer.getName() + printer.LF);

            String tel = customer.getTel();
            // Masks the middle four characters of an 11-character phone number, so 12345678901
            // becomes 123****8901; a null, empty or different-length number prints unchanged.
            if (!TextUtils.isEmpty(tel) && tel.length() == 11) {
                tel = tel.substring(0, 3) + "****" + tel.substring(7);
            }
            result.add(getResourceString(StringRes.customer_tel_str) + tel + printer.LF);
        }
        return result;
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        printUtil = new PrintUtil(printer);
        ArrayList<String> result = new ArrayList<>();

        result.addAll(AppConfig2.printerManager.getCompanyLines(printUtil));

        // 头部信息
        result.addAll(buildCardLines());

        return result;
    }
}
