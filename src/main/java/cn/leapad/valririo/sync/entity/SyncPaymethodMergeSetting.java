/*
 * Maps three payment channels to Integer method codes through one getter and setter each; no code
 * is checked, so duplicates across channels are stored as given.
 */
package cn.leapad.valririo.sync.entity;

public class SyncPaymethodMergeSetting {
    private Integer alipayPayMethodCode;
    /**
     * Null means unset; unboxing a null code into an int throws NullPointerException.
     */
    private Integer wxpayMethodCode;
    private Integer unionpayMethodCode;

    public Integer getAlipayPayMethodCode() {
        return alipayPayMethodCode;
    }

    public void setAlipayPayMethodCode(Integer alipayPayMethodCode) {
        this.alipayPayMethodCode = alipayPayMethodCode;
    }

    public Integer getWxpayMethodCode() {
        return wxpayMethodCode;
    }

    public void setWxpayMethodCode(Integer wxpayMethodCode) {
        this.wxpayMethodCode = wxpayMethodCode;
    }

    public Integer getUnionpayMethodCode() {
        return unionpayMethodCode;
    }

    public void setUnionpayMethodCode(Integer unionpayMethodCode) {
        this.unionpayMethodCode = unionpayMethodCode;
    }
}
