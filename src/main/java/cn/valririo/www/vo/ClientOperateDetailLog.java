package cn.valririo.www.vo;

import java.io.Serializable;

public class ClientOperateDetailLog implements Serializable {
    private String flavorName;
    private String guiderName;

    public void setFlavorName(String flavorName) {
        this.flavorName = flavorName;
    }

    public void setGuiderName(String guiderName) {
        this.guiderName = guiderName;
    }
}
