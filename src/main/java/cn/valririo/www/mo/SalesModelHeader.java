package cn.valririo.www.mo;

import java.util.List;

public class SalesModelHeader {
    private String headerItemCode;
    private boolean select;
    private List<Object> defaultSalesModelHeader;

    public String getHeaderItemCode() {
        return headerItemCode;
    }

    public boolean isSelect() {
        return select;
    }

    public List<Object> getDefaultSalesModelHeader() {
        return defaultSalesModelHeader;
    }
}
