package unnamed;

import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.List;

/**
 * Stand-in for the list-adapter library's multi-type adapter (not served): each item's
 * getItemType picks the layout registered with addItemType.
 */
public abstract class MultiItemRecyclerAdapter<T extends MultiTypeItem, K extends RecyclerViewHolder> extends BaseRecyclerAdapter<T, K> {
    private final SparseIntArray layouts = new SparseIntArray();

    public MultiItemRecyclerAdapter(List<T> data) {
        super(0, data);
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return getData().get(position).getItemType();
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, layouts.get(viewType));
    }
}
