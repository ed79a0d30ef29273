/*
 * Holds a list of field-assignment expressions and a condition; SyncService.saveNotice builds one
 * per notice row, with one Expression per field and value, for the notice parsers to read.
 */
package cn.leapad.valririo.sync;

import java.util.List;

import cn.leapad.valririo.sync.query.Condition;
import cn.leapad.valririo.sync.query.Expression;

public class SyncDefinitionItem {
    /**
     * Null until set; saveNotice first sets an empty ArrayList and then adds to it through the
     * getter.
     */
    private List<Expression> assignExpressions;
    private Condition condition;

    public List<Expression> getAssignExpressions() {
        return assignExpressions;
    }

    public void setAssignExpressions(List<Expression> assignExpressions) {
        this.assignExpressions = assignExpressions;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }
}
