package cn.valririo.www.hardware.printer.parser;

/** How a printer's templates are processed. */
public enum TemplateProcessorType {
    TagTextTemplate
}
