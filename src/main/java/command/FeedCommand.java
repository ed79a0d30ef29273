/*
 * Makes the printer feed paper a given number of lines.
 */
package command;

import instruction.PrintCommand;

/** ESC d n: feeds n lines. */
public class FeedCommand implements PrintCommand {
    private final int lines;

    public FeedCommand(int lines) {
        this.lines = lines;
    }

    @Override
    public byte[] getBytes() {
        // The cast keeps only the low eight bits, so 300 lines is sent as 44.
        return new byte[]{0x1b, 0x64, (byte) lines};
    }
}
