package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import config.AppConfig2;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGiftPackage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import res.StringRes2;

/**
 * Prints a gift-package purchase receipt: cashier and time, one line per package with price and
 * quantity, the customer if any, then the total amount paired with the pay method.
 */
public class AppointmentPaymentHelper extends PrintJob {
    private Map<SdkGiftPackage, BigDecimal> giftPackageAmounts;
    private SdkCashier cashier;
    private SdkCustomerPayMethod payMethod;
    private SdkCustomer customer;

    public AppointmentPaymentHelper(Map<SdkGiftPackage, BigDecimal> giftPackageAmounts, SdkCustomerPayMethod payMethod, SdkCustomer customer) {
        this.giftPackageAmounts = giftPackageAmounts;
        // Read at construction, so the receipt names whoever was logged in when the job was
        // created, not when it prints.
        this.cashier = cn.valririo.www.app.AppState.cashierData.getLoginCashier();
        this.payMethod = payMethod;
        this.customer = customer;
    }

    public ArrayList<String> buildLines() {
        ArrayList<String> res = new ArrayList<>();
        //标题
        res.addAll(printUtil.header(getResourceString(StringRes2.buy_gift_package)));
        //收银员
        String cashierStr = cashier.getName() + "-" + cashier.getJobNumber();
        res.add(getResourceString(StringRes2.cashier_str) + cashierStr + printer.LF);
        //时间
        String time = DateUtil.currentTime();
        res.add(getResourceString(StringRes2.buy_time) + time + printer.LF);
        res.add(printUtil.separator());

        res.add(getResourceString(StringRes2.buy_gift_package_desc));
        res.add(printer.LF);
        Set<SdkGiftPackage> sgps = giftPackageAmounts.keySet();
        BigDecimal totalAmount = BigDecimal.ZERO;
        for (SdkGiftPackage sgp : sgps) {
            BigDecimal amount = giftPackageAmounts.get(sgp);
            // Total is the sum of sell price times quantity, e.g. 30 x 2 plus 15 x 1 gives 75.
            // Lines follow the map's key-set order.
            totalAmount = totalAmount.add(sgp.getSellPrice().multiply(amount));
            res.add(sgp.getName() + getResourceString(StringRes2.buy_gift_package_price, NumberUtil2.formatAmount(sgp.getSellPrice())) + " x " + NumberUtil2.formatAmount(amount) + printer.LF);
        }
        res.add(printer.LF);
        res.add(printUtil.separator());

        if (customer != null) {
            res.add(getResourceString(StringRes2.customer_name_str) + customer.getName() + printer.LF);
            String tel = customer.getTel();
            if (!TextUtils.isEmpty(tel)) {
                // Only 11-character numbers are masked, e.g. 13812345678 prints as 138****5678.
                // Other lengths, or 11 characters that are not all digits, print unchanged.
                if (tel.length() == 11) {
                    tel = tel.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                }
            }
            res.add(getResourceString(StringRes2.customer_tel_str) + tel + printer.LF);
        }

        String leftColumn = getResourceString(StringRes2.amount) + ": " + NumberUtil2.formatAmount(totalAmount);
        // payMethod must be non-null; customer may be null.
        String rightColumn = payMethod.getDisplayName();
        rightColumn = getResourceString(StringRes2.pin_print_pay_type) + ": " + rightColumn;
        res.addAll(printUtil.pairLine(leftColumn, rightColumn));

        return res;
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        // buildLines reads printer and printUtil, so both are set before it runs.
        this.printer = printer;
        this.printUtil = new PrintUtil(printer);

        ArrayList<String> list = new ArrayList<>();
        list.addAll((AppConfig2.printerManager.getCompanyLines(printUtil)));
        list.addAll(buildLines());
        return list;
    }
}
