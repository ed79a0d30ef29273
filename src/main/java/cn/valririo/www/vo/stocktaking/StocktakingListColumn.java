/*
 * Models stocktaking list columns by the int code of a ColumnItemType, checks codes against that
 * enum and builds the default columns in enum order.
 */
package cn.valririo.www.vo.stocktaking;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StocktakingListColumn implements Serializable {
    private int headerItemCode;

    public StocktakingListColumn(int headerItemCode) {
        this.headerItemCode = headerItemCode;
    }

    public int getHeaderItemCode() {
        return headerItemCode;
    }

    public static List<StocktakingListColumn> getDefaultColumns() {
        List<StocktakingListColumn> columns = new ArrayList<>();
        // values() follows declaration order, so the defaults come out with codes 1 to 8, PRODUCT
        // first.
        for (ColumnItemType type : ColumnItemType.values()) {
            columns.add(new StocktakingListColumn(type.getCode()));
        }
        return columns;
    }

    /**
     * Any int outside the enum codes, such as 0 or 9, returns false.
     */
    public static boolean isSupportCode(int code) {
        for (ColumnItemType type : ColumnItemType.values()) {
            if (type.getCode() == code) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StocktakingListColumn && ((StocktakingListColumn) o).headerItemCode == headerItemCode;
    }

    @Override
    public int hashCode() {
        // The code itself serves as the hash, which matches equals, since equals compares codes
        // only.
        return headerItemCode;
    }

    public enum ColumnItemType {
        /**
         * Codes must stay unique; two constants sharing one would make their columns equal and
         * look alike to isSupportCode.
         */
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
