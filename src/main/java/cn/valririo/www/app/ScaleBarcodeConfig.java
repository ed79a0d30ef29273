package cn.valririo.www.app;

/** The scale barcode format set in the cloud: the format in use and the accuracy of its fields. */
public class ScaleBarcodeConfig {
    private BarcodeDataFormat currentBarcodeDataFormat;

    public BarcodeDataFormat getCurrentBarcodeDataFormat() {
        return currentBarcodeDataFormat;
    }

    public static class BarcodeDataFormat {
        /** The format, e.g. "FFWWWWWEEEEEC". */
        private String codeType;
        /** Decimal places of the amount field (1: whole units, 2: cents). */
        private Short amountAccuracy;
        /** Decimal places of the weight field (1: whole units, 2: hundredths, else thousandths). */
        private Short weightAccuracy;

        public String getCodeType() {
            return codeType;
        }

        public Short getAmountAccuracy() {
            return amountAccuracy;
        }

        public Short getWeightAccuracy() {
            return weightAccuracy;
        }
    }
}
