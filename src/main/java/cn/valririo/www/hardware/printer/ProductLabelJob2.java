/*
 * Builds the print lines for one product label. The first lines are title lines with the logged-in
 * user's company name. Next comes a line with the product count and the summed amount. Then a QR
 * code holds every product's scale barcode, one per line. The list ends with a `"finish"` marker.
 */
package cn.valririo.www.hardware.printer;

import cn.valririo.www.hardware.printer.oject.FatherLabelJob;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.ScaleUtil;
import cn.valririo.www.vo.SdkUser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import res.StringRes2;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

/**
 * @memo 商品标签
 */
public class ProductLabelJob2 extends FatherLabelJob {
    private List<Product> products;

    public ProductLabelJob2(List<Product> products) {
        this.products = products;
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        // `printer` and `printUtil` are replaced on each call, so the title lines use the printer
        // passed in this time.
        this.printer = printer;
        printUtil = new PrintUtil(printer);
        List<String> result = new ArrayList<String>();

        SdkUser sdkUser = AppState.sdkUser;
        String company = "";
        if (sdkUser != null) {
            // With no logged-in user the title is built from an empty company name.
            company = sdkUser.getCompany();
        }

        result.addAll(printUtil.titleLines(company));

        BigDecimal amount = BigDecimal.ZERO;
        StringBuilder ean = new StringBuilder();
        // Example: two products with amounts 3.50 and 2.00 give a total of 5.50, and the QR
        // content is `barcode1\nbarcode2` with no trailing newline. An empty list gives count 0,
        // total 0 and empty QR content.
        for (int i = 0; i < products.size(); i++) {
            Product product = products.get(i);
            amount = amount.add(product.getAmount());
            ean.append(ScaleUtil.buildScaleBarcode(product, AppConfig.barcodeRule));
            if (i != products.size() - 1) {
                ean.append("\n");
            }
        }

        result.add(getResourceString(StringRes2.count) + products.size() + "   " + getResourceString(StringRes2.total_amount_str) + NumberUtil2.formatNumber(amount));

        result.add("#QRC{" + ean + "}    ");
        result.add("finish");
        return result;
    }
}
