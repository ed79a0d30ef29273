/*
 * Tests ElectronicInvoiceUtil's static template helpers using fixtures parsed from JSON. They
 * cover table fields joined from a table list, placeholder removal in plain-text and JSON label
 * templates, member tag substitution with and without a member, and the sum of prepared coupons.
 * Each helper is called directly, with null as its first argument, so no Android setup is needed.
 */
package cn.valririo.www.hardware.printer.oject;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import cn.valririo.www.mo.couponPaySwitch.UsePrepareCoupon;
import cn.valririo.www.vo.SdkRestaurantTable;

/** The template rules the receipt and kitchen jobs rest on: table fields, empty placeholders, coupon sums. */
public class TemplateRulesTest {
    /**
     * Gson fills the fixtures straight from JSON, so no setters are needed to build tables,
     * members or coupons.
     */
    private static final Gson GSON = new Gson();

    @Test
    public void tableFieldsJoinTheTablesOrFallBack() {
        // Both tables are in the same area. Names and numbers are joined with commas, the shared
        // area name and area uid appear once, and each description is the area name, a space and
        // the table name.
        List<SdkRestaurantTable> tables = GSON.fromJson(
                "[{\"uid\":7,\"name\":\"A1\",\"number\":\"01\",\"restaurantAreaName\":\"Hall\",\"restaurantAreaUid\":3},"
                        + "{\"uid\":8,\"name\":\"A2\",\"number\":\"02\",\"restaurantAreaName\":\"Hall\",\"restaurantAreaUid\":3}]",
                new TypeToken<List<SdkRestaurantTable>>() { }.getType());
        assertEquals("A1,A2", ElectronicInvoiceUtil.getTableNames(tables, ""));
        assertEquals("01,02", ElectronicInvoiceUtil.getTableNumbers(tables, ""));
        assertEquals("Hall", ElectronicInvoiceUtil.getAreaNames(tables, ""));
        assertEquals("3", ElectronicInvoiceUtil.getAreaCodes(tables, ""));
        assertEquals("Hall A1,Hall A2", ElectronicInvoiceUtil.getTableDesc(tables, ""));
        // With an empty table list the second argument comes back as it is, here M12.
        assertEquals("M12", ElectronicInvoiceUtil.getTableNames(Collections.emptyList(), "M12"));
    }

    @Test
    public void anEmptyPlaceholderTakesItsBlankLineWithIt() {
        String template = "Shop\n#{来源}\nSource: #{来源} web\n";
        // The line that holds only the placeholder is dropped together with its newline. In the
        // mixed line only the placeholder is cut, which leaves two spaces between "Source:" and
        // "web".
        assertEquals("Shop\nSource:  web\n", ElectronicInvoiceUtil.removePlaceholder(null, template, "#{来源}"));
        String label = "[{\"Text\":\"#{口味}\"},{\"Text\":\"Tea\"}]";
        // In a JSON label the Text value is emptied but its entry stays, so the array still has
        // two items.
        assertEquals("[{\"Text\":\"\"},{\"Text\":\"Tea\"}]", ElectronicInvoiceUtil.removePlaceholder(null, label, "#{口味}"));
    }

    @Test
    public void memberLinesGoWithoutAMember() {
        String template = "Total 10\n#{会员姓名} #{会员卡号}\nBalance #{余额}\nThanks";
        // Without a member, every line that carries a member tag is removed whole, so only the
        // first and last lines remain.
        assertEquals("Total 10\nThanks", ElectronicInvoiceUtil.replaceCustomerTags(null, null, template, true));
        cn.valririo.www.vo.SdkCustomer member = GSON.fromJson("{\"name\":\"Li\",\"number\":\"88\",\"money\":12.50}",
                cn.valririo.www.vo.SdkCustomer.class);
        // With a member the tags are filled from the member's fields, and money 12.50 prints as
        // 12.5.
        assertEquals("Total 10\nLi 88\nBalance 12.5\nThanks", ElectronicInvoiceUtil.replaceCustomerTags(null, member, template, true));
    }

    @Test
    public void prepareCouponsSumTheirDealValues() {
        List<UsePrepareCoupon> coupons = GSON.fromJson(
                "[{\"prepareCoupon\":{\"dealValue\":9.9},\"qty\":2},{\"prepareCoupon\":{\"dealValue\":0.2},\"qty\":1}]",
                new TypeToken<List<UsePrepareCoupon>>() { }.getType());
        // 9.9 × 2 + 0.2 × 1 = 20.0. assertEquals on BigDecimal also compares scale, so the sum
        // must come out with exactly one decimal place.
        assertEquals(new BigDecimal("20.0"), ElectronicInvoiceUtil.sumPrepareCoupons(coupons));
    }
}
