/*
 * A product brand's uid and name, both read-only here.
 */
package cn.valririo.www.mo;

public class SdkProductBrand {
    private long uid;
    private String name;

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }
}
