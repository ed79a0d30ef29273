package cn.valririo.www.hardware.printer.oject;

/** The kind of job a product label printer takes: asking the printer manager for it finds a label printer. */
public abstract class ProductLabelJob extends FatherLabelJob {
}
