package cn.valririo.www.vo;

import java.io.Serializable;

public class OrderSource implements Serializable {
    private String orderSourceByLikeSql;
    private Integer sourceType;

    public OrderSource(String orderSource) {
        this(null, orderSource, null);
    }

    /**
     * likeSql, when given, is used as the LIKE pattern as is; otherwise orderSource is matched
     * anywhere in the stored source.
     */
    public OrderSource(String likeSql, String orderSource, Integer sourceType) {
        this.orderSourceByLikeSql = likeSql != null ? likeSql : "%" + orderSource + "%";
        this.sourceType = sourceType;
    }

    public String getOrderSourceByLikeSql() {
        return orderSourceByLikeSql;
    }

    public Integer getSourceType() {
        return sourceType;
    }
}
