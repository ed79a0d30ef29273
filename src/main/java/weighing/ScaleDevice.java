/*
 * Base type for a scale driver that is opened and closed.
 */
package weighing;

public abstract class ScaleDevice {

    public abstract void Open();

    public abstract void Close();
}
