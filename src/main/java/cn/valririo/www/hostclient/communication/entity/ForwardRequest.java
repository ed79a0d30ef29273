package cn.valririo.www.hostclient.communication.entity;

/**
 * A message the host passes on to the other clients; body is JSON.
 */
public class ForwardRequest {
    private final String body;

    public ForwardRequest(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
