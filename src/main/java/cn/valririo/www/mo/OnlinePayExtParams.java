package cn.valririo.www.mo;

public class OnlinePayExtParams {
    private String orderRemarkByPayMethodCode;
    private String debtPassword;

    public void setOrderRemarkByPayMethodCode(String orderRemarkByPayMethodCode) {
        this.orderRemarkByPayMethodCode = orderRemarkByPayMethodCode;
    }

    public void setDebtPassword(String debtPassword) {
        this.debtPassword = debtPassword;
    }
}
