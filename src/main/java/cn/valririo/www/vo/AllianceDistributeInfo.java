/*
 * Holds one URL string with a getter; Serializable, so it can be put into an Intent or Bundle.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class AllianceDistributeInfo implements Serializable {
    private String loadCouponDetailUrl;

    public String getLoadCouponDetailUrl() {
        return loadCouponDetailUrl;
    }
}
