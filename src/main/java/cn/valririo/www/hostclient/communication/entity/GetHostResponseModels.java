/*
 * Holds the host list, which starts empty rather than null; the getter returns that same list.
 */
package cn.valririo.www.hostclient.communication.entity;

import java.util.ArrayList;
import java.util.List;

public class GetHostResponseModels {
    private List<GetHostResponseModel> hosts = new ArrayList<>();

    public List<GetHostResponseModel> getHosts() {
        return hosts;
    }
}
