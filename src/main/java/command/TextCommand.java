package command;

import java.nio.charset.Charset;

import instruction.PrintCommand;

/** A line of ticket text (with the print core's ESC sequences in it), in the printers' GB18030 encoding. */
public class TextCommand implements PrintCommand {
    private static final Charset CHARSET = Charset.forName("GB18030");
    private final String text;

    public TextCommand(String text) {
        this.text = text;
    }

    @Override
    public byte[] getBytes() {
        return text.getBytes(CHARSET);
    }
}
