/*
 * Lists every guider in AppState.guiders by name and job number as a checkable list, in single or
 * multiple choice, and pre-checks the ones passed to newInstance. OK collects the checked rows,
 * closes the dialog and hands them to the listener. The guider list is copied once each time the
 * view is created. That one copy drives the labels, the pre-checks and the result, so row
 * positions line up even if AppState.guiders changes while the dialog is open.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.app.AppState;
import cn.valririo.www.vo.SdkGuider;

/** Picks the shop's guiders (one, or several when single is false) over the screen; OK hands them to the listener and closes. */
public class PopupGuiderSelector extends DialogFragment {

    public interface OnSelectListener {
        void onGuidersSelected(List<SdkGuider> selectedList);
    }

    private List<SdkGuider> selected = new ArrayList<>();
    private boolean single;
    private OnSelectListener onSelectListener;

    public static PopupGuiderSelector newInstance(List<SdkGuider> selected, boolean single) {
        PopupGuiderSelector selector = new PopupGuiderSelector();
        selector.selected = selected;
        selector.single = single;
        return selector;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<SdkGuider> guiders = new ArrayList<>(AppState.guiders);
        List<String> names = new ArrayList<>();
        for (SdkGuider guider : guiders) {
            // Each label reads as the name followed by the job number in brackets, e.g. name(12).
            names.add(guider.getName() + "(" + guider.getJobNumber() + ")");
        }
        ListView listView = new ListView(inflater.getContext());
        listView.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(),
                single ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_multiple_choice, names));
        // Rows are matched to the passed selection by uid, not by object identity. In single mode
        // ListView keeps only one row checked, so when several passed guiders match, the one
        // latest in the list stays checked.
        for (int i = 0; i < guiders.size(); i++) {
            for (SdkGuider chosen : selected) {
                if (chosen.getUid() == guiders.get(i).getUid()) {
                    listView.setItemChecked(i, true);
                }
            }
        }
        Button okBtn = new Button(inflater.getContext());
        okBtn.setText(android.R.string.ok);
        okBtn.setOnClickListener(v -> {
            // The result follows list order, not the order of the passed selection, and is empty
            // when nothing is checked.
            List<SdkGuider> result = new ArrayList<>();
            for (int i = 0; i < guiders.size(); i++) {
                if (listView.isItemChecked(i)) {
                    result.add(guiders.get(i));
                }
            }
            // The dialog closes first; the listener then receives the list.
            dismiss();
            if (onSelectListener != null) {
                onSelectListener.onGuidersSelected(result);
            }
        });
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Clickable so taps on the panel's own empty space are consumed by it; the opaque white
        // background covers whatever lies beneath.
        root.setClickable(true);
        root.setBackgroundColor(0xFFFFFFFF);
        // Zero height with weight 1 makes the list take the remaining height, so the OK button
        // stays visible below a long list.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(okBtn);
        return root;
    }
}
