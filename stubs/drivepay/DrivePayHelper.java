// Stand-in for the bank-card POS driver SDK behind drivepay.DrivePayHelper. With no driver installed
// no pay code is served by a driven POS.
package drivepay;

public class DrivePayHelper {
    public static boolean isDrivePay(int payCode) {
        return false;
    }
}
