package cn.valririo.www.vo;

import java.io.Serializable;

public class OrderSource implements Serializable {
    private String orderSourceByLikeSql;
    private String sourceType;
    private String arg0;
    private String arg1;

    public OrderSource() {
    }

    public OrderSource(String arg0, String arg1, String sourceType) {
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.sourceType = sourceType;
    }

    public String getOrderSourceByLikeSql() {
        return orderSourceByLikeSql;
    }

    public String getSourceType() {
        return sourceType;
    }
}
