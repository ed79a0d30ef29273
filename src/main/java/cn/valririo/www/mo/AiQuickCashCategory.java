package cn.valririo.www.mo;

public class AiQuickCashCategory {
    private String categoryOrder;
    private String name;
    private Long uid;

    public String getCategoryOrder() {
        return categoryOrder;
    }

    public String getName() {
        return name;
    }

    public Long getUid() {
        return uid;
    }
}
