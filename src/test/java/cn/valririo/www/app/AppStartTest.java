package cn.valririo.www.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAndShowsTheSaleScreen() {
        ManagerApp app = (ManagerApp) RuntimeEnvironment.getApplication();
        assertSame(app, ManagerApp.getInstance());
        assertNotNull(ManagerApp.getRequestQueue());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.main_title_tv);
        assertEquals(activity.getString(R.string.main_sale_title), title.getText().toString());
        TextView total = activity.findViewById(R.id.main_total_tv);
        assertEquals(activity.getString(R.string.main_total_zero), total.getText().toString());
    }
}
