package cn.valririo.www.mo;

public class AiQuickCashCategory {
    /** Uid of the trailing "add category" entry, which is drawn as an icon rather than a name. */
    public static final long ADD_UID = -1L;

    private int categoryOrder;
    private String name;
    private Long uid;

    public int getCategoryOrder() {
        return categoryOrder;
    }

    public void setCategoryOrder(int categoryOrder) {
        this.categoryOrder = categoryOrder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }
}
