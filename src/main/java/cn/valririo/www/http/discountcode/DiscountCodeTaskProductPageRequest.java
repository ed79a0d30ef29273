package cn.valririo.www.http.discountcode;

/** The products of one discount-code print task, a page at a time. */
public class DiscountCodeTaskProductPageRequest {
    private final long taskUid;
    private final int currentPage;
    private final int pageSize;

    public DiscountCodeTaskProductPageRequest(long taskUid, int currentPage, int pageSize) {
        this.taskUid = taskUid;
        this.currentPage = currentPage;
        this.pageSize = pageSize;
    }

    public long getTaskUid() {
        return taskUid;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }
}
