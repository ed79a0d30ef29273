/*
 * Fills a product label template with store, product, clothing, nutrient, member price and
 * discount-code data, then turns it into printer strings. prepare must run first: it picks the
 * explicit template or the app default, normalizes it, sets printType to 1 for a non-empty JSON
 * template and sets the label size. toPrintStrings then runs printGoods, which applies the
 * replacement steps in a fixed order and splits text templates into lines. printGoods appends a
 * "finish" marker and, when printWhole is set, repeats the block for the remaining copies.
 * Discount-code jobs, created only through forDiscountCode, also get QR normalization and, with
 * the weighing switch on, weighing-discount prices.
 */
package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.mo.LabelPrintProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.LabelSizeUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttributeForClothing;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.checkout.SellingManager;
import cn.valririo.www.app.AppConfig;
import config.AppConfig2;
import cn.valririo.www.app.AppState;
import app.config.GlobalState;
import data.ProductAttributeForClothingTable;
import app.db.ProductTagMappingDao;
import label.LabelItem;

/**
 * 自定义模板标签打印
 */
public class ProductLabelJobTemplate extends FatherLabelJob {
    /**
     * Both spellings of the nutrient placeholder are matched, either as a whole item name or as a
     * substring of an item value.
     */
    private static final String PRODUCT_NUTRIENT_KEY = "#{营养成分}";
    private static final String PRODUCT_NUTRIENT_KEY_ALIAS = "#{营养成份}";

    /**
     * 商品对象
     */
    private LabelPrintProduct labelPrintProduct;
    /**
     * 原始模板，未填充属性
     */
    private String template;
    /**
     * 打印的店名，为空时使用当前用户的公司名
     */
    private String printCompany;
    /**
     * 是否按打印份数重复输出
     */
    private boolean printWhole;
    /**
     * 是否为折扣码打印模式
     */
    private final boolean discountCodeLabel;
    /**
     * 临时指定的模板；为空时沿用默认标签模板。
     */
    private final SdkLabelPrintingTemplate printingTemplate;

    /**
     * Public constructor for an ordinary label: not a discount code, and printingTemplate is null,
     * so prepare uses AppConfig.defaultLabelTemplate.
     */
    public ProductLabelJobTemplate(LabelPrintProduct labelPrintProduct, boolean printWhole) {
        this(labelPrintProduct, printWhole, false, null);
    }

    private boolean containsProductNutrientPlaceholder(String template) {
        return !TextUtils.isEmpty(template)
                && (template.contains(PRODUCT_NUTRIENT_KEY) || template.contains(PRODUCT_NUTRIENT_KEY_ALIAS));
    }

    /**
     * Each of the six tag placeholders costs its own getTagValue lookup by product uid and tag
     * group uid, and the lookup runs even when the placeholder is absent. Only the first clothing
     * attribute row for the product is used. Null fields, or no row at all, turn the clothing
     * placeholders into empty strings.
     */
    private String delWithClothingTag(String tempTemplate, SdkProduct tempProduct) {
        // 替换 年份、性别、季节、款式、系列、材质
        tempTemplate = tempTemplate
                .replace("#{年份}", ProductTagMappingDao.getInstance().getTagValue(tempProduct.getUid(), ProductTagGroupUidEnum.year.getValue()))
                .replace("#{性别}", ProductTagMappingDao.getInstance().getTagValue(tempProduct.getUid(), ProductTagGroupUidEnum.sex.getValue()))
                .replace("#{季节}", ProductTagMappingDao.getInstance().getTagValue(tempProduct.getUid(), ProductTagGroupUidEnum.season.getValue()))
                .replace("#{款式}", ProductTagMappingDao.getInstance().getTagValue(tempProduct.getUid(), ProductTagGroupUidEnum.style.getValue()))
                .replace("#{系列}", ProductTagMappingDao.getInstance().getTagValue(tempProduct.getUid(), ProductTagGroupUidEnum.series.getValue()))
                .replace("#{材质}", ProductTagMappingDao.getInstance().getTagValue(tempProduct.getUid(), ProductTagGroupUidEnum.texture.getValue()));

        List<SdkProductAttributeForClothing> clothingList = ProductAttributeForClothingTable.getInstance().query("productUid=?",
                new String[]{tempProduct.getUid() + ""});
        if (CollectionUtil.isNotEmpty(clothingList)) {
            // 面料成分、产地、安全技术类别、执行标准、吊牌价
            SdkProductAttributeForClothing clothing = clothingList.get(0);
            String material = clothing.getMaterial();
            tempTemplate = tempTemplate.replace("#{面料成分}", material == null ? "" : material);
            String place = clothing.getOriginalPlace();
            tempTemplate = tempTemplate.replace("#{产地}", place == null ? "" : place);
            String STC = clothing.getSTC();
            tempTemplate = tempTemplate.replace("#{安全技术类别}", STC == null ? "" : STC);
            String PS = clothing.getPerformStandard();
            tempTemplate = tempTemplate.replace("#{执行标准}", PS == null ? "" : PS);
            BigDecimal tagPrice = clothing.getTagPrice();
            if (tagPrice == null) {
                tempTemplate = tempTemplate.replace("#{吊牌价}", "");
            } else {
                // The tag price takes its decimal setting from the enabled flag of the template
                // item holding #{吊牌价}. Without such an item, it is formatted with enableDecimal
                // false.
                LabelItem priceItem = LabelJsonUtil.findMatchingItem(this, tempTemplate, "#{吊牌价}");
                boolean enableDecimal = priceItem != null && priceItem.isEnabled();
                tempTemplate = tempTemplate.replace("#{吊牌价}", NumberUtil2.format(LabelJsonUtil.formatDecimal(tagPrice, enableDecimal)));
            }
        } else {
            tempTemplate = tempTemplate.replace("#{面料成分}", "");
            tempTemplate = tempTemplate.replace("#{产地}", "");
            tempTemplate = tempTemplate.replace("#{安全技术类别}", "");
            tempTemplate = tempTemplate.replace("#{执行标准}", "");
            tempTemplate = tempTemplate.replace("#{吊牌价}", "");
        }

        return tempTemplate;
    }

    /**
     * 创建一个折扣码标签打印任务。
     */
    public static ProductLabelJobTemplate forDiscountCode(LabelPrintProduct labelPrintProduct, boolean printWhole) {
        return new ProductLabelJobTemplate(labelPrintProduct, printWhole, true, null);
    }

    /**
     * 替换数据
     *
     * @param tempTemplate 需要替换的字符
     * @return 替换后的字符
     */
    private String labelPrintProductReplace(String tempTemplate) {
        //商品
        String createdDatetime = labelPrintProduct.getCreatedDatetime();
        String shelfLife = labelPrintProduct.getShelfLife();
        String effectiveTime = labelPrintProduct.getEffectiveTime();
        String producerName = labelPrintProduct.getProducerName();

        // Null fields are mapped to empty strings because String.replace throws on a null
        // replacement.
        return tempTemplate
                .replace("#{制作时间}", createdDatetime == null ? "" : createdDatetime)
                .replace("#{半成品保质期}", shelfLife == null ? "" : shelfLife)
                .replace("#{有效时间}", effectiveTime == null ? "" : effectiveTime)
                .replace("#{制作人}", producerName == null ? "" : producerName);
    }

    /**
     * Returns an empty list when there is no product. Otherwise the list ends with a "finish"
     * entry after each copy.
     */
    private List<String> printGoods() {
        List<String> strings = new ArrayList<>();
        Product product;
        if (labelPrintProduct == null) {
            return strings;
        } else {
            product = labelPrintProduct.getProduct();
        }
        if (product == null) {
            return strings;
        }

        String tempTemplate = template;
        //替换店名
        if (tempTemplate.contains("#{店名}")) {
            // The company name falls back to an empty string when AppState.sdkUser is null. A
            // non-empty printCompany overrides it.
            String companyName = AppState.sdkUser == null ? "" :
                    AppState.sdkUser.getCompany();
            tempTemplate = tempTemplate.replace(
                    "#{店名}", TextUtils.isEmpty(printCompany) ? companyName : printCompany);
        }

        // This check runs against the untouched template. Without extra data, the RFID placeholder
        // is left as it is here.
        if (template.contains("#{RFID绑定条码}") && !TextUtils.isEmpty(getExtraData())) {
            tempTemplate = tempTemplate.replace("#{RFID绑定条码}", getExtraData());
        }

        List<String> labels = new LinkedList<>();
        SdkProduct sdkProduct = product.getSdkProduct();
        // The missing amount is set to the sell price on the Product object itself, so the caller
        // sees the change.
        if (product.getAmount() == null) {
            //这里设置商品的金额
            product.setAmount(sdkProduct.getSellPrice());
        }

        String clothingLabel = ElectronicInvoiceUtil.normalizeTemplate(tempTemplate);

        // The calls run innermost first: labelPrintProductReplace, then labelTailReplace, then
        // fillProductFields.
        clothingLabel = ProductTemplateFields.fillProductFields(this, sdkProduct,
                labelTailReplace(labelPrintProductReplace(clothingLabel)));

        if (shouldNormalizeDiscountCodeQrTemplate()) {
            // 仅折扣码标签处理二维码
            clothingLabel = ElectronicInvoiceUtil.normalizeBelreRo(clothingLabel, product);
        }

        // This step runs before fillProductInfo, so the unit price and subtotal placeholders it
        // handles already hold the weighing-discount values when the general product fields are
        // filled.
        if (discountCodeLabel && FeatureSwitch.isWeighingDiscountEnabled()) {
            // 称重折扣码：用折后单价和小计替换价格占位
            clothingLabel = replaceWeighingDiscountCodePrices(clothingLabel, product);
        }

        clothingLabel = ProductTemplateFields.fillProductInfo(this, product, clothingLabel);

        clothingLabel = ProductTemplateFields.fillAttributeFields(this, sdkProduct, clothingLabel);

        clothingLabel = ProductTemplateFields.replaceMemberPriceTags(this, null, sdkProduct, clothingLabel);

        String rawLabel = clothingLabel;
        if (containsProductNutrientPlaceholder(rawLabel)) {
            // Nutrients are built for a quantity of one, and only when either placeholder spelling
            // is present.
            rawLabel = replaceProductNutrientPlaceholder(rawLabel,
                    ProductNutrientUtil.toJsonTable(sdkProduct.getUid(), BigDecimal.ONE));
        }

        rawLabel = delWithClothingTag(rawLabel, sdkProduct);

        rawLabel = ElectronicInvoiceUtil.replaceCommonTags(rawLabel);

        // Date offsets are resolved after all data placeholders are filled; removeHwEmptyLine then
        // runs on the result.
        rawLabel = LabelPlaceholderFormatter.resolveDateOffsets(rawLabel);
        rawLabel = removeHwEmptyLine(rawLabel);

        // A JSON template (printType 1) stays a single entry. A text template becomes one entry
        // per non-empty line; for example, "A\n\nB" gives "A", "B", then "finish".
        if (printType == 1) {
            //只创建一条即可
            labels.add(rawLabel);
        } else {
            if (rawLabel.contains("\n")) {
                String[] labelArray = rawLabel.split("\\n");
                for (String label1 : labelArray) {
                    if (!TextUtils.isEmpty(label1)) {
                        labels.add(label1);
                    }
                }
            } else {
                labels.add(rawLabel);
            }
        }
        //每个模板结束都添加finish字符串
        labels.add("finish");

        strings.addAll(labels);

        // Copies are added printNum minus one more times, because the first copy is already in
        // strings. A printNum of 3 gives three identical blocks, and 1 or less adds nothing.
        if (printWhole) {
            for (int i = 1; i < labelPrintProduct.getPrintNum(); i++) {
                List<String> strs = new LinkedList<>();
                for (String str : labels) {
                    strs.add(str);
                    if (strs.equals("finish")) {
                        break;
                    }
                }
                strings.addAll(strs);
            }
        }

        return strings;
    }

    /**
     * Works only on JSON item templates. Any item whose name is a nutrient key, or whose value
     * contains one, has its whole value replaced by the nutrient text, and the items are
     * reserialized with AppConfig2.gson. A template that yields no items, or throws while parsing,
     * is returned unchanged with the placeholder still in it.
     */
    private String replaceProductNutrientPlaceholder(String template, String productNutrientText) {
        try {
            LabelItem[] tempItems = LabelJsonUtil.parseItems(this, template);
            if (tempItems == null || tempItems.length == 0) {
                return template;
            }

            for (LabelItem item : tempItems) {
                if (item == null) {
                    continue;
                }
                String name = item.getName();
                String value = item.getValue();
                boolean nutrientField =
                        PRODUCT_NUTRIENT_KEY.equals(name)
                                || PRODUCT_NUTRIENT_KEY_ALIAS.equals(name)
                                || (!TextUtils.isEmpty(value)
                                && (value.contains(PRODUCT_NUTRIENT_KEY)
                                || value.contains(PRODUCT_NUTRIENT_KEY_ALIAS)));
                if (nutrientField) {
                    item.setValue(TextUtils.isEmpty(productNutrientText) ? "" : productNutrientText);
                }
            }

            return AppConfig2.gson.toJson(tempItems);
        } catch (Exception ignored) {
            return template;
        }
    }

    private String replaceWeighingDiscountCodePrices(String template, Product product) {
        // 无成交金额时按原价乘数量计算小计
        BigDecimal totalAmount = product.getModifiedTotalAmount();
        BigDecimal finalUnitPrice;
        if (totalAmount == null) {
            finalUnitPrice = product.getSdkProduct().getSellPrice();
            BigDecimal qty = product.getQty() == null ? BigDecimal.ONE : product.getQty();
            totalAmount = SellingManager.roundByMode(AppConfig.roundingMode, finalUnitPrice.multiply(qty));
        } else if (totalAmount.signum() == 0) {
            finalUnitPrice = BigDecimal.ZERO;
        } else if (product.getPromotionDiscount() != null && product.getPromotionDiscount().signum() > 0) {
            finalUnitPrice = product.getSdkProduct().getSellPrice()
                    .multiply(product.getPromotionDiscount())
                    .divide(BigDecimal.TEN, 2, RoundingMode.HALF_UP);
        } else {
            // Otherwise the unit price is total ÷ qty to two places; for example, 25 ÷ 2 = 12.50.
            // A missing or non-positive qty counts as 1 to avoid dividing by zero.
            BigDecimal qty = product.getQty();
            if (qty == null || qty.signum() <= 0) {
                qty = BigDecimal.ONE;
            }
            finalUnitPrice = totalAmount.divide(qty, 2, RoundingMode.HALF_UP);
        }

        // Unit-price placeholders get the unit price and total placeholders get the subtotal, each
        // prefixed with the printer currency. formatTagValue reads the format for each key from
        // the current, partly replaced template.
        for (String key : new String[]{"#{售价}", "#{单价}", "#{特价}"}) {
            if (template.contains(key)) {
                template = template.replace(key,
                        GlobalState.PRINTER_CURRENCY + NumberUtil2.format(
                                LabelJsonUtil.formatTagValue(this, template, key, finalUnitPrice)));
            }
        }

        for (String key : new String[]{"#{总计}", "#{总额}", "#{总价}", "#{总售价}", "#{特价小计}"}) {
            if (template.contains(key)) {
                template = template.replace(key,
                        GlobalState.PRINTER_CURRENCY + NumberUtil2.format(
                                LabelJsonUtil.formatTagValue(this, template, key, totalAmount)));
            }
        }
        return template;
    }

    /**
     * An explicitly passed template wins over AppConfig.defaultLabelTemplate. With neither,
     * template stays null and no label size is set here, so toPrintStrings returns null. Spec type
     * 10000 takes the JSON template, and printType becomes 1 only when that JSON is non-empty.
     */
    @Override
    public void prepare() {
        SdkLabelPrintingTemplate matchedTemplate = printingTemplate != null
                ? printingTemplate
                : AppConfig.defaultLabelTemplate;
        if (matchedTemplate != null) {
            //模板
            if (matchedTemplate.getSpecType() == 10000) {
                // 直接提取json模板
                template = matchedTemplate.getTemplateJson();
                if (!StringUtil.isEmpty(template)) {
                    printType = 1;
                }
            } else {
                template = matchedTemplate.getTemplate();
            }
            // Normalization and global placeholder replacement happen once here, so every
            // printGoods call starts from this prepared template.
            template = TextUtil.normalize(template);
            template = LabelPlaceholderFormatter.replacePlaceholders(template);

            int[] tempLabelSize = LabelSizeUtil.getLabelSize(matchedTemplate);
            labelWidth = tempLabelSize[0];
            labelHeight = tempLabelSize[1];
        }
    }

    /**
     * Stores the printer on the inherited field before building strings, and returns a new
     * ArrayList copy. A null result means prepare found no template.
     */
    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        this.printer = printer;
        if (template != null) {
            List<String> ss = printGoods();

            return new ArrayList<>(ss);
        }

        return null;
    }

    /**
     * labelPrintProduct must be non-null, since its uid and print count are read here into the
     * inherited uid and cnt.
     */
    private ProductLabelJobTemplate(LabelPrintProduct labelPrintProduct, boolean printWhole, boolean discountCodeLabel, SdkLabelPrintingTemplate printingTemplate) {
        this.labelPrintProduct = labelPrintProduct;
        this.uid = labelPrintProduct.getUid();
        cnt = labelPrintProduct.getPrintNum();
        this.printWhole = printWhole;
        this.discountCodeLabel = discountCodeLabel;
        this.printingTemplate = printingTemplate;
    }

    /**
     * 使用指定模板的折扣码标签打印任务；模板为空时沿用默认标签模板。
     */
    public static ProductLabelJobTemplate forDiscountCode(LabelPrintProduct labelPrintProduct, boolean printWhole,
                                                          SdkLabelPrintingTemplate printingTemplate) {
        return new ProductLabelJobTemplate(labelPrintProduct, printWhole, true, printingTemplate);
    }

    /**
     * A null or empty name falls back to the user's company at print time.
     */
    public void setPrintCompany(String printCompany) {
        this.printCompany = printCompany;
    }

    /**
     * Package-private. It is true exactly for discount-code jobs, which alone get the QR
     * normalization step.
     */
    boolean shouldNormalizeDiscountCodeQrTemplate() {
        return discountCodeLabel;
    }

    /**
     * Maps each clothing tag group to the numeric group uid that delWithClothingTag passes to
     * getTagValue.
     */
    public enum ProductTagGroupUidEnum {
        year(10008), sex(10009), season(10005), style(10004), series(10010), texture(10003);
        private int value;

        ProductTagGroupUidEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
