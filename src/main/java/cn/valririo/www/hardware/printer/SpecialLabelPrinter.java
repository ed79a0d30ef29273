package cn.valririo.www.hardware.printer;

/** A label printer that takes the special black-line settings (AppConfig2.specialBline*). */
public interface SpecialLabelPrinter {
}
