package cn.valririo.www.valririo_pos_android_new.activity.outbound;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.belrero.CartManager;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

/** The stock-out screen: the products going out of stock, each with its quantity. */
public class OutboundActivity extends BaseActivity {

    private final List<Product> outboundProducts = new ArrayList<>();

    /**
     * Sets the quantity of the line at position (a new line when there is none there). Refused, with
     * a message, when the stock does not cover the quantity.
     */
    public boolean addOutboundProduct(Product product, BigDecimal qty, int position) {
        if (!CartManager.hasEnoughStock(qty, product.getSdkProduct(), false)) {
            showToast(R.string.stock_not_enough_outbound);
            return false;
        }
        product.setQty(qty);
        if (position >= 0 && position < outboundProducts.size()) {
            outboundProducts.set(position, product);
        } else {
            outboundProducts.add(product);
        }
        return true;
    }
}
