package command;

import instruction.PrintCommand;

/** ESC SP n: n dots of space to the right of each character. */
public class SpacingCommand implements PrintCommand {
    private final int dots;

    public SpacingCommand(int dots) {
        this.dots = dots;
    }

    @Override
    public byte[] getBytes() {
        return new byte[]{0x1b, 0x20, (byte) dots};
    }
}
