/*
 * Holds an area id and name, both fixed by the constructor with no setters; the boxed Long uId may
 * be null.
 */
package cn.valririo.www.mo;

public class SelfHangRestaurantArea {
    private Long uId;
    private String name;

    public SelfHangRestaurantArea(Long uId, String name) {
        this.uId = uId;
        this.name = name;
    }

    public Long getUId() {
        return uId;
    }

    public String getName() {
        return name;
    }
}
