/*
 * Checks LabelTemplateFactory.createTemplate(width, height) for weighing labels: the fixed uid and
 * label type, the width*height spec, the element positions in its JSON, and what replaces a zero
 * width.
 */
package app.voice;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.vo.SdkLabelPrintingTemplate;

@RunWith(RobolectricTestRunner.class)
public class LabelTemplateFactoryTest {

    @Test
    public void weighingLabelTemplateIsScaledFromTheClosestLocalTemplate() throws Exception {
        SdkLabelPrintingTemplate template = LabelTemplateFactory.INSTANCE.createTemplate(30, 20);
        assertEquals(-10100L, template.getUid());
        assertEquals(9, template.getLabelType());
        // The spec joins width and height with '*', in the order the arguments are passed.
        assertEquals("30*20", template.getSpecTypeValue());
        // The template JSON is an array of five elements whose numeric fields are strings; element
        // 1 is the weight line, 28 wide at Y 4.5 for this size.
        JSONArray items = new JSONArray(template.getTemplateJson());
        assertEquals(5, items.length());
        JSONObject weight = items.getJSONObject(1);
        assertEquals("28", weight.getString("Width"));
        assertEquals("4.5", weight.getString("Y"));
        assertEquals("重量：#{数量}#{单位}", weight.getString("Content"));
    }

    @Test
    public void aZeroWidthFallsBackToASafeSize() {
        // A width of 0 becomes 1, while the height of 40 is kept.
        assertEquals("1*40", LabelTemplateFactory.INSTANCE.createTemplate(0, 40).getSpecTypeValue());
    }
}
