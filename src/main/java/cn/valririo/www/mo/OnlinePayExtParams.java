package cn.valririo.www.mo;

public class OnlinePayExtParams {
    private String orderRemarkByPayMethodCode;
    private String debtPassword;

    public void setOrderRemarkByPayMethodCode(String orderRemarkByPayMethodCode) {
        this.orderRemarkByPayMethodCode = orderRemarkByPayMethodCode;
    }

    /** The sale's order remark, sent with the pay request of the given pay method. */
    public void setOrderRemarkByPayMethodCode(String orderRemark, int paymethodCode) {
        this.orderRemarkByPayMethodCode = orderRemark;
    }

    public void setDebtPassword(String debtPassword) {
        this.debtPassword = debtPassword;
    }
}
