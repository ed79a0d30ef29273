/*
 * Immutable query for one page of discount-code print tasks between two date-time strings; all
 * four values are fixed by the constructor and only read back afterwards.
 */
package cn.valririo.www.http.discountcode;

/** The discount-code print tasks of a time span, a page at a time. */
public class DiscountCodeTaskPageRequest {
    private final String startTaskDateTime;
    private final String endTaskDateTime;
    /**
     * The page number and page size are passed on as given, with no range check here.
     */
    private final int currentPage;
    private final int pageSize;

    public DiscountCodeTaskPageRequest(String startTaskDateTime, String endTaskDateTime, int currentPage, int pageSize) {
        this.startTaskDateTime = startTaskDateTime;
        this.endTaskDateTime = endTaskDateTime;
        this.currentPage = currentPage;
        this.pageSize = pageSize;
    }

    public String getStartTaskDateTime() {
        return startTaskDateTime;
    }

    public String getEndTaskDateTime() {
        return endTaskDateTime;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }
}
