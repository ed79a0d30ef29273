/*
 * Plain holder of public retry counters, version, timestamp, flags and payload fields.
 */
package app.host;

public class RetryConfig {
    public  int retries;
    public int maxRetries;
    public volatile int version = 0;
    public long timestamp;
    public int flags;

    public Object data;
    public Object extra;
}
