/*
 * Static byte helpers for byte order, hex and BCD text, an 8-bit sum and a CRC-16/XMODEM checksum.
 * The multi-byte readers are little-endian, except bytesToIntDigEndian, which is big-endian.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.aclassdk;

import java.nio.ByteBuffer;

public class ToolClass
{
	ToolClass()
	{

	}
	//net to host
	public static int NetTOHost(short buffer)
	{
		int ret = 0;
		try
		{
			byte[] buf = new byte[2];
			// Puts the high byte first and then reads the pair little-endian, which swaps the
			// bytes: 0x1234 becomes 0x3412, or 13330.
			buf[0] = (byte)((buffer & 0xff00) >> 8);
			buf[1] = (byte)(buffer & 0xff);
			ret = bytesToUnsignedShort(buf);
		}
		catch (Exception e)
		{
			ret = 0;
			e.printStackTrace();
		}
		return ret;
	}
	
	//8位累加和
	public static byte sum8(byte[] buffer, int n)
	{
		// Adds the first n bytes modulo 256: {0xF0, 0x20} gives 0x110, kept as 0x10. If n exceeds
		// the array length, it throws.
		int i = 0;
		byte ret = (byte) 0x00;
		while (n > 0)
		{
			ret = (byte) (buffer[i] + ret);
			i = i + 1;
			n = n - 1;
		}
		return ret;
	}
	
	//小端转16位unsigned short
	public static int bytesToUnsignedShort(byte[] buf)
	{
		// buf[0] is the low byte: {0x34, 0x12} gives 0x1234.
		return ((buf[0] & 0xff) | ((buf[1] & 0xff) << 8)) & 0xffff;
	}
	
	//小端转32位int
	public static int bytesToInt(byte[] buffer)
	{
		// Uses only the first four bytes; a top bit set in buffer[3] makes the result negative.
		return (buffer[0] & 0xff) | ((buffer[1] & 0xff) << 8) | ((buffer[2] & 0xff) << 16) | ((buffer[3] & 0xff) << 24);
	}
	
	public static int bytesToIntDigEndian(byte[] buffer)
	{
		// ByteBuffer reads big-endian by default, so {0, 0, 0x12, 0x34} gives 0x1234.
		return ByteBuffer.wrap(buffer).getInt();
	}
	
	//Merge到string中
	public static String bytesToHex(byte[] bytes)
	{
		StringBuffer md5str = new StringBuffer();
		//把数组每一字节换成16进制连成字符串
		int digital;
		String tmp;
		for (int i = 0; i < bytes.length; i++)
		{
			// Each byte becomes two lowercase hex digits: 0x0A gives "a", which is padded to "0a".
			digital = bytes[i] & 0xFF;
			tmp = Integer.toHexString(digital);
			if (tmp.length() < 2)
			{
				md5str.append(0);
			}
			md5str.append(tmp);
		}
		return md5str.toString();
	}

	//转16进制字符串并去掉开头的0
	public static String bytesToHexWithTrim(byte[] bytes)
	{
		StringBuffer hexStr = new StringBuffer();
		int digital;
		String tmp;
		for (int i = 0; i < bytes.length; i++)
		{
			digital = bytes[i] & 0xFF;
			tmp = Integer.toHexString(digital);
			if (tmp.length() < 2)
			{
				hexStr.append(0);
			}
			hexStr.append(tmp);
		}
		// Strips the leading zero digits: {0x00, 0x0A} gives "000a", then "a". An all-zero input
		// gives an empty string.
		return hexStr.toString().replaceFirst("0*", "");
	}
	
	public static int byteBcdToInt32(byte buf) {
		// Reads the byte's hex digits as decimal: 0x25 gives 25. A nibble above 9, as in 0x3A,
		// throws NumberFormatException.
		int ret = Integer.parseInt(Integer.toHexString(buf & 0xFF));
		return ret;
	}
	
	public static int PluLfcodeChangeByLfcode(byte[] lfcode, int bufLength) throws Exception{
		String str = bytesToHex(lfcode);
		// Parses the hex text as decimal, so {0x01, 0x23} gives 123. Any a to f digit, or a value
		// above Integer.MAX_VALUE, throws.
		int code = Integer.parseInt(str);
		return code;
	}
	
	public static int hexToDec(String value) {
		return Integer.parseInt(value,16);
	}

	//CRC16_XMODEM
	public static int CRC16_XMODEM(byte[] bytes) {
		// Starts at 0 and uses polynomial 0x1021, feeding bits most significant first. For
		// "123456789" the result is 0x31C3.
		int crc = 0x0000;
		int polynomial = 0x1021;

		for (int index = 0; index < bytes.length; index++) {
			byte b = bytes[index];
			for (int i = 0; i < 8; i++) {
				boolean bit = (((b & 0xFF) >> (7 - i) & 1) == 1);
				boolean c15 = ((crc >> 15 & 1) == 1);
				crc <<= 1;
				if (c15 ^ bit)
					crc ^= polynomial;

			}
		}

		crc = (crc ^ 0x0000);
		// The left shifts carry bits above bit 15, so masking keeps only the 16-bit result.
		crc &= 0xffff;

		return crc;
	}

	//低16位转2字节，低字节在前
	public static byte[] intToBytes(int code){
		// Keeps only the low 16 bits, low byte first: 0x1234 gives {0x34, 0x12}.
		byte[] byteCode = new byte[2];
		byteCode[0] = (byte)(code & 0xFF);
		byteCode[1] = (byte)((code >> 8) & 0xFF);
		return byteCode;
	}

}
