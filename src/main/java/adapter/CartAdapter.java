package adapter;

/** Named by the sale search screen's imports; it uses no member. */
public class CartAdapter {
}
