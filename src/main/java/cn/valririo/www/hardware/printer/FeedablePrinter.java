package cn.valririo.www.hardware.printer;

/** A printer that needs blank lines fed before a cut so the cut falls below the printed text. */
public interface FeedablePrinter {
    int getFeedLines();
}
