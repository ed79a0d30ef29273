package app.checkout;

import cn.leapad.valririo.checkout.vo.BasketItem;

import java.io.Serializable;
import java.util.List;

/**
 * The basket items of one combo package taken in the sale, with the promotion rule that made it and
 * how many packages; kept with a hung receipt as one of its expected promotions.
 */
public class ComboPackageGroup implements Serializable {
    private long promotionRuleUid;
    private List<BasketItem> basketItems;
    private int quantity;
    private boolean combineSelect;

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public List<BasketItem> getBasketItems() {
        return basketItems;
    }

    public void setBasketItems(List<BasketItem> basketItems) {
        this.basketItems = basketItems;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setCombineSelect(boolean combineSelect) {
        this.combineSelect = combineSelect;
    }
}
