package command;

import instruction.PrintCommand;

/** GS a n: which status the printer sends back by itself (0: none). */
public class StatusCommand implements PrintCommand {
    private final int status;

    public StatusCommand(int status) {
        this.status = status;
    }

    @Override
    public byte[] getBytes() {
        return new byte[]{0x1d, 0x61, (byte) status};
    }
}
