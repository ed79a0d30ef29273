package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkLabelPrintingTemplate implements Serializable {
    private String title;
    private long uid;
    private boolean isDefault;
    private BigDecimal specTypeValue;
    private int specType;
    private String templateJson;
    private String template;
    private boolean default;

    public String getTitle() {
        return title;
    }

    public long getUid() {
        return uid;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public BigDecimal getSpecTypeValue() {
        return specTypeValue;
    }

    public int getSpecType() {
        return specType;
    }

    public String getTemplateJson() {
        return templateJson;
    }

    public String getTemplate() {
        return template;
    }

    public boolean isDefault() {
        return default;
    }
}
