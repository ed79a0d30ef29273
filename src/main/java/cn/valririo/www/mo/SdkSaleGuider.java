/*
 * Describes a sales guide on a sale: job number, uid, name, type, an append mode and the
 * commission schemes that apply, as a list of SdkSchemeCommission. guiderType and appendMode have
 * setters only, while the other fields can also be read back.
 */
package cn.valririo.www.mo;

import java.util.List;

public class SdkSaleGuider {
    private String guiderJobNumber;
    private long guiderUid;
    private String guiderName;
    private String guiderType;
    private int appendMode;
    /**
     * The same list reference is stored and returned, so edits made through the getter change this
     * guide's schemes.
     */
    private List<SdkSchemeCommission> sdkSchemeCommissions;

    public String getGuiderJobNumber() {
        return guiderJobNumber;
    }

    public void setGuiderJobNumber(String guiderJobNumber) {
        this.guiderJobNumber = guiderJobNumber;
    }

    public long getGuiderUid() {
        return guiderUid;
    }

    public void setGuiderUid(long guiderUid) {
        this.guiderUid = guiderUid;
    }

    public String getGuiderName() {
        return guiderName;
    }

    public void setGuiderName(String guiderName) {
        this.guiderName = guiderName;
    }

    public void setGuiderType(String guiderType) {
        this.guiderType = guiderType;
    }

    public void setAppendMode(int appendMode) {
        this.appendMode = appendMode;
    }

    public List<SdkSchemeCommission> getSdkSchemeCommissions() {
        return sdkSchemeCommissions;
    }

    public void setSdkSchemeCommissions(List<SdkSchemeCommission> sdkSchemeCommissions) {
        this.sdkSchemeCommissions = sdkSchemeCommissions;
    }
}
