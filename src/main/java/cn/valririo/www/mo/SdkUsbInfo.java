/*
 * Describes a USB device: vendor and product ids, protocol type, vendor, product and device names,
 * a type, an extra type and a serial number. equals and hashCode use the same six fields, so
 * records that differ only in device name, type or extra type count as equal. isSameDevice
 * compares a record against an attached Android UsbDevice.
 */
package cn.valririo.www.mo;

public class SdkUsbInfo {
    private int vendorId;
    private int productId;
    private int protocolType;
    private String vendorName;
    private String productName;
    private String deviceName;
    private int type;
    private int extraType;
    private String serialNumber;

    public int getVendorId() {
        return vendorId;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getExtraType() {
        return extraType;
    }

    public void setExtraType(int extraType) {
        this.extraType = extraType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /** The same device model and unit: the fields the printer table keeps unique. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is also false for null, so equals(null) returns false without a separate
        // check.
        if (!(o instanceof SdkUsbInfo)) {
            return false;
        }
        SdkUsbInfo other = (SdkUsbInfo) o;
        // Objects.equals treats two null names as equal, so records that both lack a serial number
        // compare on the other fields alone.
        return vendorId == other.vendorId && productId == other.productId && protocolType == other.protocolType
                && java.util.Objects.equals(vendorName, other.vendorName)
                && java.util.Objects.equals(productName, other.productName)
                && java.util.Objects.equals(serialNumber, other.serialNumber);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares; a field added to one and not the other
        // would break HashSet and HashMap lookups.
        return java.util.Objects.hash(vendorId, productId, protocolType, vendorName, productName, serialNumber);
    }

    /** The attached device is this printer: same vendor and product ids and, where both are known, the same names. */
    public boolean isSameDevice(android.hardware.usb.UsbDevice device) {
        // device must not be null, since it is read at once. A null name on either side counts as
        // a match: with ids 100 and 200 on both sides, product names "Printer" and null match,
        // while "Printer" and "Scanner" do not. Serial number, protocol type and device name play
        // no part.
        return device.getVendorId() == vendorId && device.getProductId() == productId
                && (vendorName == null || device.getManufacturerName() == null || vendorName.equals(device.getManufacturerName()))
                && (productName == null || device.getProductName() == null || productName.equals(device.getProductName()));
    }
}
