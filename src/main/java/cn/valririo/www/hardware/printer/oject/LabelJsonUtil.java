/*
 * Fills and inspects label template JSON, which is an array of widget objects. isValidJsonLabel is
 * the gate: the JSON must be a non-empty array whose elements are all objects with one of four
 * WidgetType values, and each entry point checks it before doing any work. Placeholder lookups
 * parse the elements into LabelItem arrays and match on Key, ShowText or Text. Bold checks read
 * raw JSON fields that LabelItem does not expose. Replacement edits the items, then merges their
 * fields back over the raw elements by position. The only state touched outside this class is the
 * shared Gson instance and a flag set on the PrintJob that is passed in.
 */
package cn.valririo.www.hardware.printer.oject;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import config.AppConfig2;
import label.LabelItem;
import logging.AppLog;

/**
 * JSON 打印内容工具类（标签模板 & 小票）
 */
final class LabelJsonUtil {
    /**
     * 查找打印内容里包含某个占位符的元素
     *
     * @param labelJson 携带打印数据的json文本
     * @param key       查找key
     * @return 本元素  or null
     */
    static LabelItem findMatchingItem(PrintJob job, String labelJson, String key) {
        // Returns null before any parsing when the input is empty, fails validation, or does not
        // contain the key as raw text. The contains test is cheap and rules out most misses.
        if (StringUtil.isEmpty(labelJson) || StringUtil.isEmpty(key) || !isValidJsonLabel(labelJson) || !labelJson.contains(key)) {
            return null;
        }

        try {
            LabelItem[] labelItems = parseItems(job, labelJson);

            if (labelItems == null || labelItems.length == 0) {
                return null;
            }

            for (LabelItem labelItem : labelItems) {
                // The empty replacement value is only used as a match test and the item is not
                // changed. The first item in array order whose Key equals the key, or whose
                // ShowText or Text contains it, is returned.
                if (replaceInItem(labelItem, key, "") != null) {
                    return labelItem;
                }
            }
        } catch (Exception e) {
            AppLog.logError(e);
        }

        return null;
    }

    /**
     * 在原始 json 中查找包含某个占位符的元素
     *
     * @param labelJson 携带打印数据的json文本
     * @param key       查找key
     * @return 匹配的 json 对象, or null
     */
    private static JsonObject findJsonObject(String labelJson, String key) {

        if (StringUtil.isEmpty(labelJson) || StringUtil.isEmpty(key) || !isValidJsonLabel(labelJson) || !labelJson.contains(key)) {
            return null;
        }

        try {

            // Parses to a generic tree rather than LabelItem so that raw fields such as FontWeight
            // and specialFontWeightLevel can be read later.
            JsonElement elements = AppConfig2.gson.fromJson(labelJson, JsonElement.class);

            if (elements == null || !elements.isJsonArray()) {
                return null;
            }

            for (JsonElement element : elements.getAsJsonArray()) {
                if (element == null || !element.isJsonObject()) {
                    continue;
                }

                JsonObject elementObject = element.getAsJsonObject();
                //文本标签
                if (fieldMatches(elementObject, key, "Key") || fieldMatches(elementObject, key, "ShowText")) {
                    return elementObject;
                }

                //参数标签
                if (fieldMatches(elementObject, key, "Text") || fieldMatches(elementObject, key, "ParamValue")) {
                    return elementObject;
                }
            }

        } catch (Exception e) {
            AppLog.logError(e);
        }
        return null;
    }

    /**
     * 格式化 某占位符 的值
     */
    static String formatTagValue(PrintJob job, String printStr, String key, BigDecimal value) {
        // The bold state comes from the first item holding the key. With no match, the value is
        // formatted without a bold tag.
        LabelItem item = findMatchingItem(job, printStr, key);
        return formatDecimal(value, item != null && item.isBold());
    }

    /**
     * 格式化小数 & 加粗 统一逻辑
     */
    static String formatDecimal(BigDecimal value, boolean isBold) {
        String result = NumberUtil2.formatAmount(value);
        return isBold ? NumberUtil2.toBoldTag(result) : result;
    }

    /**
     * 获取 json中int类型的值
     *
     * @param jsonObject json对象
     * @param key        json 名称
     * @return int类型的值
     */
    private static int getIntField(JsonObject jsonObject, String key) {
        // Returns 0 when the key is missing, the value is JSON null, the string is not numeric, or
        // reading fails. Callers therefore read 0 as unset. A number is read directly, and a
        // numeric string such as "2" is parsed to 2.
        if (jsonObject == null || !jsonObject.has(key)) {
            return 0;
        }

        try {
            JsonElement fontWeightLevelElement = jsonObject.get(key);
            if (fontWeightLevelElement == null || fontWeightLevelElement.isJsonNull()) {
                return 0;
            }

            // getAsJsonPrimitive throws for an object or array value. The catch below turns that
            // into 0.
            if (fontWeightLevelElement.getAsJsonPrimitive().isNumber()) {
                return fontWeightLevelElement.getAsInt();
            }

            String fontWeightLevelText = fontWeightLevelElement.getAsString();
            if (StringUtil.isNumeric(fontWeightLevelText)) {
                return Integer.parseInt(fontWeightLevelText);
            }
        } catch (Exception e) {
            AppLog.logError(e);
        }

        return 0;
    }

    /**
     * 获取 json中string类型的值
     *
     * @param jsonObject json对象
     * @param key        json 名称
     * @return string类型的值
     */
    private static String getStringField(JsonObject jsonObject, String key) {
        if (jsonObject == null || !jsonObject.has(key)) {
            return null;
        }

        try {
            JsonElement element = jsonObject.get(key);
            // Other primitives come back as their text form. An object or array value throws, and
            // the catch returns null.
            return element == null || element.isJsonNull() ? null : element.getAsString();
        } catch (Exception e) {
            AppLog.logError(e);
            return null;
        }
    }

    /**
     * 判断json中的某元素是否是加粗文本
     *
     * @param item json对象
     * @param key  json 名称
     * @return true 加粗   false 普通
     */
    private static boolean isBoldField(JsonObject item, String key) {
        // item[key] must be a nested font object. It counts as bold when its font-weight equals
        // bold in any case, or when its specialFontWeightLevel is a number or numeric string above
        // zero. For example, {"decimalPoint":{"specialFontWeightLevel":"2"}} with key decimalPoint
        // gives true.
        if (item != null) {
            if (item.has(key)) {
                JsonElement fontElement = item.get(key);

                if (fontElement != null && fontElement.isJsonObject()) {
                    JsonObject fontObject = fontElement.getAsJsonObject();

                    if (fontObject.has("font-weight")) {
                        JsonElement fontWeightElement = fontObject.get("font-weight");
                        if ("bold".equalsIgnoreCase(fontWeightElement.getAsString())) {
                            return true;
                        }
                    }

                    if (fontObject.has("specialFontWeightLevel")) {
                        try {
                            JsonElement fontWeightLevelElement = fontObject.get("specialFontWeightLevel");
                            if (fontWeightLevelElement != null && !fontWeightLevelElement.isJsonNull()) {
                                if (fontWeightLevelElement.getAsJsonPrimitive().isNumber()) {
                                    return fontWeightLevelElement.getAsInt() > 0;
                                }

                                String fontWeightLevelText = fontWeightLevelElement.getAsString();
                                if (StringUtil.isNumeric(fontWeightLevelText) && Integer.parseInt(fontWeightLevelText) > 0) {
                                    return true;
                                }
                            }
                        } catch (Exception e) {
                            AppLog.logError(e);
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断json数据，是否是合法数据
     *
     * @param labelJson json数据
     * @return true 合法
     */
    static boolean isValidJsonLabel(String labelJson) {
        if (StringUtil.isEmpty(labelJson)) {
            return false;
        }

        try {
            // The text is trimmed before parsing, and any parse failure returns false through the
            // catch.
            JsonElement labelElement = AppConfig2.gson.fromJson(
                    labelJson.trim(),
                    JsonElement.class
            );

            if (labelElement == null || !labelElement.isJsonArray()) {
                return false;
            }

            JsonArray items = labelElement.getAsJsonArray();
            if (items.size() == 0) {
                return false;
            }

            // A single element that is not an object, or that has an unsupported WidgetType,
            // rejects the whole template. Callers gated on this then leave the JSON as it is.
            for (JsonElement item : items) {
                if (!isSupportedWidget(item)) {
                    return false;
                }
            }

            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * 判断json数据是否是标签模板内容格式
     *
     * @param labelJson json数据
     * @return true 是
     */
    static boolean isLabelTemplate(String labelJson) {
        if (StringUtil.isEmpty(labelJson)) {
            return false;
        }

        // Plain substring test with no parsing: any text containing both names anywhere counts as
        // a template.
        return labelJson.contains("WidgetType") && labelJson.contains("ShowText");
    }

    private static boolean fieldMatches(JsonObject item, String key, String fieldName) {
        if (item != null && item.has(fieldName)) {
            try {
                JsonElement fieldValueElement = item.get(fieldName);

                if (fieldValueElement != null && !fieldValueElement.isJsonNull()) {
                    String fieldValue = fieldValueElement.getAsString();

                    // A numeric field is compared by its text form. The key matches an equal value
                    // or any value containing it.
                    return key.equals(fieldValue) || (fieldValue != null && fieldValue.contains(key));
                }
            } catch (Exception e) {
                AppLog.logError(e);
            }
        }

        return false;
    }

    private static boolean isSupportedWidget(JsonElement item) {
        if (item == null || !item.isJsonObject()) {
            return false;
        }

        JsonElement widgetTypeElement = item.getAsJsonObject().get("WidgetType");
        if (widgetTypeElement == null || !widgetTypeElement.isJsonPrimitive()) {
            return false;
        }

        String widgetType = widgetTypeElement.getAsString();

        // Only these four WidgetType strings are accepted, compared case-sensitively.
        return "yb-tag-param".equals(widgetType)
                || "yb-tag-text".equals(widgetType)
                || "yb-tag-img".equals(widgetType)
                || "yb-tag-graphical".equals(widgetType);
    }

    static LabelItem[] parseItems(PrintJob job, String labelJson) {
        if (!isValidJsonLabel(labelJson)) {
            return null;
        }

        try {
            // Element fields that have no counterpart in LabelItem are lost in this mapping, which
            // is why writeItems merges the edited items back over the raw elements.
            LabelItem[] labelItems = AppConfig2.gson.fromJson(labelJson, LabelItem[].class);

            if (labelItems == null || labelItems.length == 0) {
                return null;
            }

            // The job flag is set only when parsing yields items. A null job, as passed by
            // findItem, skips it.
            if (job != null) {
                job.setHasReceiptLabelPrintItems(true);
            }

            return labelItems;
        } catch (Exception e) {
            AppLog.logError(e);
        }

        return null;
    }

    static String replaceTextInItems(PrintJob job, String labelJson, String key, String value, boolean bold, boolean hideOtherItems) {
        if (StringUtil.isEmpty(labelJson) || StringUtil.isEmpty(key) || !isValidJsonLabel(labelJson) || !labelJson.contains(key)) {
            return labelJson;
        }

        try {
            LabelItem[] labelItems = parseItems(job, labelJson);

            if (labelItems == null || labelItems.length == 0) {
                return labelJson;
            }

            // Tracks whether any item changed, so input with no replacement is returned as the
            // original string rather than being re-serialized.
            boolean replaced = false;
            // Every matching item is replaced, not just the first.
            for (LabelItem labelItem : labelItems) {
                String newValue = replaceInItem(labelItem, key, value);
                if (newValue != null) {
                    // The new text goes into Text whichever field matched. For example, ShowText
                    // "价格#{售价}" with value "9.90" sets Text to "价格9.90".
                    labelItem.setText(newValue);
                    if (bold) {
                        labelItem.setFontWeight("bold");
                    }
                    // With hideOtherItems set, each matched item is made invisible and its image
                    // path is cleared.
                    if (hideOtherItems) {
                        labelItem.setVisible(false);
                        labelItem.setImagePath(null);
                    }
                    replaced = true;
                }
            }

            return replaced ? writeItems(labelJson, labelItems) : labelJson;
        } catch (Exception e) {
            AppLog.logError(e);
        }

        return labelJson;
    }

    /**
     * The items' fields written over the template's elements (same order), so that the element
     * fields LabelItem does not hold (its widget type and layout) are kept.
     */
    private static String writeItems(String labelJson, LabelItem[] labelItems) {
        // Items and elements come from the same string, so index i refers to the same element in
        // both. Each field serialized from the item overwrites the element's field of the same
        // name, and all other element fields stay as they are.
        JsonArray elements = AppConfig2.gson.fromJson(labelJson.trim(), JsonArray.class);
        for (int i = 0; i < labelItems.length; i++) {
            JsonObject element = elements.get(i).getAsJsonObject();
            for (Map.Entry<String, JsonElement> field : AppConfig2.gson.toJsonTree(labelItems[i]).getAsJsonObject().entrySet()) {
                element.add(field.getKey(), field.getValue());
            }
        }
        return AppConfig2.gson.toJson(elements);
    }

    private static String replaceInItem(LabelItem item, String key, String value) {
        if (item == null) {
            return null;
        }

        // A null value replaces the key with an empty string.
        String newValue = value == null ? "" : value;
        // An exact Key match returns the value alone and discards existing text. Otherwise only
        // the first field that contains the key, ShowText before Text, is used, and every
        // occurrence in that field is replaced.
        if (key.equals(item.getKey())) {
            return newValue;
        }

        String showText = item.getShowText();
        if (showText != null && showText.contains(key)) {
            return showText.replace(key, newValue);
        }

        String text = item.getText();
        if (text != null && text.contains(key)) {
            return text.replace(key, newValue);
        }

        return null;
    }

    static boolean hasBoldTag(String labelJson, String key) {
        LabelItem labelItem = findItem(labelJson, key);
        // Bold if any one of three holds: the item's ParamValue equals bold, its decimal config
        // marks a part bold, or the raw element has a bold FontWeight or a positive
        // specialFontWeightLevel. Each check re-parses the JSON.
        return isBoldText(labelItem == null ? null : labelItem.getParamValue())
                || hasDecimalSetting(labelItem)
                || isBoldObject(findJsonObject(labelJson, key));
    }

    static boolean hasDecimalSetting(LabelItem labelItem) {
        if (labelItem == null || StringUtil.isEmpty(labelItem.getDecimalConfig())) {
            return false;
        }

        try {
            // DecimalConfig is itself a JSON string inside the item and is parsed on its own. A
            // bold setting on any of its three parts counts.
            JsonObject decimalJson = AppConfig2.gson.fromJson(labelItem.getDecimalConfig(), JsonObject.class);
            return isBoldField(decimalJson, "beforeDecimalPoint")
                    || isBoldField(decimalJson, "decimalPoint")
                    || isBoldField(decimalJson, "afterDecimalPoint");
        } catch (Exception e) {
            AppLog.logError(e);
            return false;
        }
    }

    private static boolean isBoldObject(JsonObject labelObject) {
        if (labelObject == null) {
            return false;
        }

        String fontWeight = getStringField(labelObject, "FontWeight");
        if (isBoldText(fontWeight)) {
            return true;
        }

        // Absent or unreadable levels read as 0, which is treated as not bold.
        return getIntField(labelObject, "specialFontWeightLevel") > 0;
    }

    private static boolean isBoldText(String value) {
        return "bold".equalsIgnoreCase(value);
    }

    static LabelItem findItem(String labelJson, String key) {
        // Passes a null job so that the lookup does not set the job's flag.
        return findMatchingItem(null, labelJson, key);
    }

    /** The amount as printed: whole units when the item hides decimals. */
    static String formatNumber(BigDecimal amount, boolean hideDecimal) {
        // With hideDecimal set, 12.5 becomes 13 and 12.49 becomes 12 (HALF_UP) before formatting.
        // A null amount is passed straight through.
        return NumberUtil2.formatAmount(hideDecimal && amount != null ? amount.setScale(0, RoundingMode.HALF_UP) : amount);
    }

    static String formatTagValueNoJob(String printStr, String key, BigDecimal value) {
        return formatTagValue(null, printStr, key, value);
    }

    /** The amount a label item shows: whole units when the item holding the key hides decimals, else the amount. */
    static BigDecimal resolveAmount(String labelJson, String key, BigDecimal amount) {
        LabelItem item = findItem(labelJson, key);
        // Uses the same rounding as formatNumber but returns the number. For example, 7.50 becomes
        // 8 when the matching item hides decimals, and the amount is returned unchanged when no
        // item holds the key.
        return item != null && item.isHideDecimal() && amount != null ? amount.setScale(0, RoundingMode.HALF_UP) : amount;
    }
}
