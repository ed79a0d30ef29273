/*
 * One label text entry: a parameter string, an enable flag and extra text, which can be cloned
 * field by field.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class PackageLabelText implements Serializable, Cloneable {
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

    @Override
    public PackageLabelText clone() {
        try {
            // Object.clone copies fields shallowly, which is enough here because every field is a
            // String or a boolean and Strings are immutable.
            return (PackageLabelText) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
