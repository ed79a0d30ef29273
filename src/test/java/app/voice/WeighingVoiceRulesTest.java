/*
 * Plain JUnit checks, without Robolectric, of ChineseNumberFormatter and HexEncoder.
 */
package app.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.Arrays;

public class WeighingVoiceRulesTest {

    @Test
    public void pricesAreSpokenAsChineseWordGroupsWithAtMostThreeDecimals() {
        // 1234.25 splits into four spoken groups: thousands, hundreds, tens with units, and the
        // decimal part.
        assertEquals(Arrays.asList("一千", "二百", "三十四", "点二五"),
                ChineseNumberFormatter.INSTANCE.toVoiceWords("1234.25"));
        // More than three decimals throws IllegalArgumentException; fail is reached only if
        // nothing is thrown.
        try {
            ChineseNumberFormatter.INSTANCE.toVoiceWords("1.2345");
            fail("four decimals are not spoken");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void barcodeCharactersBecomeKeyboardReports() {
        // Each report is eight bytes with the key code in byte 2; 'A' differs from 'a' only by
        // byte 0 being 2, and '*' has no report, so it gives null.
        assertArrayEquals(new byte[]{0, 0, 4, 0, 0, 0, 0, 0}, HexEncoder.encodeChar('a'));
        assertEquals(0x1e, HexEncoder.encodeChar('1')[2]);
        assertEquals(0x27, HexEncoder.encodeChar('0')[2]);
        assertArrayEquals(new byte[]{2, 0, 4, 0, 0, 0, 0, 0}, HexEncoder.encodeChar('A'));
        assertNull(HexEncoder.encodeChar('*'));
        assertEquals(0x58, HexEncoder.flagBytes[2]);
    }
}
