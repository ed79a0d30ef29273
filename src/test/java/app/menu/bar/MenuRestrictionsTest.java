package app.menu.bar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class MenuRestrictionsTest {

    private static final MenuRestrictions R = MenuRestrictions.INSTANCE;

    // ORD-25
    @Test
    public void barMenuRestrictionsFollowVersionIndustryAndMode() {
        assertEquals(MenuRestrictions.MenuRestriction.FIXED_MENU, R.getRestriction(false, 0, true, true, true, true));
        assertEquals(MenuRestrictions.MenuRestriction.QUICK_CASH_ONLY_RETAIL, R.getRestriction(false, 9, true, false, true, true));
        assertEquals(MenuRestrictions.MenuRestriction.AI_ONLY_FRESH_MENU_MODE, R.getRestriction(false, 12, true, true, true, false));
        assertNull(R.getRestriction(false, 12, true, true, true, true));
        assertEquals(MenuRestrictions.MenuRestriction.SEARCH_UNAVAILABLE_IN_SCAN_MODE, R.getRestriction(false, 2, false, true, true, true));
        assertNull(R.getRestriction(true, 0, false, false, false, false));
    }

    // ORD-25
    @Test
    public void mergingAppendsUnavailableMenusOnlyForTheOtherVersionAndDropsPromotionOtherwise() {
        List<Integer> selected = Arrays.asList(1, 4, 7);
        assertEquals(Arrays.asList(1, 4, 7, 9), R.mergeSelectedMenus(selected, Arrays.asList(7, 9), true));
        assertEquals(Arrays.asList(1, 7), R.mergeSelectedMenus(selected, Arrays.asList(7, 9), false));
        assertEquals(Arrays.asList(1, 4, 7), selected);
    }
}
