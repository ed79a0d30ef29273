/*
 * Builds a stock flow-out notification from a sync definition item and carries its uid, numeric
 * type, company, datetime and item list. parse scans the assign expressions and then the condition
 * expressions by field name, reading values through getString, getLong, normalize and parseItems,
 * which try the parameter, the final parameter and the serialized parameter and peel up to four
 * layers of JSON string wrapping. Without a positive uid, it takes a whole notification serialized
 * in an assign expression, or else hashes the definition's contents into a repeatable uid. finish
 * then defaults datetime and items on either path.
 */
package cn.valririo.www.vo.notification;

import android.text.TextUtils;

import cn.leapad.valririo.sync.SyncDefinitionItem;
import cn.leapad.valririo.sync.query.ConditionExpression;
import cn.leapad.valririo.sync.query.Expression;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.SignUtil;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.belrero.StockFlowSyncHelper;

/**
 * 出库通知实体。
 */
public class StockFlowOutNotify implements Serializable {

    /** 通知流水号。 */
    private long uid;

    /** 出库时间。 */
    private String datetime;

    /** 公司标识。 */
    private String company;

    /** 流水类型。 */
    private int type;

    /** 出库商品清单。 */
    private List<StockFlowOutNotifyItem> items;

    /**
     * Joins type, company, datetime, the items JSON and each named assign and condition pair with
     * '|' and hashes the result, so identical definition contents map to the same uid across
     * parses.
     */
    private long buildLocalUid(SyncDefinitionItem definitionItem, StockFlowOutNotify notify) {
        StringBuilder sb = new StringBuilder();
        sb.append("SyncStockFlowOutNotify|");
        sb.append(notify.getType());
        sb.append('|');
        sb.append(notify.getCompany());
        sb.append('|');
        sb.append(notify.getDatetime());
        sb.append('|');
        sb.append(JsonUtil.toJson(notify.getItems()));
        if (definitionItem != null) {
            if (CollectionUtil.isNotEmpty(definitionItem.getAssignExpressions())) {
                for (Expression assignExpression : definitionItem.getAssignExpressions()) {
                    if (assignExpression == null || assignExpression.getField() == null) {
                        continue;
                    }
                    sb.append('|');
                    sb.append(assignExpression.getField().getName());
                    sb.append('=');
                    sb.append(assignExpression.getSerializedParameter());
                }
            }
            if (definitionItem.getCondition() != null && CollectionUtil.isNotEmpty(definitionItem.getCondition().getConditionExpressions())) {
                for (ConditionExpression conditionExpression : definitionItem.getCondition().getConditionExpressions()) {
                    if (conditionExpression == null || conditionExpression.getField() == null) {
                        continue;
                    }
                    // The |cond: marker keeps a condition pair apart from an assignment with the
                    // same name and value.
                    sb.append("|cond:");
                    sb.append(conditionExpression.getField().getName());
                    sb.append('=');
                    sb.append(conditionExpression.getSerializedParameter());
                }
            }
        }
        try {
            // 取摘要的前 15 位十六进制作为本地 uid
            String digest = SignUtil.digest(sb.toString());
            if (!TextUtils.isEmpty(digest) && digest.length() >= 15) {
                // Fifteen hex digits hold at most 60 bits, so the prefix fits in a long.
                return Long.parseLong(digest.substring(0, 15), 16);
            }
        } catch (Exception ignored) {
        }
        // Used when the digest is missing, too short or fails to parse: the absolute String hash
        // plus one, e.g. a hash of -5 gives 6.
        return Math.abs(sb.toString().hashCode()) + 1L;
    }

    /**
     * Sets the current time when datetime is empty and an empty list when items is null;
     * definitionItem is not read. Both the field-built path and the fallback path end here.
     */
    private StockFlowOutNotify finish(StockFlowOutNotify notify, SyncDefinitionItem definitionItem) {
        if (TextUtils.isEmpty(notify.getDatetime())) {
            notify.setDatetime(DateUtil.getDateTimeStr());
        }
        if (notify.getItems() == null) {
            notify.setItems(new ArrayList<StockFlowOutNotifyItem>());
        }
        return notify;
    }

    /**
     * The text is normalized before parsing, so a value stored as the JSON string "\"42\"" reads
     * as 42. Empty text or a non-integer yields null.
     */
    private Long getLong(Expression expression) {
        try {
            String raw = normalize(getString(expression));
            return TextUtils.isEmpty(raw) ? null : Long.parseLong(raw);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * The first non-null of parameter and final parameter, via String.valueOf, wins; otherwise the
     * serialized parameter is returned, possibly null.
     */
    private String getString(Expression expression) {
        if (expression == null) {
            return null;
        }
        if (expression.getParameter() != null) {
            return String.valueOf(expression.getParameter());
        }
        if (expression.getFinalParameter() != null) {
            return String.valueOf(expression.getFinalParameter());
        }
        return expression.getSerializedParameter();
    }

    /** 逐层去掉 JSON 字符串包裹（最多 4 层），再还原转义引号。 */
    private String normalize(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return raw;
        }
        String value = raw.trim();
        // Each pass strips one JSON string layer, e.g. "\"ACME\"" becomes "ACME" and then ACME.
        // The loop stops on unquoted text, an empty or unchanged unwrap, or invalid JSON.
        for (int i = 0; i < 4; i++) {
            if (!value.startsWith("\"") || !value.endsWith("\"")) {
                break;
            }
            try {
                String unwrapped = JsonUtil.fromJson(value, String.class);
                if (TextUtils.isEmpty(unwrapped) || TextUtils.equals(unwrapped, value)) {
                    break;
                }
                value = unwrapped;
            } catch (Exception ignored) {
                break;
            }
        }
        // Only escaped quotes are restored; outer quotes left after a failed unwrap stay in the
        // value.
        return value.replace("\\\"", "\"");
    }

    /**
     * Never returns null: a null expression, or no candidate that parses, gives an empty list.
     * Non-string candidates are serialized to JSON first so they can be read back as items.
     */
    private List<StockFlowOutNotifyItem> parseItems(Expression expression) {
        if (expression == null) {
            return new ArrayList<StockFlowOutNotifyItem>();
        }
        Object[] candidates = new Object[]{expression.getParameter(), expression.getFinalParameter(), expression.getSerializedParameter()};
        Type listType = new TypeToken<List<StockFlowOutNotifyItem>>() {
        }.getType();
        for (Object candidate : candidates) {
            if (candidate == null) {
                continue;
            }
            String current = candidate instanceof String ? (String) candidate : JsonUtil.toJson(candidate);
            // Up to four attempts per candidate: parse as a JSON array, else unwrap one JSON
            // string layer and retry. The first list found ends the whole search.
            for (int i = 0; i < 4; i++) {
                if (TextUtils.isEmpty(current)) {
                    break;
                }
                try {
                    List<StockFlowOutNotifyItem> list = JsonUtil.getGson().fromJson(current, listType);
                    if (list != null) {
                        return list;
                    }
                } catch (Exception ignored) {
                }
                try {
                    String unwrapped = JsonUtil.fromJson(current, String.class);
                    if (TextUtils.isEmpty(unwrapped) || TextUtils.equals(unwrapped, current)) {
                        break;
                    }
                    current = unwrapped;
                } catch (Exception ignored) {
                    break;
                }
            }
        }
        return new ArrayList<StockFlowOutNotifyItem>();
    }

    /**
     * A direct parse is accepted only with a positive uid. Otherwise the text is read as a JSON
     * string literal, and its inner parse is returned whatever its uid, leaving the uid check to
     * parse.
     */
    private StockFlowOutNotify parseObject(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        try {
            StockFlowOutNotify notify = JsonUtil.getGson().fromJson(raw, StockFlowOutNotify.class);
            if (notify != null && notify.getUid() > 0) {
                return notify;
            }
        } catch (Exception ignored) {
        }
        try {
            String unwrapped = JsonUtil.fromJson(raw, String.class);
            if (!TextUtils.isEmpty(unwrapped)) {
                return JsonUtil.getGson().fromJson(unwrapped, StockFlowOutNotify.class);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * A null definition item returns a bare notification with uid 0 and type 0 that skips finish,
     * so datetime and items stay null.
     */
    public StockFlowOutNotify parse(SyncDefinitionItem definitionItem) {
        StockFlowOutNotify notify = new StockFlowOutNotify();
        if (definitionItem == null) {
            return notify;
        }
        // Condition expressions follow assign expressions, so for uid and type a parsed condition
        // value overrides an assignment to the same field.
        List<Expression> expressions = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(definitionItem.getAssignExpressions())) {
            expressions.addAll(definitionItem.getAssignExpressions());
        }
        if (definitionItem.getCondition() != null && CollectionUtil.isNotEmpty(definitionItem.getCondition().getConditionExpressions())) {
            expressions.addAll(definitionItem.getCondition().getConditionExpressions());
        }
        for (Expression expression : expressions) {
            if (expression == null || expression.getField() == null) {
                continue;
            }
            String fieldName = expression.getField().getName();
            if (TextUtils.isEmpty(fieldName)) {
                continue;
            }
            if ("id".equalsIgnoreCase(fieldName) || "uid".equalsIgnoreCase(fieldName)) {
                Long uid = getLong(expression);
                if (uid != null) {
                    notify.setUid(uid);
                }
            } else if ("type".equalsIgnoreCase(fieldName)) {
                // The long is narrowed with intValue, which keeps the low 32 bits: 4294967297
                // becomes 1.
                Long type = getLong(expression);
                if (type != null) {
                    notify.setType(type.intValue());
                }
            } else if ("company".equalsIgnoreCase(fieldName)) {
                // company is set even when the source is null, so a later company expression with
                // no value clears an earlier one.
                notify.setCompany(normalize(getString(expression)));
            } else if ("dateTime".equalsIgnoreCase(fieldName) || "datetime".equalsIgnoreCase(fieldName)) {
                notify.setDatetime(StockFlowSyncHelper.formatDatetime(normalize(getString(expression))));
            } else if ("items".equalsIgnoreCase(fieldName)) {
                notify.setItems(parseItems(expression));
            }
        }
        // The first assign expression whose serialized JSON has a positive uid replaces all fields
        // read above; a datetime read above is kept when that JSON has none.
        if (notify.getUid() <= 0 && CollectionUtil.isNotEmpty(definitionItem.getAssignExpressions())) {
            for (Expression expression : definitionItem.getAssignExpressions()) {
                // A null expression hands null to parseObject, which returns null, so the loop
                // moves on.
                StockFlowOutNotify fallback = parseObject(expression == null ? null : expression.getSerializedParameter());
                if (fallback != null && fallback.getUid() > 0) {
                    if (TextUtils.isEmpty(fallback.getDatetime())) {
                        // This datetime was formatted when read from its field, while a datetime
                        // present in the JSON is kept as given.
                        fallback.setDatetime(notify.getDatetime());
                    }
                    return finish(fallback, definitionItem);
                }
            }
        }
        // The uid is hashed before finish, so the current time added as a default never enters the
        // key and the uid stays repeatable.
        if (notify.getUid() <= 0) {
            notify.setUid(buildLocalUid(definitionItem, notify));
        }
        return finish(notify, definitionItem);
    }

    public String getCompany() {
        return company;
    }

    public String getDatetime() {
        return datetime;
    }

    public List<StockFlowOutNotifyItem> getItems() {
        return items;
    }

    public int getType() {
        return type;
    }

    public long getUid() {
        return uid;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setItems(List<StockFlowOutNotifyItem> items) {
        this.items = items;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * One entry of the items list, filled by Gson from a JSON array in parseItems; the list's JSON
     * also feeds the local uid key.
     */
    public static class StockFlowOutNotifyItem implements Serializable {
        private String attribute1;

        private String attribute2;

        private String attribute6;

        /** 商品条码。 */
        private String barcode;

        /** 原始数量。 */
        private BigDecimal originalQuantity;

        /** 商品名称。 */
        private String productName;

        /** 商品编码。 */
        private Long productUid;

        /** 更新库存数量。 */
        private BigDecimal updateStock;

        public String getAttribute1() {
            return attribute1;
        }

        public String getAttribute2() {
            return attribute2;
        }

        public String getAttribute6() {
            return attribute6;
        }

        public String getBarcode() {
            return barcode;
        }

        public BigDecimal getOriginalQuantity() {
            return originalQuantity;
        }

        public String getProductName() {
            return productName;
        }

        public Long getProductUid() {
            return productUid;
        }

        public BigDecimal getUpdateStock() {
            return updateStock;
        }

        public void setAttribute1(String attribute1) {
            this.attribute1 = attribute1;
        }

        public void setAttribute2(String attribute2) {
            this.attribute2 = attribute2;
        }

        public void setAttribute6(String attribute6) {
            this.attribute6 = attribute6;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

        public void setOriginalQuantity(BigDecimal originalQuantity) {
            this.originalQuantity = originalQuantity;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public void setProductUid(Long productUid) {
            this.productUid = productUid;
        }

        public void setUpdateStock(BigDecimal updateStock) {
            this.updateStock = updateStock;
        }
    }
}
