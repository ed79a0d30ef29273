package quickproduct;

import java.util.List;

import cn.valririo.www.vo.SdkProduct;

/** What a quick-product panel asks of the screen that holds it. */
public interface QuickProductCallback {

    /** The "more" entry: all quick products, to pick from in a page of their own. */
    void onMoreProducts(List<? extends SdkProduct> list);

    void onProductClick(SdkProduct product);

    int getBackgroundColor();

    void close();

    /** How the panel lays out its products (2: the sale screen's grid). */
    int getDisplayType();
}
