/*
 * Pairs a job class with a target index and acts as a value key: equality and hash both use the
 * class identity and the index, so two instances for the same class and target match in sets and
 * maps.
 */
package cn.valririo.www.hardware.printer;

/** A job class a printer takes, for one target (printer uid / kitchen index). */
public class SupportPrintType {
    private final Class<?> clazz;
    private long index;

    public SupportPrintType(Class<?> clazz, long index) {
        this.clazz = clazz;
        this.index = index;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public long getIndex() {
        return index;
    }

    /**
     * Changing the index of an instance already held in a hash set or map changes its hash, so
     * that lookup would no longer find it.
     */
    public void setIndex(long index) {
        this.index = index;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SupportPrintType)) {
            return false;
        }
        SupportPrintType other = (SupportPrintType) o;
        return other.clazz == clazz && other.index == index;
    }

    @Override
    public int hashCode() {
        return clazz.hashCode() * 31 + Long.hashCode(index);
    }

    @Override
    public String toString() {
        return clazz.getSimpleName() + "@" + index;
    }
}
