/*
 * Holds the parts of a payment notice, which are set only through the nested Builder, and getText
 * joins them into one display line.
 */
package notice;

/**
 * A short notice that a payment came in: "title action amount" (e.g. a pay brand, "收款", "12.00") or a
 * message with the amount.
 */
public class PaymentNotice {
    private String title;
    private String action;
    private String amount;
    private String message;
    /**
     * Sticky is only stored and read back here; nothing in this class acts on it.
     */
    private boolean sticky;

    public String getTitle() {
        return title;
    }

    public String getAction() {
        return action;
    }

    public String getAmount() {
        return amount;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSticky() {
        return sticky;
    }

    /** The text shown: the message (or title and action) followed by the amount. */
    public String getText() {
        StringBuilder sb = new StringBuilder();
        // A message wins over title and action, e.g. message "Paid" with amount "12.00" gives
        // "Paid 12.00" whatever the title is.
        if (message != null) {
            sb.append(message);
        } else {
            if (title != null) {
                sb.append(title);
            }
            // Title and action are joined with no space between them.
            if (action != null) {
                sb.append(action);
            }
        }
        if (amount != null) {
            sb.append(' ').append(amount);
        }
        // The trim drops the leading space when only the amount is set, so amount "5" alone gives
        // "5"; all fields null give "".
        return sb.toString().trim();
    }

    public static class Builder {
        /**
         * The builder writes straight into this one notice, so build returns the same object every
         * time, and a setter called after build still changes it.
         */
        private final PaymentNotice notice = new PaymentNotice();

        public Builder setTitle(String title) {
            notice.title = title;
            return this;
        }

        public Builder setAction(String action) {
            notice.action = action;
            return this;
        }

        public Builder setAmount(String amount) {
            notice.amount = amount;
            return this;
        }

        public Builder setMessage(String message) {
            notice.message = message;
            return this;
        }

        public Builder setSticky(boolean sticky) {
            notice.sticky = sticky;
            return this;
        }

        public PaymentNotice build() {
            return notice;
        }
    }
}
