/*
 * One statistics group of a daily summary: a type code and name, a total amount and total count, a
 * show-sum switch, and per-subtype rows in subTypeStatisticData.
 */
package cn.valririo.www.vo.daily_summary;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class StaticsData implements Serializable {
    private List<SubTypeStaticsData> subTypeStatisticData;
    private int type;
    private String name;
    /**
     * The accessors are named getIsShowSum and setIsShowSum, so code looking for isShowSum() or
     * setShowSum() will not find them.
     */
    private boolean isShowSum;
    private BigDecimal totalAmount;
    /**
     * The count is a String while the amount is BigDecimal, so summing counts needs parsing first.
     */
    private String totalNumber;

    public List<SubTypeStaticsData> getSubTypeStatisticData() {
        return subTypeStatisticData;
    }

    public void setSubTypeStatisticData(List<SubTypeStaticsData> subTypeStatisticData) {
        this.subTypeStatisticData = subTypeStatisticData;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public boolean getIsShowSum() {
        return isShowSum;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public String getTotalNumber() {
        return totalNumber;
    }

    public void setIsShowSum(boolean isShowSum) {
        this.isShowSum = isShowSum;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTotalNumber(String totalNumber) {
        this.totalNumber = totalNumber;
    }

    public void setType(int type) {
        this.type = type;
    }
}
