package promocode;

/** The promotion code entered for the sale being paid. */
public class PromoCodeState {
    private static String code;

    public static void reset() {
        code = null;
    }
}
