/*
 * Pairs a package name and Integer type with a Long uid in a mutable bean; all three are wrapper
 * or reference types and read null until set.
 */
package cn.leapad.valririo.sync.entity;

public class SyncProductAttributePackage {
    private Integer packageType;
    private Long uid;
    private String packageName;

    public Integer getPackageType() {
        return packageType;
    }

    public void setPackageType(Integer packageType) {
        this.packageType = packageType;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
