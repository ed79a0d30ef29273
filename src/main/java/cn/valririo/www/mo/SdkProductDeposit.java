/*
 * A deposit with a remark and its item lines, both read-only here; getItems returns the stored
 * list itself.
 */
package cn.valririo.www.mo;

import java.util.List;

public class SdkProductDeposit {
    private String remark;
    private List<SdkProductDepositItem> items;

    public String getRemark() {
        return remark;
    }

    public List<SdkProductDepositItem> getItems() {
        return items;
    }
}
