package cn.valririo.www.valririo_pos_android_new.view;

/** The pay screen's wipe-zero popup: no change, by setting, or down to fen, jiao or yuan. */
public class WipeZeroPopup extends MakeZeroPopup {
}
