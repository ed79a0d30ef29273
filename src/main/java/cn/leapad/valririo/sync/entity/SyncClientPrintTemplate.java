/*
 * Holds one synced print template row: identity, type and size codes, a name, three text payloads,
 * a thumbnail URL, system-default and enable flags, two timestamps and a use type. The class only
 * stores and returns values; no field is parsed, checked or derived from another.
 */
package cn.leapad.valririo.sync.entity;

/**
 * tableName maps SyncClientPrintTemplate to the table clientPrintTemplate.
 */
public class SyncClientPrintTemplate {
    private Long uid;
    /**
     * userId is a Long here, while the other rows shown declare it as Integer, so equals across
     * them fails without conversion: Long 5 does not equal Integer 5.
     */
    private Long userId;
    /**
     * Short wrappers: the literal 1 is an int, so setTemplateType(1) does not compile without a
     * cast to short.
     */
    private Short templateType;
    private Short templateSize;
    private String name;
    /**
     * metaData, jsonData and handoverData keep their text as received; nothing in this class
     * decodes it.
     */
    private String metaData;
    private String jsonData;
    private Short isSystemDefault;
    private String systemTemplateFlag;
    private String thumbnailUrl;
    /**
     * enable and isSystemDefault are nullable Short flags; compare them with equals against a
     * Short, since equals with the Integer 1 is false.
     */
    private Short enable;
    private String createDatetime;
    private String sysUpdateDatetime;
    private String handoverData;
    private Integer useType;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Short getTemplateType() {
        return templateType;
    }

    public void setTemplateType(Short templateType) {
        this.templateType = templateType;
    }

    public Short getTemplateSize() {
        return templateSize;
    }

    public void setTemplateSize(Short templateSize) {
        this.templateSize = templateSize;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public Short getIsSystemDefault() {
        return isSystemDefault;
    }

    public void setIsSystemDefault(Short isSystemDefault) {
        this.isSystemDefault = isSystemDefault;
    }

    public String getSystemTemplateFlag() {
        return systemTemplateFlag;
    }

    public void setSystemTemplateFlag(String systemTemplateFlag) {
        this.systemTemplateFlag = systemTemplateFlag;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public Short getEnable() {
        return enable;
    }

    public void setEnable(Short enable) {
        this.enable = enable;
    }

    public String getCreateDatetime() {
        return createDatetime;
    }

    public void setCreateDatetime(String createDatetime) {
        this.createDatetime = createDatetime;
    }

    public String getSysUpdateDatetime() {
        return sysUpdateDatetime;
    }

    public void setSysUpdateDatetime(String sysUpdateDatetime) {
        this.sysUpdateDatetime = sysUpdateDatetime;
    }

    public String getHandoverData() {
        return handoverData;
    }

    public void setHandoverData(String handoverData) {
        this.handoverData = handoverData;
    }

    public Integer getUseType() {
        return useType;
    }

    public void setUseType(Integer useType) {
        this.useType = useType;
    }
}
