/*
 * One user's config entry, a numbered type and its text value, which AppConfig.applyUserConfig
 * reads.
 */
package cn.leapad.valririo.sync.entity;

public class SyncUserConfig {
    private String configValue;
    private Integer userId;
    /**
     * May be null; applyUserConfig checks for null before comparing with 1131, since unboxing null
     * would throw.
     */
    private Integer configTypeNumber;

    public String getConfigValue() {
        return configValue;
    }

    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getConfigTypeNumber() {
        return configTypeNumber;
    }

    public void setConfigTypeNumber(Integer configTypeNumber) {
        this.configTypeNumber = configTypeNumber;
    }
}
