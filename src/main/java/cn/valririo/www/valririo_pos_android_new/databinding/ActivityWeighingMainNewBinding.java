/*
 * Binds a view tree whose root is a RelativeLayout to one object holding typed, final references
 * to the weighing screen's widgets, so callers reach each view through a field instead of repeated
 * id lookups. The static bind method is the only way to build an instance. It finds each required
 * child by resource id and stops at the first one that is absent. It then either throws, naming
 * that id, or passes every view to the private constructor. The constructor only stores the
 * references and getRoot hands back the root, so a built binding holds no state beyond these
 * views.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.serenegiant.usb.widget.UVCCameraTextureView;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/**
 * Implements ViewBinding so generic code can get the root through getRoot. Every public field is
 * final and set once in the constructor, and bind checks each lookup before calling that
 * constructor, so no field is null in a built instance.
 */
public final class ActivityWeighingMainNewBinding implements ViewBinding {
  /**
   * The root view given to bind, cast to RelativeLayout; it is the same object as rootContainer
   * and is what getRoot returns.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * First child that bind looks up; if it is absent, the exception names its id and no other
   * lookup runs.
   */
  @NonNull
  public final AppCompatTextView telvaRixTv;

  @NonNull
  public final CheckBox cameraShowCb;

  @NonNull
  public final UVCCameraTextureView cameraView;

  @NonNull
  public final RecyclerView categoryRv;

  @NonNull
  public final TextView changePriceTv;

  @NonNull
  public final Button clearBtn;

  @NonNull
  public final AppCompatTextView clearanceModeTv;

  @NonNull
  public final LinearLayout contentLl;

  @NonNull
  public final FrameLayout contentFrameLl;

  @NonNull
  public final TextView copyTV;

  @NonNull
  public final TextView detailTv;

  @NonNull
  public final RelativeLayout detectRl;

  @NonNull
  public final RelativeLayout emptyShowLl;

  @NonNull
  public final TextView largeProductTv;

  @NonNull
  public final TextView logTv;

  @NonNull
  public final RelativeLayout modeReminderContainer;

  @NonNull
  public final AppCompatTextView modeReminderExitTv;

  @NonNull
  public final AppCompatTextView modeReminderTv;

  @NonNull
  public final TextView multiLabelEmptyTv;

  @NonNull
  public final LinearLayout multiLabelLl;

  @NonNull
  public final TextView multiLabelTotalAmountTv;

  @NonNull
  public final TextView multiLableTv;

  @NonNull
  public final ListView multiListView;

  @NonNull
  public final AppCompatImageView networkStatusIv;

  @NonNull
  public final TextView noticeTvBig;

  @NonNull
  public final TextView noticeTvSmall;

  /**
   * num0 to num9 and numPoint are stored as plain Button references; nothing here attaches
   * listeners, so any click handling is set on these fields by the caller.
   */
  @NonNull
  public final Button num0;

  @NonNull
  public final Button num1;

  @NonNull
  public final Button num2;

  @NonNull
  public final Button num3;

  @NonNull
  public final Button num4;

  @NonNull
  public final Button num5;

  @NonNull
  public final Button num6;

  @NonNull
  public final Button num7;

  @NonNull
  public final Button num8;

  @NonNull
  public final Button num9;

  @NonNull
  public final Button numPoint;

  @NonNull
  public final TextView packageTv;

  @NonNull
  public final TextView paperFeedTv;

  @NonNull
  public final AppCompatTextView pellingTv;

  @NonNull
  public final AppCompatTextView permanentPriceTv;

  @NonNull
  public final Button printBtn;

  @NonNull
  public final RecyclerView productRv;

  @NonNull
  public final AppCompatTextView quickScaleSetupTv;

  @NonNull
  public final LinearLayout refreshLl;

  /**
   * Not found by id: bind stores the root itself here, so this field and getRoot() return the same
   * RelativeLayout, and changes through either affect that one view.
   */
  @NonNull
  public final RelativeLayout rootContainer;

  @NonNull
  public final TextView roundingTv;

  @NonNull
  public final AppCompatTextView setZeroTv;

  @NonNull
  public final AppCompatImageView settingTv;

  @NonNull
  public final LinearLayout successLl;

  @NonNull
  public final TextView successNameTv;

  @NonNull
  public final RelativeLayout syncStudyListRl;

  @NonNull
  public final AppCompatTextView tareUnitTv;

  @NonNull
  public final AppCompatTextView tareWeight;

  @NonNull
  public final LinearLayout tareWeightLl;

  @NonNull
  public final TextView totalCntTv;

  /**
   * Like every id-based field, this is resolved anywhere under the root, because findChildViewById
   * searches each child's subtree and not just the direct children.
   */
  @NonNull
  public final ConstraintLayout weighingScalePanel;

  @NonNull
  public final LinearLayout weightLl;

  @NonNull
  public final AppCompatTextView weightTv;

  @NonNull
  public final AppCompatTextView weightUnitTv;

  /**
   * Private, so bind is the only caller. It copies each argument into the field of the same name
   * without checks and relies on bind having already rejected every null.
   */
  private ActivityWeighingMainNewBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView telvaRixTv, @NonNull CheckBox cameraShowCb,
      @NonNull UVCCameraTextureView cameraView, @NonNull RecyclerView categoryRv,
      @NonNull TextView changePriceTv, @NonNull Button clearBtn,
      @NonNull AppCompatTextView clearanceModeTv, @NonNull LinearLayout contentLl,
      @NonNull FrameLayout contentFrameLl, @NonNull TextView copyTV, @NonNull TextView detailTv,
      @NonNull RelativeLayout detectRl, @NonNull RelativeLayout emptyShowLl,
      @NonNull TextView largeProductTv, @NonNull TextView logTv,
      @NonNull RelativeLayout modeReminderContainer, @NonNull AppCompatTextView modeReminderExitTv,
      @NonNull AppCompatTextView modeReminderTv, @NonNull TextView multiLabelEmptyTv,
      @NonNull LinearLayout multiLabelLl, @NonNull TextView multiLabelTotalAmountTv,
      @NonNull TextView multiLableTv, @NonNull ListView multiListView,
      @NonNull AppCompatImageView networkStatusIv, @NonNull TextView noticeTvBig,
      @NonNull TextView noticeTvSmall, @NonNull Button num0, @NonNull Button num1,
      @NonNull Button num2, @NonNull Button num3, @NonNull Button num4, @NonNull Button num5,
      @NonNull Button num6, @NonNull Button num7, @NonNull Button num8, @NonNull Button num9,
      @NonNull Button numPoint, @NonNull TextView packageTv, @NonNull TextView paperFeedTv,
      @NonNull AppCompatTextView pellingTv, @NonNull AppCompatTextView permanentPriceTv,
      @NonNull Button printBtn, @NonNull RecyclerView productRv,
      @NonNull AppCompatTextView quickScaleSetupTv, @NonNull LinearLayout refreshLl,
      @NonNull RelativeLayout rootContainer, @NonNull TextView roundingTv,
      @NonNull AppCompatTextView setZeroTv, @NonNull AppCompatImageView settingTv,
      @NonNull LinearLayout successLl, @NonNull TextView successNameTv,
      @NonNull RelativeLayout syncStudyListRl, @NonNull AppCompatTextView tareUnitTv,
      @NonNull AppCompatTextView tareWeight, @NonNull LinearLayout tareWeightLl,
      @NonNull TextView totalCntTv, @NonNull ConstraintLayout weighingScalePanel,
      @NonNull LinearLayout weightLl, @NonNull AppCompatTextView weightTv,
      @NonNull AppCompatTextView weightUnitTv) {
    this.rootView = rootView;
    this.telvaRixTv = telvaRixTv;
    this.cameraShowCb = cameraShowCb;
    this.cameraView = cameraView;
    this.categoryRv = categoryRv;
    this.changePriceTv = changePriceTv;
    this.clearBtn = clearBtn;
    this.clearanceModeTv = clearanceModeTv;
    this.contentLl = contentLl;
    this.contentFrameLl = contentFrameLl;
    this.copyTV = copyTV;
    this.detailTv = detailTv;
    this.detectRl = detectRl;
    this.emptyShowLl = emptyShowLl;
    this.largeProductTv = largeProductTv;
    this.logTv = logTv;
    this.modeReminderContainer = modeReminderContainer;
    this.modeReminderExitTv = modeReminderExitTv;
    this.modeReminderTv = modeReminderTv;
    this.multiLabelEmptyTv = multiLabelEmptyTv;
    this.multiLabelLl = multiLabelLl;
    this.multiLabelTotalAmountTv = multiLabelTotalAmountTv;
    this.multiLableTv = multiLableTv;
    this.multiListView = multiListView;
    this.networkStatusIv = networkStatusIv;
    this.noticeTvBig = noticeTvBig;
    this.noticeTvSmall = noticeTvSmall;
    this.num0 = num0;
    this.num1 = num1;
    this.num2 = num2;
    this.num3 = num3;
    this.num4 = num4;
    this.num5 = num5;
    this.num6 = num6;
    this.num7 = num7;
    this.num8 = num8;
    this.num9 = num9;
    this.numPoint = numPoint;
    this.packageTv = packageTv;
    this.paperFeedTv = paperFeedTv;
    this.pellingTv = pellingTv;
    this.permanentPriceTv = permanentPriceTv;
    this.printBtn = printBtn;
    this.productRv = productRv;
    this.quickScaleSetupTv = quickScaleSetupTv;
    this.refreshLl = refreshLl;
    this.rootContainer = rootContainer;
    this.roundingTv = roundingTv;
    this.setZeroTv = setZeroTv;
    this.settingTv = settingTv;
    this.successLl = successLl;
    this.successNameTv = successNameTv;
    this.syncStudyListRl = syncStudyListRl;
    this.tareUnitTv = tareUnitTv;
    this.tareWeight = tareWeight;
    this.tareWeightLl = tareWeightLl;
    this.totalCntTv = totalCntTv;
    this.weighingScalePanel = weighingScalePanel;
    this.weightLl = weightLl;
    this.weightTv = weightTv;
    this.weightUnitTv = weightUnitTv;
  }

  /**
   * Returns the stored root without checking it again; the ViewBinding interface declares the
   * return as View, and this override narrows it to RelativeLayout so callers need no cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Takes a view that is already inflated, so inflation is left to the caller. Precondition:
   * rootView is a RelativeLayout and holds all 59 id-based children, each of the expected class.
   * An absent child ends in a NullPointerException; a child of another class, or a root that is
   * not a RelativeLayout, ends in a ClassCastException.
   */
  @NonNull
  public static ActivityWeighingMainNewBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing ends the lookup with its id.
    int id;
    // A labeled block: each break missingId skips past the return below and goes straight to the
    // throw at the end. At that point id holds the last id tried, which is the one that was not
    // found.
    missingId: {
      // id is set before every lookup so that, on a break, it still names the view just searched
      // for.
      id = R.id.telvaRixTv;
      // findChildViewById is generic, so its result is cast to AppCompatTextView at this
      // assignment. A view with this id but of an unrelated class throws ClassCastException here
      // instead of reaching the null check.
      AppCompatTextView telvaRixTv = ViewBindings.findChildViewById(rootView, id);
      if (telvaRixTv == null) {
        break missingId;
      }

      // Example of the stop-at-first rule: if both cameraShowCb and weightUnitTv were absent, the
      // break here leaves id at R.id.cameraShowCb. The message names only that view, and
      // weightUnitTv is never searched.
      id = R.id.cameraShowCb;
      CheckBox cameraShowCb = ViewBindings.findChildViewById(rootView, id);
      if (cameraShowCb == null) {
        break missingId;
      }

      id = R.id.cameraView;
      // Every lookup is required, including this UVCCameraTextureView; bind has no branch that
      // tolerates a missing view and leaves its field null.
      UVCCameraTextureView cameraView = ViewBindings.findChildViewById(rootView, id);
      if (cameraView == null) {
        break missingId;
      }

      id = R.id.categoryRv;
      RecyclerView categoryRv = ViewBindings.findChildViewById(rootView, id);
      if (categoryRv == null) {
        break missingId;
      }

      id = R.id.changePriceTv;
      TextView changePriceTv = ViewBindings.findChildViewById(rootView, id);
      if (changePriceTv == null) {
        break missingId;
      }

      id = R.id.clearBtn;
      Button clearBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearBtn == null) {
        break missingId;
      }

      id = R.id.clearanceModeTv;
      AppCompatTextView clearanceModeTv = ViewBindings.findChildViewById(rootView, id);
      if (clearanceModeTv == null) {
        break missingId;
      }

      id = R.id.contentLl;
      LinearLayout contentLl = ViewBindings.findChildViewById(rootView, id);
      if (contentLl == null) {
        break missingId;
      }

      // Uses the id content_ll, not contentLl. The two ids are looked up separately, so both views
      // must exist, each with its own class: FrameLayout here, LinearLayout above. Renaming either
      // field or id must keep this pairing.
      id = R.id.content_ll;
      FrameLayout contentFrameLl = ViewBindings.findChildViewById(rootView, id);
      if (contentFrameLl == null) {
        break missingId;
      }

      id = R.id.copyTV;
      TextView copyTV = ViewBindings.findChildViewById(rootView, id);
      if (copyTV == null) {
        break missingId;
      }

      id = R.id.detailTv;
      TextView detailTv = ViewBindings.findChildViewById(rootView, id);
      if (detailTv == null) {
        break missingId;
      }

      id = R.id.detectRl;
      RelativeLayout detectRl = ViewBindings.findChildViewById(rootView, id);
      if (detectRl == null) {
        break missingId;
      }

      id = R.id.emptyShowLl;
      RelativeLayout emptyShowLl = ViewBindings.findChildViewById(rootView, id);
      if (emptyShowLl == null) {
        break missingId;
      }

      id = R.id.largeProductTv;
      TextView largeProductTv = ViewBindings.findChildViewById(rootView, id);
      if (largeProductTv == null) {
        break missingId;
      }

      id = R.id.logTv;
      TextView logTv = ViewBindings.findChildViewById(rootView, id);
      if (logTv == null) {
        break missingId;
      }

      id = R.id.modeReminderContainer;
      RelativeLayout modeReminderContainer = ViewBindings.findChildViewById(rootView, id);
      if (modeReminderContainer == null) {
        break missingId;
      }

      id = R.id.modeReminderExitTv;
      AppCompatTextView modeReminderExitTv = ViewBindings.findChildViewById(rootView, id);
      if (modeReminderExitTv == null) {
        break missingId;
      }

      id = R.id.modeReminderTv;
      AppCompatTextView modeReminderTv = ViewBindings.findChildViewById(rootView, id);
      if (modeReminderTv == null) {
        break missingId;
      }

      id = R.id.multiLabelEmptyTv;
      TextView multiLabelEmptyTv = ViewBindings.findChildViewById(rootView, id);
      if (multiLabelEmptyTv == null) {
        break missingId;
      }

      id = R.id.multiLabelLl;
      LinearLayout multiLabelLl = ViewBindings.findChildViewById(rootView, id);
      if (multiLabelLl == null) {
        break missingId;
      }

      id = R.id.multiLabelTotalAmountTv;
      TextView multiLabelTotalAmountTv = ViewBindings.findChildViewById(rootView, id);
      if (multiLabelTotalAmountTv == null) {
        break missingId;
      }

      id = R.id.multiLableTv;
      TextView multiLableTv = ViewBindings.findChildViewById(rootView, id);
      if (multiLableTv == null) {
        break missingId;
      }

      id = R.id.multiListView;
      ListView multiListView = ViewBindings.findChildViewById(rootView, id);
      if (multiListView == null) {
        break missingId;
      }

      id = R.id.networkStatusIv;
      AppCompatImageView networkStatusIv = ViewBindings.findChildViewById(rootView, id);
      if (networkStatusIv == null) {
        break missingId;
      }

      id = R.id.noticeTvBig;
      TextView noticeTvBig = ViewBindings.findChildViewById(rootView, id);
      if (noticeTvBig == null) {
        break missingId;
      }

      id = R.id.noticeTvSmall;
      TextView noticeTvSmall = ViewBindings.findChildViewById(rootView, id);
      if (noticeTvSmall == null) {
        break missingId;
      }

      // The keypad ids are num_0 to num_9 and num_point with underscores, while their fields drop
      // the underscore, so code that searches by id must use the underscored form.
      id = R.id.num_0;
      Button num0 = ViewBindings.findChildViewById(rootView, id);
      if (num0 == null) {
        break missingId;
      }

      id = R.id.num_1;
      Button num1 = ViewBindings.findChildViewById(rootView, id);
      if (num1 == null) {
        break missingId;
      }

      id = R.id.num_2;
      Button num2 = ViewBindings.findChildViewById(rootView, id);
      if (num2 == null) {
        break missingId;
      }

      id = R.id.num_3;
      Button num3 = ViewBindings.findChildViewById(rootView, id);
      if (num3 == null) {
        break missingId;
      }

      id = R.id.num_4;
      Button num4 = ViewBindings.findChildViewById(rootView, id);
      if (num4 == null) {
        break missingId;
      }

      id = R.id.num_5;
      Button num5 = ViewBindings.findChildViewById(rootView, id);
      if (num5 == null) {
        break missingId;
      }

      id = R.id.num_6;
      Button num6 = ViewBindings.findChildViewById(rootView, id);
      if (num6 == null) {
        break missingId;
      }

      id = R.id.num_7;
      Button num7 = ViewBindings.findChildViewById(rootView, id);
      if (num7 == null) {
        break missingId;
      }

      id = R.id.num_8;
      Button num8 = ViewBindings.findChildViewById(rootView, id);
      if (num8 == null) {
        break missingId;
      }

      id = R.id.num_9;
      Button num9 = ViewBindings.findChildViewById(rootView, id);
      if (num9 == null) {
        break missingId;
      }

      id = R.id.num_point;
      Button numPoint = ViewBindings.findChildViewById(rootView, id);
      if (numPoint == null) {
        break missingId;
      }

      id = R.id.packageTv;
      TextView packageTv = ViewBindings.findChildViewById(rootView, id);
      if (packageTv == null) {
        break missingId;
      }

      id = R.id.paperFeedTv;
      TextView paperFeedTv = ViewBindings.findChildViewById(rootView, id);
      if (paperFeedTv == null) {
        break missingId;
      }

      id = R.id.pellingTv;
      AppCompatTextView pellingTv = ViewBindings.findChildViewById(rootView, id);
      if (pellingTv == null) {
        break missingId;
      }

      id = R.id.permanentPriceTv;
      AppCompatTextView permanentPriceTv = ViewBindings.findChildViewById(rootView, id);
      if (permanentPriceTv == null) {
        break missingId;
      }

      id = R.id.printBtn;
      Button printBtn = ViewBindings.findChildViewById(rootView, id);
      if (printBtn == null) {
        break missingId;
      }

      id = R.id.productRv;
      RecyclerView productRv = ViewBindings.findChildViewById(rootView, id);
      if (productRv == null) {
        break missingId;
      }

      id = R.id.quickScaleSetupTv;
      AppCompatTextView quickScaleSetupTv = ViewBindings.findChildViewById(rootView, id);
      if (quickScaleSetupTv == null) {
        break missingId;
      }

      id = R.id.refreshLl;
      LinearLayout refreshLl = ViewBindings.findChildViewById(rootView, id);
      if (refreshLl == null) {
        break missingId;
      }

      // The root itself fills rootContainer, with no id lookup and no null check. The cast throws
      // ClassCastException if rootView is not a RelativeLayout. Because it comes after refreshLl,
      // a root that also lacks an earlier child fails first with the missing-view message.
      RelativeLayout rootContainer = (RelativeLayout) rootView;

      // Until this assignment, id still holds R.id.refreshLl. That is harmless because nothing
      // between the cast and here can break out of the block.
      id = R.id.roundingTv;
      TextView roundingTv = ViewBindings.findChildViewById(rootView, id);
      if (roundingTv == null) {
        break missingId;
      }

      id = R.id.setZeroTv;
      AppCompatTextView setZeroTv = ViewBindings.findChildViewById(rootView, id);
      if (setZeroTv == null) {
        break missingId;
      }

      id = R.id.settingTv;
      AppCompatImageView settingTv = ViewBindings.findChildViewById(rootView, id);
      if (settingTv == null) {
        break missingId;
      }

      // success_ll and, further down, sync_study_list_rl are snake_case ids mapped to camelCase
      // fields, while most other ids match their field names exactly.
      id = R.id.success_ll;
      LinearLayout successLl = ViewBindings.findChildViewById(rootView, id);
      if (successLl == null) {
        break missingId;
      }

      id = R.id.successNameTv;
      TextView successNameTv = ViewBindings.findChildViewById(rootView, id);
      if (successNameTv == null) {
        break missingId;
      }

      id = R.id.sync_study_list_rl;
      RelativeLayout syncStudyListRl = ViewBindings.findChildViewById(rootView, id);
      if (syncStudyListRl == null) {
        break missingId;
      }

      id = R.id.tareUnitTv;
      AppCompatTextView tareUnitTv = ViewBindings.findChildViewById(rootView, id);
      if (tareUnitTv == null) {
        break missingId;
      }

      id = R.id.tareWeight;
      AppCompatTextView tareWeight = ViewBindings.findChildViewById(rootView, id);
      if (tareWeight == null) {
        break missingId;
      }

      id = R.id.tareWeightLl;
      LinearLayout tareWeightLl = ViewBindings.findChildViewById(rootView, id);
      if (tareWeightLl == null) {
        break missingId;
      }

      id = R.id.totalCntTv;
      TextView totalCntTv = ViewBindings.findChildViewById(rootView, id);
      if (totalCntTv == null) {
        break missingId;
      }

      // ConstraintLayout comes from androidx, so the view under this id must be that class or a
      // subclass of it, or the assignment fails with a cast error.
      id = R.id.weighingScalePanel;
      ConstraintLayout weighingScalePanel = ViewBindings.findChildViewById(rootView, id);
      if (weighingScalePanel == null) {
        break missingId;
      }

      id = R.id.weightLl;
      LinearLayout weightLl = ViewBindings.findChildViewById(rootView, id);
      if (weightLl == null) {
        break missingId;
      }

      id = R.id.weightTv;
      AppCompatTextView weightTv = ViewBindings.findChildViewById(rootView, id);
      if (weightTv == null) {
        break missingId;
      }

      // Last lookup; getting past its null check means all 59 id lookups found a view.
      id = R.id.weightUnitTv;
      AppCompatTextView weightUnitTv = ViewBindings.findChildViewById(rootView, id);
      if (weightUnitTv == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, which matches the field order.
      // rootView is cast again for the first parameter and is also passed as rootContainer, so
      // both fields hold one object. Many parameters share a type, such as TextView or Button, so
      // two swapped arguments would still compile and silently misroute views; this list must be
      // kept in step with the constructor.
      return new ActivityWeighingMainNewBinding((RelativeLayout) rootView, telvaRixTv, cameraShowCb,
          cameraView, categoryRv, changePriceTv, clearBtn, clearanceModeTv, contentLl,
          contentFrameLl, copyTV, detailTv, detectRl, emptyShowLl, largeProductTv, logTv,
          modeReminderContainer, modeReminderExitTv, modeReminderTv, multiLabelEmptyTv,
          multiLabelLl, multiLabelTotalAmountTv, multiLableTv, multiListView, networkStatusIv,
          noticeTvBig, noticeTvSmall, num0, num1, num2, num3, num4, num5, num6, num7, num8, num9,
          numPoint, packageTv, paperFeedTv, pellingTv, permanentPriceTv, printBtn, productRv,
          quickScaleSetupTv, refreshLl, rootContainer, roundingTv, setZeroTv, settingTv, successLl,
          successNameTv, syncStudyListRl, tareUnitTv, tareWeight, tareWeightLl, totalCntTv,
          weighingScalePanel, weightLl, weightTv, weightUnitTv);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full name in the
    // form package:type/entry, so the message identifies the missing view by name rather than by
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly filled binding.
    // NullPointerException is unchecked, so callers of bind need not declare or catch it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
