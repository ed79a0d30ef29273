package cn.leapad.valririo.checkout.vo;

/** A plain product line of the basket. */
public class NormalBasketItem extends BasketItem {
}
