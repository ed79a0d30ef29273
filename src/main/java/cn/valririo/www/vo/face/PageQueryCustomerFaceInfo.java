/*
 * Holds one page of member face records from the service, with the current page, page size, total
 * count and the records themselves.
 */
package cn.valririo.www.vo.face;

import java.io.Serializable;
import java.util.List;

/** One page (from 1) of the members' face features the service sends. */
public class PageQueryCustomerFaceInfo implements Serializable {
    private int curPage;
    private int pageSize;
    private int totalSize;
    /**
     * Entries may still fail useableData, which rejects a missing uid or feature.
     */
    private List<CustomerFaceOfflineInfo> result;

    public int getCurPage() {
        return curPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public List<CustomerFaceOfflineInfo> getResult() {
        return result;
    }
}
