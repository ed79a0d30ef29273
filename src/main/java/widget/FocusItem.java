package widget;

/** A slot that can show whether it holds the focus (the lucky-draw panel's running light). */
public interface FocusItem {

    void setFocus(boolean focus);
}
