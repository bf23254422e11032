package app.places;

/**
 * Each callback gets the position of the item that changed.
 */
public interface SelectionListener
{
    void onItemSelected(int index);
    void onItemDeselected(int index);
    void onItemRemoved(int index);
}
