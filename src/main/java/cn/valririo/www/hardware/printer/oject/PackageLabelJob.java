/*
 * Prepares a package label for one product. The constructor first works out the figures: the
 * original-amount text, the special-price total, the unit price, the quantity and the subtotal,
 * applying scale-unit conversion, a modified total and a weighing print price in that order of
 * precedence. It then walks every enabled text of the label mode, replaces each placeholder it
 * finds and writes the result back onto that text. The remaining methods expose the label mode's
 * size, gap, margin and reverse flag and the product's print count to the label printing callback.
 */
package cn.valririo.www.hardware.printer.oject;

import androidx.annotation.NonNull;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.ScaleUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.PackageLabelMode;
import cn.valririo.www.vo.PackageLabelText;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkUser;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;
import label.LabelJobCallback;
import res.StringRes;
import app.checkout.SellingManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Iterator;
import java.util.List;

public class PackageLabelJob extends FatherLabelJob implements LabelJobCallback {
    /**
     * Its texts are rewritten in place by the constructor, so after construction this mode object
     * holds this product's filled values instead of placeholders.
     */
    private final PackageLabelMode labelMode;
    /**
     * Filled on first use and reused, so every text on one label shows the same print date;
     * printTime works the same way.
     */
    private String printDate;
    private String printTime;
    private Product product;

    public PackageLabelJob(PackageLabelMode labelMode, Product product) {
        this.labelMode = labelMode;
        this.product = product;

        String text;
        String text2;
        BigDecimal totalTextWithPlaceHolder;
        BigDecimal formatTextWithPlaceHolder;
        BigDecimal qty;
        String str;
        SdkProduct sdkProduct = product.getSdkProduct();
        boolean isScaleEnabled = FeatureSwitch.isScaleEnabled();
        // Original amount rounded by the configured money mode; used for two of the total
        // placeholders and as the fallback special total.
        text = NumberUtil.formatMoney(SellingManager.roundByMode(AppConfig.moneyRoundMode, product.getOriginalAmount()));
        // A weighing print price supplies the label unit price; otherwise the product's special
        // price is used, which may be null.
        if (product.getWeighingPrintPrice() == null) {
            totalTextWithPlaceHolder = product.getSpecialPrice(true);
        } else {
            totalTextWithPlaceHolder = product.getWeighingPrintPrice().getLabelUnitPrice();
        }
        // Special total is unit price times quantity, rounded, without a currency symbol, e.g.
        // 3.50 x 2 gives 7.00; with no unit price it falls back to the original-amount text.
        if (totalTextWithPlaceHolder != null) {
            text2 = NumberUtil.formatMoneyWithoutCurrency(SellingManager.roundByMode(AppConfig.moneyRoundMode, totalTextWithPlaceHolder.multiply(product.getQty())));
        } else {
            text2 = text;
        }
        // The displayed unit price falls back to the sell price when neither special nor weighing
        // price exists.
        if (totalTextWithPlaceHolder == null) {
            formatTextWithPlaceHolder = sdkProduct.getSellPrice();
        } else {
            formatTextWithPlaceHolder = totalTextWithPlaceHolder;
        }
        qty = product.getQty();
        // Both conversions below apply only to weighed products while the scale feature is on.
        if (isScaleEnabled && sdkProduct.isWeighting()) {
            // A unit price taken from the sell price is converted for display; a special price is
            // converted below with the quantity.
            if (totalTextWithPlaceHolder == null && formatTextWithPlaceHolder != null) {
                formatTextWithPlaceHolder = ScaleUtil.toDisplayQty(sdkProduct.getBaseUnitName(), formatTextWithPlaceHolder);
            }
            // A positive labelUnitType converts the quantity from the base unit into the label
            // unit, and a special price into the price per label unit.
            if (AppConfig.labelUnitType > 0) {
                qty = ScaleUtil.convertQtyBetweenUnits(sdkProduct.getBaseUnitName(), AppConfig.labelUnitName, qty);
                // A zero converted quantity skips the division, which would otherwise throw, and
                // keeps the previous price. Example: price 10 per base unit, quantity 0.5,
                // converted quantity 500 gives 10 x 0.5 / 500 = 0.01 at two decimals.
                if (totalTextWithPlaceHolder != null && qty.signum() != 0) {
                    formatTextWithPlaceHolder = totalTextWithPlaceHolder.multiply(product.getQty()).divide(qty, 2, RoundingMode.HALF_UP);
                }
            }
        }
        // A missing price becomes zero so the multiplication below cannot fail on null.
        if (formatTextWithPlaceHolder == null) {
            formatTextWithPlaceHolder = BigDecimal.ZERO;
        }
        // Subtotal is unit price times the possibly converted quantity, so the example above gives
        // 0.01 x 500 = 5.00.
        BigDecimal formatTextWithPlaceHolder2 = SellingManager.roundByMode(AppConfig.moneyRoundMode, formatTextWithPlaceHolder.multiply(qty));
        // With the scale feature on, a modified total replaces the computed subtotal.
        if (isScaleEnabled && product.getModifiedTotalAmount() != null) {
            formatTextWithPlaceHolder2 = SellingManager.roundByMode(AppConfig.moneyRoundMode, product.getModifiedTotalAmount());
        }
        // A weighing print price overrides the unit price, quantity and subtotal computed above,
        // regardless of scale settings.
        if (product.getWeighingPrintPrice() != null) {
            formatTextWithPlaceHolder = product.getWeighingPrintPrice().getLabelUnitPrice();
            qty = product.getWeighingPrintPrice().getLabelQty();
            formatTextWithPlaceHolder2 = product.getWeighingPrintPrice().getSubtotal();
        }

        String parameter;
        // The loop ends only when the iterator runs out; disabled texts are skipped and left
        // unchanged.
        Iterator<PackageLabelText> it = labelMode.getPackageLabelTexts().iterator();
        while (true) {
            if (!it.hasNext()) {
                return;
            }
            PackageLabelText text3 = it.next();
            if (text3.getEnable()) {
                parameter = text3.getParameter();
                // With the scale feature on, two price-style placeholders are redirected to the
                // one later filled with the special unit price, and four total-style ones to the
                // one filled with the special subtotal, so the plain price and total branches
                // below then find nothing to replace.
                if (isScaleEnabled) {
                    parameter = parameter.replace("#{\u552e\u4ef7}", "#{\u7279\u4ef7}")
                            .replace("#{\u5355\u4ef7}", "#{\u7279\u4ef7}")
                            .replace("#{\u603b\u8ba1}", "#{\u7279\u4ef7\u5c0f\u8ba1}")
                            .replace("#{\u603b\u989d}", "#{\u7279\u4ef7\u5c0f\u8ba1}")
                            .replace("#{\u603b\u4ef7}", "#{\u7279\u4ef7\u5c0f\u8ba1}")
                            .replace("#{\u603b\u552e\u4ef7}", "#{\u7279\u4ef7\u5c0f\u8ba1}");
                }
                // A non-blank extra text on the label wins; otherwise the logged-in user's company
                // is used, and a missing user or empty company removes the placeholder.
                if (parameter.contains("#{\u5e97\u540d}")) {
                    String extText = text3.getExtText();
                    if (StringUtil.isBlank(extText)) {
                        SdkUser sdkUser = AppState.sdkUser;
                        if (sdkUser != null) {
                            str = sdkUser.getCompany();
                        } else {
                            str = "";
                        }
                        if (str != null && !str.equals("")) {
                            parameter = parameter.replace("#{\u5e97\u540d}", str);
                        } else {
                            parameter = parameter.replace("#{\u5e97\u540d}", "");
                        }
                    } else {
                        parameter = parameter.replace("#{\u5e97\u540d}", extText);
                    }
                    // Each replacement is saved on the text right away, while later checks keep
                    // working on the local string.
                    text3.setParameter(parameter);
                }
                if (parameter.contains("#{\u54c1\u540d}")) {
                    parameter = parameter.replace("#{\u54c1\u540d}", sdkProduct.getName() == null ? "" : sdkProduct.getName());
                    text3.setParameter(parameter);
                }
                // Filled with the currency symbol and the sell price; reached only when the scale
                // feature is off.
                if (parameter.contains("#{\u5355\u4ef7}")) {
                    parameter = parameter.replace("#{\u5355\u4ef7}", CurrencyConfig.symbol + NumberUtil.formatMoney(sdkProduct.getSellPrice()));
                    text3.setParameter(parameter);
                }
                // This placeholder and the next both take the original-amount text.
                if (parameter.contains("#{\u603b\u989d}")) {
                    parameter = parameter.replace("#{\u603b\u989d}", text);
                    text3.setParameter(parameter);
                }
                if (parameter.contains("#{\u603b\u4ef7}")) {
                    parameter = parameter.replace("#{\u603b\u4ef7}", text);
                    text3.setParameter(parameter);
                }
                if (parameter.contains("#{\u603b\u8ba1}")) {
                    parameter = parameter.replace("#{\u603b\u8ba1}", text2);
                    text3.setParameter(parameter);
                }
                // Both special placeholders use the figures settled above, including any weighing
                // print price override.
                if (parameter.contains("#{\u7279\u4ef7\u5c0f\u8ba1}")) {
                    parameter = parameter.replace("#{\u7279\u4ef7\u5c0f\u8ba1}", NumberUtil.formatMoney(formatTextWithPlaceHolder2));
                    text3.setParameter(parameter);
                }
                if (parameter.contains("#{\u7279\u4ef7}")) {
                    parameter = parameter.replace("#{\u7279\u4ef7}", CurrencyConfig.symbol + NumberUtil.formatMoney(formatTextWithPlaceHolder));
                    text3.setParameter(parameter);
                }
                if (parameter.contains("#{\u89c4\u683c}")) {
                    parameter = parameter.replace("#{\u89c4\u683c}", sdkProduct.getAttribute6() == null ? "" : sdkProduct.getAttribute6());
                    text3.setParameter(parameter);
                }
                // Unit name comes from the base unit's sync unit, else a count word for counting
                // products, else empty; the label unit name and then the weighing print price's
                // unit name override it for weighed products.
                SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
                if (baseUnit == null || baseUnit.getSyncProductUnit() == null) {
                    str = sdkProduct.isCounting() ? getResourceString(StringRes.cnt_item) : "";
                } else {
                    str = baseUnit.getSyncProductUnit().getName();
                }
                if (isScaleEnabled && sdkProduct.isWeighting() && AppConfig.labelUnitType > 0) {
                    str = AppConfig.labelUnitName;
                }
                if (product.getWeighingPrintPrice() != null && sdkProduct.isWeighting()) {
                    str = product.getWeighingPrintPrice().getLabelUnitName();
                }
                if (parameter.contains("#{\u5355\u4f4d}")) {
                    parameter = parameter.replace("#{\u5355\u4f4d}", str);
                    text3.setParameter(parameter);
                }
                if (parameter.contains("#{\u591a\u7ea7\u4f1a\u5458\u4ef7(\u542b\u5c0f\u8ba1)}")) {
                    // The whole string goes to CustomerPriceText rather than a single placeholder
                    // replacement, with the product's unconverted quantity.
                    parameter = CustomerPriceText.replaceMultiLevelMemberPrice(this, parameter, product.getSdkProduct(), product.getQty());
                    text3.setParameter(parameter);
                }
                if (parameter.contains("#{\u591a\u7ea7\u4f1a\u5458\u4ef7}")) {
                    parameter = parameter.replace("#{\u591a\u7ea7\u4f1a\u5458\u4ef7}", CustomerPriceText.buildCustomerPriceText(product, product.getQty(), str, false));
                    text3.setParameter(parameter);
                }
                if (parameter.contains("#{\u7535\u5b50\u79e4\u6761\u7801}")) {
                    StringBuilder sb2 = new StringBuilder(32);
                    // A configured scale barcode format builds a tagged barcode from the product;
                    // without one the plain barcode is wrapped in SCALE$$ markers.
                    if (StringUtil.isNotBlank(AppConfig.scaleBarcodeFormat)) {
                        sb2.append(ScaleUtil.wrapScaleTag(ScaleUtil.buildScaleBarcode(product, AppConfig.scaleBarcodeFormat)));
                    } else {
                        sb2.append("SCALE$$").append(sdkProduct.getBarcode()).append("$$SCALE");
                    }
                    parameter = parameter.replace("#{\u7535\u5b50\u79e4\u6761\u7801}", sb2);
                    text3.setParameter(parameter);
                }
                if (parameter.contains("#{\u5546\u54c1\u6761\u7801}")) {
                    // String.replace throws on a null replacement, so the barcode must be non-null
                    // when this placeholder is present.
                    parameter = parameter.replace("#{\u5546\u54c1\u6761\u7801}", sdkProduct.getBarcode());
                    text3.setParameter(parameter);
                }
                if (parameter.contains("#{\u751f\u4ea7\u65e5\u671f}")) {
                    String productionDate = "";
                    // A blank production date prints as empty.
                    if (!StringUtil.isBlank(sdkProduct.getProductionDate())) {
                        productionDate = sdkProduct.getProductionDate();
                    }
                    parameter = parameter.replace("#{\u751f\u4ea7\u65e5\u671f}", productionDate);
                    text3.setParameter(parameter);
                }
                if (parameter.contains("#{\u6253\u5370\u65e5\u671f}")) {
                    if (this.printDate == null) {
                        this.printDate = DateUtil.getToday();
                    }
                    parameter = parameter.replace("#{\u6253\u5370\u65e5\u671f}", this.printDate);
                    text3.setParameter(parameter);
                }
                if (parameter.contains("#{\u6253\u5370\u65f6\u95f4}")) {
                    if (this.printTime == null) {
                        this.printTime = DateUtil.getTimeStr();
                    }
                    parameter = parameter.replace("#{\u6253\u5370\u65f6\u95f4}", this.printTime);
                    text3.setParameter(parameter);
                }
                if (parameter.contains("#{\u4fdd\u8d28\u671f}")) {
                    // Zero or negative shelf life prints as "--"; otherwise the number is followed
                    // by a fixed suffix, e.g. 30 gives "30" plus that suffix.
                    if (sdkProduct.getShelfLife() <= 0) {
                        str = "--";
                    } else {
                        str = sdkProduct.getShelfLife() + "\u5929";
                    }
                    parameter = parameter.replace("#{\u4fdd\u8d28\u671f}", str);
                    text3.setParameter(parameter);
                }
                // The four custom placeholders map to attributes 1 to 4, blank when unset.
                if (parameter.contains("#{\u81ea\u5b9a\u4e491}")) {
                    parameter = parameter.replace("#{\u81ea\u5b9a\u4e491}", sdkProduct.getRealAttributeOrBlank(1));
                    text3.setParameter(parameter);
                }
                if (parameter.contains("#{\u81ea\u5b9a\u4e492}")) {
                    parameter = parameter.replace("#{\u81ea\u5b9a\u4e492}", sdkProduct.getRealAttributeOrBlank(2));
                    text3.setParameter(parameter);
                }
                if (parameter.contains("#{\u81ea\u5b9a\u4e493}")) {
                    parameter = parameter.replace("#{\u81ea\u5b9a\u4e493}", sdkProduct.getRealAttributeOrBlank(3));
                    text3.setParameter(parameter);
                }
                if (parameter.contains("#{\u81ea\u5b9a\u4e494}")) {
                    parameter = parameter.replace("#{\u81ea\u5b9a\u4e494}", sdkProduct.getRealAttributeOrBlank(4));
                    text3.setParameter(parameter);
                }
                // The weight placeholder is handled last; texts without it move straight on to the
                // next text.
                if (!parameter.contains("#{\u91cd\u91cf}")) {
                    continue;
                }
                // Weighed products on a scale show the possibly converted quantity; all others use
                // TextUtil's product quantity format.
                if (isScaleEnabled && sdkProduct.isWeighting()) {
                    text3.setParameter(parameter.replace("#{\u91cd\u91cf}", NumberUtil.formatQty(qty)));
                } else {
                    text3.setParameter(parameter.replace("#{\u91cd\u91cf}", TextUtil.formatQty(product)));
                }
            }
        }
    }

    @Override
    public boolean isCountingProduct() {
        // A null product counts as not a counting product.
        return product != null && product.getSdkProduct().isCounting();
    }

    @NonNull
    @Override
    public PackageLabelMode getLabelMode() {
        return labelMode;
    }

    @Override
    public int getLabelGap() {
        return labelMode.getGap();
    }

    @Override
    public int getLabelHeight() {
        return labelMode.getHeight();
    }

    @Override
    public int getLabelMargin() {
        return labelMode.getMargin();
    }

    @Override
    public int getLabelWidth() {
        return labelMode.getWidth();
    }

    @Override
    public int getPrintCnt() {
        return product.getPrintCnt();
    }

    @Override
    public boolean getReversePrint() {
        return this.labelMode.getReverse();
    }

    @Override
    public boolean skipWhenNullOrEmpty() {
        return false;
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        // No string lines are produced; the filled texts are reached through getLabelMode.
        return null;
    }

}
