/*
 * Serializable result holding one boolean, payed, which can be read only through isPayed.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkOnlinePayCancelResult implements Serializable {
    private boolean payed;

    public boolean isPayed() {
        return payed;
    }
}
