package cn.valririo.www.mo;

import java.math.BigDecimal;
import java.util.List;

public class UnPackDto {
    private BigDecimal unPackUid;
    private List<ToUnpackItems> toUnpackItems;

    public void setUnPackUid(BigDecimal unPackUid) {
        this.unPackUid = unPackUid;
    }

    public void setToUnpackItems(List<ToUnpackItems> toUnpackItems) {
        this.toUnpackItems = toUnpackItems;
    }
}
