package unnamed;

/**
 * Stand-in for the list-adapter library's multi-type item (not served): the item's view type.
 */
public interface MultiTypeItem {
    int getItemType();
}
