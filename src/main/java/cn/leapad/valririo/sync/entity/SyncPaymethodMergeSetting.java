package cn.leapad.valririo.sync.entity;

public class SyncPaymethodMergeSetting {
    private String alipayPayMethodCode;
    private String wxpayMethodCode;
    private String unionpayMethodCode;

    public String getAlipayPayMethodCode() {
        return alipayPayMethodCode;
    }

    public void setAlipayPayMethodCode(String alipayPayMethodCode) {
        this.alipayPayMethodCode = alipayPayMethodCode;
    }

    public String getWxpayMethodCode() {
        return wxpayMethodCode;
    }

    public void setWxpayMethodCode(String wxpayMethodCode) {
        this.wxpayMethodCode = wxpayMethodCode;
    }

    public String getUnionpayMethodCode() {
        return unionpayMethodCode;
    }

    public void setUnionpayMethodCode(String unionpayMethodCode) {
        this.unionpayMethodCode = unionpayMethodCode;
    }
}
