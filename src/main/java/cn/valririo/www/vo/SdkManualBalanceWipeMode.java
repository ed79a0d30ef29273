/*
 * Serializable holder of four int settings: manualWipe and three balanceWipeZero values. It has
 * getters only, so within this class the fields are filled just by deserialization, and each reads
 * 0 otherwise.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkManualBalanceWipeMode implements Serializable {
    private int manualWipe;
    private int balanceWipeZeroFen;
    private int balanceWipeZeroJiao;
    private int balanceWipeZeroYuan;

    public int getManualWipe() {
        return manualWipe;
    }

    public int getBalanceWipeZeroFen() {
        return balanceWipeZeroFen;
    }

    public int getBalanceWipeZeroJiao() {
        return balanceWipeZeroJiao;
    }

    public int getBalanceWipeZeroYuan() {
        return balanceWipeZeroYuan;
    }
}
