/*
 * Serializable value holder for a product unit: a name and uid with getters and setters, plus
 * enable and saveType ints that are set from outside.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class ProductUnitDto2 implements Serializable {
    private String name;
    /**
     * A primitive long, so a unit whose uid was never set reads 0 rather than null.
     */
    private long uid;
    private int enable;
    private int saveType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUid() {
        return uid;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setSaveType(int saveType) {
        this.saveType = saveType;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
