package app.belrero;

/** The answer of the WaitForUserPaying polls (unified and QR-code payments). */
public class PayStatusData {
}
