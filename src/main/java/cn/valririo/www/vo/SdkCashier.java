/*
 * Serializable cashier profile with identity and login fields, lowest price and discount limits,
 * and a list of granted permissions. hasAuth answers permission checks by scanning that list for a
 * permission uid, and deepCopy hands the whole object to CopyUtils.serialCopy to produce a copy by
 * serialization.
 */
package cn.valririo.www.vo;

import cn.valririo.www.util.CopyUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SdkCashier implements Serializable {
    /**
     * Boxed, so null means no lowest discount was set; callers must check before unboxing.
     */
    private Integer lowestDiscount;
    private BigDecimal lowestPrice;
    private long uid;
    private String name;
    private String jobNumber;
    private String password;
    private Integer limitProductAuth;
    private List<SdkCashierAuth> sdkCashierAuths;

    public SdkCashier() {
    }

    public SdkCashier(long uid) {
        this.uid = uid;
    }

    public Integer getLowestDiscount() {
        return lowestDiscount;
    }

    public BigDecimal getLowestPrice() {
        return lowestPrice;
    }

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public String getPassword() {
        return password;
    }

    public Integer getLimitProductAuth() {
        return limitProductAuth;
    }

    public void setSdkCashierAuths(List<SdkCashierAuth> sdkCashierAuths) {
        this.sdkCashierAuths = sdkCashierAuths;
    }

    /**
     * Linear scan of the granted permissions: a null list counts as none granted, an empty list or
     * no match returns false, and duplicate entries are harmless because the first match returns
     * true.
     */
    public boolean hasAuth(long authUid) {
        if (sdkCashierAuths == null) {
            return false;
        }
        for (SdkCashierAuth auth : sdkCashierAuths) {
            if (auth.getAuthUid() == authUid) {
                return true;
            }
        }
        return false;
    }

    public SdkCashier deepCopy() {
        return CopyUtils.serialCopy(this);
    }
}
