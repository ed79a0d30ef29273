/*
 * Binds the two text views of the ordered-dishes title row, an info line and a total amount, to
 * typed final fields. inflate builds the layout without a parent and passes its root to bind. bind
 * looks up each id and either returns a binding or throws, naming the first id it could not find.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** Typed handles to the views of adapter_evvovel_ordered_dishes_title. */
public final class AdapterEvvovelOrderedDishesTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView infoTv;

  @NonNull
  public final TextView totalAmountTv;

  private AdapterEvvovelOrderedDishesTitleBinding(@NonNull LinearLayout rootView, @NonNull TextView infoTv, @NonNull TextView totalAmountTv) {
    this.rootView = rootView;
    this.infoTv = infoTv;
    this.totalAmountTv = totalAmountTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterEvvovelOrderedDishesTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.adapter_evvovel_ordered_dishes_title, null, false));
  }

  @NonNull
  public static AdapterEvvovelOrderedDishesTitleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.info_tv;
      // info_tv is looked up before total_amount_tv, so when both are absent the exception reports
      // info_tv.
      TextView infoTv = ViewBindings.findChildViewById(rootView, id);
      if (infoTv == null) {
        break missingId;
      }

      id = R.id.total_amount_tv;
      TextView totalAmountTv = ViewBindings.findChildViewById(rootView, id);
      if (totalAmountTv == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's top view is not a LinearLayout.
      return new AdapterEvvovelOrderedDishesTitleBinding((LinearLayout) rootView, infoTv, totalAmountTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
