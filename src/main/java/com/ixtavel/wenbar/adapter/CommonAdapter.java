/*
 * Supplies the BaseAdapter bookkeeping from a fixed list: the count, the item, and the position
 * used as id. getView is routed to the four-argument abstract variant, which also receives the
 * list and context.
 */
package com.ixtavel.wenbar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters: holds the rows and the context, and hands both to each row's view.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	private final List<T> list;
	private final Context context;

	public CommonAdapter(List<T> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the view never asks for items.
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when rows shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, list, context);
	}

	public abstract View getView(int position, View convertView, List<T> list, Context context);
}
