package cn.valririo.www.hardware.printer;

import tsc.printer.AbstractTscPrinter;

/** A label printer kind that takes only smart label templates (SmartLabelTemplateJob). */
public abstract class SimpleLabelPrinter extends AbstractTscPrinter {
}
