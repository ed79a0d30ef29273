/*
 * Pairs a Long uid with a location name; both start null and have plain accessors with no checks.
 */
package cn.leapad.valririo.sync.entity;

public class SyncSelfTakeLocation {
    private Long uid;
    private String locationName;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }
}
