/*
 * Read-only holder of one lane id string; nothing in this class assigns it.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class LaneIDSettingParam implements Serializable {
    private String laneId;

    public String getLaneId() {
        return laneId;
    }
}
