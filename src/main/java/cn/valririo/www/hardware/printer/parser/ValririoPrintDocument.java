package cn.valririo.www.hardware.printer.parser;

import java.util.ArrayList;
import java.util.List;

/** A print template filled from its model, ready to be turned into printer commands: its text lines. */
public class ValririoPrintDocument {
    private final List<String> lines;

    public ValririoPrintDocument(List<String> lines) {
        this.lines = lines == null ? new ArrayList<>() : lines;
    }

    public List<String> getLines() {
        return lines;
    }
}
