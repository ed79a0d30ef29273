// Stand-in for FastBle's BleWriteCallback (the shrunk o9.j_2): told after each packet of a write.
// FastBle is not served by any registry.
package o9;

public abstract class j_2 {
    /** onWriteSuccess: packet current of total was written. */
    public abstract void f(int current, int total, byte[] justWrite);

    /** onWriteFailure. */
    public abstract void e(q9.a_2 exception);
}
