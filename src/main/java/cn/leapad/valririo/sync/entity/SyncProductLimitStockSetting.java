/*
 * Holds an Integer isIncludeAll, null until set, and a primitive int categoryNum, which defaults
 * to 0 and cannot be null.
 */
package cn.leapad.valririo.sync.entity;

public class SyncProductLimitStockSetting {
    private Integer isIncludeAll;
    private int categoryNum;

    public Integer getIsIncludeAll() {
        return isIncludeAll;
    }

    public void setIsIncludeAll(Integer isIncludeAll) {
        this.isIncludeAll = isIncludeAll;
    }

    public int getCategoryNum() {
        return categoryNum;
    }

    public void setCategoryNum(int categoryNum) {
        this.categoryNum = categoryNum;
    }
}
