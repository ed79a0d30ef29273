package command;

import instruction.PrintCommand;

/** Closes a ticket's commands; plain ESC/POS has no end-of-job command, so it sends nothing. */
public class EndCommand implements PrintCommand {
    private final int code;

    public EndCommand(int code) {
        this.code = code;
    }

    @Override
    public byte[] getBytes() {
        return new byte[0];
    }
}
