package cn.valririo.www.hardware.printer.oject;

/** A job that merges an order's items into its labels itself, so it carries no per-label extra data. */
public interface OrderItemMerger {
}
