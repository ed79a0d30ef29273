package cn.valririo.www.valririo_pos_android_new.activity.hang;

import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;

/**
 * The hung-order list. Its selected product rows are kept as (group, child) positions, which
 * HangOrderAdapter highlights.
 */
public class HangGetFragment extends BaseFragment {

    /** Equal when both positions are equal, so a list of them can be searched with contains. */
    public static class SelectedItem {
        public final int groupPosition;
        public final int childPosition;

        public SelectedItem(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof SelectedItem)) {
                return false;
            }
            SelectedItem other = (SelectedItem) o;
            return groupPosition == other.groupPosition && childPosition == other.childPosition;
        }

        @Override
        public int hashCode() {
            return 31 * groupPosition + childPosition;
        }
    }
}
