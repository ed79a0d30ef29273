package cn.valririo.www.mo.flow;

import java.util.ArrayList;
import java.util.List;

/** One optional column of the flow-in (stock receiving) list and whether it is shown. */
public class FlowInModelHeader {
    public enum HeaderItemType {
        小计(6), 序列号(7), 货号(9), 上次进货价(14), 供应商(15), 分类(16), 单位(17);

        public final int code;

        HeaderItemType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private int headerItemCode;
    private boolean select;

    public FlowInModelHeader(int headerItemCode, boolean select) {
        this.headerItemCode = headerItemCode;
        this.select = select;
    }

    /** Every optional column, with only the subtotal and unit shown until the user picks. */
    public static List<FlowInModelHeader> getDefaultFlowInModelHeader() {
        List<FlowInModelHeader> headers = new ArrayList<>();
        for (HeaderItemType type : HeaderItemType.values()) {
            headers.add(new FlowInModelHeader(type.code, type == HeaderItemType.小计 || type == HeaderItemType.单位));
        }
        return headers;
    }

    public int getHeaderItemCode() {
        return headerItemCode;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
