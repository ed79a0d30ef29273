package marketing;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.Product;

/** What the scene-marketing rules look at: the cart's lines and the priced lines built from them. */
public class MarketingHub {

    public static final CartMerger merger = new CartMerger();

    public static class CartMerger {

        private final List<Product> cartLines = new ArrayList<>();
        private final List<Product> pricedLines = new ArrayList<>();

        /** Takes a snapshot of the cart and of its priced (grouped) lines after each recalculation. */
        public synchronized void sync(List<Product> cart, List<Product> priced) {
            cartLines.clear();
            pricedLines.clear();
            if (cart != null) {
                cartLines.addAll(cart);
            }
            if (priced != null) {
                pricedLines.addAll(priced);
            }
        }

        public synchronized List<Product> getCartLines() {
            return new ArrayList<>(cartLines);
        }

        public synchronized List<Product> getPricedLines() {
            return new ArrayList<>(pricedLines);
        }
    }
}
