/*
 * Turns one coupon into printable lines. It uses the coupon's own template, or a built-in default
 * when the template is null, and fills in the barcode and code placeholders. It then emits a
 * divider, a title and the template split into lines. A null coupon gives an empty list.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.leapad.valririo.checkout.vo.Coupon;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import res.StringRes2;

import java.util.ArrayList;
import java.util.List;

public class CouponPrintJob extends PrintJob {
    private Coupon coupon;

    public CouponPrintJob(Coupon c) {
        this.coupon = c;
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        printUtil = new PrintUtil(this.printer);
        List<String> lines = new ArrayList<>();
        if (coupon != null) {
            String template = coupon.getPromotionCoupon().getCouponTemplate();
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
            lines.add(printUtil.getDividerLine());
            lines.addAll(printUtil.titleLines(getResourceString(StringRes2.coupon)));
            String couponCode = coupon.getCode();
            // Carriage returns are stripped so that splitting on "\n" leaves no stray "\r" at the
            // end of any line.
            printStr = printStr.replace("\r", "");
            // A sentinel "GSKDL" line is appended because String.split drops trailing empty
            // strings; with it, blank lines at the end of the template survive the split, and the
            // sentinel itself is removed after the loop.
            printStr = printStr +

                    printer.LF + "GSKDL";
            // The barcode placeholder becomes the coupon code wrapped in "####ABCD" and "DCBA####"
            // markers, and the plain code placeholder becomes the bare code.
            printStr = printStr.replace("#{优惠券条码}", "####ABCD" + couponCode + "DCBA####");
            printStr = printStr.replace("#{优惠券码}", couponCode);
            String[] strs = printStr.split("\n");
            for (String line : strs) {
                lines.add(line + printer.LF);
            }
            lines.remove(lines.size() - 1);
        }
        return lines;
    }
}
