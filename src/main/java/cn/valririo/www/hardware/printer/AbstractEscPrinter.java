package cn.valririo.www.hardware.printer;

/** A printer driven with ESC/POS commands (network and built-in receipt printers). */
public abstract class AbstractEscPrinter extends AbstractPrinter {
    /** Product names are put into item lines with StringUtil.replaceText instead of String.replace. */
    public boolean specialReplace;

    protected AbstractEscPrinter() {
    }

    protected AbstractEscPrinter(int type) {
        super(type);
    }
}
