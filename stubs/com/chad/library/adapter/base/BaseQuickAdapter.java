// Stand-in for BaseRecyclerViewAdapterHelper 2.x: RecyclerView adapter with convert(), item clicks, empty view, load-more footer and up-fetch.
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public static final int LOADING_VIEW = 0x00000222;
    public static final int EMPTY_VIEW = 0x00000555;

    private static final int STATUS_DEFAULT = 1, STATUS_LOADING = 2, STATUS_FAIL = 3, STATUS_END = 4;

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected int mLayoutResId;
    protected List<T> mData;

    private RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;
    private RequestLoadMoreListener mLoadMoreListener;
    private boolean mLoadMoreEnable, mLoading;
    private int mLoadStatus = STATUS_DEFAULT;
    private FrameLayout mEmptyLayout;
    private UpFetchListener mUpFetchListener;
    private boolean mUpFetchEnable, mUpFetching;
    private Class<?> mHolderClass;

    public BaseQuickAdapter(int layoutResId, List<T> data) { mLayoutResId = layoutResId; mData = data == null ? new ArrayList<T>() : data; }
    public BaseQuickAdapter(int layoutResId) { this(layoutResId, null); }

    protected abstract void convert(K helper, T item);

    public List<T> getData() { return mData; }
    public T getItem(int position) { return position >= 0 && position < mData.size() ? mData.get(position) : null; }

    /** Keeps the caller's list (null means a new empty list) and re-arms load-more. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        if (mLoadMoreListener != null) {
            mLoadMoreEnable = true;
            mLoading = false;
            mLoadStatus = STATUS_DEFAULT;
        }
        notifyDataSetChanged();
    }

    /**
     * Each addData overload here redraws the whole list with notifyDataSetChanged, while the
     * library notifies only the inserted positions.
     */
    public void addData(T item) { mData.add(item); notifyDataSetChanged(); }
    public void addData(int position, T item) { mData.add(position, item); notifyDataSetChanged(); }
    public void addData(Collection<? extends T> items) { mData.addAll(items); notifyDataSetChanged(); }
    public void addData(int position, Collection<? extends T> items) { mData.addAll(position, items); notifyDataSetChanged(); }

    public int getHeaderLayoutCount() {
        return 0; // headers are not supported by this stand-in (no caller adds one)
    }

    public void bindToRecyclerView(RecyclerView recyclerView) { mRecyclerView = recyclerView; recyclerView.setAdapter(this); }
    public void setOnItemClickListener(OnItemClickListener listener) { mOnItemClickListener = listener; }
    public OnItemClickListener getOnItemClickListener() { return mOnItemClickListener; }

    /** Inflates the layout with the bound RecyclerView as parent; shown as the only row while the data is empty. */
    public void setEmptyView(int layoutResId) {
        if (mRecyclerView == null) throw new IllegalStateException("bindToRecyclerView first");
        View view = LayoutInflater.from(mRecyclerView.getContext()).inflate(layoutResId, mRecyclerView, false);
        if (mEmptyLayout == null) {
            mEmptyLayout = new FrameLayout(view.getContext());
            mEmptyLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mEmptyLayout.removeAllViews();
        mEmptyLayout.addView(view);
        notifyDataSetChanged();
    }

    private boolean showsEmpty() { return mEmptyLayout != null && mEmptyLayout.getChildCount() > 0 && mData.isEmpty(); }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        mLoadMoreListener = listener;
        mLoadMoreEnable = true;
        mLoading = false;
        if (mRecyclerView == null) mRecyclerView = recyclerView;
    }

    public void setEnableLoadMore(boolean enable) {
        int before = footerCount();
        mLoadMoreEnable = enable;
        // When the footer comes back, the library resets its status to default and notifies only
        // that row. Here the whole list is redrawn and the old status is kept, so re-enabling
        // after loadMoreEnd or loadMoreFail fires no request.
        if (before != footerCount()) notifyDataSetChanged();
    }

    public boolean isLoading() { return mLoading; }

    public void loadMoreComplete() {
        if (footerCount() == 0) return;
        mLoading = false;
        mLoadStatus = STATUS_DEFAULT;
        notifyItemChanged(getItemCount() - 1);
    }

    /** "No more data": the footer says so and no further requests fire until setNewData. */
    public void loadMoreEnd() {
        if (footerCount() == 0) return;
        mLoading = false;
        mLoadStatus = STATUS_END;
        notifyItemChanged(getItemCount() - 1);
    }

    /** A failed next page: the footer offers a retry, and no request fires until it is tapped. */
    public void loadMoreFail() {
        if (footerCount() == 0) return;
        mLoading = false;
        mLoadStatus = STATUS_FAIL;
        notifyItemChanged(getItemCount() - 1);
    }

    private int footerCount() { return mLoadMoreListener != null && mLoadMoreEnable && !mData.isEmpty() ? 1 : 0; }

    public void setUpFetchEnable(boolean enable) { mUpFetchEnable = enable; }
    public void setUpFetching(boolean fetching) { mUpFetching = fetching; }
    public void setUpFetchListener(UpFetchListener listener) { mUpFetchListener = listener; }

    @Override
    public int getItemCount() { if (showsEmpty()) return 1; return getHeaderLayoutCount() + mData.size() + footerCount(); }

    @Override
    public int getItemViewType(int position) {
        if (showsEmpty()) return EMPTY_VIEW;
        int pos = position - getHeaderLayoutCount();
        return pos < mData.size() ? getDefItemViewType(pos) : LOADING_VIEW;
    }

    protected int getDefItemViewType(int position) { return 0; }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        if (viewType == EMPTY_VIEW) {
            if (mEmptyLayout.getParent() instanceof ViewGroup) ((ViewGroup) mEmptyLayout.getParent()).removeView(mEmptyLayout);
            return createHolder(mEmptyLayout);
        }
        if (viewType == LOADING_VIEW) {
            // The footer is a plain centred TextView with status text, whereas the library
            // inflates its LoadMoreView layout.
            TextView footer = new TextView(mContext);
            int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            footer.setPadding(pad, pad, pad, pad);
            footer.setGravity(Gravity.CENTER);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLoadStatus != STATUS_FAIL) return;
                    mLoadStatus = STATUS_DEFAULT;
                    notifyItemChanged(getItemCount() - 1);
                }
            });
            return createHolder(footer);
        }
        final K holder = onCreateDefViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                OnItemClickListener l = mOnItemClickListener;
                if (l != null && pos != RecyclerView.NO_POSITION) {
                    l.onItemClick(BaseQuickAdapter.this, v, pos - getHeaderLayoutCount());
                }
            }
        });
        return holder;
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) { return createHolder(mLayoutInflater.inflate(mLayoutResId, parent, false)); }

    @Override
    public void onBindViewHolder(K holder, int position) {
        // Up-fetch fires at position 1 or less and load-more at the last row, both fixed here; the
        // library uses the same defaults but lets setStartUpFetchPosition and setPreLoadNumber
        // change them.
        if (mUpFetchEnable && !mUpFetching && mUpFetchListener != null && position <= 1) {
            mUpFetchListener.onUpFetch();
        }
        if (footerCount() > 0 && position >= getItemCount() - 1 && mLoadStatus == STATUS_DEFAULT) {
            mLoadStatus = STATUS_LOADING;
            if (!mLoading) {
                mLoading = true;
                final RequestLoadMoreListener l = mLoadMoreListener;
                Runnable request = new Runnable() {
                    @Override
                    public void run() {
                        l.onLoadMoreRequested();
                    }
                };
                if (mRecyclerView != null) mRecyclerView.post(request); else request.run();
            }
        }
        int type = holder.getItemViewType();
        if (type == LOADING_VIEW) {
            ((TextView) holder.itemView).setText(mLoadStatus == STATUS_END ? "没有更多了" : mLoadStatus == STATUS_FAIL ? "加载失败，点击重试" : "正在加载...");
        } else if (type != EMPTY_VIEW) {
            convert(holder, getItem(position - getHeaderLayoutCount()));
        }
    }

    /** Builds the subclass's holder type (its (View) constructor) by reflection; falls back to BaseViewHolder. */
    @SuppressWarnings("unchecked")
    protected K createHolder(View view) {
        if (mHolderClass == null) mHolderClass = findHolderClass();
        if (mHolderClass != BaseViewHolder.class) {
            try {
                // Only a (View) constructor is tried, so a non-static inner holder class falls
                // back to BaseViewHolder; the library also builds inner holders by passing the
                // adapter as the enclosing instance.
                Constructor<?> c = mHolderClass.getDeclaredConstructor(View.class);
                c.setAccessible(true);
                return (K) c.newInstance(view);
            } catch (Exception ignored) {
                // e.g. the holder's non-null findViewById fields on a footer/empty row
            }
        }
        return (K) new BaseViewHolder(view);
    }

    private Class<?> findHolderClass() {
        for (Class<?> c = getClass(); c != null && c != BaseQuickAdapter.class; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (!(t instanceof ParameterizedType)) continue;
            for (Type arg : ((ParameterizedType) t).getActualTypeArguments()) {
                Type raw = arg instanceof ParameterizedType ? ((ParameterizedType) arg).getRawType() : arg;
                if (raw instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) raw)) return (Class<?>) raw;
            }
        }
        return BaseViewHolder.class;
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface UpFetchListener {
        void onUpFetch();
    }
}
