/*
 * Wraps a list of SdkProductSupplierRange results. The list has no setter and is returned as the
 * same reference, not as a copy.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class SdkProductSupplierRangeSearch implements Serializable {
    private List<SdkProductSupplierRange> sdkProductSupplierRanges;

    public List<SdkProductSupplierRange> getSdkProductSupplierRanges() {
        return sdkProductSupplierRanges;
    }
}
