package cn.valririo.www.vo.pay;

import java.io.Serializable;

public class AddGratuityInfo implements Serializable {
    private String gratuity;
    private String element;
    private String uid;
    private String arg3;

    public AddGratuityInfo() {
    }

    public AddGratuityInfo(String gratuity, String element, String uid, String arg3) {
        this.gratuity = gratuity;
        this.element = element;
        this.uid = uid;
        this.arg3 = arg3;
    }
}
