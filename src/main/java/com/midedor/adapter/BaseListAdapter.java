package com.midedor.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * A list adapter that fetches its own rows. The rows live in lists, which the adapter shows as
 * they are, and fetchListing reports through its handler whether any arrived.
 */
public abstract class BaseListAdapter<T> extends ArrayAdapter<T> {

	protected List<T> lists;
	protected Context context;

	public BaseListAdapter(Context context, int resource, List<T> lists) {
		super(context, resource, lists);
		this.context = context;
		this.lists = lists;
	}

	public abstract void fetchListing(CompleteFetchListingHandler handler);
}
