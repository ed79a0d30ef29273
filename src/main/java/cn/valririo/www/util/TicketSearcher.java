/*
 * Each search runs a ticket query on a pool thread with a snapshot of the last criteria, then
 * posts the resulting map back through a main-looper Handler. There the shared categories map is
 * replaced under the instance lock, and the listener is called unless release() came first.
 * search() stores the criteria and calls refresh(). refresh() can be called again later, and
 * onScrollTo calls it when no search is running.
 */
package cn.valririo.www.util;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.db.TakeoutOrderDao;
import app.db.TicketDao;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import thread.ThreadPool;

/**
 * Works out the order-source category (SourceCategoryUtil: 1 in store, 2 Meituan …) of the tickets
 * in a date range, off the main thread, and hands the map (ticket uid → category) to its listener
 * on the main thread. With a category given, only the tickets of that category are in the map.
 */
public class TicketSearcher {

    public interface Listener {
        void onSourceCategories(Map<Long, Integer> sourceCategories);
    }

    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the last delivered result, which getUnprintedCounts copies and onScrollTo sizes; it is
     * written only on the main thread, inside a synchronized block.
     */
    private final Map<Long, Integer> categories = new HashMap<>();
    private String keyword;
    private String startDateTime;
    private String endDateTime;
    private Integer category;
    /**
     * It is volatile because release() writes it without the lock that refresh() holds.
     */
    private volatile boolean released;
    /**
     * Stays true from the start of a refresh until its result is applied, so onScrollTo starts no
     * second search meanwhile.
     */
    private boolean searching;

    public TicketSearcher(Listener listener) {
        this.listener = listener;
    }

    public void search(String keyword, String startDateTime, String endDateTime, Integer category) {
        this.keyword = keyword;
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
        this.category = category;
        refresh();
    }

    /** Searches the last range again. */
    public synchronized void refresh() {
        // Nothing runs until search() has supplied both ends of the range.
        if (released || startDateTime == null || endDateTime == null) {
            return;
        }
        searching = true;
        // The copies are taken under the lock, so a later search() call cannot change the criteria
        // that the running query uses.
        final String key = keyword;
        final String start = startDateTime;
        final String end = endDateTime;
        final Integer wanted = category;
        ThreadPool.getInstance().execute(() -> {
            Map<Long, Integer> result = findCategories(key, start, end, wanted);
            handler.post(() -> {
                synchronized (TicketSearcher.this) {
                    searching = false;
                    categories.clear();
                    categories.putAll(result);
                }
                if (!released) {
                    listener.onSourceCategories(result);
                }
            });
        });
    }

    private static Map<Long, Integer> findCategories(String keyword, String start, String end, Integer wanted) {
        // Both bounds are inclusive and are passed as bound arguments.
        StringBuilder selection = new StringBuilder("datetime>=? AND datetime<=?");
        List<String> args = new ArrayList<>();
        args.add(start);
        args.add(end);
        if (!TextUtils.isEmpty(keyword)) {
            selection.append(" AND sn LIKE ?");
            // The keyword matches anywhere in sn: "12" becomes "%12%" and finds "A120".
            args.add("%" + keyword + "%");
        }
        Map<Long, Integer> result = new HashMap<>();
        Cursor cursor = TicketDao.getInstance().queryListCursor(selection.toString(), args.toArray(new String[0]), null);
        try {
            while (cursor.moveToNext()) {
                int code = categoryOf(cursor.getString(cursor.getColumnIndex("webOriginalOrderSource")),
                        cursor.getString(cursor.getColumnIndex("webOrderNo")));
                // wanted is unboxed here, so the category is compared by value; a null wanted
                // keeps every ticket.
                if (wanted == null || wanted == code) {
                    result.put(cursor.getLong(cursor.getColumnIndex("_id")), code);
                }
            }
        } finally {
            // The finally block closes the cursor even when a column lookup throws.
            cursor.close();
        }
        return result;
    }

    private static int categoryOf(String webOriginalOrderSource, String webOrderNo) {
        // The ticket's own source comes first, then the source of the web order found by its
        // number. A web order with no known source gives 7, and a ticket with no source and no web
        // order number gives 1.
        String code = SourceCategoryUtil.toSourceCategory(webOriginalOrderSource);
        if (code == null && !TextUtils.isEmpty(webOrderNo)) {
            ProductOrderAndItems order = TakeoutOrderDao.getInstance().findByOrderNo(webOrderNo);
            code = SourceCategoryUtil.toSourceCategory(order == null ? null : order.getOrderSource());
            if (code == null) {
                code = "7";
            }
        }
        return code == null ? 1 : Integer.parseInt(code);
    }

    /** The categories found by the last search. */
    public synchronized Map<Long, Integer> getUnprintedCounts() {
        // Returns a copy, so callers never hold the map that the next result replaces.
        return new HashMap<>(categories);
    }

    /** The list was scrolled to this row: rows past the ones known are looked up again. */
    public synchronized void onScrollTo(int lastVisibleRow) {
        // Compares the row with the number of tickets in the last result: with 20 known, reaching
        // row 20 starts a refresh.
        if (!searching && lastVisibleRow >= categories.size()) {
            refresh();
        }
    }

    /** The screen is gone: answers still running are dropped. */
    public void release() {
        // Pending posts are removed, and a query still running on the pool sees the flag and skips
        // the listener.
        released = true;
        handler.removeCallbacksAndMessages(null);
    }
}
