/*
 * An unpack request: the unpack uid and the case products to unpack, with setters only.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;
import java.util.List;

public class UnPackDto {
    private long unPackUid;
    private List<ToUnpackItems> toUnpackItems;

    public void setUnPackUid(long unPackUid) {
        this.unPackUid = unPackUid;
    }

    public void setToUnpackItems(List<ToUnpackItems> toUnpackItems) {
        this.toUnpackItems = toUnpackItems;
    }
}
