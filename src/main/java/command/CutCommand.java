package command;

import instruction.PrintCommand;

/** GS V: a partial cut; with feed, the paper is first fed to the cutter (GS V 66 0). */
public class CutCommand implements PrintCommand {
    private final boolean feed;

    public CutCommand(boolean feed) {
        this.feed = feed;
    }

    @Override
    public byte[] getBytes() {
        return feed ? new byte[]{0x1d, 0x56, 0x42, 0x00} : new byte[]{0x1d, 0x56, 0x01};
    }
}
