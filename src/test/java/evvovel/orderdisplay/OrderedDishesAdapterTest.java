package evvovel.orderdisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.evvovel.orderdetail.EvvoVelOrderDetailAdapter;
import cn.valririo.www.hostclient.objects.OrderBatch;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.valririo_pos_android_new.activity.evvoVel.orderDetail.adapter.EvvoVelGroupOrderItem;
import kotlin.Unit;
import res.R;

/** A table's ordered dishes by round: dishes waiting for the scale count in no total, a combo's price counts once. */
@RunWith(RobolectricTestRunner.class)
public class OrderedDishesAdapterTest {
    private static final Gson GSON = new Gson();

    private static PendingOrderItem item(String json) {
        return GSON.fromJson(json, PendingOrderItem.class);
    }

    // ORD-16
    @Test
    public void roundHeaderSumsDishesAndCombosButNotDishesWaitingForTheScale() {
        OrderBatch round = GSON.fromJson("{\"createdDateTime\":\"2026-12-16 12:30:00\"}", OrderBatch.class);
        List<PendingOrderItem> combo = Arrays.asList(
                item("{\"productName\":\"Rice\",\"quantity\":1,\"promotionComboGroupName\":\"Set A\",\"promotionComboGroupSystemPrice\":30,\"promotionComboGroupQuantity\":1}"),
                item("{\"productName\":\"Soup\",\"quantity\":1}"), item("{\"productName\":\"Tea\",\"quantity\":1}"));
        Map<String, List<EvvoVelGroupOrderItem>> rounds = new LinkedHashMap<>();
        rounds.put("r1", Arrays.asList(
                new EvvoVelGroupOrderItem(item("{\"productName\":\"Fish\",\"quantity\":2,\"subTotal\":10,\"sellPrice\":5}"), null, round, 0),
                new EvvoVelGroupOrderItem(item("{\"productName\":\"Crab\",\"quantity\":1,\"subTotal\":80,\"isWaitWeigh\":1}"), null, round, 0),
                new EvvoVelGroupOrderItem(null, combo, round, 1)));
        OrderedDishesAdapter adapter = new OrderedDishesAdapter(RuntimeEnvironment.getApplication(), (Map) rounds);

        View header = adapter.getGroupView(0, true, null, null);
        assertEquals("Ordered at 12:30, 5 dishes", ((TextView) header.findViewById(R.id.info_tv)).getText().toString());
        assertTrue(((TextView) header.findViewById(R.id.total_amount_tv)).getText().toString().endsWith("40"));
        assertEquals("--", ((TextView) adapter.getChildView(0, 1, false, null, null).findViewById(R.id.qty_tv)).getText().toString());
        assertEquals("Set A", ((TextView) adapter.getChildView(0, 2, true, null, null).findViewById(R.id.name_tv)).getText().toString());
    }

    // ORD-16
    @Test
    public void tappingAnOrderedDishQuantityHandsTheDishOnButNotForACouponBatch() {
        OrderBatch round = GSON.fromJson("{\"createdDateTime\":\"2026-12-16 12:30:00\",\"isInitialOrder\":true}", OrderBatch.class);
        PendingOrderItem fish = item("{\"uid\":71,\"productUid\":7,\"productName\":\"Fish\",\"quantity\":2,\"subTotal\":10,\"sellPrice\":5,\"dishesStatus\":\"Normal\"}");
        Map<String, List<EvvoVelGroupOrderItem>> rounds = new LinkedHashMap<>();
        rounds.put("r1", Arrays.asList(new EvvoVelGroupOrderItem(fish, null, round, 0), new EvvoVelGroupOrderItem(fish, null, round, 1)));
        List<PendingOrderItem> tapped = new ArrayList<>();
        EvvoVelOrderDetailAdapter adapter = new EvvoVelOrderDetailAdapter(RuntimeEnvironment.getApplication(), rounds, new HashMap<>(), new HashMap<>(),
                null, null, item -> {
                    tapped.add(item);
                    return Unit.INSTANCE;
                });

        adapter.getChildView(0, 0, false, null, null).findViewById(R.id.qty_tv).performClick();
        adapter.getChildView(0, 1, true, null, null).findViewById(R.id.qty_tv).performClick();
        assertEquals(Collections.singletonList(fish), tapped);
    }
}
