package cn.valririo.www.otto;

/** A message to toast: msg as text, or type with data1/data2 for a message built from a resource. */
public class ToastEvent {

    private String msg;
    private int type;
    private String data1;
    private String data2;

    public ToastEvent(String msg) {
        this.msg = msg;
    }

    public ToastEvent(int type) {
        this.type = type;
    }

    public ToastEvent(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public int getType() {
        return type;
    }

    public String getData1() {
        return data1;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    public String getData2() {
        return data2;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }
}
