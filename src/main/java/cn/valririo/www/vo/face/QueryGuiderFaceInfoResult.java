package cn.valririo.www.vo.face;

import java.io.Serializable;
import java.util.List;

/** The shop guides' face features changed since the last query. */
public class QueryGuiderFaceInfoResult implements Serializable {
    private List<GuiderFaceInfo> faces;

    public List<GuiderFaceInfo> getFaces() {
        return faces;
    }
}
