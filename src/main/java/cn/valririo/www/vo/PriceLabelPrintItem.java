/*
 * Pairs a read-only key with text that is only set here.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class PriceLabelPrintItem implements Serializable {
    private String key;
    private String text;

    public String getKey() {
        return key;
    }

    public void setText(String text) {
        this.text = text;
    }
}
