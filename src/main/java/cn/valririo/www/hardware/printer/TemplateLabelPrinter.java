package cn.valririo.www.hardware.printer;

import tsc.printer.AbstractTscPrinter;

/** A label printer kind that takes only custom product label templates (ProductLabelJobTemplate). */
public abstract class TemplateLabelPrinter extends AbstractTscPrinter {
}
