/*
 * Builds a stock flow-out return notification from a sync definition item and carries its uid,
 * company, datetime and item list. parseFlowOutReturnNotify scans the assign expressions and then
 * the condition expressions by field name, reading each value through helpers that try the
 * parameter, then the final parameter, then the serialized parameter, and that peel up to four
 * layers of JSON string wrapping. If no positive uid turns up, it looks for a whole notification
 * serialized in an assign expression. Failing that, it hashes the definition's contents into a
 * repeatable uid, then defaults datetime and items.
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

import app.belrero.FlowOutReturnSyncer;

/**
 * 商品出库退回通知
 */
public class FlowOutReturnNotify implements Serializable {

    /** 通知流水号 */
    private long uid;

    /** 退回时间 */
    private String datetime;

    /** 公司 */
    private String company;

    /** 退回的商品清单 */
    private List<FlowOutReturnNotifyItem> items;

    /**
     * Derives a repeatable uid from a text key built from company, datetime, the items JSON and
     * each named assign and condition expression, so the same definition contents give the same
     * uid on each parse. Fifteen hex digits hold at most 60 bits, so the parsed prefix fits in a
     * long.
     */
    private long buildLocalNotifyUid(SyncDefinitionItem definitionItem, FlowOutReturnNotify notify) {
        StringBuilder sb = new StringBuilder(256);
        sb.append("SyncStockFlowOutReturnNotify|");
        sb.append(notify.getCompany());
        sb.append('|');
        sb.append(notify.getDatetime());
        sb.append('|');
        sb.append(JsonUtil.toJson(notify.getItems()));
        sb.append('|');
        // A null definition item adds nothing after the notification fields, leaving the trailing
        // '|' as the key's end.
        if (definitionItem != null) {
            if (CollectionUtil.isNotEmpty(definitionItem.getAssignExpressions())) {
                for (Expression assignExpression : definitionItem.getAssignExpressions()) {
                    // Expressions without a field are left out of the key, just as the parser
                    // ignores them.
                    if (assignExpression == null || assignExpression.getField() == null) {
                        continue;
                    }
                    sb.append(assignExpression.getField().getName());
                    sb.append('=');
                    sb.append(assignExpression.getSerializedParameter());
                    sb.append(';');
                }
            }
            if (definitionItem.getCondition() != null && CollectionUtil.isNotEmpty(definitionItem.getCondition().getConditionExpressions())) {
                for (ConditionExpression conditionExpression : definitionItem.getCondition().getConditionExpressions()) {
                    if (conditionExpression == null || conditionExpression.getField() == null) {
                        continue;
                    }
                    // The cond: marker keeps a condition a=1 distinct from an assignment a=1 in
                    // the hashed text.
                    sb.append("cond:");
                    sb.append(conditionExpression.getField().getName());
                    sb.append('=');
                    sb.append(conditionExpression.getSerializedParameter());
                    sb.append(';');
                }
            }
        }
        String payload = sb.toString();
        try {
            // 取摘要的前 15 位十六进制作为本地 uid
            String digest = SignUtil.digest(payload);
            if (!TextUtils.isEmpty(digest) && digest.length() >= 15) {
                long uid = Long.parseLong(digest.substring(0, 15), 16);
                if (uid > 0) {
                    return uid;
                }
            }
        } catch (Exception ignored) {
        }
        // Used when the digest is missing, shorter than 15 characters, parses to zero or throws:
        // the absolute String hash plus one, e.g. a hash of -5 gives 6.
        return Math.abs(payload.hashCode()) + 1L;
    }

    /**
     * Parses the raw text as a decimal long without stripping quotes, so a value stored as the
     * JSON string "\"42\"" fails and yields null, as does empty text, leaving any earlier uid
     * untouched.
     */
    private Long getExpressionLong(Expression expression) {
        String raw = getExpressionString(expression);
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        try {
            return Long.parseLong(raw);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * The first non-null of parameter and final parameter is rendered with String.valueOf;
     * otherwise the serialized parameter is returned, which may itself be null.
     */
    private String getExpressionString(Expression expression) {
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

    /**
     * A direct parse is accepted only with a positive uid. Otherwise the text is read as a JSON
     * string literal that holds the notification, and that inner parse is returned whatever its
     * uid, so the caller rechecks uid.
     */
    private FlowOutReturnNotify getNotifyByJson(String rawJson) {
        if (TextUtils.isEmpty(rawJson)) {
            return null;
        }
        try {
            FlowOutReturnNotify notify = JsonUtil.fromJson(rawJson, FlowOutReturnNotify.class);
            if (notify != null && notify.getUid() > 0) {
                return notify;
            }
        } catch (Exception ignored) {
        }
        try {
            // 兼容被再包一层 JSON 字符串的情况
            String unwrapped = JsonUtil.fromJson(rawJson, String.class);
            if (!TextUtils.isEmpty(unwrapped)) {
                FlowOutReturnNotify notify = JsonUtil.fromJson(unwrapped, FlowOutReturnNotify.class);
                if (notify != null) {
                    return notify;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Sources are tried in the order parameter, final parameter, serialized parameter, moving on
     * when one is absent, throws or parses to null. Non-string objects are turned back into JSON
     * first, so a map or list value can still be read as items. The caller passes only non-null
     * expressions, and an empty list, never null, means nothing parsed.
     */
    private List<FlowOutReturnNotifyItem> getNotifyItems(Expression expression) {
        Object parameter = expression.getParameter();
        if (parameter != null) {
            try {
                List<FlowOutReturnNotifyItem> list = parseNotifyItemsFromString(parameter instanceof String ? (String) parameter : JsonUtil.toJson(parameter));
                if (list != null) {
                    return list;
                }
            } catch (Exception ignored) {
            }
        }
        Object finalParameter = expression.getFinalParameter();
        if (finalParameter != null) {
            try {
                List<FlowOutReturnNotifyItem> list = parseNotifyItemsFromString(finalParameter instanceof String ? (String) finalParameter : JsonUtil.toJson(finalParameter));
                if (list != null) {
                    return list;
                }
            } catch (Exception ignored) {
            }
        }
        String serialized = expression.getSerializedParameter();
        if (!TextUtils.isEmpty(serialized)) {
            List<FlowOutReturnNotifyItem> list = parseNotifyItemsFromString(serialized);
            if (list != null) {
                return list;
            }
        }
        return new ArrayList<>();
    }

    /** 逐层去掉 JSON 字符串包裹（最多 4 层），再去掉首尾引号和转义引号 */
    private String normalizePlainValue(String raw) {
        // Null or empty input is returned unchanged, so a null company or datetime stays null for
        // the caller's null checks.
        if (TextUtils.isEmpty(raw)) {
            return raw;
        }
        String value = raw.trim();
        // Each pass strips one JSON string layer, e.g. "\"ACME\"" becomes "ACME" and then ACME.
        // The loop stops when the value is not quoted, unwraps to empty or to itself, or is not
        // valid JSON.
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
        // Strips outer quotes that JSON parsing left in place. The length check keeps a lone quote
        // character, which both starts and ends with a quote, from reaching substring(1, 0). A raw
        // "" breaks out above and ends up as an empty string here.
        if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
            value = value.substring(1, value.length() - 1);
        }
        // Escaped quotes left inside a value that could not be unwrapped become plain quotes.
        if (value.contains("\\\"")) {
            value = value.replace("\\\"", "\"");
        }
        return value;
    }

    /**
     * Returns null rather than an empty list on failure, so getNotifyItems can fall through to its
     * next source.
     */
    private List<FlowOutReturnNotifyItem> parseNotifyItemsFromString(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        Type listType = new TypeToken<List<FlowOutReturnNotifyItem>>() {
        }.getType();
        String current = raw;
        // Up to four attempts: parse as a JSON array, and if that fails, unwrap one JSON string
        // layer and retry. A JSON object, or text that is neither an array nor a string literal,
        // stops the loop.
        for (int i = 0; i < 4; i++) {
            if (TextUtils.isEmpty(current)) {
                break;
            }
            try {
                List<FlowOutReturnNotifyItem> list = JsonUtil.getGson().fromJson(current, listType);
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
        // Last attempt, on the original text. It covers input such as [{\"barcode\":\"1\"}], which
        // is neither valid JSON nor a string literal until its escaped quotes are restored.
        String normalized = normalizePlainValue(raw);
        if (!TextUtils.isEmpty(normalized)) {
            try {
                List<FlowOutReturnNotifyItem> list = JsonUtil.getGson().fromJson(normalized, listType);
                if (list != null) {
                    return list;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * 由同步定义项的字段构建通知实体：
     * 1) 优先读取显式的 id/uid、company、datetime、items；
     * 2) 找不到时尝试从 assignExpressions 的整段 JSON 里反推；
     * 3) 仍然没有 uid 时，用确定性的本地 uid 补齐。
     */
    public FlowOutReturnNotify parseFlowOutReturnNotify(SyncDefinitionItem definitionItem) {
        // definitionItem is dereferenced without a null check, so callers must pass a non-null
        // item.
        FlowOutReturnNotify notify = new FlowOutReturnNotify();

        // Condition expressions come after assign expressions, and a later non-null value for the
        // same field replaces an earlier one, so a condition uid=7 wins over an assign uid=3.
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

            // Field names match ignoring case, and each expression sets at most one field before
            // continuing.
            if ("id".equalsIgnoreCase(fieldName) || "uid".equalsIgnoreCase(fieldName)) {
                Long uid = getExpressionLong(expression);
                if (uid != null) {
                    notify.setUid(uid);
                }
                continue;
            }
            if ("company".equalsIgnoreCase(fieldName)) {
                // company becomes null only when every source is null; an empty source gives an
                // empty string, which is still stored.
                String company = normalizePlainValue(getExpressionString(expression));
                if (company != null) {
                    notify.setCompany(company);
                }
                continue;
            }
            if ("dateTime".equalsIgnoreCase(fieldName) || "datetime".equalsIgnoreCase(fieldName)) {
                String datetime = normalizePlainValue(getExpressionString(expression));
                if (datetime != null) {
                    notify.setDatetime(FlowOutReturnSyncer.normalizeDatetime(datetime));
                }
                continue;
            }
            if ("items".equalsIgnoreCase(fieldName)) {
                // Items are replaced even when nothing parses, since getNotifyItems then returns
                // an empty list.
                notify.setItems(getNotifyItems(expression));
            }
        }

        // Only assign expressions are searched, and only while no positive uid came from the
        // fields. The first hit replaces the field-built notification entirely, keeping its
        // datetime only when the JSON has none; the fallback's items are left as the JSON gave
        // them.
        if (notify.getUid() <= 0 && CollectionUtil.isNotEmpty(definitionItem.getAssignExpressions())) {
            for (Expression assignExpression : definitionItem.getAssignExpressions()) {
                String rawJson = assignExpression == null ? null : assignExpression.getSerializedParameter();
                if (TextUtils.isEmpty(rawJson)) {
                    continue;
                }
                FlowOutReturnNotify fallback = getNotifyByJson(rawJson);
                if (fallback != null && fallback.getUid() > 0) {
                    if (TextUtils.isEmpty(fallback.getDatetime())) {
                        // The field-read datetime is already normalized; with none, the current
                        // time is used.
                        fallback.setDatetime(TextUtils.isEmpty(notify.getDatetime()) ? DateUtil.getDateTimeStr() : notify.getDatetime());
                    } else {
                        fallback.setDatetime(FlowOutReturnSyncer.normalizeDatetime(fallback.getDatetime()));
                    }
                    return fallback;
                }
            }
        }

        // The uid is hashed before datetime and items are defaulted, so the key holds only
        // definition contents. Defaulting first would put the current time in the key and give a
        // new uid on each parse.
        if (notify.getUid() <= 0) {
            notify.setUid(buildLocalNotifyUid(definitionItem, notify));
        }
        if (TextUtils.isEmpty(notify.getDatetime())) {
            notify.setDatetime(DateUtil.getDateTimeStr());
        }
        if (notify.getItems() == null) {
            notify.setItems(new ArrayList<FlowOutReturnNotifyItem>());
        }

        return notify;
    }

    public String getCompany() {
        return company;
    }

    public String getDatetime() {
        return datetime;
    }

    public List<FlowOutReturnNotifyItem> getItems() {
        return items;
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

    public void setItems(List<FlowOutReturnNotifyItem> items) {
        this.items = items;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * One entry of the items list, filled by Gson when the helpers parse a JSON array; the list's
     * JSON also feeds the local uid key.
     */
    public static class FlowOutReturnNotifyItem implements Serializable {
        /** 商品条码 */
        private String barcode;

        /** 原始数量 */
        private BigDecimal originalQuantity;

        /** 商品名称 */
        private String productName;

        /** 商品id */
        private Long productUid;

        /** 退回数量 */
        private BigDecimal updateStock;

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
