/*
 * Pairs an entity name with its selected rows, the two arguments SyncService.persistSelectResult
 * takes; tableName turns an entityName such as SyncCate into the table cate.
 */
package cn.leapad.valririo.sync;

import cn.leapad.valririo.sync.query.SelectResult;

public class SyncDefinitionItemExecuteResult {
    private String entityName;
    private SelectResult result;

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public SelectResult getResult() {
        return result;
    }

    public void setResult(SelectResult result) {
        this.result = result;
    }
}
