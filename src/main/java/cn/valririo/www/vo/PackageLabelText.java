package cn.valririo.www.vo;

import java.io.Serializable;

public class PackageLabelText implements Serializable {
    private String parameter;
    private boolean enable;
    private String extText;

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public boolean getEnable() {
        return enable;
    }

    public String getExtText() {
        return extText;
    }
}
