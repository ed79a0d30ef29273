/*
 * Holds a page size and a list of reminder entries; each entry names a customer and their phone, a
 * product by name and uid, and a date-time string.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A page of the customers due a reminder to buy a product again. */
public class MessageRemindItemsResult implements Serializable {
    /**
     * The list starts out empty, so a fresh instance holds no null list.
     */
    private List<RemindItem> remindItems = new ArrayList<>();
    private int pageSize;

    public List<RemindItem> getRemindItems() {
        // Returns a new empty list in place of null, so callers can loop without a null check;
        // anything added to that fallback list is not kept by this object.
        return remindItems == null ? new ArrayList<>() : remindItems;
    }

    public int getPageSize() {
        return pageSize;
    }

    public static class RemindItem implements Serializable {
        private String customerName;
        private String customerTel;
        private String name;
        private long productUid;
        private String datetime;

        public String getCustomerName() {
            return customerName;
        }

        public String getCustomerTel() {
            return customerTel;
        }

        public String getName() {
            return name;
        }

        public long getProductUid() {
            return productUid;
        }

        public String getDatetime() {
            return datetime;
        }
    }
}
