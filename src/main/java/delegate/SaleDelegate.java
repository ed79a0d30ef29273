package delegate;

import cn.valririo.www.valririo_pos_android_new.activity.main.MainSellFragment;

/** The header row above the sale list: its columns follow the sale mode and the column settings. */
public interface SaleDelegate {

    void setMainSellFragment(MainSellFragment fragment);

    /** Rebuilds the columns from the current mode and settings. */
    void refresh();

    void resume();

    void release();

    void clear();

    /** Told before the fragment switches its layout from oldMode to newMode. */
    void onModeChange(int oldMode, int newMode);

    /** Told once the new sale mode is committed. */
    void notifyMode(int flags, int mode);

    void onModeChanged(int mode);
}
