/*
 * Wires WeighingAI's settings screen to its layout. The constructor finds each view by id and
 * stores it in the matching WeighingAI field. The clickable views also get a
 * DebouncingOnClickListener that calls WeighingAI.onClick with the clicked view. Every view with a
 * listener is also kept in one of this class's fields, because ten of them have no WeighingAI
 * field and unbind could not reach them otherwise. unbind clears the 30 WeighingAI fields,
 * detaches all 22 listeners, and may run only once per binding.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/**
 * 称AI设置视图绑定
 */
public class WeighingAI_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields get filled. unbind sets this to null, which is how a repeat call is
   * detected.
   */
  private WeighingAI target;

  /**
   * Views that were given a click listener, held only so unbind can remove it. These first twelve
   * also back a WeighingAI field.
   */
  private View productCameraLlView;
  private View cameraResolutionLlView;
  private View backupStudyListLlView;
  private View synchronousStudyListLlView;
  private View importPresetDataLlView;
  private View clearStudyListLlView;
  private View syncMappingLlView;
  private View uploadMappingLlView;
  private View clearMappingLlView;
  private View freshShowCountLlView;
  private View freshThresholdValueLlView;
  private View recognitionSpeedLlView;
  /**
   * From here to clearModelTvView, the ten views have a listener but no matching WeighingAI field.
   */
  private View deviceNameLlView;
  private View modelDownloadBtnView;
  private View identifyAreasSettingTvView;
  private View syncMappingDeviceTvView;
  private View syncMappingCurrentTvView;
  private View syncMappingMasterTvView;
  private View uploadMappingDeviceTvView;
  private View uploadMappingCurrentTvView;
  private View uploadMappingMasterTvView;
  private View clearModelTvView;

  /**
   * init
   * @param Weighing 称AI设置fragment
   * @param source source
   */
  @UiThread
  public WeighingAI_ViewBinding(final WeighingAI Weighing, View source) {
    // Stored first so unbind can later tell whether this binding is still live.
    this.target = Weighing;
    // Reused for each clickable view: it holds the uncast lookup result, which both the cast field
    // and the listener use.
    View view;
    // Display-only views use findRequiredViewAsType, which looks up and casts in one call. It
    // throws if the id is missing or the view has a different type.
    Weighing.modelDownloadLl = Utils.findRequiredViewAsType(source, R.id.model_download_ll, "field 'modelDownloadLl'", LinearLayout.class);
    Weighing.modelDownloadTv = Utils.findRequiredViewAsType(source, R.id.model_download_tv, "field 'modelDownloadTv'", TextView.class);
    Weighing.productCameraTv = Utils.findRequiredViewAsType(source, R.id.product_camera_tv, "field 'productCameraTv'", TextView.class);
    // The description names both the field and onClick, so an error for a missing view says which
    // binding needed it.
    view = Utils.findRequiredView(source, R.id.product_camera_ll, "field 'productCameraLl' and method 'onClick'");
    Weighing.productCameraLl = Utils.castView(view, R.id.product_camera_ll, "field 'productCameraLl'", LinearLayout.class);
    productCameraLlView = view;
    // Each listener forwards the clicked view unchanged. Every clickable view reaches the same
    // onClick, and only that view, such as its id, tells them apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        Weighing.onClick(p0);
      }
    });
    // cameraResolutionTv only shows text; the clickable part is cameraResolutionLl, bound just
    // below.
    Weighing.cameraResolutionTv = Utils.findRequiredViewAsType(source, R.id.camera_resolution_tv, "field 'cameraResolutionTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.camera_resolution_ll, "field 'cameraResolutionLl' and method 'onClick'");
    Weighing.cameraResolutionLl = Utils.castView(view, R.id.camera_resolution_ll, "field 'cameraResolutionLl'", LinearLayout.class);
    cameraResolutionLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        Weighing.onClick(p0);
      }
    });
    // thresholdValueEt and thresholdValueLl get no listener from this binding.
    Weighing.thresholdValueEt = Utils.findRequiredViewAsType(source, R.id.threshold_value_et, "field 'thresholdValueEt'", EditText.class);
    Weighing.thresholdValueLl = Utils.findRequiredViewAsType(source, R.id.threshold_value_ll, "field 'thresholdValueLl'", LinearLayout.class);
    // The backup, synchronous, import and clear rows of the study list each follow the same steps:
    // find, cast into the field, keep the View, attach a listener.
    view = Utils.findRequiredView(source, R.id.backup_study_list_ll, "field 'backup_study_list_ll' and method 'onClick'");
    Weighing.backup_study_list_ll = Utils.castView(view, R.id.backup_study_list_ll, "field 'backup_study_list_ll'", LinearLayout.class);
    backupStudyListLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        Weighing.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.synchronous_study_list_ll, "field 'synchronous_study_list_ll' and method 'onClick'");
    Weighing.synchronous_study_list_ll = Utils.castView(view, R.id.synchronous_study_list_ll, "field 'synchronous_study_list_ll'", LinearLayout.class);
    synchronousStudyListLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        Weighing.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.import_preset_data_ll, "field 'importPresetDataLl' and method 'onClick'");
    Weighing.importPresetDataLl = Utils.castView(view, R.id.import_preset_data_ll, "field 'importPresetDataLl'", LinearLayout.class);
    importPresetDataLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        Weighing.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_study_list_ll, "field 'clear_study_list_ll' and method 'onClick'");
    Weighing.clear_study_list_ll = Utils.castView(view, R.id.clear_study_list_ll, "field 'clear_study_list_ll'", LinearLayout.class);
    clearStudyListLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        Weighing.onClick(p0);
      }
    });
    // The sync and upload mapping rows are clickable as whole rows. Their device, current and
    // master choices are bound separately further down.
    view = Utils.findRequiredView(source, R.id.sync_mapping_ll, "field 'syncMappingLl' and method 'onClick'");
    Weighing.syncMappingLl = Utils.castView(view, R.id.sync_mapping_ll, "field 'syncMappingLl'", LinearLayout.class);
    syncMappingLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        Weighing.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.upload_mapping_ll, "field 'uploadMappingLl' and method 'onClick'");
    Weighing.uploadMappingLl = Utils.castView(view, R.id.upload_mapping_ll, "field 'uploadMappingLl'", LinearLayout.class);
    uploadMappingLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        Weighing.onClick(p0);
      }
    });
    // identifyAreasSettingLl itself gets no listener; the identify_areas_setting_tv view bound
    // later carries the click.
    Weighing.identifyAreasSettingLl = Utils.findRequiredViewAsType(source, R.id.identify_areas_setting_ll, "field 'identifyAreasSettingLl'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.clear_mapping_ll, "field 'clearMappingLl' and method 'onClick'");
    Weighing.clearMappingLl = Utils.castView(view, R.id.clear_mapping_ll, "field 'clearMappingLl'", LinearLayout.class);
    clearMappingLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        Weighing.onClick(p0);
      }
    });
    // freshShowCountLl is clickable, while freshShowCountTv, bound after its listener, only shows
    // text.
    view = Utils.findRequiredView(source, R.id.fresh_show_count_ll, "field 'freshShowCountLl' and method 'onClick'");
    Weighing.freshShowCountLl = Utils.castView(view, R.id.fresh_show_count_ll, "field 'freshShowCountLl'", LinearLayout.class);
    freshShowCountLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        Weighing.onClick(p0);
      }
    });
    Weighing.freshShowCountTv = Utils.findRequiredViewAsType(source, R.id.fresh_show_count_tv, "field 'freshShowCountTv'", TextView.class);
    // matchingAlgorithmLl and both RecyclerViews are bound without listeners or adapters here.
    Weighing.matchingAlgorithmLl = Utils.findRequiredViewAsType(source, R.id.matching_algorithm_ll, "field 'matchingAlgorithmLl'", LinearLayout.class);
    Weighing.matchingAlgorithmRv = Utils.findRequiredViewAsType(source, R.id.matching_algorithm_rv, "field 'matchingAlgorithmRv'", RecyclerView.class);
    Weighing.recognitionModeRv = Utils.findRequiredViewAsType(source, R.id.recognition_mode_rv, "field 'recognitionModeRv'", RecyclerView.class);
    // The threshold and recognition speed rows follow the same split: the row takes clicks and its
    // TextView only shows text.
    view = Utils.findRequiredView(source, R.id.fresh_threshold_value_ll, "field 'freshThresholdValueLl' and method 'onClick'");
    Weighing.freshThresholdValueLl = Utils.castView(view, R.id.fresh_threshold_value_ll, "field 'freshThresholdValueLl'", LinearLayout.class);
    freshThresholdValueLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        Weighing.onClick(p0);
      }
    });
    Weighing.freshThresholdValueTv = Utils.findRequiredViewAsType(source, R.id.fresh_threshold_value_tv, "field 'freshThresholdValueTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.recognition_speed_ll, "field 'recognitionSpeedLl' and method 'onClick'");
    Weighing.recognitionSpeedLl = Utils.castView(view, R.id.recognition_speed_ll, "field 'recognitionSpeedLl'", LinearLayout.class);
    recognitionSpeedLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        Weighing.onClick(p0);
      }
    });
    Weighing.recognitionSpeedTv = Utils.findRequiredViewAsType(source, R.id.recognition_speed_tv, "field 'recognitionSpeedTv'", TextView.class);
    // The two CheckBoxes and their rows get no listeners here, so this binding reacts to none of
    // their changes.
    Weighing.real_time_study_ll = Utils.findRequiredViewAsType(source, R.id.real_time_study_ll, "field 'real_time_study_ll'", LinearLayout.class);
    Weighing.realTimeStudyCb = Utils.findRequiredViewAsType(source, R.id.real_time_study_cb, "field 'realTimeStudyCb'", CheckBox.class);
    // device_name_tv holds the text, while the device_name_ll row that takes the click has no
    // WeighingAI field.
    Weighing.device_name_tv = Utils.findRequiredViewAsType(source, R.id.device_name_tv, "field 'device_name_tv'", TextView.class);
    Weighing.v4_use_gpu_ll = Utils.findRequiredViewAsType(source, R.id.v4_use_gpu_ll, "field 'v4_use_gpu_ll'", LinearLayout.class);
    Weighing.v4_use_gpu_cb = Utils.findRequiredViewAsType(source, R.id.v4_use_gpu_cb, "field 'v4_use_gpu_cb'", CheckBox.class);
    // For click-only views the description names just onClick, and deviceNameLlView is the only
    // reference kept to this view.
    view = Utils.findRequiredView(source, R.id.device_name_ll, "method 'onClick'");
    deviceNameLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        Weighing.onClick(p0);
      }
    });
    // model_download_btn has no field, unlike modelDownloadLl and modelDownloadTv bound at the
    // top.
    view = Utils.findRequiredView(source, R.id.model_download_btn, "method 'onClick'");
    modelDownloadBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        Weighing.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.identify_areas_setting_tv, "method 'onClick'");
    identifyAreasSettingTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        Weighing.onClick(p0);
      }
    });
    // The three sync_mapping_*_tv views and the three upload_mapping_*_tv views below each get
    // their own listener, all routed to the same onClick.
    view = Utils.findRequiredView(source, R.id.sync_mapping_device_tv, "method 'onClick'");
    syncMappingDeviceTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        Weighing.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sync_mapping_current_tv, "method 'onClick'");
    syncMappingCurrentTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        Weighing.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sync_mapping_master_tv, "method 'onClick'");
    syncMappingMasterTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        Weighing.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.upload_mapping_device_tv, "method 'onClick'");
    uploadMappingDeviceTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        Weighing.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.upload_mapping_current_tv, "method 'onClick'");
    uploadMappingCurrentTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        Weighing.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.upload_mapping_master_tv, "method 'onClick'");
    uploadMappingMasterTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        Weighing.onClick(p0);
      }
    });
    // Last listener: all 22 clickable views are now wired, one for each View field above.
    view = Utils.findRequiredView(source, R.id.clear_model_tv, "method 'onClick'");
    clearModelTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        Weighing.onClick(p0);
      }
    });
  }

  /**
   * Must be called at most once. It takes target and clears this.target before anything else, so a
   * second call throws. It then nulls the WeighingAI fields and detaches the listeners.
   */
  @Override
  @CallSuper
  public void unbind() {
    WeighingAI target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Because this.target is cleared first, a failure later in this method still leaves the
    // binding marked as cleared.
    this.target = null;

    // Nulls all 30 view fields the constructor set on WeighingAI, display-only ones included, so
    // the fragment stops holding the old views.
    target.modelDownloadLl = null;
    target.modelDownloadTv = null;
    target.productCameraTv = null;
    target.productCameraLl = null;
    target.cameraResolutionTv = null;
    target.cameraResolutionLl = null;
    target.thresholdValueEt = null;
    target.thresholdValueLl = null;
    target.backup_study_list_ll = null;
    target.synchronous_study_list_ll = null;
    target.importPresetDataLl = null;
    target.clear_study_list_ll = null;
    target.syncMappingLl = null;
    target.uploadMappingLl = null;
    target.identifyAreasSettingLl = null;
    target.clearMappingLl = null;
    target.freshShowCountLl = null;
    target.freshShowCountTv = null;
    target.matchingAlgorithmLl = null;
    target.matchingAlgorithmRv = null;
    target.recognitionModeRv = null;
    target.freshThresholdValueLl = null;
    target.freshThresholdValueTv = null;
    target.recognitionSpeedLl = null;
    target.recognitionSpeedTv = null;
    target.real_time_study_ll = null;
    target.realTimeStudyCb = null;
    target.device_name_tv = null;
    target.v4_use_gpu_ll = null;
    target.v4_use_gpu_cb = null;

    // Detaching drops the anonymous listener, which holds the Weighing reference. Nulling the
    // field then drops this class's reference to the view.
    productCameraLlView.setOnClickListener(null);
    productCameraLlView = null;
    cameraResolutionLlView.setOnClickListener(null);
    cameraResolutionLlView = null;
    backupStudyListLlView.setOnClickListener(null);
    backupStudyListLlView = null;
    synchronousStudyListLlView.setOnClickListener(null);
    synchronousStudyListLlView = null;
    importPresetDataLlView.setOnClickListener(null);
    importPresetDataLlView = null;
    clearStudyListLlView.setOnClickListener(null);
    clearStudyListLlView = null;
    syncMappingLlView.setOnClickListener(null);
    syncMappingLlView = null;
    uploadMappingLlView.setOnClickListener(null);
    uploadMappingLlView = null;
    clearMappingLlView.setOnClickListener(null);
    clearMappingLlView = null;
    freshShowCountLlView.setOnClickListener(null);
    freshShowCountLlView = null;
    freshThresholdValueLlView.setOnClickListener(null);
    freshThresholdValueLlView = null;
    recognitionSpeedLlView.setOnClickListener(null);
    recognitionSpeedLlView = null;
    // The click-only views are reachable only through these fields, so this is the only place
    // their listeners are removed.
    deviceNameLlView.setOnClickListener(null);
    deviceNameLlView = null;
    modelDownloadBtnView.setOnClickListener(null);
    modelDownloadBtnView = null;
    identifyAreasSettingTvView.setOnClickListener(null);
    identifyAreasSettingTvView = null;
    syncMappingDeviceTvView.setOnClickListener(null);
    syncMappingDeviceTvView = null;
    syncMappingCurrentTvView.setOnClickListener(null);
    syncMappingCurrentTvView = null;
    syncMappingMasterTvView.setOnClickListener(null);
    syncMappingMasterTvView = null;
    uploadMappingDeviceTvView.setOnClickListener(null);
    uploadMappingDeviceTvView = null;
    uploadMappingCurrentTvView.setOnClickListener(null);
    uploadMappingCurrentTvView = null;
    uploadMappingMasterTvView.setOnClickListener(null);
    uploadMappingMasterTvView = null;
    // Listeners are removed in the same order the constructor added them, ending with
    // clearModelTvView.
    clearModelTvView.setOnClickListener(null);
    clearModelTvView = null;
  }
}
