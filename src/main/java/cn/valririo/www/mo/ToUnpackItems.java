package cn.valririo.www.mo;

import java.math.BigDecimal;

/** One case product to unpack, with how many cases, as sent in an unpack request. */
public class ToUnpackItems {
    private long packToCaseProductUid;
    private BigDecimal packToCaseProductQuantity;

    public ToUnpackItems(long packToCaseProductUid, BigDecimal packToCaseProductQuantity) {
        this.packToCaseProductUid = packToCaseProductUid;
        this.packToCaseProductQuantity = packToCaseProductQuantity;
    }
}
