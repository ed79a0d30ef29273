/*
 * Binds the fragment_product_image_auto_match_confirm layout. The layout holds a title bar, a
 * ScrollView, a count text, a notes title with three note texts, two progress bars with a progress
 * row and texts, and a bottom row with cancel and confirm buttons and a Space. Callers get an
 * instance from inflate, which hands the new view tree to bind, or from bind on an existing tree.
 * bind checks sixteen children in order and either constructs the binding or throws a
 * NullPointerException naming the first absent id. The FrameLayout root is exposed both through
 * getRoot() and as outerLayout.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.view.ValririoDialogTitleBar;

public final class FragmentProductImageAutoMatchConfirmBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout bottomLl;

  @NonNull
  public final Space buttonSpace;

  @NonNull
  public final Button cancelBtn;

  @NonNull
  public final Button confirmBtn;

  @NonNull
  public final FrameLayout outerLayout;

  @NonNull
  public final AppCompatTextView matchBackgroundHintTv;

  @NonNull
  public final ScrollView matchContentSv;

  @NonNull
  public final TextView matchCountTv;

  @NonNull
  public final ProgressBar matchLoading;

  @NonNull
  public final ProgressBar matchProgressBar;

  @NonNull
  public final LinearLayout matchProgressLl;

  @NonNull
  public final AppCompatTextView matchProgressTv;

  @NonNull
  public final TextView note1Tv;

  @NonNull
  public final TextView note2Tv;

  @NonNull
  public final TextView note3Tv;

  @NonNull
  public final TextView notesTitleTv;

  @NonNull
  public final ValririoDialogTitleBar titleBar;

  /**
   * Eighteen positional parameters, with long same-type runs. matchCountTv, note1Tv, note2Tv,
   * note3Tv and notesTitleTv are all TextView. matchLoading and matchProgressBar are both
   * ProgressBar. bottomLl and matchProgressLl are both LinearLayout. rootView and outerLayout are
   * both FrameLayout. A reordered argument in bind would compile and bind the wrong view.
   */
  private FragmentProductImageAutoMatchConfirmBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout bottomLl, @NonNull Space buttonSpace, @NonNull Button cancelBtn,
      @NonNull Button confirmBtn, @NonNull FrameLayout outerLayout,
      @NonNull AppCompatTextView matchBackgroundHintTv, @NonNull ScrollView matchContentSv,
      @NonNull TextView matchCountTv, @NonNull ProgressBar matchLoading,
      @NonNull ProgressBar matchProgressBar, @NonNull LinearLayout matchProgressLl,
      @NonNull AppCompatTextView matchProgressTv, @NonNull TextView note1Tv,
      @NonNull TextView note2Tv, @NonNull TextView note3Tv, @NonNull TextView notesTitleTv,
      @NonNull ValririoDialogTitleBar titleBar) {
    this.rootView = rootView;
    this.bottomLl = bottomLl;
    this.buttonSpace = buttonSpace;
    this.cancelBtn = cancelBtn;
    this.confirmBtn = confirmBtn;
    this.outerLayout = outerLayout;
    this.matchBackgroundHintTv = matchBackgroundHintTv;
    this.matchContentSv = matchContentSv;
    this.matchCountTv = matchCountTv;
    this.matchLoading = matchLoading;
    this.matchProgressBar = matchProgressBar;
    this.matchProgressLl = matchProgressLl;
    this.matchProgressTv = matchProgressTv;
    this.note1Tv = note1Tv;
    this.note2Tv = note2Tv;
    this.note3Tv = note3Tv;
    this.notesTitleTv = notesTitleTv;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProductImageAutoMatchConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so the parent only contributes layout parameters. addView
    // then attaches it when requested, and that requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_product_image_auto_match_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProductImageAutoMatchConfirmBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes id before its lookup, so a break out of this labeled block carries the
    // failing id down to the message code. Views are checked in declaration order, from bottomLl
    // through titleBar.
    missingId: {
      // Ids in this layout are camelCase, such as R.id.bottomLl, so the R.id names here match the
      // XML ids exactly. Renaming a view in the layout means renaming its reference here.
      id = R.id.bottomLl;
      LinearLayout bottomLl = ViewBindings.findChildViewById(rootView, id);
      if (bottomLl == null) {
        break missingId;
      }

      id = R.id.buttonSpace;
      Space buttonSpace = ViewBindings.findChildViewById(rootView, id);
      if (buttonSpace == null) {
        break missingId;
      }

      id = R.id.cancelBtn;
      Button cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.confirmBtn;
      Button confirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmBtn == null) {
        break missingId;
      }

      // outerLayout is the root cast to FrameLayout rather than a found child, so it is identical
      // to the object getRoot() returns. A different root type throws ClassCastException here.
      FrameLayout outerLayout = (FrameLayout) rootView;

      id = R.id.matchBackgroundHintTv;
      AppCompatTextView matchBackgroundHintTv = ViewBindings.findChildViewById(rootView, id);
      if (matchBackgroundHintTv == null) {
        break missingId;
      }

      id = R.id.matchContentSv;
      ScrollView matchContentSv = ViewBindings.findChildViewById(rootView, id);
      if (matchContentSv == null) {
        break missingId;
      }

      id = R.id.matchCountTv;
      TextView matchCountTv = ViewBindings.findChildViewById(rootView, id);
      if (matchCountTv == null) {
        break missingId;
      }

      // matchLoading and matchProgressBar are separate ProgressBar ids and both are required, so
      // removing either from the layout makes bind throw.
      id = R.id.matchLoading;
      ProgressBar matchLoading = ViewBindings.findChildViewById(rootView, id);
      if (matchLoading == null) {
        break missingId;
      }

      id = R.id.matchProgressBar;
      ProgressBar matchProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (matchProgressBar == null) {
        break missingId;
      }

      id = R.id.matchProgressLl;
      LinearLayout matchProgressLl = ViewBindings.findChildViewById(rootView, id);
      if (matchProgressLl == null) {
        break missingId;
      }

      id = R.id.matchProgressTv;
      AppCompatTextView matchProgressTv = ViewBindings.findChildViewById(rootView, id);
      if (matchProgressTv == null) {
        break missingId;
      }

      // The note views are checked in ascending order. If note2Tv and note3Tv are both absent, the
      // break happens at note2Tv and the message names note2Tv.
      id = R.id.note1Tv;
      TextView note1Tv = ViewBindings.findChildViewById(rootView, id);
      if (note1Tv == null) {
        break missingId;
      }

      id = R.id.note2Tv;
      TextView note2Tv = ViewBindings.findChildViewById(rootView, id);
      if (note2Tv == null) {
        break missingId;
      }

      id = R.id.note3Tv;
      TextView note3Tv = ViewBindings.findChildViewById(rootView, id);
      if (note3Tv == null) {
        break missingId;
      }

      id = R.id.notesTitleTv;
      TextView notesTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (notesTitleTv == null) {
        break missingId;
      }

      id = R.id.titleBar;
      ValririoDialogTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The argument order mirrors the constructor exactly. outerLayout and the cast rootView
      // refer to the same root view.
      return new FragmentProductImageAutoMatchConfirmBinding((FrameLayout) rootView, bottomLl,
          buttonSpace, cancelBtn, confirmBtn, outerLayout, matchBackgroundHintTv, matchContentSv,
          matchCountTv, matchLoading, matchProgressBar, matchProgressLl, matchProgressTv, note1Tv,
          note2Tv, note3Tv, notesTitleTv, titleBar);
    }
    // getResourceName turns the stored id into its full entry name. For example, a missing
    // matchProgressTv gives a message ending in <package>:id/matchProgressTv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
