/*
 * RecyclerView adapter over an ArrayList whose rows are BaseViewHolders made by a
 * ViewHolderFactory, with drag reordering and fast-scroll section names. Binding and window attach
 * and detach calls are routed to the holder's hooks. moveItem swaps two items and records where
 * the current drag started and where its item now sits, until notifyDataChanged clears both. The
 * RecyclerView is held only through a weak reference.
 */
package com.drataro.upnpcontroller.widget;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import app.drag.ItemMoveAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import util.log.Logger2;

public class SortableAdapter<T> extends RecyclerView.Adapter implements ItemMoveAdapter, FastScrollRecyclerView.SectionedAdapter
{
	public interface ViewHolderFactory<VH>
	{
		public VH createViewHolder(ViewGroup parent);
	}

	/**
	 * Where the current drag began and where its item now sits, -1 when no drag is recorded;
	 * getSize and getItemCount2 return them.
	 */
	public int dragFrom = -1;
	public int dragTo = -1;
	public ArrayList<T> items;
	public WeakReference recyclerViewRef;
	public ViewHolderFactory viewHolderFactory;
	public FastScrollRecyclerView.SectionedAdapter sectionNameProvider;


	@Override
	public String getSectionName(int position)
	{
		String indexName = null;
		
		if (sectionNameProvider!=null)
			indexName = sectionNameProvider.getSectionName(position);

		// Never returns null: having no provider, or a provider that returns null, gives an empty
		// string.
		return indexName != null ? indexName : "";
	}

	public void attachHolder(BaseViewHolder holder)
	{
		// The holder's hook runs before the superclass call.
		holder.onAttached(this);
		super.onViewAttachedToWindow(holder);
	}

	public void bindItem(BaseViewHolder holder, int position)
	{
		// With no list the row is left as it was.
		if (items==null) return;

		Object item = items.get(position);
		
		// The holder gets its adapter on every bind, not only when it is created.
		holder.onCreate(this);

		try
		{
			holder.setItem(item, position);
		}
		catch (Exception e)
		{
			// A failing setItem is logged, and the row may stay partly bound instead of the list
			// crashing.
			Logger2.error("onBindViewHolder", e.toString());
		}
	}
	
	public void detachHolder(BaseViewHolder holder) 
	{
		holder.onDetached(this);
		super.onViewDetachedFromWindow(holder);
	}
	
	@Override
	public int getItemCount2()
	{
		return dragTo;
	}


	@Override
	public int getItemCount()
	{
		return items == null ? 0 : items.size();
	}


	@Override
	public int getSize()
	{
		return dragFrom;
	}
	
	public RecyclerView getRecyclerView() 
	{
		if (recyclerViewRef != null)
			return (RecyclerView)recyclerViewRef.get();
			
		return null;
	}	

	@Override
	public void notifyDataChanged()
	{
		dragFrom = -1;
		dragTo = -1;
	}

	@Override
	public void moveItem(int fromPosition, int toPosition) 
	{
		// With no list or a position out of range, nothing moves and no notification is sent.
		if (items != null &&  fromPosition>=0 && fromPosition < items.size() && toPosition>=0 && toPosition < items.size())
		{
			Collections.swap(items, fromPosition, toPosition);
			notifyItemMoved(fromPosition, toPosition);
			
			// A move starting where the last one ended continues the same drag, so dragFrom keeps
			// the origin: moving 2 to 3 and then 3 to 4 leaves dragFrom 2 and dragTo 4.
			if (fromPosition != dragTo)
			{
				dragFrom = fromPosition;
				dragTo = toPosition;
			}
			else
				dragTo = toPosition;
		}
	}


	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return (BaseViewHolder) viewHolderFactory.createViewHolder(parent);
	}
	
	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView)
	{
		super.onAttachedToRecyclerView(recyclerView);

		// Only a different RecyclerView replaces the stored reference.
		if (recyclerViewRef == null || recyclerViewRef.get() != recyclerView)
			recyclerViewRef = new WeakReference(recyclerView);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		bindItem((BaseViewHolder)holder, position);
	}
	
	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView)
	{
		super.onDetachedFromRecyclerView(recyclerView);
		
		// Detaching from a RecyclerView other than the stored one keeps the reference.
		if (recyclerViewRef != null && recyclerViewRef.get() == recyclerView)
			recyclerViewRef = null;
	}
	
	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
	{
		attachHolder((BaseViewHolder) holder);
	}
	
	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder)
	{
		detachHolder((BaseViewHolder) holder);
	}
	
	public void setSectionNameProvider(FastScrollRecyclerView.SectionedAdapter provider)
	{
		sectionNameProvider = provider;
	}

	/**
	 * Keeps the existing list object and copies src into it, or adopts src when there was no list.
	 * If src only appends to the current items, with the same objects compared by reference in the
	 * same order, only the new range is announced. For example, items [a, b] and src [a, b, c, d]
	 * give notifyItemRangeInserted(2, 2). Anything else, including passing the same list, calls
	 * notifyDataSetChanged.
	 */
	public void setItems(ArrayList src)
	{
		Integer firstChange = null;

		if (items != src)
		{
			if (items != null)
			{
				if (src != null && src.size() > items.size())
				{
					int i;

					for (i = 0; i < src.size() && i < items.size(); i++)
					{
						if (src.get(i) != items.get(i))
							break;
					}

					// The loop ran past every old item, so every one of them matched.
					if (i == items.size())
					{
						firstChange = i;
					}
				}

				items.clear();
				if (src != null)
					items.addAll(src);
			}
			else
				items = src;
		}

		if (firstChange == null)
			notifyDataSetChanged();
		else
			notifyItemRangeInserted(firstChange, src.size() - firstChange);
	}
	

	public SortableAdapter(ArrayList<T> items, ViewHolderFactory viewHolderFactory)
	{
		this.items = items;
		this.viewHolderFactory = viewHolderFactory;
	}
}
