package app.db;

/**
 * Tax-invoice text printed under a ticket: the journal text and the verification URL (printed as a QR code).
 */
public class TicketExtPrintInfo {

    private String journal;

    private String verificationUrl;

    public void setJournal(String journal) {
        this.journal = journal;
    }

    public void setVerificationUrl(String verificationUrl) {
        this.verificationUrl = verificationUrl;
    }

    /** The journal text. */
    public String getJournal() {
        return journal;
    }

    /** The verification URL. */
    public String getVerificationUrl() {
        return verificationUrl;
    }
}
