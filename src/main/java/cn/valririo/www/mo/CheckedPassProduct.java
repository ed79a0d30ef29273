/*
 * Pairs a pass product with the result of checking it: a use flag, a use count since a start time,
 * and that start time, kept as a string with a setter but no getter.
 */
package cn.valririo.www.mo;

import cn.leapad.valririo.checkout.domain.PassProduct;

public class CheckedPassProduct {
    private PassProduct passProduct;
    /**
     * Kept as an int, not a boolean; the class gives no meaning to its values.
     */
    private int canUse;
    private int useTimesFromCountStartTime;
    private String countStartTime;

    public PassProduct getPassProduct() {
        return passProduct;
    }

    public void setPassProduct(PassProduct passProduct) {
        this.passProduct = passProduct;
    }

    public int getCanUse() {
        return canUse;
    }

    public void setCanUse(int canUse) {
        this.canUse = canUse;
    }

    public int getUseTimesFromCountStartTime() {
        return useTimesFromCountStartTime;
    }

    public void setUseTimesFromCountStartTime(int useTimesFromCountStartTime) {
        this.useTimesFromCountStartTime = useTimesFromCountStartTime;
    }

    public void setCountStartTime(String countStartTime) {
        this.countStartTime = countStartTime;
    }
}
