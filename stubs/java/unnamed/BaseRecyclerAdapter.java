/*
 * Drives a RecyclerView from one data list, in this order: the items bound through convert, then
 * an optional footer, then a progress row that calls the LoadMoreListener. An empty list with an
 * empty view set shows that view instead.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the list-adapter library's base adapter (not served): one data list bound through
 * convert, an empty view, a footer, item clicks, load-more at the end and up-fetch near the top.
 */
public abstract class BaseRecyclerAdapter<T, K extends RecyclerViewHolder> extends RecyclerView.Adapter<K> {
    protected static final String TAG = BaseRecyclerAdapter.class.getSimpleName();
    private static final int TYPE_FOOTER = 0x10000555;
    private static final int TYPE_EMPTY = 0x10000666;
    private static final int TYPE_LOAD_MORE = 0x10000777;

    private static final int LOAD_MORE_DEFAULT = 1;
    private static final int LOAD_MORE_LOADING = 2;
    private static final int LOAD_MORE_FAIL = 3;
    private static final int LOAD_MORE_END = 4;

    protected Context mContext;
    private final int layoutResId;
    private List<T> data;
    private RecyclerView recyclerView;
    private ItemClickListener itemClickListener;
    private LinearLayout footerLayout;
    private FrameLayout emptyLayout;

    private LoadMoreListener loadMoreListener;
    private boolean loadMoreEnable;
    private int loadMoreStatus = LOAD_MORE_DEFAULT;

    private UpFetchListener upFetchListener;
    private boolean upFetchEnable;
    private int startUpFetchPosition = 1;

    public BaseRecyclerAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public BaseRecyclerAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        if (loadMoreListener != null) {
            loadMoreEnable = true;
            loadMoreStatus = LOAD_MORE_DEFAULT;
        }
        notifyDataSetChanged();
    }

    public void addData(T item) {
        data.add(item);
        if (data.size() == 1) {
            notifyDataSetChanged();
        } else {
            notifyItemInserted(data.size() - 1);
        }
    }

    public void addData(Collection<? extends T> items) {
        boolean wasEmpty = data.isEmpty();
        data.addAll(items);
        if (wasEmpty) {
            // the first items replace the empty view and bring the load-more row
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(data.size() - items.size(), items.size());
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void bindToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setAdapter(this);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Always 0 because this stub has no header views, while the library lets headers be added.
     */
    public int getHeaderLayoutCount() {
        return 0;
    }

    public int getFooterLayoutCount() {
        return footerLayout == null || footerLayout.getChildCount() == 0 ? 0 : 1;
    }

    public void setFooterView(View footer) {
        if (footerLayout == null) {
            footerLayout = new LinearLayout(footer.getContext());
            footerLayout.setOrientation(LinearLayout.VERTICAL);
            footerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        footerLayout.removeAllViews();
        footerLayout.addView(footer);
        notifyDataSetChanged();
    }

    /**
     * Needs the RecyclerView (bindToRecyclerView or setOnLoadMoreListener first).
     */
    public void setEmptyView(int layoutResId) {
        View view = LayoutInflater.from(recyclerView.getContext()).inflate(layoutResId, recyclerView, false);
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(view.getContext());
            emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        emptyLayout.removeAllViews();
        emptyLayout.addView(view);
        notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(LoadMoreListener listener, RecyclerView recyclerView) {
        this.loadMoreListener = listener;
        this.loadMoreEnable = true;
        this.loadMoreStatus = LOAD_MORE_DEFAULT;
        if (this.recyclerView == null) this.recyclerView = recyclerView;
    }

    /**
     * Turns load-more off while the list does not fill the screen.
     */
    public void disableLoadMoreIfNotFullPage(final RecyclerView recyclerView) {
        // Only LinearLayoutManager and its subclasses are checked here. The library also handles
        // StaggeredGridLayoutManager.
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) return;
        final LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (manager.findLastCompletelyVisibleItemPosition() + 1 >= getItemCount()
                        && manager.findFirstCompletelyVisibleItemPosition() <= 0) {
                    loadMoreEnable = false;
                    notifyDataSetChanged();
                }
            }
        });
    }

    public void loadMoreComplete() {
        loadMoreStatus = LOAD_MORE_DEFAULT;
        notifyItemChanged(getItemCount() - 1);
    }

    public void loadMoreFail() {
        loadMoreStatus = LOAD_MORE_FAIL;
        notifyItemChanged(getItemCount() - 1);
    }

    public void loadMoreEnd() {
        loadMoreStatus = LOAD_MORE_END;
        loadMoreEnable = false;
        notifyDataSetChanged();
    }

    public void setUpFetchListener(UpFetchListener listener) {
        this.upFetchListener = listener;
    }

    public void setUpFetchEnable(boolean enable) {
        this.upFetchEnable = enable;
    }

    public void setStartUpFetchPosition(int position) {
        this.startUpFetchPosition = position;
    }

    private boolean showEmpty() {
        return emptyLayout != null && data.isEmpty();
    }

    private int loadMoreCount() {
        return loadMoreListener != null && loadMoreEnable && !data.isEmpty() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // The footer stays under the empty view here. By default the library shows the empty view
        // alone.
        if (showEmpty()) return 1 + getFooterLayoutCount();
        return data.size() + getFooterLayoutCount() + loadMoreCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (showEmpty()) return position == 0 ? TYPE_EMPTY : TYPE_FOOTER;
        if (position < data.size()) return getDefItemViewType(position);
        if (position < data.size() + getFooterLayoutCount()) return TYPE_FOOTER;
        return TYPE_LOAD_MORE;
    }

    protected int getDefItemViewType(int position) {
        return 0;
    }

    private boolean isSpecial(int viewType) {
        return viewType == TYPE_EMPTY || viewType == TYPE_FOOTER || viewType == TYPE_LOAD_MORE;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) mContext = parent.getContext();
        View view;
        switch (viewType) {
            case TYPE_EMPTY:
                view = detach(emptyLayout);
                break;
            case TYPE_FOOTER:
                view = detach(footerLayout);
                break;
            case TYPE_LOAD_MORE:
                // A bare ProgressBar is used for every state, so a failed load shows no retry view
                // and cannot be tapped to retry, unlike the library's load-more view.
                view = new ProgressBar(mContext);
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                break;
            default:
                final K holder = onCreateDefViewHolder(parent, viewType);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition() - getHeaderLayoutCount();
                        if (itemClickListener != null && position >= 0) {
                            itemClickListener.onItemClick(BaseRecyclerAdapter.this, v, position);
                        }
                    }
                });
                return holder;
        }
        return newHolder(view);
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, layoutResId);
    }

    protected K inflateHolder(ViewGroup parent, int layoutResId) {
        return newHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    @SuppressWarnings("unchecked")
    private K newHolder(View view) {
        return (K) new RecyclerViewHolder(view);
    }

    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        return view;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == TYPE_LOAD_MORE) {
            holder.itemView.setVisibility(loadMoreStatus == LOAD_MORE_END ? View.GONE : View.VISIBLE);
            if (loadMoreStatus == LOAD_MORE_DEFAULT && loadMoreListener != null) {
                loadMoreStatus = LOAD_MORE_LOADING;
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreListener.onLoadMoreRequested();
                    }
                });
            }
            return;
        }
        if (isSpecial(viewType)) return;
        // This stub has no up-fetching flag, so onUpFetch fires on every bind at or above
        // startUpFetchPosition. The library skips the call while setUpFetching(true) is in effect.
        if (upFetchEnable && upFetchListener != null && position <= startUpFetchPosition) {
            upFetchListener.onUpFetch();
        }
        convert(holder, data.get(position));
    }

    public interface ItemClickListener {
        void onItemClick(BaseRecyclerAdapter adapter, View view, int position);
    }

    public interface LoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface UpFetchListener {
        void onUpFetch();
    }
}
