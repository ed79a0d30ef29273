/*
 * Serializable bean for a label printing template: a uid and title, an int default marker, an int
 * spec type with a string spec value, two template strings and an int label type. Every field has
 * a plain getter and setter with no validation, so the meaning and range of each int code are left
 * to callers.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkLabelPrintingTemplate implements Serializable {
    private String title;
    private long uid;
    /**
     * Kept as an int rather than a boolean, so readers compare it against whatever code callers
     * use for the default template.
     */
    private int isDefault;
    private String specTypeValue;
    private int specType;
    /**
     * The two template strings are stored side by side, and nothing here keeps templateJson and
     * template in step, so setting one leaves the other as it was.
     */
    private String templateJson;
    private String template;
    private int labelType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public String getSpecTypeValue() {
        return specTypeValue;
    }

    public void setSpecTypeValue(String specTypeValue) {
        this.specTypeValue = specTypeValue;
    }

    public int getSpecType() {
        return specType;
    }

    public void setSpecType(int specType) {
        this.specType = specType;
    }

    public String getTemplateJson() {
        return templateJson;
    }

    public void setTemplateJson(String templateJson) {
        this.templateJson = templateJson;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }


    public int getLabelType() {
        return labelType;
    }

    public void setLabelType(int labelType) {
        this.labelType = labelType;
    }
}
