package cn.valririo.www.mo;

import java.util.List;

public class SdkProductDeposit {
    private String remark;
    private List<Object> items;

    public String getRemark() {
        return remark;
    }

    public List<Object> getItems() {
        return items;
    }
}
