/*
 * Read-only detection result holding one AiLocation, exposed by a getter.
 */
package cn.valririo.www.vo.ai;

import java.io.Serializable;

public class AiDetectResult implements Serializable {
    private AiLocation location;

    public AiLocation getLocation() {
        return location;
    }
}
