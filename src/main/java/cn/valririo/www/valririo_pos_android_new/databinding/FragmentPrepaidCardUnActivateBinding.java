/*
 * Binds the fragment_prepaid_card_un_activate layout under a FrameLayout root. The layout holds a
 * keyword EditText and its LinearLayout row, clear and scan-mode ImageButtons, search and OK
 * buttons, hint and summary texts, a RecyclerView and a ValririoDialogTitleBar. Both inflate
 * overloads end in bind. bind looks up the ten children in a fixed order and builds the instance
 * only when all of them exist; otherwise it throws a NullPointerException naming the first missing
 * id.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.view.ValririoDialogTitleBar;

public final class FragmentPrepaidCardUnActivateBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton clearIb;

  @NonNull
  public final TextView hintTv;

  @NonNull
  public final EditText keywordEt;

  @NonNull
  public final LinearLayout keywordLl;

  @NonNull
  public final Button okBtn;

  @NonNull
  public final RecyclerView refundList;

  @NonNull
  public final ImageButton scanModeIb;

  @NonNull
  public final Button searchBtn;

  @NonNull
  public final TextView summaryTv;

  @NonNull
  public final ValririoDialogTitleBar titleBar;

  /**
   * Several parameters share a type: clearIb and scanModeIb, okBtn and searchBtn, and hintTv and
   * summaryTv. Because they are positional, the call in bind must keep this exact order for each
   * field to get its own view.
   */
  private FragmentPrepaidCardUnActivateBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton clearIb, @NonNull TextView hintTv, @NonNull EditText keywordEt,
      @NonNull LinearLayout keywordLl, @NonNull Button okBtn, @NonNull RecyclerView refundList,
      @NonNull ImageButton scanModeIb, @NonNull Button searchBtn, @NonNull TextView summaryTv,
      @NonNull ValririoDialogTitleBar titleBar) {
    this.rootView = rootView;
    this.clearIb = clearIb;
    this.hintTv = hintTv;
    this.keywordEt = keywordEt;
    this.keywordLl = keywordLl;
    this.okBtn = okBtn;
    this.refundList = refundList;
    this.scanModeIb = scanModeIb;
    this.searchBtn = searchBtn;
    this.summaryTv = summaryTv;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPrepaidCardUnActivateBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without parent layout parameters and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPrepaidCardUnActivateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the view itself. When attachToParent is true, addView below does
    // it, and that requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_prepaid_card_un_activate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPrepaidCardUnActivateBinding bind(@NonNull View rootView) {
    int id;
    // Assigning id before each search means a break leaves id at the failing view. Lookups go
    // clear_ib, hint_tv, keyword_et, keyword_ll, ok_btn, refund_list, scan_mode_ib, search_btn,
    // summary_tv, title_rl, so the earliest absent one is the one reported.
    missingId: {
      id = R.id.clear_ib;
      ImageButton clearIb = ViewBindings.findChildViewById(rootView, id);
      if (clearIb == null) {
        break missingId;
      }

      id = R.id.hint_tv;
      TextView hintTv = ViewBindings.findChildViewById(rootView, id);
      if (hintTv == null) {
        break missingId;
      }

      id = R.id.keyword_et;
      EditText keywordEt = ViewBindings.findChildViewById(rootView, id);
      if (keywordEt == null) {
        break missingId;
      }

      id = R.id.keyword_ll;
      LinearLayout keywordLl = ViewBindings.findChildViewById(rootView, id);
      if (keywordLl == null) {
        break missingId;
      }

      id = R.id.ok_btn;
      Button okBtn = ViewBindings.findChildViewById(rootView, id);
      if (okBtn == null) {
        break missingId;
      }

      id = R.id.refund_list;
      RecyclerView refundList = ViewBindings.findChildViewById(rootView, id);
      if (refundList == null) {
        break missingId;
      }

      id = R.id.scan_mode_ib;
      ImageButton scanModeIb = ViewBindings.findChildViewById(rootView, id);
      if (scanModeIb == null) {
        break missingId;
      }

      id = R.id.search_btn;
      Button searchBtn = ViewBindings.findChildViewById(rootView, id);
      if (searchBtn == null) {
        break missingId;
      }

      id = R.id.summary_tv;
      TextView summaryTv = ViewBindings.findChildViewById(rootView, id);
      if (summaryTv == null) {
        break missingId;
      }

      // The titleBar field is bound from R.id.title_rl, so the layout must carry that id, and a
      // missing title bar is reported as title_rl.
      id = R.id.title_rl;
      ValririoDialogTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The root is cast only here, after all ten lookups have succeeded. A root that is not a
      // FrameLayout therefore throws ClassCastException only at this step.
      return new FragmentPrepaidCardUnActivateBinding((FrameLayout) rootView, clearIb, hintTv,
          keywordEt, keywordLl, okBtn, refundList, scanModeIb, searchBtn, summaryTv, titleBar);
    }
    // For example, if refund_list is absent, the loop of checks stops at it, and the message ends
    // with a name of the form <package>:id/refund_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
