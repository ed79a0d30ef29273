package cn.valririo.www.http.discountcode;

import com.google.gson.JsonObject;

import java.util.List;

/** One page of the discount-code print tasks, as the server lists them. */
public class DiscountCodeTaskPageResult {
    private List<JsonObject> result;
    private int totalCount;

    public List<JsonObject> getResult() {
        return result;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
