package cn.valririo.www.hardware.electronic_scale;

import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ScaleEvent;

import java.math.BigDecimal;

/**
 * An electronic scale. A driver opens its device in start(), closes it in close() and hands each
 * reading to reportWeight, which posts it to the app as a ScaleEvent. The default scale has no
 * tare or zero key and no port to choose.
 */
public class ElectronicScale {

    public void start() {
    }

    public void close() {
    }

    public boolean tare() {
        return false;
    }

    public boolean zero() {
        return false;
    }

    public boolean hasTare() {
        return false;
    }

    public boolean hasZero() {
        return false;
    }

    /** True when readings are fetched by asking the scale; false when the driver pushes them. */
    public boolean usesPolling() {
        return true;
    }

    /** What the scale's keys can do: bit 1 tare, bit 2 zero. */
    public int getSupportFlags() {
        return (hasTare() ? 1 : 0) | (hasZero() ? 2 : 0);
    }

    public int getScaleType() {
        return 0;
    }

    /** Whether the scale is reached through a port the user picks (serial scales). */
    public boolean needsPort() {
        return false;
    }

    /**
     * A reading: net weight in kg, tare (null when the scale reports none) and the scale's status
     * (0 stable, other values as the driver reports).
     */
    protected void reportWeight(BigDecimal weight, BigDecimal tare, int status) {
        ScaleEvent event = new ScaleEvent();
        event.setWeight(weight);
        BusProvider.getInstance().postEvent(event);
    }
}
