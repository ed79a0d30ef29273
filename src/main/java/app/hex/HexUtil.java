/*
 * Converts byte arrays to text: space-separated two-digit lowercase hex, a platform-default
 * string, a UTF-8 string, or a four-byte little-endian int.
 */
package app.hex;

import java.io.UnsupportedEncodingException;

public class HexUtil
{
    public static synchronized String toHex(byte[] data)
    {
        return toHexLimited(data, data.length);
    }

    /**
     * Returns null when data is null or empty. Otherwise it formats at most size bytes, so a size
     * of zero or less gives an empty string.
     */
    public static synchronized String toHexLimited(byte[] data, int size)
    {
        StringBuilder sb = new StringBuilder("");
        if (data != null && data.length > 0)
        {
            for (int n = 0; n < data.length && n < size; n++)
            {
                // Masking with 0xFF turns a negative byte into 0–255: -1 becomes 255 and prints as
                // "ff", while 10 prints as "a" and is padded to "0a" below.
                String stmp = Integer.toHexString(data[n] & 0xFF);
                if (n > 0)
                {
                    sb.append(" ");
                }

                if (stmp.length() < 2)
                {
                    sb.append(0);
                }

                sb.append(stmp);

                if (sb.length() > 10000)
                {
                    break; // 太长时截断，以免占用过多的内存
                }
            }

            return sb.toString();
        }
        else
        {
            return null;
        }
    }

    public static synchronized String toRawString(byte[] data)
    {
        if (data == null)
        {
            return null;
        }

        return new String(data);
    }


    public static synchronized String toUtf8String(byte[] data)
    {
        if (data == null)
        {
            return null;
        }

        String s = "";
        try
        {
            s = new String(data, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // 不会运行到这里。
            e.printStackTrace();
        }
        return s;
    }

    public static int toIntLittleEndian(byte[] bytes)
    {
        // Needs at least four bytes, with bytes[0] least significant: {1, 0, 0, 0} gives 1 and {0,
        // 1, 0, 0} gives 256.
        return (bytes[0] & 0xFF) | ((bytes[1] & 0xFF) << 8) | ((bytes[2] & 0xFF) << 16) | ((bytes[3] & 0xFF) << 24);
    }
}
