package cn.valririo.www.hardware.printer.oject;

import java.math.BigDecimal;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;
import label.LabelItem;

/** The multi-level member price tag of labels: one line per enabled member level. */
final class MemberPriceLabelUtil {

    private MemberPriceLabelUtil() {
    }

    /** A plain-text template gets the price lines (with subtotals) in place of the tag; label JSON is left as it is. */
    static String replaceMemberPrice(PrintJob job, String labelTemplate, String key, SdkProduct sdkProduct, BigDecimal qty) {
        if (!AppConfig.customerCategoryPriceEnabled || LabelJsonUtil.isValidJsonLabel(labelTemplate)) {
            return labelTemplate;
        }
        return labelTemplate.replace(key, buildMemberPriceText(job, sdkProduct, qty, false, null));
    }

    /** The price lines for qty; the template item decides the subtotal column, isEnabled the decimals. */
    static String buildMemberPriceText(PrintJob job, SdkProduct sdkProduct, BigDecimal qty, boolean isEnabled, LabelItem item) {
        boolean showSubtotal = item == null || item.isShowSubtotal();
        return CustomerPriceText.buildCustomerPriceText(new Product(sdkProduct, qty), qty, sdkProduct.getBaseUnitName(), showSubtotal, isEnabled);
    }
}
