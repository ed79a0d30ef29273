package command;

import instruction.PrintCommand;

/** ESC p m t1 t2: opens cash box 1 or 2 (drawer pin 2 or 5) with a 50 ms / 500 ms pulse. */
public class CashBoxCommand implements PrintCommand {
    private final int cashBoxId;

    public CashBoxCommand(int cashBoxId) {
        this.cashBoxId = cashBoxId;
    }

    @Override
    public byte[] getBytes() {
        return new byte[]{0x1b, 0x70, (byte) (cashBoxId - 1), 0x19, (byte) 0xfa};
    }
}
