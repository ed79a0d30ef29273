/*
 * Builds the printable text lines for a receipt that records the sale of one or more prepaid
 * cards. The constructor captures the card list and pay type, a deep copy of the logged-in
 * cashier, and the customer currently held by the selling state. toPrintStrings then concatenates
 * four blocks in order: company header, cashier/guider/time lines, the card list with its total
 * and pay type, and the receipt footer. The two builder methods read the printer and printUtil
 * fields that toPrintStrings assigns, so they depend on that call running first.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.PrepaidCard;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;

import config.AppConfig2;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;

import res.StringRes2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PrepaidCardPrintJob extends PrintJob {
    private List<PrepaidCard> prepaidCards;
    private SdkCustomer customer;
    private SdkCashier cashier;
    private CashierData cashierData;
    private String payType;
    private SdkGuider guider;

    /**
     * Each card yields a number line and a date/price line, followed by a divider, the summed
     * amount and the pay type.
     */
    private ArrayList<String> buildPrepaidCardLines() {
        ArrayList<String> data = new ArrayList<>();

        // Customer
        if (customer != null && customer.getUid() != 0) {
            data.add(getResourceString(StringRes2.customer_str) + customer.getName() + printer.LF);
        }

        // Prepaid Card List
        data.add(getResourceString(StringRes2.prepaidcard_this_time) + printer.LF);
        // The total adds each card's rule sell price, not its balance; two cards selling at 50 and
        // 100 give 150 here even though each card line shows its balance as the face value.
        BigDecimal total = BigDecimal.ZERO;
        for (PrepaidCard card : prepaidCards) {
            total = total.add(card.getSdkPrepaidCardRule().getSellPrice());


            String name = "No." + card.getCardNumber() + "(" +  getResourceString(StringRes2.face_value) + CurrencyConfig.symbol + card.getBalance() + ")" + printer.LF;
            data.add(name);

            String beginTime = card.getSdkPrepaidCardRule().getBeginDateTime();
            String endTime = card.getSdkPrepaidCardRule().getEndDateTime();
            String showDate = "";
            // Only values longer than 10 characters are used, cut to their first 10; a
            // 19-character value keeps 10, while null or a value of 10 characters or fewer prints
            // the same-day text instead.
            if (beginTime != null && beginTime.length() > 10) {
                beginTime = beginTime.substring(0, 10);
                showDate += beginTime;
            } else {
                showDate += getResourceString(StringRes2.same_day);
            }
            // The end date follows the same rule; when it is missing or short, the effective text
            // is appended in place of the "to" and end-date part.
            if (endTime != null && endTime.length() > 10) {
                endTime = endTime.substring(0, 10);
                showDate += getResourceString(StringRes2.prepaid_card_to) + endTime;
            } else {
                showDate += getResourceString(StringRes2.effective);
            }

            // leftRightLines lays out the validity text and the formatted sell price as left and
            // right columns, returning one or more lines that are all appended.
            ArrayList<String> dates = printUtil.leftRightLines(showDate, CurrencyConfig.symbol + NumberUtil2.formatAmount(card.getSdkPrepaidCardRule().getSellPrice()));
            data.addAll(dates);
        }
        data.add(printUtil.getDividerLine());
        data.add(getResourceString(StringRes2.amount) + ":" + NumberUtil2.formatAmount(total) + printer.LF);
        data.add(getResourceString(StringRes2.pay_type_str) + payType + printer.LF);

        // Bottom Cut
        data.add(printUtil.getDividerLine());
        return data;
    }

    /**
     * Produces the title, the cashier as name-jobNumber, the guider, and the current time at the
     * moment of printing, closed by a divider.
     */
    public ArrayList<String> buildCashierLines() {
        ArrayList<String> data = new ArrayList<>();

        // Title
        data.addAll(printUtil.titleLines(getResourceString(StringRes2.buy_prepaidcard)));

        // 收银员
        String operator = cashier.getName() + "-" + cashier.getJobNumber();
        data.add(getResourceString(StringRes2.cashier_str) + operator + printer.LF);

        // 导购员
        StringBuilder sbGuider = new StringBuilder(12);
        // With no guider set, the null text is printed on both sides of the slash so the line
        // keeps its name/jobNumber shape.
        if (guider == null) {
            int nullStr = StringRes2.null_str;
            sbGuider.append(getResourceString(nullStr) + "/" + getResourceString(nullStr));
        } else {
            sbGuider.append(guider.getName() + "/" + guider.getJobNumber());
        }
        data.add(getResourceString(StringRes2.guider) + ": " + sbGuider + printer.LF);

        // 时间
        String timeStr = "";
        timeStr += DateUtil.getDateTimeStr();
        data.add(getResourceString(StringRes2.time_str) + ": " + timeStr + printer.LF);
        data.add(printUtil.getDividerLine());

        return data;
    }

    /**
     * Synchronized because it replaces the shared printer and printUtil fields before the builders
     * read them.
     */
    @Override
    public synchronized ArrayList<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        this.printUtil = new PrintUtil(printer);

        ArrayList<String> data = new ArrayList<>();

        // Header
        data.addAll(AppConfig2.printerManager.getCompanyLines(printUtil));

        // User Info
        data.addAll(buildCashierLines());

        // Prepaid Card Info
        data.addAll(buildPrepaidCardLines());

        // Footer
        data.addAll(AppConfig2.printerManager.getReceiptFooterLines(printUtil, true));

        return data;
    }

    public PrepaidCardPrintJob(CashierData cashierData, List<PrepaidCard> cardList, String payType) {
        this.cashierData = cashierData;
        this.prepaidCards = cardList;
        this.payType = payType;
        // The cashier is deep-copied at construction, so later changes to the logged-in cashier
        // object do not alter this receipt.
        cashier = cashierData.getLoginCashier().deepCopy();
        // The customer is captured now from the live selling state, not when the receipt is
        // printed.
        customer = AppState.sellingManager.state.customer;
    }

    /**
     * Optional; when it is never called, the guider stays null and buildCashierLines prints
     * placeholder text.
     */
    public void setGuider(SdkGuider guider) {
        this.guider = guider;
    }
}
