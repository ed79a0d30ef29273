/*
 * Holds only a category uid, readable and possibly null.
 */
package cn.valririo.www.mo;

public class SdkProductCheckHistory {
    private Long categoryUid;

    public Long getCategoryUid() {
        return categoryUid;
    }
}
