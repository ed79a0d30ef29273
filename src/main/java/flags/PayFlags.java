package flags;

/** The switches of a pay method (SdkCustomerPayMethod.enable is a bit set of them). */
public class PayFlags {
    /** The method is switched on for taking money. */
    public static final int enabled = 1;
}
