package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class ClientPrintTemplateMetaData implements Serializable {
    private int type;
    private boolean hidePrintSubProductPrice;
    private List<Object> widgets;

    public int getType() {
        return type;
    }

    public boolean isHidePrintSubProductPrice() {
        return hidePrintSubProductPrice;
    }

    public List<Object> getWidgets() {
        return widgets;
    }
}
