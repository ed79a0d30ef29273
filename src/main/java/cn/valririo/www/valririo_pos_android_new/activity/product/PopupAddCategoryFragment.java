/*
 * Shows a name box and a confirm button. A non-blank name becomes a new enabled SdkCategory with a
 * fresh uid, inserted through CategoryRepository. RefreshEvent 27 is then posted on the bus and
 * the screen closes through the activity's back handling.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.db.CategoryRepository;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.vo.SdkCategory;

/** Adds a top-level category by name; the lists that show categories reload on RefreshEvent 27. */
public class PopupAddCategoryFragment extends BaseFragment {

    public static PopupAddCategoryFragment newInstance() {
        return new PopupAddCategoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // A clickable root takes the touches itself, so they do not reach views beneath this
        // screen.
        layout.setClickable(true);
        final EditText nameEt = new EditText(requireContext());
        nameEt.setHint(R.string.category_name_hint);
        Button saveBtn = new Button(requireContext());
        saveBtn.setText(R.string.weighing_confirm);
        saveBtn.setOnClickListener(v -> {
            // After trimming, a blank name only shows the hint as a message and nothing is saved.
            String name = nameEt.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                showToast(R.string.category_name_hint);
                return;
            }
            // Each save makes a new category with its own uid, so saving the same name twice gives
            // two categories.
            SdkCategory category = new SdkCategory(NumberUtil2.generateUid());
            category.setName(name);
            category.setEnable(1);
            CategoryRepository.getInstance().insert(category);
            // Posted after the insert, so listeners reloading on this event already see the new
            // row.
            BusProvider.getInstance().post(new RefreshEvent(27));
            requireActivity().onBackPressed();
        });
        layout.addView(nameEt);
        layout.addView(saveBtn);
        rootView = layout;
        return layout;
    }
}
