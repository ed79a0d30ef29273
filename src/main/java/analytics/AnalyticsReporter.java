/*
 * Writes analytics as single JSON log lines. Callers fill a ReportBuilder or EventBuilder, whose
 * LinkedHashMap keeps fields in call order, and pass it with the fixed columns to report or track,
 * which both funnel into write. Each line lists id, event, category, action and result first, then
 * the builder's fields, and description last. BigDecimal amounts go through toValue so they are
 * logged in plain notation.
 */
package analytics;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.valririo.www.util.JsonUtil;
import logger.AppLogger;

/**
 * Business analytics of the deposit flows: each report is one JSON line in the app log with the
 * id, event name, category, action, result, the builder's fields and a description.
 */
public class AnalyticsReporter {

    private static final AnalyticsReporter INSTANCE = new AnalyticsReporter();

    public static AnalyticsReporter getInstance() {
        return INSTANCE;
    }

    /** A value as it is written in a report ("null" for null). */
    public String toValue(Object value) {
        // toPlainString avoids exponent form: new BigDecimal("1E+3") is written as "1000", not
        // "1E+3".
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        // value is an Object, so String.valueOf gives "null" for null instead of throwing.
        return String.valueOf(value);
    }

    public static ReportBuilder builder() {
        return new ReportBuilder();
    }

    public static EventBuilder newEvent() {
        return new EventBuilder();
    }

    private static void write(String id, String name, String category, String action, String result,
                              Map<String, Object> fields, String description) {
        // LinkedHashMap keeps insertion order, so Gson writes the keys in the order they are put
        // here.
        Map<String, Object> line = new LinkedHashMap<>();
        line.put("id", id);
        line.put("event", name);
        line.put("category", category);
        line.put("action", action);
        line.put("result", result);
        if (fields != null) {
            // putAll runs after the fixed columns, so a builder key equal to one of them (id,
            // event, category, action, result) would replace that column's value in place.
            line.putAll(fields);
        }
        // Put after the fields so that description is the last key of every line.
        line.put("description", description);
        AppLogger.getInstance().log("analytics ", JsonUtil.getGson().toJson(line));
    }

    public static void report(String id, String name, String category, String action, String result,
                              ReportBuilder fields, String description) {
        // fields is dereferenced here, so a null builder throws; only write itself accepts a null
        // map.
        write(id, name, category, action, result, fields.fields, description);
    }

    public static void report(String id, String name, String category, String action, String result,
                              String value, String description) {
        Map<String, Object> fields = new LinkedHashMap<>();
        // The single value becomes one "value" field between result and description.
        fields.put("value", value);
        write(id, name, category, action, result, fields, description);
    }

    public static void track(String id, String name, String category, String action, String result,
                             EventBuilder fields, String description) {
        write(id, name, category, action, result, fields.fields, description);
    }

    /** Fields of a report. */
    public static class ReportBuilder {
        /**
         * A later call with the same key overwrites the value but keeps the key's first position.
         * reason and reasonMessage share "reason", and reasonMessage and error share "message".
         */
        final Map<String, Object> fields = new LinkedHashMap<>();

        public ReportBuilder uid(long uid) {
            fields.put("uid", uid);
            return this;
        }

        public ReportBuilder step(String step) {
            fields.put("step", step);
            return this;
        }

        public ReportBuilder amount(BigDecimal amount) {
            // A null amount is written as the string "null" through toValue.
            fields.put("amount", INSTANCE.toValue(amount));
            return this;
        }

        public ReportBuilder balance(BigDecimal balance) {
            fields.put("balance", INSTANCE.toValue(balance));
            return this;
        }

        public ReportBuilder count(int count) {
            fields.put("count", count);
            return this;
        }

        public ReportBuilder autoRefund(boolean autoRefund) {
            fields.put("autoRefund", autoRefund);
            return this;
        }

        public ReportBuilder fullRefund(boolean fullRefund) {
            fields.put("fullRefund", fullRefund);
            return this;
        }

        public ReportBuilder reason(String reason) {
            fields.put("reason", reason);
            return this;
        }

        public ReportBuilder reasonMessage(String reason, String message) {
            fields.put("reason", reason);
            fields.put("message", message);
            return this;
        }

        public ReportBuilder ticketUid(long ticketUid) {
            fields.put("ticketUid", ticketUid);
            return this;
        }

        public ReportBuilder paymentId(long paymentId) {
            fields.put("paymentId", paymentId);
            return this;
        }

        public ReportBuilder stage(String stage) {
            fields.put("stage", stage);
            return this;
        }

        public ReportBuilder failureStage(String failureStage) {
            fields.put("failureStage", failureStage);
            return this;
        }

        public ReportBuilder error(String errorType, String message) {
            fields.put("errorType", errorType);
            fields.put("message", message);
            return this;
        }
    }

    /** Fields of a tracked payment event. */
    public static class EventBuilder {
        final Map<String, Object> fields = new LinkedHashMap<>();

        public EventBuilder uid(long uid) {
            fields.put("uid", uid);
            return this;
        }

        public EventBuilder amount(BigDecimal amount) {
            fields.put("amount", INSTANCE.toValue(amount));
            return this;
        }

        /**
         * Unlike ReportBuilder.balance, this takes text and writes it unchanged.
         */
        public EventBuilder balance(String balance) {
            fields.put("balance", balance);
            return this;
        }

        public EventBuilder source(String source) {
            fields.put("source", source);
            return this;
        }

        public EventBuilder autoBound(boolean autoBound) {
            fields.put("autoBound", autoBound);
            return this;
        }

        public EventBuilder paymentId(String paymentId) {
            fields.put("paymentId", paymentId);
            return this;
        }

        public EventBuilder sn(String sn) {
            fields.put("sn", sn);
            return this;
        }

        public EventBuilder code(int code) {
            fields.put("code", code);
            return this;
        }

        public EventBuilder count(int count) {
            fields.put("count", count);
            return this;
        }

        public EventBuilder attempt(int attempt) {
            fields.put("attempt", attempt);
            return this;
        }

        public EventBuilder action(String action) {
            // Stored as "eventAction" so that it does not replace the report's own action column
            // when write merges the fields.
            fields.put("eventAction", action);
            return this;
        }

        public EventBuilder extra(String key, String value) {
            // Key and value share one "extra" field: extra("mode", "scan") writes "mode: scan". A
            // second call replaces the first.
            fields.put("extra", key + ": " + value);
            return this;
        }
    }
}
