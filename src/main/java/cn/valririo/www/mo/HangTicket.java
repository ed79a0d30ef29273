/*
 * Carries a hang job's account, type, action code and mark number together with the
 * SocketHangOrder it is tied to. Only that socket order can be read back through a getter; the
 * other four fields are write-only here.
 */
package cn.valririo.www.mo;

public class HangTicket extends HangJob {
    private String account;
    private int type;
    private int hangAction;
    private String markNO;
    private SocketHangOrder sdkSocketOrder;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setHangAction(int hangAction) {
        this.hangAction = hangAction;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    public SocketHangOrder getSdkSocketOrder() {
        return sdkSocketOrder;
    }

    public void setSdkSocketOrder(SocketHangOrder sdkSocketOrder) {
        this.sdkSocketOrder = sdkSocketOrder;
    }
}
