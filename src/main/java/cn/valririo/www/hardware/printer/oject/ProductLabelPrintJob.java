/*
 * Prints one label that covers a whole list of products. The label size and template come from the
 * configured product label template, and printType is set to 1 when that template has content.
 * toPrintStrings fills store-name, item-count, total-amount and QR-code placeholders, each
 * identified by the value it is replaced with. It returns the label text followed by a "finish"
 * marker string.
 */
package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.LabelSizeUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.ProductUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.SdkUser;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import app.settings.AppSettings;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

public class ProductLabelPrintJob extends FatherLabelJob {

    private String template;
    private List<Product> products;
    private String shopName = "";

    public ProductLabelPrintJob(List<Product> products) {
        this.products = products;
        int[] size = LabelSizeUtil.getLabelSize(AppConfig.productLabelTemplate);
        labelWidth = size[0];
        labelHeight = size[1];
        template = TextUtil.normalize(AppConfig.productLabelTemplate.getTemplateJson());
        if (!StringUtil.isEmpty(template)) {
            printType = 1;
        }
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        List<String> printLables = new LinkedList<>();

        String printString = template;

        // The non-empty shopName field wins. Otherwise the logged-in user's company is used, and
        // an empty string when there is no user.
        if (printString.contains("#{\u5e97\u540d}")) {
            SdkUser sdkUser = AppState.sdkUser;
            String shopName = sdkUser == null ? "" : sdkUser.getCompany();
            printString = printString.replace("#{\u5e97\u540d}", !TextUtils.isEmpty(this.shopName) ? this.shopName : shopName);
        }

        BigDecimal total = BigDecimal.ZERO;
        StringBuilder sb = new StringBuilder();
        // Sums every product amount and joins each product's QR text with CRLF, with no separator
        // after the last one. An empty list gives a zero total and empty QR text.
        for (int i = 0; i < products.size(); i++) {
            Product product = products.get(i);
            total = total.add(product.getAmount());
            sb.append(ProductUtil.getQrCodeText(product, AppSettings.productQrSetting));
            if (i != products.size() - 1) {
                sb.append("\r\n");
            }
        }

        // Placeholder presence is tested on the original template, while replacement is applied to
        // the progressively edited printString.
        if (template.contains("#{\u603b\u4ef6\u6570}")) {
            printString = printString.replace("#{\u603b\u4ef6\u6570}", "" + products.size());
        }

        // The summed total is passed with the current label text to LabelJsonUtil.resolveAmount,
        // and the result is formatted before it replaces the amount placeholder.
        if (template.contains("#{\u603b\u91d1\u989d}")) {
            printString = printString.replace("#{\u603b\u91d1\u989d}",
                    NumberUtil2.formatAmount(LabelJsonUtil.resolveAmount(printString, "#{\u603b\u91d1\u989d}", total)));
        }

        if (template.contains("#{\u591a\u54c1\u4e00\u7b7e\u4e8c\u7ef4\u7801}")) {
            // The joined QR text is wrapped as #QRC{...}, so all products share a single code.
            printString = printString.replace("#{\u591a\u54c1\u4e00\u7b7e\u4e8c\u7ef4\u7801}", "#QRC{" + sb + "}");
        }

        printLables.add(removeHwEmptyLine(printString));
        printLables.add("finish");

        return printLables;
    }


}
