package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class ClientPrintTemplateMetaData implements Serializable {
    private List<Object> widgets;
    private int type;
    private boolean hidePrintSubProductPrice;

    public List<Object> getWidgets() {
        return widgets;
    }

    public int getType() {
        return type;
    }

    public boolean isHidePrintSubProductPrice() {
        return hidePrintSubProductPrice;
    }
}
