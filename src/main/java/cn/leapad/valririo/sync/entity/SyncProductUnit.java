/*
 * Holds one product unit as five nullable properties with plain accessors and no checks.
 */
package cn.leapad.valririo.sync.entity;

public class SyncProductUnit {
    private String name;
    /**
     * enable and saveType are Integer codes; the class accepts any int or null and attaches no
     * meaning to particular values.
     */
    private Integer enable;
    private Integer saveType;
    /**
     * uid is Long while userId is Integer, the same split used by several other entities in this
     * package.
     */
    private Long uid;
    private Integer userId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getEnable() {
        return enable;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }

    public Integer getSaveType() {
        return saveType;
    }

    public void setSaveType(Integer saveType) {
        this.saveType = saveType;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
