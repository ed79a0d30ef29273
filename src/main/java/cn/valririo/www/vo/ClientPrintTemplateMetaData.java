package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class ClientPrintTemplateMetaData implements Serializable {
    private List<Widget> widgets;

    public List<Widget> getWidgets() {
        return widgets;
    }

    /** One widget of a print template: its type ("Product" for the item list) and its switches. */
    public static class Widget implements Serializable {
        private String type;
        private boolean hidePrintSubProductPrice;

        public String getType() {
            return type;
        }

        public boolean isHidePrintSubProductPrice() {
            return hidePrintSubProductPrice;
        }
    }
}
