package app.flowsearch;

/** Told when the delete control of a sale-list row is tapped. */
public interface SaleItemListener {

    void onItemDel(int position);
}
