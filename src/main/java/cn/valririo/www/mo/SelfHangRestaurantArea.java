package cn.valririo.www.mo;

public class SelfHangRestaurantArea {
    private Long uId;

    public Long getUId() {
        return uId;
    }
}
