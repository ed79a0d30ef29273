package cn.valririo.www.app;

/** How a counted product's quantity is written in a scale barcode, e.g. "01000" (in thousandths). */
public class PieceFormat {
    private String pieceFormat;

    public String getPieceFormat() {
        return pieceFormat;
    }
}
