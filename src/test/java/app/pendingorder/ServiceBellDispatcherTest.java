package app.pendingorder;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.db.RestaurantTableDao;
import app.pendingorder2.TableStatusDao;
import cn.leapad.valririo.sync.entity.SyncTableServiceBell;
import cn.valririo.www.app.AppState;
import cn.valririo.www.hostclient.objects.ServiceBell;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkUser;

/** A call-waiter bell from the sync is spoken three times for its table and shown to the screens. */
@RunWith(RobolectricTestRunner.class)
public class ServiceBellDispatcherTest {

    private final List<RefreshEvent> bells = Collections.synchronizedList(new ArrayList<>());

    @Subscribe
    public void onRefresh(RefreshEvent event) {
        if (event.getType() == 62) {
            bells.add(event);
        }
    }

    private CashierData appCashierData;
    private SdkUser appUser;

    @Before
    public void setUp() {
        appCashierData = AppState.cashierData;
        appUser = AppState.sdkUser;
        TestSession.signIn(JsonUtil.getGson().fromJson("{\"id\":9}", SdkUser.class),
                JsonUtil.getGson().fromJson("{\"uid\":5}", SdkCashier.class));
        RestaurantTableDao.getInstance().insert(JsonUtil.getGson().fromJson(
                "{\"uid\":301,\"number\":\"A1\",\"name\":\"A1\",\"enable\":1}", SdkRestaurantTable.class));
        RestaurantTableDao.getInstance().insert(JsonUtil.getGson().fromJson(
                "{\"uid\":302,\"number\":\"A2\",\"name\":\"A2\",\"enable\":1}", SdkRestaurantTable.class));
        TableStatusDao.getInstance().insertOrUpdate(JsonUtil.getGson().fromJson("{\"uid\":401,\"tableUid\":301}", TableStatus.class));
        BusProvider.getInstance().register(this);
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(this);
        RestaurantTableDao.getInstance().delete("uid IN (301, 302)", null);
        TableStatusDao.getInstance().deleteByUids(Collections.singletonList(401L));
        // the nameless cashiers the sessions stored (0 would be taken for the open-table cashier of later kitchen prints)
        data.CashierDao.getInstance().delete("uid IN (0, 5)", null);
        AppState.cashierData = appCashierData;
        AppState.sdkUser = appUser;
    }

    private static SyncTableServiceBell bell(String tableNo) {
        SyncTableServiceBell bell = new SyncTableServiceBell();
        bell.setTableNo(tableNo);
        return bell;
    }

    /** Waits for the thread pool's work: the bell events, or the given time when none should come. */
    private void await(int eventCount, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (bells.size() < eventCount && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
    }

    // ORD-13
    @Test
    public void bellOfATableInUseIsSpokenThreeTimesAndPosted() throws Exception {
        ServiceBellDispatcher.dispatchServiceBell(bell("301"));
        await(1, 5_000);

        assertEquals(1, bells.size());
        ServiceBell posted = (ServiceBell) bells.get(0).getData().getSerializableExtra("data");
        assertEquals("A1", posted.getTableNo());
        assertEquals(401L, posted.getTableStatusUid());
        assertEquals("Service call", posted.getServiceItems());

        List<TextToSpeech> voices = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            ShadowLooper.idleMainLooper();
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            if (tts == null || voices.contains(tts)) {
                break;
            }
            voices.add(tts);
            ShadowTextToSpeech shadow = shadowOf(tts);
            if (shadow.getUtteranceProgressListener() == null) {
                shadow.getOnInitListener().onInit(TextToSpeech.SUCCESS);
            }
            assertEquals("Service bell voice broadcast A1", shadow.getLastSpokenText());
            shadow.getUtteranceProgressListener().onDone("u" + i);
        }
        assertEquals(3, voices.size());
    }

    // ORD-13
    @Test
    public void bellOfAnIdleTableOrWithoutCashierIsDropped() throws Exception {
        ServiceBellDispatcher.dispatchServiceBell(bell("302"));
        await(1, 1_000);
        assertEquals(0, bells.size());

        TestSession.signIn(AppState.sdkUser, JsonUtil.getGson().fromJson("{\"uid\":0}", SdkCashier.class));
        ServiceBellDispatcher.dispatchServiceBell(bell("301"));
        await(1, 1_000);
        assertEquals(0, bells.size());
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }
}
