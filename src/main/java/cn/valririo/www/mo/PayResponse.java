package cn.valririo.www.mo;

/** The server's answer to a card payment request: its status (3 = paid) and the order numbers of the payment. */
public class PayResponse {
    private int payStatus;
    private String localOrderNo;
    private String externalOrderNo;

    public int getPayStatus() {
        return payStatus;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public String getExternalOrderNo() {
        return externalOrderNo;
    }
}
