package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.db.DatabaseHelper;
import app.db.LabelTemplateDao;
import app.settings.AppSettings2;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

@RunWith(RobolectricTestRunner.class)
public class WeighingSettingsPagesTest {

    private static void post(int type, int value) {
        SettingEvent event = new SettingEvent();
        event.setType(type);
        event.setValueInt(value);
        BusProvider.getInstance().post(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // UI2-19
    @Test
    public void labelPrinterChoicesAreSavedOnLeaveAndAVertical60x30TemplateWarns() {
        LabelTemplateDao.getInstance().createTable();
        ContentValues row = new ContentValues();
        row.put("uid", 77);
        row.put("title", "fruit");
        row.put("specTypeValue", "60*30");
        row.put("labelType", 5);
        row.put("templateJson", "[{\"CodeType\":1,\"Key\":\"#{条码}\",\"Transform\":\"rotate(90deg)\"}]");
        DatabaseHelper.getDatabase().insert("labelPrintingTemplate", null, row);
        AppConfig.labelLayoutCode = "FFWWWWWNNNNNEEEEEC";
        WeighingMainNewActivity activity = Robolectric.buildActivity(WeighingMainNewActivity.class).setup().get();
        WeighingLabelPrinter page = new WeighingLabelPrinter();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        String model = activity.getResources().getStringArray(R.array.printer_model)[1];
        post(80, 1);
        post(45, 2);
        RecyclerView cards = page.requireView().findViewById(R.id.package_label_template_rv);
        cards.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 2000, 900);
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(77, AppSettings2.getSmartLabelTemplateUid());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.msg_tv);
        assertEquals(activity.getString(R.string.weighing_vertical_60x30_long_barcode_warning), message.getText().toString());

        page.invokeCallback();
        assertEquals(model, AppSettings2.getPrinterModel());
        assertEquals(2, AppSettings2.getLableBaudrate());
    }
}
