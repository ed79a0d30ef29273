/*
 * Works out what a weighing label prints for a product line: the subtotal, the quantity, the unit
 * price and the unit name. By default all of these come from the product's base unit. Weighed
 * products are shown in the configured selling unit when AppConfig.weightUnitIndex is above 0.
 */
package cn.valririo.www.mo;

import app.checkout.SellingManager;
import cn.valririo.www.util.ScaleUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.app.AppConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class WeighingPrintPrice {
    private BigDecimal labelUnitPrice;
    private BigDecimal subtotal;
    private BigDecimal labelQty;
    private String labelUnitName;

    /**
     * The price a weighing label prints for product at sellPrice (a base-unit price): the rounded
     * subtotal, and the quantity and unit price in the unit chosen for selling weighed goods.
     */
    public static WeighingPrintPrice create(Product product, BigDecimal sellPrice) {
        SdkProduct sdkProduct = product.getSdkProduct();
        BigDecimal qty = product.getQty();
        WeighingPrintPrice price = new WeighingPrintPrice();
        // Rounded with the app's rounding mode from the unconverted price times quantity, so a
        // change of unit never alters the subtotal.
        price.subtotal = SellingManager.roundByMode(AppConfig.roundMode, sellPrice.multiply(qty));
        price.labelQty = qty;
        price.labelUnitPrice = sellPrice;
        price.labelUnitName = sdkProduct.getBaseUnitName();
        // Only weighed products switch unit, and only when a weight unit other than index 0 is
        // configured; everything else keeps the base unit and sellPrice.
        if (sdkProduct.isWeighting() && AppConfig.weightUnitIndex > 0) {
            price.labelUnitName = AppConfig.baseUnitName;
            price.labelQty = ScaleUtil.convertQtyBetweenUnits(sdkProduct.getBaseUnitName(), AppConfig.baseUnitName, qty);
            // Guards the division below; if the converted quantity is zero, the label keeps
            // sellPrice as its unit price.
            if (price.labelQty.signum() != 0) {
                // Spreads the unrounded total over the converted quantity to 2 places; for
                // example, sellPrice 20 and qty 0.5 converted to 1.0 gives 20 × 0.5 / 1.0 = 10.00.
                price.labelUnitPrice = sellPrice.multiply(qty).divide(price.labelQty, 2, RoundingMode.HALF_UP);
            }
        }
        return price;
    }

    public BigDecimal getLabelUnitPrice() {
        return labelUnitPrice;
    }

    public BigDecimal getSubtotal() {
        return subtotal;
    }

    public BigDecimal getLabelQty() {
        return labelQty;
    }

    public String getLabelUnitName() {
        return labelUnitName;
    }
}
