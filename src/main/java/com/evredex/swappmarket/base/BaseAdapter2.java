/*
 * Abstract RecyclerView adapter base that holds a Context and an untyped item list. Subclasses
 * create and bind their view holders, build rows with inflateItemView and read entries through the
 * bounds-checked getItem. setItems replaces the list and triggers a full rebind.
 */
package com.evredex.swappmarket.base;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecycleView.Adapter基类
 */
public abstract class BaseAdapter2<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    /**
     * Inner, non-static class, so each holder keeps a reference to its adapter; bind is an empty
     * hook for subclasses.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {

        protected View rootView;

        public BaseViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }

        protected View findViewById(@IdRes int id) {
            return rootView.findViewById(id);
        }

        public void bind(int position) {

        }
    }

    protected Context context;
    protected List<Object> items;

    public BaseAdapter2(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    protected BaseAdapter2(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, which lets the context-only constructor be used before
        // setItems.
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        // Returns null for any out-of-range position, and for every position while the list is
        // null.
        return position >= 0 && position < getItemCount() ? items.get(position) : null;
    }

    protected View inflateItemView(ViewGroup parent, int itemLayoutId) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        return LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
    }

    public void setItems(List items) {
        // Keeps the caller's list by reference, and the full refresh rebinds every visible row.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public abstract void onBindViewHolder(T holder, int position);

    @Override
    public abstract T onCreateViewHolder(ViewGroup parent, int viewType);
}
