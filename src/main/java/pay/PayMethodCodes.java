package pay;

/**
 * Codes of the pay methods that spend what a member holds with the store.
 */
public class PayMethodCodes {
    public static final int CUSTOMER_BALANCE = 2;
    public static final int SHOPPING_CARD = 19;
    public static final int PREPAID_CARD = 48;

    public static boolean isCustomerBalance(Integer code) {
        return code != null && code == CUSTOMER_BALANCE;
    }

    public static boolean isShoppingCard(Integer code) {
        return code != null && code == SHOPPING_CARD;
    }

    public static boolean isPrepaidCard(Integer code) {
        return code != null && code == PREPAID_CARD;
    }
}
