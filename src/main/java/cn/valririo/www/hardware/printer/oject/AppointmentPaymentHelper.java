/*
 * Prints a gift-package purchase receipt and offers static helpers for paid appointments. The
 * constructor captures the logged-in cashier. toPrintStrings binds the printer and its PrintUtil,
 * then joins the shop's company lines with buildLines. buildLines lists each package with price
 * and quantity, then the customer, the total and the pay method. The static methods share no state
 * with the receipt: completeAppointment reports completion to the server, onAppointmentPaid posts
 * a bus event, and resolveAppointment finds or builds the appointment a table deposit belongs to.
 */
package cn.valririo.www.hardware.printer.oject;

import android.content.Context;
import android.text.TextUtils;

import api.ApiConfig;
import api.ApiRequestHelper;
import callback.ApiCallback;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.otto.AppointmentEvent;
import cn.valririo.www.otto.BusProvider;

import config.AppConfig2;
import res.StringRes2;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import res.StringRes2;

public class AppointmentPaymentHelper extends PrintJob {
    private Map<SdkGiftPackage, BigDecimal> giftPackageAmounts;
    private SdkCashier cashier;
    private SdkCustomerPayMethod payMethod;
    private SdkCustomer customer;

    public AppointmentPaymentHelper(Map<SdkGiftPackage, BigDecimal> giftPackageAmounts, SdkCustomerPayMethod payMethod, SdkCustomer customer) {
        this.giftPackageAmounts = giftPackageAmounts;
        // The cashier is read once, when the job is built, so the receipt names whoever was logged
        // in then rather than at print time.
        this.cashier = cn.valririo.www.app.AppState.cashierData.getLoginCashier();
        this.payMethod = payMethod;
        this.customer = customer;
    }

    /** Tells the server the appointment was paid and is done, with the ticket that paid it (callback may be null). */
    public static void completeAppointment(Context context, Appointment appointment, long ticketUid, ApiCallback callback) {
        // The defaults are copied into a new map so that adding uid and ticketUid leaves the
        // shared ApiConfig.DefaultParams untouched.
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("uid", appointment.getUid());
        params.put("ticketUid", ticketUid);
        ApiRequestHelper.request(ApiConfig.buildUrl(ApiConfig.baseUrl, "auth/pad/appointment/complete/"), context, params,
                null, 5, callback, "completeAppointment" + appointment.getUid());
    }

    /** An appointment was paid: AppointmentEvent type 1, so appointment lists refresh. */
    public static void onAppointmentPaid(long appointmentUid) {
        AppointmentEvent event = new AppointmentEvent();
        event.setType(1);
        BusProvider.getInstance().post(event);
    }

    /**
     * The appointment a table's deposit belongs to: the cached one, else one standing for the table's source
     * appointment (its uid and the deposit as prepaid); null when the table came from no appointment.
     */
    public static Appointment resolveAppointment(TableStatus tableStatus, BigDecimal deposit, Appointment cached) {
        if (cached != null) {
            return cached;
        }
        // A source uid of zero or below means the table came from no appointment, so there is
        // nothing to resolve and the caller gets null.
        if (tableStatus == null || tableStatus.getSourceUid() <= 0) {
            return null;
        }
        // The built appointment carries only the uid and the prepaid amount; every other field
        // keeps its default.
        Appointment appointment = new Appointment();
        appointment.setUid(tableStatus.getSourceUid());
        appointment.setPrepayAount(deposit);
        return appointment;
    }

    public ArrayList<String> buildLines() {
        ArrayList<String> res = new ArrayList<>();
        //标题
        res.addAll(printUtil.titleLines(getResourceString(StringRes2.buy_gift_package)));
        //收银员
        String cashierStr = cashier.getName() + "-" + cashier.getJobNumber();
        res.add(getResourceString(StringRes2.cashier_str) + cashierStr + printer.LF);
        //时间
        String time = DateUtil.getTimeStr();
        res.add(getResourceString(StringRes2.buy_time) + time + printer.LF);
        res.add(printUtil.getDividerLine());

        res.add(getResourceString(StringRes2.buy_gift_package_desc));
        res.add(printer.LF);
        Set<SdkGiftPackage> sgps = giftPackageAmounts.keySet();
        // The total is the sum of sell price times quantity over every package, e.g. 30.00 x 2
        // plus 15.00 x 1 gives 75.00; an empty map prints no package rows and a total of 0.
        BigDecimal totalAmount = BigDecimal.ZERO;
        for (SdkGiftPackage sgp : sgps) {
            BigDecimal amount = giftPackageAmounts.get(sgp);
            totalAmount = totalAmount.add(sgp.getSellPrice().multiply(amount));
            res.add(sgp.getName() + getResourceString(StringRes2.buy_gift_package_price, NumberUtil2.formatAmount(sgp.getSellPrice())) + " x " + NumberUtil2.formatAmount(amount) + printer.LF);
        }
        res.add(printer.LF);
        res.add(printUtil.getDividerLine());

        // Customer name and phone lines appear only when a customer was given; a blank phone still
        // prints its label.
        if (customer != null) {
            res.add(getResourceString(StringRes2.customer_name_str) + customer.getName() + printer.LF);
            String tel = customer.getTel();
            if (!TextUtils.isEmpty(tel)) {
                // Only an 11-character number is masked, keeping the first three and last four
                // digits, e.g. 12345678901 prints as 123****8901; other lengths, or text the
                // pattern does not match, print unchanged.
                if (tel.length() == 11) {
                    tel = tel.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                }
            }
            res.add(getResourceString(StringRes2.customer_tel_str) + tel + printer.LF);
        }

        String leftColumn = getResourceString(StringRes2.amount) + ": " + NumberUtil2.formatAmount(totalAmount);
        String rightColumn = payMethod.getDisplayName();
        rightColumn = getResourceString(StringRes2.pin_print_pay_type) + ": " + rightColumn;
        // The total and the pay method are laid out as one left/right pair by leftRightLines.
        res.addAll(printUtil.leftRightLines(leftColumn, rightColumn));

        return res;
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        // buildLines reads printer and printUtil, so both are set here before any lines are built.
        this.printer = printer;
        this.printUtil = new PrintUtil(printer);

        ArrayList<String> list = new ArrayList<>();
        list.addAll((AppConfig2.printerManager.getCompanyLines(printUtil)));
        list.addAll(buildLines());
        return list;
    }
}
