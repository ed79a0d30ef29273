package cn.leapad.valririo.checkout.vo;

import java.util.HashSet;
import java.util.Set;

/** Per-store switches of the discount engine. */
public class DiscountSwitch {
    private static final Set<Long> paymethodRoundingUsers = new HashSet<>();

    /** Whether rounding is worked out on what is left after the amounts already paid. */
    public static boolean openPaymethodRounding(long userId) {
        return paymethodRoundingUsers.contains(userId);
    }

    public static void setPaymethodRounding(long userId, boolean open) {
        if (open) {
            paymethodRoundingUsers.add(userId);
        } else {
            paymethodRoundingUsers.remove(userId);
        }
    }
}
