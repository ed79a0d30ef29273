package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.db.LabelTemplateDao;
import app.settings.AppSettings2;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.util.LabelSizeUtil;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;

/**
 * The product label templates (label type 0) as "title-size", the chosen one ticked. A tap stores the template, goes
 * back to the label printer page and tells it (SettingEvent 35), which shows the new template.
 */
public class ProductLabelTemplateFragment extends SettingFragment {

    private List<SdkLabelPrintingTemplate> templates;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        templates = LabelTemplateDao.getInstance().query("labelType=?", new String[]{"0"});
        List<String> names = new ArrayList<>();
        int checkedIndex = -1;
        for (int i = 0; i < templates.size(); i++) {
            SdkLabelPrintingTemplate template = templates.get(i);
            names.add(template.getTitle() + "-" + LabelSizeUtil.getSizeText(template));
            if (AppConfig.productLabelTemplate != null && AppConfig.productLabelTemplate.getUid() == template.getUid()) {
                checkedIndex = i;
            }
        }
        ListView listView = new ListView(inflater.getContext());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_single_choice, names));
        if (checkedIndex >= 0) {
            listView.setItemChecked(checkedIndex, true);
        }
        listView.setOnItemClickListener((parent, view, position, id) -> selectTemplate(templates.get(position)));
        rootView = listView;
        afterViewBound();
        return rootView;
    }

    private void selectTemplate(SdkLabelPrintingTemplate template) {
        AppConfig.productLabelTemplate = template;
        AppSettings2.setLabelPrintingTemplateUid(template.getUid());
        // The label printer page has no view while this page covers it: it is shown again before it is told.
        getParentFragmentManager().popBackStackImmediate();
        SettingEvent event = new SettingEvent();
        event.setType(35);
        BusProvider.getInstance().post(event);
    }
}
