/*
 * Carries a list of SyncDefinitionItemExecuteResult values with only a getter; the list is null
 * when never set.
 */
package cn.valririo.www.http.vo;

import cn.leapad.valririo.sync.SyncDefinitionItemExecuteResult;
import java.util.List;

public class SyncData {
    private List<SyncDefinitionItemExecuteResult> syncDefinitionItemExecuteResults;

    public List<SyncDefinitionItemExecuteResult> getSyncDefinitionItemExecuteResults() {
        return syncDefinitionItemExecuteResults;
    }
}
