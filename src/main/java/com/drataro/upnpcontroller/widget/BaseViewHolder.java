/*
 * Base holder for typed list rows that keeps its inflated root view and a link to the adapter it
 * is bound to. The adapter calls onCreate on bind, and onAttached or onDetached as the row enters
 * or leaves the window. Subclasses override setItem and the no-argument hooks.
 */
package com.drataro.upnpcontroller.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder
{
	protected View rootView;
	protected RecyclerView.Adapter<?> parentAdapter = null;

	public BaseViewHolder (View rootView)
	{
		super(rootView);

		this.rootView = rootView;
	}

	public BaseViewHolder(Context context, ViewGroup parent, @LayoutRes int layoutId)
	{
		// The view is inflated with attachToRoot false because RecyclerView adds the row view
		// itself.
		this(LayoutInflater.from(context).inflate(layoutId, parent, false));
	}

	public void onAttached()
	{
	}

	public void onAttached(RecyclerView.Adapter<?> adapter)
	{
		this.parentAdapter = adapter;
		onAttached();
	}

	public void onCreate(RecyclerView.Adapter<?> adapter)
	{
		this.parentAdapter = adapter;
	}


	public void onDetached()
	{
	}

	public void onDetached(RecyclerView.Adapter<?> adapter)
	{
		this.parentAdapter = null;
		// State is saved before the subclass hook runs, while the holder is still populated.
		saveInstanceState();
		onDetached();
	}


	public void saveInstanceState()
	{
	}

	public abstract void setItem(T item, int position);
}
