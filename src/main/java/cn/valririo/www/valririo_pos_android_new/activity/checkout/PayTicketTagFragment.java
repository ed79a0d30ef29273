/*
 * Collects an optional mark number, a remark, chosen ticket tags and optionally a return-visit day
 * count, and hands them to TicketTagListener when OK is pressed. newInstance stores the input
 * type, and optionally an initial remark, in the arguments. onCreateView binds the views, then
 * readArguments loads the arguments and the enabled tags from TicketTagTable, and setupViews fills
 * the remark and builds one toggleable chip per tag. On OK the selected tag names are appended to
 * the remark, separated by ";". After layout the content height is fitted to the tag area.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.leapad.valririo.sync.entity.SyncUserTicketTag;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.view.ValririoDialogTitleBar;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.view.PredicateLayout;

import com.andreabaccega.widget.FormEditText;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

import data.TicketTagTable;

import resource.ResourceHelper;

public class PayTicketTagFragment extends BaseFragment {
    @BindView(R.id.content_ll)
    LinearLayout contentLl;
    @BindView(R.id.title_rl)
    ValririoDialogTitleBar title_rl;
    @BindView(R.id.mark_no_et)
    FormEditText markNoEt;
    @BindView(R.id.mark_no_ll)
    LinearLayout markNoLl;
    @BindView(R.id.remark_et)
    EditText remarkEt;
    @BindView(R.id.remark_dv)
    View remarkDv;
    @BindView(R.id.cancel_btn)
    Button cancelBtn;
    @BindView(R.id.ok_btn)
    Button okBtn;
    @BindView(R.id.tag_pl)
    PredicateLayout tagPl;

    /**
     * 返访天数输入
     */
    @BindView(R.id.return_visit_days_ll)
    LinearLayout return_visit_days_ll;
    @BindView(R.id.return_visit_days_tv)
    AppCompatTextView return_visit_days_tv;
    private NumberKeyboardPopup visitDaysPicker;

    /**
     * Filled in readArguments with the enabled tags; the submit handler looks tag names up here by
     * uid.
     */
    private List<SyncUserTicketTag> userTags = new ArrayList<>();
    /**
     * Uids in tap order, which is also the order the tag names are appended in. It starts empty,
     * so no chip is preselected, and the listener receives this live list.
     */
    private List<Long> selectedTagUids = new ArrayList<>();
    /**
     * Stays 1 when there are no arguments; 1 hides the mark number row, any other value shows it.
     */
    private int inputType = 1;
    //1 只能输入备注 2 能输入标签号及备注
    private TicketTagListener submitListener;
    private String initialRemark;
    /**
     * Separates a passed null remark, which clears the field, from no remark argument, which falls
     * back to the sale's remark.
     */
    private boolean hasInitialRemark;

    /**
     * Fits the dialog around the tag area: at least 140dp for tags plus the space above them, kept
     * between 280dp and 75% of screen height. Example at 1px per dp with a 1000px screen: content
     * 400, tags 100 gives top 300 and target max(100,140)+300 = 440, within 280..750. It returns
     * early without an activity or bound views.
     */
    private void updateContentHeight() {
        if (getActivity() == null || contentLl == null || tagPl == null) {
            return;
        }
        // 按标签区域高度调整内容高度
        int minHeight = ResourceHelper.dpToPx(getActivity(), 280f);
        int defaultTagHeight = ResourceHelper.dpToPx(getActivity(), 140f);
        int maxHeight = (int) (ClickGuard.getScreenHeight(getActivity()) * 0.75f);
        int topAreaHeight = contentLl.getHeight() - tagPl.getHeight();
        int targetHeight = Math.max(tagPl.getHeight(), defaultTagHeight) + Math.max(topAreaHeight, 0);
        targetHeight = Math.max(targetHeight, minHeight);
        targetHeight = Math.min(targetHeight, maxHeight);

        ViewGroup.LayoutParams layoutParams = contentLl.getLayoutParams();
        // Layout params are only set when the height differs, so no extra layout pass is requested
        // when nothing changed.
        if (layoutParams != null && layoutParams.height != targetHeight) {
            layoutParams.height = targetHeight;
            contentLl.setLayoutParams(layoutParams);
        }
    }

    public static PayTicketTagFragment newInstance(int inputType) {
        PayTicketTagFragment fragment = new PayTicketTagFragment();
        Bundle args = new Bundle();
        args.putInt("inputType", inputType);
        fragment.setArguments(args);
        return fragment;
    }

    public static PayTicketTagFragment newInstanceWithRemark(int inputType, String remark) {
        PayTicketTagFragment fragment = newInstance(inputType);
        // Putting the key even for a null remark makes hasInitialRemark true, so the field starts
        // empty rather than with the sale's remark.
        fragment.getArguments().putString("initialRemark", remark);
        return fragment;
    }

    //读取参数
    private void readArguments() {
        Bundle args = getArguments();

        if (args != null) {
            inputType = args.getInt("inputType");
            hasInitialRemark = args.containsKey("initialRemark");
            initialRemark = args.getString("initialRemark");
        }

        //获取标签
        userTags = TicketTagTable.getInstance().query("enable=?", new String[]{"1"});
    }

    //初始化
    private void setupViews() {
        // Drops any input chunk that contains surrogate characters and caps the remark at 128
        // chars.
        remarkEt.setFilters(new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(128)});

        if (hasInitialRemark) {
            remarkEt.setText(initialRemark == null ? "" : initialRemark);
        } else {
            String remarks = AppState.sellingManager.state.remark;
            if (remarks != null) {
                remarkEt.setText(remarks);
            }
        }

        // Type 1 hides the mark number row and its divider and focuses the remark; otherwise the
        // keyboard opens on the mark number field.
        if (inputType == 1) {
            title_rl.setTitleName(getString(R.string.pay_ticket_tag_remark));

            markNoLl.setVisibility(View.GONE);
            remarkDv.setVisibility(View.GONE);

            ClickGuard.showKeyboard(remarkEt);
        } else {
            title_rl.setTitleName(getString(R.string.pay_ticket_tag_markno_remark));
            ClickGuard.showKeyboard(markNoEt);
        }

        // Chips are rebuilt from scratch, and a chip starts selected if its uid is already in
        // selectedTagUids.
        tagPl.removeAllViews();
        for (SyncUserTicketTag tag : userTags) {
            View tagView = getActivity().getLayoutInflater().inflate(R.layout.adapter_tag, null);

            final TextView tagTv = (TextView) tagView.findViewById(R.id.tag_tv);
            tagTv.setText(tag.getName());

            for (Long tagUid : selectedTagUids) {
                if (tagUid == tag.getUid()) {
                    tagTv.setSelected(true);
                    break;
                }
            }

            tagTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the tag: the uid is removed if present, otherwise appended, and the
                    // chip's selected look follows.
                    int index = -1;
                    for (int i = 0; i < selectedTagUids.size(); i++) {
                        if (selectedTagUids.get(i) == tag.getUid()) {
                            index = i;
                            break;
                        }
                    }
                    if (index > -1) {
                        selectedTagUids.remove(index);

                        tagTv.setSelected(false);
                    } else {
                        selectedTagUids.add(tag.getUid());
                        tagTv.setSelected(true);
                    }
                }
            });

            tagPl.addView(tagView);
        }

        // Posted so the heights read in updateContentHeight are taken after the chips have been
        // laid out.
        tagPl.post(new Runnable() {
            @Override
            public void run() {
                updateContentHeight();
            }
        });
    }

    /**
     * 打开返访天数输入键盘
     */
    private void showVisitDaysPicker() {
        // A new popup is built on every tap, and it writes the typed number straight into
        // return_visit_days_tv.
        visitDaysPicker = new NumberKeyboardPopup(return_visit_days_tv);
        visitDaysPicker.setInputType(1);
        visitDaysPicker.setInputView(return_visit_days_tv);
        visitDaysPicker.setOnDismissListener(new NumberKeyboardPopup.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        visitDaysPicker.show();
    }

    @OnClick({R.id.cancel_btn, R.id.ok_btn, R.id.close_ib, R.id.return_visit_days_tv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_ib:
            case R.id.cancel_btn:
                getActivity().onBackPressed();
                break;
            case R.id.ok_btn:
                if (submitListener != null) {
                    String markNo = null;
                    // If validation fails, markNo stays null and submission still goes on; only a
                    // literal "0" blocks it and shows an error.
                    if (markNoEt.testValidity()) {
                        markNo = markNoEt.getText().toString();
                        if (markNo.equals("0")) {
                            markNoEt.setError(ResourceHelper.getString(R.string.mark_no_can_not_zero));
                            return;
                        }
                    }
                    StringBuilder remarkSb = new StringBuilder(remarkEt.getText().toString());

                    // Uids with no matching tag in userTags add nothing.
                    for (Long tagUid : selectedTagUids) {
                        for (SyncUserTicketTag tag : userTags) {
                            if (tag.getUid() == tagUid) {
                                remarkSb.append(";").append(tag.getName());
                                break;
                            }
                        }
                    }

                    // Removes the separator left when the typed remark is empty: "" plus tags A, B
                    // gives ";A;B" and then "A;B", while "hi" gives "hi;A;B".
                    String remark = remarkSb.toString();
                    if (!TextUtils.isEmpty(remark) && remark.startsWith(";")) {
                        remark = remark.substring(1, remark.length());
                    }

                    // The value is 0 when the feature is off, the field is empty, or the text does
                    // not parse as an int.
                    int returnVisitDays = 0;
                    if (AppConfig.returnVisitEnabled) {
                        if (return_visit_days_tv.length() > 0) {
                            String visitDaysText = return_visit_days_tv.getText().toString();
                            try {
                                returnVisitDays = Integer.parseInt(visitDaysText);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Passes the live selectedTagUids list.
                    submitListener.onSubmit(markNo, remark, selectedTagUids, returnVisitDays);
                }
                break;
            case R.id.return_visit_days_tv:
                showVisitDaysPicker();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pay_ticket_tag, container, false);
        ButterKnife.bind(this, rootView);

        readArguments();
        setupViews();

        if (AppConfig.returnVisitEnabled) {
            return_visit_days_ll.setVisibility(View.VISIBLE);
        } else {
            return_visit_days_ll.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Rejects the whole inserted text if any char is a UTF-16 surrogate (characters outside the
     * BMP, such as most emoji); returning null accepts the input unchanged.
     */
    public static InputFilter emojiFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                // 过滤代理字符（如表情）
                if (type == Character.SURROGATE) {
                    return "";
                }
            }
            return null;
        }
    };

    @Override
    public void onDestroyView() {
        // The soft keyboard opened in setupViews is hidden both here and on back press.
        super.onDestroyView();

        ClickGuard.hideKeyboard(remarkEt);
    }

    @Override
    public boolean onBackPressed() {
        ClickGuard.hideKeyboard(remarkEt);
        return false;
    }

    public void setSubmitListener(TicketTagListener submitListener) {
        this.submitListener = submitListener;
    }

    public interface TicketTagListener {
        void onSubmit(String markNo, String remark, List<Long> selectedTagUids, int returnVisitDays);
    }
}
