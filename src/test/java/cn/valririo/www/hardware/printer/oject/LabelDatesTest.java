/*
 * Checks that replacePlaceholders rewrites an offset date placeholder so that, once the field is
 * filled, resolveDateOffsets shifts the date by the offset, across a year end too.
 */
package cn.valririo.www.hardware.printer.oject;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Label date placeholders: "#{field+N}" prints the field's date shifted by N days, in its own layout. */
public class LabelDatesTest {

    @Test
    public void aDatePlaceholderWithAnOffsetPrintsTheShiftedDate() {
        String marked = LabelPlaceholderFormatter.replacePlaceholders("Best before #{date+3} / #{date-1} / #{name}");
        String filled = marked.replace("#{date}", "2026-12-30").replace("#{name}", "Tea");
        assertEquals("Best before 2027-01-02 / 2026-12-29 / Tea", LabelPlaceholderFormatter.resolveDateOffsets(filled));
        // A placeholder that is not a date field keeps its offset text, and a filled value that is
        // not a date prints as it stands.
        assertEquals("#{商品标签-x+3}", LabelPlaceholderFormatter.replacePlaceholders("#{商品标签-x+3}"));
        String notADate = LabelPlaceholderFormatter.replacePlaceholders("#{date+3}").replace("#{date}", "soon");
        assertEquals("soon", LabelPlaceholderFormatter.resolveDateOffsets(notADate));
    }
}
