/*
 * Read-only view of a product request order: its number, the requesting organization, the delivery
 * route name and the arrival time, all Strings that stay null unless set by other means.
 */
package cn.valririo.www.mo.warehose;

public class ProductRequestOrder {
    private String productRequestOrderNumber;
    private String requestOrganizationName;
    private String deliveryRouteName;
    private String specifiedArriveTime;

    public String getProductRequestOrderNumber() {
        return productRequestOrderNumber;
    }

    public String getRequestOrganizationName() {
        return requestOrganizationName;
    }

    public String getDeliveryRouteName() {
        return deliveryRouteName;
    }

    public String getSpecifiedArriveTime() {
        return specifiedArriveTime;
    }
}
