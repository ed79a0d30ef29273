package instruction;

/** One printer command: the bytes it sends. */
public interface PrintCommand {
    byte[] getBytes();
}
