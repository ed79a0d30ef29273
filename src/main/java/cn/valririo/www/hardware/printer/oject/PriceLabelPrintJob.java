/*
 * Fills a price-label template for one product and produces either a ready-to-print template
 * string or a list of filled print items. The constructor takes the product, its SDK record, uid
 * and print count from a LabelPrintProduct. toPrintStrings reads the configured price-label
 * template and its size, then branches on the template's spec type: for type 10001 it runs a chain
 * of placeholder replacements over the template JSON and returns it followed by a literal "finish"
 * entry. For other types it parses the JSON into PriceLabelPrintItem objects, sets each one's text
 * by its key, and returns null, leaving the items to be read through getPrintItems. The remaining
 * overrides pass label layout settings from AppConfig to the label source interface.
 */
package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.mo.LabelPrintProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductBrand;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.LabelSizeUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.ScaleUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.PriceLabelPrintItem;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkUser;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import app.checkout.SellingManager;
import data.ProductBrandTable;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import labelprint.PriceLabelItemSource;
import label.LabelItem;

public class PriceLabelPrintJob extends FatherLabelJob implements PriceLabelItemSource {

    /**
     * Stays null until fillItemTexts runs on the non-10001 path of toPrintStrings.
     */
    private List<PriceLabelPrintItem> printItems = null;

    private Product product;
    private SdkProduct sdkProduct;

    /**
     * cnt takes the requested print count and uid takes the label product's uid; both fields come
     * from the parent job.
     */
    public PriceLabelPrintJob(LabelPrintProduct labelPrintProduct) {
        product = labelPrintProduct.getProduct();
        sdkProduct = product.getSdkProduct();
        this.uid = labelPrintProduct.getUid();
        this.cnt = labelPrintProduct.getPrintNum();
    }

    /**
     * Replaces unit, member, wholesale and special price tokens with raw prices. In toPrintStrings
     * it runs only when the price-tag switch is on, and after replaceQtyAndPricePlaceholders has
     * already replaced the unit-price and member-price tokens with display prices.
     */
    private String replacePlaceholders(String json) {
        String spec = json;

        spec = spec.replace("#{单价}", formatPrice(spec, "#{单价}", sdkProduct.getSellPrice()));
        spec = spec.replace("#{会员价（多级）}", formatPrice(spec, "#{会员价（多级）}", sdkProduct.getCustomerPrice()));
        spec = spec.replace("#{会员价}", formatPrice(spec, "#{会员价}", sdkProduct.getCustomerPrice()));
        spec = spec.replace("#{批发价}", formatPrice(spec, "#{批发价}", sdkProduct.getSellPrice2()));
        spec = spec.replace("#{特价}", formatPrice(spec, "#{特价}", product.getSpecialPrice(true)));

        return spec;
    }

    /**
     * Fills quantity, unit, sale and unit price, member prices, multi-level member price text,
     * stock position and attribute fields, using the scale-converted quantity and per-display-unit
     * prices for weighed products.
     */
    private String replaceQtyAndPricePlaceholders(String json) {
        String unit = product.getProductUnitName();
        BigDecimal amount = product.getQty();
        // The display quantity computed here is reused both for the quantity token and for the
        // multi-level member price text.
        BigDecimal mulQty = ScaleUtil.convertDisplayQty(unit, amount, true);

        json = json.replace("#{数量}", NumberUtil2.formatAmount(mulQty));

        //更新单位
        String productUnit;

        // A weighed product shows the configured weight unit name when weightUnitType is positive;
        // in every other case the base unit name is used, and null becomes an empty string.
        if (sdkProduct.isWeighting()) {
            if (AppConfig.weightUnitType > 0) {
                productUnit = AppConfig.weightUnitName;
            } else {
                productUnit = sdkProduct.getBaseUnitName();
            }
        } else {
            productUnit = sdkProduct.getBaseUnitName();
        }

        if (productUnit == null) {
            productUnit = "";
        }
        json = json.replace("#{单位}", productUnit);

        // For weighed products the stored sell price is converted to a price per display unit
        // before formatting; non-weighed products keep the stored price unchanged.
        BigDecimal amount2 = sdkProduct.getSellPrice();
        if (sdkProduct.isWeighting()) {
            amount2 = ScaleUtil.toDisplayPrice(sdkProduct.getBaseUnitName(), sdkProduct.getSellPrice());
        }
        json = json.replace("#{售价}", formatPrice(json, "#{售价}", amount2));
        json = json.replace("#{单价}", formatPrice(json, "#{单价}", amount2));

        amount2 = sdkProduct.getCustomerPrice();
        if (sdkProduct.isWeighting()) {
            amount2 = ScaleUtil.toDisplayPrice(sdkProduct.getBaseUnitName(), sdkProduct.getCustomerPrice());
        }
        json = json.replace("#{会员价}", formatPrice(json, "#{会员价}", amount2));
        json = json.replace("#{会员价（多级）}", formatPrice(json, "#{会员价（多级）}", amount2));

        // The member price with subtotal token is handed to a helper that rewrites the whole JSON
        // string, so its result replaces json rather than a single token.
        if (json.contains("#{多级会员价(含小计)}")) {
            String memberPrice = CustomerPriceText.replaceMultiLevelMemberPrice(this, json, sdkProduct, mulQty);
            json = memberPrice;
        }


        // The matching template item's hide-decimal flag decides whether the multi-level text is
        // built without decimals; with no matching item, decimals are kept.
        if (json.contains("#{多级会员价}")) {
            LabelItem labelItem = LabelJsonUtil.findMatchingItem(this, json, "#{多级会员价}");

            String memberPrice = CustomerPriceText.buildCustomerPriceText(product, mulQty, productUnit, false, labelItem != null && labelItem.isHideDecimal());
            json = json.replace("#{多级会员价}", memberPrice);
        }

        // String.valueOf prints the literal text "null" if the stock position is null.
        json = json.replace("#{库位}", String.valueOf(sdkProduct.getStockPosition()));

        json = ProductTemplateFields.fillAttributeFields(this, sdkProduct, json);
        return json;
    }

    /**
     * Applied last in the 10001 chain, it fills the new unit price and new special price tokens
     * with the stored sell price and the special price.
     */
    private String replaceNewPrice(String json) {
        json = json.replace("#{新单价}", formatPrice(json, "#{新单价}", sdkProduct.getSellPrice()));
        json = json.replace("#{新特价}", formatPrice(json, "#{新特价}", product.getSpecialPrice(true)));
        return json;
    }

    /**
     * Parses the template JSON as a list of items and sets each item's text from the product
     * according to its key; items with a null key or an unrecognised key keep whatever text the
     * JSON gave them.
     */
    private void fillItemTexts(String json) {
        Type listType = new TypeToken<List<PriceLabelPrintItem>>() {
        }.getType();
        printItems = JsonUtil.getGson().fromJson(json, listType);
        for (final PriceLabelPrintItem item : printItems) {
            if (item.getKey() == null) {
                continue;
            }

            String text;
            switch (item.getKey()) {
                case "description":
                    text = sdkProduct.getDescription();
                    item.setText(text);
                    break;
                case "sellPrice":
                    text = NumberUtil2.formatAmount(sdkProduct.getSellPrice());
                    // For weighed products the formatted amount is replaced by the
                    // per-display-unit price with trailing zeros stripped, so a converted 12.50
                    // prints as 12.5.
                    if (sdkProduct.isWeighting()) {
                        text = NumberUtil2.stripZeros(ScaleUtil.toDisplayPrice(sdkProduct.getBaseUnitName(), sdkProduct.getSellPrice())).toString();
                    }
                    item.setText(text);
                    break;
                case "customerPrice":
                    text = NumberUtil2.formatAmount(sdkProduct.getCustomerPrice());
                    if (sdkProduct.isWeighting()) {
                        text = NumberUtil2.stripZeros(ScaleUtil.toDisplayPrice(sdkProduct.getBaseUnitName(), sdkProduct.getCustomerPrice())).toString();
                    }
                    item.setText(text);
                    break;
                case "specialPrice":
                    // A null special price prints as empty text rather than failing in
                    // formatAmount.
                    BigDecimal specialPrice = product.getSpecialPrice(true);
                    if (specialPrice == null) {
                        item.setText("");
                    } else {
                        item.setText(NumberUtil2.formatAmount(specialPrice).toString());
                    }
                    break;
                case "productName":
                    item.setText(sdkProduct.getName());
                    break;
                case "barcode":
                    // The barcode value is wrapped between a "BR###" prefix and a "###" suffix.
                    item.setText("BR###" + sdkProduct.getBarcode() + "###");
                    break;
                case "unit":
                    if (sdkProduct.isWeighting()) {
                        if (AppConfig.weightUnitType > 0) {
                            item.setText(AppConfig.weightUnitName);
                        } else {
                            item.setText(sdkProduct.getBaseUnitName());
                        }
                    } else {
                        item.setText(sdkProduct.getBaseUnitName());
                    }
                    break;
                case "printeDate":
                    item.setText(DateUtil.getToday());
                    break;
                case "artNo":
                    item.setText(sdkProduct.getAttribute4());
                    break;
                case "attr1":
                    item.setText(sdkProduct.getAttribute1());
                    break;
                case "attr2":
                    item.setText(sdkProduct.getAttribute2());
                    break;
                case "attr3":
                    item.setText(sdkProduct.getAttribute3());
                    break;
                case "productBrand":
                    text = "";
                    // A positive brandUid is looked up directly and the first match is used;
                    // otherwise the brand is found through the product uid. No match leaves the
                    // text empty.
                    if (sdkProduct.getBrandUid() != null && sdkProduct.getBrandUid() > 0) {
                        List<SdkProductBrand> brands = ProductBrandTable.getInstance().query("uid=?", new String[]{sdkProduct.getBrandUid() + ""});
                        if (brands.size() > 0) {
                            text = brands.get(0).getName();
                        }
                    } else {
                        SdkProductBrand brand = ProductBrandTable.getInstance().findByProductUid(sdkProduct.getUid());
                        if (brand != null) {
                            text = brand.getName();
                        }
                    }

                    item.setText(text);
                    break;
                case "storeName":
                    SdkUser mUser = AppState.sdkUser;
                    text = "";
                    if (mUser != null) {
                        text = mUser.getCompany();
                    }
                    // The text is set only when the company name is non-empty, so a missing user
                    // or company keeps the item's existing text.
                    if (!TextUtils.isEmpty(text)) {
                        item.setText(text);
                    }
                    break;
                case "shelfLife":
                    item.setText(sdkProduct.getShelfLife() + "");
                    break;
                case "specifications":
                    item.setText(SellingManager.formatPriceShort(sdkProduct));
                    break;
                case "supplier":
                    text = "";
                    if (sdkProduct.getSdkSupplier() != null) {
                        text = sdkProduct.getSdkSupplier().getName();
                    }
                    item.setText(text);
                    break;
                case "productionDate":
                    item.setText(sdkProduct.getProductionDate());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        // Without a configured template, nothing is set up and null is returned.
        if (AppConfig.priceLabelTemplate != null) {
            int[] labelSize = LabelSizeUtil.getLabelSize(AppConfig.priceLabelTemplate);
            this.labelWidth = labelSize[0];
            this.labelHeight = labelSize[1];

            String json = AppConfig.priceLabelTemplate.getTemplateJson();
            // Spec type 10001 takes the string-template path and sets printType to 1; any other
            // spec type uses the item-list path.
            if (AppConfig.priceLabelTemplate.getSpecType() == 10001) {
                this.printType = 1;
                List<String> printStrings = new LinkedList<>();
                json = LabelPlaceholderFormatter.replacePlaceholders(json);
                json = json.replace("#{店名}", AppState.sdkUser == null || AppState.sdkUser.getCompany() == null ? "" : AppState.sdkUser.getCompany());
                // Runs after the general formatter and the store-name token, and before
                // normalization and the tail replacement.
                json = replaceQtyAndPricePlaceholders(json);

                json = ElectronicInvoiceUtil.normalizeTemplate(json);
                json = TextUtil.normalize(json);
                //标签尾部标签替换
                json = labelTailReplace(json);
                // Because the earlier step already consumed the unit and member price tokens, this
                // step only affects tokens still present in the JSON at this point.
                if (FeatureSwitch.isPriceTagEnabled()) {
                    json = replacePlaceholders(json);
                }

                json = ProductTemplateFields.fillProductInfo(this, product, json);
                json = ProductTemplateFields.fillProductFields(this, sdkProduct, json);
                // 替换标签结束后处理营养信息内容
                json = replaceLabelProductNutrient(json, product);
                json = LabelPlaceholderFormatter.resolveDateOffsets(json);

                json = removeHwEmptyLine(json);

                json = replaceNewPrice(json);
                // The returned list holds exactly two entries: the filled template JSON and then
                // the literal "finish".
                printStrings.add(json);
                printStrings.add("finish");
                return printStrings;
            } else {
                // This path fills printItems but still returns null below, so callers read the
                // result through getPrintItems.
                fillItemTexts(json);
            }
        }
        return null;
    }

    @NonNull
    @Override
    public List<PriceLabelPrintItem> getPrintItems() {
        return printItems;
    }

    @Override
    public boolean getLabelBline() {
        return AppConfig.labelBline;
    }

    @Override
    public int getLabelBlineHeight() {
        return AppConfig.labelBlineHeight;
    }

    @Override
    public int getLabelBlineMargin() {
        return AppConfig.labelBlineMargin;
    }

    @Override
    public int getLabelGap() {
        return AppConfig.labelGap;
    }

    @Override
    public int getLabelMargin() {
        // The margin is fixed at 1 and, unlike the settings above, is not read from AppConfig.
        return 1;
    }

    @Override
    public boolean getReversePrint() {
        return AppConfig.labelReversePrint;
    }

    @Override
    public boolean skipWhenNullOrEmpty() {
        return false;
    }

    // Formats the price by the decimal setting of the template item for priceKey
    private String formatPrice(String json, String priceKey, BigDecimal amount) {
        // The template item matching priceKey supplies the hide-decimal flag; without a matching
        // item, decimals are shown.
        LabelItem labelItem = LabelJsonUtil.findMatchingItem(this, json, priceKey);
        return NumberUtil2.toDisplayText(LabelJsonUtil.formatNumber(amount, labelItem != null && labelItem.isHideDecimal()));
    }

}
