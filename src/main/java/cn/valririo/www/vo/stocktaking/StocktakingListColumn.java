package cn.valririo.www.vo.stocktaking;

import java.io.Serializable;

public class StocktakingListColumn implements Serializable {
    private String defaultColumns;
    private String headerItemCode;

    public String getDefaultColumns() {
        return defaultColumns;
    }

    public String getHeaderItemCode() {
        return headerItemCode;
    }

    public enum ColumnItemType {
        PRODUCT(1), CATEGORY_NAME(2), GOODS_NO(3), PRICE(4), STOCK_BEFORE_CHECK(5), STOCK_AFTER_CHECK(6),
        DIFF_QTY(7), DIFF_AMOUNT(8);

        private final int code;

        ColumnItemType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
