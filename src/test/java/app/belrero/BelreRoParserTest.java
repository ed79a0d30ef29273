/*
 * Checks BelreRoParser on one signed label body. The body signed with signPrefix parses to its
 * product code, weight unit and formatted time. A wrong signature, plain non-label text, a body
 * with A of 0, and the #QRC{...} form each give their own result code.
 */
package app.belrero;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class BelreRoParserTest {

    @Test
    public void signedScaleLabelIsReadAndBadLabelsAreRejected() {
        String body = "DQ1|B=1001|A=150|T=W|W=500|TS=20240501103000";
        // The signature comes from signPrefix over the body, so the test needs no fixed signature
        // value.
        BelreRoParser.BelreRoResult result = BelreRoParser.parse(body + "|SIG=" + BelreRoParser.signPrefix(body));
        assertEquals(BelreRoParser.ResultCode.SUCCESS, result.getResultCode());
        assertEquals("1001", result.getProductCode());
        assertEquals(BelreRoParser.DiscountType2.WEIGHT, result.getUnitType());
        assertEquals("2024-05-01 10:30:00", result.getTime());
        assertEquals(BelreRoParser.ResultCode.SIGN_INVALID, BelreRoParser.parse(body + "|SIG=00").getResultCode());
        assertEquals(BelreRoParser.ResultCode.NOT_DISCOUNT_QR, BelreRoParser.parse("ABC").getResultCode());
        String zero = "DQ1|B=1001|A=0|T=W|W=500|TS=20240501103000";
        assertEquals(BelreRoParser.ResultCode.DATA_INVALID, BelreRoParser.parse(zero + "|SIG=" + BelreRoParser.signPrefix(zero)).getResultCode());
        // The wrapped form replaces every '|' with a backslash inside #QRC{} and still parses
        // successfully.
        String wrapped = "#QRC{" + (body + "|SIG=" + BelreRoParser.signPrefix(body)).replace('|', '\\') + "}";
        assertEquals(BelreRoParser.ResultCode.SUCCESS, BelreRoParser.parse(wrapped).getResultCode());
    }
}
