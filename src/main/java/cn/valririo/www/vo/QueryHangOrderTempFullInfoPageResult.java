/*
 * Serializable page result carrying a list of SelfHangOrderTemp; the getter returns the list
 * itself, or null when none was filled in.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

import cn.valririo.www.mo.SelfHangOrderTemp;

public class QueryHangOrderTempFullInfoPageResult implements Serializable {
    private List<SelfHangOrderTemp> result;

    public List<SelfHangOrderTemp> getResult() {
        return result;
    }
}
