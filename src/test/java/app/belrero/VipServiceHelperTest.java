package app.belrero;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import api.ApiConfig;
import app.db.VipUserDao;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.vo.SdkVipUser;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class VipServiceHelperTest {

    private static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + offset * 86_400_000L));
    }

    // CORE-24
    @Test
    public void paidServiceIsActiveOnlyInItsTermAndDroppedWhenTheServerSaysNotOpen() throws Exception {
        SdkVipUser user = new SdkVipUser();
        user.setVipTypeNumber(1800);
        user.setStartDatetime(day(-30));
        user.setEndDatetime(day(-1));
        VipUserDao.getInstance().saveUser(user);
        assertFalse(VipServiceHelper.isVipType1800Active());
        user.setEndDatetime(day(1));
        VipUserDao.getInstance().saveUser(user);
        assertTrue(VipServiceHelper.isVipType1800Active());

        ValririoAccount account = new ValririoAccount();
        account.setAccount("shop1");
        TestSession.signIn(account, null, null);
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        try {
            VipServiceHelper.refreshVipUser("1800");
            long end = System.currentTimeMillis() + 10_000;
            while (!VipUserDao.getInstance().queryUsers("vipTypeNumber=?", new String[]{"1800"}).isEmpty()
                    && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(VipUserDao.getInstance().queryUsers("vipTypeNumber=?", new String[]{"1800"}).isEmpty());
        } finally {
            LocalServer.stop();
            LocalServer.reset();
        }
    }
}
