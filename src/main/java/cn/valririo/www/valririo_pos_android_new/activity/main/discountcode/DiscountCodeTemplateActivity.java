package cn.valririo.www.valririo_pos_android_new.activity.main.discountcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.voice.LabelTemplateFactory;
import app.voice.SpUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.LabelSizeUtil;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;

/**
 * Picks the label the discount codes print on: one of the label sizes, laid out from the shipped
 * templates. The choice is kept in the settings and the screen closes with RESULT_OK.
 */
public class DiscountCodeTemplateActivity extends BaseActivity {
    private static final String KEY_TEMPLATE = "discount_code_template";

    public static Intent createIntent(Context context) {
        return new Intent(context, DiscountCodeTemplateActivity.class);
    }

    /** The chosen template; null until one was chosen. */
    public static SdkLabelPrintingTemplate getSavedTemplate(Context context) {
        String json = SpUtils.getString2(KEY_TEMPLATE, "");
        return json.isEmpty() ? null : JsonUtil.getGson().fromJson(json, SdkLabelPrintingTemplate.class);
    }

    public static String getTemplateName(Context context) {
        SdkLabelPrintingTemplate template = getSavedTemplate(context);
        return template == null ? context.getString(R.string.discount_code_template_not_set) : template.getTitle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.discount_code_template);
        final String[] sizes = getResources().getStringArray(R.array.discount_code_label_sizes);
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, sizes));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String[] size = sizes[position].split("\\*");
            SdkLabelPrintingTemplate template = LabelTemplateFactory.INSTANCE.createTemplate(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
            template.setTitle(getString(R.string.discount_code_template) + " " + LabelSizeUtil.getSizeText(template));
            SpUtils.putString2(KEY_TEMPLATE, JsonUtil.getGson().toJson(template));
            setResult(Activity.RESULT_OK);
            finish();
        });
        setContentView(listView);
    }
}
