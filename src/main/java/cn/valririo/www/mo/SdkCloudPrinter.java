package cn.valririo.www.mo;

/** A cloud printer of the store: reached through the cloud print service by its serial number. */
public class SdkCloudPrinter {
    private String sn;
    private String name;

    public String getSn() {
        return sn;
    }

    public String getName() {
        return name;
    }
}
