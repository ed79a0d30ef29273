package app.order.tag;

import java.util.ArrayList;
import java.util.List;

/** What a set of promotion rules covers: all products, or the listed products, categories and tags. */
class ProductSelection {
    private boolean includeAll;
    private final List<Long> productUids = new ArrayList<>();
    private final List<Long> categoryUids = new ArrayList<>();
    private final List<Long> tagUids = new ArrayList<>();

    public boolean isIncludeAll() {
        return includeAll;
    }

    public void setIncludeAll(boolean includeAll) {
        this.includeAll = includeAll;
    }

    public List<Long> getProductUids() {
        return productUids;
    }

    public List<Long> getCategoryUids() {
        return categoryUids;
    }

    public List<Long> getTagUids() {
        return tagUids;
    }
}
