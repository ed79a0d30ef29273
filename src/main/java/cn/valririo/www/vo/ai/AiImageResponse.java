package cn.valririo.www.vo.ai;

import java.io.Serializable;
import java.util.List;

public class AiImageResponse implements Serializable {
    private String pageNumber;
    private String totalPages;
    private List<AiImageCloud> rows;

    public String getPageNumber() {
        return pageNumber;
    }

    public String getTotalPages() {
        return totalPages;
    }

    public List<AiImageCloud> getRows() {
        return rows;
    }
}
