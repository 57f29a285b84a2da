/*
 * Base class for list adapters that keep their rows in a single list. Subclasses supply getView.
 * Every mutator here changes the list and then calls notifyDataSetChanged so the bound view
 * redraws.
 */
package com.js.student.platform.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected List<T> items;

	public BaseListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		items = new ArrayList<T>();
	}

	/**
	 * Stores the caller's list reference instead of a copy, so later changes the caller makes to
	 * that list show up here.
	 */
	public void setItems(List<T> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void removeItem(int pos) {
		items.remove(pos);
		notifyDataSetChanged();
	}

	public void addItems(List<T> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public void addItem(T item) {
		items.add(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position is also the id, so ids shift when an earlier row is removed.
		return position;
	}

}
