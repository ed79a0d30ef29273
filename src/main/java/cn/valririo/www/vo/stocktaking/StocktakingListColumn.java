package cn.valririo.www.vo.stocktaking;

import java.io.Serializable;

public class StocktakingListColumn implements Serializable {
    private String defaultColumns;
    private boolean headerItemCode;

    public String getDefaultColumns() {
        return defaultColumns;
    }

    public boolean getHeaderItemCode() {
        return headerItemCode;
    }
}
