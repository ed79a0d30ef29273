/*
 * Describes one sale list column by its numeric code and whether it is selected, with the codes of
 * all 17 column kinds in a nested enum. A static factory builds the default selection.
 */
package cn.valririo.www.mo;

import java.util.ArrayList;
import java.util.List;

public class SalesModelHeader {
    public enum HeaderItemType {
        条码(1), 单价(2), 折扣(3), 现价(4), 库存(5), 小计(6), 序列号(7), 批次(8), 货号(9),
        自定义1(10), 自定义2(11), 自定义3(12), 溯源码(13), 上次进货价(14), 供应商(15), 分类(16), 单位(17);

        /**
         * Codes run 1 to 17 in declaration order, so here each code equals its ordinal plus one;
         * store the code, since reordering constants would shift ordinals.
         */
        public final int code;

        HeaderItemType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * A HeaderItemType code held as a plain int; the constructor does not check that it lies
     * between 1 and 17.
     */
    private int headerItemCode;
    private boolean select;

    public SalesModelHeader(int headerItemCode, boolean select) {
        this.headerItemCode = headerItemCode;
        this.select = select;
    }

    /** The sale list columns shown before the user picks any: barcode, price, discount, subtotal. */
    public static List<SalesModelHeader> getDefaultSalesModelHeader() {
        // The result holds codes 1, 2, 3 and 6 in that order, all selected; a new list is built on
        // each call, so callers may change it freely.
        List<SalesModelHeader> headers = new ArrayList<>();
        headers.add(new SalesModelHeader(HeaderItemType.条码.code, true));
        headers.add(new SalesModelHeader(HeaderItemType.单价.code, true));
        headers.add(new SalesModelHeader(HeaderItemType.折扣.code, true));
        headers.add(new SalesModelHeader(HeaderItemType.小计.code, true));
        return headers;
    }

    public int getHeaderItemCode() {
        return headerItemCode;
    }

    public boolean isSelect() {
        return select;
    }
}
