package cn.valririo.www.hardware.printer.oject;

/** A label job that may print without RFID extra data (no EPC to write). */
public interface ExtraDataOptionalJob {
}
