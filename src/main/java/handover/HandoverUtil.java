/*
 * Decides which groups and rows of a daily summary appear on the handover slip, and totals the
 * rows that remain. loadConfig picks the first enabled handover template whose handoverData parses
 * to a list and wraps it in a Config. findItem then matches a summary group by type, and
 * findSubItem matches a row by name. The flag helpers decide hiding and the sum line. sumAmount
 * and sumNumbers add up the rows that are left, falling back to the server's totals when a group
 * has no rows.
 */
package handover;

import app.db.ClientPrintTemplateTable;

import cn.leapad.valririo.sync.entity.SyncClientPrintTemplate;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.HandoverData;
import cn.valririo.www.vo.daily_summary.StaticsData;
import cn.valririo.www.vo.daily_summary.SubTypeStaticsData;

import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Which groups and rows of a daily summary are shown, from the enabled handover print template
 * (templateType 7), whose handoverData lists the chosen groups (by bigType) and items (by name).
 */
public class HandoverUtil {
    private static final int HANDOVER_TEMPLATE_TYPE = 7;

    public static class Config {
        /**
         * These are the parsed template groups; an empty list means no template applies.
         */
        private final List<HandoverData> items;

        Config(List<HandoverData> items) {
            this.items = items;
        }

        public List<HandoverData> getItems() {
            return items;
        }

        /**
         * The first group with the same bigType wins; the result is null when the template does
         * not list the group.
         */
        public HandoverData findItem(StaticsData staticsData) {
            for (HandoverData data : items) {
                if (data != null && data.bigType == staticsData.getType()) {
                    return data;
                }
            }
            return null;
        }

        /**
         * Rows are matched by exact name, not by subType. The result is null when there is no
         * group, the group has no items, or no name matches, e.g. "Cash" does not match "cash".
         */
        public HandoverData.SubItem findSubItem(HandoverData handoverData, SubTypeStaticsData subType) {
            if (handoverData == null || handoverData.items == null) {
                return null;
            }
            for (HandoverData.SubItem item : handoverData.items) {
                if (item != null && item.name != null && item.name.equals(subType.getName())) {
                    return item;
                }
            }
            return null;
        }
    }

    /** With no enabled template, or one without handoverData, every group is shown. */
    public static Config loadConfig() {
        List<SyncClientPrintTemplate> templates = ClientPrintTemplateTable.INSTANCE.queryTemplates(
                "templateType=? and enable=1", new String[]{String.valueOf(HANDOVER_TEMPLATE_TYPE)});
        // If several enabled templates are returned, the first in query order whose data parses is
        // used and the rest are ignored.
        for (SyncClientPrintTemplate template : templates) {
            if (template.getHandoverData() != null) {
                List<HandoverData> items = JsonUtil.gson().fromJson(template.getHandoverData(),
                        new TypeToken<List<HandoverData>>() {
                        }.getType());
                // Gson returns null for empty JSON, so such a template falls through to the next
                // one.
                if (items != null) {
                    return new Config(items);
                }
            }
        }
        // The result is never null; with no template, findItem always returns null and every group
        // counts as unlisted.
        return new Config(new ArrayList<HandoverData>());
    }

    public static boolean isTrue(Boolean value) {
        return value != null && value;
    }

    public static <T> List<T> nonNull(List<T> list) {
        return list == null ? Collections.<T>emptyList() : list;
    }

    /**
     * A row is zero only when both its count and its amount are missing or zero. Amount 0.00 with
     * count 0 is zero; amount 0 with count 1 is not.
     */
    public static boolean isZero(SubTypeStaticsData subType) {
        return (subType.getNumbers() == null || subType.getNumbers() == 0)
                && (subType.getAmount() == null || subType.getAmount().signum() == 0);
    }

    /** The template has no zero flag of its own: a group it lists is shown without its empty rows. */
    public static boolean hideZero(HandoverData handoverData, HandoverData.SubItem subItem) {
        // This is true only for a group the template lists, with a row that is unlisted or
        // visible. A group missing from the template gives false, so its empty rows stay.
        return handoverData != null && (subItem == null || subItem.isVisiable);
    }

    public static boolean showSum(StaticsData staticsData, HandoverData handoverData) {
        // The server's flag must be on, and a group the template lists must also be visible.
        return staticsData.getIsShowSum() && (handoverData == null || handoverData.isVisiable);
    }

    /** The shown rows' amounts added up; a group without rows keeps the server's total. */
    public static BigDecimal sumAmount(StaticsData staticsData, List<SubTypeStaticsData> subTypes) {
        // With no rows left, the server's total is returned unchanged, which may itself be null.
        if (subTypes.isEmpty()) {
            return staticsData.getTotalAmount();
        }
        // The sum starts as null, so rows that all lack an amount give null rather than zero; rows
        // 2.50, null and 1.00 give 3.50.
        BigDecimal sum = null;
        for (SubTypeStaticsData subType : subTypes) {
            if (subType.getAmount() != null) {
                sum = sum == null ? subType.getAmount() : sum.add(subType.getAmount());
            }
        }
        return sum;
    }

    public static Integer sumNumbers(StaticsData staticsData, List<SubTypeStaticsData> subTypes) {
        if (subTypes.isEmpty()) {
            try {
                // The server's total count is text; it is trimmed and parsed, so " 12 " gives 12,
                // while "12.0" or "abc" give null.
                return staticsData.getTotalNumber() == null ? null : Integer.valueOf(staticsData.getTotalNumber().trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        Integer sum = null;
        for (SubTypeStaticsData subType : subTypes) {
            if (subType.getNumbers() != null) {
                // Rows without a count are skipped; counts 3, null and 4 give 7, and all-null
                // counts give null.
                sum = sum == null ? subType.getNumbers() : sum + subType.getNumbers();
            }
        }
        return sum;
    }
}
