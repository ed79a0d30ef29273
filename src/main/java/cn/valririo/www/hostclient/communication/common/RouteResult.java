/*
 * An immutable pair of a success flag and an optional message; the one-argument constructor leaves
 * the message null, so callers should expect null from getMessage.
 */
package cn.valririo.www.hostclient.communication.common;

public class RouteResult {
    private final boolean success;
    private final String message;

    public RouteResult(boolean success) {
        this(success, null);
    }

    public RouteResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
