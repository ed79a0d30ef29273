/*
 * Stateless static string helpers. They read a whole stream as UTF-8 text, compare two strings
 * while treating null and empty as the same value, check for digits only or for meaningful
 * content, strip line breaks and tabs, and remove a fixed list of byte sequences from text.
 * Several of them log through AppLog.
 */
package cn.valririo.www.mo.kdsV2Valririo;

import logging.AppLog;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

public class StringUtil {
    /**
     * Returns null for a null stream or on a read error, and the decoded text otherwise. readLine
     * drops line terminators and nothing is added back, so "a\nb" comes back as "ab".
     */
    public static String is2String(InputStream is)
    {
        if (is == null)
        {
            return null;
        }
        InputStreamReader isr = null;
        BufferedReader reader = null;
        // The initial capacity of 32 * 1024 = 32768 chars only avoids early regrowth; longer input
        // still works.
        StringBuffer buffer = new StringBuffer(32 * 1024);
        try
        {
            isr = new InputStreamReader(is, "UTF-8");
            reader = new BufferedReader(isr);
            String line;
            while ((line = reader.readLine()) != null)
            {
                buffer.append(line);
            }
        }
        catch (IOException e)
        {
            AppLog.logException(e);
            return null;
        }
        finally
        {
            // The caller's stream is closed on both the success and the error path, so it cannot
            // be reused after this call.
            try
            {
                is.close();
            }
            catch (IOException e)
            {
                AppLog.logException(e);
            }
        }
        AppLog.info("DDDDD readStringBuffer = " + buffer.length());
        return buffer.toString();
    }
    /**
     * null and "" count as equal, an empty value never equals a non-empty one, and equals runs
     * only once both are non-empty. Example: (null, "") gives true, ("", "A1") gives false and
     * ("A1", "A1") gives true.
     */
    public static boolean isEquals(String ticketTerminalUid, String localTerminalUid) {

        if (TextUtils.isEmpty(ticketTerminalUid) && TextUtils.isEmpty(localTerminalUid)) {
            return true;
        }

        if (TextUtils.isEmpty(ticketTerminalUid) && !TextUtils.isEmpty(localTerminalUid)) {
            return false;
        }

        if (!TextUtils.isEmpty(ticketTerminalUid) && TextUtils.isEmpty(localTerminalUid)) {
            return false;
        }


        if (ticketTerminalUid.equals(localTerminalUid)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * The pattern allows zero digits, so "" returns true and "12a" returns false; a null argument
     * makes matcher throw NullPointerException. The pattern is compiled again on each call.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        if (pattern.matcher(str).matches()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isStringNotNull(String string) {
        // The literal text "null" in any letter case counts as missing, so "NULL" returns false.
        if (string != null && !string.equals("") && !string.equalsIgnoreCase("null")) {
            return true;
        }

        return false;
    }

    public static boolean isStringNotNullWipeSpace(String string) {
        if (!isStringNotNull(string))
            return false;

        AppLog.info("string:" + string);
        // Spaces, line feeds and tabs are removed before the same checks are repeated, so " \t\n"
        // returns false while " a " returns true.
        String newS = string.replaceAll(" ", "");
        newS = newS.replaceAll("\n", "");
        newS = newS.replaceAll("\t", "");
        if (newS != null && !newS.equals("") && !newS.equalsIgnoreCase("null")) {
            return true;
        }

        return false;
    }

    /**
     * Unlike isStringNotNullWipeSpace, this keeps spaces; any input rejected by isStringNotNull,
     * "null" included, gives null.
     */
    public static String stringWipeSpace(String string) {
        if (isStringNotNull(string)) {
            // \r\n is removed before \n so the whole pair disappears; for example "a\r\nb\tc"
            // becomes "abc".
            String newS = string.replaceAll("\r\n", "");
            newS = newS.replaceAll("\n", "");
            newS = newS.replaceAll("\t", "");
            return newS;
        }

        return null;
    }

    /**
     * Removes every occurrence of each byte sequence below from content and returns what is left;
     * a null content throws NullPointerException at the first replace.
     */
    public static String replaceCommand(String content) {
        try {
            byte[] doubleByte = {0x1c, 0x21, 0xc, 0x1b, 0x21, 0x30};
            // Each byte array is turned into a String through the GBK charset so that it can be
            // matched with String.replace.
            String doubleByteStr = new String(doubleByte, "GBK");
            byte[] fourByte = {0x1c, 0x21, 0x8, 0x1b, 0x21, 0x10};
            String fourByteStr = new String(fourByte, "GBK");
            byte[] recoveryByte = {0x1c, 0x21, 0x0, 0x1b, 0x21, 0x0};
            String recoveryByteStr = new String(recoveryByte, "GBK");

            byte[] initByte = {0x1b, 0x40};
            String initStr = new String(initByte, "GBK");
            byte[] initDaYinByte = {0x1b, 0x32};
            String initDaYinByteStr = new String(initDaYinByte, "GBK");
            byte[] queryDaYinByte = {0x1b, 0x70, 0x00, 0x32, (byte) 0xff};
            String queryDaYinByteStr = new String(queryDaYinByte, "GBK");
            byte[] changhangByte = {0x0D, 0x0A};
            String changhangByteStr = new String(changhangByte, "GBK");//换行
            byte[] tailByte = {0x1D, 0x56, 0x00};
            String tailByteStr = new String(tailByte, "GBK");
            byte[] beepByte = {0x1b, 0x42, 0x04, 0x01};//蜂鸣
            String beepByteStr = new String(beepByte, "GBK");
            byte[] beepByte2 = {0x1b, 0x42, 0x02, 0x01};//蜂鸣
            String beepByteStr2 = new String(beepByte2, "GBK");
            byte[] cutPaperByte = {0x1b, 0x4c, };
            String cutPaperByteStr = new String(cutPaperByte, "GBK");
            byte[] cutPaperByte2 = {0x1d, 0x56,0x01 };//走纸 半切
            String cutPaperByteStr2 = new String(cutPaperByte2, "GBK");
            byte[] cutPaperByte3 = {0x1b, 0x6d };//走纸 半切
            String cutPaperByteStr3 = new String(cutPaperByte3, "GBK");

            // Each replace works on the result of the one before, so removing one sequence can
            // join neighbouring characters into a later sequence, which is then removed as well.
            content = content.replace(doubleByteStr, "");
            content = content.replace(fourByteStr, "");
            content = content.replace(recoveryByteStr, "");
            content = content.replace(initStr, "");
            content = content.replace(initDaYinByteStr, "");
            content = content.replace(queryDaYinByteStr, "");
            content = content.replace(changhangByteStr, "");
            content = content.replace(tailByteStr, "");
            content = content.replace(beepByteStr, "");
            content = content.replace(beepByteStr2, "");
            content = content.replace(cutPaperByteStr, "");
            content = content.replace(cutPaperByteStr2, "");
            content = content.replace(cutPaperByteStr3, "");

            return content;
        } catch (UnsupportedEncodingException e) {
            return "厨打显示错误";
        }
    }

}
