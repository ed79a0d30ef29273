package cn.valririo.www.hardware.printer;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays text out for one printer: wraps to its line width (a CJK character takes two columns,
 * control tokens none), centres, aligns columns and adds the printer's size tokens. Each line
 * it returns ends with the printer's LF.
 */
public class PrintUtil {
    private final AbstractPrinter printer;
    private final int width;
    private boolean advancedMode;

    public PrintUtil(AbstractPrinter printer) {
        this.printer = printer;
        this.width = Math.max(1, printer.getLineWidth());
    }

    /** In advanced (template) mode lines pass through unwrapped; the printer lays them out. */
    public void setAdvancedMode(boolean advancedMode) {
        this.advancedMode = advancedMode;
    }

    // ---- measuring and cutting ----

    private String plain(String s) {
        return s.replace(printer.DHDW_STR, "").replace(printer.DH_STR, "").replace(printer.CLR_H_STR, "")
                .replace(printer.BEEP, "").replace(printer.CUT_RECEIPT, "");
    }

    private static int charWidth(char c) {
        return c >= 0x2E80 && !(c >= 0xFF61 && c <= 0xFFDC) ? 2 : 1;
    }

    /** Columns the text takes on paper. */
    public int textWidth(String s) {
        int n = 0;
        for (char c : plain(s).toCharArray()) {
            n += charWidth(c);
        }
        return n;
    }

    private static String strip(String s) {
        if (s == null) {
            return "";
        }
        int end = s.length();
        while (end > 0 && (s.charAt(end - 1) == '\n' || s.charAt(end - 1) == '\r')) {
            end--;
        }
        return s.substring(0, end);
    }

    /** Cuts text into pieces no wider than maxWidth columns (explicit line breaks kept). */
    public ArrayList<String> cutString(String text, int maxWidth) {
        return cutString(text, maxWidth, false);
    }

    /** A letter, digit or point of a word or number, which a wrapped line does not cut in two. */
    private static boolean wordChar(char c) {
        return c < 128 && (Character.isLetterOrDigit(c) || c == '.');
    }

    /** With keepWords a piece ends before the word or number (e.g. "0.00") that would overrun it, unless the word fills the line. */
    private ArrayList<String> cutString(String text, int maxWidth, boolean keepWords) {
        ArrayList<String> out = new ArrayList<>();
        int max = Math.max(2, maxWidth);
        for (String para : strip(text).split("\n", -1)) {
            StringBuilder sb = new StringBuilder();
            int w = 0;
            for (char c : para.toCharArray()) {
                int cw = charWidth(c);
                if (w + cw > max) {
                    int cut = sb.length();
                    while (keepWords && cut > 0 && wordChar(sb.charAt(cut - 1)) && wordChar(cut < sb.length() ? sb.charAt(cut) : c)) {
                        cut--;
                    }
                    cut = cut == 0 ? sb.length() : cut;
                    out.add(sb.substring(0, cut));
                    sb.delete(0, cut);
                    w = sb.chars().map(ch -> charWidth((char) ch)).sum();
                }
                sb.append(c);
                w += cw;
            }
            out.add(sb.toString());
        }
        return out;
    }

    private String spaces(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    private String padRight(String s, int w) {
        return s + spaces(w - textWidth(s));
    }

    private String padLeft(String s, int w) {
        return spaces(w - textWidth(s)) + s;
    }

    // ---- wrapped text ----

    /** Text wrapped to maxWidth, one line each. */
    public ArrayList<String> wrapLines(String text, int maxWidth) {
        ArrayList<String> out = new ArrayList<>();
        if (advancedMode) {
            out.add(strip(text) + printer.LF);
            return out;
        }
        for (String piece : cutString(text, maxWidth, true)) {
            out.add(piece + printer.LF);
        }
        return out;
    }

    public ArrayList<String> wrapLines(String text) {
        return wrapLines(text, width);
    }

    /** Text wrapped to the line, or to half of it for double-width text. */
    public ArrayList<String> wrapLines(String text, boolean doubleWidth) {
        return wrapLines(text, doubleWidth ? width / 2 : width);
    }

    public ArrayList<String> wrapText(String text) {
        return wrapLines(text == null ? "" : text, width);
    }

    public ArrayList<String> wrapText(String text, int maxWidth) {
        return wrapLines(text == null ? "" : text, maxWidth);
    }

    /** One string: text wrapped to maxWidth with the printer's line feeds between pieces. */
    public String wrapToWidth(String text, int maxWidth) {
        StringBuilder sb = new StringBuilder();
        for (String line : wrapLines(text, maxWidth)) {
            sb.append(line);
        }
        return sb.toString();
    }

    public ArrayList<String> splitLines(String text) {
        return wrapLines(text);
    }

    /** With doubleSize, pieces are cut to half the width (double-width text takes two columns). */
    public ArrayList<String> splitLines(String text, int maxWidth, boolean doubleSize) {
        return cutLines(text, doubleSize ? maxWidth / 2 : maxWidth);
    }

    private ArrayList<String> cutLines(String text, int maxWidth) {
        ArrayList<String> out = new ArrayList<>();
        for (String piece : cutString(text, maxWidth)) {
            out.add(piece + printer.LF);
        }
        return out;
    }

    private ArrayList<String> sized(String text, String on, String off, int maxWidth, boolean center) {
        ArrayList<String> out = new ArrayList<>();
        for (String piece : cutString(text, maxWidth)) {
            String pad = center ? spaces((maxWidth - textWidth(piece)) / 2) : "";
            out.add(on + pad + piece + off + printer.LF);
        }
        return out;
    }

    /** Double-height lines (full width). */
    public ArrayList<String> splitDoubleHeightLines(String text) {
        return sized(text, printer.DH_STR, printer.CLR_H_STR, width, false);
    }

    /** Double-height, double-width lines (half as many characters a line). */
    public ArrayList<String> splitDoubleSizeLines(String text) {
        return sized(text, printer.DHDW_STR, printer.CLR_HW_STR, width / 2, false);
    }

    // ---- centred and titles ----

    /** Centred normal-size lines. */
    public ArrayList<String> centerLines(String text) {
        return sized(text == null ? "" : text, "", "", width, true);
    }

    /** Centred double-height lines. */
    public ArrayList<String> subTitle(String text) {
        return sized(text == null ? "" : text, printer.DH_STR, printer.CLR_H_STR, width, true);
    }

    /** Centred double-size title lines. */
    public ArrayList<String> titleLines(String text) {
        return sized(text == null ? "" : text, printer.DHDW_STR, printer.CLR_HW_STR, width / 2, true);
    }

    // ---- right aligned ----

    public ArrayList<String> alignRight(String text) {
        ArrayList<String> out = new ArrayList<>();
        for (String piece : cutString(text, width)) {
            out.add(padLeft(piece, width) + printer.LF);
        }
        return out;
    }

    // ---- divider lines ----

    private String line(char c) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < width; i++) {
            sb.append(c);
        }
        return sb.append(printer.LF).toString();
    }

    public String getDividerLine() {
        return line('-');
    }

    public String sectionLine() {
        return line('=');
    }

    public String groupSeparator() {
        return line('.');
    }

    // ---- two columns: left text, right text at the right edge ----

    /** Left and right on one line when they fit, else left wrapped and right on its own line. */
    public ArrayList<String> leftRightLines(String left, String right) {
        left = strip(left);
        right = strip(right);
        ArrayList<String> out = new ArrayList<>();
        int lw = textWidth(left);
        int rw = textWidth(right);
        if (lw + rw + 1 <= width) {
            out.add(left + spaces(width - lw - rw) + right + printer.LF);
            return out;
        }
        List<String> pieces = cutString(left, width);
        for (int i = 0; i < pieces.size() - 1; i++) {
            out.add(pieces.get(i) + printer.LF);
        }
        String last = pieces.get(pieces.size() - 1);
        if (textWidth(last) + rw + 1 <= width) {
            out.add(last + spaces(width - textWidth(last) - rw) + right + printer.LF);
        } else {
            out.add(last + printer.LF);
            out.addAll(alignRight(right));
        }
        return out;
    }

    /** A double-height section title with its value at the right edge. */
    public ArrayList<String> formatSubtitle(String title, String value) {
        ArrayList<String> out = new ArrayList<>();
        for (String l : leftRightLines(title, value)) {
            out.add(printer.DH_STR + strip(l) + printer.CLR_H_STR + printer.LF);
        }
        return out;
    }

    // ---- fixed columns: first column w1 wide, second w2, the rest shares what is left ----

    private String cell(String s, int w, boolean right) {
        String t = s == null ? "" : strip(s);
        if (textWidth(t) > w) {
            t = cutString(t, w).get(0);
        }
        return right ? padLeft(t, w) : padRight(t, w);
    }

    private String columns(int[] widths, Object... cells) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cells.length; i++) {
            sb.append(cell(cells[i] == null ? "" : String.valueOf(cells[i]), widths[i], i > 0));
        }
        return sb.append(printer.LF).toString();
    }

    private int[] three(int w1, int w2) {
        return new int[]{w1, w2, Math.max(1, width - w1 - w2)};
    }

    /**
     * Three columns in the two widths the jobs give (w1 + w2 the line): the first text at the left, the second ending
     * at column w1, the third at the right edge; a third wider than w2 takes its room from before the second.
     */
    public String formatColumns(String a, String b, String c, int w1, int w2) {
        int third = Math.max(w2, textWidth(strip(c)) + 1);
        int second = Math.min(textWidth(strip(b)) + 1, Math.max(1, w1 + w2 - third - 1));
        return columns(new int[]{Math.max(1, w1 + w2 - third - second), second, third}, a, b, c);
    }

    /** Three columns: half the width for the first, a quarter for each other. */
    public String getThreeColumnLine(String a, String b, String c) {
        return columns(three(width / 2, width / 4), a, b, c);
    }

    /**
     * Four columns: the first takes what the other three (a quarter less one each) leave; a right-hand text wider than
     * its quarter (with a space before it) takes its room from before it.
     */
    public String formatFourColumns(String a, String b, String c, String d) {
        return formatFourColumns(new String[]{a, b, c, d}, a, b, c, d);
    }

    /** A row in the columns of its heading (head): each right-hand column as wide as the wider of its two texts needs. */
    public String formatFourColumns(String[] head, String a, String b, String c, String d) {
        int w = Math.max(1, width / 4 - 1);
        String[] cells = {a, b, c, d};
        int[] widths = new int[4];
        int end = width;
        for (int i = 3; i > 0; i--) {
            int start = Math.min(width - (4 - i) * w, end - Math.max(textWidth(strip(head[i])), textWidth(strip(cells[i]))) - 1);
            widths[i] = end - start;
            end = start;
        }
        widths[0] = Math.max(1, end);
        // a first text wider than its column goes on lines of its own, its last piece on the row
        List<String> pieces = cutString(a, widths[0], true);
        StringBuilder sb = new StringBuilder();
        for (String piece : pieces.subList(0, pieces.size() - 1)) {
            sb.append(piece).append(printer.LF);
        }
        return sb.append(columns(widths, pieces.get(pieces.size() - 1), b, c, d)).toString();
    }

    public String formatRow(Object a, Object b, Object c, Object d, int w1, int w2, int w3) {
        return columns(new int[]{w1, w2, w3, Math.max(1, width - w1 - w2 - w3)}, a, b, c, d);
    }

    /** Three columns in the two widths the jobs give, as formatColumns. */
    public String formatRow(String a, String b, String c, int w1, int w2) {
        return formatColumns(a, b, c, w1, w2);
    }
}
