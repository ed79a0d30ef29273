/*
 * Renders SmartLabelTemplateJob for one product against a remote label template set in
 * AppConfig.selectedRemoteTemplate, then inspects the label text, which carries the template's
 * element JSON. The first test stores an enabled customer category and turns category prices on,
 * so the member price element has a level to list; the second checks that filling elements keeps
 * their other attributes. Each test undoes its global changes and rows in finally, so later tests
 * start from the defaults.
 */
package cn.valririo.www.hardware.printer.oject;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import app.db.DatabaseHelper;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;
import cn.valririo.www.vo.SdkProduct;

/** The member price lines of a label template (one line a member level). */
@RunWith(RobolectricTestRunner.class)
public class MemberPriceLabelTest {
    private static final Gson GSON = new Gson();

    // With member level prices on, the template's member price element is filled and stays shown
    @Test
    public void theFilledMemberPriceElementStaysShown() {
        // Category 61, named Gold, is the level whose line, Gold followed by a colon, must appear
        // in the filled element.
        DatabaseHelper.getDatabase().execSQL("INSERT INTO customerCategory (uid, name, enable) VALUES (?, ?, ?)",
                new Object[]{61, "Gold", 1});
        AppConfig.customerCategoryPriceEnabled = true;
        SdkLabelPrintingTemplate template = new SdkLabelPrintingTemplate();
        template.setUid(7);
        template.setTemplateJson("[{\"WidgetType\":\"yb-tag-param\",\"Key\":\"#{多级会员价(含小计)}\",\"Text\":\"#{多级会员价(含小计)}\"},"
                + "{\"WidgetType\":\"yb-tag-param\",\"Key\":\"#{品名}\",\"Text\":\"#{品名}\"}]");
        AppConfig.selectedRemoteTemplate = template;
        try {
            Product tea = new Product(GSON.fromJson("{\"uid\":6,\"name\":\"Tea\",\"sellPrice\":8}", SdkProduct.class), BigDecimal.ONE);
            // A null printer is passed; the first print string is the label.
            String label = new SmartLabelTemplateJob(tea).toPrintStrings(null).get(0);

            assertTrue(label, label.contains("Gold:"));
            // A filled member price element must not be marked invisible.
            assertFalse(label, label.contains("\"Visible\":false"));
        } finally {
            AppConfig.customerCategoryPriceEnabled = false;
            AppConfig.selectedRemoteTemplate = null;
            DatabaseHelper.getDatabase().execSQL("DELETE FROM customerCategory WHERE uid = 61");
        }
    }

    // Filling the member price element keeps what the template's elements hold beside their text
    @Test
    public void theTemplateElementsKeepTheirLayout() {
        SdkLabelPrintingTemplate template = new SdkLabelPrintingTemplate();
        template.setUid(7);
        template.setTemplateJson("[{\"WidgetType\":\"yb-tag-param\",\"Key\":\"#{多级会员价(含小计)}\",\"Left\":12},"
                + "{\"WidgetType\":\"yb-tag-text\",\"Text\":\"Fresh\",\"Transform\":\"rotate(90deg)\"}]");
        AppConfig.selectedRemoteTemplate = template;
        try {
            Product tea = new Product(GSON.fromJson("{\"uid\":6,\"name\":\"Tea\",\"sellPrice\":8}", SdkProduct.class), BigDecimal.ONE);
            String label = new SmartLabelTemplateJob(tea).toPrintStrings(null).get(0);

            assertTrue(label, label.contains("\"WidgetType\":\"yb-tag-param\""));
            // Left and Transform sit beside the element text and must come through unchanged.
            assertTrue(label, label.contains("\"Left\":12"));
            assertTrue(label, label.contains("\"Transform\":\"rotate(90deg)\""));
        } finally {
            AppConfig.selectedRemoteTemplate = null;
        }
    }
}
