/*
 * Read-only snapshot of delivery positions: shop and customer latitude and longitude, the
 * transporter's name and phone, and a current latitude and longitude.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class TransporterRealTimePosition implements Serializable {
    private String shopLatitude;
    private String shopLongitude;
    private String customerLatitude;
    private String customerLongitude;
    private String name;
    private String tel;
    /**
     * All coordinates are strings, so callers parse them before any distance or map math; nothing
     * here checks their format.
     */
    private String latitude;
    private String longitude;

    public String getShopLatitude() {
        return shopLatitude;
    }

    public String getShopLongitude() {
        return shopLongitude;
    }

    public String getCustomerLatitude() {
        return customerLatitude;
    }

    public String getCustomerLongitude() {
        return customerLongitude;
    }

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
