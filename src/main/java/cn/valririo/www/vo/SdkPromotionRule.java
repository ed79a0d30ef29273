package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkPromotionRule implements Serializable {
    private BigDecimal useType;
    private String name;
    private long uid;
    private Integer sortValue;
    private long id;

    public SdkPromotionRule() {
    }

    public SdkPromotionRule(long uid) {
        this.uid = uid;
    }

    public BigDecimal getUseType() {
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
}
