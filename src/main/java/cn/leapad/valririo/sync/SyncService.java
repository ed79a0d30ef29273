package cn.leapad.valririo.sync;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.belrero.FlowOutReturnSyncer;
import app.belrero.StockFlowSyncHelper;
import app.db.DatabaseHelper;
import cn.leapad.valririo.sync.query.Expression;
import cn.leapad.valririo.sync.query.Field;
import cn.leapad.valririo.sync.query.SelectResult;
import cn.valririo.www.vo.notification.FlowOutReturnNotify;
import cn.valririo.www.vo.notification.StockFlowOutNotify;
import sync.FirstApiSync;
import ticket.TicketSyncManager;

/** Writes the rows a sync step selected on the server into the local table of the entity. */
public class SyncService {
    /** SyncProductCommonAttribute goes to table productCommonAttribute; a row with the same key replaces the old one. */
    public static void persistSelectResult(String entityName, SelectResult result) {
        if (entityName == null || result == null || result.getFields() == null || result.getRowResults() == null) {
            return;
        }
        String table = tableName(entityName);
        List<Field> fields = result.getFields();
        for (SelectResult.RowResult row : result.getRowResults()) {
            Object[] values = row.getValues();
            if (values == null || saveNotice(entityName, fields, values)) {
                continue;
            }
            ContentValues cv = new ContentValues();
            for (int i = 0; i < fields.size() && i < values.length; i++) {
                String column = fields.get(i).getName();
                Object value = values[i];
                if (value == null) {
                    cv.putNull(column);
                } else if (value instanceof Number) {
                    // gson reads JSON numbers as Double: 12.0 is stored as 12
                    cv.put(column, new java.math.BigDecimal(value.toString()).stripTrailingZeros().toPlainString());
                } else if (value instanceof Boolean) {
                    cv.put(column, (Boolean) value ? 1 : 0);
                } else {
                    cv.put(column, value.toString());
                }
            }
            DatabaseHelper.getDatabase().insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Notices come in the sync as rows of their own entities (the names their parsers key their local uids by):
     * a stock-out notice, a stock-out return notice, a system notification of type 511 naming tickets. Each row,
     * as the definition item its parser reads, goes to the part that keeps it; false for the rows of a table.
     */
    private static boolean saveNotice(String entityName, List<Field> fields, Object[] values) {
        if (!FirstApiSync.getNoticeClasses().contains(entityName)) {
            return false;
        }
        SyncDefinitionItem item = new SyncDefinitionItem();
        item.setAssignExpressions(new ArrayList<Expression>());
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < fields.size() && i < values.length; i++) {
            Expression expression = new Expression();
            expression.setField(fields.get(i));
            expression.setParameter(values[i]);
            item.getAssignExpressions().add(expression);
            row.put(fields.get(i).getName(), values[i]);
        }
        if ("SyncStockFlowOutNotify".equals(entityName)) {
            StockFlowSyncHelper.saveNotify(new StockFlowOutNotify().parse(item));
        } else if ("SyncStockFlowOutReturnNotify".equals(entityName)) {
            FlowOutReturnSyncer.saveNotify(new FlowOutReturnNotify().parseFlowOutReturnNotify(item));
        } else if ("SyncSystemNotification".equals(entityName)) {
            Object type = row.get("type");
            if (type instanceof Number ? ((Number) type).intValue() == 511 : "511".equals(type)) {
                TicketSyncManager.INSTANCE.syncFromNotification(Objects.toString(row.get("content"), null));
            }
        }
        return true;
    }

    public static String tableName(String entityName) {
        String name = entityName.startsWith("Sync") ? entityName.substring(4) : entityName;
        return name.isEmpty() ? name : Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }
}
