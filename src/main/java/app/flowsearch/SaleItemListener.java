package app.flowsearch;

/** Told when the delete control of a sale-list row is tapped. */
public interface SaleItemListener {

    void onItemDel(int position);

    /** The line of a row changed in place; a listener that shows the row draws it again. */
    default void onItemChanged(int position) {
    }
}
