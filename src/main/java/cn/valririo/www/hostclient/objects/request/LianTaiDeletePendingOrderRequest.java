package cn.valririo.www.hostclient.objects.request;

import java.util.List;

/** Deletes the pending orders of linked tables (联台) in one action, one request a table. */
public class LianTaiDeletePendingOrderRequest {
    private List<DeletePendingOrderRequest> models;

    public List<DeletePendingOrderRequest> getModels() {
        return models;
    }
}
