package cn.valririo.www.util;

/** An address on one printable line: line breaks and runs of spaces become one space; "" for null. */
public class AddressUtil {

    public static String format(String address) {
        return address == null ? "" : address.replaceAll("\\s+", " ").trim();
    }
}
