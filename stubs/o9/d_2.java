// Stand-in for FastBle's BleMtuChangedCallback (the shrunk o9.d_2). FastBle is not served by any registry.
package o9;

public abstract class d_2 {
    /** onMtuChanged. */
    public abstract void e(int mtu);

    /** onSetMTUFailure. */
    public abstract void f(q9.a_2 exception);
}
