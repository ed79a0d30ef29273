/*
 * Groups ConditionExpressions in one list; the setter keeps the caller's list itself, so later
 * changes to it show here.
 */
package cn.leapad.valririo.sync.query;

import java.util.List;

public class Condition {
    private List<ConditionExpression> conditionExpressions;

    public List<ConditionExpression> getConditionExpressions() {
        return conditionExpressions;
    }

    public void setConditionExpressions(List<ConditionExpression> conditionExpressions) {
        this.conditionExpressions = conditionExpressions;
    }
}
