package app.checkout;

import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.ProductStockCheckResult;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Outcome of a stock check before adding to the cart: allowed or not, and which (linked or case)
 * product is short by how much. A shortage the cashier has confirmed (the options) no longer
 * blocks the product.
 */
public class AddProductResult extends ProductStockCheckResult {
    private final AddProductOptions options;
    private SdkProduct stockProduct;
    private BigDecimal stockQty;

    public AddProductResult(ProductStockCheckResult checkResult, AddProductOptions options) {
        super(checkResult == null || checkResult.isResult());
        this.options = options;
        if (checkResult != null) {
            for (SdkProduct product : checkResult.getCaseProducts()) {
                addCaseProduct(product);
            }
        }
    }

    /** The linked product that is short, and the quantity it was checked for. */
    @Override
    public void setShortage(SdkProduct product, BigDecimal qty) {
        super.setShortage(product, qty);
        this.stockProduct = product;
        this.stockQty = qty;
    }

    public SdkProduct getStockProduct() {
        return stockProduct;
    }

    public BigDecimal getStockQty() {
        return stockQty;
    }

    /** Products for the stock dialog: the short linked product when there is one, else the product itself. */
    public List<Product> toCheckProducts(Product product) {
        if (stockProduct != null) {
            return Collections.singletonList(new Product(stockProduct, stockQty));
        }
        return Collections.singletonList(product);
    }

    /** Quantities matching toCheckProducts. */
    public List<BigDecimal> toCheckQtys(BigDecimal qty) {
        return Collections.singletonList(stockProduct != null ? stockQty : qty);
    }

    /** Options for the retry after the cashier confirmed selling product despite the shortage. */
    public AddProductOptions toOptions(Product product) {
        AddProductOptions next = new AddProductOptions();
        if (options != null) {
            next.confirmed.addAll(options.confirmed);
        }
        if (product != null) {
            next.confirmed.add(product.getSdkProduct());
        }
        return next;
    }

    public static class AddProductOptions {
        final List<SdkProduct> confirmed = new ArrayList<>();
        final List<SdkProduct> checked = new ArrayList<>();

        /** Notes each linked product as it is checked. */
        public void onCheck(SdkProduct product) {
            checked.add(product);
        }
    }
}
