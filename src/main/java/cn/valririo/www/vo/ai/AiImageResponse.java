/*
 * Holds one page of cloud image records, with the page number and the total page count, read only
 * through getters.
 */
package cn.valririo.www.vo.ai;

import java.io.Serializable;
import java.util.List;

public class AiImageResponse implements Serializable {
    private int pageNumber;
    private int totalPages;
    private List<AiImageCloud> rows;

    public int getPageNumber() {
        return pageNumber;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public List<AiImageCloud> getRows() {
        return rows;
    }
}
