package command;

import instruction.PrintCommand;

/** ESC a n: aligns the lines that follow (0 left, 1 centre, 2 right). */
public class AlignCommand implements PrintCommand {
    private final int align;

    public AlignCommand(int align) {
        this.align = align;
    }

    @Override
    public byte[] getBytes() {
        return new byte[]{0x1b, 0x61, (byte) align};
    }
}
