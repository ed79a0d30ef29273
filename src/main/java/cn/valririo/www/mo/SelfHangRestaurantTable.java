/*
 * Collects a table's id, enabled flag, name, number, area link and timestamps through setters
 * only. Nothing in the class reads the fields back, and the timestamps are kept as strings.
 */
package cn.valririo.www.mo;

public class SelfHangRestaurantTable {
    private long uId;
    private int enable;
    private String name;
    private String number;
    /**
     * A boxed Long, unlike the primitive uId, so a table may carry null for its area.
     */
    private Long restaurantAreaUId;
    private String createdDatetime;
    private String updatedDatetime;

    public void setUId(long uId) {
        this.uId = uId;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setRestaurantAreaUId(Long restaurantAreaUId) {
        this.restaurantAreaUId = restaurantAreaUId;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public void setUpdatedDatetime(String updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
    }
}
