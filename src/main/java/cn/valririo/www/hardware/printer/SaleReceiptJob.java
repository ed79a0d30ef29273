/*
 * Turns one SaleResponse into the list of text lines that make up a transaction receipt for a
 * given printer. toPrintStrings first stores the printer and builds a PrintUtil on it. It then
 * adds a title, a divider, labelled fields and two-column rows in a fixed order. The private
 * helpers reformat the timestamp, the transaction type code and the amount.
 */
package cn.valririo.www.hardware.printer;

import android.text.TextUtils;

import cn.valririo.www.app.AppState;
import cn.valririo.www.hardware.printer.oject.PrintJob;
import cn.valririo.www.vo.weebo.SaleResponse;

import java.util.ArrayList;
import java.util.List;

public class SaleReceiptJob extends PrintJob {

    /**
     * Created anew on each toPrintStrings call, because it is bound to the printer passed to that
     * call.
     */
    private PrintUtil formatter;
    private SaleResponse response;

    public SaleReceiptJob(SaleResponse response) {
        this.response = response;
    }


    /**
     * Splits a compact timestamp of 14 or more characters by position (four-digit year, then two
     * digits each for month, day, hour, minute and second) into "yyyy/MM/dd HH:mm:ss". Characters
     * past the 14th are dropped, and null, empty or shorter input comes back unchanged.
     */
    private String formatDateTime(String date_time) {
        StringBuffer buffer=new StringBuffer();
        if (!TextUtils.isEmpty(date_time)&&date_time.length()>=14){
            String year=date_time.substring(0,4);
            String month=date_time.substring(4,6);
            String day=date_time.substring(6,8);
            String hour=date_time.substring(8,10);
            String min=date_time.substring(10,12);
            String sec=date_time.substring(12,14);
            date_time=buffer.append(year).append("/").append(month).append("/").append(day).append(" ")
                    .append(hour).append(":").append(min).append(":").append(sec).toString();
        }
        return date_time;
    }

    /**
     * Only the codes R200, R640 and R610 print as "Sales"; any other value, null included, prints
     * as "Void".
     */
    private String formatTransactionType(String type) {
        String result="Void";
        if ("R200".equals(type)||"R640".equals(type)||"R610".equals(type)){
            result="Sales";
        }
        return result;
    }


    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        // The printer must be stored before the PrintUtil is built from it.
        this.printer = printer;
        formatter = new PrintUtil(this.printer);
        List<String> result = new ArrayList<>();
        result.addAll(formatter.titleLines("Transaction Receipt"));
        result.add(formatter.getDividerLine());
        result.add("Merchant Name:    "+ AppState.sdkUser.getCompany()+printer.LF);
        result.add("Merchant No.:    "+response.getMerchant_id()+printer.LF);
        result.add("Terminal No.:    "+response.getTerminal_id()+printer.LF);
        result.add("Trans Type:    "+formatTransactionType(response.getTransaction_type())+printer.LF);
        result.add("Batch No.:    "+response.getBatch_number()+printer.LF);
        result.add("Trace No.:    "+response.getInvoice_number()+printer.LF);
        result.addAll(formatter.leftRightLines("CARD NO.","EXP.DATE"));
        result.addAll(formatter.leftRightLines(response.getCard_number(),response.getExpiry_date()));
        result.addAll(formatter.leftRightLines("REF.NO.","APP.CODE"));
        result.addAll(formatter.leftRightLines(response.getRetrieval_reference_number(),response.getApproval_code()));
        result.addAll(formatter.leftRightLines("Date/Time:",formatDateTime(response.getDate_time())));
        result.add("Pay Type:    "+response.getCard_label()+printer.LF);
        String amount=response.getTransaction_amount();
        if (!TextUtils.isEmpty(amount)){
            // strip leading zeros, the last two digits are the decimal part
            amount=amount.replaceAll("^(0+)","");
            StringBuilder builder=new StringBuilder();
            // The last two digits become cents: "000001234" is stripped to "1234" and prints as
            // "$12.34". A stripped result of two or fewer digits, such as "50", prints without "$"
            // or a point, and an all-zero amount prints as an empty string.
            amount=(amount!=null&&amount.length()>2) ? builder.append("$").append(amount.substring(0,amount.length()-2)).append(".").append(amount.substring(amount.length()-2)).toString():amount;
        } else {
            amount="";
        }
        result.add("Trans Amount:    "+amount+printer.LF);

        return result;
    }

}
