package app.overseas;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.db.VipUserDao;
import cn.valririo.www.vo.SdkVipUser;

@RunWith(RobolectricTestRunner.class)
public class OverseasPayUtilTest {

    private static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + offset * 86_400_000L));
    }

    // CORE-12
    @Test
    public void overseasPayIsOnlyForAnActiveType5102Service() {
        assertFalse(OverseasPayUtil.INSTANCE.isOverseasVip());
        SdkVipUser user = new SdkVipUser();
        user.setVipTypeNumber(5102);
        user.setStartDatetime(day(-1));
        user.setEndDatetime(day(1));
        VipUserDao.getInstance().saveUser(user);
        assertTrue(OverseasPayUtil.INSTANCE.isOverseasVip());
        user.setStartDatetime(day(1));
        user.setEndDatetime(day(2));
        VipUserDao.getInstance().saveUser(user);
        assertFalse(OverseasPayUtil.INSTANCE.isOverseasVip());
    }
}
