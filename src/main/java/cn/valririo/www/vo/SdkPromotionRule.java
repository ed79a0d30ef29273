/*
 * Carries one promotion rule: its uid, numeric id, name, sort value and use type, plus a
 * forCustomer flag that can be set but is not read back here. The uid can only be given through
 * the constructor, since no setter exists for it.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkPromotionRule implements Serializable {
    private Integer useType;
    private String name;
    /**
     * Zero when built with the no-argument constructor.
     */
    private long uid;
    private Integer sortValue;
    private long id;
    private int forCustomer;

    public SdkPromotionRule() {
    }

    public SdkPromotionRule(long uid) {
        this.uid = uid;
    }

    public Integer getUseType() {
        return useType;
    }

    public String getName() {
        return name;
    }

    public long getUid() {
        return uid;
    }

    public Integer getSortValue() {
        return sortValue;
    }

    public long getId() {
        return id;
    }

    public void setForCustomer(int forCustomer) {
        this.forCustomer = forCustomer;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSortValue(Integer sortValue) {
        this.sortValue = sortValue;
    }

    public void setUseType(Integer useType) {
        this.useType = useType;
    }
}
