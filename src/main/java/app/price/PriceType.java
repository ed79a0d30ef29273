package app.price;

/** The price a product list shows; lists keep the choice as the constant's ordinal. */
public enum PriceType {
    SELL_PRICE,
    PURCHASE_PRICE,
    WHOLESALE_PRICE,
    LAST_BUY_PRICE
}
