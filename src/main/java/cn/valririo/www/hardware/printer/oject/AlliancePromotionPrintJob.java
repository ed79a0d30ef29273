/*
 * Prints a promotion coupon: the wrapped coupon name and title, a divider, template rows filled
 * from the coupon, the validity date and the first promotion code, then a closing divider. The
 * method is synchronized because it stores the printer and a new PrintUtil in instance fields
 * before it builds any row.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.vo.AlliancePromotionCode;
import cn.valririo.www.vo.AlliancePromotionCoupon;

import java.util.ArrayList;
import java.util.List;

public class AlliancePromotionPrintJob extends PrintJob {

    private AlliancePromotionCode code;
    private AlliancePromotionCoupon coupon;
    private String validDate;

    public AlliancePromotionPrintJob(AlliancePromotionCode code, AlliancePromotionCoupon coupon, String validDate) {
        this.code = code;
        this.coupon = coupon;
        this.validDate = validDate;
    }

    @Override
    public synchronized List<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        printUtil = new PrintUtil(this.printer);

        ArrayList<String> result = new ArrayList<>();
        result.addAll(printUtil.wrapLines(coupon.getName() + printer.LF));
        result.addAll(printUtil.wrapLines("优惠券" + printer.LF));

        result.add(printUtil.getDividerLine());

        String tpl = "商家名称：#{商家名称}\r\n" +
                "有效日期：#{有效日期}\r\n" +
                "商家地址：#{商家地址}\r\n" +
                "#{优惠券条码}\r\n" +
                "优惠券码：#{优惠券码}\r\n" +
                "如有任何问题请联系门店服务台\r\n" +
                "优惠券使用规则：\r\n" +
                "该券只能在有效期内购买商品时使用\r\n" +
                "该券不可分次使用";


        tpl = tpl.replace("#{商家名称}", coupon.getCompany());
        tpl = tpl.replace("#{有效日期}", validDate);
        tpl = tpl.replace("#{商家地址}", coupon.getAddress());
        // Carriage returns are dropped so that the later split on newline leaves no stray carriage
        // return at the end of a row; each row then gets the printer's own LF.
        tpl = tpl.replace("\r", "");

        tpl += printer.LF + "GSKDL";

        // Only the first entry of the code list is printed, and an empty list makes get(0) throw.
        tpl = tpl.replace("#{优惠券条码}", "####ABCD" + code.getPromotionCouponCodeList().get(0) + "DCBA####");
        tpl = tpl.replace("#{优惠券码}", code.getPromotionCouponCodeList().get(0));

        String[] rows = tpl.split("\n");
        for (String row : rows) {
            result.add(row + printer.LF);
        }

        // Drops the last row, the one that holds the text appended after the template.
        result.remove(result.size() - 1);

        result.add(printUtil.getDividerLine());

        return result;
    }
}
