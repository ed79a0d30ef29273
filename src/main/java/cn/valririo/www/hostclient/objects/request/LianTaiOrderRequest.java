package cn.valririo.www.hostclient.objects.request;

import java.util.List;

/** The orders of linked tables (联台) sent to the host in one action, one request a table. */
public class LianTaiOrderRequest {
    private List<AddPendingOrderRequest> models;

    public List<AddPendingOrderRequest> getModels() {
        return models;
    }

    public void setModels(List<AddPendingOrderRequest> models) {
        this.models = models;
    }
}
