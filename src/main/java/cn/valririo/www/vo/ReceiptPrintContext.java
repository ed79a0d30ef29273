/*
 * Two receipt printing options fixed by the constructor and only read afterwards: whether the
 * target is not a client printer, and whether lines should be sorted by category.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class ReceiptPrintContext implements Serializable {
    private boolean nonClientPrinter;
    private boolean sortByCategory;

    public ReceiptPrintContext(boolean nonClientPrinter, boolean sortByCategory) {
        this.nonClientPrinter = nonClientPrinter;
        this.sortByCategory = sortByCategory;
    }

    public boolean isNonClientPrinter() {
        return nonClientPrinter;
    }

    public boolean shouldSortByCategory() {
        return sortByCategory;
    }
}
