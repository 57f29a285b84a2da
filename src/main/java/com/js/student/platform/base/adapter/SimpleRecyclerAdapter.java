/*
 * Gives a RecyclerView a list adapter where subclasses supply only a layout id per view type and a
 * convert method that fills a row from its item. Creating a row inflates that layout into a
 * BaseViewHolder. Binding passes that holder, the item at the position and the position itself to
 * convert.
 */
package com.js.student.platform.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 泛型化RecyclerAdapter
 */
public abstract class SimpleRecyclerAdapter<T> extends RecyclerView.Adapter {
    private List<T> items;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast expects every holder to come from createHolder, so an override of createHolder
        // must still return a BaseViewHolder.
        bindItem((BaseViewHolder) holder, position);
    }

    public SimpleRecyclerAdapter(List<T> items) {
        this.items = items;
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        return BaseViewHolder.create(parent, getLayoutId(viewType));
    }

    public void bindItem(BaseViewHolder holder, int position) {
        convert(holder, items.get(position), position);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private SparseArray<View> viewCache;

        private BaseViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            viewCache = new SparseArray<View>();
        }

        public static BaseViewHolder create(ViewGroup parent, int layoutId) {
            // Inflating with the parent but attachToRoot false gives the row the parent's layout
            // params while leaving RecyclerView to attach it.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new BaseViewHolder(itemView);
        }

        /**
         * Looks each id up once and reuses the result. The cast to T is unchecked, so asking for
         * the wrong view type fails with ClassCastException where the result is used.
         */
        public <T extends View> T findView(int id) {
            View view = viewCache.get(id);
            if (view == null) {
                view = rootView.findViewById(id);
                viewCache.put(id, view);
            }
            return (T) view;
        }
    }

    public abstract int getLayoutId(int viewType);

    public abstract void convert(BaseViewHolder holder, T item, int position);
}
