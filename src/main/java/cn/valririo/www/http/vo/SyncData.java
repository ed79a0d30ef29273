package cn.valririo.www.http.vo;

import java.util.List;

public class SyncData {
    private List<Object> syncDefinitionItemExecuteResults;

    public List<Object> getSyncDefinitionItemExecuteResults() {
        return syncDefinitionItemExecuteResults;
    }
}
