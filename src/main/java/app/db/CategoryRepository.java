/*
 * Reads the category tree for the till's category lists. Every list method calls options(), which
 * queries one level of categories under a parent and joins each with its optional display
 * settings. When asked, it walks down the tree so that each category is followed by its
 * descendants. findParentOption looks up a category's parent and then finds that parent's option
 * among the parent's own siblings.
 */
package app.db;

import com.google.gson.JsonObject;
import com.tencent.wcdb.Cursor;

import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The product categories (table category, a tree by parentUid) and, with CategoryOptionDao, their
 * display options. Top-level categories have parentUid 0.
 */
public class CategoryRepository extends RowTable<SdkCategory> {

    private static CategoryRepository instance;

    private CategoryRepository() {
        super("category", SdkCategory.class, "uid BIGINT(19)", "parentUid BIGINT(19)", "name TEXT", "enable INT");
    }

    public static synchronized CategoryRepository getInstance() {
        if (instance == null) {
            instance = new CategoryRepository();
        }
        return instance;
    }

    /**
     * Options of the categories under parentUid, in display order (reversed on request).
     * enabledOnly skips disabled categories, includeHidden keeps those hidden from the till, and
     * includeDescendants adds each one's sub-categories after it.
     */
    private List<SdkCategoryOption> options(long parentUid, boolean enabledOnly, boolean includeDescendants,
                                            boolean includeHidden, boolean reverse) {
        // LEFT JOIN keeps categories that have no categoryOption row; SQLite sorts their NULL
        // categoryOrder first, or last with DESC, and ties fall back to id, which DESC does not
        // reverse.
        String sql = "SELECT category.uid, category.parentUid, category.name, category.enable, categoryOption.discount,"
                + " categoryOption.hideFromEShop, categoryOption.categoryOrder, categoryOption.hideFromClient"
                + " FROM category LEFT JOIN categoryOption ON categoryOption.sdkCategoryUid=category.uid"
                + " WHERE category.parentUid=?"
                + (enabledOnly ? " AND category.enable=1" : "")
                + (includeHidden ? "" : " AND (categoryOption.hideFromClient IS NULL OR categoryOption.hideFromClient=0)")
                + " ORDER BY categoryOption.categoryOrder" + (reverse ? " DESC" : "") + ", category.id";
        List<SdkCategoryOption> options = new ArrayList<>();
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(parentUid)});
        try {
            while (cursor.moveToNext()) {
                // Only these four columns are set on the new SdkCategory; its other fields keep
                // their defaults.
                JsonObject fields = new JsonObject();
                fields.addProperty("uid", cursor.getLong(0));
                fields.addProperty("parentUid", cursor.getLong(1));
                fields.addProperty("name", cursor.getString(2));
                fields.addProperty("enable", cursor.getInt(3));
                SdkCategory category = GSON.fromJson(fields, SdkCategory.class);
                SdkCategoryOption option = new SdkCategoryOption();
                option.setSdkCategory(category);
                option.setCategoryUid(category.getUid());
                String discount = cursor.getString(4);
                // A category without a stored discount gets 100.
                option.setDiscount(discount == null || discount.isEmpty() ? new BigDecimal(100) : new BigDecimal(discount));
                // Only a stored 1 counts as hidden; any other value reads as shown.
                option.setHideFromEShop(cursor.getInt(5) == 1);
                option.setCategoryOrder(cursor.getInt(6));
                option.setHideFromClient(cursor.getInt(7) == 1);
                options.add(option);
            }
        } finally {
            cursor.close();
        }
        if (!includeDescendants) {
            return options;
        }
        // Depth first: for A with children A1 and A2, followed by B, the list is A, A1 with A1's
        // own descendants, A2, then B. Each level is a new query with the same filters, so the
        // children of a category the filters drop are never looked at.
        List<SdkCategoryOption> all = new ArrayList<>();
        for (SdkCategoryOption option : options) {
            all.add(option);
            all.addAll(options(option.getCategoryUid(), enabledOnly, true, includeHidden, reverse));
        }
        return all;
    }

    /**
     * Hidden categories are left out here.
     */
    public List<SdkCategoryOption> queryByParent(boolean enabledOnly, boolean includeChildren, long parentUid) {
        return options(parentUid, enabledOnly, includeChildren, false, false);
    }

    public List<SdkCategoryOption> queryAll(boolean enabledOnly, boolean includeChildren) {
        return options(0L, enabledOnly, includeChildren, false, false);
    }

    /**
     * Disabled categories are left out; hidden ones are left out only when includeHidden is false.
     */
    public List<SdkCategoryOption> listOptions(long parentUid, boolean includeChildren, boolean includeHidden) {
        return options(parentUid, true, includeChildren, includeHidden, false);
    }

    /**
     * One level only, ordered by categoryOrder descending when reverse is true.
     */
    public List<SdkCategoryOption> queryCategoryOptions(long parentUid, boolean reverse, boolean includeHidden) {
        return options(parentUid, true, false, includeHidden, reverse);
    }

    /** The direct sub-categories of the category, enabled or not, hidden or not. */
    public List<SdkCategoryOption> listChildren(long categoryUid) {
        return options(categoryUid, false, false, true, false);
    }

    /** Every enabled category shown on the till, each followed by its sub-categories. */
    public List<SdkCategoryOption> getCategoryOptions() {
        return options(0L, true, true, false, false);
    }

    /** The option of the category's parent, or null for a top-level or unknown category. */
    public SdkCategoryOption findParentOption(long categoryUid) {
        // Two uid lookups: the category's row gives the parent uid, and the parent's row gives the
        // grandparent uid.
        List<SdkCategory> categories = query("uid=?", new String[]{String.valueOf(categoryUid)});
        if (categories.isEmpty() || categories.get(0).getParentUid() == 0L) {
            return null;
        }
        long parentUid = categories.get(0).getParentUid();
        List<SdkCategory> parents = query("uid=?", new String[]{String.valueOf(parentUid)});
        if (parents.isEmpty()) {
            return null;
        }
        // options() lists by parent, so the parent's option is found among the grandparent's
        // children, with no filters so that a disabled or hidden parent is found too. Example:
        // category 30 under 20 under top level 0 lists the top-level categories and returns the
        // one with uid 20.
        for (SdkCategoryOption option : options(parents.get(0).getParentUid(), false, false, true, false)) {
            if (option.getCategoryUid() == parentUid) {
                return option;
            }
        }
        return null;
    }
}
