package cn.valririo.www.hostclient.objects.print;

import android.text.TextUtils;

/**
 * What every host print model carries besides its fields: the printer it goes to (device id, name,
 * address), the order and table it belongs to, who printed it and its title (ticketStatus).
 */
public abstract class BasePrintReceiptModel {
    private long propertyDeviceId;
    private String propertyDeviceName;
    private String propertyAddress;
    private String propertyOrderSn;
    private String propertyDescription;
    private String propertyCashierInfo;
    private String propertyTableInfo;
    private String propertyPrintContext;
    private String ticketStatus;

    public void setPropertyDeviceId(long propertyDeviceId) {
        this.propertyDeviceId = propertyDeviceId;
    }

    public void setPropertyDeviceName(String propertyDeviceName) {
        this.propertyDeviceName = propertyDeviceName;
    }

    public void setPropertyAddress(String propertyAddress) {
        this.propertyAddress = propertyAddress;
    }

    public void setPropertyOrderSn(String propertyOrderSn) {
        this.propertyOrderSn = propertyOrderSn;
    }

    public void setPropertyDescription(String propertyDescription) {
        this.propertyDescription = propertyDescription;
    }

    public void setPropertyCashierInfo(String propertyCashierInfo) {
        this.propertyCashierInfo = propertyCashierInfo;
    }

    public void setPropertyTableInfo(String propertyTableInfo) {
        this.propertyTableInfo = propertyTableInfo;
    }

    public void setPropertyPrintContext(String propertyPrintContext) {
        this.propertyPrintContext = propertyPrintContext;
    }

    public void setTicketStatus(String ticketStatus) {
        this.ticketStatus = ticketStatus;
    }

    /** The title, marked as a reprint ("title(重打)") when rePrint. */
    protected String buildTicketStatus(String title, boolean rePrint) {
        return rePrint ? title + "(重打)" : title;
    }

    /**
     * The table name without its area: the table name when there is one, else the tablet text with
     * its "area-" prefix taken off; null when neither is there.
     */
    protected String resolveTableName(String tablet, String areaName, String tableName) {
        if (!TextUtils.isEmpty(tableName)) {
            return tableName;
        }
        if (TextUtils.isEmpty(tablet) || tablet.trim().isEmpty()) {
            return null;
        }
        String prefix = TextUtils.isEmpty(areaName) ? null : areaName + "-";
        return prefix != null && tablet.startsWith(prefix) ? tablet.substring(prefix.length()) : tablet;
    }
}
