package cn.leapad.valririo.sync.query;

import java.util.List;

/** Rows the server selected for one entity: the column fields and each row's values in that order. */
public class SelectResult {
    private List<Field> fields;
    private List<RowResult> rowResults;

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    public List<RowResult> getRowResults() {
        return rowResults;
    }

    public void setRowResults(List<RowResult> rowResults) {
        this.rowResults = rowResults;
    }

    public static class RowResult {
        private Object[] values;

        public Object[] getValues() {
            return values;
        }

        public void setValues(Object[] values) {
            this.values = values;
        }
    }
}
