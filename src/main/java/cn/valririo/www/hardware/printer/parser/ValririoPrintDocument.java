package cn.valririo.www.hardware.printer.parser;

/** A print template filled from its model, ready to be turned into printer commands. */
public class ValririoPrintDocument {
}
