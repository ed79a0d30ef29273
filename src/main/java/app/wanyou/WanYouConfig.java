package app.wanyou;

/** The store's link to the WanYou card system: the shop number its trades are booked under. */
public class WanYouConfig {
    private String shopNo;

    public String getShopNo() {
        return shopNo;
    }

    public void setShopNo(String shopNo) {
        this.shopNo = shopNo;
    }
}
