/*
 * Weighing-scale helpers for a point-of-sale app. They decode scale barcodes into sale lines,
 * build scale barcodes back from sale lines, and convert and format weights between units. Every
 * unit conversion goes through getUnitGramFactor or getDefaultUnitGram, which turn a unit name, or
 * the configured AppConfig.unitType and unitSubtype, into a rate string; the conversion methods
 * then multiply or divide by that rate and one of the NumberUtil2 ratios. A barcode format is a
 * pattern string such as "FFWWWWWNNNNNEEEEEC", and buildProductFromBarcode and buildScaleBarcode
 * both switch on it. Settings are read from the static AppConfig and AppState fields at each call,
 * so results follow any change to them.
 */
package cn.valririo.www.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import app.checkout.SellingManager;
import app.belrero.BelreRoParser;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ScaleBarcodeSearchResult;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import logging.AppLog;
import res.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScaleUtil {

    /**
     * Tolerance used by buildProductFromBarcode: a barcode amount within 0.1 of price times
     * quantity counts as undiscounted.
     */
    public static final BigDecimal POINT_ONE = new BigDecimal("0.1");

    /**
     * 将重量显示到 TextView，整数部分小于10时先显示一个前导0
     */
    public static void appendWeightToView(BigDecimal weight, TextView tv, @ColorInt int startColor, @ColorInt int endColor) {
        // Rounds half-up to three decimals first, so 5.5 becomes 5.500 and the plain-string branch
        // always shows three decimal places.
        weight = weight.setScale(3, BigDecimal.ROUND_HALF_UP);

        // The leading "0" is the only setText call, so for weights of 10 or more nothing resets
        // the view and the number is appended after whatever text it already holds. Example: 5.5
        // shows "0" in startColor, then "5.500" in endColor, reading "05.500".
        if (weight.intValue() < 10) {
            SpannableString zeroText = new SpannableString("0");
            zeroText.setSpan(new ForegroundColorSpan(startColor), 0, zeroText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(zeroText);
        }

        String amountStr = weight.toPlainString();
        // For unitCode 26 the digits come from NumberUtil2.formatNumber rather than the plain
        // three-decimal string.
        if (AppConfig.unitCode == 26) {
            amountStr = NumberUtil2.formatNumber(weight);
        }
        SpannableString numberText = new SpannableString(amountStr);
        numberText.setSpan(new ForegroundColorSpan(endColor), 0, numberText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv.append(numberText);
    }

    /**
     * Returns null when the code is acceptable or the input is null, and otherwise a localized
     * error message, so callers test the result for null.
     */
    public static String checkPluCode(String pluCode) {
        if (pluCode == null) {
            return null;
        }

        String error = "";

        // Only the length is checked, not the characters: 5 when AppConfig.isFiveDigitPlu() holds,
        // 7 otherwise, so "12345" passes in the first mode and yields plu_code_error in the
        // second.
        if (AppConfig.isFiveDigitPlu()) {
            if (pluCode.length() != 5) {
                error = ManagerApp.getInstance().getResources().getString(R.string.weight_plu_code_error);
                return error;
            }
        } else {
            if (pluCode.length() != 7) {
                error = ManagerApp.getInstance().getResources().getString(R.string.plu_code_error);
                return error;
            }
        }

        return null;
    }

    /**
     * Computes the EAN-13 check digit from the first 12 characters, which must exist and be ASCII
     * digits; even indexes weigh 1, odd indexes 3. Example: "400638133393" gives 4+0+3+1+3+9 = 20
     * plus (0+6+8+3+3+3)×3 = 69, total 89, mod 9, check digit 1.
     */
    public static int calcEan13Check(String barcode) {
        int[] p = new int[12];
        for (int i = 0; i < p.length; i++) {
            p[i] = barcode.charAt(i) - 48;
        }

        int total = p[0] + p[2] + p[4] + p[6] + p[8] + p[10] + (p[1] + p[3] + p[5] + p[7] + p[9] + p[11]) * 3;
        int mod = total % 10;
        // A total already divisible by 10 gives 0 rather than 10, keeping the result a single
        // digit.
        int checkNum = mod == 0 ? 0 : 10 - mod;

        AppLog.i("jcs---->ENA13CheckNum 12位原始 = " + barcode);
        AppLog.i("jcs---->ENA13CheckNum = " + checkNum);
        return checkNum;
    }

    /**
     * Weighs characters at even indexes by 3 and odd indexes by 1 across the whole builder,
     * whatever its length. Example: "1234567" gives (1+3+5+7)×3 = 48 plus 2+4+6 = 12, total 60,
     * check digit 0.
     */
    public static int calcCheckDigit(StringBuilder barcode) {
        int basicSum = 0;
        int oddSum = 0;

        for (int i = 0; i < barcode.length(); i++) {
            if (i % 2 == 0) {
                basicSum += barcode.charAt(i) - 48;
            } else {
                oddSum += barcode.charAt(i) - 48;
            }
        }

        // The outer % 10 turns the 10 that a total ending in 0 would give into 0.
        return (10 - (basicSum * 3 + oddSum) % 10) % 10;
    }

    /**
     * 计算条码(FFWWWWWNNNNNC  FFWWWWWEEEEEC ...)商品重量
     *
     * @param product   DB普通商品
     * @param barcodeAR 条码解析结果
     * @return null表示出错
     */
    public static Product buildProductFromBarcode(ScaleBarcodeSearchResult barcodeAR, SdkProduct product) {
        // Turns a parsed scale barcode into a sale line: the quantity is first normalized by
        // product kind and unit settings, then the barcode format decides whether quantity, amount
        // or price drives the line. Returns null when the format is unknown or the values it needs
        // are missing or invalid.
        BigDecimal amount = barcodeAR.getScaleBarcodeAmount();
        BigDecimal qty = barcodeAR.getScaleBarcodeQty();
        String type = barcodeAR.getScaleBarcodeType();
        BigDecimal price;

        // A barcode with neither amount nor quantity becomes a plain line of one unit, skipping
        // format handling and the scale flags set at the end.
        if (amount == null && qty == null) {
            return new Product(product, BigDecimal.ONE);
        }

        if (qty != null) {
            // Counting products under piece format "01000" divide a quantity above
            // NumberUtil2.RATIO_0 by it; otherwise the quantity is multiplied by RATIO_0, and that
            // product is kept only when it stays below RATIO_0.
            if (product.isCounting()) {
                if (AppConfig.pieceFormat != null
                        && StringUtil.hasText(AppConfig.pieceFormat.getPieceFormat())
                        && "01000".equalsIgnoreCase(AppConfig.pieceFormat.getPieceFormat())
                ) {
                    if (qty.compareTo(NumberUtil2.RATIO_0) > 0) {
                        qty = qty.divide(NumberUtil2.RATIO_0);
                    }
                } else {
                    BigDecimal qty1000 = qty.multiply(NumberUtil2.RATIO_0);
                    if (qty1000.compareTo(NumberUtil2.RATIO_0) < 0) {
                        qty = qty1000;
                    }
                }
            } else {
                // Weighed products are converted only with weight units enabled, using the base
                // unit's synced name, or null, which falls back to the default unit rate.
                if (AppConfig.weightUnitEnabled) {
                    String unitName = null;
                    SdkProductUnit defaultUnit = product.getBaseUnit();
                    if (defaultUnit != null && defaultUnit.getSyncProductUnit() != null && StringUtil.hasText(defaultUnit.getSyncProductUnit().getName())) {
                        unitName = defaultUnit.getSyncProductUnit().getName();
                    }

                    // The raw code is parsed again: a successful weight result converts with
                    // RATIO_0 as ratio, a not-discount result with AppConfig.baseUnitRatio, and
                    // any other result leaves the quantity as read.
                    BelreRoParser.BelreRoResult qrResult = BelreRoParser.parse(barcodeAR.getCode());
                    if (qrResult.getResultCode() == BelreRoParser.ResultCode.SUCCESS &&
                            qrResult.getUnitType() == BelreRoParser.DiscountType2.WEIGHT) {
                        qty = convertWeightQty(unitName, qty, NumberUtil2.RATIO_0);
                    } else if (qrResult.getResultCode() == BelreRoParser.ResultCode.NOT_DISCOUNT_QR) {
                        qty = convertWithDefaultRatio(unitName, qty);
                    }
                }
            }

        }

        // A barcode without its own type uses the configured default format.
        if (type == null) {
            type = AppConfig.defaultScaleType;
        }

        Product data;
        switch (type) {
            case "FFWWWWWNNN.NNEEEE.EC":
            case "FFWWWWWNNNNNEEEEEC":
            case "FFWWWWWEEEE.ENNNNNC":
            case "FFWWWWWEEEEENNNNNC":
                // Formats carrying both quantity and amount: the line takes the barcode quantity
                // at the product price, and a gap over POINT_ONE becomes a percentage manual
                // discount. Example: price 10, quantity 2, amount 18: the gap 2 exceeds 0.1, so 18
                // / 20 = 0.9 at ten decimals (mode 4 is half-up), times 100 gives 90.
                price = product.getSellPrice();
                // A zero or negative price is rejected here, which also keeps the divisions below
                // from dividing by zero.
                if (price.compareTo(BigDecimal.ZERO) <= 0) {
                    return null;
                }

                data = new Product(product, qty);
                if (amount.subtract(product.getSellPrice().multiply(qty)).abs().compareTo(POINT_ONE) > 0) {
                    data.setManualDiscount(amount.divide(product.getSellPrice().multiply(qty), 10, 4).multiply(new BigDecimal(100)));
                }

                break;
            // Quantity-only format: the quantity is used as is at the product's own price.
            case "FFWWWWWNNNNNC":
                data = new Product(product, qty);
                break;
            // Amount-only formats derive the quantity as amount divided by price at five decimals,
            // half-up.
            case "FFWWWWWEEEE.EC":
            case "FFWWWWWEEEEEC.TW":
            case "FFWWWWWEEEEEC":
                price = product.getSellPrice();
                if (price.compareTo(BigDecimal.ZERO) <= 0) {
                    return null;
                }

                // Counting products must come out whole and non-negative: amount 30 at price 10
                // gives 3.00000 and passes, while amount 25 gives 2.50000 and returns null.
                if (product.isCounting()) {
                    BigDecimal leftAmount = amount.divide(price, 5, 4);
                    if (leftAmount.intValue() != leftAmount.doubleValue() || leftAmount.compareTo(BigDecimal.ZERO) < 0) {
                        return null;
                    }
                }

                data = new Product(product, amount.divide(price, 5, 4));
                break;
            case "FFWWWWWNNNNNPPPPPC":
                // The barcode price replaces the sell price on the passed SdkProduct itself, so
                // the change is visible to every holder of that object.
                BigDecimal pluPrice = barcodeAR.getScaleBarcodePrice();
                if (pluPrice == null) {
                    return null;
                }

                product.setSellPrice(pluPrice);
                data = new Product(product, qty);

                break;
            default:
                data = null;
                break;
        }

        if (data == null) {
            return null;
        }

        // Every line reaching here is flagged as scale-weighed, keeps the raw code, and is
        // excluded from merging and splitting.
        data.setScaleWeighing(true);
        data.setScaleBarCode(barcodeAR.getCode());
        data.setDisableMergeAndSplit(1);

        return data;
    }

    /**
     * default    公斤
     * 1:斤
     * 2:磅
     * 3:司马斤
     * 4:两
     * 5:安士
     */
    public static String getScaleUnitText(int value) {
        // Values 1 to 5 get their own unit strings; 0, negatives and any other value fall to the
        // kilogram text through default.
        switch (value) {
            default:
                return ManagerApp.getInstance().getString(R.string.text_scale_unit_kg);
            case 1:
                return ManagerApp.getInstance().getString(R.string.text_scale_unit_jin);
            case 2:
                return ManagerApp.getInstance().getString(R.string.text_scale_unit_pound);
            case 3:
                return ManagerApp.getInstance().getString(R.string.text_scale_unit_smj);
            case 4:
                return ManagerApp.getInstance().getString(R.string.text_scale_unit_liang);
            case 5:
                return ManagerApp.getInstance().getString(R.string.text_scale_unit_anshi);
        }
    }

    /**
     * default    公斤
     * 0:公斤
     * 1:斤
     * 2:磅
     * 3:司马斤
     * 4:兩
     * 5:安士
     */
    public static String getScaleUnitNewText(int value) {
        // Same mapping as getScaleUnitText but with the _new resource strings; getCurrentUnitName
        // relies on this one.
        switch (value) {
            default:
                return ManagerApp.getInstance().getString(R.string.text_scale_unit_kg_new);
            case 1:
                return ManagerApp.getInstance().getString(R.string.text_scale_unit_jin_new);
            case 2:
                return ManagerApp.getInstance().getString(R.string.text_scale_unit_pound_new);
            case 3:
                return ManagerApp.getInstance().getString(R.string.text_scale_unit_smj_new);
            case 4:
                return ManagerApp.getInstance().getString(R.string.text_scale_unit_liang_new);
            case 5:
                return ManagerApp.getInstance().getString(R.string.text_scale_unit_anshi_new);
        }
    }

    public static String getUnitLabel(Integer unitSubtype) {
        // Only null and 1 yield "kg"; 0, 2 and any other subtype yield "斤".
        return unitSubtype == null || unitSubtype == 1 ? "kg" : "斤";
    }

    public static BigDecimal toDisplayQty(String baseUnitName, BigDecimal qty) {
        // The ratio is what one base unit converts to through convertDisplayQty with the
        // weightUnitIndex-based subtype. With weightUnitIndex 0 the subtype is -1, no ratio branch
        // runs, and outside the uepay vendor the ratio stays 1, so qty keeps its value.
        BigDecimal ratio = convertDisplayQty(baseUnitName, BigDecimal.ONE, true);
        return qty.multiply(ratio);
    }

    /** The price per displayed unit: the base unit's price over the displayed units one base unit makes (see toDisplayQty). */
    public static BigDecimal toDisplayPrice(String baseUnitName, BigDecimal price) {
        BigDecimal ratio = convertDisplayQty(baseUnitName, BigDecimal.ONE, true);
        // A null price or a zero ratio returns the price untouched, avoiding a division by zero;
        // otherwise the result is rounded half-up to AppConfig.priceScale decimals.
        if (price == null || ratio.signum() == 0) {
            return price;
        }
        return price.divide(ratio, AppConfig.priceScale, RoundingMode.HALF_UP);
    }

    /** The quantity as formatWeightText writes it, followed by its unit. */
    public static String formatQtyWithUnit(String unitName, BigDecimal qty) {
        // A null unit adds no suffix, while formatWeightText still formats the number by its
        // default rule.
        return formatWeightText(unitName, qty) + (unitName == null ? "" : unitName);
    }

    /**
     * Builds the barcode a scale would print for a sale line in the given format: a
     * seven-character item field, then five-character quantity, amount or price fields in the
     * order the format spells, then a check digit. An empty format or the localized "none" label
     * returns the product barcode unchanged, or "" when it has none.
     */
    public static String buildScaleBarcode(Product product, String lastScalePackageType) {
        StringBuilder cur = new StringBuilder(18);
        String productBarcode = product.getSdkProduct().getBarcode();
        if (productBarcode == null) {
            productBarcode = "";
        }
        String nullStr = ManagerApp.getInstance().getString(R.string.null_str);

        if (StringUtil.hasText(lastScalePackageType) && !nullStr.equals(lastScalePackageType)) {
            // The item field is seven characters: "123" is left-padded to "0000123", and
            // "ABC1234567" keeps its last seven, "1234567".
            if (productBarcode.length() == 7) {
                cur.append(productBarcode);
            } else {
                if (productBarcode.length() < 7) {
                    for (int i = 0; i < 7 - productBarcode.length(); i++) {
                        cur.append('0');
                    }
                    cur.append(productBarcode);
                } else {
                    cur.append(productBarcode.substring(productBarcode.length() - 7));
                }
            }

            // The configured prefix overwrites the first two characters; a prefix of another
            // length changes the field length by the difference and shifts every later field.
            if (StringUtil.hasText(AppConfig.barcodePrefix)) {
                cur.replace(0, 2, AppConfig.barcodePrefix);
            }

            // Amount multiplier: AMOUNT_FACTOR unless the current format's amountAccuracy is 1,
            // which uses ONE.
            BigDecimal price = NumberUtil2.AMOUNT_FACTOR;
            if (AppConfig.scaleBarcodeConfig != null) {
                Short amountAccuracy = AppConfig.scaleBarcodeConfig.getCurrentBarcodeDataFormat().getAmountAccuracy();
                if (amountAccuracy == 1) {
                    price = NumberUtil2.ONE;
                }
            }

            // Quantity multiplier: RATIO_0 by default, ONE for weightAccuracy 1, AMOUNT_FACTOR for
            // 2; counting products go back to RATIO_0 whatever the accuracy, but all of this
            // happens only when scaleBarcodeConfig exists.
            BigDecimal curQty = NumberUtil2.RATIO_0;
            if (AppConfig.scaleBarcodeConfig != null) {
                Short weightAccuracy = AppConfig.scaleBarcodeConfig.getCurrentBarcodeDataFormat().getWeightAccuracy();
                if (weightAccuracy == 1) {
                    curQty = NumberUtil2.ONE;
                } else if (AppConfig.scaleBarcodeConfig.getCurrentBarcodeDataFormat().getWeightAccuracy() == 2) {
                    curQty = NumberUtil2.AMOUNT_FACTOR;
                }

                if (product.getSdkProduct().isCounting()) {
                    curQty = NumberUtil2.RATIO_0;
                }
            }

            BigDecimal curAmount;
            // Only formats whose pattern has an amount field "E" compute the amount; the others
            // carry zero, which no branch below writes.
            if (lastScalePackageType.contains("E")) {
                curAmount = getBarcodeAmount(product, lastScalePackageType);
            } else {
                curAmount = BigDecimal.ZERO;
            }
            if ("FFWWWWWEEEEEC".equals(lastScalePackageType)) {
                // The "EEEE.E" variants multiply by ONE and the ".TW" variant uses the amount as
                // is, so these three ignore amountAccuracy.
                appendPadded5(curAmount.multiply(price), cur);
            } else if ("FFWWWWWEEEE.EC".equals(lastScalePackageType)) {
                appendPadded5(curAmount.multiply(NumberUtil2.ONE), cur);
            } else if ("FFWWWWWEEEEEC.TW".equals(lastScalePackageType)) {
                appendPadded5(curAmount, cur);
            } else if ("FFWWWWWNNNNNC".equals(lastScalePackageType)) {
                appendPadded5(getProductQty(product, curQty), cur);
            } else if ("FFWWWWWNNNNNEEEEEC".equals(lastScalePackageType)) {
                appendPadded5(getProductQty(product, curQty), cur);
                appendPadded5(curAmount.multiply(price), cur);
            } else if ("FFWWWWWEEEEENNNNNC".equals(lastScalePackageType)) {
                appendPadded5(curAmount.multiply(price), cur);
                appendPadded5(getProductQty(product, curQty), cur);
            } else if ("FFWWWWWEEEE.ENNNNNC".equals(lastScalePackageType)) {
                appendPadded5(curAmount.multiply(NumberUtil2.ONE), cur);
                // This format scales quantity by RATIO_0 directly, ignoring the weightAccuracy
                // choice above.
                appendPadded5(getProductQty(product, NumberUtil2.RATIO_0), cur);
            } else if ("FFWWWWWNNNNNPPPPPC".equals(lastScalePackageType)) {
                appendPadded5(getProductQty(product, curQty), cur);
                // The price field is the sell price times AMOUNT_FACTOR, independent of
                // amountAccuracy.
                appendPadded5(product.getSdkProduct().getSellPrice().multiply(NumberUtil2.AMOUNT_FACTOR), cur);
            } else if ("FFWWWWWNNN.NNEEEE.EC".equals(lastScalePackageType)) {
                // Counting products write a five-character piece count from truncateQty; weighed
                // products write the quantity in the base unit cut to two decimals with the dot
                // removed, e.g. 1.234 becomes "00123". The amount follows, cut to one decimal,
                // e.g. 12.34 becomes "00123".
                BigDecimal qtyInput;
                if (product.getSdkProduct().isCounting()) {
                    BigDecimal qty = product.getQty();
                    qty = truncateQty(qty, NumberUtil2.RATIO_0);
                    qtyInput = qty;
                } else {
                    BigDecimal qty = product.getQty();
                    BigDecimal baseQty = toBaseQty(product.getProductUnitName(), qty);
                    appendScaled(baseQty, 2, RoundingMode.DOWN, cur);
                    qtyInput = null;
                }

                if (qtyInput != null) {
                    appendPadded5(qtyInput, cur);
                }
                appendScaled(curAmount, 1, RoundingMode.DOWN, cur);
            }

            String curStr = cur.toString();
            // A 12-character body, such as the item field plus one five-character field, gets the
            // EAN-13 digit for 13 in all; longer bodies, such as 17 from two fields, use
            // calcCheckDigit for 18. appendPadded5 never shortens, so a field value over five
            // digits changes the length and therefore which routine runs.
            if (curStr.length() == 12) {
                // 前12位计算 EAN-13 校验码
                cur.append(calcEan13Check(curStr));
            } else {
                cur.append(calcCheckDigit(cur));
            }
        } else {
            cur.append(productBarcode);
        }

        return cur.toString();
    }

    /**
     * Fixes the scale with the given rounding, drops the decimal point and fits the digits into
     * exactly five characters through padToFiveDigits.
     */
    private static void appendScaled(BigDecimal value, int scale, RoundingMode roundingMode, StringBuilder target) {
        String text = value.setScale(scale, roundingMode).toPlainString().replace(".", "");
        target.append(padToFiveDigits(text));
    }

    /**
     * Shorter text gets leading zeros ("123" to "00123"); longer text keeps its last five
     * characters ("1234567" to "34567").
     */
    private static String padToFiveDigits(String raw) {
        if (raw.length() < 5) {
            StringBuffer pad = new StringBuffer();
            for (int i = 0; i < 5 - raw.length(); i++) {
                pad.append('0');
            }
            return pad.append(raw).toString();
        }
        return raw.substring(raw.length() - 5);
    }

    /**
     * Left-pads the formatted value to five characters but, unlike padToFiveDigits, appends longer
     * text whole.
     */
    private static void appendPadded5(BigDecimal value, StringBuilder target) {
        String text = NumberUtil2.formatStock(value, "0", 0);
        if (text.length() < 5) {
            for (int i = 0; i < 5 - text.length(); i++) {
                target.append('0');
            }
        }
        target.append(text);
    }

    /**
     * Picks the sale amount for a weighed line: a weighing print price wins outright; otherwise
     * the rounded original amount, which DeviceConfig mode replaces with the rounded modified
     * total or, failing that, with special price times quantity when a special price exists.
     */
    public static BigDecimal getWeighingAmount(Product product) {
        if (product.getWeighingPrintPrice() != null) {
            return product.getWeighingPrintPrice().getSubtotal();
        }

        BigDecimal amount = SellingManager.roundByMode(AppConfig.roundMode, product.getOriginalAmount());
        if (DeviceConfig.isEnabled()) {
            // get adjusted total price
            if (product.getModifiedTotalAmount() != null) {
                amount = SellingManager.roundByMode(AppConfig.roundMode, product.getModifiedTotalAmount());
            } else {
                BigDecimal itemPrice = product.getSpecialPrice(true);
                if (itemPrice != null) {
                    BigDecimal currentBarcodeAmount;
                    BigDecimal currentQty = product.getQty();
                    SdkProduct sdkProduct = product.getSdkProduct();
                    // For weighed products with weightUnitIndex above 0, the quantity is converted
                    // from the product's base unit to AppConfig.baseUnitName before pricing, so
                    // price and quantity share a unit.
                    if (sdkProduct.isWeighting() && AppConfig.weightUnitIndex > 0) {
                        currentQty = convertQtyBetweenUnits(sdkProduct.getBaseUnitName(), AppConfig.baseUnitName, currentQty);
                    }
                    currentBarcodeAmount = itemPrice.multiply(currentQty);
                    amount = SellingManager.roundByMode(AppConfig.roundMode, currentBarcodeAmount);
                }
            }
        }

        return amount;
    }

    /**
     * The three amount-only formats take the original amount, or in DeviceConfig mode the modified
     * total, rounded by the configured mode; they skip the print price and special price that
     * getWeighingAmount consults, which every other format delegates to.
     */
    public static BigDecimal getBarcodeAmount(Product product, String lastScalePackageType) {
        BigDecimal amount;

        if ("FFWWWWWEEEEEC".equals(lastScalePackageType)
                || "FFWWWWWEEEE.EC".equals(lastScalePackageType)
                || "FFWWWWWEEEEEC.TW".equals(lastScalePackageType)
        ) {
            amount = product.getOriginalAmount();
            if (DeviceConfig.isEnabled()) {
                // get adjusted total price
                if (product.getModifiedTotalAmount() != null) {
                    amount = product.getModifiedTotalAmount();
                }
            }

            return SellingManager.roundByMode(AppConfig.roundMode, amount);
        }

        return getWeighingAmount(product);
    }

    /**
     * Converts the line quantity to the base unit first. Weighed lines and lines without an
     * SdkProduct return it times the multiplier; counting lines go through truncateQty, where the
     * multiplier applies only under the "01000" piece format.
     */
    public static BigDecimal getProductQty(Product product, BigDecimal curQty) {
        BigDecimal baseQty = toBaseQty(product.getProductUnitName(), product.getQty());
        if (product.getSdkProduct() == null || !product.getSdkProduct().isCounting()) {
            return baseQty.multiply(curQty);
        }

        return truncateQty(baseQty, curQty);
    }

    /**
     * Picks the ratio by AppConfig.unitSubtype, unlike toDisplayQty, which picks it by
     * weightUnitIndex.
     */
    public static BigDecimal convertQtyForUnit(String unitName, BigDecimal qty) {
        return convertDisplayQty(unitName, qty, false);
    }

    /**
     * Computes quantity × ratio / target rate at three decimals, taking RATIO_0, RATIO_1 or
     * RATIO_2 for subtype 0, 1 or 2; any other subtype, or a missing rate, leaves the quantity as
     * is. The uepay vendor rounds down and then applies roundUnitAmount even when no rate was
     * found; others round half-up.
     */
    public static BigDecimal convertDisplayQty(String targetUnitName, BigDecimal quantity, boolean roundToThreeDecimals) {
        String targetUnitRate = null;

        if (!TextUtils.isEmpty(targetUnitName)) {
            targetUnitRate = ScaleUtil.getUnitGramFactor(targetUnitName);
        } else {
            targetUnitRate = getDefaultUnitGram();
        }

        if (!TextUtils.isEmpty(targetUnitRate)) {
            int roundMode = AppConfig.vendor.equals("uepay") ? BigDecimal.ROUND_DOWN : BigDecimal.ROUND_HALF_UP;
            // true 时按 weightUnitIndex 取单位，否则按 unitSubtype
            int unitSubtype = roundToThreeDecimals ? (AppConfig.weightUnitIndex > 0 ? AppConfig.weightUnitIndex - 1 : -1) : AppConfig.unitSubtype;

            if (unitSubtype == 0) {
                quantity = quantity.multiply(NumberUtil2.RATIO_0).divide(new BigDecimal(targetUnitRate), 3, roundMode);
            } else if (unitSubtype == 1) {
                quantity = quantity.multiply(NumberUtil2.RATIO_1).divide(new BigDecimal(targetUnitRate), 3, roundMode);
            } else if (unitSubtype == 2) {
                quantity = quantity.multiply(NumberUtil2.RATIO_2).divide(new BigDecimal(targetUnitRate), 3, roundMode);
            }
        }

        if (AppConfig.vendor.equals("uepay")) {
            quantity = ScaleUtil.roundUnitAmount(targetUnitName, quantity);
        }
        return quantity;
    }

    /**
     * 按单位格式化重量文本：司马斤、磅的小数部分换算为 1/16 单位显示，两保留一位小数
     */
    public static String formatWeightText(String unitName, BigDecimal weight) {
        // The 司马斤 and 磅 branches print the integer part, a dot, then the fraction in sixteenths
        // with its own decimals: 2.5 司马斤 gives 0.5 × 16 = 8.0, printed "2.8.0", and 1.25 磅 gives
        // 4.00, printed "1.4.00". 两 is cut to one decimal (3.47 to 3.4) and then, like any other
        // or missing unit, formatted by NumberUtil2.formatNumber.
        if (StringUtil.hasText(unitName)) {

            StringBuffer sb = new StringBuffer(16);
            if (unitName.equals("司马斤") || unitName.equals("司馬斤")) {
                // 截断保留一位
                BigDecimal fraction = weight.subtract(new BigDecimal(weight.intValue())).multiply(new BigDecimal(16)).setScale(1, RoundingMode.DOWN);
                return sb.append(weight.intValue()).append('.').append(fraction).toString();
            } else if (unitName.equals("磅")) {
                // 截断保留2位
                BigDecimal fraction = weight.subtract(new BigDecimal(weight.intValue())).multiply(new BigDecimal(16)).setScale(2, RoundingMode.DOWN);
                return sb.append(weight.intValue()).append('.').append(fraction).toString();
            } else if (unitName.equals("两") || unitName.equals("兩")) {
                // 截断保留1位
                weight = weight.setScale(1, RoundingMode.DOWN);
                return NumberUtil2.formatNumber(weight);
            }
        }

        return NumberUtil2.formatNumber(weight);
    }

    /**
     * 按单位截断重量：司马斤、磅的小数部分按 1/16 单位截断，两保留一位小数
     */
    public static BigDecimal roundUnitAmount(String unitName, BigDecimal weight) {
        // Returns a number rather than text: the fraction is turned into sixteenths, cut to one
        // decimal for 司马斤 or two for 磅, and turned back at four decimals. Example: 1.333 磅 gives
        // 0.333 × 16 = 5.328, cut to 5.32, divided by 16 is 0.3325, result 1.3325. 两 is only cut
        // to one decimal, and other units pass through.
        if (StringUtil.hasText(unitName)) {
            if (unitName.equals("司马斤") || unitName.equals("司馬斤")) {
                // 截断保留一位
                BigDecimal integerPart = new BigDecimal(weight.intValue());
                BigDecimal fractionPart = weight.subtract(integerPart).multiply(NumberUtil2.SIXTEEN).setScale(1, RoundingMode.DOWN).divide(NumberUtil2.SIXTEEN, 4, RoundingMode.HALF_UP);
                return integerPart.add(fractionPart);
            } else if (unitName.equals("磅")) {
                // 截断保留2位
                BigDecimal integerPart = new BigDecimal(weight.intValue());
                BigDecimal fractionPart = weight.subtract(integerPart).multiply(NumberUtil2.SIXTEEN).setScale(2, RoundingMode.DOWN).divide(NumberUtil2.SIXTEEN, 4, RoundingMode.HALF_UP);
                return integerPart.add(fractionPart);
            } else if (unitName.equals("两") || unitName.equals("兩")) {
                // 截断保留1位
                weight = weight.setScale(1, RoundingMode.DOWN);
                return weight;
            }
        }

        return weight;
    }


    public static String getCurrentUnitName() {
        // With weight units on, unitType 0 defers to unitSubtype and any other unitType n names
        // unit n - 1, so unitType 2 gives the 斤 text; with them off, the kilogram text is
        // returned.
        if (AppConfig.weightUnitEnabled) {
            int unitType = AppConfig.unitType;
            if (unitType == 0) {
                return getScaleUnitNewText(AppConfig.unitSubtype);
            } else {
                return getScaleUnitNewText(unitType - 1);
            }
        } else {
            return ManagerApp.getInstance().getString(R.string.text_scale_unit_kg_new);
        }
    }

    /**
     * 设置称重商品的数量，会根据单位一起换算
     */
    public static Product applyScaleQty(Product scaleProduct, BigDecimal qtyFromCloudValue) {
        // Writes a cloud-supplied quantity onto the line in place and returns the same object.
        // With weight units on or sale mode 10 the quantity is converted into the product's base
        // unit through convertQtyForUnit; otherwise it is stored as given, with a null unit name
        // and unit uid 0.
        String baseUnitName = null;
        long unitUid = 0;

        if (AppConfig.weightUnitEnabled || AppState.sellingManager.saleMode == 10) {
            SdkProductUnit defaultUnit = scaleProduct.getSdkProduct().getBaseUnit();
            if (defaultUnit != null && defaultUnit.getSyncProductUnit() != null && StringUtil.hasText(defaultUnit.getSyncProductUnit().getName())) {
                baseUnitName = defaultUnit.getSyncProductUnit().getName();
                unitUid = defaultUnit.getSyncProductUnit().getUid();
            }

            qtyFromCloudValue = convertQtyForUnit(baseUnitName, qtyFromCloudValue);
        }

        scaleProduct.setQty(qtyFromCloudValue);
        // The amount is recomputed as sell price times the stored quantity, and the line is marked
        // as not scale-weighed.
        scaleProduct.setAmount(scaleProduct.getSdkProduct().getSellPrice().multiply(qtyFromCloudValue));
        scaleProduct.setScaleWeighing(false);
        scaleProduct.setDisableMergeAndSplit(1);
        scaleProduct.setProductUnitName(baseUnitName);
        scaleProduct.setProductUnitUid(unitUid);

        return scaleProduct;
    }

    public static BigDecimal applyBaseUnitRatio(BigDecimal currentPrice) {
        // Rescales a price from the unit named by unitType - 1 to the base unit named by
        // unitSubtype: price × target ratio / source ratio at nine decimals, half-up. Example:
        // unitSubtype 0 with unitType 2 gives price × RATIO_0 / RATIO_1. Returns the price
        // unchanged when weight units are off, unitType is 0, or both name the same unit.
        if (!AppConfig.weightUnitEnabled || AppConfig.unitType == 0) {
            return currentPrice;
        }

        if (AppConfig.unitSubtype == AppConfig.unitType - 1) {
            return currentPrice;
        }

        BigDecimal targetRate = getBaseUnitRatio();
        // 按当前重量单位取换算比例
        BigDecimal sourceRate;
        switch (AppConfig.unitType - 1) {
            case 1:
                sourceRate = NumberUtil2.RATIO_1;
                break;
            case 2:
                sourceRate = NumberUtil2.RATIO_2;
                break;
            case 3:
                sourceRate = NumberUtil2.RATIO_3;
                break;
            case 4:
                sourceRate = NumberUtil2.RATIO_4;
                break;
            case 5:
                sourceRate = NumberUtil2.RATIO_5;
                break;
            default:
                sourceRate = NumberUtil2.RATIO_0;
                break;
        }
        return currentPrice.multiply(targetRate).divide(sourceRate, 9, BigDecimal.ROUND_HALF_UP);
    }

    public static BigDecimal getBaseUnitRatio() {
        // Only subtypes 1 and 2 have their own ratios; 0 and any other value use RATIO_0.
        switch (AppConfig.unitSubtype) {
            case 1:
                return NumberUtil2.RATIO_1;
            case 2:
                return NumberUtil2.RATIO_2;
            default:
                return NumberUtil2.RATIO_0;
        }
    }

    /**
     * Maps a non-null unit name, matched after lower-casing so "KG" and "LBS" match too, to its
     * rate string, e.g. "1000" for kg and "1" for g. Unlisted names fall back to
     * getDefaultUnitGram, which may return null.
     */
    @Nullable
    private static String getUnitGramFactor(String unitName) {
        String rate;
        switch (unitName.toLowerCase()) {
            case "kg":
            case "公斤":
            case "千克":
                rate = "1000";
                break;
            case "g":
            case "克":
                rate = "1";
                break;
            case "lbs":
            case "pounds":
            case "pound":
            case "磅":
                rate = "453.59237";
                break;
            // Without pound mode "斤" falls through to the "500g" case and gets "500"; with it,
            // "600".
            case "斤":
                if (AppState.isPoundModeEnabled()) {
                    rate = "600";
                    break;
                }
            case "500g":
                rate = "500";
                break;
            case "两":
            case "兩":
                // Likewise "两" and "兩" get "37.8" only in tael mode and otherwise fall through to
                // "50".
                if (AppState.taelModeEnabled) {
                    rate = "37.8";
                    break;
                }
            case "50g":
                rate = "50";
                break;
            case "安士":
                rate = "28.3";
                break;
            case "司马斤":
            case "司馬斤":
                rate = "604.8";
                break;
            default:
                rate = getDefaultUnitGram();
                break;
        }
        return rate;
    }

    /**
     * Chooses a rate from AppConfig.unitType 1 to 6, or for unitType 0 from unitSubtype 0 to 2;
     * every other combination returns null, which the callers treat as no conversion.
     */
    @Nullable
    private static String getDefaultUnitGram() {
        String def;
        switch (AppConfig.unitType) {
            case 1:
                def = "1000";
                break;
            case 2:
                def = "500";
                break;
            case 3:
                def = "453.59237";
                break;
            case 4:
                def = "604.8";
                break;
            case 5:
                def = "37.8";
                break;
            case 6:
                def = "28.3";
                break;
            case 0:
                if (AppConfig.unitSubtype == 0) {
                    def = "1000";
                } else if (AppConfig.unitSubtype == 1) {
                    def = "500";
                } else if (AppConfig.unitSubtype == 2) {
                    def = "453.59237";
                } else {
                    def = null;
                }
                break;
            default:
                def = null;
                break;
        }
        return def;
    }

    /**
     * 按基础单位比例换算称重数量
     */
    public static BigDecimal convertWithDefaultRatio(@Nullable String productUnitName, BigDecimal baseQty) {
        // Converts a barcode quantity with AppConfig.baseUnitRatio as the multiplier.
        return convertWeightQty(productUnitName, baseQty, AppConfig.baseUnitRatio);
    }

    /**
     * Computes quantity × ratio / unit rate at three decimals, so with 斤 outside pound mode q
     * becomes q × ratio / 500. Without a rate the quantity is not scaled; uepay rounds down and
     * then snaps through roundUnitAmount, others round half-up.
     */
    private static BigDecimal convertWeightQty(@Nullable String productUnitName, BigDecimal baseQty, BigDecimal ratio) {
        String unitPriceRate = null;

        if (!TextUtils.isEmpty(productUnitName)) {
            unitPriceRate = ScaleUtil.getUnitGramFactor(productUnitName);
        } else {
            unitPriceRate = getDefaultUnitGram();
        }

        // 数量 * 比例 / 单位克数
        if (!TextUtils.isEmpty(unitPriceRate)) {
            int roundMode = AppConfig.vendor.equals("uepay") ? BigDecimal.ROUND_DOWN : BigDecimal.ROUND_HALF_UP;
            baseQty = baseQty.multiply(ratio).divide(new BigDecimal(unitPriceRate), 3, roundMode);
        }

        if (AppConfig.vendor.equals("uepay")) {
            baseQty = ScaleUtil.roundUnitAmount(productUnitName, baseQty);
        }

        return baseQty;
    }

    /**
     * 将数量转为基础单位，例如斤转为公斤
     */
    public static BigDecimal toBaseQty(@Nullable String productUnitName, BigDecimal qty) {
        // Runs the other way from convertWeightQty: quantity × unit rate / AppConfig.baseUnitRatio
        // at six decimals, half-up. If baseUnitRatio holds 1000, 2 斤 outside pound mode gives 2 ×
        // 500 / 1000 = 1.000000. Without a rate the quantity is returned unchanged.
        String unitPriceRate = null;

        if (!TextUtils.isEmpty(productUnitName)) {
            unitPriceRate = ScaleUtil.getUnitGramFactor(productUnitName);
        } else {
            unitPriceRate = getDefaultUnitGram();
        }

        if (!TextUtils.isEmpty(unitPriceRate)) {
            return qty.multiply(NumberUtil2.toBigDecimal(unitPriceRate)).divide(AppConfig.baseUnitRatio, 6, BigDecimal.ROUND_HALF_UP);
        }

        return qty;
    }

    /**
     * Converts between two named units through their rates at three decimals, half-up: 2 kg to 斤
     * outside pound mode is 2 × 1000 / 500 = 4.000. An empty target or an unresolved source
     * returns the quantity unchanged; an empty source name uses the default unit rate.
     */
    public static BigDecimal convertQtyBetweenUnits(@Nullable String fromUnitName, String toUnitName, BigDecimal qty) {
        if (TextUtils.isEmpty(toUnitName)) {
            return qty;
        }
        String targetFactor = getUnitGramFactor(toUnitName);
        String sourceFactor = null;
        if (!TextUtils.isEmpty(fromUnitName)) {
            sourceFactor = getUnitGramFactor(fromUnitName);
        } else {
            sourceFactor = getDefaultUnitGram();
        }
        if (TextUtils.isEmpty(sourceFactor)) {
            return qty;
        }
        return qty.multiply(new BigDecimal(sourceFactor)).divide(new BigDecimal(targetFactor), 3, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * pieceType 1 scales by RATIO_0 and any other type by RATIO_1, then the result is divided by
     * the piece unit's rate at three decimals, rounding down for uepay and half-up otherwise. A
     * null type or quantity, or an empty unit name, returns qty unchanged.
     */
    public static BigDecimal convertPieceQty(BigDecimal qty, Integer pieceType, String pieceUnitName) {
        // 件替换数量
        if (pieceType != null && !TextUtils.isEmpty(pieceUnitName) && qty != null) {
            if (pieceType == 1) {
                // 每公斤有多少件
                qty = qty.multiply(NumberUtil2.RATIO_0);
            } else {
                // 每斤有多少件
                qty = qty.multiply(NumberUtil2.RATIO_1);
            }

            String unitPriceRate = ScaleUtil.getUnitGramFactor(pieceUnitName);

            int roundMode = BigDecimal.ROUND_HALF_UP;
            if (AppConfig.vendor.equals("uepay")) {
                roundMode = BigDecimal.ROUND_DOWN;
            }

            qty = qty.divide(new BigDecimal(unitPriceRate), 3, roundMode);
        }

        return qty;
    }

    /**
     * Forces the quantity's decimal string to exactly five characters, first scaling by the
     * multiplier under the "01000" piece format. Longer strings keep their first five characters,
     * so "1.23456" becomes 1.234 and "123456" becomes 12345; shorter ones get leading zeros, so
     * "12.5" becomes "012.5", value 12.5.
     */
    public static BigDecimal truncateQty(BigDecimal qty, BigDecimal qty1000) {
        String formattedNumber;
        if (AppConfig.pieceFormat != null && StringUtil.hasText(AppConfig.pieceFormat.getPieceFormat()) && "01000".equalsIgnoreCase(AppConfig.pieceFormat.getPieceFormat())) {
            formattedNumber = qty.multiply(qty1000).toString();
        } else {
            formattedNumber = qty.toString();
        }
        if (formattedNumber.length() > 5) {
            formattedNumber = formattedNumber.substring(0, 5);
        } else {
            while (formattedNumber.length() < 5) {
                formattedNumber = "0" + formattedNumber;
            }
        }
        AppLog.i("jcs---->formattedNumber = " + formattedNumber);
        return new BigDecimal(formattedNumber);
    }

    /**
     * Lists the formats offered for selection, each list starting with the localized "none" label
     * that buildScaleBarcode treats as no format. DeviceConfig mode adds the price and "NNN.NN"
     * formats, pound mode the ".TW" variant, and the default list the "EEEE.ENNNNN" one; every
     * entry is handled by both buildProductFromBarcode and buildScaleBarcode.
     */
    public static String[] getScaleBarcodeTypes() {
        if (DeviceConfig.isEnabled()) {
            String[] scaleTypes = new String[]{
                    ManagerApp.getInstance().getString(R.string.null_str),
                    "FFWWWWWEEEEEC",
                    "FFWWWWWNNNNNC",
                    "FFWWWWWNNNNNEEEEEC",
                    "FFWWWWWEEEEENNNNNC",
                    "FFWWWWWNNNNNPPPPPC",
                    "FFWWWWWNNN.NNEEEE.EC",
            };
            return scaleTypes;
        } else if (AppState.isPoundModeEnabled()) {
            return new String[]{
                    ManagerApp.getInstance().getString(R.string.null_str),
                    "FFWWWWWEEEEEC",
                    "FFWWWWWNNNNNC",
                    "FFWWWWWNNNNNEEEEEC",
                    "FFWWWWWEEEEENNNNNC",
                    "FFWWWWWEEEE.EC",
                    "FFWWWWWEEEEEC.TW",
            };
        } else {
            String[] scaleTypes = new String[]{
                    ManagerApp.getInstance().getString(R.string.null_str),
                    "FFWWWWWEEEEEC",
                    "FFWWWWWNNNNNC",
                    "FFWWWWWNNNNNEEEEEC",
                    "FFWWWWWEEEEENNNNNC",
                    "FFWWWWWEEEE.EC",
                    "FFWWWWWEEEE.ENNNNNC",
            };
            return scaleTypes;
        }
    }

    /**
     * Every name here is matched by getUnitGramFactor; the list is public and mutable, and a name
     * added without a matching case there gets only the default rate.
     */
    public static List<String> weightUnitNames = new ArrayList<>(Arrays.asList(
            "g",
            "克",
            "500g",
            "斤",
            "50g",
            "两",
            "兩",
            "kg",
            "公斤",
            "千克",
            "磅",
            "lbs",
            "pound",
            "pounds",
            "司馬斤",
            "司马斤",
            "安士"));

    /**
     * 用 SCALE$$ 标记包裹内容
     */
    public static String wrapScaleTag(String payload) {
        // Example: "abc" becomes "SCALE$$abc$$SCALE".
        return "SCALE$$" + payload + "$$SCALE";
    }


    /**
     * 统一称重单位名：未启用重量单位时返回基础单位的本地化名称；传入单位为空时返回当前单位名，
     * 否则判断传入单位与当前单位的克数是否相同，相同返回当前单位名，否则返回传入单位。
     */
    public static String convertUnitName(String productUnitName) {
        if (!AppConfig.weightUnitEnabled) {
            return ManagerApp.getInstance().getString(R.string.text_scale_unit_kg_new);
        }

        String defBaseName = getCurrentUnitName();
        if (TextUtils.isEmpty(productUnitName)) {
            return defBaseName;
        }

        // Units count as the same when their rate strings are equal, so when the current name
        // resolves to "1000", an input of "kg" or "千克" returns the current name, while "斤" returns
        // "斤".
        String defGrams = getUnitGramFactor(defBaseName);
        String curGrams = getUnitGramFactor(productUnitName);
        if (curGrams.equals(defGrams)) {
            return defBaseName;
        }

        return productUnitName;
    }


}
