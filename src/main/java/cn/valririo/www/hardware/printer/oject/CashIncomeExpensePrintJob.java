/*
 * Builds the text lines of a cash income or expense slip. toPrintStrings binds the printer and a
 * PrintUtil to the job's fields, then adds the wrapped title and content, a divider, and the lines
 * from buildDetailLines. buildDetailLines reads those same printer and printUtil fields, so it
 * must only run after they are set. The constructor captures the logged-in cashier when the job is
 * created and sets the drawer flag from an authority check.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.app.AppState;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import res.StringRes2;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.SdkCashier;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CashIncomeExpensePrintJob extends PrintJob {
    private boolean storeMode = false;
    private BigDecimal amount;
    private String type;
    private String remark;
    private SdkCashier cashier;
    private String content;
    private String payType;

    public CashIncomeExpensePrintJob(String content, String type, BigDecimal amount, String remark, String payType){
        this.content = content;
        this.type = type;
        this.amount = amount;
        this.remark = remark;
        this.cashier = AppState.cashierData.getLoginCashier();
        this.payType = payType;

        // The only constructor sets storeMode to true, so the store_* labels and the pay type line
        // are chosen on every print of this job.
        storeMode = true;
        needOpenDrawer = AppState.hasAuthority(1356752315528154852L);
    }

    private ArrayList<String> buildDetailLines() {
        ArrayList<String> detailLines = new ArrayList<String>();
        detailLines.add(getResourceString(StringRes2.cash_income_expense_cashier)
                + cashier.getName()+ "(" + cashier.getJobNumber() + ")" + printer.LF);
        detailLines.add(getResourceString(StringRes2.cash_income_expense_type) + type + printer.LF);

        // The sign of amount picks the label: a positive value prints as income, while zero or a
        // negative value prints as expense with the sign flipped, so -50 prints as 50 under the
        // expense label.
        if (amount.compareTo(BigDecimal.ZERO) > 0) {
            detailLines.add(getResourceString(storeMode ? StringRes2.store_income_expense_income_amount : StringRes2.cash_income_expense_income_amount) + NumberUtil2.formatAmount(amount) + printer.LF);
        } else {
            detailLines.add(getResourceString(storeMode ? StringRes2.store_income_expense_expense_amount : StringRes2.cash_income_expense_expense_amount) + NumberUtil2.formatAmount(BigDecimal.ZERO.subtract(amount)) + printer.LF);
        }
        if(storeMode){
            detailLines.add(getResourceString(StringRes2.pin_print_pay_type) + ":" + payType + printer.LF);
        }
        detailLines.add(printUtil.getDividerLine());

        // The remark is printed after the divider exactly as given, on its own line, with no
        // wrapping.
        detailLines.add(remark + printer.LF);

        return detailLines;
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        // The printer and printUtil fields must be set before buildDetailLines runs, because it
        // uses printer.LF and printUtil.getDividerLine.
        this.printer = printer;
        printUtil = new PrintUtil(this.printer);

        ArrayList<String> allLines = new ArrayList<String>();

        // 标题
        allLines.addAll(printUtil.wrapLines(getResourceString(storeMode ? StringRes2.store_income_expense_print_title : StringRes2.cash_income_expense_print_title)));
        allLines.addAll(printUtil.wrapLines(content));
        // 分割线
        allLines.add(printUtil.getDividerLine());

        // 详细信息
        List<String> detailLines = buildDetailLines();
        allLines.addAll(detailLines);

        return allLines;
    }
}
