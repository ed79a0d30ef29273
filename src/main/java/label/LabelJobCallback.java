package label;

import androidx.annotation.NonNull;

import cn.valririo.www.vo.PackageLabelMode;

/** A label job drawn from a package label mode (the weighing package label). */
public interface LabelJobCallback {

    /** Whether the labelled product is sold by count rather than by weight. */
    boolean isCountingProduct();

    @NonNull
    PackageLabelMode getLabelMode();
}
