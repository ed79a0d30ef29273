package cn.valririo.www.mo.flow;

public class FlowInModelHeader {
    private String defaultFlowInModelHeader;

    public String getDefaultFlowInModelHeader() {
        return defaultFlowInModelHeader;
    }
}
