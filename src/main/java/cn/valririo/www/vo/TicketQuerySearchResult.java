package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

/** A page of the server's ticket search (ticketQuery/search): the tickets found and where the page lies. */
public class TicketQuerySearchResult implements Serializable {
    private List<SdkTicketAdd> result;
    private int currentPage;
    private int pageSize;
    private int totalCount;

    public List<SdkTicketAdd> getResult() {
        return result;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
