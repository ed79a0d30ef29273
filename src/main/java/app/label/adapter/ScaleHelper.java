package app.label.adapter;

/** Hears the weighing product grid: its page buttons and a tapped product. */
public interface ScaleHelper {
    void onPrevPage();

    void onNextPage();

    void onItemClick(int position);
}
