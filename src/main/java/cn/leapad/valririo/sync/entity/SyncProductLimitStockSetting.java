package cn.leapad.valririo.sync.entity;

public class SyncProductLimitStockSetting {
    private Integer isIncludeAll;
    private String categoryNum;

    public Integer getIsIncludeAll() {
        return isIncludeAll;
    }

    public void setIsIncludeAll(Integer isIncludeAll) {
        this.isIncludeAll = isIncludeAll;
    }

    public String getCategoryNum() {
        return categoryNum;
    }

    public void setCategoryNum(String categoryNum) {
        this.categoryNum = categoryNum;
    }
}
