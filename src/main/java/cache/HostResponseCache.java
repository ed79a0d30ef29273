package cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.valririo.www.hostclient.communication.entity.ForHostDto;

/**
 * The answers this device, as host, keeps for the requests other clients pass to it (FORHOST), by
 * notify type and action type: the last answer stored for a kind of request is the one given.
 */
public class HostResponseCache {
    private static final HostResponseCache INSTANCE = new HostResponseCache();

    private final Map<String, Object> responses = new ConcurrentHashMap<>();

    public static HostResponseCache getInstance() {
        return INSTANCE;
    }

    public void put(ForHostDto request, Object response) {
        responses.put(key(request), response);
    }

    public Object get(ForHostDto request) {
        return request == null ? null : responses.get(key(request));
    }

    private static String key(ForHostDto request) {
        return request.getNotifyType() + ":" + request.getActionType();
    }
}
