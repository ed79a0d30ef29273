package cn.valririo.www.mo;

import java.util.List;

/** A study command of the AI cloud: pictures to learn, each with its barcode and model type. */
public class AiSyncCmd {
    private List<ParamV4> params;

    public List<ParamV4> getParams() {
        return params;
    }
}
