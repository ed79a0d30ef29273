package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;

/** Template fields of a product: a cart product's sale, the catalogue product's data and its member price. */
public class ProductTemplateFields {

    /** A cart product's fields: name, quantity, amount, unit price, flavours (tags) and remark. */
    public static String fillProductInfo(PrintJob job, Product product, String template) {
        BigDecimal qty = product.getQty();
        BigDecimal sum = product.getAmount();
        String price = sum == null || qty == null || qty.signum() == 0 ? "" : amount(sum.divide(qty, 2, RoundingMode.HALF_UP));
        String tags = AppState.getTagPrintStr(product.getTags()).toString();
        if (template.contains("#{口味}") && tags.isEmpty() && TextUtils.isEmpty(product.getRemarks())) {
            template = ElectronicInvoiceUtil.removePlaceholder(job, template, "#{口味}");
        }
        return template.replace("#{商品名称}", text(product.getName()))
                .replace("#{数量}", amount(qty))
                .replace("#{单价}", price)
                .replace("#{金额}", amount(sum))
                .replace("#{小计}", amount(sum))
                .replace("#{口味}", TextUtils.isEmpty(product.getRemarks()) ? tags : product.getRemarks() + (tags.isEmpty() ? "" : "，" + tags))
                .replace("#{商品备注}", text(product.getRemarks()));
    }

    /** The product's own fields: name, barcode, prices, unit, category, shelf life, production date, description. */
    public static String fillProductFields(PrintJob job, SdkProduct product, String template) {
        return template.replace("#{商品名称}", text(product.getName()))
                .replace("#{条码}", text(product.getBarcode()))
                .replace("#{商品条码}", text(product.getBarcode()))
                .replace("#{售价}", amount(product.getSellPrice()))
                .replace("#{单价}", amount(product.getSellPrice()))
                .replace("#{单位}", text(product.getBaseUnitName()))
                .replace("#{分类}", product.getSdkCategory() == null ? "" : text(product.getSdkCategory().getName()))
                .replace("#{保质期}", product.getShelfLife() > 0 ? String.valueOf(product.getShelfLife()) : "")
                .replace("#{生产日期}", text(product.getProductionDate()))
                .replace("#{商品描述}", text(product.getDescription()));
    }

    /** The product's attribute fields: colour, size, article number and spec ("y"/"n" switches print empty). */
    public static String fillAttributeFields(PrintJob job, SdkProduct product, String template) {
        return template.replace("#{颜色}", attribute(product.getAttribute1()))
                .replace("#{尺码}", attribute(product.getAttribute2()))
                .replace("#{货号}", attribute(product.getAttribute4()))
                .replace("#{规格}", attribute(product.getAttribute6()));
    }

    private static String attribute(String value) {
        return value == null || "y".equalsIgnoreCase(value) || "n".equalsIgnoreCase(value) ? "" : value;
    }

    /**
     * The member price of a label: the product's member price, else its sell price at the member
     * level's discount (percent); without a member the sell price.
     */
    public static String replaceMemberPriceTags(PrintJob job, SdkCustomer customer, SdkProduct product, String template) {
        if (!template.contains("#{会员价}")) {
            return template;
        }
        BigDecimal price = product.getSellPrice();
        if (customer != null) {
            if (product.getCustomerPrice() != null && product.getCustomerPrice().signum() > 0) {
                price = product.getCustomerPrice();
            } else if (price != null && customer.getSdkCustomerCategory() != null && customer.getSdkCustomerCategory().getDiscount() != null) {
                price = price.multiply(customer.getSdkCustomerCategory().getDiscount()).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
            }
        }
        return template.replace("#{会员价}", amount(price));
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static String amount(BigDecimal value) {
        return value == null ? "" : value.stripTrailingZeros().toPlainString();
    }
}
