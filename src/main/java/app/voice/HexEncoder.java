/*
 * Turns a single character into an 8-byte record built from a hex string: a 4-digit prefix, a
 * 2-digit code and ten zero digits, which hexToBytes converts two digits per byte.
 */
package app.voice;

public class HexEncoder {
    private static String tailPad = "0000000000";
    private static String headPlain = "0000"; // 普通字符前缀
    private static String headUpper = "0200"; // 大写字母前缀
    public static final byte[] zeroBytes = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
    public static final byte[] flagBytes = new byte[]{0, 0, 88, 0, 0, 0, 0, 0};

    /**
     * 将单个字符编码为8字节数据
     *
     * @param ch 支持0-9, a-z, A-Z, -, _
     * @return 8字节数据：前缀（0200/0000） + 2位Hex值 + 0填充；不支持的字符返回 null
     */
    public static byte[] encodeChar(char ch) {
        // 处理数字 0-9
        if (ch >= '0' && ch <= '9') {
            // '1' gives 49 - 19 = 30, hex 1e, so the string is 00001e0000000000; '0' is set to 27,
            // one past the 26 that '9' yields.
            String hexCode = (ch == '0') ? "27" : Integer.toHexString(ch - 19);
            hexCode = (hexCode.length() < 2) ? "0" + hexCode : hexCode;
            return hexToBytes(headPlain + hexCode + tailPad); // 无头部协议
        }

        // 处理小写字母 a-z
        if (ch >= 'a' && ch <= 'z') {
            String hexCode = Integer.toHexString(ch - 68 - 25);
            hexCode = (hexCode.length() < 2) ? "0" + hexCode : hexCode;
            return hexToBytes(headPlain + hexCode + tailPad); // 无头部协议
        }

        // 处理大写字母 A-Z（需添加0200协议头）
        if (ch >= 'A' && ch <= 'Z') {
            // Uppercase letters use the lowercase offset plus 32 with the 0200 prefix: 'A' gives
            // 65 - 93 + 32 = 4, padded to 04, so 0200040000000000, the same code as 'a' under a
            // different prefix.
            String hexCode = Integer.toHexString(ch - 68 - 25 + 32);
            hexCode = (hexCode.length() < 2) ? "0" + hexCode : hexCode;
            return hexToBytes(headUpper + hexCode + tailPad); // 头部协议 0200
        }

        // 处理特殊符号：- (0x2D)
        if (ch == '-') {
            return hexToBytes(headPlain + "2D" + tailPad); 
        }

        // 处理特殊符号：_（0200协议头 + 0x2D）
        if (ch == '_') {
            return hexToBytes(headUpper + "2D" + tailPad); 
        }

        return null;
    }
    private static byte hexValue(char c) {
        String str = "0123456789ABCDEF";
        // Looks up uppercase digits only, so hexToBytes uppercases its input first.
        return (byte) str.indexOf(c);
    }

    /**
     * Hex字符串转字节数组
     * @param str Hex字符串
     * @return 每两个字符对应一个字节；null 或空字符串返回 null
     */
    public static byte[] hexToBytes(String str) {
        if (str == null || str.equals("")) {
            return null;
        }
        str = str.toUpperCase();
        // An odd-length string yields length/2 bytes, dropping its last character.
        int length = str.length() / 2;
        char[] hexChars = str.toCharArray();
        byte[] bytes = new byte[length];

        for (int i = 0; i < length; ++i) {
            int pos = i * 2; // 不假设length永远是偶数
            bytes[i] = (byte) (hexValue(hexChars[pos]) << 4 | hexValue(hexChars[pos + 1]));
        }

        return bytes;
    }
}
