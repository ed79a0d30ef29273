package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import java.util.HashSet;
import java.util.Set;

/** Keys of the combo groups in the sale being paid; cleared after the checkout. */
public class ComboGroupKeys {
    private static final Set<String> KEYS = new HashSet<>();

    public static void clear() {
        KEYS.clear();
    }
}
