package app.places;

/**
 * Each callback gets the id of the database handler that was added, changed or removed.
 */
public interface SelectionListener
{
    void onDatabaseAdded(int index);
    void onDbChanged(int index);
    void onDatabaseHandlerRemoved(int index);
}
