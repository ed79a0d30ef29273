package cn.valririo.www.vo;

import java.io.Serializable;

public class ReceiptPrintContext implements Serializable {
    private boolean nonClientPrinter;
    private boolean sortByCategory;

    public boolean isNonClientPrinter() {
        return nonClientPrinter;
    }

    public boolean shouldSortByCategory() {
        return sortByCategory;
    }
}
